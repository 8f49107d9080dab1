/*
 * A single-constant enum, so INSTANCE is its one shared value.
 */
package unnamed;

/** The verifier of ConfigMessage's enum field. */
public enum ValueVerifier {
    INSTANCE
}
