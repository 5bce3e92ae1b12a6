package valnerel.server;

/**
 * Thrown when an action requires a gene and none is given.
 */
public class GenMussAngegebenWerdenException extends Exception {
    /** Erzeugt eine neue Exception mit eigener Fehlermeldung
     * 
     * @param s die Fehlermeldung, die ausgegeben werden soll.
     */
    public GenMussAngegebenWerdenException(String s) { super(s); }

    public GenMussAngegebenWerdenException() {
	super();
    }
}

/* vim:tabstop=8
 */
