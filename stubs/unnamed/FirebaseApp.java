package unnamed;

import android.content.Context;

import java.util.function.Supplier;

/** Stand-in for FirebaseApp: its context, its data-collection setting, and whether it was deleted. */
public final class FirebaseApp {
    public final Context context;
    public final Supplier<DataCollectionConfig> dataCollection;
    public volatile boolean deleted;

    public FirebaseApp(Context context, DataCollectionConfig dataCollection) {
        this.context = context;
        this.dataCollection = () -> dataCollection;
    }

    public void checkNotDeleted() {
        if (deleted) throw new IllegalStateException("FirebaseApp was deleted");
    }
}
