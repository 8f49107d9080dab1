/*
 * A BaseHelper subclass with one shared instance, built with kind 22.
 */
package unnamed;

public final class DefaultHelper extends BaseHelper {
    public static final DefaultHelper instance = new DefaultHelper(22);

    public DefaultHelper(int kind) {
        super(kind);
    }
}
