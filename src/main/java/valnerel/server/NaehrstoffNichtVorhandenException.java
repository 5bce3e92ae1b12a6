package valnerel.server;

/**
 * Diese Exception wird ausgel&ouml;st, wenn auf ein Spielfeldchen kein
 * weiterer N&auml;hrstoff gesetzt werden kann. Dies kann passieren, wenn
 * nicht alle N&auml;hrstoffe im Vorratsbeh&auml;lter sind.
 *
 *
 */
public class NaehrstoffNichtVorhandenException extends Exception {

    /**
     * Konstruiert eine neue
     * <code>NaehrstoffNichtVorhandenException</code> mit
     * <code>null</code> als Fehlermeldung.
     */
    public NaehrstoffNichtVorhandenException() {
        // The message stays null, so getMessage() returns null for exceptions built this way.
        super();
    }

    /**
     * Konstruiert eine neue
     * <code>NaehrstoffNichtVorhandenException</code> mit einer
     * beschreibenden Fehlermeldung.
     *
     * @param s Fehlermeldung.
     */
    public NaehrstoffNichtVorhandenException(String s) {
        // The text is passed on unchanged and is what getMessage() later returns.
        super(s);
    }
}
