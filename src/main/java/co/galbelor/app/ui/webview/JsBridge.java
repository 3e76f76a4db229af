package co.galbelor.app.ui.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import java.nio.charset.StandardCharsets;

/**
 * The page side of InterceptingWebViewClient, exposed to scripts as "interception". A WebView does
 * not hand request bodies to shouldInterceptRequest, so the injected script reports each XHR body
 * here before it is sent, and the client attaches it to the request it replays.
 */
public class JsBridge {

    public static class PendingRequest {
        public final String body;

        PendingRequest(String body) {
            this.body = body;
        }
    }

    public static class BridgeEvent {
        public final String name;

        BridgeEvent(String name) {
            this.name = name;
        }
    }

    private static final String SCRIPT = "<script>(function(){"
            + "var send=XMLHttpRequest.prototype.send;"
            + "XMLHttpRequest.prototype.send=function(body){"
            + "interception.customAjax(body==null?null:String(body));"
            + "return send.apply(this,arguments);};"
            + "window.addEventListener('load',function(){interception.event('load');});"
            + "})();</script>";

    private final InterceptingWebViewClient client;

    public JsBridge(InterceptingWebViewClient client) {
        this.client = client;
    }

    @JavascriptInterface
    public void customAjax(String body) {
        client.setPendingRequest(new PendingRequest(body));
    }

    @JavascriptInterface
    public void event(String name) {
        client.onBridgeEvent(new BridgeEvent(name));
    }

    /**
     * Returns the page with the bridge script placed first in its head, or before everything when
     * it has no head.
     */
    static String injectScript(Context context, byte[] html) {
        String page = new String(html, StandardCharsets.UTF_8);
        int head = page.toLowerCase().indexOf("<head>");
        if (head < 0) {
            return SCRIPT + page;
        }
        int at = head + "<head>".length();
        return page.substring(0, at) + SCRIPT + page.substring(at);
    }
}
