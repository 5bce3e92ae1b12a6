package valnerel.server;

/**
 * Thrown when an amoeba is placed that is already on the board; the default message states this.
 */
public class AmoebeSchonImSpielfeldException extends Exception {
    /** Erzeugt eine neue Exception mit Standardnachricht. */
    public AmoebeSchonImSpielfeldException() {
        super("Die Amoebe steht schon auf dem Spielfeld");
    }
    /** 
     * Erzeugt eine neue Exception mit eigener Fehlermeldung
     * 
     * @param s die Fehlermeldung, die ausgegeben werden soll.
     */
    public AmoebeSchonImSpielfeldException(String s) { super(s); }
}

/* vim:tabstop=8
 */
