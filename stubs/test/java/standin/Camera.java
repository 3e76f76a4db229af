// Stand-in for the 360 camera (not the device itself): a plain OSC camera on 127.0.0.1:80 for
// the app's CameraClient, keeping its options, session and pictures in memory. It answers
// /osc/info, /osc/state, /osc/commands/execute (startSession, getOptions, setOptions, takePicture,
// getImage, delete, closeSession), /osc/commands/status and the file download, and draws each
// picture itself as a 2:1 JPEG (a room: sky, floor, four walls, and one dot per picture taken).
// It reports OSC API level 2 unless a test sets level 1, and the model "OSC Stand-in Camera" unless
// a test sets another (one with "Insta360" in it has the app hand its picture to the SDK's export).
// The app reaches it as the Wi-Fi DHCP server (a test sets that to 127.0.0.1) on the port of the
// integer resource osc_http_port.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Runs one camera from static state guarded by the class lock, so tests and request threads see
 * the same options, files, session and counters. handle reads each POST body as a JSON map and
 * chooses a reply by path, execute applies a named command to that shared state, and takePicture
 * files its results under a command id that later status requests return. start must run before
 * the app sends requests; if the port is already bound it returns without a server, and a later
 * start tries again.
 */
public final class Camera {
    public static final int PORT = 80;
    private static final Gson GSON = new Gson();
    private static final Map<String, byte[]> files = new LinkedHashMap<>();
    private static final Map<String, Object> options = new LinkedHashMap<>();
    private static final Map<String, Map<String, Object>> pending = new HashMap<>();
    private static final Map<String, Integer> polls = new HashMap<>();
    private static HttpServer server;
    private static int apiLevel = 2;
    private static String model = "OSC Stand-in Camera";
    private static String sessionId;
    private static int taken;
    private static int lastId;

    private Camera() {
    }

    /** Starts the camera once; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        resetOptions();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return; // served by the copy of this class in another Robolectric sandbox
        }
        server.createContext("/", Camera::handle);
        server.start();
    }

    /** The OSC API level that /osc/info reports: 1 (sessions, fileUri) or 2 (fileUrl). */
    public static synchronized void setApiLevel(int level) {
        apiLevel = level;
    }

    /** The model name that /osc/info reports. */
    public static synchronized void setModel(String name) {
        model = name;
    }

    /** The names of the pictures still on the camera. */
    public static synchronized List<String> files() {
        return new ArrayList<>(files.keySet());
    }

    /** The current value of a camera option, as setOptions left it. */
    public static synchronized Object option(String name) {
        return options.get(name);
    }

    private static void resetOptions() {
        options.put("captureMode", "image");
        options.put("captureModeSupport", Collections.singletonList("image"));
        options.put("exposureProgram", 2);
        options.put("exposureProgramSupport", Arrays.asList(1, 2, 4, 9));
        options.put("iso", 0);
        options.put("isoSupport", Arrays.asList(0, 100, 200, 400, 800, 1600));
        options.put("shutterSpeed", 0);
        options.put("shutterSpeedSupport", Arrays.asList(0, 0.001, 0.01, 0.1, 1));
        options.put("aperture", 2.0);
        options.put("apertureSupport", Collections.singletonList(2.0));
        options.put("whiteBalance", "auto");
        options.put("whiteBalanceSupport", Arrays.asList("auto", "daylight", "shade", "cloudy-daylight", "incandescent"));
        options.put("exposureCompensation", 0);
        options.put("exposureCompensationSupport", Arrays.asList(-1.0, -0.5, 0, 0.5, 1.0));
        options.put("exposureDelay", 0);
        options.put("exposureDelaySupport", Arrays.asList(0, 2, 5, 10));
        options.put("sleepDelay", 180);
        options.put("sleepDelaySupport", Arrays.asList(60, 180, 300, 65535));
        options.put("offDelay", 600);
        options.put("offDelaySupport", Arrays.asList(300, 600, 65535));
        options.put("hdr", "off");
        options.put("hdrSupport", Arrays.asList("off", "hdr"));
        options.put("exposureBracketSupport", Collections.singletonMap("autoMode", false));
        options.put("gyro", false);
        options.put("gyroSupport", false);
        options.put("gps", false);
        options.put("gpsSupport", false);
        options.put("imageStabilization", "off");
        options.put("imageStabilizationSupport", Collections.singletonList("off"));
        Map<String, Object> jpeg = new LinkedHashMap<>();
        jpeg.put("type", "jpeg");
        jpeg.put("width", 2048);
        jpeg.put("height", 1024);
        options.put("fileFormat", jpeg);
        options.put("fileFormatSupport", Collections.singletonList(jpeg));
        options.put("captureInterval", 0);
        options.put("captureIntervalSupport", Collections.singletonMap("minInterval", 0));
        options.put("captureNumber", 0);
        options.put("captureNumberSupport", Collections.singletonMap("minNumber", 0));
        options.put("pollingDelay", 1);
        options.put("delayProcessingSupport", Collections.singletonList(false));
    }

    private static void handle(HttpExchange ex) throws IOException {
        synchronized (Camera.class) {
            String path = ex.getRequestURI().getPath();
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            Map<String, Object> body = null;
            if ("POST".equals(ex.getRequestMethod())) {
                body = GSON.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), Map.class);
            }
            if (body == null) {
                body = new HashMap<>();
            }
            if (path.equals("/osc/info")) {
                json(ex, 200, info());
            } else if (path.equals("/osc/state")) {
                json(ex, 200, state(host));
            } else if (path.equals("/osc/commands/execute")) {
                execute(ex, host, (String) body.get("name"), (Map<String, Object>) body.get("parameters"));
            } else if (path.equals("/osc/commands/status")) {
                String id = String.valueOf(body.get("id"));
                if (!pending.containsKey(id)) {
                    error(ex, "camera.status", "invalidParameterValue", "No command " + id);
                } else {
                    // A picture is still being made at the first status request, and done from the next.
                    boolean done = polls.merge(id, 1, Integer::sum) > 1;
                    Map<String, Object> reply = reply("camera.takePicture", done ? "done" : "inProgress", done ? pending.get(id) : null);
                    reply.put("id", id);
                    if (!done) {
                        reply.put("progress", Collections.singletonMap("completion", 0.5));
                    }
                    json(ex, 200, reply);
                }
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                send(ex, 200, "image/jpeg", files.get(path.substring(7)));
            } else {
                send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static Map<String, Object> info() {
        Map<String, Object> endpoints = new LinkedHashMap<>();
        endpoints.put("httpPort", server.getAddress().getPort());
        endpoints.put("httpUpdatesPort", server.getAddress().getPort());
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("manufacturer", "Stand-in");
        info.put("model", model);
        info.put("serialNumber", "SI0001");
        info.put("firmwareVersion", "1.0." + apiLevel);
        info.put("supportUrl", "http://127.0.0.1/");
        info.put("gps", false);
        info.put("gyro", false);
        info.put("uptime", 60);
        info.put("api", Arrays.asList("/osc/info", "/osc/state", "/osc/commands/execute", "/osc/commands/status"));
        info.put("endpoints", endpoints);
        info.put("apiLevel", Collections.singletonList(apiLevel));
        return info;
    }

    private static Map<String, Object> state(String host) {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("batteryLevel", Math.max(0.1, 1.0 - 0.05 * taken));
        state.put("storageUri", host + "/files/");
        state.put("sessionId", sessionId);
        state.put("storageChanged", false);
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("fingerprint", "FIG_" + taken + "_" + files.size() + "_" + sessionId);
        response.put("state", state);
        return response;
    }

    private static void execute(HttpExchange ex, String host, String name, Map<String, Object> params) throws IOException {
        if (params == null) {
            params = new HashMap<>();
        }
        Map<String, Object> results = new LinkedHashMap<>();
        switch (String.valueOf(name)) {
            case "camera.startSession":
                sessionId = "SID_" + String.format("%04d", ++lastId);
                results.put("sessionId", sessionId);
                results.put("timeout", params.containsKey("timeout") ? ((Number) params.get("timeout")).intValue() : 180);
                break;
            case "camera.closeSession":
                sessionId = null;
                break;
            case "camera.getOptions":
                Map<String, Object> values = new LinkedHashMap<>();
                for (Object option : (List<Object>) params.getOrDefault("optionNames", new ArrayList<>())) {
                    // Unknown option names are skipped here, so the reply just lacks them, whereas
                    // an OSC camera answers getOptions naming an unknown option with an
                    // invalidParameterName error.
                    if (options.containsKey(option)) {
                        values.put((String) option, options.get(option));
                    }
                }
                results.put("options", values);
                break;
            case "camera.setOptions":
                // Every name and value is stored as given, with no check against the matching
                // Support lists, whereas an OSC camera rejects an unsupported value with
                // invalidParameterValue.
                options.putAll((Map<String, Object>) params.getOrDefault("options", new HashMap<>()));
                break;
            case "camera.takePicture":
                // Any sessionId parameter is ignored, so a picture is taken with or without an
                // open session, whereas an API level 1 camera requires the session from
                // startSession.
                String file = String.format("100STAND/IMG_%04d.JPG", ++taken);
                files.put(file, picture());
                results.put(apiLevel == 1 ? "fileUri" : "fileUrl", apiLevel == 1 ? file : host + "/files/" + file);
                String id = String.valueOf(++lastId);
                pending.put(id, results);
                Map<String, Object> reply = reply(name, "inProgress", null);
                reply.put("id", id);
                reply.put("progress", Collections.singletonMap("completion", 0.0));
                json(ex, 200, reply);
                return;
            case "camera.getImage":
                byte[] image = files.get(String.valueOf(params.get("fileUri")));
                if (image == null) {
                    error(ex, name, "invalidParameterValue", "No file " + params.get("fileUri"));
                } else {
                    send(ex, 200, "image/jpeg", image);
                }
                return;
            case "camera.delete":
                List<Object> names = params.containsKey("fileUri") ? Collections.singletonList(params.get("fileUri"))
                        : (List<Object>) params.getOrDefault("fileUrls", new ArrayList<>());
                List<String> left = new ArrayList<>();
                for (Object each : names) {
                    String key = String.valueOf(each);
                    key = key.contains("/files/") ? key.substring(key.indexOf("/files/") + 7) : key;
                    if (files.remove(key) == null) {
                        left.add(String.valueOf(each));
                    }
                }
                if (params.containsKey("fileUrls")) {
                    results.put("fileUrls", left);
                } else if (!left.isEmpty()) {
                    error(ex, name, "invalidParameterValue", "No file " + left.get(0));
                    return;
                }
                break;
            default:
                error(ex, String.valueOf(name), "unknownCommand", "Unknown command " + name);
                return;
        }
        json(ex, 200, reply(name, "done", results));
    }

    private static Map<String, Object> reply(String name, String state, Map<String, Object> results) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("name", name);
        reply.put("state", state);
        if (results != null && !results.isEmpty()) {
            reply.put("results", results);
        }
        return reply;
    }

    /** Draws the picture: an equirectangular room sized by the fileFormat option. */
    private static byte[] picture() throws IOException {
        Map<String, Object> format = (Map<String, Object>) options.get("fileFormat");
        int width = ((Number) format.get("width")).intValue();
        int height = ((Number) format.get("height")).intValue();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(70, 130, 220), 0, height / 2f, new Color(200, 225, 250)));
        g.fillRect(0, 0, width, height / 2);
        g.setColor(new Color(150, 110, 70));
        g.fillRect(0, height / 2, width, height - height / 2);
        Color[] walls = {new Color(220, 80, 70), new Color(90, 180, 90), new Color(240, 200, 60), new Color(150, 90, 190)};
        for (int i = 0; i < 4; i++) {
            g.setColor(walls[i]);
            g.fillRect(i * width / 4 + width / 32, height / 3, width / 4 - width / 16, height / 3);
            g.setColor(Color.WHITE);
            g.fillRect(i * width / 4 + width / 10, height / 3 + height / 12, width / 20, height / 4 - height / 12);
        }
        g.setColor(Color.BLACK);
        for (int i = 0; i < taken; i++) {
            g.fillOval(width / 64 + i * width / 48, height * 7 / 8, width / 64, width / 64);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static void error(HttpExchange ex, String name, String code, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        Map<String, Object> reply = reply(name, "error", null);
        reply.put("error", error);
        json(ex, 400, reply);
    }

    private static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json;charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
