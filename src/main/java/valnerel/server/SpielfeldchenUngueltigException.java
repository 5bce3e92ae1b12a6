package valnerel.server;

/**
 * Diese Exception wird ausgel&ouml;st, wenn eine ung&uuml;ltige Spielfeldchenposition
 * angegeben wird, um <ul> <li> eine Am&ouml;be auf diesem Spielfeldchen zu
 * setzen, obwohl das Feldchen ung&uuml;ltig ist <li>eine Am&ouml;be von diesem
 * Spielfeld zu treiben, obwohl hier keine Am&ouml;be ist</li> </ul>
 *
 */
public class SpielfeldchenUngueltigException extends Exception {

    /**
     * Konstruiert eine neue
     * <code>SpielfeldchenUngueltigException</code> ohne Angabe
     * einer Fehlermeldung.
     */
    public SpielfeldchenUngueltigException() {
        // No text is set, so getMessage() returns null.
        super();
    }

    /**
     * Konstruiert eine neue
     * <code>SpielfeldchenUngueltigException</code> unter Angabe
     * einer Fehlermeldung.
     *
     * @param s Fehlermeldung.
     */
    public SpielfeldchenUngueltigException(String s) {
        // The text is passed on unchanged.
        super(s);
    }
}
