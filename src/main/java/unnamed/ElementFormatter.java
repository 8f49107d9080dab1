/*
 * Converts one boxed Byte into its hex text.
 */
package unnamed;

/** Formats a byte as two lower-case hex digits. */
public final class ElementFormatter implements Transform {
    public final int kind;

    public ElementFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object transform(Object input) {
        // The mask makes negative bytes print as two digits; for example, -1 gives ff, not
        // ffffffff.
        return String.format("%02x", ((Byte) input) & 0xff);
    }
}
