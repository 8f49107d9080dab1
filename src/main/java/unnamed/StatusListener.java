/*
 * ResultCallback calls onResult with true only when the dialog returned RESULT_OK.
 */
package unnamed;

/** Waits for the user's answer in the VPN consent dialog. */
public interface StatusListener {
    void onResult(boolean granted);
}
