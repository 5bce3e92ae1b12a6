package valnerel.server;

/**
 * Thrown for an invalid date value; it takes an optional message.
 */
public class FalschesDatumException extends Exception {
    /** Erzeugt eine neue Exception. */
    public FalschesDatumException() {}
    /**
     * Erzeugt eine neue Exception mit der oeffentlichen Fehlermeldung s
     * 
     * @param s die Fehlermeldung
     */
    public FalschesDatumException(String s) { super(s); }
}
