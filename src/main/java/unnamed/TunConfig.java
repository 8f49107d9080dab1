/*
 * Holds the tunnel settings and converts them to and from JSON by hand. All seven fields may be
 * null or absent, so decoding collects them in a seven-slot array indexed by field number before
 * building the object. Encoding writes the fields in index order and passes absent ones as null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** How the tunnel is built: which apps it carries, LAN bypass, IPv6 and DNS servers. */
public final class TunConfig {
    public static final Companion Companion = new Companion();

    public final RouteMode routeMode;
    public final List<String> allowedApps;
    public final List<String> disallowedApps;
    public final Boolean bypassLan;
    public final Boolean ipv6Enabled;
    public final String dnsV4;
    public final String dnsV6;

    public TunConfig(RouteMode routeMode, List<String> allowedApps, List<String> disallowedApps,
                     Boolean bypassLan, Boolean ipv6Enabled, String dnsV4, String dnsV6) {
        this.routeMode = routeMode;
        this.allowedApps = allowedApps;
        this.disallowedApps = disallowedApps;
        this.bypassLan = bypassLan;
        this.ipv6Enabled = ipv6Enabled;
        this.dnsV4 = dnsV4;
        this.dnsV6 = dnsV6;
    }

    public static final class Companion implements FieldSerializer {
        private static final GeneratedTypeDescriptor descriptor;

        static {
            // The order here sets the indices 0 to 6 that deserialize, serialize and
            // childSerializers all rely on.
            GeneratedTypeDescriptor desc = new GeneratedTypeDescriptor("TunConfig", null, 7);
            for (String name : new String[]{"routeMode", "allowedApps", "disallowedApps", "bypassLan",
                    "ipv6Enabled", "dnsV4", "dnsV6"}) {
                desc.addField(name, true);
            }
            descriptor = desc;
        }

        public KSerializer serializer() {
            return this;
        }

        @Override
        public Object deserialize(ValueDecoder decoder) {
            ObjectDecoder input = decoder.beginDecoding(descriptor);
            Object[] values = new Object[7];
            for (int index = input.nextFieldIndex(descriptor); index != -1; index = input.nextFieldIndex(descriptor)) {
                // Each field is read as an element first; per ObjectDecoder, the typed readers
                // below read that same field again.
                JsonElement element = input.readElement(descriptor);
                // A JSON null leaves the slot null, the same as a missing field.
                if (element instanceof JsonNull) continue;
                switch (index) {
                    // The text is matched ignoring case, e.g. "exclude" gives EXCLUDE, and unknown
                    // text throws IllegalArgumentException.
                    case 0: values[0] = RouteMode.fromSerialName(input.readString(descriptor)); break;
                    case 1:
                    case 2: {
                        // Each array item is cast to JsonPrimitive and its content kept, so a
                        // nested array or object inside the list throws ClassCastException.
                        if (!(element instanceof JsonArray)) JsonUtils.unexpectedType(element, "JsonArray");
                        List<String> apps = new ArrayList<>();
                        for (JsonElement app : ((JsonArray) element).content) apps.add(((JsonPrimitive) app).content);
                        values[index] = apps;
                        break;
                    }
                    case 3:
                    case 4: values[index] = input.readBoolean(descriptor, index); break;
                    // Indices 5 and 6 are the two DNS strings.
                    default: values[index] = input.readString(descriptor);
                }
            }
            input.endDecoding(descriptor);
            // These casts are unchecked, but each slot holds only what its case put there, or
            // null.
            return new TunConfig((RouteMode) values[0], (List<String>) values[1], (List<String>) values[2],
                    (Boolean) values[3], (Boolean) values[4], (String) values[5], (String) values[6]);
        }

        @Override
        public void serialize(ValueEncoder encoder, Object value) {
            TunConfig config = (TunConfig) value;
            ObjectEncoder output = encoder.beginEncoding(descriptor);
            // Writes the lower-case enum name, which fromSerialName reads back; a null mode is
            // written as null.
            output.writeString(descriptor, config.routeMode != null ? config.routeMode.name().toLowerCase() : null);
            output.writeElement(descriptor, 1, apps(config.allowedApps));
            output.writeElement(descriptor, 2, apps(config.disallowedApps));
            // Booleans become primitives holding "true" or "false", and null stays null.
            output.writeElement(descriptor, 3, config.bypassLan != null ? new JsonPrimitive(config.bypassLan.toString(), false) : null);
            output.writeElement(descriptor, 4, config.ipv6Enabled != null ? new JsonPrimitive(config.ipv6Enabled.toString(), false) : null);
            // writeString has no index, so these calls must stay in index order: dnsV4 follows
            // index 4 and lands on 5, and dnsV6 lands on 6.
            output.writeString(descriptor, config.dnsV4);
            output.writeString(descriptor, config.dnsV6);
            output.endEncoding(descriptor);
        }

        private static JsonElement apps(List<String> apps) {
            // A null list stays null, and an empty list gives an empty array.
            if (apps == null) return null;
            List<JsonElement> content = new ArrayList<>();
            for (String app : apps) content.add(JsonUtils.stringPrimitive(app));
            return new JsonArray(content);
        }

        @Override
        public ValueSerializer[] childSerializers() {
            // One entry per field index, in the same order as the descriptor.
            return new ValueSerializer[]{StringCodec.INSTANCE, JsonSerializer.INSTANCE, JsonSerializer.INSTANCE,
                    BooleanCodec.INSTANCE, BooleanCodec.INSTANCE, StringCodec.INSTANCE, StringCodec.INSTANCE};
        }

        @Override
        public TypeDescriptor getDescriptor() {
            return descriptor;
        }
    }
}
