/*
 * Looks the class up once, when this class is initialized, and keeps the result, possibly null, in
 * a constant for every later reader.
 */
package unnamed;

/** The full protobuf runtime's registry class, when it is on the class path; else null. */
public abstract class RegistryLoader {
    public static final Class generatedRegistryClass = find();

    private static Class find() {
        try {
            return Class.forName("com.google.protobuf.ExtensionRegistry");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
