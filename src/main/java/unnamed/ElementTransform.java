/*
 * One Transform class whose shared instances differ only by kind, which transform's switch reads
 * on every call; all three instances take one argument.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Single-argument transforms selected by {@link #kind}: a file to its canonical path, a map
 * entry to a printable line, or anything else to an empty list.
 */
public final class ElementTransform extends TransformBase
        implements Transform {

    public static final ElementTransform filePathTransform = new ElementTransform(1, 0);

    public static final ElementTransform entryFormatter = new ElementTransform(1, 1);

    public static final ElementTransform contextTransform = new ElementTransform(1, 2);

    public final int kind;

    public ElementTransform(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object transform(Object input) {
        return switch (kind) {
            // The canonical form resolves ".." and symbolic links before the absolute path is
            // taken, so two spellings of one file give the same FilePath.
            case 0 -> {
                File file = (File) input;
                String result;
                try {
                    result = file.getCanonicalFile()
                            .getAbsolutePath();
                } catch (IOException ex) {
                    // sneakyThrow always throws, so this outer throw is never reached; it only
                    // lets the branch end without yielding a value.
                    throw sneakyThrow(ex);
                }
                yield new FilePath(result);
            }
            case 1 -> {
                Map.Entry entry = (Map.Entry) input;
                Object value = entry.getValue();
                // Byte arrays are joined with ", " because String.valueOf would print the array's
                // identity rather than its contents; an entry named id holding 7 gives "  id = 7".
                String text = value instanceof byte[]
                        ? ArrayUtils.joinToString((byte[]) value, ", ", null, 56)
                        : String.valueOf(entry.getValue());
                yield "  " + ((FieldKey) entry.getKey()).name + " = " + text;
            }
            // Kind 2 (contextTransform) and any other kind return the shared empty list, ignoring
            // the input.
            default -> Lists.emptyList;
        };
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original checked exception
        // propagates unchanged.
        throw (T) thrown;
    }
}
