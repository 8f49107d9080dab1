package unnamed;

public enum RegistryCache {
    DEFAULT
}
