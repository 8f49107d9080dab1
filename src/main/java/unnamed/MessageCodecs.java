/*
 * Extends the channel codec with this bridge's own types. Each is written as a tag byte followed
 * by an ordinary value: data classes as their toList form, enums as their ordinal. readValueOfType
 * reverses this by tag, and anything else falls through to the parent codec, so a new type needs
 * matching read and write cases.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/** The pigeon codec: the standard types plus this bridge's data classes and enums. */
public final class MessageCodecs extends ChannelCodec {
    public static final MessageCodecs INSTANCE = new MessageCodecs();

    public static MessageCodecs codec() {
        return INSTANCE;
    }

    @Override
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
        switch (type) {
            case (byte) 129: return VpnStatus.fromList((List<?>) readValue(buffer));
            case (byte) 130: return VpnConsent.fromList((List<?>) readValue(buffer));
            case (byte) 131: return LauncherApp.fromList((List<?>) readValue(buffer));
            // Enums travel by ordinal, so reordering ConsentState, VpnProvider or NetworkType
            // changes what a number means, and an ordinal out of range throws
            // ArrayIndexOutOfBoundsException.
            case (byte) 132: return ConsentState.values()[(Integer) readValue(buffer)];
            case (byte) 133: return VpnProvider.values()[(Integer) readValue(buffer)];
            case (byte) 134: return NetworkType.values()[(Integer) readValue(buffer)];
            default: return super.readValueOfType(type, buffer);
        }
    }

    @Override
    protected void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value instanceof VpnStatus) {
            // write(int) keeps the low eight bits, so 129 arrives as the byte that (byte) 129
            // matches on read.
            stream.write(129);
            // The payload goes through writeValue again, so each list element is encoded in turn,
            // by this class or the parent.
            writeValue(stream, ((VpnStatus) value).toList());
        } else if (value instanceof VpnConsent) {
            stream.write(130);
            writeValue(stream, ((VpnConsent) value).toList());
        } else if (value instanceof LauncherApp) {
            stream.write(131);
            writeValue(stream, ((LauncherApp) value).toList());
        } else if (value instanceof ConsentState) {
            stream.write(132);
            writeValue(stream, ((ConsentState) value).ordinal());
        } else if (value instanceof VpnProvider) {
            stream.write(133);
            writeValue(stream, ((VpnProvider) value).ordinal());
        } else if (value instanceof NetworkType) {
            stream.write(134);
            writeValue(stream, ((NetworkType) value).ordinal());
        } else {
            super.writeValue(stream, value);
        }
    }
}
