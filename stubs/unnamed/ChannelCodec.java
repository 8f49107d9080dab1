package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Flutter's standard message codec: null, booleans, ints, longs, doubles, strings,
 * byte arrays, lists and maps, each as a type byte and its little-endian value. Subclasses add
 * their own types through writeValue and readValueOfType.
 */
public class ChannelCodec {
    public final ByteBuffer encodeMessage(Object message) {
        if (message == null) return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        writeValue(stream, message);
        ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
        buffer.put(stream.toByteArray());
        buffer.flip();
        return buffer;
    }

    public final Object decodeMessage(ByteBuffer message) {
        if (message == null) return null;
        message.order(ByteOrder.LITTLE_ENDIAN);
        Object value = readValue(message);
        if (message.hasRemaining()) throw new IllegalArgumentException("Message corrupted");
        return value;
    }

    protected void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value == null) {
            stream.write(0);
        } else if (value instanceof Boolean) {
            stream.write((Boolean) value ? 1 : 2);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            stream.write(3);
            writeBytes(stream, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(((Number) value).intValue()));
        } else if (value instanceof Long) {
            stream.write(4);
            writeBytes(stream, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong((Long) value));
        } else if (value instanceof Double || value instanceof Float) {
            stream.write(6);
            writeBytes(stream, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(((Number) value).doubleValue()));
        } else if (value instanceof CharSequence) {
            stream.write(7);
            byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
            writeSize(stream, bytes.length);
            stream.write(bytes, 0, bytes.length);
        } else if (value instanceof byte[]) {
            stream.write(8);
            writeSize(stream, ((byte[]) value).length);
            stream.write((byte[]) value, 0, ((byte[]) value).length);
        } else if (value instanceof List) {
            stream.write(12);
            writeSize(stream, ((List<?>) value).size());
            for (Object element : (List<?>) value) writeValue(stream, element);
        } else if (value instanceof Map) {
            stream.write(13);
            writeSize(stream, ((Map<?, ?>) value).size());
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                writeValue(stream, entry.getKey());
                writeValue(stream, entry.getValue());
            }
        } else {
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    protected final Object readValue(ByteBuffer buffer) {
        if (!buffer.hasRemaining()) throw new IllegalArgumentException("Message corrupted");
        return readValueOfType(buffer.get(), buffer);
    }

    protected Object readValueOfType(byte type, ByteBuffer buffer) {
        switch (type) {
            case 0: return null;
            case 1: return true;
            case 2: return false;
            case 3: return buffer.getInt();
            case 4: return buffer.getLong();
            case 6: return buffer.getDouble();
            case 7: {
                byte[] bytes = new byte[readSize(buffer)];
                buffer.get(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            }
            case 8: {
                byte[] bytes = new byte[readSize(buffer)];
                buffer.get(bytes);
                return bytes;
            }
            case 12: {
                int size = readSize(buffer);
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) list.add(readValue(buffer));
                return list;
            }
            case 13: {
                int size = readSize(buffer);
                Map<Object, Object> map = new LinkedHashMap<>();
                for (int i = 0; i < size; i++) map.put(readValue(buffer), readValue(buffer));
                return map;
            }
            default: throw new IllegalArgumentException("Message corrupted");
        }
    }

    private static void writeBytes(ByteArrayOutputStream stream, ByteBuffer value) {
        stream.write(value.array(), 0, value.capacity());
    }

    private static void writeSize(ByteArrayOutputStream stream, int size) {
        // Every size of 254 or more takes the 255 marker and four bytes here, and readSize reads
        // four bytes after either marker, while Flutter's codec writes 254 and two bytes for sizes
        // up to 65535.
        if (size < 254) {
            stream.write(size);
        } else {
            stream.write(255);
            writeBytes(stream, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(size));
        }
    }

    private static int readSize(ByteBuffer buffer) {
        int size = buffer.get() & 0xff;
        return size < 254 ? size : buffer.getInt();
    }
}
