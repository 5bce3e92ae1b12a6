package valnerel.server;

/**
 * Die Exception wird ausgel&ouml;st, wenn
 * versucht wird, N&auml;hrstoffe mit einem
 * stimulierten Gen  zu kaufen,
 * die Spielerin aber nicht gen&uuml;gend Biopunkte hat.
 *
 *
 */
public class NichtGenuegendBiopunkteException extends Exception {

    /**
     * Konstruiert eine neue
     * <code>NichtGenuegendBiopunkteException</code> unter Angabe
     * einer Fehlermeldung.
     *
     * @param s Fehlermeldung.
     */
    public NichtGenuegendBiopunkteException(String s) {
        // The text is passed on unchanged. The other constructor leaves the message null.
        super(s);
    }

    /**
     * Konstruiert eine neue
     * <code>NichtGenuegendBiopunkteException</code> ohne Angabe
     * einer Fehlermeldung.
     */
    public NichtGenuegendBiopunkteException() {
        // No text is set, so getMessage() returns null.
        super();
    }
}
