package valnerel.server;

/**
 * Thrown when an amoeba eats more than allowed; the default message states this.
 */
public class DarfNichtZuvielFressenException extends Exception {
    /** Erzeugt eine neue Exception mit Standardnachricht. */
    public DarfNichtZuvielFressenException() {
        super("Du darfst nicht zuviel fressen!");
    }
    /** 
     * Erzeugt eine neue Exception mit eigener Fehlermeldung
     * 
     * @param s die Fehlermeldung, die ausgegeben werden soll.
     */
    public DarfNichtZuvielFressenException(String s) { super(s); }
}

/* vim:tabstop=8
 */
