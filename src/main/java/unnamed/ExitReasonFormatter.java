/*
 * Turns an ApplicationExitInfo into one line: the time in milliseconds, the numeric reason code,
 * then the description, which prints as "null" when absent.
 */
package unnamed;

import android.app.ApplicationExitInfo;

/** One line per exit record: time, reason and description. */
public final class ExitReasonFormatter implements Transform {
    @Override
    public Object transform(Object input) {
        ApplicationExitInfo info = (ApplicationExitInfo) input;
        return info.getTimestamp() + " " + info.getReason() + " " + info.getDescription();
    }
}
