/*
 * A map of long key codes whose sized constructor never asks for fewer than 16 slots.
 */
package unnamed;

import java.util.HashMap;

/** Key codes by key code, e.g. a scan code's physical key. */
public final class KeyCodeMap extends HashMap<Long, Long> {
    public KeyCodeMap() {
    }

    public KeyCodeMap(int capacity) {
        super(Math.max(capacity, 16));
    }
}
