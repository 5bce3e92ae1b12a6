package valnerel.server;

/**
 * Diese Exception wird ausgel&ouml;st, wenn eine Spielerin bereits geflohen
 * ist, aber trotzdem etwas mit der Flucht-Aktion zu tun haben will.
 */
public class SchonGeflohenException extends Exception {

    /** Konstruiert eine neue <code>SchonGeflohenException</code> mit einer
     * festen Fehlermeldung.
     */
    public SchonGeflohenException() {
        // Fixed default text. The constructor with a text replaces it completely.
        super("Du bist schon geflohen.");
    }

    /**
     * Konstruiert eine neue <code>SchonGeflohenException</code> unter Angabe
     * einer Fehlermeldung.
     * @param s Fehlermeldung.
     */
    public SchonGeflohenException(String s) {
        // Replaces the default text with a caller-chosen message.
        super(s);
    }
}
