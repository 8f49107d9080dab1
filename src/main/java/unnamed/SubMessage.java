/*
 * A LiteMessage subclass that adds no fields.
 */
package unnamed;

public final class SubMessage extends LiteMessage {
}
