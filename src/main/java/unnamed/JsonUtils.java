/*
 * Helpers for checking and building JSON elements; the type checks throw IllegalArgumentException
 * naming the element's class.
 */
package unnamed;

public abstract class JsonUtils {
    public static JsonObject asObject(JsonElement element) {
        // unexpectedType always throws, so the cast runs only for a real JsonObject.
        if (!(element instanceof JsonObject)) unexpectedType(element, "JsonObject");
        return (JsonObject) element;
    }

    /** true or false in any case, as a string or a literal; anything else gives null. */
    public static Boolean booleanOrNull(JsonPrimitive primitive) {
        // JsonNull is a primitive too, so it is turned away before its text is compared.
        if (primitive instanceof JsonNull) return null;
        if ("true".equalsIgnoreCase(primitive.content)) return Boolean.TRUE;
        if ("false".equalsIgnoreCase(primitive.content)) return Boolean.FALSE;
        return null;
    }

    public static JsonPrimitive numberPrimitive(long value) {
        return new JsonPrimitive(String.valueOf(value), false);
    }

    public static JsonPrimitive stringPrimitive(String value) {
        // A null string becomes JsonNull, not a quoted primitive.
        return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value, true);
    }

    public static void unexpectedType(JsonElement element, String expected) {
        throw new IllegalArgumentException("Element " + element.getClass().getSimpleName() + " is not a " + expected);
    }
}
