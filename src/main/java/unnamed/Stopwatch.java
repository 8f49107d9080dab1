/*
 * Accumulates elapsed time read from an injected Ticker. start marks the current tick, and
 * toString adds any running interval to the stored total. It then scales the total to the largest
 * time unit that holds at least one whole unit.
 */
package unnamed;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class Stopwatch {
    public final Ticker ticker;
    public boolean running;
    public long elapsedNanos;
    public long startTick;

    /**
     * A null ticker is rejected here instead of failing later on the first read.
     */
    public Stopwatch(Ticker ticker) {
        if (ticker == null) {
            NullCheck.throwParameterIsNull("ticker");
            throw null;
        }
        this.ticker = ticker;
    }

    public final void start() {
        // A second start while running goes to NumDecimals.illegalState and does not move
        // startTick.
        if (!running) {
            running = true;
            startTick = ticker.read();
        } else {
            NumDecimals.illegalState("This stopwatch is already running.");
        }
    }

    @Override
    public final String toString() {
        long nanos;
        if (running) {
            // While running, the interval since startTick is added to the total stored from
            // earlier runs.
            nanos = (ticker.read() - startTick) + elapsedNanos;
        } else {
            nanos = elapsedNanos;
        }
        // The largest unit with a whole count wins. For example, 90,000,000,000 ns is at least one
        // minute but under an hour, so MINUTES is chosen.
        TimeUnit unit = nanos / 86400000000000L > 0 ? TimeUnit.DAYS : nanos / 3600000000000L > 0 ? TimeUnit.HOURS : nanos / 60000000000L > 0 ? TimeUnit.MINUTES : nanos / 1000000000 > 0 ? TimeUnit.SECONDS : nanos / 1000000 > 0 ? TimeUnit.MILLISECONDS : nanos / 1000 > 0 ? TimeUnit.MICROSECONDS : TimeUnit.NANOSECONDS;
        // This is a double, so the division keeps the fraction: 90,000,000,000 / 60,000,000,000
        // passes 1.5 to the format.
        double nanosPerUnit = TimeUnit.NANOSECONDS.convert(1L, unit);
        return TextUtil.concat(String.format(Locale.ROOT, "", nanos / nanosPerUnit), " ", switch (unit) {
            case NANOSECONDS -> "";
            case MICROSECONDS -> "";
            case MILLISECONDS -> "";
            case SECONDS -> "";
            case MINUTES -> "min";
            case HOURS -> "";
            case DAYS -> "";
            default -> throw new AssertionError();
        });
    }
}
