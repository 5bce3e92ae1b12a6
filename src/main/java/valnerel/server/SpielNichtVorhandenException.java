package valnerel.server;

/** 
 * Diese Exception wird ausgel&ouml;st, wenn eine Aktion auf einem
 * Spiel ausgef&uuml;hrt werden soll, das nicht vorhanden ist.
 * 
 * 
 */
public class SpielNichtVorhandenException extends Exception {

    /** Konstruiert eine neue
     * <code>SpielNichtVorhandenException</code> mit einer festen
     * Fehlermeldung.
     */
    public SpielNichtVorhandenException() {
        // Fixed default text for a game that does not exist.
        super("Dieses Spiel ist nicht vorhanden.");
    }

    /**
     * Konstruiert eine neue 
     * <code>SpielNichtVorhandenException</code> unter Angabe 
     * einer Fehlermeldung.
     * @param s Fehlermeldung.
     */
    public SpielNichtVorhandenException(String s) {
        // Replaces the default text with a caller-chosen message.
        super(s);
    }
}
