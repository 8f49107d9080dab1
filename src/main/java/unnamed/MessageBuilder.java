/*
 * Subclasses call copyOnWrite before every change to the instance.
 */
package unnamed;

/** Builds a message in place; a built message is copied before it is changed again. */
public class MessageBuilder {
    public LiteMessage instance;
    private boolean built;

    public MessageBuilder(LiteMessage instance) {
        this.instance = instance;
    }

    public void copyOnWrite() {
        // build sets built, so the next change works on a shallow copy and the returned message
        // stays as it was.
        if (built) {
            instance = instance.copy();
            built = false;
        }
    }

    public LiteMessage build() {
        built = true;
        return instance;
    }
}
