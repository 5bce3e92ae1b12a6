package valnerel.client;

import valnerel.server.GenMenge;

/**
 * Text counterpart of {@link SwingUI}: replays the input and prints the game,
 * the board and the players to standard output after each command that
 * changed something.
 */
public class TerminalUI extends DataUI {

	// set by the change hooks, cleared after printing
	private boolean changed = false;

	public TerminalUI(Parser parser) {
		super(parser);
	}

	/**
	 * Processes the input command by command, printing the state after
	 * each command that changed it.
	 */
	public void start() {
		// The loop ends when the parser returns null. Several change hooks fired by one command
		// still cause only one print.
		while (parser.next(this) != null) {
			if (changed) {
				changed = false;
				print();
			}
		}
	}

	public void gameChanged() {
		changed = true;
	}

	public void boardChanged(int x, int y) {
		changed = true;
	}

	public void playerChanged(int player) {
		changed = true;
	}

	public void displayMessage(int from, String message) {
		// A free seat has no player, so the sender is shown by number. from must still be a valid
		// index into players.
		String name = players[from] != null ? players[from].name : "" + from;
		System.out.println(name + ":" + message);
	}

	private void print() {
		System.out.println("Spiel " + gamename + " Runde " + round + " Drift " + drift + " Ozon " + ozone);
		// board[x][y] has row 0 at the top
		for (int y = 0; y < 5; y++) {
			StringBuffer row = new StringBuffer();
			for (int x = 0; x < 5; x++) {
				StringBuffer cell = new StringBuffer();
				// Invalid fields print as empty brackets.
				if (board[x][y].isValid()) {
					Amoeba[] amoebas = board[x][y].getAmoebaArray();
					for (int i = 0; i < amoebas.length; i++)
						cell.append(amoebas[i].getPlayer() + "." + amoebas[i].getNumber()
								+ "(" + amoebas[i].getDamage() + ") ");
					for (int c = 0; c < maxplayercount; c++)
						cell.append((c > 0 ? ":" : "") + board[x][y].getFood(c));
				}
				// Each cell is padded to 28 characters. Longer content widens the cell and shifts
				// the rest of the row.
				row.append(String.format("[%-28s]", cell));
			}
			System.out.println(row);
		}
		for (int i = 0; i < players.length; i++) {
			if (players[i] == null)
				continue;
			StringBuffer genes = new StringBuffer();
			// Assumes exactly 20 genes, numbered 0 to 19 as in GenMenge.
			for (int g = 0; g < 20; g++)
				if (players[i].gentab[g])
					genes.append(" " + GenMenge.getGen(g).getName());
			System.out.println("Spielerin " + i + " " + players[i].name + ": Punkte " + players[i].points
					+ " Biopunkte " + players[i].biopoints + " Gene" + genes);
		}
		System.out.println();
	}
}
