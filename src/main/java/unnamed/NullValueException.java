/*
 * A NullPointerException subclass with a message, so any handler for NullPointerException also
 * catches it.
 */
package unnamed;

public final class NullValueException extends NullPointerException {
    public NullValueException(String message) {
        super(message);
    }
}
