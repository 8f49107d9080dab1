package unnamed;

/** Stand-in for Firebase's event subscriber. */
public interface DependencyProvider {
}
