package valnerel.client;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;

import javax.swing.AbstractButton;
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

	private static String log() throws Exception {
		return new java.io.File(ReplayTest.class.getResource("klein.tor").toURI()).getPath();
	}

	@Test
	public void debugLogsEveryEvent() throws Exception {
		StringWriter logged = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), logged);
		Logger.getLogger(DefaultUI.class).addAppender(appender);
		try {
			UrClient.main(new String[] { "play", log(), "debug" });
		} finally {
			Logger.getLogger(DefaultUI.class).removeAppender(appender);
		}
		String s = logged.toString();
		assertTrue(s.contains("addPlayer(3, dora)"));
		assertTrue(s.contains("moveAmoeba(1, 0, 3, false, )"));
		assertTrue(s.contains("moveAmoeba(0, 0, 3, false, 0:1:0:0)"));
		assertTrue(s.contains("eatFood(0, 0, 0:1:1:1)"));
		assertTrue(s.contains("displayMessage(1,  hallo alle)"));
		assertTrue(s.contains("removeGene(2, 9)"));
		assertTrue(s.contains("setRunning(false)"));
	}

	@Test
	public void termPrintsBoardAndPlayers() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			UrClient.main(new String[] { "play", log(), "term" });
		} finally {
			System.setOut(stdout);
		}
		String s = printed.toString("UTF-8");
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
		assertTrue(s.contains("Spielerin 2 cleo: Punkte 2 Biopunkte 4 Gene TENTAKEL\n"));
		assertTrue(s.contains("bert: hallo alle\n"));
	}

	@Test(timeout = 120000)
	public void guiPlaysBackWithPlay() throws Exception {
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
		while (window == null) {
			Thread.sleep(100);
			for (Frame f : Frame.getFrames())
				if (f instanceof SwingUIFrame && f.isShowing())
					window = f;
		}
		final AbstractButton play = (AbstractButton) find(window, "play");
		// nothing is played before Play is pressed
		Thread.sleep(1000);
		assertTrue(replay.isAlive());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				play.doClick();
			}
		});
		replay.join();
		assertTrue(((JTextField) find(window, null)).getText().endsWith("in Runde 1"));
		window.dispose();
	}

	/** The button with the action command, or the text field when command is null. */
	private static Component find(Container c, String command) {
		for (Component child : c.getComponents()) {
			if (command == null ? child instanceof JTextField
					: child instanceof AbstractButton
							&& command.equals(((AbstractButton) child).getActionCommand()))
				return child;
			if (child instanceof Container) {
				Component found = find((Container) child, command);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
