/*
 * Converts any error from an upstream Observable into this layer's exception types, for use with
 * compose, so downstream sees only ApiException or NetworkException instead of Retrofit or socket
 * errors.
 */
package co.galbelor.app.data.datasources.base;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableTransformer;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public abstract class ApiErrorMapper {

  protected <T> ObservableTransformer<T, T> errorTransformer() {
    // onErrorResumeNext swaps the original error for a mapped one; emitted values pass through
    // untouched.
    return upstream -> upstream.onErrorResumeNext(throwable -> {
      if (throwable instanceof HttpException) {
        HttpException httpException = (HttpException) throwable;

        int statusCode = httpException.code();
        String message = httpException.message();
        String responseBody = "";

        // Example: a 404 response with an error body becomes an ApiException with statusCode 404
        // and that body text; with no error body the text stays empty.
        ResponseBody response = httpException.response().errorBody();

        // string() reads and consumes the body, so it can be read only once here.
        if (response != null) {
          responseBody = response.string();
        }

        ApiException apiException = ApiException.create(
            message,
            throwable,
            statusCode,
            responseBody);

        return Observable.error(apiException);
      } else if (throwable instanceof ConnectException ||
          throwable instanceof UnknownHostException) {
        // Refused connections and failed host lookups both count as no connection.
        return Observable.error(NetworkException.noConnection(throwable));
      } else if (throwable instanceof SocketTimeoutException) {
        return Observable.error(NetworkException.timeout(throwable));
      } else {
        // Any other throwable, including ones not caused by the network, becomes a generic
        // NetworkException.
        return Observable.error(NetworkException.create(throwable));
      }
    });
  }
}
