/*
 * Carries the source and the optional target as fields and builds its message from them.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

/** A file could not be copied: its source, the target if there is one, and why. */
public class FileCopyException extends IOException {
    public final File file;
    public final File other;

    public FileCopyException(File file, File other, String reason) {
        // For example, a, b and "exists" give "a -> b: exists", while a null target and a null
        // reason give just "a".
        super(file + (other != null ? " -> " + other : "") + (reason != null ? ": " + reason : ""));
        this.file = file;
        this.other = other;
    }
}
