/*
 * Gives subclasses one Rx transformer that turns failures of a Single into the app's own exception
 * types, so callers can tell HTTP errors, missing connectivity, timeouts and other failures apart.
 */
package co.galbelor.app.data.datasources.base

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleTransformer
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

abstract class ErrorHandlingDataSource {

    protected fun <T> errorTransformer(): SingleTransformer<T, T> {
        return SingleTransformer { single ->
            single.onErrorResumeNext { throwable ->
                when (throwable) {
                    is HttpException -> {
                        // The HTTP status, message and error body text travel with the
                        // ApiException; the body text is empty when there is no error body.
                        val errorModel = ApiException.create(throwable.message(), throwable, throwable.code(), throwable.response()!!.errorBody()?.string() ?: "")
                        Single.error(errorModel)
                    }

                    is ConnectException, is UnknownHostException -> {
                        // Both refused connections and failed host lookups count as no connection.
                        Single.error(NetworkException.noConnection(throwable))
                    }

                    is SocketTimeoutException -> {
                        Single.error(NetworkException.timeout(throwable as SocketTimeoutException))
                    }

                    else -> {
                        Single.error(NetworkException.create(throwable))
                    }
                }
            }
        }
    }
}
