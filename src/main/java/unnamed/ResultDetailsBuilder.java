package unnamed;

/**
 * Every setter calls copyOnWrite first, and only then casts and writes the instance as it stands
 * at that point.
 */
public final class ResultDetailsBuilder extends MessageBuilder {
    public ResultDetailsBuilder() {
        super(new ResultDetails());
    }

    public void setResponseCode(int responseCode) {
        copyOnWrite();
        ((ResultDetails) instance).responseCode = responseCode;
    }

    public void setCode(int code) {
        copyOnWrite();
        ((ResultDetails) instance).code = code;
    }
}
