package valnerel.server;

/**
 * Thrown when a player uses or gives up a gene she does not own.
 */
public class GenNichtImBesitzException extends Exception {
    /** Erzeugt eine neue Exception. */
    public GenNichtImBesitzException() {}
    /** 
     * Erzeugt eine neue Exception mit eigener Fehlermeldung
     * 
     * @param s die Fehlermeldung, die ausgegeben werden soll.
     */
    public GenNichtImBesitzException(String s) { super(s); }
}

/* vim:tabstop=8
 */
