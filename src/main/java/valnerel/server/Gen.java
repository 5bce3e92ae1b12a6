package valnerel.server;

/**
 * Diese Klasse repraesentiert ein Gen und enthaelt dessen Daten.
 */
public class Gen {

    private int        preis;
    private int        empfindlichkeit;
    /**
     * This is the sensitivity used when the gene is given up; it equals empfindlichkeit unless the
     * eight-argument constructor sets it.
     */
    private int        empfAbgabeWert;
    private String     name;
    private int        kartenanzahl3;
    private int        kartenanzahl4;
    private String     wirkung;
    private boolean    hoeheresGen;
    
    /**
     * Erzeugt ein neues Gen. Ein Gueltigkeitscheck wird nicht durchgefuehrt,
     * deshalb muessen bei der Erzeugung uebergebene Parameter gueltig sein.
     * 
     * @param preis Kosten in BP um das Gen zu kaufen
     * @param empfindlichkeit Mutationsempfindlichkeit des Gens, Strahlenschutz
     *                 besitzt eine negative Empfindlichkeit.
     * @param name Name des Gens
     * @param kartenanzahl3 Anzahl der Karten bei 3 Spielern
     * @param kartenanzahl4 Anzahl der Karten bei 4 Spielern
     * @param wirkung Ein Text, welche Wirkung das Gen hat
     * @param hoehererGen Ob das Gen ein &quot;hoeheres Gen&quot; ist
     */
    public Gen(int preis,
               int empfindlichkeit,
               String name,
               int kartenanzahl3,
               int kartenanzahl4,
               String wirkung,
               boolean hoehererGen)
    {
        this.preis = preis;
        this.empfindlichkeit = empfindlichkeit;
        // The seven-argument form makes the give-up value equal to the mutation sensitivity.
        empfAbgabeWert = empfindlichkeit;
        this.name = name;
        this.kartenanzahl3 = kartenanzahl3;
        this.kartenanzahl4 = kartenanzahl4;
        this.wirkung = wirkung;
        this.hoeheresGen = hoehererGen;
    }
    
    /**
     * Erzeugt ein neues Gen mit gegebenem Empfindlichkeitswert
     * fuer die Genabgabe.
     * Ein Gueltigkeitscheck wird nicht durchgefuehrt,
     * deshalb muessen bei der Erzeugung uebergebene Parameter gueltig sein.
     * 
     * @param preis Kosten in BP um das Gen zu kaufen
     * @param empfindlichkeit Mutationsempfindlichkeit des Gens, Strahlenschutz
     *                 besitzt eine negative Empfindlichkeit.
     * @param empfAbgabeWert Empfindlichkeit dieses Gens bei der Genabgabe
     * @param name Name des Gens
     * @param kartenanzahl3 Anzahl der Karten bei 3 Spielern
     * @param kartenanzahl4 Anzahl der Karten bei 4 Spielern
     * @param wirkung Ein Text, welche Wirkung das Gen hat
     * @param hoehererGen Ob das Gen ein &quot;hoeheres Gen&quot; ist
     */
    public Gen(int preis,
               int empfindlichkeit,
               int empfAbgabeWert,
               String name,
               int kartenanzahl3,
               int kartenanzahl4,
               String wirkung,
               boolean hoehererGen)
    {
	this(preis,
	     empfindlichkeit,
	     name,
	     kartenanzahl3,
	     kartenanzahl4,
	     wirkung,
	     hoehererGen);
	// This runs after the delegated constructor, so it overrides the copy made there.
	this.empfAbgabeWert = empfAbgabeWert;
    }

    
    /**
     * Gibt die Mutationsempfindlichkeit dieses Genes zurueck.
     * 
     * @return Mutationsempfindlichkeit dieses Gens
     */
    public int getEmpfindlichkeit() {
        return empfindlichkeit;
    }
    
    /** 
     * Gibt zurueck, ob dieses Gen ein hoeheres Gen ist.
     * 
     * @return Ob es sich um ein hoeheres Gen handelt oder nicht
     */
    public boolean isHoeheresGen() {
        return hoeheresGen;
    }
    
    /**
     * Gibt die Anzahl der Karten in Abhaengigkeit von der Spielerzahl zurueck,
     * in dem dieses Gen verfuegbar ist.
     * 
     * @param anzahlSpielerinnen Anzahl der Spielerinnen in dem Spiel (3 oder 4)
     * @return Anzahl der Karten dieses Gens
     */
    public int getKartenanzahl(int anzahlSpielerinnen) {
        // Only 3 or 4 players are valid; any other count returns -1, and callers must check for
        // it.
        if (anzahlSpielerinnen == 3) {
            return kartenanzahl3;
        }
        if (anzahlSpielerinnen == 4) {
            return kartenanzahl4;
        }        
        // Fehler!
        return -1;
    }

    /** Gibt den Namen dieses Gens zurueck. */
    public String getName() {
        return name;
    }
    
    /** Gibt den Preis dieses Gens zurueck. */
    public int getPreis() {
        return preis;
    }
    
    /** Gibt die Wirkung des Genes zurueck. */
    public String getWirkung() {
        return wirkung;
    }

    /**
     * Prueft ob eine uebergebene Zahl eine gueltige Gennummer ist.
     * 
     * @param nummer Zu pruefende Nummer
     * @return Ob die uebergebene Zahl eine Gennummer auf dem Spielfeld darstellt
     */
    public static boolean pruefeGenNummer(int nummer) {
        // Zahl muss groesser gleich 0 und kleiner als 20 sein.
        // Fuer das angegebene Gen muss die Gueltigkeit gegeben sein.
        return nummer >= 0 && nummer < 20
        && Konstanten.GEN_GUELTIGKEIT[nummer];
    }
    
    /**
     * Liefert den Empfindlichkeitswert des Gens fuer die Genabgabe.
     * @return Empfindlichkeitswert fuer die Genabgabe
     */
    public int getEmpfAbgabeWert() {
	return empfAbgabeWert;
    }

}

/* vim:tabstop=8
 */
