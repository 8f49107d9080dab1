/*
 * Pairs a type descriptor with both directions of conversion: serialize writes a value through an
 * encoder, and deserialize reads one back.
 */
package unnamed;

public interface ValueSerializer {
    TypeDescriptor getDescriptor();

    void serialize(ValueEncoder encoder, Object value);

    Object deserialize(ValueDecoder decoder);
}
