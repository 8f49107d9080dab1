/*
 * A single method, read, returns the current tick as a long.
 */
package unnamed;

/** A time source in nanoseconds. */
public interface Ticker {
    long read();
}
