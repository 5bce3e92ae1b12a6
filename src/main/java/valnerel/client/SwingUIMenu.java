package valnerel.client;

import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * This class contains implementation of the menu bar used in the swing gui.
 * This class extends JMenuBar for convenience only and cannot be used as
 * standalone menu because it uses the SwingUI class as top level object for
 * callback of selected menu items.
 * 
 */
public class SwingUIMenu extends javax.swing.JMenuBar {

	private ActionListener al;

	/**
	 * Each menu's mnemonic below is the first letter of its German title.
	 */
	private javax.swing.JMenu mFile = new javax.swing.JMenu("Datei"),
			mOptions = new javax.swing.JMenu("Optionen"),
			mInfo = new javax.swing.JMenu("Info");

	private JMenuItem fileTourImport =
		new JMenuItem("Turnier-Log Importieren", java.awt.event.KeyEvent.VK_I);

	private JMenuItem fileTourOpen =
		new JMenuItem("Turnier Laden", java.awt.event.KeyEvent.VK_L);

	private JMenuItem fileSave =
		new JMenuItem("Turnier Speichern", java.awt.event.KeyEvent.VK_S);

	private JSeparator js1 = new JSeparator();

	private JMenuItem fileExit =
		new JMenuItem("Beenden", java.awt.event.KeyEvent.VK_B);

	private JCheckBoxMenuItem optUseIcons = new JCheckBoxMenuItem("Icons");

	private JCheckBoxMenuItem optUseBackg =
		new JCheckBoxMenuItem("Brett-Texturen");

	private JCheckBoxMenuItem optShowPlayers =
		new JCheckBoxMenuItem("Spieleranzeige");

	private JCheckBoxMenuItem optShowMessages =
		new JCheckBoxMenuItem("Nachrichtenanzeige");

	private JMenuItem infoGame =
		new JMenuItem("Spielinfo", java.awt.event.KeyEvent.VK_S);

	private JSeparator js2 = new JSeparator();

	private JMenuItem infoAbout =
		new JMenuItem("Progamminfo", java.awt.event.KeyEvent.VK_P);
		
	/**
	 * Constructs a new SwingUIMenu object.
	 * 
	 * @param _al
	 *            the ActionListener object (normally it is the parent of this
	 *            component) to call when it is triggered by menu events (button
	 *            selection etc.)
	 */
	public SwingUIMenu(ActionListener _al) {
		al = _al;

		mFile.setMnemonic('D');
		mOptions.setMnemonic('O');
		mInfo.setMnemonic('I');

		// Every item reports to the same listener, which tells them apart only by the action
		// command strings set here.
		fileTourOpen.addActionListener(al);
		fileTourOpen.setActionCommand("open");
		fileTourImport.addActionListener(al);
		fileTourImport.setActionCommand("import");
		fileSave.addActionListener(al);
		fileSave.setActionCommand("save");
		fileExit.addActionListener(al);
		fileExit.setActionCommand("exit");
		mFile.add(fileTourOpen);
		mFile.add(fileTourImport);
		mFile.add(fileSave);
		mFile.add(js1);
		mFile.add(fileExit);

		optUseIcons.setMnemonic('I');
		optUseIcons.addActionListener(al);
		optUseIcons.setActionCommand("icons");
		// These starting states match the defaults in SwingUI, icons off and textures on; the
		// items do not read that state, they only send a toggle command.
		optUseIcons.setSelected(false);

		optUseBackg.setMnemonic('B');
		optUseBackg.addActionListener(al);
		optUseBackg.setActionCommand("textures");
		optUseBackg.setSelected(true);

		optShowPlayers.setMnemonic('S');
		optShowPlayers.addActionListener(al);
		// The check boxes of the panels start checked, as SwingUI shows them; each command toggles
		// them.
		optShowPlayers.setActionCommand("players");
		optShowPlayers.setSelected(true);

		optShowMessages.setMnemonic('N');
		optShowMessages.addActionListener(al);
		optShowMessages.setActionCommand("messages");
		optShowMessages.setSelected(true);

		mOptions.add(optUseIcons);
		mOptions.add(optUseBackg);
		mOptions.add(optShowPlayers);
		mOptions.add(optShowMessages);

		infoGame.addActionListener(al);
		infoGame.setActionCommand("gameinfo");
		infoAbout.addActionListener(al);
		infoAbout.setActionCommand("about");
		mInfo.add(infoGame);
		mInfo.add(js2);
		mInfo.add(infoAbout);

		add(mFile);
		add(mOptions);
		add(mInfo);
	}

}
