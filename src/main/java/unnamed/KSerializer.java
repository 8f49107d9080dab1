package unnamed;

/** Another name of {@link ValueSerializer}. */
public interface KSerializer extends ValueSerializer {
}
