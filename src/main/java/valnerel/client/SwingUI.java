package valnerel.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * Implementation of the {@link UI} interface for Java Swing graphical user
 * interface.
 * 
 * <p>
 * Uses {@link PFComponent} as base class for most board and field components.
 * </p>
 */
public class SwingUI extends DataUI implements ActionListener {

	private java.awt.Container contPane;

	private PFComponent[][] graphBoard = new PFComponent[5][5];

	private SwingUIFrame mainWnd = new SwingUIFrame("UrSuppe Tournament 2003",
			this);

	private PFDriftDisplay pfd = new PFDriftDisplay();

	private PFProgressBar pfb;

	private PFPlayerComponent[] pfp = new PFPlayerComponent[4];

	private PFMessageComponent pfm = new PFMessageComponent();

	private boolean step = false;

	private JTextField gameinfo = new JTextField();

	private JPanel top = new JPanel(), bot = new JPanel(),
			boardPane = new JPanel();

	private boolean usetex = true;

	private boolean useicons = false;

	/**
	 * The lines of each step read so far; the first shown of them make the state shown.
	 */
	private Vector steps = new Vector();

	private int shown = 0;

	/**
	 * Set by a step back: the replay waits until Schritt vorwaerts or Play.
	 */
	private boolean held = false;

	/**
	 * Whether a thread plays the steps; it ends at the end of the input.
	 */
	private boolean playing = false;

	public static Color[] playCols = { new Color(255, 128, 128), Color.yellow,
			new Color(128, 128, 255), Color.green };

	/**
	 * Logger for this class.
	 */
    private static Logger log = Logger.getLogger(SwingUI.class);

	/**
	 * Constructs a new class object that implements the {@link UI} interface
	 * using a java swing graphical user interface.
	 */
	public SwingUI(Parser p) {
		super(p);

		Images.loadImages();

		mainWnd.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
		contPane = mainWnd.getContentPane();
		contPane.setLayout(new BorderLayout());

		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				graphBoard[i][j] = new PFComponent(board[i][j]);
			}
		}
		this.useTextures(usetex);
		this.useIcons(useicons);

		// The centre cell is replaced by the drift display after the textures were applied, so
		// that cell's texture setting comes only from later useTextures calls.
		graphBoard[2][2] = pfd;
		PFPlayer[] plrs = this.getPlayers();
		for (int i = 0; i < 4; i++) {
			pfp[i] = new PFPlayerComponent(plrs[i], i);

			// Player panels go down the left column at x = 0, 2, 3, 4, leaving x = 1 free; for
			// example player 1 lands at graphBoard[2][0].
			graphBoard[i == 0 ? 0 : i + 1][0] = pfp[i];
		}
		// The bottom right cell holds the message board; displayMessage paints it there.
		graphBoard[4][4] = pfm;

		boardPane.setLayout(new GridLayout(5, 5));
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				// Indices are swapped because GridLayout fills row by row, while graphBoard is
				// indexed [x][y]; adding [j][i] puts column j of row i in place.
				boardPane.add(graphBoard[j][i]);
			}
		}

		contPane.add(boardPane, BorderLayout.CENTER);

		bot.setLayout(new BorderLayout());

		// Needs pathlength and goallength already set by the DataUI constructor; gameChanged
		// updates them later.
		pfb = new PFProgressBar(getPlayers(), pathlength, goallength);
		bot.add(pfb, BorderLayout.NORTH);

		top.setLayout(new BorderLayout());
		top.add(new SwingUIMenu(this), BorderLayout.NORTH);
		top.add(new SwingUIToolBar(this), BorderLayout.SOUTH);
		contPane.add(top, BorderLayout.NORTH);

		gameinfo.setBackground(Color.lightGray);
		gameinfo.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 12));
		gameinfo.setEditable(false);
		bot.add(gameinfo, BorderLayout.SOUTH);
		contPane.add(bot, BorderLayout.SOUTH);
	}

	/*
	 * Defines all responses to button presses in the UI interface.
	 */
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		if (s.equals("forwd")) {
			release();
			// stepForward blocks until the frame reports no pending animations, which the timer
			// plays on the event thread, so it runs beside that thread.
			new Thread() {
				public void run() {
					mainWnd.stepForward();
				}
			}.start();
		}
		;
		if (s.equals("backwd")) {
			stepBack();
		}
		;
		if (s.equals("play")) {
			release();
			// A fixed 100 ms frame delay, which also starts the timer when it is not running.
			mainWnd.setDelay(100);
		}
		;
		if (s.equals("pause")) {
			// A negative delay only sets the pause flag in the frame; the timer keeps firing.
			mainWnd.setDelay(-1);
		}
		;
		if (s.equals("faster")) {
			// The delay stays at least 1 ms, so that slower can double it again.
			mainWnd.setDelay(Math.max(1, mainWnd.getDelay() / 2));
		}
		;
		if (s.equals("slower")) {
			mainWnd.setDelay(mainWnd.getDelay() * 2);
		}
		;
		if (s.equals("exit")) {
			System.exit(0);
		}
		;
		if (s.equals("textures")) {
			usetex = !usetex;
			useTextures(usetex);
		}
		;
		if (s.equals("icons")) {
			useicons = !useicons;
			useIcons(useicons);
		}
		;
		// a tournament log of the server and a saved game are one format
		if (s.equals("open") || s.equals("import")) {
			JFileChooser chooser = new JFileChooser(".");
			if (chooser.showOpenDialog(mainWnd) == JFileChooser.APPROVE_OPTION) {
				try {
					load(new File(chooser.getSelectedFile().getPath()));
				} catch (FileNotFoundException ex) {
					JOptionPane.showMessageDialog(mainWnd, "Kann " + chooser.getSelectedFile()
							+ " nicht oeffnen.", "Fehler", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		;
		if (s.equals("save")) {
			JFileChooser chooser = new JFileChooser(".");
			if (chooser.showSaveDialog(mainWnd) == JFileChooser.APPROVE_OPTION) {
				try {
					save(chooser.getSelectedFile());
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(mainWnd, "Kann " + chooser.getSelectedFile()
							+ " nicht schreiben.", "Fehler", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		;
		if (s.equals("players")) {
			for (int i = 0; i < 4; i++)
				pfp[i].setVisible(!pfp[i].isVisible());
			mainWnd.repaint();
		}
		;
		if (s.equals("messages")) {
			pfm.setVisible(!pfm.isVisible());
			mainWnd.repaint();
		}
		;
		if (s.equals("gameinfo")) {
			String info = "";
			int seated = 0;
			for (int i = 0; i < 4; i++)
				if (players[i] != null) {
					seated++;
					info += "\n" + players[i].name + " (" + i + "): " + players[i].points + " Punkte";
				}
			JOptionPane.showMessageDialog(mainWnd, "Spiel " + gamename + " in Runde " + round
					+ "\nTimeout: " + timeout + " ms\nSpieler: " + seated + " von " + maxplayercount
					+ "\nLaufbahn: " + pathlength + ", Zielzone: " + goallength + info,
					"Spielinfo", JOptionPane.INFORMATION_MESSAGE);
		}
		;
		if (s.equals("about")) {
			JOptionPane.showMessageDialog(mainWnd, mainWnd.getTitle(), "Programminfo",
					JOptionPane.INFORMATION_MESSAGE);
		}
		;
	}

	/**
	 * Activates/Deactivates the background textures depending on the value of
	 * the argument
	 * 
	 * @param flag
	 *            defines whether background textures should be used.
	 */
	public void useTextures(boolean flag) {
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				// Each cell gets its own fifth of the texture in both axes, so cell (1,3) covers
				// 0.2 to 0.4 across and 0.6 to 0.8 down.
				graphBoard[i][j].useTexture(flag, i / 5.0, j / 5.0,
						(i + 1) / 5.0,
						(j + 1) / 5.0);
			}
		}
	}

	/**
	 * Activates/Deactivates the amoeba icons depending on the value of the
	 * argument
	 * 
	 * @param flag
	 *            defines whether amoeba icons should be used.
	 */
	public void useIcons(boolean flag) {
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				graphBoard[i][j].useIcons(flag);
			}
		}
	}

	// -----------------------------------------------------------------------------------------------------------------------
	// UI interface implementation

	/**
	 * Updates the progressbar, the game info line and the drift component
	 * and repaints the main window.
	 */
	public void gameChanged() {
		pfb.setLengths(pathlength, goallength);
		gameinfo.setText("Spiel " + gamename + " in Runde " + round);
		pfd.setDrift(drift);
		pfd.setOzone(ozone);
		mainWnd.repaint();
	}

	/** Paints the component into the frame's spare buffer and releases the buffer's graphics. */
	private void paintToBuffer(JComponent c) {
		Graphics buffer = mainWnd.getBuffer();
		c.paint(buffer);
		buffer.dispose();
	}

	public void boardChanged(final int x, final int y) {
		// Paints into the frame's spare buffer, which updateImage then copies into the main buffer
		// and onto the screen.
		paintToBuffer(graphBoard[x][y]);
		Rectangle r = new Rectangle(graphBoard[x][y].getLocation().x,
				graphBoard[x][y].getLocation().y,
				graphBoard[x][y].getBounds().width,
				graphBoard[x][y].getBounds().height);
		// Component locations are relative to the board pane, so the height of the top panel plus
		// a fixed 23 pixels and 4 pixels to the right map them to frame coordinates; the same
		// offsets recur in every repaint below.
		r.y += top.getSize().height + 23;
		r.x += 4;
		mainWnd.updateImage(r);
	}

	/**
	 * Updates the player components and the progressbar to reflect the new
	 * player data
	 */
	public void playerChanged(final int player) {
		pfp[player].update(getPlayers()[player]);
		// a hidden player panel is not painted
		if (pfp[player].isVisible())
			paintToBuffer(pfp[player]);
		Rectangle r = new Rectangle(pfp[player].getLocation().x, pfp[player]
				.getLocation().y, pfp[player].getBounds().width,
				pfp[player].getBounds().height);
		r.x += 4;
		r.y += top.getSize().height + 23;
		if (pfp[player].isVisible())
			mainWnd.updateImage(r);

		pfb.setPlayers(getPlayers());
		paintToBuffer(pfb);
		r = new Rectangle(pfb.getLocation().x, pfb.getLocation().y, pfb
				.getBounds().width, pfb.getBounds().height);
		r.x += 4;
		// The progress bar sits below the board, so the board height is added to the offset as
		// well.
		r.y += top.getSize().height + boardPane.getSize().height + 23;
		mainWnd.updateImage(r);
	}

	/**
	 * Overrides the {@link UI#placeAmoeba} function that is used to distribute
	 * screen position data of the placed amoeba to the {@link PFComponent}
	 * elements on the field. Also triggers the necessary animation.
	 * 
	 * @param player
	 *            the ID of the player that sent this actions confirmation
	 * @param number
	 *            the number of the amoeba that was just placed
	 * @param x1
	 *            the x position of the field on which the placement
	 *            occurred
	 * @param y1
	 *            the y position of the field on which the placement
	 *            occurred
	 */
	public void placeAmoeba(final int player, final int number, final int x1, final int y1) {
		super.placeAmoeba(player, number, x1,y1);
		// Screen positions must be recomputed after the placement before the amoeba's position is
		// read for the animation.
		graphBoard[x1][y1].updateAllScreenPos();
		Amoeba amb = this.getAmoeba(player, number);
		if (amb != null) {
			final int voffset = top.getSize().height + 23;

			Position pos = amb.getScreenPos();
			if (pos != null) {
				// Shifted by the same vertical offset that the repaint methods use, which changes
				// the Position object returned by getScreenPos.
				pos.y += voffset;
				mainWnd.addAnimation(new AmoebaSpawnAnimation(pos, player));
			} else {
				log.warn("placeAmoeba: amb.getScreenPos returned null!");
			}
		} else {
			log.warn("placeAmoeba: getAmoeba(" + player + "," + number
					+ ") returned null!");
		}
	}

	/**
	 * Overrides the {@link UI#moveAmoeba} function that is used to distribute
	 * screen position data of the moved amoeba to the {@link PFComponent}
	 * elements on the field. Also triggers the necessary animation.
	 * 
	 * @param player
	 *            the ID of the player that sent this actions confirmation
	 * @param number
	 *            the number of the amoeba that was just moved
	 * @param direction
	 *            the direction which the move was executed
	 */
	public void moveAmoeba(int player, int number, int direction, boolean fleeing, int[] food) {

		Position from = null, to = null;
		Amoeba amb = getAmoeba(player, number);
		// The start position has to be taken before super.moveAmoeba changes the amoeba's field.
		if (amb != null)
			from = amb.getScreenPos();
		super.moveAmoeba(player, number,direction, fleeing, food);
		
		final int voffset = top.getSize().height + 23;

		// direction 5: animate at the old position only, without a target
		if (direction == 5) {
			if (from != null) {
				from.y += voffset;
				mainWnd.addAnimation(new AmoebaMoveAnimation(from,
						player));
			}
			return;
		}
		
		// Refreshes every cell because a move changes two fields and the screen positions of the
		// other amoebas on them.
		updateAllScreenPos();
		

		amb = getAmoeba(player, number);
		if (amb != null)
			to = amb.getScreenPos();
		if ((from != null) && (to != null)) {
			from.y += voffset;
			to.y += voffset;
			mainWnd.addAnimation(new AmoebaMoveAnimation(from, to, player));
		}
	}

	public void updateAllScreenPos() {
		// update all screen positions
		for (int x = 0; x < 5; x++) {
			for (int y = 0; y < 5; y++) {
				graphBoard[x][y].updateAllScreenPos();
			}
		}
	}
	
	/**
	 * Overrides the {@link UI#displayMessage} through displaying the message in
	 * the message board.
	 * 
	 * @param from
	 *            the ID of the player that sent the message
	 * @param msg
	 *            the message to be displayed
	 */
	public void displayMessage(int from, String msg) {
		PFPlayer[] plrs = getPlayers();
		// A message from a player slot that holds no player is dropped, but the board is still
		// repainted; an index outside 0 to 3 throws.
		if (plrs[from] != null)
			pfm.message(getPlayers()[from].name + ": " + msg);
		// a hidden message board is not painted
		if (!pfm.isVisible())
			return;
		paintToBuffer(pfm);
		Rectangle r = new Rectangle(pfm.getLocation().x, pfm.getLocation().y,
				pfm.getBounds().width, pfm.getBounds().height);
		r.x += 4;
		r.y += top.getSize().height + 23;
		mainWnd.updateImage(r);
	}

	/**
	 * Overrides the {@link UI#start()} function to display the main window and
	 * to process the parser input until it is exhausted, waiting for running
	 * animations after each step.
	 * 
	 */
	public void start() {
		mainWnd.setSize(980, 750);
		mainWnd.setLocation(0, 0);
		mainWnd.show();
		playing = true;
		play();
	}

	private void play() {
		// Each parser step is followed by a 100 ms pause and then a wait until the frame has no
		// more animations, so the input is played back in step with the animation.
		while (next() != null) {
			try{
				Thread.sleep(100);
			}catch(InterruptedException e){}
			if (mainWnd.isWorking()) {
				while (mainWnd.isWorking()) {
					try{
						Thread.sleep(100);
					}catch(InterruptedException e){}
				}
			}
		}
		
	}

	/**
	 * Plays the next step: a step taken back by {@link #stepBack} first, else the next step of
	 * the parser. While the replay is held, it waits first.
	 * 
	 * @return the lines of the step, or null at the end of the input
	 */
	private synchronized String[] next() {
		while (held) {
			try {
				wait();
			} catch (InterruptedException e) {}
		}
		String[] parsedLines;
		if (shown < steps.size())
			new Parser(linesOf(shown, shown + 1)).next(this);
		else if ((parsedLines = parser.next(this)) != null)
			steps.add(parsedLines);
		else {
			playing = false;
			return null;
		}
		return (String[]) steps.get(shown++);
	}

	private synchronized void release() {
		held = false;
		notifyAll();
	}

	/**
	 * Shows the game as it was before the last step played and holds the replay there, paused.
	 * At the first step it does nothing.
	 */
	synchronized void stepBack() {
		if (shown < 2)
			return;
		shown--;
		DataUI before = new DataUI(null);
		Parser p = new Parser(linesOf(0, shown));
		while (p.next(before) != null)
			;
		held = true;
		mainWnd.setDelay(-1);
		takeState(before);
	}

	/**
	 * Plays the game log of io from its start in place of the game shown.
	 */
	synchronized void load(IO io) {
		parser = new Parser(io);
		steps.clear();
		shown = 0;
		// a new message board in the bottom right cell, without the messages of the game shown
		boolean visible = pfm.isVisible();
		boardPane.remove(pfm);
		pfm = new PFMessageComponent();
		pfm.setVisible(visible);
		graphBoard[4][4] = pfm;
		boardPane.add(pfm);
		boardPane.validate();
		release();
		takeState(new DataUI(null));
	}

	/**
	 * Writes the lines of the steps shown, unchanged and in order, so that a replay of the file
	 * ends in the state shown.
	 */
	synchronized void save(java.io.File file) throws IOException {
		PrintWriter out = new PrintWriter(new FileWriter(file));
		IO in = linesOf(0, shown);
		String line;
		while ((line = in.readln()) != null)
			out.println(line);
		out.close();
	}

	/**
	 * Shows the state of d with no animation pending, and has a thread play the steps after it
	 * when none does.
	 */
	private void takeState(DataUI d) {
		copyState(d);
		updateAllScreenPos();
		mainWnd.clearAnimations();
		for (int i = 0; i < 4; i++)
			playerChanged(i);
		gameChanged();
		if (!playing) {
			playing = true;
			new Thread() {
				public void run() {
					play();
				}
			}.start();
		}
	}

	/**
	 * An IO that reads the lines of the steps from, ..., to - 1.
	 */
	private IO linesOf(int from, int to) {
		final Vector lines = new Vector();
		for (int i = from; i < to; i++)
			lines.addAll(java.util.Arrays.asList((String[]) steps.get(i)));
		return new IO() {
			public String readln() {
				return lines.isEmpty() ? null : (String) lines.remove(0);
			}

			public void println(String s) {
			}
		};
	}

}
