/*
 * Stand-in for the sign-in server (the OAuth2 server behind AppAuth), not the real service. It
 * listens on https://127.0.0.1:8091 (AppAuth's default connection builder refuses plain http) with
 * a self-signed certificate that keytool makes at start, and makes this JVM's HttpsURLConnection
 * trust it. Endpoints: /o/authorize/ (code flow: a login form that redirects to the redirect URI
 * with code and state) and /o/token/ (grants password, authorization_code and refresh_token). It
 * issues tokens, kept in memory, for the users that the backend stand-in holds; the backend checks
 * Bearer tokens against them. Client ids and secrets are not checked.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class SignIn {

    public static final int PORT = 8091;
    public static final String ROOT = "https://127.0.0.1:" + PORT;
    public static final String AUTHORIZE_PATH = "/o/authorize/";
    public static final String TOKEN_PATH = "/o/token/";

    private static final long EXPIRES_IN = 36000;

    /** token or code -> user id */
    private static final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private static final Map<String, Long> refreshTokens = new ConcurrentHashMap<>();
    private static final Map<String, Long> codes = new ConcurrentHashMap<>();

    private static HttpsServer server;

    private SignIn() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            SSLContext ssl = Tls.context();
            HttpsServer created = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            created.setHttpsConfigurator(new HttpsConfigurator(ssl));
            created.createContext(AUTHORIZE_PATH, SignIn::authorize);
            created.createContext(TOKEN_PATH, SignIn::token);
            created.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "standin-signin");
                thread.setDaemon(true);
                return thread;
            }));
            daemon(created::start);
            server = created;
        } catch (Exception e) {
            throw new IllegalStateException("sign-in stand-in did not start", e);
        }
    }

    /** Runs the start on a daemon thread, so the server's dispatcher never keeps the JVM alive. */
    static void daemon(Runnable start) throws InterruptedException {
        Thread starter = new Thread(start, "standin-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /** Issues a token pair for a user the backend holds, as a grant would: {access, refresh}. */
    public static String[] issueTokens(long userId) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, userId);
        refreshTokens.put(refresh, userId);
        return new String[] {access, refresh};
    }

    /** Lets every access token lapse, so the next API call answers 401; refresh tokens stay. */
    public static void expireAccessTokens() {
        accessTokens.clear();
    }

    static void clear() {
        accessTokens.clear();
        refreshTokens.clear();
        codes.clear();
    }

    /** The user id behind an "Authorization: Bearer ..." header, or null. */
    static Long userFor(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        return accessTokens.get(authorization.substring(7));
    }

    private static void token(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "application/json", "{}");
            return;
        }
        Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String grant = form.getOrDefault("grant_type", "");
        Long user;
        if ("password".equals(grant)) {
            user = Backend.checkLogin(form.get("username"), form.get("password"));
        } else if ("authorization_code".equals(grant)) {
            user = form.get("code") == null ? null : codes.remove(form.get("code"));
        } else if ("refresh_token".equals(grant)) {
            user = form.get("refresh_token") == null ? null : refreshTokens.remove(form.get("refresh_token"));
        } else {
            send(ex, 400, "application/json", "{\"error\":\"unsupported_grant_type\"}");
            return;
        }
        if (user == null || !Backend.hasUser(user)) {
            send(ex, 400, "application/json",
                    "{\"error\":\"invalid_grant\",\"error_description\":\"Invalid credentials given.\"}");
            return;
        }
        String[] tokens = issueTokens(user);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", tokens[0]);
        reply.addProperty("token_type", "Bearer");
        reply.addProperty("expires_in", EXPIRES_IN);
        reply.addProperty("refresh_token", tokens[1]);
        reply.addProperty("scope", form.getOrDefault("scope", "read write drafts publish"));
        send(ex, 200, "application/json", reply.toString());
    }

    /**
     * GET shows a login form that carries the request's parameters; its POST checks the user and
     * redirects to redirect_uri with a one-time code and the state.
     */
    private static void authorize(HttpExchange ex) throws IOException {
        Map<String, String> params = form(ex.getRequestURI().getRawQuery());
        boolean posted = "POST".equals(ex.getRequestMethod());
        if (posted) {
            params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String redirect = params.get("redirect_uri");
        if (redirect == null) {
            send(ex, 400, "text/html", "<p>redirect_uri is missing</p>");
            return;
        }
        String state = params.get("state") == null ? "" : "&state=" + enc(params.get("state"));
        String separator = redirect.contains("?") ? "&" : "?";
        if (!"code".equals(params.get("response_type"))) {
            redirect(ex, redirect + separator + "error=unsupported_response_type" + state);
            return;
        }
        Long user = posted ? Backend.checkLogin(params.get("username"), params.get("password")) : null;
        if (user != null) {
            String code = UUID.randomUUID().toString().replace("-", "");
            codes.put(code, user);
            redirect(ex, redirect + separator + "code=" + code + state);
            return;
        }
        StringBuilder page = new StringBuilder("<html><body>");
        if (posted) {
            page.append("<p>Invalid credentials given.</p>");
        }
        page.append("<form method=\"post\" action=\"").append(AUTHORIZE_PATH).append("\">");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!entry.getKey().equals("username") && !entry.getKey().equals("password")) {
                page.append("<input type=\"hidden\" name=\"").append(html(entry.getKey()))
                        .append("\" value=\"").append(html(entry.getValue())).append("\">");
            }
        }
        page.append("<input name=\"username\"><input type=\"password\" name=\"password\">")
                .append("<button type=\"submit\">Sign in</button></form></body></html>");
        send(ex, 200, "text/html", page.toString());
    }

    static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String html(String value) {
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/html", "");
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
