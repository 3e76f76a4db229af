/*
 * Checked exception for draft calls that carries the server or connection message and, for HTTP
 * errors, the status code.
 */
package co.galbelor.app.oldnetwork;

public class RealisticoNetworkException extends Exception {

    /**
     * Stays 0 when the connection constructor is used.
     */
    private int errorCode;

    public RealisticoNetworkException(String message, boolean isConnectionRelated) {
        super(message);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public RealisticoNetworkException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

}
