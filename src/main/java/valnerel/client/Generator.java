package valnerel.client;

import org.apache.log4j.Logger;

/**
 * The generator a client needs to communicate with the game server.
 * 
 * Instances of this generate protocol messages that a client needs to send
 * to the server over a given I/O interface.
 * 
 * @see valnerel.client.Parser
 * @see valnerel.client.IO 
 */
public class Generator
{
	private static Logger log = Logger.getLogger(Generator.class);
	
	private IO io;

	/**
	 * Creates a new generator working over a given I/O interface.
	 * 
	 * @param io the I/O interface
	 */
	public Generator (IO io) {
		// Every method writes straight to this IO; nothing is buffered or checked here.
		this.io = io;
	}
	
	/**
	 * Connect to a given game, with given password and given player name.
	 * 
	 * @param gameName the game name
	 * @param password the password
	 * @param playerName the player name 
	 */
	public void connectToGame (String gameName, String password, String playerName) {
		// The password is masked in the debug log but still sent as plain text.
		log.debug ("connectToGame("+gameName+", ***, "+playerName+")");
		// Three lines are sent in the order game, password, name.
		io.println ("TEILNEHMEN "+gameName);
		io.println ("PASSWORT "+password);
		io.println ("NAME "+playerName);
	}
	
	/**
	 * Send "ready"
	 */
	public void ready () {
		log.debug ("ready()");
		io.println ("BEREIT");
	}
	
	/**
	 * Make a position choice
	 * 
	 * @param position chosen position
	 */
	public void choosePosition (int position) {
		log.debug ("choosePosition("+position+")");
		io.println ("POSITION "+position);
	}
	
	/**
	 * Roll dice
	 */
	public void rollDice () {
		log.debug ("rollDice()");
		io.println ("WUERFELN");		
	}
	
	/**
	 * Place a single amoeba.
	 * 
	 * @param amoeba amoeba number
	 * @param x x coordinate
	 * @param y y coordinate
	 */
	public void placeAmoeba (int amoeba, int x, int y) {
		log.debug ("placeAmoeba("+amoeba+", "+x+", "+y+")");
		io.println ("AMOEBE_SETZEN "+amoeba+" "+x+" "+y);
	}

	/**
	 * Amoeba setting done.
	 */
	public void placeAmoebaDone () {
		log.debug ("placeAmoebaDone()");
		io.println ("AMOEBE_SETZEN_ENDE");
	}

	/**
	 * Issue a move amoeba command.
	 * 
	 * @param amoeba amoeba number
	 * @param direction direction
	 */
	public void moveAmoeba (int amoeba, int direction) {
		log.debug ("moveAmoeba("+amoeba+", "+direction+")");
		io.println ("BEWEGEN "+amoeba+" "+direction);
	}

	/**
	 * Buy genes.
	 * 
	 * @param genes genes
	 */
	public void buyGenes (int genes[]) {
		// genesString is built only for the log message; the genes themselves go out one per line
		// below.
		String genesString = "";
		for (int i = 0; i < genes.length; i++) {
			genesString += ""+genes[i];
			if (i < genes.length-1)
				genesString += " ";
		}
		log.debug ("buyGenes("+genesString+")");
		// Sends a start line, one "GEN n" line per gene and an end line, so an empty array still
		// sends the start and end lines with nothing between them.
		io.println ("GEN_KAUFEN");
		for (int i = 0; i < genes.length; i++)
			io.println("GEN "+genes[i]);
		io.println ("GEN_KAUFEN_ENDE");
	}
	
	/**
	 * Get rid of defects.
	 * 
	 * @param gens the gens
	 */
	public void genDefects (int gens[]) {
		// Unlike buyGenes, the genes go out on a single line separated by spaces, for example {2,
		// 5} sends "DEFEKT_AUSGLEICHEN 2 5".
		String genesString = "";
		for (int i = 0; i < gens.length; i++) {
			genesString += ""+gens[i];
			if (i < gens.length-1)
				genesString += " ";
		}
		log.debug ("genDefects("+genesString+")");
		// An empty array leaves a trailing space after the command word.
		io.println ("DEFEKT_AUSGLEICHEN " + genesString);
	}
	
	/**
	 * Make no aggression
	 */
	public void noAgression () {
		log.debug ("noAgression()");
		io.println ("KEINE_AGGRESSION");		
	}
	
	/**
	 * Do not defend amoeba
	 * @param amoeba the amoeba
	 */
	public void noDefense (int amoeba) {
		log.debug ("noDefense("+amoeba+")");
		io.println ("KEINE_VERTEIDIGUNG " + amoeba);
	}
	
	/**
	 * Eat food with an amoeba.
	 * 
	 * @param amoeba the amoeba
	 * @param food food amounts
	 */
	public void eat (int amoeba, int food[]) {
		// Food amounts are joined with ":", for example amoeba 3 with {1, 0, 2} sends "FRESSEN 3
		// 1:0:2".
		String foodString = "";
		for (int i = 0; i < food.length; i++) {
			foodString += ""+food[i];
			if (i < food.length-1)
				foodString += ":";
		}
		log.debug ("eat("+amoeba+", "+foodString+")");
		io.println ("FRESSEN "+amoeba+" "+foodString);				
	}

	/**
	 * Flee with an amoeba.
	 * 
	 * @param amoeba the amoeba
	 * @param direction escape direction
	 */
	public void escape(int amoeba, int direction) {
		log.debug("escape("+amoeba+", "+direction+")");
		io.println("FLUCHT "+amoeba+" "+direction);				
	}

	/**
	 * Do not flee with an amoeba.
	 * 
	 * @param amoeba the amoeba
	 */
	public void noEscape(int amoeba) {
		log.debug("noEscape("+amoeba+")");
		io.println("KEINE_FLUCHT "+amoeba);				
	}

	/**
	 * Leech on amoeba.
	 * 
	 * @param defAmoeba defense amoeba
	 * @param opposingColor opposing amoeba color
	 * @param opposingAmoeba opposing amoeba
	 */
	public void leech(int defAmoeba, int opposingColor, int opposingAmoeba) {
		log.debug("leech("+defAmoeba+", "+opposingColor+", "+opposingAmoeba+")");
		io.println("KLAMMERN "+defAmoeba+" "+opposingColor+" "+opposingAmoeba);
	}

	/**
	 * Do not leech on amoeba.
	 * 
	 * @param defAmoeba defense amoeba
	 * @param opposingColor opposing amoeba color
	 * @param opposingAmoeba opposing amoeba
	 */
	public void noLeech(int defAmoeba, int opposingColor, int opposingAmoeba) {
		log.debug("noLeech("+defAmoeba+", "+opposingColor+", "+opposingAmoeba+")");
		io.println("NICHT_KLAMMERN "+defAmoeba+" "+opposingColor+" "+opposingAmoeba);
	}

	/**
	 * Tentacle from amoeba.
	 * 
	 * @param amoeba the amoeba
	 * @param food food amounts
	 */
	public void tentacle(int amoeba, int food[]) {
		// Uses the same ":" format as eat, so {2, 1} sends "TENTAKEL a 2:1".
		String foodString = "";
		for (int i = 0; i < food.length; i++) {
			foodString += ""+food[i];
			if (i < food.length - 1)
				foodString += ":";
		}
		
		log.debug("tentacle("+amoeba+", "+foodString+")");
		io.println("TENTAKEL "+amoeba+" "+foodString);
	}
 	
}
