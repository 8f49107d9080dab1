/*
 * Names the two app-routing modes and parses them from text.
 */
package unnamed;

/** Ordinal 0 routes only the listed apps through the tunnel, 1 all apps but them. */
public enum RouteMode {
    INCLUDE,
    EXCLUDE;

    public static RouteMode fromSerialName(String name) {
        for (RouteMode mode : values()) {
            // Matching ignores case, so "include" and "INCLUDE" both give INCLUDE; null or any
            // other text throws.
            if (mode.name().equalsIgnoreCase(name)) return mode;
        }
        throw new IllegalArgumentException("unknown route mode " + name);
    }
}
