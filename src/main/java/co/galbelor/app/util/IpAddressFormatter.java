package co.galbelor.app.util;

public class IpAddressFormatter {
    public static String formatIpAddress(int ipAddress) {
        // The unsigned shift and the 0xff mask keep each part within 0–255, even when the int is
        // negative.
        return (ipAddress & 0xff) + "."
                + (ipAddress >>> 8 & 0xff) + "."
                + (ipAddress >>> 16 & 0xff) + "."
                + (ipAddress >>> 24 & 0xff);
    }
}
