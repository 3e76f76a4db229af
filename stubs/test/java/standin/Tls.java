/*
 * Builds one SSLContext on first call and returns that same cached context afterwards; the
 * keytool-made PKCS12 store feeds both its key and trust managers, so default HttpsURLConnection
 * sockets trust only that certificate.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Part of the stand-ins: the one certificate for 127.0.0.1 that the HTTPS stand-ins (sign-in,
 * file storage) serve, made by the JDK's keytool at first use. This JVM's HttpsURLConnection is
 * set to trust it.
 */
final class Tls {

    private static SSLContext context;

    private Tls() {
    }

    static synchronized SSLContext context() throws Exception {
        if (context != null) {
            return context;
        }
        char[] pass = "standin".toCharArray();
        File file = File.createTempFile("standin", ".p12");
        file.delete();
        file.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, pass);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, pass);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext created = SSLContext.getInstance("TLS");
        created.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(created.getSocketFactory());
        context = created;
        return created;
    }
}
