/*
 * Exposes the shared empty list as a static field.
 */
package unnamed;

import java.util.List;

/** Another name of {@link EmptyList}. */
public abstract class Lists {
    public static final List emptyList = EmptyList.INSTANCE;
}
