/*
 * Routes requests for four fixed editor and viewer hosts through OkHttp instead of the WebView's
 * own loader. Each such request keeps the WebView's headers and gets the extra headers given at
 * construction. Any pending body from the bridge is attached, and HTML responses get a script
 * injected by JsBridge. Requests for any other host, and any request that fails, fall back to the
 * superclass, which lets the WebView load them normally. A navigation clears the pending body
 * before the base client decides how to load the link.
 */
package co.galbelor.app.ui.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import co.galbelor.app.AppUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class InterceptingWebViewClient extends BaseWebViewClient {

    /**
     * One client is reused for every intercepted request.
     */
    private OkHttpClient client = new OkHttpClient();

    // headers added to every intercepted request
    private HashMap<String, String> extraHeaders = new HashMap<String, String>();

    // javascript interplay handled in JsBridge
    private JsBridge jsBridge = null;

    /**
     * Once set, the body is sent with every intercepted request until a navigation clears it.
     */
    private JsBridge.PendingRequest pendingRequest = null;

    public InterceptingWebViewClient(Context context, WebView webView, WebViewPresenter presenter, Map<String, String> extraHeaders) {
        super(context, webView, presenter);
        this.jsBridge = new JsBridge(this);
        // The bridge is registered as "interception" before the fragment loads any page, so the
        // first page can already call it.
        webView.addJavascriptInterface(jsBridge, "interception");

        // The entries are copied, so later changes to the caller's map do not reach this client. A
        // null map leaves the extra headers empty.
        if (extraHeaders != null) this.extraHeaders.putAll(extraHeaders);
    }

    public void setPendingRequest(JsBridge.PendingRequest request) {
        this.pendingRequest = request;
    }

    public void onBridgeEvent(JsBridge.BridgeEvent event) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        try {
            // a non-GET request to a draft means the result has to be reported back
            if (request.getUrl().toString().contains("targetdraft/") && !"GET".equals(request.getMethod())) {
                if (presenter != null) presenter.notifyResultOk();
            }

            String url = request.getUrl().toString().trim();
            String host = request.getUrl().getHost();

            // Hosts are compared ignoring case. A null host, such as on a data URL, skips
            // interception.
            if (host != null
                    && ("editor.galbelor.co".equalsIgnoreCase(host)
                    || "viewer.galbelor.co".equalsIgnoreCase(host)
                    || "editor-test.galbelor.co".equalsIgnoreCase(host)
                    || "viewer-test.galbelor.co".equalsIgnoreCase(host))) {
                Request.Builder requestBuilder = new Request.Builder();

                requestBuilder.url(url);

                // addHeader appends rather than replaces, so a name present in both maps is sent
                // twice, first with the page's value and then with the extra one.
                for (Map.Entry<String, String> entrySet : request.getRequestHeaders().entrySet()) {
                    requestBuilder.addHeader(entrySet.getKey(), entrySet.getValue());
                }

                for (Map.Entry<String, String> entrySet : extraHeaders.entrySet()) {
                    requestBuilder.addHeader(entrySet.getKey(), entrySet.getValue());
                }

                RequestBody requestBody = null;
                if (pendingRequest != null && pendingRequest.body != null) {
                    // The WebView's request does not expose its own body, so the pending bridge
                    // body, encoded as UTF-8, is the only body that can be sent.
                    requestBody = RequestBody.create(pendingRequest.body.getBytes(StandardCharsets.UTF_8));
                }
                requestBuilder.method(request.getMethod(), requestBody);

                Call call = client.newCall(requestBuilder.build());

                // The call runs synchronously on the WebView's request thread and goes through the
                // Firebase Performance wrapper, which records its timing.
                Response response = FirebasePerfOkHttpClient.execute(call);

                String contentType = response.header("Content-Type");
                if (contentType != null) {
                    // Takes the first space-separated token and drops semicolons, so "text/html;
                    // charset=utf-8" becomes "text/html".
                    contentType = contentType.split(" ")[0].replace(";", "");
                }

                byte[] original = response.body().bytes();
                // Only an exact "text/html" type is injected. Any other body, including images, is
                // passed through byte for byte.
                byte[] injected = TextUtils.equals("text/html", contentType) ? JsBridge.injectScript(context, original).getBytes(StandardCharsets.UTF_8.toString()) : original;
                InputStream inputStream = new ByteArrayInputStream(injected);

                // UTF-8 is declared for every response whatever its real encoding, and a missing
                // Content-Type is reported as "text/html".
                return new WebResourceResponse(contentType != null ? contentType : "text/html", StandardCharsets.UTF_8.toString(), inputStream);
            }
        } catch (FileNotFoundException e) {
            // Failures are logged and the request goes back to the superclass, which lets the
            // WebView load it itself.
            AppUtils.logCrashlyticsMessage("InterceptingWebViewClient", "Error 404: " + e.getMessage());
            return super.shouldInterceptRequest(view, request);
        }  catch (Exception e) {
            AppUtils.logCrashlyticsMessage("InterceptingWebViewClient", "Error: " + e.getMessage());
            return super.shouldInterceptRequest(view, request);
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The body is cleared before the base client loads the next URL, so requests for the new
        // page do not carry it.
        pendingRequest = null;  // a navigation drops the pending request body
        return super.shouldOverrideUrlLoading(view, url);
    }
}
