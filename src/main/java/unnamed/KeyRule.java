/*
 * Holds two final long key codes that never change after construction.
 */
package unnamed;

/** A physical key and the logical key it gives. */
public final class KeyRule {
    public final long physicalKey;
    public final long logicalKey;

    public KeyRule(long physicalKey, long logicalKey) {
        this.physicalKey = physicalKey;
        this.logicalKey = logicalKey;
    }
}
