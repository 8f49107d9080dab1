/*
 * Wraps one name string, set once at construction.
 */
package unnamed;

public final class FieldKey {
    public final String name;

    public FieldKey(String name) {
        this.name = name;
    }
}
