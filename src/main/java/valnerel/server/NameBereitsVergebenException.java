package valnerel.server;

/**
 * Diese Exception wird ausgel&ouml;st, wenn ein Spiel mit gleichem Namen
 * bereits vorhanden ist.
 *
 *
 */
public class NameBereitsVergebenException extends Exception {

    /**
     * Konstruiert eine neue
     * <code>NameBereitsVergebenException</code> mit
     * <code>null</code> als Fehlermeldung.
     */
    public NameBereitsVergebenException() {
        // Only this constructor exists, so the exception never carries a text and getMessage()
        // returns null.
        super();
    }
}
