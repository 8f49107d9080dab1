/*
 * Stores the argument count given at construction; the value never changes afterwards.
 */
package unnamed;

/** A function object of a fixed number of arguments. */
public abstract class TransformBase {
    public final int arity;

    public TransformBase(int arity) {
        this.arity = arity;
    }
}
