package unnamed;

/** Stand-in for Firebase's data-collection setting. */
public final class DataCollectionConfig {
    public boolean enabled;

    public DataCollectionConfig(boolean enabled) {
        this.enabled = enabled;
    }
}
