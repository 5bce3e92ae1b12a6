package valnerel.server;

/**
 * Diese Exception wird ausgel&ouml;st, wenn sich eine Spielerin schon
 * verteidigt hat, es aber in der gleichen Runde ein weiteres Mal tun will.
 */
public class SchonVerteidigtException extends Exception {

    /**
     * Konstruiert eine neue
     * <code>SchonVerteidigtException</code> mit einer festen
     * Fehlermeldung.
     */
    public SchonVerteidigtException() {
        // Fixed default text for a second defence in the same round.
        super("Du hast dich schon verteidigt.");
    }

    /**
     * Konstruiert eine neue
     * <code>SchonVerteidigtException</code> unter Angabe einer
     * Fehlermeldung.
     *
     * @param s Fehlermeldung.
     */
    public SchonVerteidigtException(String s) {
        // Replaces the default text with a caller-chosen message.
        super(s);
    }
}
