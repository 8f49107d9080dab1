/*
 * Each task carries the sequence value that was current when it was dispatched. When it runs, it
 * saves only if the bridge's counter still equals that value, so of several quick updates only the
 * last one saves.
 */
package unnamed;

/** Saves the system's current VPN consent, unless a newer update was dispatched after it. */
public final class ConsentUpdateTask extends CoroutineLambda {
    public final int sequence;
    public final AppHostApi bridge;

    public ConsentUpdateTask(int sequence, AppHostApi bridge, ContinuationHandle completion) {
        super(2, completion);
        this.sequence = sequence;
        this.bridge = bridge;
    }

    @Override
    public Object invokeSuspend(Object result) {
        // For example, if tasks made at 4 and 5 both run after the counter has reached 5, only the
        // second one saves.
        if (sequence == bridge.consentSequence.get()) {
            bridge.saveVpnConsent();
        }
        return UnitValue.INSTANCE;
    }
}
