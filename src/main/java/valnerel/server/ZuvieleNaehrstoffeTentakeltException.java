/*
 * A checked exception whose no-argument constructor supplies a fixed German message, while the
 * other constructor takes any message.
 */
package valnerel.server;

public class ZuvieleNaehrstoffeTentakeltException extends Exception {

	public ZuvieleNaehrstoffeTentakeltException() {
		super("So viele Naehrstoffe darfst du nicht mitnehmen.");
	}
	
	public ZuvieleNaehrstoffeTentakeltException(String message) {
		super(message);
	}
}
