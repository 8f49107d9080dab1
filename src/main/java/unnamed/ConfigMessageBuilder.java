/*
 * A message builder seeded from the result of the default instance's dynamicMethod(4), which also
 * keeps that default instance.
 */
package unnamed;

public final class ConfigMessageBuilder extends MessageBuilder {
    public final ConfigMessage defaultInstance;

    public ConfigMessageBuilder(ConfigMessage defaultInstance) {
        super((LiteMessage) defaultInstance.dynamicMethod(4));
        this.defaultInstance = defaultInstance;
    }
}
