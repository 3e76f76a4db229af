/*
 * Unchecked exception for HTTP error responses that keeps the status code and raw error body next
 * to the message and the original cause.
 */
package co.galbelor.app.data.datasources.base;

public class ApiException extends RuntimeException {

  private int statusCode;
  private String responseBody;

  /**
   * Private, so create is the only way to build one, and no setters change the fields afterwards.
   */
  private ApiException(String message, Throwable cause, int statusCode, String responseBody) {
    super(message, cause);
    this.statusCode = statusCode;
    this.responseBody = responseBody;
  }

  public static ApiException create(String message,
                                    Throwable cause,
                                    int statusCode,
                                    String responseBody) {
    return new ApiException(message, cause, statusCode, responseBody);
  }

  public String getResponseBody() {
    return responseBody;
  }

  public int getStatusCode() {
    return statusCode;
  }
}
