package valnerel.server;

/** Wird ausgeloest, wenn etwas gar keine Zahl ist.
 */
public class KeineZahlException extends Exception {
	/** Erzeugt eine neue Exception. */
	public KeineZahlException() {}
	/** 
	 * Erzeugt eine neue Exception mit eigener Fehlermeldung
	 * 
	 * @param s die Fehlermeldung, die ausgegeben werden soll.
	 */
	public KeineZahlException(String s) { super(s); }
}
