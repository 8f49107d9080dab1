/*
 * Holds the config text and an optional timestamp, and serializes them as the fields json and
 * timestamp. The Companion is the serializer, with a descriptor built once and shared. The
 * timestamp is written as a JSON number element built by JsonUtils, or null when absent, and is
 * read back as text that Long.valueOf parses.
 */
package unnamed;

/** A run request's payload: the core config as JSON text, and when it was made. */
public final class XrayPayload {
    public static final Companion Companion = new Companion();

    public final String json;
    public final Long timestamp;

    public XrayPayload(String json, Long timestamp) {
        this.json = json;
        this.timestamp = timestamp;
    }

    public static final class Companion implements FieldSerializer {
        private static final GeneratedTypeDescriptor descriptor;

        static {
            GeneratedTypeDescriptor desc = new GeneratedTypeDescriptor("XrayPayload", null, 2);
            desc.addField("json", true);
            desc.addField("timestamp", true);
            descriptor = desc;
        }

        public KSerializer serializer() {
            return this;
        }

        @Override
        public Object deserialize(ValueDecoder decoder) {
            ObjectDecoder input = decoder.beginDecoding(descriptor);
            // Both values start as null, so a field missing from the input yields null in the
            // payload rather than an error.
            String json = null;
            Long timestamp = null;
            for (int index = input.nextFieldIndex(descriptor); index != -1; index = input.nextFieldIndex(descriptor)) {
                String value = input.readString(descriptor);
                // Any index other than 0 is taken as the timestamp.
                if (index == 0) {
                    json = value;
                } else {
                    // "42" gives 42L, while non-numeric text such as "4x" makes Long.valueOf throw
                    // NumberFormatException.
                    timestamp = value != null ? Long.valueOf(value) : null;
                }
            }
            input.endDecoding(descriptor);
            return new XrayPayload(json, timestamp);
        }

        @Override
        public void serialize(ValueEncoder encoder, Object value) {
            XrayPayload payload = (XrayPayload) value;
            ObjectEncoder output = encoder.beginEncoding(descriptor);
            output.writeString(descriptor, payload.json);
            // Unlike the string write above, index 1 is passed explicitly here, and null is
            // written when there is no timestamp.
            output.writeElement(descriptor, 1, payload.timestamp != null ? JsonUtils.numberPrimitive(payload.timestamp) : null);
            output.endEncoding(descriptor);
        }

        @Override
        public ValueSerializer[] childSerializers() {
            // The second entry is JsonSerializer, matching the JSON element that serialize writes
            // for the timestamp.
            return new ValueSerializer[]{StringCodec.INSTANCE, JsonSerializer.INSTANCE};
        }

        @Override
        public TypeDescriptor getDescriptor() {
            return descriptor;
        }
    }
}
