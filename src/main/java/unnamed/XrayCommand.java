/*
 * Maps each command to the text used in serialized requests. fromSerialName reverses the mapping
 * with an exact, case-sensitive linear scan.
 */
package unnamed;

/** The core's commands, by the names the core reads. */
public enum XrayCommand {
    RUN_XRAY("runXray"),
    STOP_XRAY("stopXray"),
    GET_XRAY_STATE("getXrayState");

    public final String serialName;

    XrayCommand(String serialName) {
        this.serialName = serialName;
    }

    public static XrayCommand fromSerialName(String name) {
        for (XrayCommand command : values()) {
            if (command.serialName.equals(name)) return command;
        }
        // Any other text reaches this line, including null, because equals(null) is false.
        throw new IllegalArgumentException("unknown Xray command " + name);
    }
}
