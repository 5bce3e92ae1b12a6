package valnerel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import valnerel.server.Konstanten;
import valnerel.server.TestServer;

/**
 * Four computer players, started as <code>java -jar urClient.jar localhost
 * &lt;port&gt; &lt;name&gt; spiel passwd</code> starts them, play the game
 * <code>spiel</code> of a server in tournament mode to its end.
 */
public class ComputerPlayerTest {

	/** The food taken along by a tentacle is reckoned against the field the amoeba moves to. */
	@Test
	public void tentacleTakesFoodForTheFieldChosen() throws Exception {
		// The fake connection records every line the AI sends. readln returns null, so the AI
		// never gets a line to read.
		final StringBuffer sent = new StringBuffer();
		IO io = new IO() {
			public String readln() {
				return null;
			}

			public void println(String s) {
				sent.append(s + "\n");
			}
		};
		AIUI ai = new AIUI(new Parser(io), new Generator(io), 0);
		ai.setOwnColor(0);
		ai.addPlayer(0, "ki");
		ai.placeGene(0, GenCalculator.GEN_TENTAKEL);
		ai.placeGene(0, GenCalculator.GEN_BEWEGUNG1);
		ai.placeAmoeba(0, 0, 1, 3);
		// the field right of it has no food of colour 1
		ai.placeFood(1, -2, 2, 3);
		ai.handleMoveAmoeba(0);
		// Clears what the set-up moves sent, so the assertion sees only the answer to the dice.
		sent.setLength(0);
		// left or right: the AI goes left, where every colour lies
		ai.setDice(0, 1, 3);
		ai.handleDice();
		assertEquals("TENTAKEL 0 1:0:0:0\nBEWEGEN 0 1\n", sent.toString());
	}

	@Test(timeout = 300000)
	public void fourComputerPlayersPlaySpielToItsEnd() throws Exception {
		final TestServer server = new TestServer("timeout=300", "turnier");
		try {
			final Vector failures = new Vector();
			Thread[] players = new Thread[4];
			for (int i = 0; i < players.length; i++) {
				final String name = "ki" + i;
				players[i] = new Thread() {
					public void run() {
						try {
							UrClient.main(new String[] { "localhost", "" + server.port, name, "spiel", "passwd" });
						} catch (Throwable t) {
							failures.add(t);
						}
					}
				};
				players[i].start();
			}
			// each player ends by itself when the server closes the game
			for (int i = 0; i < players.length; i++)
				players[i].join();
			// Vector is synchronized, so the four threads can add to it at once. "[]" means no
			// player threw.
			assertEquals("[]", failures.toString());

			// the tournament file holds the whole game
			DataUI replay = new DataUI(null);
			Parser parser = new Parser(new File(new java.io.File(server.verzeichnis, "spiel-turnier.tor").getPath()));
			// Each call applies one command to replay, until the file is read to its end.
			while (parser.next(replay) != null)
				;
			// the status block at its head names the game and its track
			assertEquals("spiel", replay.gamename);
			assertEquals(50, replay.pathlength);
			assertEquals(8, replay.goallength);
			assertTrue(replay.round > 0);
			assertFalse(replay.running);
			boolean goal = false;
			for (int i = 0; i < 4; i++)
				goal |= Konstanten.inZielzone(replay.getPlayers()[i].points);
			assertTrue(goal);
		} finally {
			// Stops the server process even when an assertion above fails.
			server.beende();
		}
	}
}
