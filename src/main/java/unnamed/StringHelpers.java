package unnamed;

/** Another name of {@link StringUtils}. */
public abstract class StringHelpers extends StringUtils {
}
