// Stand-in for file storage (not the cloud service itself): the S3 bucket that PhotoSyncWorker and
// SyncingIntentService upload to, and the Cognito identity pool that hands them credentials, on
// https://127.0.0.1:8092, keeping identities and uploaded objects in memory. It answers Cognito's
// GetId and GetCredentialsForIdentity, S3's PUT object (plain or aws-chunked body), with the
// object's MD5 as its ETag, and GET of a stored object (the addresses the backend gives). The
// app's AWS clients reach it through the SDK's regions override file
// (system property com.amazonaws.regions.RegionUtils.fileOverride), which start() writes and sets:
// eu-west-1's s3 and cognito-identity endpoints become 127.0.0.1:8092. The SDK speaks HTTPS, so
// start() makes a certificate for 127.0.0.1 with the JDK's keytool and has the JVM's HTTPS
// connections trust that certificate alone, so no call leaves this machine.
package standin;

import com.amazonaws.regions.RegionUtils;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;

public final class Storage {
    public static final int PORT = 8092;
    private static final Gson GSON = new Gson();
    private static final Map<String, byte[]> objects = new LinkedHashMap<>();
    private static final Map<String, String> identities = new LinkedHashMap<>();
    private static HttpsServer server;

    private Storage() {
    }

    /** Starts the storage once and points the AWS SDK at it; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        File dir = Files.createTempDirectory("standin-storage").toFile();
        File regions = new File(dir, "regions.xml");
        String endpoint = "<Hostname>127.0.0.1:" + PORT + "</Hostname><Http>true</Http><Https>true</Https></Endpoint>";
        Files.write(regions.toPath(), ("<XmlResponse><Regions><Region><Name>eu-west-1</Name><Domain>amazonaws.com</Domain>"
                + "<Endpoint><ServiceName>s3</ServiceName>" + endpoint
                + "<Endpoint><ServiceName>cognito-identity</ServiceName>" + endpoint
                + "</Region></Regions></XmlResponse>").getBytes(StandardCharsets.UTF_8));
        System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", regions.getPath());
        RegionUtils.init();

        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return; // served by the copy of this class in another Robolectric sandbox
        }
        SSLContext tls = Tls.context();

        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", Storage::handle);
        server.start();
    }

    /** The stored objects by "bucket/key", in upload order. */
    public static synchronized Map<String, byte[]> objects() {
        return new LinkedHashMap<>(objects);
    }

    private static void handle(HttpExchange ex) throws IOException {
        synchronized (Storage.class) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String target = ex.getRequestHeaders().getFirst("X-Amz-Target");
            if ("POST".equals(ex.getRequestMethod()) && target != null) {
                cognito(ex, target.substring(target.indexOf('.') + 1), GSON.fromJson(new String(body, StandardCharsets.UTF_8), Map.class));
            } else if ("PUT".equals(ex.getRequestMethod()) && ex.getRequestURI().getPath().indexOf('/', 1) > 1) {
                if ("STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(ex.getRequestHeaders().getFirst("x-amz-content-sha256"))) {
                    body = unchunk(body);
                }
                String name = ex.getRequestURI().getPath().substring(1);
                objects.put(name, body);
                StringBuilder md5 = new StringBuilder();
                try {
                    for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                        md5.append(String.format("%02x", b));
                    }
                } catch (Exception e) {
                    throw new IOException(e);
                }
                ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
                send(ex, 200, "application/xml", new byte[0]);
            } else if ("GET".equals(ex.getRequestMethod()) && objects.containsKey(ex.getRequestURI().getPath().substring(1))) {
                send(ex, 200, "image/jpeg", objects.get(ex.getRequestURI().getPath().substring(1)));
            } else {
                send(ex, 405, "application/xml", ("<Error><Code>MethodNotAllowed</Code><Message>"
                        + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void cognito(HttpExchange ex, String action, Map<String, Object> request) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (action.equals("GetId") && request.get("IdentityPoolId") != null) {
            String pool = (String) request.get("IdentityPoolId");
            String identity = pool.substring(0, Math.max(0, pool.indexOf(':'))) + ":" + UUID.randomUUID();
            identities.put(identity, pool);
            reply.put("IdentityId", identity);
        } else if (action.equals("GetCredentialsForIdentity") && identities.containsKey(request.get("IdentityId"))) {
            Map<String, Object> credentials = new LinkedHashMap<>();
            credentials.put("AccessKeyId", "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase());
            credentials.put("SecretKey", UUID.randomUUID().toString());
            credentials.put("SessionToken", UUID.randomUUID().toString());
            credentials.put("Expiration", System.currentTimeMillis() / 1000 + 3600);
            reply.put("IdentityId", request.get("IdentityId"));
            reply.put("Credentials", credentials);
        } else {
            reply.put("__type", "ResourceNotFoundException");
            reply.put("message", action + ": no such identity pool or identity");
            send(ex, 400, "application/x-amz-json-1.1", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/x-amz-json-1.1", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** Decodes an aws-chunked body: "hex-size;chunk-signature=...\r\n" data "\r\n", up to a 0-size chunk. */
    private static byte[] unchunk(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            StringBuilder header = new StringBuilder();
            for (int c = in.read(); c != '\n'; c = in.read()) {
                if (c < 0) {
                    throw new IOException("aws-chunked body ends early");
                }
                header.append((char) c);
            }
            int size = Integer.parseInt(header.toString().split(";")[0].trim(), 16);
            if (size == 0) {
                return out.toByteArray();
            }
            byte[] chunk = new byte[size];
            in.readFully(chunk);
            out.write(chunk);
            in.readFully(new byte[2]);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
