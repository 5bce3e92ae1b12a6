package valnerel.server;

/**
 * Diese Exception wird ausgel&ouml;st, wenn die Spielerin schon gew&auml;hlt
 * hat, welche N&auml;hrstoffe sie mitnehmen will, und dies ein weiteres Mal
 * versucht.
 *
 */
public class SchonTentakeltException extends Exception {

    /**
     * Konstruiert eine neue
     * <code>SchonTentakeltException</code> mit einer festen
     * Fehlermeldung.
     */
    public SchonTentakeltException() {
        // Fixed default text for a second attempt to choose the nutrients to take along.
        super("Du hast schon gewaehlt, was du mitnehmen willst.");
    }

    /**
     * Konstruiert eine neue
     * <code>SchonTentakeltException</code> unter Angabe
     * einer Fehlermeldung.
     *
     * @param s Fehlermeldung.
     */
    public SchonTentakeltException(String s) {
        // Replaces the default text with a caller-chosen message.
        super(s);
    }
}
