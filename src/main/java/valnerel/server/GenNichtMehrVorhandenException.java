package valnerel.server;

/**
 * Thrown when a gene is bought but no cards of it are left.
 */
public class GenNichtMehrVorhandenException extends Exception {
    /** Erzeugt eine neue Exception. */
    public GenNichtMehrVorhandenException() {}
    /** 
     * Erzeugt eine neue Exception mit eigener Fehlermeldung
     * 
     * @param s die Fehlermeldung, die ausgegeben werden soll.
     */
    public GenNichtMehrVorhandenException(String s) { super(s); }
}

/* vim:tabstop=8
 */
