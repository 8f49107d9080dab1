/*
 * Plain mutable holder of a display's width and height plus enabled and visible flags.
 */
package unnamed;

public final class DisplayState {
    public boolean enabled;
    public int height;
    public boolean visible;
    public int width;
}
