/*
 * Holds four port numbers for plain and secure access; only the HTTP port has a getter.
 */
package co.galbelor.app.data.models;

public class Endpoint {
    private int httpPort;
    private int httpUpdatesPort;
    private int httpsPort;
    private int httpsUpdatesPort;

    public int getHttpPort() {
        return httpPort;
    }
}
