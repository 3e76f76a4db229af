/*
 * A checked exception that carries only a message string.
 */
package co.galbelor.app.data;

public class OSCCameraWaitException extends Exception {
    public OSCCameraWaitException(String message) {
        super(message);
    }
}
