/*
 * Runs one status report as a coroutine step. The sequence number captured when the report was
 * made is compared with the bridge's current statusSequence, and only a match calls
 * publishVpnStatus. So of several quick reports, only the last one reaches the Dart side.
 */
package unnamed;

/** Publishes a status change unless a newer one was reported after it. */
public final class VpnStatusChangeTask extends CoroutineLambda {
    public final boolean running;
    public final AppHostApi bridge;
    public final boolean previous;
    public final int sequence;

    public VpnStatusChangeTask(boolean running, AppHostApi bridge, boolean previous, int sequence,
                               ContinuationHandle completion) {
        super(2, completion);
        this.running = running;
        this.bridge = bridge;
        this.previous = previous;
        this.sequence = sequence;
    }

    @Override
    public Object invokeSuspend(Object result) {
        // Example: reports 4 and 5 are made in quick succession. By the time task 4 runs, the
        // counter already reads 5, so task 4 logs and returns without publishing.
        if (sequence != bridge.statusSequence.get()) {
            AppLog.debug("AppHostApi: status update " + sequence + " superseded");
            return UnitValue.INSTANCE;
        }
        AppLog.debug("AppHostApi: status " + previous + " -> " + running);
        bridge.publishVpnStatus(running);
        return UnitValue.INSTANCE;
    }
}
