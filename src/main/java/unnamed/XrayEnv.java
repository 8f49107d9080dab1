/*
 * Holds three text settings and serializes them as an object with fields assetPath, certPath and
 * tunFd. The Companion serves as the serializer itself. Its descriptor is built once in a static
 * block and shared by every call. The field order in the descriptor, the values array, the
 * constructor call and serialize must all stay the same, because positions tie them together.
 */
package unnamed;

/** The core config's env: asset and cert folders, and the TUN descriptor as decimal text. */
public final class XrayEnv {
    public static final Companion Companion = new Companion();

    public final String assetPath;
    public final String certPath;
    public final String tunFd;

    public XrayEnv(String assetPath, String certPath, String tunFd) {
        this.assetPath = assetPath;
        this.certPath = certPath;
        this.tunFd = tunFd;
    }

    public static final class Companion implements FieldSerializer {
        private static final GeneratedTypeDescriptor descriptor;

        static {
            // The fields are added in the order whose positions the code below uses as indices 0,
            // 1 and 2.
            GeneratedTypeDescriptor desc = new GeneratedTypeDescriptor("XrayEnv", null, 3);
            desc.addField("assetPath", true);
            desc.addField("certPath", true);
            desc.addField("tunFd", true);
            descriptor = desc;
        }

        public KSerializer serializer() {
            return this;
        }

        @Override
        public Object deserialize(ValueDecoder decoder) {
            ObjectDecoder input = decoder.beginDecoding(descriptor);
            // Fields absent from the input stay null in the array, and the env is still built. For
            // example, input holding only certPath gives XrayEnv(null, certPath, null).
            String[] values = new String[3];
            // nextFieldIndex returns -1 when the object has no more fields. Fields may arrive in
            // any order, since each value is stored by its index.
            for (int index = input.nextFieldIndex(descriptor); index != -1; index = input.nextFieldIndex(descriptor)) {
                values[index] = input.readString(descriptor);
            }
            input.endDecoding(descriptor);
            return new XrayEnv(values[0], values[1], values[2]);
        }

        @Override
        public void serialize(ValueEncoder encoder, Object value) {
            XrayEnv env = (XrayEnv) value;
            ObjectEncoder output = encoder.beginEncoding(descriptor);
            // Written in the same order as the descriptor's fields.
            output.writeString(descriptor, env.assetPath);
            output.writeString(descriptor, env.certPath);
            output.writeString(descriptor, env.tunFd);
            output.endEncoding(descriptor);
        }

        @Override
        public ValueSerializer[] childSerializers() {
            // One StringCodec per field, listed in field order.
            return new ValueSerializer[]{StringCodec.INSTANCE, StringCodec.INSTANCE, StringCodec.INSTANCE};
        }

        @Override
        public TypeDescriptor getDescriptor() {
            return descriptor;
        }
    }
}
