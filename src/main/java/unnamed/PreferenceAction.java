/*
 * A callback that applies its edits to the PreferenceStore it is given.
 */
package unnamed;

public interface PreferenceAction {
    void apply(PreferenceStore store);
}
