/*
 * Exposes concat3 under the name concat, with the same results.
 */
package unnamed;

public abstract class TextUtil extends StringUtils {
    public static String concat(String first, String second, String third) {
        return concat3(first, second, third);
    }
}
