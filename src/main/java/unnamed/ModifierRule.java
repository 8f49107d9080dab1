/*
 * Pairs a meta-state mask with the KeyRule array that sets it; the array is kept as passed.
 */
package unnamed;

/** A meta-state mask and the keys that set it. */
public final class ModifierRule {
    public final int mask;
    public final KeyRule[] keys;

    public ModifierRule(int mask, KeyRule[] keys) {
        this.mask = mask;
        this.keys = keys;
    }
}
