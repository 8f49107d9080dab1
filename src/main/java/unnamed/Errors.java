/*
 * fail always throws IllegalStateException with the given message, so it never returns normally.
 */
package unnamed;

public abstract class Errors {
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
