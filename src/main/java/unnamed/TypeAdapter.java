/*
 * Records the Class it was created for; the field is fixed at construction.
 */
package unnamed;

/** Converts values of one type. */
public final class TypeAdapter {
    public final Class type;

    public TypeAdapter(Class type) {
        this.type = type;
    }
}
