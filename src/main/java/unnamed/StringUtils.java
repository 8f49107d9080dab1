/*
 * Small string helpers built on java.lang.String; each result follows String's own behaviour.
 */
package unnamed;

public abstract class StringUtils {
    public static boolean isBlank(CharSequence text) {
        // Null text throws, and whitespace-only text counts as blank.
        return text.toString().trim().isEmpty();
    }

    public static CharSequence trim(CharSequence text) {
        return text.toString().trim();
    }

    public static Long toLongOrNull(String text) {
        try {
            // Null, surrounding spaces or out-of-range numbers give null, e.g. "12" gives 12 but "
            // 12" gives null.
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String concat3(String first, String second, String third) {
        return first + second + third;
    }
}
