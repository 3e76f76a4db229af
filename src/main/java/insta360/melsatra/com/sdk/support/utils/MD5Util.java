package insta360.melsatra.com.sdk.support.utils;

import okio.ByteString;

public class MD5Util {
    /**
     * The MD5 of the text's UTF-8 bytes, in lower-case hex.
     */
    public static String getMD5String(String text) {
        return ByteString.encodeUtf8(text).md5().hex();
    }
}
