package valnerel.client;

import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

// ActiveUI ist die Basisklasse fuer User Interfaces, welche sich am Spiel beteiligen.
// Insbesondere ist diese Klasse dafuer gedacht, Alternativen zum
// SwingUI zu entwickeln, z.B. ein AI UI.

public class ActiveUI extends DataUI 
{
	private static Logger log = Logger.getLogger(ActiveUI.class);
	
	protected int playerID;
    protected int freeAmoebaNumber;
    
    // Generator object:
    protected Generator generator = null;
    
    // eigene Amoeben
    protected Vector amoebas = new Vector();
    
    // <interaction with server functions>
    /**
       Konstruktor.
       @param parser Parser zur Kommunikation mit dem Server
       @param generator Generator
     */
    public ActiveUI(Parser parser, Generator generator) 
    {
        super(parser);
        this.generator = generator;
        log.setLevel(Level.DEBUG);
    }
    /** 
    	Setzt die eigene Farbe.
    	@param color Farbe des eigenen Spielers
    */
    public void setOwnColor(int color) 
    { 
    	playerID = color;
    }
    /**
       Startet das Spiel.
    */
    public void setRunning(boolean running) 
    { 
        super.setRunning(running);
        
        //set up the players
        for (int i=0; i<4; i++) 
          if (players[i] == null) 
        {
			players[i] = new PFPlayer();
			players[i].name = "Dummy Player";
		}
		log.debug("playerID: "+playerID);
		
    }
    /** 
        Positionieren einer Amoebe im Spielfeld.
       @param player Farbe des Spielers
       @param number Index der Amoebe des Spielers
       @param x X Koordinate des Spielfelds
       @param y Y Koordinate des Spielfelds
     */
    public void placeAmoeba(int player, int number, int x, int y) 
    {
        super.placeAmoeba(player, number, x, y);
        // The server counts rows from 4 downward; the local board index is inverted.
        y=4-y;
        if (player==playerID) 
        {
        	amoebas.add(board[x][y].getAmoeba(player, number));
        	log.debug("Adding Amoeba");
        }
    }

    /** 
        Loeschen einer Amoebe aus dem Spielfeld.
       @param player Farbe des Spielers
       @param number Index der Amoebe des Spielers
     */
    public void removeAmoeba(int player, int number) 
    {
        super.removeAmoeba(player,number);
        if (player==playerID) 
        {
            // getAmoeba must run before the list changes; if no amoeba has the number it returns
            // null and nothing is removed.
            amoebas.removeElement(getAmoeba(number));
        }
    }

    
    // <interaction with player>

    // here come the request from the server /////////////////////////
    
    /** 
       Waehlt die erste Position, die nicht belegt ist.
       @param positions belegte Positionen
     */
    public void handleChoosePosition(boolean[] positions) 
    {
    	// Assumes at least one position is free; otherwise the index runs past the array and
    	// throws.
    	int i=0;
    	while (positions[i]) i++;
    	generator.choosePosition(i);
    }

    public void handleZugBereit() 
    {
    	generator.ready();    	
    }

    // Interfacemethoden fuer Unterklassen /////////////////////////////

    protected int getFreeAmoebaNumber() 
    {
        int result = freeAmoebaNumber;
        while (hasAmoebaNumber(result)) result++;
        return result;
    }

    private boolean hasAmoebaNumber(int number) 
    {
        for (int i=0; i<amoebas.size(); i++) 
        {
            Amoeba a = (Amoeba)(amoebas.get(i));
            if (a.getNumber() == number) return true;
        }
        return false;
    }
    
    protected boolean hasMyAmoebaAsNeighbour(PFData fData) 
    {
    	PFData [] datas = getNeighbours(fData);
    	for (int i=0;i<4; i++) 
    	{
    		if (datas[i] != null && datas[i].containsAmoebaFromPlayer(playerID)) return true;
    	}
    	return false;
    }
    
    protected Amoeba getAmoeba(int amoeba) 
    {	
		for (int i = 0; i < amoebas.size(); i++) {
			Amoeba a = (Amoeba)(amoebas.get(i));
			if (a.getNumber() == amoeba) return a;
		}
		// Null when no own amoeba has this number; callers dereference the result directly.
		return null;
    }
    
    protected String getMyGeneNumbers() {
       String s= "";
       for (int i=0;i<20;i++) {
           if (players[playerID].gentab[i]) s+= i + " ";
       }
       return s;
    }


}
