/*
 * Sets LogEvent fields on the builder's copy-on-write instance.
 */
package unnamed;

public final class LogEventBuilder extends MessageBuilder {
    public LogEventBuilder() {
        super(new LogEvent());
    }

    public void setDetails(ResultDetailsBuilder details) {
        // Copies first, so an event that build already returned is never changed.
        copyOnWrite();
        ((LogEvent) instance).details = (ResultDetails) details.build();
    }

    public void setEventCode(int eventCode) {
        copyOnWrite();
        ((LogEvent) instance).eventCode = eventCode;
    }
}
