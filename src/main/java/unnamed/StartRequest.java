/*
 * Serializes the start request by hand. The tunnel config travels as a nested JSON element coded
 * by TunConfig's own serializer, and the run request travels as a plain string. Both directions
 * wrap their field work in begin and end calls on the same descriptor, whose field order fixes the
 * indices 0 and 1 used here.
 */
package unnamed;

/** What the Dart side writes to run/start.json: the tunnel's config and the core's run request. */
public final class StartRequest {
    public static final Companion Companion = new Companion();

    public final TunConfig config;
    public final String xrayRequest;

    public StartRequest(TunConfig config, String xrayRequest) {
        this.config = config;
        this.xrayRequest = xrayRequest;
    }

    public static final class Companion implements FieldSerializer {
        private static final GeneratedTypeDescriptor descriptor;

        static {
            // Both fields are added with true, in the order that gives config index 0 and
            // xrayRequest index 1.
            GeneratedTypeDescriptor desc = new GeneratedTypeDescriptor("StartRequest", null, 2);
            desc.addField("config", true);
            desc.addField("xrayRequest", true);
            descriptor = desc;
        }

        public KSerializer serializer() {
            return this;
        }

        @Override
        public Object deserialize(ValueDecoder decoder) {
            ObjectDecoder input = decoder.beginDecoding(descriptor);
            TunConfig config = null;
            String xrayRequest = null;
            // Fields may arrive in any order or not at all; a missing field stays null.
            for (int index = input.nextFieldIndex(descriptor); index != -1; index = input.nextFieldIndex(descriptor)) {
                if (index == 0) {
                    JsonElement element = input.readElement(descriptor);
                    // A JSON null config decodes to null and never reaches TunConfig's
                    // deserializer.
                    config = element instanceof JsonNull ? null
                            : (TunConfig) AppJson.INSTANCE.decodeFromJsonElement(TunConfig.Companion.serializer(), element);
                } else {
                    // Every index other than 0 is taken as the request string.
                    xrayRequest = input.readString(descriptor);
                }
            }
            input.endDecoding(descriptor);
            return new StartRequest(config, xrayRequest);
        }

        @Override
        public void serialize(ValueEncoder encoder, Object value) {
            StartRequest request = (StartRequest) value;
            ObjectEncoder output = encoder.beginEncoding(descriptor);
            output.writeElement(descriptor, 0, request.config != null
                    ? AppJson.INSTANCE.encodeToJsonElement(TunConfig.Companion.serializer(), request.config) : null);
            // writeString carries no index, so it must follow the index-0 write in order to land
            // on field 1.
            output.writeString(descriptor, request.xrayRequest);
            output.endEncoding(descriptor);
        }

        @Override
        public ValueSerializer[] childSerializers() {
            return new ValueSerializer[]{TunConfig.Companion, StringCodec.INSTANCE};
        }

        @Override
        public TypeDescriptor getDescriptor() {
            return descriptor;
        }
    }
}
