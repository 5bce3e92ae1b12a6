package valnerel.server;

/**
 * Die Exception wird ausgel&ouml;st, wenn ein Parameter einer Nachricht
 * falsch ist.
 */
public class ParameterFalschException extends Exception {

    /**
     * Konstruiert eine neue
     * <code>ParameterFalschException</code> unter Angabe einer
     * Fehlermeldung.
     *
     * @param s Fehlermeldung.
     */
    public ParameterFalschException(String s) {
        // The text is passed on unchanged. The constructor without arguments leaves the message
        // null.
        super(s);
    }

    /**
     * Konstruiert eine neue
     * <code>ParameterFalschException</code> ohne Angabe einer
     * Fehlermeldung.
     */
    public ParameterFalschException() {
        // No text is set, so getMessage() returns null.
        super();
    }
}
