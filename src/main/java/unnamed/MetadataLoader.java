/*
 * Implementations report through the callback's onLoaded or onFailed.
 */
package unnamed;

/** Loads font metadata and reports to the callback once. */
public interface MetadataLoader {
    void load(LoaderCallback callback);
}
