/*
 * Turns parser callbacks into log lines and runs the read loop that drives them. start repeatedly
 * asks the parser for its next step, passing this object as the callback target, until the parser
 * returns null. Each callback only writes one warn-level line that spells out the call with its
 * arguments. Array arguments are flattened: integer arrays are joined with ":" and boolean arrays
 * become strings of 1s and 0s. Subclasses can override single callbacks and keep logging for the
 * others, and they reach the parser through the protected field.
 */
package valnerel.client;

import org.apache.log4j.Logger;

/**
 * Default implementation of the user interface interface.  This handles all 
 * parser callbacks by logging what happened.
 * 
 * @see valnerel.client.UI
 */
public class DefaultUI implements UI {
	/**
	 * One static logger serves every instance. Because all callbacks log at warn level, a
	 * threshold above warn hides all of this output.
	 */
	private static Logger log = Logger.getLogger(DefaultUI.class);
	
	/**
	 * Set only by the constructor and used by start; it is not null-checked, so a null parser
	 * fails at the first call to start.
	 */
	protected Parser parser;
	
	public DefaultUI (Parser parser) {
		this.parser = parser;
	}
	
	/**
	 * The loop body is empty and all work happens in parser.next. start returns only once next
	 * returns null, so the caller's thread is held until then.
	 */
	public void start () {
		while (parser.next(this) != null) ;
	}

	public void setVersion(String version) {
		log.warn ("setVersion("+version+")");
	}

	public void setGameName(String game) {
		log.warn ("setGameName("+game+")");
	}

	public void setTimeout(int timeout) {
		log.warn ("setTimeout("+timeout+")");
	}

	public void setPlayerCount(int count) {
		log.warn ("setPlayerCount("+count+")");
	}

	public void setMaxPlayerCount(int count) {
		log.warn ("setMaxPlayerCount("+count+")");
	}

	public void setAmoebaCount(int count) {
		log.warn ("setAmoebaCount("+count+")");
	}

	public void setFoodCount(int count) {
		log.warn ("setFoodCount("+count+")");
	}

	public void setBoardDimensions(int maxX, int maxY) {
		log.warn ("setBoardDimensions("+maxX+", "+maxY+")");
	}

	public void setValid(int x, int y, boolean valid) {
		log.warn ("setValid("+x+", "+y+", "+valid+")");
	}

	public void setPathLength(int length) {
		log.warn ("setPathLength("+length+")");
	}

	public void setGoalLength(int length) {
		log.warn ("setGoalLength("+length+")");
	}

	public void setRunning(boolean running) {
		log.warn ("setRunning("+running+")");
	}

	public void addPlayer(int color, String name) {
		log.warn ("addPlayer("+color+", "+name+")");
	}

	public void removePlayer(int color) {
		log.warn ("removePlayer("+color+")");
	}

	public void readyPlayer(int color) {
		log.warn ("readyPlayer("+color+")");
	}

	public void setPlayerName(int color, String name) {
		log.warn ("setPlayerName("+color+", "+name+")");
	}

	public void setOwnColor(int color) {
		log.warn ("setOwnColor("+color+")");
	}

	public void addSpectator(String name) {
		log.warn ("addSpectator("+name+")");
	}

	public void removeSpectator(String name) {
		log.warn ("removeSpectator("+name+")");
	}

	public void setRound(int round) {
		log.warn ("setRound("+round+")");
	}

	public void setDrift(int drift) {
		log.warn ("setDrift("+drift+")");
	}

	public void setOzon(int ozon) {
		log.warn ("setOzon("+ozon+")");
	}

	public void setDice(int color, int value1, int value2) {
		log.warn ("setDice("+color+", "+value1+", "+value2+")");
	}

	public void setPoints(int color, int points) {
		log.warn ("setPoints("+color+", "+points+")");
	}

	public void setBioPoints(int color, int points) {
		log.warn ("setBioPoints("+color+", "+points+")");
	}

	public void changeBioPoints(int color, int change) {
		log.warn ("changeBioPoints("+color+", "+change+")");
	}

	/**
	 * This overload takes a color and differs from the one-argument setAmoebaCount, though both
	 * write the same log prefix.
	 */
	public void setAmoebaCount(int color, int count) {
		log.warn ("setAmoebaCount("+color+", "+count+")");

	}

	public void placeAmoeba(int color, int x, int y) {
		log.warn ("placeAmoeba("+color+", "+x+", "+y+")");
	}

	/**
	 * This four-argument overload adds the amoeba number, so its log line has one more field than
	 * the three-argument placeAmoeba.
	 */
	public void placeAmoeba(int color, int amoeba, int x, int y) {
		log.warn ("placeAmoeba("+color+", "+amoeba+", "+x+", "+y+")");
	}

	public void removeAmoeba(int color, int amoeba) {
		log.warn ("removeAmoeba("+color+", "+amoeba+")");
	}

	/**
	 * A null food array (a move without tentacle) logs an empty food field, as an empty array does.
	 */
	public void moveAmoeba(int color, int amoeba, int direction, boolean eat, int food[]) {
		String foodString = "";
		// Because the null test sits in the loop condition, a null array skips the loop and is
		// never dereferenced. For food {3, 0, 2} the string becomes "3:0:2", with ":" added only
		// between elements.
		for (int i = 0; food != null && i < food.length; i++) {
			foodString += ""+food[i];
			if (i < food.length-1)
				foodString += ":";
		}
		log.warn ("moveAmoeba("+color+", "+amoeba+", "+direction+", "+eat+", "+foodString+")");
	}

	public void setAmoebaDamage(int color, int amoeba, int damage) {
		log.warn ("setAmoebaDamage("+color+", "+amoeba+", "+damage+")");
	}

	public void incAmoebaDamage(int color, int amoeba) {
		log.warn ("incAmoebaDamage("+color+", "+amoeba+")");
	}

	public void placeFood(int color, int food, int x, int y) {
		log.warn ("placeFood("+color+", "+food+", "+x+", "+y+")");
	}

	public void eatFood(int color, int amoeba, int food[]) {
		String foodString = "";
		// Unlike moveAmoeba, there is no null test, so a null food array throws
		// NullPointerException here. An empty array logs an empty food field.
		for (int i = 0; i < food.length; i++) {
			foodString += ""+food[i];
			if (i < food.length-1)
				foodString += ":";
		}
		log.warn ("eatFood("+color+", "+amoeba+", "+foodString+")");
	}

	public void setGeneCount(int color, int genes) {
		log.warn ("setGeneCount("+color+", "+genes+")");
	}

	public void placeGene(int color, int gene) {
		log.warn ("placeGene("+color+", "+gene+")");
	}

	public void removeGene(int color, int gene) {
		log.warn ("removeGene("+color+", "+gene+")");
	}

	public void attackAmoeba(int color, int amoeba, int toColor, int toAmoeba) {
		log.warn ("attackAmoeba("+color+", "+amoeba+", "+toColor+", "+toAmoeba+")");
	}

	public void aggression(int color, int amoeba, int toColor, int toAmoeba) {
		log.warn ("aggression("+color+", "+amoeba+", "+toColor+", "+toAmoeba+")");
	}

	public void parasitism(int color, int amoeba, int withColor) {
		log.warn ("parasitism("+color+", "+amoeba+", "+withColor+")");
	}

	public void defense(int color, int amoeba, boolean defends) {
		log.warn ("defense("+color+", "+amoeba+", "+defends+")");
	}

	public void displayMessage(int from, String message) {
		log.warn ("displayMessage("+from+", "+message+")");
	}
	
	public void displayPong () {
		log.warn("displayPong()");
	}

	public void handleChoosePosition(boolean[] positions) {
		String positionsString = "";
		// Each entry becomes one character, so {true, false, true} logs "101". An empty array logs
		// "handleChoosePosition()".
		for (int i = 0; i < positions.length; i++)
			positionsString += positions[i] ? "1" : "0";
		log.warn ("handleChoosePosition("+positionsString+")");
	}

	public void handlePlaceAmoeba()
	{
		log.warn("handlePlaceAmoeba()");
	}
	
	public void handleMoveAmoeba(int amoeba)
	{
		// The line starts with moveAmoeba rather than handleMoveAmoeba. In a log it is told apart
		// from the moveAmoeba callback only by having a single argument.
		log.warn("moveAmoeba("+amoeba+")");
	}
	
	public void handleEatWithAmoeba(int amoeba)
	{
		log.warn ("handleEatWithAmoeba("+amoeba+")");		
	}
	
	public void handleDice()
	{
		log.warn ("handleDice()");		
	}
	
	public void handleGenDefects()
	{
		log.warn ("handleGenDefects()");		
	}
	
	public void handleBuyGenes()
	{
		log.warn ("handleBuyGenes()");		
	}
	
	public void handleAggression()
	{
		log.warn ("handleAggression()");		
	}
	
	public void handleZugBereit()
	{
		log.warn ("handleZugBereit()");		
	}
	
	public void handleDefense(int amoeba, int color, int defAmoebe)
	{
		// Only the method name is written; amoeba, color and defAmoebe do not show up in the log.
		log.warn ("handleDefense()");		
	}
	
	public void handleError(int errorCode, String message)
	{
		log.warn ("handleError("+errorCode+", "+message+")");		
	}
	
	public void handleLeech(int amoeba, int withColor, int withAmoeba, int direction, int[] colors)
	{
		String colorsString = "";
		// The colors are joined with ":" in the same way as the food arrays, so {1, 4} gives
		// "1:4". A null array throws NullPointerException at colors.length.
		for (int i = 0; i < colors.length; i++) {
			colorsString += ""+colors[i];
			if (i < colors.length-1)
				colorsString += ":";
		}

		log.warn ("handleLeech("+amoeba+", "+withColor+", "+withAmoeba+", "+direction+", "+colorsString+")");
	}

	/**
	 * Like the other assert callbacks, this makes no comparison and raises no error; it only logs
	 * the values it received.
	 */
	public void assertBoardDimensions(int maxX, int maxY) {
		log.warn ("assertBoardDimensions("+maxX+", "+maxY+")");
	}
	
	public void assertValid(int x, int y, boolean valid) {
		log.warn ("assertValid("+x+", "+y+", "+valid+")");		
	}
	
	public void assertAmoeba(int x, int y, int color, int count) {
		log.warn ("assertAmoeba("+x+", "+y+", "+color+", "+count+")");
	}
	
	public void assertFood(int x, int y, int color, int amount) {
		log.warn ("assertFood("+x+", "+y+", "+color+", "+amount+")");		
	}
	
}
