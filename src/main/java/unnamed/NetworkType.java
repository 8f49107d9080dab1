/*
 * Network kinds; MessageCodecs sends them by ordinal, so their order matters.
 */
package unnamed;

public enum NetworkType {
    UNKNOWN,
    WIFI,
    CELLULAR,
    WIRED
}
