/*
 * Fills %s slots in a template from an argument array.
 */
package unnamed;

public abstract class MessageFormatter {
    /** Puts each argument in place of a %s, in order; extra arguments are appended in brackets. */
    public static String format(String template, Object[] args) {
        StringBuilder out = new StringBuilder();
        int start = 0;
        int i = 0;
        // E.g. "x %s" with 1, 2, 3 gives "x 1 [2, 3]"; "a %s b %s" with only 1 gives "a 1 b %s",
        // leaving the second slot as is.
        for (int at; i < args.length && (at = template.indexOf("%s", start)) >= 0; i++, start = at + 2) {
            out.append(template, start, at).append(args[i]);
        }
        out.append(template.substring(start));
        if (i < args.length) {
            out.append(" [").append(args[i++]);
            while (i < args.length) out.append(", ").append(args[i++]);
            out.append(']');
        }
        return out.toString();
    }
}
