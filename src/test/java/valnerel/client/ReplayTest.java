package valnerel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/**
 * Replays a small game log in each of the three viewers, as
 * <code>java -jar urClient.jar play &lt;file&gt; debug|term|gui</code> does.
 */
public class ReplayTest {

	/**
	 * The log is a classpath resource kept beside this class.
	 */
	private static String log() throws Exception {
		return new java.io.File(ReplayTest.class.getResource("klein.tor").toURI()).getPath();
	}

	@Test
	public void debugLogsEveryEvent() throws Exception {
		StringWriter logged = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), logged);
		// The appender catches what DefaultUI logs during the replay. It is removed in finally so
		// that later tests do not write into this buffer.
		Logger.getLogger(DefaultUI.class).addAppender(appender);
		try {
			UrClient.main(new String[] { "play", log(), "debug" });
		} finally {
			Logger.getLogger(DefaultUI.class).removeAppender(appender);
		}
		String s = logged.toString();
		assertTrue(s.contains("addPlayer(3, dora)"));
		// A move without a tentacle logs nothing after the last comma.
		assertTrue(s.contains("moveAmoeba(1, 0, 3, false, )"));
		assertTrue(s.contains("moveAmoeba(0, 0, 3, false, 0:1:0:0)"));
		assertTrue(s.contains("eatFood(0, 0, 0:1:1:1)"));
		assertTrue(s.contains("displayMessage(1,  hallo alle)"));
		assertTrue(s.contains("removeGene(2, 9)"));
		assertTrue(s.contains("setRunning(false)"));
	}

	/** What the term viewer prints for the log file. */
	private static String term(String file) throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// System.out is swapped to capture the viewer's printout. It is put back in finally even
		// when main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			UrClient.main(new String[] { "play", file, "term" });
		} finally {
			System.setOut(stdout);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void termPrintsBoardAndPlayers() throws Exception {
		String s = term(log());
		// Only the last printout, from the last "Spiel " on, shows the final board.
		String last = s.substring(s.lastIndexOf("Spiel "));
		assertTrue(last.contains("Runde 1 Drift 1 Ozon 6"));
		// server row 1 is the fourth line from the top
		String[] lines = last.split("\n");
		assertTrue(lines[4].startsWith("[2:2:2:2 "));
		assertTrue(lines[4].contains("][2:1:2:2 "));
		assertTrue(lines[4].contains("][1.0(0) 0.0(1) 4:2:1:1 "));
		assertTrue(lines[3].startsWith("[4:2:2:2 "));
		assertTrue(last.contains("Spielerin 0 anna: Punkte 3 Biopunkte 4 Gene\n"));
		assertTrue(last.contains("Spielerin 2 cleo: Punkte 2 Biopunkte 14 Gene\n"));
		// An earlier printout still shows TENTAKEL and 4 biopoints. This proves the gene removal
		// is replayed.
		assertTrue(s.contains("Spielerin 2 cleo: Punkte 2 Biopunkte 4 Gene TENTAKEL\n"));
		assertTrue(s.contains("bert: hallo alle\n"));
	}

	/** A game of three players has three colours of food. */
	@Test
	public void termReplaysAGameOfThree() throws Exception {
		java.io.File drei = java.io.File.createTempFile("drei", ".tor");
		Files.write(drei.toPath(), Arrays.asList("SPIELERIN_ANGEMELDET 0 anna",
				"SPIELERIN_ANGEMELDET 1 bert", "SPIELERIN_ANGEMELDET 2 cleo", "SPIEL_BEGINNT",
				"NAEHRSTOFF 1 2 1 3", "AMOEBE_SETZEN 0 0 1 3", "AMOEBE_SETZEN_ENDE 0", "FRESSEN 0 0 0:1:0"));
		String s = term(drei.getPath());
		assertTrue(s.substring(s.lastIndexOf("Spiel ")).contains("[0.0(0) 0:1:0:0 "));
	}

	@Test(timeout = 120000)
	public void guiPlaysBackWithPlay() throws Exception {
		// main blocks until the replay ends, so it runs on its own thread. run cannot throw
		// checked exceptions, so they are wrapped.
		Thread replay = new Thread() {
			public void run() {
				try {
					UrClient.main(new String[] { "play", log(), "gui" });
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		replay.start();
		Frame window = null;
		// Polls until the viewer's frame is showing. The test timeout bounds the wait.
		while (window == null) {
			Thread.sleep(100);
			for (Frame f : Frame.getFrames())
				if (f instanceof SwingUIFrame && f.isShowing())
					window = f;
		}
		final AbstractButton play = (AbstractButton) find(window, AbstractButton.class, "play");
		// nothing is played before Play is pressed
		Thread.sleep(1000);
		assertTrue(replay.isAlive());
		// The click runs on the event thread, as Swing needs.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				play.doClick();
			}
		});
		replay.join();
		assertTrue(((JTextField) find(window, JTextField.class, null)).getText().endsWith("in Runde 1"));
		window.dispose();
	}

	/** A frame of the Swing viewer on the screen, without a viewer behind it. */
	private static SwingUIFrame shownFrame() {
		// The images must be loaded before any cell is painted.
		Images.loadImages();
		SwingUIFrame frame = new SwingUIFrame("t", null);
		frame.setSize(300, 300);
		frame.setVisible(true);
		return frame;
	}

	/** The replay thread adds animations while the timer plays them; the timer must not stop. */
	@Test(timeout = 30000)
	public void animationsAddedWhileTimerPlays() throws Exception {
		SwingUIFrame frame = shownFrame();
		// A delay of 1 makes the timer play while the loop below is still adding.
		frame.setDelay(1);
		for (int i = 0; i < 300; i++) {
			frame.addAnimation(new AmoebaMoveAnimation(new Position(10, 10), new Position(200, 200), i % 4));
			Thread.sleep(1);
		}
		// Returns only once every animation is played. If the timer stopped, the test timeout
		// fails it.
		while (frame.isWorking())
			Thread.sleep(10);
		frame.dispose();
	}

	/** Schritt vorwaerts before Play starts the timer itself and returns once the step is played. */
	@Test(timeout = 30000)
	public void stepForwardBeforePlay() throws Exception {
		SwingUIFrame frame = shownFrame();
		frame.addAnimation(new AmoebaMoveAnimation(new Position(10, 10), new Position(200, 200), 0));
		// stepForward must block until its step is played, so nothing is left working afterwards.
		frame.stepForward();
		assertFalse(frame.isWorking());
		frame.dispose();
	}

	/** A repaint of a part of a cell or of the progress bar keeps the layout of the whole. */
	@Test
	public void partialRepaintKeepsTheLayout() throws Exception {
		Images.loadImages();
		PFData field = new PFData(1, 1);
		field.placeAmoeba(0, 0);
		PFComponent cell = new PFComponent(field);
		cell.setSize(190, 130);
		BufferedImage image = new BufferedImage(200, 140, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		// The clip covers only part of the cell. The layout must still use the full 190 by 130.
		g.setClip(0, 0, 50, 50);
		cell.paint(g);
		// the amoebas fill the cell from its right edge
		assertEquals(190 - 41, field.getAmoeba(0, 0).getScreenPos().x);

		PFPlayer[] players = new PFPlayer[4];
		players[0] = new PFPlayer();
		players[0].points = 5;
		PFProgressBar bar = new PFProgressBar(players, 10, 2);
		bar.setSize(200, 40);
		g = image.getGraphics();
		g.setClip(0, 0, 100, 20);
		bar.paint(g);
		// 5 points: the fifth of ten steps, from 80 to 100
		assertEquals(SwingUI.playCols[0].getRGB(), image.getRGB(90, 10));
	}

	@Test(timeout = 120000)
	public void stepBackAndSave() throws Exception {
		// start blocks until the replay ends, so it runs on its own thread.
		final SwingUI ui = new SwingUI(new Parser(new File(log())));
		Thread replay = new Thread() {
			public void run() {
				ui.start();
			}
		};
		replay.start();
		press(ui, "play");
		replay.join();
		// n counts the commands in the log, one for each non-null result of next.
		int n = 0;
		Parser parser = new Parser(new File(log()));
		DataUI whole = new DataUI(null);
		while (parser.next(whole) != null)
			n++;
		// Playing the whole log must give the same state as reading it into a plain DataUI.
		assertEquals(state(whole), state(ui));

		// the last four steps change points, food and an amoeba
		for (int i = 0; i < 4; i++)
			press(ui, "backwd");
		// Four steps back must equal replaying only the first n - 4 commands.
		assertEquals(state(replay(log(), n - 4)), state(ui));

		// Speichern writes the lines read for the steps shown, as the log has them
		final java.io.File saved = java.io.File.createTempFile("gespeichert", ".tor");
		// invokeLater, so this thread can go on to look for the chooser the save opens.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ui.actionPerformed(new ActionEvent(ui, ActionEvent.ACTION_PERFORMED, "save"));
			}
		});
		Component chooser = null;
		while (chooser == null) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w.isShowing() && chooser == null)
					chooser = find(w, JFileChooser.class, null);
		}
		final JFileChooser c = (JFileChooser) chooser;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				c.setSelectedFile(saved);
				c.approveSelection();
			}
		});
		// the save ends before the next event
		press(ui, "pause");
		List<String> lines = Files.readAllLines(saved.toPath());
		List<String> all = Files.readAllLines(new java.io.File(log()).toPath());
		// The saved file must be the opening lines of the log, word for word.
		assertEquals(all.subList(0, lines.size()), lines);
		// n is only an upper bound. The replay stops at the end of the shorter saved file.
		assertEquals(state(ui), state(replay(saved.getPath(), n)));

		// Play goes on from there to the end
		press(ui, "play");
		// Polls until the board matches the whole log. The test timeout bounds the wait.
		while (!state(ui).equals(state(whole)))
			Thread.sleep(100);
		// Disposes the frames so later tests do not find this viewer's windows.
		for (Frame f : Frame.getFrames())
			if (f instanceof SwingUIFrame)
				f.dispose();
	}

	private static void press(final SwingUI ui, final String command) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ui.actionPerformed(new ActionEvent(ui, ActionEvent.ACTION_PERFORMED, command));
			}
		});
	}

	private static DataUI replay(String file, int steps) throws Exception {
		DataUI ui = new DataUI(null);
		Parser parser = new Parser(new File(file));
		// Stops after steps commands or at the end of the file, whichever comes first.
		for (int i = 0; i < steps && parser.next(ui) != null; i++)
			;
		return ui;
	}

	/** Round, players and board of a viewer. */
	private static String state(DataUI ui) {
		// The state is a string, so a failing assertEquals shows where two viewers differ.
		StringBuffer s = new StringBuffer("Runde " + ui.round);
		for (PFPlayer p : ui.getPlayers())
			if (p != null) {
				s.append(" " + p.name + " " + p.points + " " + p.biopoints + " Gene");
				for (int g = 0; g < p.gentab.length; g++)
					if (p.gentab[g])
						s.append(" " + g);
			}
		for (PFData[] column : ui.board)
			for (PFData field : column) {
				s.append(" " + field.isValid());
				for (Amoeba a : field.getAmoebaArray())
					s.append(" " + a.getPlayer() + "." + a.getNumber() + "(" + a.getDamage() + ")");
				for (int c = 0; c < 4; c++)
					s.append(":" + field.getFood(c));
			}
		return s.toString();
	}

	/** The first component of the type, a button with the action command when command is set. */
	private static Component find(Container c, Class<?> type, String command) {
		for (Component child : c.getComponents()) {
			// When command is set, the type must be a button, or the cast throws.
			if (type.isInstance(child) && (command == null
					|| command.equals(((AbstractButton) child).getActionCommand())))
				return child;
			// The search is depth first, so the first match in component order wins.
			if (child instanceof Container) {
				Component found = find((Container) child, type, command);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
