package valnerel.server;

/**
 * Diese Exception wird ausgel&ouml;st, wenn die Spielerin nicht
 * gew&uuml;rfelt hat, bevor sie eine Aktion durchf&uuml;hrt.
 *
 *
 */
public class NichtGewuerfeltException extends Exception {

    /**
     * Konstruiert eine neue
     * <code>NichtGewuerfeltException</code> mit einer festen
     * Fehlermeldung.
     */
    public NichtGewuerfeltException() {
        // This fixed German text is the default, so callers that do not need details can use this
        // constructor.
        super("Du hast nicht gewuerfelt.");
    }

    /**
     * Konstruiert eine neue
     * <code>NichtGewuerfeltException</code> unter Angabe
     * einer Fehlermeldung.
     *
     * @param s Fehlermeldung.
     */
    public NichtGewuerfeltException(String s) {
        // Replaces the default text with a caller-chosen message.
        super(s);
    }
}
