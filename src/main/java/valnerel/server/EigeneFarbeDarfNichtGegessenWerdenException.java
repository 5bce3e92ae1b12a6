package valnerel.server;

/**
 * Thrown when an amoeba tries to eat nutrients of its own colour.
 */
public class EigeneFarbeDarfNichtGegessenWerdenException extends Exception {
    // eigene Farbe darf nicht gegessen werden
    /** Erzeugt eine neue Exception. */
    public EigeneFarbeDarfNichtGegessenWerdenException() {}
    /** 
     * Erzeugt eine neue Exception mit eigener Fehlermeldung
     * 
     * @param s die Fehlermeldung, die ausgegeben werden soll.
     */
    public EigeneFarbeDarfNichtGegessenWerdenException(String s) { super(s); }
}

/* vim:tabstop=8
 */
