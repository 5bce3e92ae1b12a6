package valnerel.server;

/**
 * Thrown when a line read is not the expected message or holds no valid value; it takes an
 * optional message.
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
