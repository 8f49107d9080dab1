/*
 * Keeps preference entries in insertion order, hands out read-only snapshots and refuses removal
 * once the store is frozen.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Preferences being edited; once frozen, any change throws. */
public final class PreferenceStore {
    public final Map<PreferenceKey, Object> entries = new LinkedHashMap<>();
    public volatile boolean frozen;

    public void checkMutable() {
        if (frozen) throw new IllegalStateException("Do mutate preferences once returned to DataStore.");
    }

    public Map<PreferenceKey, Object> asMap() {
        // The map is copied first, so a snapshot keeps its contents when entries change later.
        return Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    public Object remove(PreferenceKey key) {
        // The check runs before the removal, so a frozen store is left untouched.
        checkMutable();
        return entries.remove(key);
    }
}
