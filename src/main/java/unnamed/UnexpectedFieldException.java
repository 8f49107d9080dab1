/*
 * An IllegalArgumentException whose message carries the offending field index.
 */
package unnamed;

public final class UnexpectedFieldException extends IllegalArgumentException {
    public UnexpectedFieldException(int index) {
        super("An unknown field for index " + index);
    }
}
