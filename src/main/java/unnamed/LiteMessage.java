/*
 * Base of the message classes: a shared registry maps each class to its default instance, and copy
 * gives builders a shallow clone.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A protobuf-lite message. Each message class registers its default instance. */
public class LiteMessage implements Cloneable {
    /**
     * Concurrent, so classes may register from any thread; a second registration for a class
     * replaces the first.
     */
    public static final Map<Class<?>, LiteMessage> defaultInstanceMap = new ConcurrentHashMap<>();

    public static void registerDefaultInstance(Class<?> type, LiteMessage defaultInstance) {
        defaultInstanceMap.put(type, defaultInstance);
    }

    /** Generated code's dispatch: the argument is a method's ordinal plus one. */
    public Object dynamicMethod(int method) {
        throw new UnsupportedOperationException();
    }

    public LiteMessage copy() {
        try {
            // Fields are copied by reference; the class is Cloneable, so the catch is not expected
            // to run.
            return (LiteMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
