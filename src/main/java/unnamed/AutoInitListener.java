/*
 * Holds the AutoInitDetector it was given and has no behaviour beyond keeping that reference.
 */
package unnamed;

/** Registered for data-collection changes when no auto-init flag is set. */
public final class AutoInitListener {
    public final AutoInitDetector detector;

    public AutoInitListener(AutoInitDetector detector) {
        this.detector = detector;
    }
}
