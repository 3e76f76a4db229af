package insta360.melsatra.com.sdk.support.utils;

/**
 * <p>Operations on {@link String} that are
 * <code>null</code> safe.</p>
 *
 */
public class StringUtils {

    /**
     * <p>Checks if a CharSequence ends with a specified suffix, ignoring case.</p>
     *
     * <p>
     * Nulls are handled without exceptions. Two <code>null</code>
     * references are considered to be equal. The comparison is case insensitive
     */
    public static boolean endsWithIgnoreCase(final CharSequence str, final CharSequence suffix) {
        if (str == null || suffix == null) {
            // Two nulls count as equal and one null against a string does not, so (null, null)
            // gives true and ("a.insv", null) gives false.
            return str == suffix;
        }
        // A suffix longer than the text can never match, and this check also keeps the offset
        // below from going negative.
        if (suffix.length() > str.length()) {
            return false;
        }
        final int strOffset = str.length() - suffix.length();
        return regionMatches(str, strOffset, suffix, suffix.length());
    }

    static boolean regionMatches(final CharSequence cs, final int thisStart, final CharSequence substring, final int length) {
        // When both are Strings the JDK method does the case-insensitive compare directly, and the
        // loop below is skipped.
        if (cs instanceof String && substring instanceof String) {
            return ((String) cs).regionMatches(true, thisStart, (String) substring, 0, length);
        }
        int index1 = thisStart;
        int index2 = 0;
        int tmpLen = length;

        // Extract these first so we detect NPEs the same as the java.lang.String version
        final int srcLen = cs.length() - thisStart;
        final int otherLen = substring.length();

        // Check for invalid parameters
        if (thisStart < 0 || length < 0 || srcLen < length || otherLen < length) {
            return false;
        }

        // Check that the regions are equal
        while (tmpLen-- > 0) {
            final char c1 = cs.charAt(index1++);
            final char c2 = substring.charAt(index2++);

            if (c1 == c2) {
                continue;
            }

            // The same check as in String.regionMatches():
            if (Character.toUpperCase(c1) != Character.toUpperCase(c2) && Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
                return false;
            }
        }

        return true;
    }

    /**
     * <p>Checks if a String is null, empty ("") or only made of characters
     * that {@link String#trim()} removes.</p>
     *
     */
    public static boolean isBlank(final String text) {
        return text == null || text.trim().length() == 0;
    }

}
