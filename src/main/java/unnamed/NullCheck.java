package unnamed;

/** Another name of {@link Checks}. */
public abstract class NullCheck extends Checks {
}
