/*
 * Bundles a default instance with an info string and its object table; all three are kept as
 * given.
 */
package unnamed;

/** What the runtime needs to read a message's fields by reflection. */
public final class MessageInfo {
    public final LiteMessage defaultInstance;
    public final String info;
    public final Object[] objects;

    public MessageInfo(LiteMessage defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
    }
}
