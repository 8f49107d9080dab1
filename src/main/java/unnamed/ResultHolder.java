/*
 * A mutable slot that ResultCallback fills with whatever value it is invoked with.
 */
package unnamed;

public final class ResultHolder {
    public Object value;
}
