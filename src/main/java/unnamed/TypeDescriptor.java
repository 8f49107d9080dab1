/*
 * Maps field indices to names and back; the serializers work by index.
 */
package unnamed;

/** Names a serialized type's fields by index. */
public interface TypeDescriptor {
    String getElementName(int index);

    /** -1 for a name the type does not have. */
    int getElementIndex(String name);
}
