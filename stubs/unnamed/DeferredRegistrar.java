package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Firebase's event bus: it keeps the listeners registered with it. */
public final class DeferredRegistrar implements DependencyProvider {
    public final List<AutoInitListener> listeners = new ArrayList<>();

    public void register(AutoInitListener listener) {
        listeners.add(listener);
    }
}
