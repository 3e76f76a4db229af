/*
 * Checks WebViewActivity under Robolectric in its two modes, chosen by the withAuth flag that page
 * passes to newIntent. Without auth, a published tour loads in embed mode with BaseWebViewClient
 * and can be shared. With auth, the page loads in app mode through InterceptingWebViewClient, and
 * the test calls its shouldInterceptRequest directly with requests built by request. The replay
 * test replaces the JVM-wide ProxySelector and restores it in finally. The last test calls the
 * client's URL override directly, then removes the active network to reach the no-internet dialog.
 */
package co.galbelor.app.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import co.galbelor.app.Launcher;
import co.galbelor.app.R;
import co.galbelor.app.SignedIn;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app web page: a tour shown and shared, and the signed-in mode's replay, bridge and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {

    /** A request the page makes, as the WebView hands it to its client. */
    private static WebResourceRequest request(String method, String url) {
        // Each built request is a main-frame request, not a redirect and without a gesture, and it
        // always carries a JSON Content-Type header. It has no body; the body reaches the client
        // through the bridge instead.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Collections.singletonMap("Content-Type", "application/json"); }
        };
    }

    private static Activity page(String url, boolean withAuth) throws InterruptedException {
        // The title is always "Casa Verde", and Launcher.follow returns whatever activity the
        // Intent ends on.
        return Launcher.follow(WebViewActivity.newIntent(RuntimeEnvironment.getApplication(), url, "Casa Verde", withAuth, null));
    }

    @Test
    public void aTourOpensInTheWebPageAndItsAddressIsShared() throws Exception {
        long houseId = standin.Backend.addHouse(SignedIn.premiumUser(), "Casa Verde");
        // The house is published before the app launches; the first list row's start-tour icon is
        // then tapped.
        SignedIn.api("POST", "housedraft/" + houseId + "/publish_or_update/", "{}");
        Activity list = Launcher.launch();
        ((RecyclerView) list.findViewById(R.id.rv_housesList)).getChildAt(0).findViewById(R.id.iv_start_tour).performClick();
        Activity page = Launcher.next();

        String tour = standin.Backend.ROOT + "viewer/" + houseId + "/";
        WebView web = page.findViewById(R.id.web_view);
        // In embed mode the activity appends this query to the tour address before loading it.
        assertEquals(tour + "?viewMode=embed&hideFullscreen&showVR", shadowOf(web).getLastLoadedUrl());
        assertEquals(BaseWebViewClient.class, shadowOf(web).getWebViewClient().getClass());
        shadowOf(page).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share chooser wraps the send Intent in EXTRA_INTENT, so the text is read from the
        // inner Intent.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // startsWith allows the shared text to carry more after the address.
        assertTrue(shared, shared.startsWith(tour + "?viewMode=embed&hideFullscreen&showVR"));
    }

    @Test
    public void aSignedInPageReplaysTheEditorsRequestsWithTheTokenAndTheBridgedBody() throws Exception {
        long houseId = standin.Backend.addHouse(SignedIn.premiumUser(), "Casa Verde");
        long floorId = SignedIn.api("POST", "floordraft/", "{\"name\":\"Ground floor\",\"house_id\":" + houseId + "}").get("id").getAsLong();
        long viewId = SignedIn.api("POST", "viewdraft/", "{\"name\":\"Kitchen\",\"floor_id\":" + floorId + ",\"image\":\"s3://b/k.jpg\"}").get("id").getAsLong();
        // The editor's and viewer's hosts reach the backend stand-in through a proxy setting.
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(uri.getHost().endsWith(".galbelor.co")
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", standin.Backend.PORT)) : Proxy.NO_PROXY);
            }

            // Failed connections are ignored here and surface through the request that made them.
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            Activity page = page(standin.Backend.ROOT + "viewdraft/" + viewId + "/", true);
            WebView web = page.findViewById(R.id.web_view);
            // With auth the address gets "?viewMode=app", and no share item is offered.
            assertEquals(standin.Backend.ROOT + "viewdraft/" + viewId + "/?viewMode=app", shadowOf(web).getLastLoadedUrl());
            assertNull(shadowOf(page).getOptionsMenu().findItem(R.id.menu_share));
            InterceptingWebViewClient client = (InterceptingWebViewClient) shadowOf(web).getWebViewClient();

            // The viewer GET is answered by the client itself, and the body is read fully as
            // UTF-8. It has to carry the bridge call and the view's name as the backend stores it.
            String html = new String(client.shouldInterceptRequest(web, request("GET", "http://viewer.galbelor.co/viewdraft/" + viewId + "/")).getData().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("interception.customAjax") && html.contains("<h1>Kitchen</h1>"));

            ((JsBridge) shadowOf(web).getJavascriptInterface("interception")).customAjax("{\"name\":\"Attic\",\"house_id\":" + houseId + "}");
            client.shouldInterceptRequest(web, request("POST", "http://editor.galbelor.co/api/v4/floordraft/"));
            // Two floors means the bridged "Attic" was created next to "Ground floor".
            assertEquals(2, standin.Backend.house(houseId).get("floors_count").getAsInt());

            client.shouldInterceptRequest(web, request("PATCH", "http://editor.galbelor.co/api/v4/targetdraft/1/"));
            // A PATCH to a targetdraft address sets RESULT_OK on the page.
            assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        } finally {
            // The saved default is restored whatever happens, so later tests resolve hosts
            // normally.
            ProxySelector.setDefault(system);
        }
    }

    @Test
    public void aLoginPageOrNoNetworkShowsItsDialog() throws Exception {
        SignedIn.premiumUser();
        Activity page = page(standin.Backend.ROOT + "viewdraft/1/", true);
        WebView web = page.findViewById(R.id.web_view);
        // An ordinary draft address is loaded as it is.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, standin.Backend.ROOT + "viewdraft/2/");
        assertEquals(standin.Backend.ROOT + "viewdraft/2/", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, standin.Backend.ROOT + "login/?next=/viewdraft/2/");
        // A login address is not loaded: the last loaded address stays viewdraft/2, and an error
        // dialog opens instead.
        assertEquals(standin.Backend.ROOT + "viewdraft/2/", shadowOf(web).getLastLoadedUrl());
        Activity dialog = Launcher.next();
        assertTrue(Launcher.visibleText(dialog).contains(page.getString(R.string.web_view_error_message_load_failed)));
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        // Returning the dialog's result makes the page finish.
        Launcher.returnResult(page, dialog);
        assertTrue(page.isFinishing());

        Context app = RuntimeEnvironment.getApplication();
        // With no active network, following the page Intent ends on the no-internet dialog, not on
        // the web page.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dialog = page(standin.Backend.ROOT + "viewer/1/", false);
        assertTrue(Launcher.visibleText(dialog).contains(app.getString(R.string.common_label_no_internet_instruction)));
    }
}
