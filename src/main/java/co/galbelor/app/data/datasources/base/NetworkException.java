package co.galbelor.app.data.datasources.base;

/**
 * Error raised when a request got no HTTP answer: no connection, a timeout, or anything else.
 */
public class NetworkException extends RuntimeException {

  public enum ErrorType {
    NO_NETWORK, TIMEOUT, GENERIC
  }

  private final ErrorType errorType;

  private NetworkException(ErrorType errorType, Throwable cause) {
    super(cause);
    this.errorType = errorType;
  }

  public static NetworkException noConnection(Throwable cause) {
    return new NetworkException(ErrorType.NO_NETWORK, cause);
  }

  public static NetworkException timeout(Throwable cause) {
    return new NetworkException(ErrorType.TIMEOUT, cause);
  }

  public static NetworkException create(Throwable cause) {
    return new NetworkException(ErrorType.GENERIC, cause);
  }

  public ErrorType getErrorType() {
    return errorType;
  }
}
