package valnerel.server;

/** Diese Exeption wird ausgeloest, wenn die Spielerin hungert, 
 *  obwohl sie dies nicht darf. */
public class DarfNichtHungernException extends Exception {
    /** Erzeugt eine neue Exception mit Standardnachricht. */
    public DarfNichtHungernException() {
        // This is the default message for starving while enough nutrients are available, which the
        // rules forbid.
        super("Es gibt genuegend Naehrstoffe. Du darfst nicht hungern.");
    }
    /** 
     * Erzeugt eine neue Exception mit eigener Fehlermeldung
     * 
     * @param s die Fehlermeldung, die ausgegeben werden soll.
     */
    public DarfNichtHungernException(String s) { super(s); }
}

/* vim:tabstop=8
 */
