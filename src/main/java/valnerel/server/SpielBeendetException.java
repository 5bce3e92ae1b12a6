package valnerel.server;

/**
 * Diese Exception wird ausgel&ouml;st, wenn von einer Spielerin mit einem
 * bereits beendeten Spiel eine Aktion ausgef&uuml;hrt werden will.
 *
 *
 */
public class SpielBeendetException extends Exception {

    /**
     * Konstruiert eine neue
     * <code>SpielBeendetException</code> ohne Angabe
     * einer Fehlermeldung.
     */
    public SpielBeendetException() {
        // Only this constructor exists, so getMessage() is always null.
        super();
    }
}
