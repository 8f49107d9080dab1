/*
 * Converts between JSON text, JsonElement trees and values. Decoding parses text into a tree with
 * org.json, then lets the serializer pull from a JsonDecoder over that tree. Encoding lets the
 * serializer push into a JsonEncoder, collects the finished tree and prints it with toString. The
 * only state is ignoreUnknownKeys, which JsonDecoder reads when an object has a key the descriptor
 * lacks.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON text to and from values through their serializers. Parsing hands on to org.json; every
 * malformed input throws IllegalArgumentException.
 */
public final class Json {
    public final boolean ignoreUnknownKeys;

    public Json(boolean ignoreUnknownKeys) {
        this.ignoreUnknownKeys = ignoreUnknownKeys;
    }

    public Object decodeFromString(ValueSerializer serializer, String text) {
        return decodeFromJsonElement(serializer, parse(text));
    }

    public Object decodeFromJsonElement(ValueSerializer serializer, JsonElement element) {
        try {
            return serializer.deserialize(new JsonDecoder(this, element));
        } catch (ClassCastException | IndexOutOfBoundsException | NumberFormatException e) {
            // Wrong casts, bad indexes and bad numbers met during deserialize become
            // IllegalArgumentException, the type parse throws, with the original as cause.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public JsonElement encodeToJsonElement(ValueSerializer serializer, Object value) {
        ResultHolder holder = new ResultHolder();
        // encode calls its consumer before it returns, so holder is read only after the tree has
        // been handed over.
        new JsonEncoder(this, new ResultCallback(9, holder), 1).encode(serializer, value);
        return (JsonElement) holder.value;
    }

    public String encodeToString(ValueSerializer serializer, Object value) {
        return encodeToJsonElement(serializer, value).toString();
    }

    public static JsonElement parse(String text) {
        try {
            JSONTokener tokener = new JSONTokener(text);
            Object value = tokener.nextValue();
            // org.json reads a bare word as a string; JSON allows only quoted ones.
            if (value instanceof String && !text.trim().startsWith("\"")) {
                // E.g. the text abc is rejected here, while "abc" with its quotes gives a string
                // primitive.
                throw new IllegalArgumentException("Unexpected JSON token: " + text);
            }
            // nextClean returns 0 only at the end of input, so any non-blank text after the first
            // value fails, e.g. 1 2 or {}x.
            if (tokener.nextClean() != 0) throw new IllegalArgumentException("Trailing characters after JSON: " + text);
            return toElement(value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static JsonElement toElement(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            Map<String, JsonElement> content = new LinkedHashMap<>();
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Recurses into every value; keys keep the order in which object.keys() yields
                // them.
                content.put(key, toElement(object.get(key)));
            }
            return new JsonObject(content);
        }
        if (value instanceof JSONArray) {
            List<JsonElement> content = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) content.add(toElement(((JSONArray) value).get(i)));
            return new JsonArray(content);
        }
        // JSON null always maps to the single JsonNull, so a null can be tested by identity or
        // instanceof.
        if (value == JSONObject.NULL) return JsonNull.INSTANCE;
        // Numbers and booleans keep their text unquoted, e.g. true gives content "true" with
        // isString false; only strings get isString true.
        return new JsonPrimitive(String.valueOf(value), value instanceof String);
    }
}
