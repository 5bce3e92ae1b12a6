package valnerel.server;

/**
 * Diese Klasse verwaltet eine der sieben Amoeben eines Spielers.
 * Sie enthaelt Informationen wie Nummer und Farbe der Amoebe
 * sowie Schadenspunkte und Position im Spielfeld.
 */
public class Amoebe {
    
    /**
     * Each amoeba has a colour, a number, damage points and a board position; a new or reset
     * amoeba starts off the board with zero damage.
     */
    private int schadenspunkte;
    private Position position;
    private int farbe;
    private int nummer;
    
    /**
     * Erzeugt ein neue Amoebe der Spielerin der angegebenen Farbe mit der
     * angegebenen Nummer.
     * 
     * @param farbe Farbe der Spielerin
     * @param nummer Nummer der Amoebe (0-6, d.h. die sieben Amoeben besitzen
     *               untereinander unterschiedliche Nummern)
     */
    public Amoebe(int farbe, int nummer) {
        this.farbe = farbe;
        this.nummer = nummer;
        // The constructor reuses the reset logic, so a new amoeba starts in the same state as a
        // reset one.
        ruecksetzen();
    }
    
    /**
     * Setzt die Schadenspunkte auf 0 und die Poition zurueck.
     */
    public void ruecksetzen() {
        // A fresh Position object is created on each reset, so a Position handed out earlier by
        // getPosition is not changed by a reset.
        position = new Position(Konstanten.NICHT_AUF_DEM_SPIELFELD);
        schadenspunkte = 0; // momentan keine Schadenspunkte
    }

    /**
     * Prueft ob eine Amoebennummer gueltig ist.
     * 
     * @param amoebenNummer zu pruefende Nummer
     * @return Wahr wenn die Amoebennummer gueltig ist (6 >= amoebenNummer >= 0), sonst falsch
     */
    public static boolean pruefeAmoebenNummer(int amoebenNummer) {
        // Valid numbers run from 0 to 6 inclusive, one for each of the seven amoebas; for example,
        // 7 and -1 are both rejected.
        return ((amoebenNummer >= 0) && (amoebenNummer < 7));
    }

    /** Gibt die Schadenspunkte zurueck, die diese Amoebe hat. */
    public int getSchadenspunkte() {
        return schadenspunkte;
    }
    
    /** Erhoeht die Schadenspunkte dieser Amoebe um eins. */
    public void incSchadenspunkte() {
        // Nothing caps the damage here; any limit has to be enforced by the caller.
        schadenspunkte++;
    }
    
    /** Gibt die Position dieser Amoebe im Spielfeld zurueck. */
    public Position getPosition() {
        return position;
    }
    
    /**
     * Setzt die Position dieser Amoebe im Spielfeld.
     * 
     * @param position Die neue Position der Amoebe im Spielfeld
     */
    public void setPosition(Position position) {
        // The reference is stored as given and not copied, so the caller should not change the
        // object afterwards.
        this.position = position;
    }
    
    /** Gibt die Farbe dieser Amoebe zurueck. */
    public int getFarbe() {
        return farbe;
    }
    
    /** Gibt die Nummer dieser Amoebe zurueck. */
    public int getNummer() {
        return nummer;
    }
    
    /** Prueft, ob die Amoebe im Spielfeld steht, also inzwischen aktiv ist. */
    public boolean istImSpielfeld() {
        // This depends on Position.equals treating the off-board constant as equal to the Position
        // built from it in ruecksetzen.
        return !position.equals(Konstanten.NICHT_AUF_DEM_SPIELFELD);
    }
}

/* vim:tabstop=8
 */
