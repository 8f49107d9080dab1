/*
 * A request with an optional id, a required command and an optional payload, plus its serializer.
 * The command travels as its serial name and is turned back into an XrayCommand by fromSerialName.
 * The payload travels as a JSON element converted through AppJson with XrayPayload's own
 * serializer, so the two serializers nest. The one-argument constructor builds a request that
 * carries only a command.
 */
package unnamed;

/** A request to the core: its id, command and, for a run, the payload. */
public final class XrayRequest {
    public static final Companion Companion = new Companion();

    public final String id;
    public final XrayCommand command;
    public final XrayPayload payload;

    public XrayRequest(String id, XrayCommand command, XrayPayload payload) {
        this.id = id;
        this.command = command;
        this.payload = payload;
    }

    /**
     * Leaves id and payload null. For example, new XrayRequest(XrayCommand.GET_XRAY_STATE)
     * serializes with command getXrayState and null for the other two fields.
     */
    public XrayRequest(XrayCommand command) {
        this(null, command, null);
    }

    public static final class Companion implements FieldSerializer {
        private static final GeneratedTypeDescriptor descriptor;

        static {
            GeneratedTypeDescriptor desc = new GeneratedTypeDescriptor("XrayRequest", null, 3);
            desc.addField("id", true);
            // Unlike the other two fields, command is added with false, and deserialize below
            // insists on its presence.
            desc.addField("command", false);
            desc.addField("payload", true);
            descriptor = desc;
        }

        public KSerializer serializer() {
            return this;
        }

        @Override
        public Object deserialize(ValueDecoder decoder) {
            ObjectDecoder input = decoder.beginDecoding(descriptor);
            String id = null;
            XrayCommand command = null;
            XrayPayload payload = null;
            for (int index = input.nextFieldIndex(descriptor); index != -1; index = input.nextFieldIndex(descriptor)) {
                if (index == 0) {
                    id = input.readString(descriptor);
                } else if (index == 1) {
                    // A name that matches no command throws here, inside the loop, before the
                    // required-field check below is reached.
                    command = XrayCommand.fromSerialName(input.readString(descriptor));
                } else {
                    // A JSON null element maps to a null payload; any other element is decoded as
                    // an XrayPayload.
                    JsonElement element = input.readElement(descriptor);
                    payload = element instanceof JsonNull ? null
                            : (XrayPayload) AppJson.INSTANCE.decodeFromJsonElement(XrayPayload.Companion.serializer(), element);
                }
            }
            input.endDecoding(descriptor);
            // The check runs after endDecoding, so input that lacks command is still read to its
            // end and only then fails. For example, input carrying only an id throws this
            // exception.
            if (command == null) throw new IllegalArgumentException("Field 'command' is required for type XrayRequest");
            return new XrayRequest(id, command, payload);
        }

        @Override
        public void serialize(ValueEncoder encoder, Object value) {
            XrayRequest request = (XrayRequest) value;
            ObjectEncoder output = encoder.beginEncoding(descriptor);
            output.writeString(descriptor, request.id);
            // request.command is dereferenced here, so serializing a request whose command is null
            // throws NullPointerException.
            output.writeString(descriptor, request.command.serialName);
            // A null payload is written as null; otherwise AppJson first encodes it to a JSON
            // element.
            output.writeElement(descriptor, 2, request.payload != null
                    ? AppJson.INSTANCE.encodeToJsonElement(XrayPayload.Companion.serializer(), request.payload) : null);
            output.endEncoding(descriptor);
        }

        @Override
        public ValueSerializer[] childSerializers() {
            // Entries follow field order: id and command as strings, and payload through
            // XrayPayload.Companion.
            return new ValueSerializer[]{StringCodec.INSTANCE, StringCodec.INSTANCE, XrayPayload.Companion};
        }

        @Override
        public TypeDescriptor getDescriptor() {
            return descriptor;
        }
    }
}
