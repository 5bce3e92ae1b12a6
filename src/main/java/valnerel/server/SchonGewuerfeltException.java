package valnerel.server;

/**
 * Diese Exception wird ausgel&ouml;st, wenn die Spielerin schon gew&uuml;rfelt
 * hat, w&auml;hrend einer Runde aber versucht, w&uuml;rfeln zu lassen
 */
public class SchonGewuerfeltException extends Exception {

    /**
     * Konstruiert eine neue
     * <code>SchonGewuerfeltException</code> mit einer festen
     * Fehlermeldung.
     */
    public SchonGewuerfeltException() {
        // Fixed default text, used when nothing more specific needs to be said.
        super("Du hast schon gewuerfelt.");
    }

    /**
     * Konstruiert eine neue
     * <code>SchonGewuerfeltException</code> unter Angabe
     * einer Fehlermeldung.
     *
     * @param s Fehlermeldung.
     */
    public SchonGewuerfeltException(String s) {
        // Replaces the default text with a caller-chosen message.
        super(s);
    }
}
