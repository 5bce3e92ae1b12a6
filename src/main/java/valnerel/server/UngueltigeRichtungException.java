/*
 * A checked exception carrying at most a message and no other data.
 */
package valnerel.server;

public class UngueltigeRichtungException extends Exception {

    public UngueltigeRichtungException() {
        // no message neccessary
    }
    
    public UngueltigeRichtungException(String message) {
        super(message);
    }
}
