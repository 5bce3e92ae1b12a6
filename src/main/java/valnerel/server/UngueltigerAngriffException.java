/*
 * A checked exception carrying at most a message and no other data.
 */
package valnerel.server;

public class UngueltigerAngriffException extends Exception {

    public UngueltigerAngriffException() {
        // no message neccessary
    }
    
    public UngueltigerAngriffException(String message) {
        super(message);
    }
}
