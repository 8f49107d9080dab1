/*
 * A plain ArrayList of LoaderCallback, created with a chosen starting capacity.
 */
package unnamed;

import java.util.ArrayList;

/** The callbacks that wait for a FontMetadataLoader. */
public final class CallbackList extends ArrayList<LoaderCallback> {
    public CallbackList(int capacity) {
        super(capacity);
    }
}
