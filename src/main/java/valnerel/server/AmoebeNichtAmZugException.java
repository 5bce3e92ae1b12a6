package valnerel.server;

/**
 * Thrown when an amoeba acts although it is not its turn.
 */
public class AmoebeNichtAmZugException extends Exception {
    /** Erzeugt eine neue Exception. */
    public AmoebeNichtAmZugException() {}
    /** 
     * Erzeugt eine neue Exception mit eigener Fehlermeldung
     * 
     * @param s die Fehlermeldung, die ausgegeben werden soll.
     */
    public AmoebeNichtAmZugException(String s) { super(s); }
}

/* vim:tabstop=8
 */
