package co.galbelor.app.data.datasources.base;

import g.a.r.b.l;
import g.a.r.b.p;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public abstract class ApiErrorMapper {

  /**
   * Every upstream error is re-emitted as an error, never swallowed: HTTP failures become
   * ApiException and everything else becomes a NetworkException variant.
   */
  protected <T> p<T, T> errorTransformer() {
    return upstream -> upstream.Z(throwable -> {
      if (throwable instanceof HttpException) {
        HttpException httpException = (HttpException) throwable;

        int statusCode = httpException.a();
        String message = httpException.c();
        // Stays empty when the error response carries no body.
        String responseBody = "";

        ResponseBody response = httpException.d().d();

        if (response != null) {
          // An OkHttp body can be read only once, so the text is captured here for the exception.
          responseBody = response.string();
        }

        ApiException apiException = ApiException.create(
            message,
            throwable,
            statusCode,
            responseBody);

        return l.E(apiException);
      } else if (throwable instanceof ConnectException ||
          throwable instanceof UnknownHostException) {
        return l.E(NetworkException.noConnection(throwable));
      } else if (throwable instanceof SocketTimeoutException) {
        return l.E(NetworkException.timeout(throwable));
      } else {
        // Any other throwable, including non-network ones, lands in this generic case.
        return l.E(NetworkException.create(throwable));
      }
    });
  }
}
