package valnerel.server;

/**
 * Thrown when a player has rolled the die but does not move; the default message states this.
 */
public class BewegungMussSeinException extends Exception {
    /** Erzeugt eine neue Exception mit Standardnachricht. */
    public BewegungMussSeinException() {
        super("Du hast gewuerfelt, also musst du dich bewegen.");
    }
    /** 
     * Erzeugt eine neue Exception mit eigener Fehlermeldung
     * 
     * @param s die Fehlermeldung, die ausgegeben werden soll.
     */
    public BewegungMussSeinException(String s) { super(s); }
}

/* vim:tabstop=8
 */
