/*
 * A stateless serializer, shared through one instance, that writes and reads a value as a single
 * boolean and reports no type descriptor.
 */
package unnamed;

public final class BooleanCodec implements KSerializer {
    public static final BooleanCodec INSTANCE = new BooleanCodec();

    @Override
    public TypeDescriptor getDescriptor() {
        return null;
    }

    @Override
    public void serialize(ValueEncoder encoder, Object value) {
        // The cast and unboxing mean a null value or a non-Boolean value throws here.
        encoder.encodeBoolean((Boolean) value);
    }

    @Override
    public Object deserialize(ValueDecoder decoder) {
        return decoder.decodeBoolean();
    }
}
