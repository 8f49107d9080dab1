/*
 * Passes strings straight through the encoder and decoder. It has no descriptor, and serializing a
 * value that is not a String throws ClassCastException.
 */
package unnamed;

public final class StringCodec implements KSerializer {
    public static final StringCodec INSTANCE = new StringCodec();

    @Override
    public TypeDescriptor getDescriptor() {
        return null;
    }

    @Override
    public void serialize(ValueEncoder encoder, Object value) {
        encoder.encodeString((String) value);
    }

    @Override
    public Object deserialize(ValueDecoder decoder) {
        return decoder.decodeString();
    }
}
