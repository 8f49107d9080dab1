/*
 * Base for types that hold one Converter, fixed at construction and exposed as a public field.
 */
package unnamed;

/** Adapts values through its converter. */
public abstract class AbstractAdapter {
    public final Converter function;

    public AbstractAdapter(Converter function) {
        this.function = function;
    }
}
