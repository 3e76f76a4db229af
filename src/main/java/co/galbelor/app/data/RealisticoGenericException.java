/*
 * A checked exception with no message or cause.
 */
package co.galbelor.app.data;

public class RealisticoGenericException extends Exception {
    public RealisticoGenericException() {
        super();
    }
}
