package valnerel.server;

/**
 * Die Exception wird ausgel&ouml;st, wenn die Anzahl der Parameter einer
 * Nachricht nicht stimmt.
 */
public class ParameterAnzahlFalschException extends Exception {

    /**
     * Konstruiert eine neue
     * <code>ParameterAnzahlFalschException</code> mit einer festen
     * Fehlermeldung.
     */
    public ParameterAnzahlFalschException() {
        // Default text for missing parameters. Too many parameters need the constructor that takes
        // a text.
        super("Es fehlen Parameter");
    }

    /**
     * Konstruiert eine neue
     * <code>ParameterAnzahlFalschException</code> unter Angabe einer
     * Fehlermeldung.
     *
     * @param s Fehlermeldung
     */
    public ParameterAnzahlFalschException(String s) {
        // Use this when the default text about missing parameters does not fit.
        super(s);
    }
}
