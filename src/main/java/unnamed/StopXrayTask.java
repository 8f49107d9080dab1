/*
 * Runs the static core stop and releases one latch count in the finally block, so a thread waiting
 * on the latch is released even if stopXray throws. Exceptions are only logged, while any other
 * Throwable still propagates after the count-down.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;

import pro.zenravik.app.vpn.OneVpnService;

/** Stops the core, then counts the latch down, whatever the stop did. */
public final class StopXrayTask implements Runnable {
    public final OneVpnService service;
    public final CountDownLatch finished;

    public StopXrayTask(OneVpnService service, CountDownLatch finished) {
        this.service = service;
        this.finished = finished;
    }

    @Override
    public void run() {
        try {
            OneVpnService.stopXray();
        } catch (Exception e) {
            AppLog.debug("OneVpnService: stopXray failed: " + e.getMessage());
        } finally {
            finished.countDown();
        }
    }
}
