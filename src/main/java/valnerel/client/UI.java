/*
 * Declares the calls through which a running UrSuppe tournament reaches a user interface: game
 * setup, player data, game state and amoeba actions, chat messages, the handle requests, errors,
 * and the assert checks. SwingUI extends DataUI and implements this interface. For each step of
 * the game log it reads, SwingUI hands itself to a Parser.
 */
package valnerel.client;

/**
 * This interface declares all actions which can be performed according to a
 * currently running UrSuppe tournament.
 */
public interface UI {

	// framework
	public void start();

	// game setup
	public void setVersion(String version);

	public void setGameName(String gameName);

	public void setTimeout(int timeout);

	public void setPlayerCount(int count);

	public void setMaxPlayerCount(int count);

	public void setAmoebaCount(int count);

	public void setFoodCount(int count);

	/**
	 * SwingUI builds a fixed 5 by 5 grid of components, whatever dimensions arrive here. The
	 * player panels sit in column 0, the drift display at 2,2 and the message board at 4,4.
	 */
	public void setBoardDimensions(int width, int height);

	public void setValid(int x, int y, boolean valid);

	public void setPathLength(int length);

	public void setGoalLength(int length);

	public void setRunning(boolean running);

	// player data
	public void addPlayer(int number, String name);

	public void removePlayer(int number);

	public void readyPlayer(int number);

	public void setPlayerName(int number, String name);

	public void setOwnColor(int color);

	public void addSpectator(String name);

	public void removeSpectator(String name);

	// game data
	public void setRound(int round);

	public void setDrift(int direction);

	public void setOzon(int ozon);

	public void setDice(int color, int dice1, int dice2);

	public void setPoints(int player, int points);

	public void setBioPoints(int player, int biopoints);

	public void changeBioPoints(int player, int diff);

	/**
	 * This overload of setAmoebaCount(int) is told apart only by its extra player argument.
	 */
	public void setAmoebaCount(int player, int count);

	/**
	 * Two placeAmoeba variants exist: one for an amoeba of a board description, which has no
	 * number, and one for a numbered amoeba; both take x and y board coordinates.
	 */
	public void placeAmoeba(int player, int x, int y);

	/**
	 * The SwingUI override updates the target field's screen positions and queues a spawn
	 * animation. If the amoeba or its screen position is null, it logs a warning instead.
	 */
	public void placeAmoeba(int player, int number, int x, int y);

	public void removeAmoeba(int player, int number);
	
	/**
	 * In SwingUI, a dir of 5 animates only at the amoeba's old position. Any other dir recomputes
	 * all screen positions and animates from the old position to the new one.
	 */
	public void moveAmoeba(int player, int number, int dir, boolean leave, int[] food);

	public void setAmoebaDamage(int player, int number, int damaged);

	public void incAmoebaDamage(int player, int number);

	public void placeFood(int player, int amount, int x, int y);

	public void eatFood( int player , int number,int[] amounts );

	
	public void setGeneCount(int player, int genes);

	public void placeGene(int player, int gene);

	public void removeGene(int player, int gene);

	public void attackAmoeba(int player, int amoeba, int opponent, int opponentAmoeba);

	public void aggression(int player, int amoeba, int opponent, int opponentAmoeba);

	public void parasitism( int player, int amoeba, int opponent );

	public void defense(int player,int amoeba,boolean successful);

	// communication
	public void displayMessage(int from, String message);

	public void displayPong();
	
	
	// UI functions
	public void handleChoosePosition(boolean[] rowdata);
	
	public void handlePlaceAmoeba();
	
	public void handleMoveAmoeba(int amoeba);
	
	public void handleEatWithAmoeba(int amoeba);
	
	public void handleDice();
	
	public void handleGenDefects();
	
	public void handleBuyGenes();
	
	public void handleAggression();
	
	public void handleDefense(int amoeba,int againstColor,int againstAmoeba);
	
	public void handleLeech(int amoeba, int withColor, int withAmoeba, int direction,int[] colors);
	
	public void handleZugBereit(); 
	
	// Error handling
	public void handleError(int errorCode,String reason);

	//assert functions to check data flow
	public void assertBoardDimensions(int width, int height);

	public void assertValid(int x, int y, boolean valid);

	public void assertAmoeba(int x, int y, int player, int count);
	
	public void assertFood(int x,int y,int player, int count);
	
}
