/*
 * Pairs a metadata loader with a load strategy number; both are final.
 */
package unnamed;

public final class LoaderConfig {
    public final MetadataLoader loader;
    public final int loadStrategy;

    public LoaderConfig(MetadataLoader loader, int loadStrategy) {
        this.loader = loader;
        this.loadStrategy = loadStrategy;
    }
}
