package valnerel.server;

/**
 * Thrown when an amoeba is referenced that does not exist.
 */
public class AmoebeNichtVorhandenException extends Exception {
    /** Erzeugt eine neue Exception. */
    public AmoebeNichtVorhandenException() {}
    /** 
     * Erzeugt eine neue Exception mit eigener Fehlermeldung
     * 
     * @param s die Fehlermeldung, die ausgegeben werden soll.
     */
    public AmoebeNichtVorhandenException(String s) { super(s); }
}

/* vim:tabstop=8
 */
