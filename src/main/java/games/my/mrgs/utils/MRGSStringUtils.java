/*
 * Null and zero-length text both count as empty.
 */
package games.my.mrgs.utils;

public final class MRGSStringUtils {

    private MRGSStringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
