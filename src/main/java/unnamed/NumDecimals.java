/*
 * Gives callers an entry point named illegalState that passes its message straight to the
 * inherited fail.
 */
package unnamed;

public abstract class NumDecimals extends Errors {
    public static void illegalState(String message) {
        fail(message);
    }
}
