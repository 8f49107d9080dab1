package unnamed;

/** Another name of {@link StringUtils}. */
public abstract class TextHelpers extends StringUtils {
}
