package valnerel.server;

/**
 * Thrown when a player tries to buy a gene she already owns.
 */
public class DoppeltKaufenGehtNichtException extends Exception {
    /** Erzeugt eine neue Exception mit Standardnachricht. */
    public DoppeltKaufenGehtNichtException() {
        super("Du darfst Gene nicht doppelt besitzen.");
    }
    /** 
     * Erzeugt eine neue Exception mit eigener Fehlermeldung
     * 
     * @param s die Fehlermeldung, die ausgegeben werden soll.
     */
    public DoppeltKaufenGehtNichtException(String s) { super(s); }
}

/* vim:tabstop=8
 */
