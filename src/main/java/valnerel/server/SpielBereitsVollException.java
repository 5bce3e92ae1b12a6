package valnerel.server;

/**
 * Diese Exception wird ausgel&ouml;st, wenn eine Spielerin versucht, einem Spiel
 * beizutreten, das bereits seine h&ouml;chstzul&auml;ssige Anzahl an Spielerinnen
 * erreicht hat.
 *
 *
 */
public class SpielBereitsVollException extends Exception {

    /**
     * Konstruiert eine neue
     * <code>SpielBereitsVollException</code> mit
     * <code>null</code> als Fehlermeldung.
     */
    public SpielBereitsVollException() {
        // Only this constructor exists, so the exception never carries a text.
        super();
    }
}
