/*
 * Feeds server block commands, as text, through a Parser into a DataUI and checks the board,
 * players and status that the DataUI keeps. Each parse call writes the text to a new temp file,
 * because the Parser reads from a File, and applies every command to the same ui. So a later block
 * in one test builds on what earlier blocks left. Some tests produce the text with the server's
 * own Spiel and Spielerin classes, which checks the server's output format against the client's
 * parser.
 */
package valnerel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import valnerel.server.Spiel;
import valnerel.server.Spielerin;

/**
 * The parser on each block command, as the server writes them, and the
 * board that DataUI keeps from them.
 */
public class ParserTest {

	/**
	 * Shared by every parse call within a test; JUnit makes a new instance for each test method,
	 * so tests never see each other's board.
	 */
	private DataUI ui = new DataUI(null);

	private void parse(String text) throws Exception {
		// A fresh file on each call; the Parser is handed its path through the client's File
		// class.
		Path file = Files.createTempFile("parser", ".tor");
		Files.write(file, text.getBytes("UTF-8"));
		Parser parser = new Parser(new File(file.toString()));
		// next returns null at the end of the text; each other call applies one command to ui.
		while (parser.next(ui) != null)
			;
	}

	/** The board field at server coordinates. */
	private PFData field(int x, int y) {
		// The board's second index runs the other way from server y, so server (1,4) is
		// board[1][0]; only y from 0 to 4 maps into the array.
		return ui.board[x][4 - y];
	}

	@Test
	public void movementWithFleeingTentacleAndClinging() throws Exception {
		parse("SPIELERIN_ANGEMELDET 0 anna\nNAEHRSTOFF 2 2 1 1\nAMOEBE_SETZEN 0 0 1 1\nAMOEBE_SETZEN 1 3 1 1\nAMOEBE_SETZEN 2 0 1 1\n");
		// Only used to produce the text the server sends for a movement; the last argument is the
		// game's timeout, as boardAndStatusFromTheServer shows.
		Spiel spiel = new Spiel(4, "t", "", 100);
		parse(spiel.bewegungsString(0, 0, 2, true, true, "0:0:1:0", true, "KLAMMERN 1 3\n") + "\nPUNKTE 0 5\n");
		assertTrue(field(1, 2).containsAmoeba(0, 0));
		assertTrue(field(1, 2).containsAmoeba(1, 3));
		assertTrue(field(1, 1).containsAmoeba(2, 0));
		assertEquals(1, field(1, 1).getFood(2));
		assertEquals(1, field(1, 2).getFood(2));
		// the line after the block is a command of its own
		assertEquals(5, ui.getPlayers()[0].points);
	}

	@Test
	public void genesBoughtAndGivenUp() throws Exception {
		// ABGEBEN inside the buying block takes back gene 3, which was bought in the same block,
		// while 16 stays.
		parse("SPIELERIN_ANGEMELDET 1 bert\nGEN_KAUFEN 1\nGEN 3\nGEN 16\nABGEBEN 3\nGEN_KAUFEN_ENDE 1\n");
		assertTrue(ui.getPlayers()[1].gentab[16]);
		assertFalse(ui.getPlayers()[1].gentab[3]);
		// This block continues on the same ui, so gene 16 from the first block is there to give
		// up.
		parse("DEFEKT_AUSGLEICHEN 1\nABGEBEN 16\nDEFEKT_AUSGLEICHEN_ENDE 1\nBIOPUNKTE 1 -2\n");
		assertFalse(ui.getPlayers()[1].gentab[16]);
		assertEquals(2, ui.getPlayers()[1].biopoints);
	}

	@Test
	public void boardAndStatusFromTheServer() throws Exception {
		Spiel spiel = new Spiel(4, "status", "", 300);
		for (int i = 0; i < 2; i++) {
			Spielerin s = new Spielerin(spiel, null, new PrintWriter(new StringWriter()));
			s.setName("s" + i);
			spiel.nimmSpielerinAuf(s);
		}
		spiel.kaufeGen(1, 9);
		spiel.incPunktzahl(1, 7);
		// The test wraps the server's field rows in SPIELFELD 5 5 and SPIELFELD_ENDE itself, then
		// appends the status block.
		parse("SPIELERIN_ANGEMELDET 0 s0\nSPIELERIN_ANGEMELDET 1 s1\n"
				+ "SPIELFELD 5 5\n" + spiel.getSpielfeld().toString() + "SPIELFELD_ENDE\n"
				+ spiel.spielStatus() + "\n");
		assertEquals(2, field(0, 0).getFood(3));
		assertEquals(0, field(4, 4).getFood(3));
		assertEquals(300, ui.timeout);
		assertEquals(2, ui.playercount);
		assertEquals(4, ui.maxplayercount);
		assertEquals(50, ui.pathlength);
		assertEquals(8, ui.goallength);
		// The ozone value comes from the game's current environment card, so it is compared with
		// that card rather than with a fixed number.
		assertEquals(spiel.getGueltigeUmweltkarte().getOzonschichtdicke(), ui.ozone);
		assertEquals(7, ui.getPlayers()[1].points);
		assertEquals(1, ui.getPlayers()[1].genes);
		assertTrue(ui.getPlayers()[1].gentab[9]);
	}

	@Test
	public void movesUpToEachEdgeOfTheBoard() throws Exception {
		// Calls moveAmoeba directly, without the parser; only the final field after all the steps
		// is checked.
		ui.placeAmoeba(0, 0, 1, 1);
		int[] directions = { 4, 1, 2, 2, 2, 3, 2 };
		for (int i = 0; i < directions.length; i++)
			ui.moveAmoeba(0, 0, directions[i], false, null);
		assertTrue(field(1, 4).containsAmoeba(0, 0));
		ui.placeAmoeba(1, 0, 3, 3);
		ui.moveAmoeba(1, 0, 3, false, null);
		ui.moveAmoeba(1, 0, 5, false, null);
		assertTrue(field(4, 3).containsAmoeba(1, 0));
	}
}
