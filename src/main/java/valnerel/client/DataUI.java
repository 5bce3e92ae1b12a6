/*
 * Keeps the client's copy of the game state: settings, four player seats, spectators, dice and a
 * 5×5 board of PFData cells. Each setter stores its value and then calls one of the hooks
 * gameChanged, boardChanged or playerChanged. These hooks are empty here, so overriding them is
 * how a subclass reacts to a change. Board methods find an amoeba by scanning every cell.
 * Coordinates given to placeAmoeba and placeFood have y flipped before use. copyState moves the
 * state of another DataUI into this one without replacing the cell objects.
 */
package valnerel.client;

import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

import valnerel.server.Konstanten;

public class DataUI extends DefaultUI {
	
	private static Logger log = Logger.getLogger(DataUI.class);
	
	protected String version;

	protected String gamename;

	protected int timeout;

	protected int playercount = 4;

	protected int maxplayercount = 4;

	protected int amoebacount;

	protected int foodcount;

	protected int pathlength;

	protected int goallength;

	protected boolean running;

	/**
	 * Indexed by seat 0..3; a null entry is an empty seat, which the loops in
	 * getNumberofPlayersWhoHaveGen skip.
	 */
	protected PFPlayer[] players = new PFPlayer[4];

	protected Vector spectators = new Vector();

	/**
	 * Starts at -1 until setRound stores a round number.
	 */
	protected int round = -1;

	protected int drift;

	protected int ozone;

	protected int currentDiceColor;

	protected int dice1;

	protected int dice2;
	
	/**
	 * Indexed [x][y] with y already flipped, so row 0 of this array is row 4 in the coordinates
	 * passed to placeAmoeba and placeFood.
	 */
	protected PFData[][] board = new PFData[5][5];
	
	public DataUI(Parser parser) {
		super(parser);
		for(int x = 0; x < 5; x++)
			for(int y = 0; y < 5; y++) {
				board[x][y] = new PFData(x, y);
				// The description table is indexed [y][x], the reverse of board, so the indices
				// are swapped here.
				if(!Konstanten.SPIELFELD_BESCHREIBUNG[y][x])
					board[x][y].setValid(false);
			}
	}
	
	/**
	 * Takes over the state of another DataUI. The board keeps its PFData objects, which the cells
	 * of SwingUI hold, and gets the amoebas, food and validity of the other board.
	 */
	protected void copyState(DataUI d) {
		version = d.version;
		gamename = d.gamename;
		timeout = d.timeout;
		playercount = d.playercount;
		maxplayercount = d.maxplayercount;
		amoebacount = d.amoebacount;
		foodcount = d.foodcount;
		pathlength = d.pathlength;
		goallength = d.goallength;
		running = d.running;
		// Players and spectators are assigned, not copied element by element, so afterwards both
		// objects refer to the same array and Vector.
		players = d.players;
		spectators = d.spectators;
		round = d.round;
		drift = d.drift;
		ozone = d.ozone;
		currentDiceColor = d.currentDiceColor;
		dice1 = d.dice1;
		dice2 = d.dice2;
		for(int x = 0; x < 5; x++)
			for(int y = 0; y < 5; y++) {
				// The array is fetched before removing, so removing each amoeba by player and
				// number does not disturb the loop. Emptying the cell first keeps amoebas from the
				// earlier state from staying next to the copied ones.
				Amoeba[] amoebas = board[x][y].getAmoebaArray();
				for(int i = 0; i < amoebas.length; i++)
					board[x][y].removeAmoeba(amoebas[i].getPlayer(), amoebas[i].getNumber());
				amoebas = d.board[x][y].getAmoebaArray();
				for(int i = 0; i < amoebas.length; i++)
					board[x][y].placeAmoeba(amoebas[i]);
				// placeFood adds, so the difference brings each colour to the other board's amount
				int[] food = new int[4];
				for(int i = 0; i < 4; i++)
					food[i] = d.board[x][y].getFood(i) - board[x][y].getFood(i);
				board[x][y].placeFood(food);
				board[x][y].setValid(d.board[x][y].isValid());
			}
	}

	public void gameChanged() {}
	
	public void boardChanged(int x, int y) {}

	public void playerChanged(int player) {}
	
	public PFPlayer[] getPlayers() {
		return players;
	}
	
	public void setVersion(String version) {
		this.version = version;
		gameChanged();
	}

	public void setGameName(String name) {
		this.gamename = name;
		gameChanged();
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
		gameChanged();
	}

	public void setPlayerCount(int count) {
		this.playercount = count;
		gameChanged();
	}

	public void setMaxPlayerCount(int max) {
		this.maxplayercount = max;
		gameChanged();
	}

	public void setAmoebaCount(int count) {
		this.amoebacount = count;
		gameChanged();
	}

	public void setFoodCount(int count) {
		this.foodcount = count;
		gameChanged();
	}

	public void setPathLength(int length) {
		this.pathlength = length;
		gameChanged();
	}

	public void setGoalLength(int length) {
		this.goallength = length;
		gameChanged();
	}

	/**
	 * Unlike the other game setters, this one does not call gameChanged.
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}

	public void addSpectator(String name) {
		spectators.add(name);
		gameChanged();
	}

	public void setRound(int round) {
		this.round = round;
		gameChanged();
	}

	public void setDrift(int direction) {
		drift = direction;
		gameChanged();
	}

	public void setOzon(int ozon) {
		this.ozone = ozon;
		gameChanged();
	}

	public void setDice(int color, int dice1, int dice2) {
		currentDiceColor = color;
		this.dice1 = dice1;
		this.dice2 = dice2;
		gameChanged();
	}

	public void addPlayer(int player, String name) {
		// Seats can only be filled or cleared while no game runs; during a game the call is
		// ignored.
		if(!running) {
			players[player] = new PFPlayer();
			players[player].name = name;
			playerChanged(player);
		}
	}

	public void removePlayer(int player) {
		if(!running) {
			players[player] = null;
			playerChanged(player);
		}
	}

	/**
	 * A status block names seated players before they are added, so an empty seat gets a player
	 * here.
	 */
	public void setPlayerName(int player, String name) {
		if(players[player] == null)
			players[player] = new PFPlayer();
		players[player].name = name;
		playerChanged(player);
	}

	public void setPoints(int player, int points) {
		// Precondition for this and the following player setters: the seat must already hold a
		// PFPlayer, since none is created here.
		players[player].points = points;
		playerChanged(player);
	}

	public void setBioPoints(int player, int points) {
		players[player].biopoints = points;
		playerChanged(player);
	}

	public void changeBioPoints(int player, int difference) {
		// Adds a signed difference, so a negative value lowers the bio points.
		players[player].biopoints = players[player].biopoints + difference;
		playerChanged(player);
	}

	public void setAmoebaCount(int player, int count) {
		players[player].amoebas = count;
		playerChanged(player);
	}

	public void setGeneCount(int player, int count) {
		players[player].genes = count;
		playerChanged(player);
	}

	public void placeGene(int player, int number) {
		players[player].gentab[number] = true;
		playerChanged(player);
	}

	public void removeGene(int player, int number) {
		players[player].gentab[number] = false;
		playerChanged(player);
	}

	public void placeAmoeba(int player, int number, int x, int y) {
		// Flips the incoming row: y 0 becomes board row 4 and y 4 becomes row 0.
		y = 4 - y;
		board[x][y].placeAmoeba(player, number);
		boardChanged(x, y);
	}

	public void removeAmoeba(int player, int number) {
		// Scans all 25 cells and removes from every cell that holds the amoeba, calling
		// boardChanged for each of those cells.
		for(int i = 0; i < 5; i++)
			for(int j = 0; j < 5; j++) {
				if(board[i][j].containsAmoeba(player, number)) {
					board[i][j].removeAmoeba(player, number);
					boardChanged(i, j);
				}
			}
	}

	protected Amoeba getAmoeba(int player, int number) {
		for(int i = 0; i < 5; i++)
			for(int j = 0; j < 5; j++) {
				// Returns the first match in x-then-y order; if nothing matches, a warning is
				// logged and null is returned.
				if(board[i][j].containsAmoeba(player, number))
					return board[i][j].getAmoeba(player, number);
			}
		log.warn("getAmoeba(" + player + ", " + number +"): not found");
		return null;
	}

	protected Position getAmoebaPos(int player, int number) {
		for(int i = 0; i < 5; i++)
			for(int j = 0; j < 5; j++) {
				if(board[i][j].containsAmoeba(player, number))
					return new Position(i,j);
			}
		log.warn("getAmoebaPos(" + player + ", " + number +"): " +
				"not found");
		return null;
	}


	public void moveAmoeba(int player, int number, int direction, boolean fleeing, int[] foods) {
		// Direction 5 means the amoeba stays, so neither the board nor any hook is touched.
		if(direction == 5) // no move
			return;
		
		Position pos = getAmoebaPos(player, number);
		
		if (pos != null) {
			Amoeba amb = board[pos.x][pos.y].getAmoeba(player, number);
			// The amoeba is taken off its cell before the switch, and the same foods array is
			// eaten from the old cell and then placed on the new one, so the food moves along with
			// the amoeba.
			board[pos.x][pos.y].removeAmoeba(player, number);
			// wer hier frisst, der frisst die, die da liegt. ;-)
			if(foods != null)
				board[pos.x][pos.y].eatFood(foods);
			boardChanged(pos.x, pos.y);
			log.debug("Moving");
			switch(direction) {
				case 1: // left
					// The edge checks here keep each target index within 0..4; directions 1 to 4
					// map to x-1, y-1, x+1 and y+1.
					if(pos.x != 0) {
						board[		pos.x-1]  [pos.y  ].placeAmoeba(amb);
						if(foods != null)
							board[pos.x - 1][pos.y].placeFood(foods);
						boardChanged(pos.x - 1, pos.y);
					} else {
						log.warn("moveAmoeba(" + player + ", " + number +"): " +
								"direction " + direction + " not allowed!");
					}
					break;
				case 2: // up
					if(pos.y != 0) {
						board[      pos.x][pos.y-1].placeAmoeba(amb);
						if(foods != null)
							board[pos.x][pos.y - 1].placeFood(foods);
						boardChanged(pos.x, pos.y - 1);
					} else {
						log.warn("moveAmoeba(" + player + ", " + number +"): " +
								"direction " + direction + " not allowed!");
					}
					break;
				case 3: // right
					if(pos.x != 4) {
						board[      pos.x+1][pos.y  ].placeAmoeba(amb);
						if(foods != null)
							board[pos.x + 1][pos.y].placeFood(foods);
						boardChanged(pos.x + 1, pos.y);
					} else {
						log.warn("moveAmoeba(" + player + ", " + number +"): " +
								"direction " + direction + " not allowed!");
					}
					break;
				case 4: // down
					if(pos.y != 4) {
						board[      pos.x][pos.y+1].placeAmoeba(amb);
						if(foods != null)
							board[pos.x][pos.y + 1].placeFood(foods);
						boardChanged(pos.x, pos.y + 1);
					} else {
						log.warn("moveAmoeba(" + player + ", " + number +"): " +
								"direction " + direction + " not allowed!");
					}
					break;
			}
		} else {
			log.warn("moveAmoeba(" + player + ", " + number +"): " +
					"amoeba not found");
		}
	}

	public void setAmoebaDamage(int player, int number, int damage) {
		Amoeba a = getAmoeba(player, number);
		if(a != null) {
			a.setDamage(damage);
			// Searches the board a second time to find the cell that boardChanged must report.
			Position p = getAmoebaPos(player, number);
			boardChanged(p.x, p.y);
		} else {
			log.warn("setAmoebaDamage(" + player + ", " + number +"): " +
					"amoeba not found");
		}
	}

	public void incAmoebaDamage(int player, int number) {
		Amoeba a = getAmoeba(player, number);
		if(a != null) {
			a.incDamage();
			Position p = getAmoebaPos(player, number);
			boardChanged(p.x, p.y);
		} else {
			log.warn("incAmoebaDamage(" + player + ", " + number +"): " +
					"amoeba not found");
		}
	}

	public void placeFood(int player, int amount, int x, int y) {
		// Same row flip as in placeAmoeba.
		y = 4 - y;
		board[x][y].placeFood(player, amount);
		boardChanged(x, y);
	}

	public void eatFood(int player, int number, int[] amounts) {
		Position pos = getAmoebaPos(player, number);
		if(pos != null){
			log.debug("eatFood: player " + player + " eats on field (" +
				pos.x + "," + (4-pos.y) + ")");
			board[pos.x][pos.y].eatFood(amounts);
			boardChanged(pos.x, pos.y);
		} else {
			log.warn("eatFood(" + player + ", " + number +"): " +
					"amoeba not found");
		}
	}
	
	public PFData getNeighbour(PFData d, int bewegungsDirection){
		PFData result = null;
		int x = d.x;
		int y = d.y;
	
		try{
			// Uses the same direction numbers as moveAmoeba. Any other value leaves the result
			// null.
			switch(bewegungsDirection){
				case 1: result = board[x-1][y]; break; // left
				case 3: result = board[x+1][y]; break; // right
				case 4: result = board[x][y+1]; break; // down
				case 2: result = board[x][y-1]; break; // up
				case 5: result = board[x][y]; break; // pass
			}
		
			}catch(ArrayIndexOutOfBoundsException e){}//Erzeugt ein Loch im Ergebnis
		
		
		return result;
		
	}
		
	public PFData[] getNeighbours(PFData d){
		PFData[] result = new PFData[4];
		// Fills slots 0..3 with the neighbours left, up, right and down; off-board neighbours are
		// null.
		for(int i=1; i<5; i++){
			result[i-1]=getNeighbour(d, i);
		}
		
		return result;
	}

		public int getNumberofPlayersWhoHaveGen(int gen) 
		{
			int result=0;
			for(int i=0; i<4; i++)
			{
				// gen must be a valid index into gentab; seats without a player are not counted.
				if (players[i] != null && players[i].gentab[gen]) result++;
			}
			return result;
		}

	
	//zusaetzliche Methoden zum TestAssertieren
			
	public void assertBoardDimensions(int maxX, int maxY){
		// The assertion methods only log; a mismatch never throws, and the game state is left
		// unchanged.
		if((maxX==5)&&(maxY==5)){
			log.debug("assertion successful: boardDimensions");
		}else{
			log.error("ASSERTION FAILED: Server's boardDimensions: ("+
					maxX +","+maxY+ "), Client's boardDimensions: (5,5)");
		}
	
	}
				
	public void assertValid(int x, int y, boolean valid){
		// x and y index board directly, so they are not flipped the way placeAmoeba flips them.
		if (board[x][y].isValid() != valid){
			if (board[x][y].isValid()&&!valid) {
			log.error("ASSERTION FAILED: board["+x+"]["+y+"] is valid,"+
					"but should be invalid!");
			}else{
				log.error("ASSERTION FAILED: board["+x+"]["+y+"] is invalid,"+
						"but should be valid!");
			}
		}else{
			log.debug("assertion successful: board["+x+"]["+y+"]");
		}
	}
		
	
	public void assertAmoeba(int x, int y, int player, int count){
		Iterator it = board[x][y].getAmoebaIterator();
		Amoeba amb;
		
		int cnt=0;
		
		// Counts only the amoebas of the given player on the cell. Example: two of player 1 and
		// one of player 2 give a count of 2 for player 1.
		while (it.hasNext()){
			amb = (Amoeba)it.next();
			if (amb.getPlayer() == player){
				cnt++;
			}
		}
		
		if (cnt != count){
			log.error("ASSERTION FAILED: board["+x+"]["+y+"] should contain "+
					count + " amoebas of player " +player +", contains "+cnt);
		}else{
			log.debug("assertion successful: amoeba ("+player+") "+
					"count on board["+x+"]["+y+"]");
		}
		
	}

	public void assertFood(int x, int y, int player, int count){
		
		// The player number is used as the food colour index here.
		int cnt= board[x][y].getFood(player);
		
		if (cnt != count){
			log.error("ASSERTION FAILED: board["+x+"]["+y+"] should contain "+
					count + " food of player " +player +", contains "+cnt);
		}else{
			log.debug("assertion successful: food ("+player+") "+
					"count on board["+x+"]["+y+"]");
		}
	}
	
}
