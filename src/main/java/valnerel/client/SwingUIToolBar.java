package valnerel.client;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Implementation of the Toolbar used in the java swing gui. Extends JToolBar
 * for convenience but cannot stand alone because it uses the root classes action
 * event to pass on button information.
 * 
 */
public class SwingUIToolBar extends JToolBar {

	private JButton play = new JButton(), pause = new JButton(),
			stepfwd = new JButton(), stepbwd = new JButton(),
			faster = new JButton(), slower = new JButton();

	/**
	 * Constructs a new SwingUIToolBar object.
	 * 
	 * @param _al
	 *            the actionlistener object used by this toolbar, most of the
	 *            time it is the easiest to refer to the parent of this
	 *            component
	 */
	public SwingUIToolBar(ActionListener _al) {
		
		// All buttons share one listener; the action commands below must match the strings that
		// SwingUI.actionPerformed checks.
		play.addActionListener(_al);
		// Icons come from Images, so Images.loadImages must have run before this constructor;
		// SwingUI calls it first.
		play.setIcon(Images.iplay);
		pause.addActionListener(_al);
		pause.setIcon(Images.ipause);
		stepfwd.addActionListener(_al);
		stepfwd.setIcon(Images.istepf);
		stepbwd.addActionListener(_al);
		stepbwd.setIcon(Images.istepb);
		faster.addActionListener(_al);
		faster.setIcon(Images.ifast);
		slower.addActionListener(_al);
		slower.setIcon(Images.islow);

		play.setActionCommand("play");
		play.setToolTipText("Start");
		pause.setActionCommand("pause");
		pause.setToolTipText("Pause");
		// The step forward command plays the pending animations and pauses again.
		stepfwd.setActionCommand("forwd");
		stepfwd.setToolTipText("Schritt vorwaerts");
		// The step back command shows the state before the last step and holds the replay there.
		stepbwd.setActionCommand("backwd");
		stepbwd.setToolTipText("Schritt zurueck");
		faster.setActionCommand("faster");
		faster.setToolTipText("schneller");
		slower.setActionCommand("slower");
		slower.setToolTipText("langsamer");

		add(play);
		add(pause);
		add(stepfwd);
		add(stepbwd);
		add(faster);
		add(slower);
	}

}
