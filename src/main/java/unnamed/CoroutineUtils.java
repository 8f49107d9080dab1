package unnamed;

/** Another name of {@link Coroutines}. */
public abstract class CoroutineUtils extends Coroutines {
}
