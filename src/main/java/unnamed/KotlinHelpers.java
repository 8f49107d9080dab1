package unnamed;

/** Another name of {@link Checks}. */
public abstract class KotlinHelpers extends Checks {
}
