/*
 * A final, concrete AbstractEntry subclass that adds no members of its own.
 */
package unnamed;

public final class DefaultEntry extends AbstractEntry {
}
