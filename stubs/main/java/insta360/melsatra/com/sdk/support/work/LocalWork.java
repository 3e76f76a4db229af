/*
 * Stand-in for the bundled SDK's local file work (see SDKApi): it only holds the file paths.
 */
package insta360.melsatra.com.sdk.support.work;

public class LocalWork {

    private final String[] urls;

    public LocalWork(String[] urls) {
        this.urls = urls;
    }
}
