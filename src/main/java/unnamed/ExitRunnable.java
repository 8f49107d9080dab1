/*
 * When run, it kills its own process by pid, so any work queued after it never runs.
 */
package unnamed;

import android.os.Process;

/** Ends this process, so that the system starts a fresh one. */
public final class ExitRunnable implements Runnable {
    public final int kind;

    public ExitRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        Process.killProcess(Process.myPid());
    }
}
