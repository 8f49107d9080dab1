/*
 * Wraps one value, fixed at construction.
 */
package unnamed;

/** An entry of a GrowableAtomicArray. */
public final class Node {
    public final Object value;

    public Node(Object value) {
        this.value = value;
    }
}
