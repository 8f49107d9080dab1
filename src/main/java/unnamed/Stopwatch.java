package unnamed;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class Stopwatch {
    public final Ticker ticker;
    public boolean running;
    public long elapsedNanos;
    public long startTick;

    public Stopwatch(Ticker ticker) {
        if (ticker == null) {
            NullCheck.throwParameterIsNull("ticker");
            throw null;
        }
        this.ticker = ticker;
    }

    public final void start() {
        if (!running) {
            running = true;
            startTick = ticker.read();
        } else {
            NumDecimals.illegalState("This stopwatch is already running.");
        }
    }

    @Override
    public final String toString() {
        long j;
        if (running) {
            j = (ticker.read() - startTick) + elapsedNanos;
        } else {
            j = elapsedNanos;
        }
        TimeUnit timeUnit2 = j / 86400000000000L > 0 ? TimeUnit.DAYS : j / 3600000000000L > 0 ? TimeUnit.HOURS : j / 60000000000L > 0 ? TimeUnit.MINUTES : j / 1000000000 > 0 ? TimeUnit.SECONDS : j / 1000000 > 0 ? TimeUnit.MILLISECONDS : j / 1000 > 0 ? TimeUnit.MICROSECONDS : TimeUnit.NANOSECONDS;
        double convert = TimeUnit.NANOSECONDS.convert(1L, timeUnit2);
        return TextUtil.concat(String.format(Locale.ROOT, "", j / convert), " ", switch (timeUnit2) {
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
