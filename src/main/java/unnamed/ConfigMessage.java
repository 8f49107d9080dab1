/*
 * A lite protobuf-style message with four fields. dynamicMethod answers the runtime's numbered
 * requests for its schema info, new instances, a builder and the shared default instance.
 */
package unnamed;

public final class ConfigMessage extends LiteMessage {
    private static final ConfigMessage DEFAULT_INSTANCE;
    // These fields are resolved reflectively by name through the message info.
    private int zzd;
    private SubMessage zze;
    private SubMessage zzf;
    private int zzg;

    static {
        DEFAULT_INSTANCE = new ConfigMessage();
        LiteMessage.registerDefaultInstance(ConfigMessage.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(int i) {
        // The argument is shifted down by one. Argument 1 reports the message as initialized, 3
        // gives the schema info, 4 a new message, 5 a builder and 6 the default instance. Argument
        // 2 and unknown values throw NullPointerException.
        switch (i - 1) {
            case 2:
                Object[] objects = {"", "", "", "", ValueVerifier.INSTANCE};
                return new MessageInfo(DEFAULT_INSTANCE,
                        "", objects);
            case 0:
                return (byte) 1;
            case 3:
                return new ConfigMessage();
            case 4:
                return new ConfigMessageBuilder(DEFAULT_INSTANCE);
            case 1:
            default:
                throw null;
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
