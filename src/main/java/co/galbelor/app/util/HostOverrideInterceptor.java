package co.galbelor.app.util;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends every request to the scheme, host and port from setBaseUrl, keeping its path and query. Until
 * setBaseUrl is called, requests pass through unchanged.
 */
public class HostOverrideInterceptor implements Interceptor {
    private String scheme;
    private String host;
    private int port;

    /**
     * baseUrl must be a valid http or https URL. HttpUrl.parse returns null otherwise, and
     * url.scheme() then throws.
     */
    public synchronized void setBaseUrl(String baseUrl) {
        HttpUrl url = HttpUrl.parse(baseUrl);
        this.scheme = url.scheme();
        this.host = url.host();
        this.port = url.port();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String scheme;
        String host;
        int port;
        synchronized (this) {
            scheme = this.scheme;
            host = this.host;
            port = this.port;
        }
        if (scheme != null && host != null) {
            HttpUrl newUrl = request.url().newBuilder().scheme(scheme).host(host).port(port).build();
            request = request.newBuilder().url(newUrl).build();
        }

        return chain.proceed(request);
    }
}
