/*
 * A computer player answers each server request for placing, moving, eating, buying or selling
 * genes, escaping and leeching, and sends its answer through the generator. Most decisions rest on
 * calculateBoardAttractivity, which scores every cell by the smallest amount of foreign-coloured
 * food on it and adds a fifth of each neighbour's score. It then keeps the nonzero cells in a list
 * sorted best first. A move may take two requests: handleMoveAmoeba or handleDefense asks for dice
 * and returns, and the dice result later reaches moveAmoebaAfterDice through handleDice. That
 * later step depends on currentAmoeba, hasDiced and escape, which the earlier handler left set.
 */
package valnerel.client;

import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AIUI extends ActiveUI  
{
	private static Logger log = Logger.getLogger(AIUI.class);
	
	/**
	 * Rebuilt by every calculateBoardAttractivity call, with the highest influenced attractivity
	 * first; cells scoring 0 are left out.
	 */
	private Vector cellsOrderedByAtractivity = null;
	/**
	 * Set by handleMoveAmoeba and handleEatWithAmoeba, then read by moveAmoebaAfterDice,
	 * tryTentacle and handleError when a later server message arrives.
	 */
	private volatile Amoeba currentAmoeba = null;
	/**
	 * True when the last move request rolled dice to choose between food cells; cleared by the
	 * next move request or eat request.
	 */
	private boolean hasDiced = false;
	/**
	 * Modus 1 places no amoebas after round -1 and never rolls to choose food; modus 2 starts
	 * buying genes in round 1 instead of round 2.
	 */
	private int modus = 0;
	/**
	 * 2 means normal movement; 0 means handleDefense rolled for an escape; 1 means the escape was
	 * rolled a second time.
	 */
	private int escape = 2;
	
	/**
	 * Modus der AI:
	 * 
	 * 1. Setzt nach der ersten Runde keine weiteren Amoeben und greift nicht an.
	 * 2. Kauft schon ab Runde 1 Gene.
	 */
	public AIUI(Parser parser, Generator generator, int modus) { 
		super(parser, generator);
		this.modus = modus;
		log.setLevel(Level.DEBUG);
		// put some default food
		for (int x = 0; x < 5; x++) {
			for (int y = 0; y < 5; y++) {
				if (board[x][y].isValid()) {
					for (int clr = 0; clr < 4; clr++) {
						placeFood(clr, 2, x, y);
					}
				}
			}
		}
	}

    public void start() 
    { 
        log.info("Starting AI...");
        super.start();
	}
	
	// server requests the placing of an amoeba ////////////////////////
	
	public void handlePlaceAmoeba() {
		calculateBoardAttractivity();
		// Resetting to 0 makes getFreeAmoebaNumber search from the lowest unused number.
		freeAmoebaNumber = 0;
		// In round -1 exactly one amoeba is placed, on the first valid empty cell in ranked order.
		if (round==-1) {
		  for (int i=0; i<cellsOrderedByAtractivity.size(); i++) {
  			PFData fData = (PFData)cellsOrderedByAtractivity.get(i);
			if (fData.isValid() && (fData.getAmoebaCount()==0)) {
				// row counting starts at 4 on the server --> invert this:
				int y = 4-fData.y;
				generator.placeAmoeba(getFreeAmoebaNumber(), fData.x, y);
				return;
			}
		}
		// Reached when no ranked cell is valid and empty, which includes the case where every
		// empty cell scores 0 and is therefore missing from the list.
		throw new RuntimeException("Es war keine Position mehr frei");
		} else {
			// Each new amoeba costs bp, which is 6, or 4 with TEILUNGSRATE. Placing continues
			// while biopoints exceed 2 + bp. Example: with 13 biopoints and bp 6, one amoeba is
			// placed (13 > 8), which leaves 7, and the loop stops.
			int bios = players[playerID].biopoints;
			log.debug("Biopoints: " + bios);
			int bp = 6;
			if (players[playerID].gentab[GenCalculator.GEN_TEILUNGSRATE]) bp = 4;
			// In modus 1 this loop never runs, so only placeAmoebaDone is sent.
			for (int i = 0; i < cellsOrderedByAtractivity.size() && bios > (2+bp) && modus != 1; i++) {
				PFData fData = (PFData)cellsOrderedByAtractivity.get(i);
				if (fData.isValid() && (fData.getAmoebaCount()==0) && hasMyAmoebaAsNeighbour(fData)) {
					// row counting starts at 4 on the server --> invert this:
					int y = 4-fData.y;
					log.debug("W\u00e4hle Feld "+fData.x+" "+y);
					int nr = getFreeAmoebaNumber();
					// Once the next free number would be above 6, placement ends.
					if (nr>6) {
					  generator.placeAmoebaDone();
					  return;
				    }
					generator.placeAmoeba(nr, fData.x, y);
					bios -= bp;
					// The new amoeba only enters amoebas when placeAmoeba is called back, so
					// without this advance getFreeAmoebaNumber would return the same number again.
					freeAmoebaNumber = nr+1;
				}
			}
			generator.placeAmoebaDone();
        }
	}

	public void handleMoveAmoeba(int amoeba) {
		waitABit();
		// Falls Wuerfel, erst wuerfeln 
		if (hasDiced) {
			hasDiced = false;
			// After a roll made to choose food, owning gene 3 asks for one more roll instead of
			// moving.
			if (players[playerID].gentab[3]) { 
				generator.rollDice();
				return;
			}
		}
		// With BEWEGUNG2 and any biopoints, the amoeba always rolls first; the target is chosen in
		// moveAmoebaAfterDice.
		if ((players[playerID].gentab[GenCalculator.GEN_BEWEGUNG2])&&
		  (players[playerID].biopoints>0) ) {
			log.debug("WUERFELN, da BEWEGUNG2");
			generator.rollDice();
			return;
		}
		currentAmoeba = getAmoeba(amoeba);
		// calculate the fields the amoeba can go to:
		calculateBoardAttractivity();
		// The default move follows the current drift; direction 5 is sent when the target is the
		// current cell.
		int desiredDrift = drift;
		PFData fData = board[currentAmoeba.x][currentAmoeba.y];
		PFData newPos = getNeighbour(fData, drift);
		log.debug("Auf Feld "+fData.x+" "+fData.y+", Richtung "+drift);
		if (newPos==null) newPos = fData; // invalid -, might aswell stay here!
		log.debug("Zu Feld "+newPos.x+" "+newPos.y);
		if (!newPos.isValid()) newPos = fData;
		if (newPos == fData) desiredDrift = 5;
		// When the drift target lacks some foreign colour, count the reachable cells (current plus
		// four neighbours) that hold every foreign colour. Example: the current cell has at least
		// 1 of each and one neighbour has 2 of each, so survivers is 2 and dice are rolled.
		if ((getMinimalFood(newPos) <= 0 && players[playerID].biopoints!=0)&&(modus!=1)) {
			// mehr als ein Feld mit Nahrung in Reichweite: wuerfeln
			PFData [] datas = getNeighbours(fData);
			int survivers = 0;
			if (getMinimalFood(fData)>0) survivers++;
			for (int i = 0; i < 4 ; i++) {
				if ((datas[i] != null)&&(getMinimalFood(datas[i])>0)) survivers++;
			}
			if (survivers > 1) {
				hasDiced = true;
				generator.rollDice();
				return;
			}
			// Only one or no food cell is reachable, so the amoeba drifts as planned.
			tryTentacle(fData, newPos);
			generator.moveAmoeba(currentAmoeba.getNumber(), desiredDrift);
			return;
		}
		tryTentacle(fData, newPos);
		generator.moveAmoeba(currentAmoeba.getNumber(), desiredDrift);
	}

  public void handleDice(){
    // ist es auch wirkl. unser W\u00fcrfel?	
	if (currentDiceColor != playerID) return;
	moveAmoebaAfterDice();
  }
  
  
  public void moveAmoebaAfterDice() {
	PFData fData = board[currentAmoeba.x][currentAmoeba.y];
	// Both candidate directions start as the first die. BEWEGUNG1 makes the second die an
	// alternative, and BEWEGUNG2 replaces the first with 6, which stands for free choice.
	int desiredDrift1 = dice1;
	int desiredDrift2 = dice1;
	if(players[playerID].gentab[GenCalculator.GEN_BEWEGUNG1])
		desiredDrift2 = dice2;
	if(players[playerID].gentab[GenCalculator.GEN_BEWEGUNG2])
		desiredDrift1 = 6;
	PFData newPos = getNeighbour(fData, desiredDrift1);
	if (newPos==null) newPos = fData; // invalid -, might aswell stay here!
	if (!newPos.isValid()) newPos = fData;
	if (newPos == fData) desiredDrift1 = 5;
	// other dice
	newPos = getNeighbour(fData, desiredDrift2);
	if (newPos==null) newPos = fData; // invalid -, might aswell stay here!
	if (!newPos.isValid()) newPos = fData;
	if (newPos == fData) desiredDrift2 = 5;
	// Directions decided, now choose WHERE TO GO.
	// BEWEGUNG2: most attractive field
	if ((desiredDrift1 == 6)||(desiredDrift2 == 6)) {
		// search for max:
		int max=getMinimalFood(fData);
		// With free choice the amoeba stays (5) unless a neighbour's influencedAttractivity
		// exceeds the current cell's minimal foreign food. Neighbour index i maps to direction
		// i+1, and on a tie the earlier direction wins.
		desiredDrift1=5;
		PFData [] datas = getNeighbours(fData);
		for (int i = 0; i < 4; i++) {
			if ((datas[i]!=null) && (datas[i].influencedAttractivity>max)) {
				max = datas[i].influencedAttractivity;
				desiredDrift1 = i+1;
			}
		}
	} else {
		// With two different dice, the target with the higher influenced attractivity wins; a tie
		// keeps the first die.
		if (desiredDrift1 != desiredDrift2) {
			// decide on the influenced attractivity.
			PFData p1 = getNeighbour(fData, desiredDrift1);
			PFData p2 = getNeighbour(fData, desiredDrift2);
			if (p2.influencedAttractivity>p1.influencedAttractivity) {
				desiredDrift1 = desiredDrift2;
			}
		}
	}
	// the food to take along is reckoned against the target of the direction chosen
	newPos = getNeighbour(fData, desiredDrift1);
	// Do the moves
	if (escape == 2) {
		// normale Bewegung, keine Flucht
		tryTentacle(fData, newPos);
		generator.moveAmoeba(currentAmoeba.getNumber(), desiredDrift1);
	} else {
		// Flucht
		tryTentacle(fData, newPos);
		// Escape path. After the first escape roll (escape 0) with gene 3, a result of staying in
		// place triggers a second roll with escape 1. Otherwise noEscape is sent.
		generator.escape(currentAmoeba.getNumber(), desiredDrift1);
		if ((players[playerID].gentab[3])&&(escape==0)) {
			if (desiredDrift1 == 5) {
				escape = 1;
				log.debug("Escape: WUERFELN");
				generator.rollDice();
				return;
			}
			generator.noEscape(currentAmoeba.getNumber());
		}
		// Reset after every escape outcome except the reroll, which returns early so that the next
		// dice result also takes the escape branch.
		escape = 2;
	}
  }
	
	/**
	 * Only for a real move with TENTAKEL. The amoeba carries one of each foreign colour that is
	 * present here and absent at the target, then one of its own colour if fewer than 3 were
	 * taken. Example: as player 0 with colours 1 to 3 present here and missing there, take is
	 * {0,1,1,1}.
	 */
	private void tryTentacle(PFData fData, PFData newPos) {
		 if (fData == newPos) return;
		 if (!players[playerID].gentab[GenCalculator.GEN_TENTAKEL]) return;
		 // seems the best way to take:
		 int takenFood = 0;
		 int [] take = new int[4];
		 for (int i = 0; i < 4; i++) {
		 	if (i != playerID) {
		 		if (fData.getFood(i) > 0 && newPos.getFood(i) == 0) {
		 			take[i]++;
		 			takenFood++;
		 		}
		 	}
		 }
		 if (takenFood<3 && fData.getFood(playerID)>0) {
		 	take[playerID]++;
		 	takenFood++;
		 }
		 generator.tentacle(currentAmoeba.getNumber(), take);	 
	}

	public void handleEatWithAmoeba(int amoeba) {
		hasDiced = false;
		// always eat if possible, but never the own color.
		Amoeba eatingAmoeba = getAmoeba(amoeba);
		currentAmoeba = eatingAmoeba;
		PFData fData = board[eatingAmoeba.x][eatingAmoeba.y];
		int [] food = new int[4];
		if (getMinimalFood(fData)>0) {
			for (int i=0; i<food.length; i++) { 
				food[i] = (i==playerID ? 0 : 1);
			}
		} else {
			for (int i=0; i<food.length; i++) {
				food[i] = 0;
			}
		}
		generator.eat(amoeba, food);
	}
	
	public void handleGenDefects() {
		waitABit();
		int todo = (-ozone);
		for (int i = 0; i < 20; i++) {
			if (players[playerID].gentab[i]) todo += GenCalculator.getMutationPointsForGen(i);
		}
		Vector genesVector = new Vector();
		// Je nach genumber: quersubventionieren...
		for (int i = 15; i >= 0 && todo > players[playerID].biopoints; i--) {
			if (players[playerID].gentab[i]) { 
				genesVector.add(new Integer(i));
				log.debug("Verkaufe Gen "+i);
				todo -= GenCalculator.getMutationPointsForGen(i);
			}
		}
		for (int i = 19; i >= 16 && todo > players[playerID].biopoints; i--) {
			if (players[playerID].gentab[i]) {
				genesVector.add(new Integer(i));
				log.debug("Verkaufe Gen "+i);
				todo -= GenCalculator.getMutationPointsForGen(i);
			}
		}
	    log.debug("Gene: "+getMyGeneNumbers()+" Dicke: "+ozone+" BP: "+players[playerID].biopoints);
		int [] genes = new int [genesVector.size()];
		for (int i = 0; i < genesVector.size(); i++) {
			genes[i] = ((Integer)genesVector.get(i)).intValue();
		}
		generator.genDefects(genes);
	}

	private void waitABit() {
		// damit das nicht alles SO schnell geht
		try {
			// The 200 ms pause before each answer; an interruption ends it early, and the
			// interrupt status is not restored.
			Thread.sleep(200); 
		} catch (InterruptedException e) {
			//ignore
		}
	}
	
	public void handleBuyGenes() {
		waitABit();
		Vector genesVector = new Vector();
		int biopoints = players[playerID].biopoints;
		int startRunde = (modus==2 ? 1: 2);
		// Before startRunde nothing is affordable, so an empty list is sent.
		if (round<startRunde) biopoints = 0;
		
		// Fixed priority with hard-coded costs: LEBENSERWARTUNG 5, TEILUNGSRATE 6, FLUCHT 4,
		// TENTAKEL 5, then movement. Each is bought only while fewer players own it than its
		// availability allows.
		if ((!players[playerID].gentab[GenCalculator.GEN_LEBENSERWARTUNG])
			&&biopoints>=5
			&&getNumberofPlayersWhoHaveGen(GenCalculator.GEN_LEBENSERWARTUNG)
			< GenCalculator.getAvailabilityOfGen(GenCalculator.GEN_LEBENSERWARTUNG)) {
			log.debug("Kaufe GEN_LEBENSERWARTUNG");
			genesVector.add(new Integer(GenCalculator.GEN_LEBENSERWARTUNG));
			biopoints = biopoints - 5;
		}
		
		if ((!players[playerID].gentab[GenCalculator.GEN_TEILUNGSRATE])
			&&biopoints>=6
			&&getNumberofPlayersWhoHaveGen(GenCalculator.GEN_TEILUNGSRATE)
			< GenCalculator.getAvailabilityOfGen(GenCalculator.GEN_TEILUNGSRATE)) {
			log.debug("Kaufe GEN_TEILUNGSRATE");
			genesVector.add(new Integer(GenCalculator.GEN_TEILUNGSRATE));
			biopoints = biopoints - 6;
		}		
		
		if ((!players[playerID].gentab[GenCalculator.GEN_FLUCHT])
			&& (biopoints >= 4)
			&& getNumberofPlayersWhoHaveGen(GenCalculator.GEN_FLUCHT)
			< GenCalculator.getAvailabilityOfGen(GenCalculator.GEN_FLUCHT)) {
			log.debug("Kaufe GEN_FLUCHT");
			genesVector.add(new Integer(GenCalculator.GEN_FLUCHT));
			biopoints = biopoints - 4;
		}
		
		
		// SLIME! =)
		if ((!players[playerID].gentab[GenCalculator.GEN_TENTAKEL])
		   &&biopoints>=5 
		   && getNumberofPlayersWhoHaveGen(GenCalculator.GEN_TENTAKEL)
			< GenCalculator.getAvailabilityOfGen(GenCalculator.GEN_TENTAKEL)) {
		  log.debug("Kaufe GEN_TENTAKEL");
		  genesVector.add(new Integer(GenCalculator.GEN_TENTAKEL));
		  biopoints = biopoints - 5;
		}
		
		
		// BEWEGUNG1 kaufen nur, wenn man bewegung2 noch nicht hat.
		if (!players[playerID].gentab[GenCalculator.GEN_BEWEGUNG1]) {
			if (!players[playerID].gentab[GenCalculator.GEN_BEWEGUNG2]) {
				if ((biopoints >= 4)
				&&getNumberofPlayersWhoHaveGen(GenCalculator.GEN_BEWEGUNG1)
				< GenCalculator.getAvailabilityOfGen(GenCalculator.GEN_BEWEGUNG1)) {
					log.debug("Kaufe BEWEGUNG1");
					genesVector.add(new Integer(GenCalculator.GEN_BEWEGUNG1));
					biopoints = biopoints - 4;
				}
			} else {
				if (biopoints >= 5 && (!players[playerID].gentab[GenCalculator.GEN_BEWEGUNG2])
				&&getNumberofPlayersWhoHaveGen(GenCalculator.GEN_BEWEGUNG2)
				< GenCalculator.getAvailabilityOfGen(GenCalculator.GEN_BEWEGUNG2)) {
					log.debug("Kaufe BEWEGUNG2");
					genesVector.add(new Integer(GenCalculator.GEN_BEWEGUNG2));
					biopoints = biopoints - 5;
				}
			}
		}	
		// Remaining genes 0 to 15 are bought in index order at their listed cost; genes 16 to 19
		// are never bought here.
		for (int i = 0; i < 16; i++) {

			if (!players[playerID].gentab[i]) {
				
				// die oben schon behandelten Gene auslassen
				if ((i!= GenCalculator.GEN_BEWEGUNG1)&&(i!= GenCalculator.GEN_FLUCHT)&&
					(i!= GenCalculator.GEN_TENTAKEL) && (i!= GenCalculator.GEN_TEILUNGSRATE) 
						&& (i!= GenCalculator.GEN_LEBENSERWARTUNG) ) {
					
						if (biopoints >= GenCalculator.getCostsOfGen(i) && 
						  getNumberofPlayersWhoHaveGen(i) < GenCalculator.getAvailabilityOfGen(i)) {
							  log.debug("Kaufe Gen: "+ i);
							biopoints -= GenCalculator.getCostsOfGen(i);
							genesVector.add(new Integer(i));
						}
				}
			}
		}
		int [] genes = new int [genesVector.size()];
		for (int i = 0; i < genesVector.size(); i++) {
			genes[i] = ((Integer)genesVector.get(i)).intValue();
		}
		generator.buyGenes(genes);
	}
	
	private void calculateBoardAttractivity() {
		cellsOrderedByAtractivity = new Vector();
		PFData fData;
		// Two passes are needed because influenced attractivity reads the neighbours' base
		// attractivity, which must all be computed first.
		for (int i=0; i<5; i++) {
			for (int j=0; j<5; j++) {
				fData = board[i][j];
				calcAttractivity(fData);
			}
		}
		for (int i=0; i<5; i++) {
			for (int j=0; j<5; j++) {
				fData = board[i][j];
				calcInfluencedAttractivity(fData);
				insertIntoOrderedVector(fData);
			}
		}
	}
	
	private void calcAttractivity(PFData fData) {
		// minimale Nahrung der fremden Farben auf dem Feld, gewichtet mit 5
		if (fData.isValid())
		fData.attractivity = (getMinimalFood(fData) * 5);
		else fData.attractivity = 0;
	}
	
	private void calcInfluencedAttractivity(PFData fData) {
		// influencedAttractivity should include the neighbours attractivitiy, weight 20%
		int temp = 0;
		if (!fData.isValid()) {
			fData.influencedAttractivity = 0;
			return;
		}
		PFData [] da = getNeighbours(fData);
		for (int i = 0; i < 4; i++) {
			if (da[i]!=null) {
				// Integer division. Example: own score 10 with neighbours 10, 5 and 0 gives 10 + 2
				// + 1 + 0 = 13.
				temp += (da[i].attractivity / 5);
			}
		}
		fData.influencedAttractivity = temp + fData.attractivity;
	}
	
	private int getMinimalFood(PFData fData) {
		// Only colours below maxplayercount count; if no other colour is checked,
		// Integer.MAX_VALUE is returned.
		int result = Integer.MAX_VALUE;
		for (int i = 0; i < maxplayercount; i++) {
			if (i != playerID) {
				result = Math.min(result, fData.getFood(i));
			}
		}
		return result;
	}

	
	private void insertIntoOrderedVector(PFData fData) {
		// Zero-score cells, including all invalid ones, are not ranked. Inserting before the first
		// strictly lower entry keeps equal scores in board scan order.
		if (fData.influencedAttractivity == 0) return;
		int i;
		for (i=0; i<cellsOrderedByAtractivity.size(); i++) {
			PFData cd = (PFData)cellsOrderedByAtractivity.get(i);
			if (cd.influencedAttractivity < fData.influencedAttractivity) break;
		}
		cellsOrderedByAtractivity.insertElementAt(fData, i);
	}

	public void handleError(int error, String message) 
	{
		log.warn("Achtung: Fehler nummer "+error+" erhalten");
		switch (error)
		{
			// Error 12 retries eating one of each foreign colour with the last current amoeba;
			// other errors are only logged.
			case 12:
			int [] food = new int[4];
			
			for (int i=0; i<food.length; i++) 
			{ 
				food[i] = (i==playerID ? 0 : 1);
			}
			generator.eat(currentAmoeba.getNumber(), food);	
			break;
			default: break;
		}
	}
	
	public void handleAggression() {
		// YOU ARE A FUCKING PEACEFUL GUY!
		generator.noAgression();
	}
	
	public void handleDefense(int amoeba, int againstColor, int againstAmoeba) {
		// With FLUCHT, an escape roll is requested and escape is set to 0, so the dice result
		// takes the escape branch; otherwise gene 4 sends noDefense, and without either gene no
		// answer is sent.
		if (players[playerID].gentab[GenCalculator.GEN_FLUCHT]) {
			log.debug("Escape: WUERFELN");
			escape = 0;
			generator.rollDice();
			return;
		}
		if (players[playerID].gentab[4]) {
			generator.noDefense(amoeba);
			return;
		}
	}
	
	public void handleLeech(int amoeba, int withColor, int withAmoeba, int direction, int [] colors) {
		// sehen erstmal wir wohin es uns bringt.
		PFData fData = board[getAmoeba(amoeba).x][getAmoeba(amoeba).y];
		PFData fDataNew = getNeighbour(fData, direction);
		// The offered food is moved on the local board to simulate the leech. The move is accepted
		// only if the target's minimal foreign food would be strictly higher, and the board is
		// restored afterwards.
		for (int i=0; i<colors.length; i++) {
			fData.placeFood(i, -colors[i]);
			fDataNew.placeFood(i, colors[i]);
		}
		boolean ok = (getMinimalFood(fDataNew)>getMinimalFood(fData));
		if (ok) {
			tryTentacle(fData, fDataNew);
			generator.leech(amoeba, withColor, withAmoeba);
		} else {
			generator.noLeech(amoeba, withColor, withAmoeba);
		}
		for (int i=0; i<colors.length; i++) {
			fData.placeFood(i, colors[i]);
			fDataNew.placeFood(i, -colors[i]);
		}
	}
	
}
