package valnerel.server;

/**
 * Diese Exception wird ausgel&ouml;st, wenn von einer Spielerin eine Aktion
 * ausgef&uuml;hrt werden will, die nur am Zug ausgef&uuml;hrt werden darf, aber
 * die Spielerin gerade nicht am Zug ist.
 */
public class SpielerinNichtAmZugException extends Exception {

    /**
     * Konstruiert eine neue
     * <code>SpielerinNichtAmZugException</code> unter Angabe
     * einer Fehlermeldung.
     *
     * @param s Fehlermeldung.
     */
    public SpielerinNichtAmZugException(String s) {
        // The text is passed on unchanged.
        super(s);
    }

    /**
     * Konstruiert eine neue
     * <code>SpielerinNichtAmZugException</code> ohne Angabe
     * einer Fehlermeldung.
     */
    public SpielerinNichtAmZugException() {
        // No text is set, so getMessage() returns null.
        super();
    }
}
