/*
 * Looks texts up by key in the parsed map. title and the connected text are read on each call,
 * while subtitle is read once at construction.
 */
package unnamed;

import java.util.Map;

/** The notification texts that the Dart side wrote, in the user's language. */
public final class NotificationTextFactory {
    public final Map<String, JsonElement> texts;
    public final String subtitle;

    public NotificationTextFactory(Map<String, JsonElement> texts) {
        this.texts = texts;
        this.subtitle = text("subtitle");
    }

    public String title() {
        return text("title");
    }

    /** The connected text. */
    public String text() {
        return text("connected");
    }

    /** The text under the key, or null when it is missing or not a string. */
    public String text(String key) {
        JsonElement value = texts.get(key);
        // JsonNull is a primitive, so it is excluded by name; arrays and objects also give null.
        return value instanceof JsonPrimitive && !(value instanceof JsonNull) ? ((JsonPrimitive) value).content : null;
    }
}
