/*
 * A FileCopyException subtype that callers can catch on its own for directory failures.
 */
package unnamed;

import java.io.File;

public final class DirectoryCreateException extends FileCopyException {
    public DirectoryCreateException(File file, File other, String reason) {
        super(file, other, reason);
    }
}
