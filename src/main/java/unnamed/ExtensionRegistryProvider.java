/*
 * Lazily resolves one shared registry with double-checked locking: the volatile field is read
 * without a lock, then read again under the class monitor before the reflective lookup runs.
 * Because the result stored is never null, the lookup runs at most once.
 */
package unnamed;

/**
 * Holds the shared extension registry, taken from a generated registry class
 * when one is present and otherwise empty.
 */
public final class ExtensionRegistryProvider {

    public static volatile ExtensionRegistryProvider generatedRegistry;

    public static final ExtensionRegistryProvider emptyRegistry;

    static {
        emptyRegistry = new ExtensionRegistryProvider();
    }

    public static ExtensionRegistryProvider getInstance() {
        ExtensionRegistryProvider result = generatedRegistry;
        if (result == null) {
            synchronized (ExtensionRegistryProvider.class) {
                result = generatedRegistry;
                if (result == null) {
                    Class registryClass = RegistryLoader.generatedRegistryClass;
                    if (registryClass != null) {
                        try {
                            result = (ExtensionRegistryProvider) registryClass
                                    .getDeclaredMethod("getEmptyRegistry").invoke(null);
                        } catch (Exception e) {
                            // fall back to the empty registry
                        }
                    }
                    // Any reflective failure, or a missing registry class, falls back to
                    // emptyRegistry; that fallback is cached too, so the lookup is not retried.
                    if (result == null) {
                        result = emptyRegistry;
                    }
                    generatedRegistry = result;
                }
            }
        }

        return result;
    }
}
