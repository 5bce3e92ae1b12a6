package valnerel.server;

/** Wird ausgeloest, wenn ein Gen doppelt abgegeben werden soll.
 */
public class DoppeltAbgebenGehtNichtException extends Exception {
    /** Erzeugt eine neue Exception mit Standardnachricht. */
    public DoppeltAbgebenGehtNichtException() {
        // This class has only the default message; it offers no custom-message constructor.
        super("Du kannst ein Gen nicht doppelt abgeben.");
    }
}

/* vim:tabstop=8
 */
