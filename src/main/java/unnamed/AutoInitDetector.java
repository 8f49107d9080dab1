/*
 * Decides whether messaging auto-initialization is on: a flag saved in the
 * "com.google.firebase.messaging" preferences wins, then the
 * "firebase_messaging_auto_init_enabled" manifest meta-data, and with neither the app's
 * data-collection setting. initialize reads the flag once under the object lock and, when none is
 * found, registers an AutoInitListener with the dependency; isAutoInitEnabled calls initialize
 * first, so callers need no separate setup call.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.firebase.messaging.FirebaseMessaging;

public final class AutoInitDetector {
    public Boolean cachedAutoInit;
    public final DependencyProvider dependency;
    public AutoInitListener listener;
    public final FirebaseMessaging messaging;
    public boolean initialized;

    public AutoInitDetector(FirebaseMessaging messaging, DependencyProvider dependency) {
        super();
        this.messaging = messaging;
        this.dependency = dependency;
    }

    /**
     * Returns null, not false, when neither source holds a value or the package lookup fails, so
     * the caller can tell "unset" from an explicit false.
     */
    public final Boolean readAutoInitFlag() {
        FirebaseApp app = this.messaging.a;
        app.checkNotDeleted();
        Context context = app.context;
        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        if(prefs.contains("auto_init")){
            return prefs.getBoolean("auto_init", false);
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if(packageManager !=null){
                ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if(appInfo != null && appInfo.metaData != null && appInfo.metaData.containsKey("firebase_messaging_auto_init_enabled")){
                    return appInfo.metaData.getBoolean("firebase_messaging_auto_init_enabled");
                }
                return null;
            }
        }
        catch (PackageManager.NameNotFoundException ex){
            //ignore
        }
        return null;

    }

    public final synchronized void initialize() {
        if (this.initialized) {
            return;
        }
        // The read happens only once, because initialized is set even when the flag is null.
        this.cachedAutoInit = this.readAutoInitFlag();
        if (cachedAutoInit == null) {
            AutoInitListener listener = new AutoInitListener(this);
            this.listener = listener;
            ((DeferredRegistrar) this.dependency).register(listener);

        }
        this.initialized = true;
    }

    public final synchronized boolean isAutoInitEnabled() {
        Boolean cached;
        initialize();
        cached = this.cachedAutoInit;

        // A cached explicit flag overrides the data-collection setting, whichever way it points.
        if (cached != null) {
            return cached.booleanValue();
        }

        FirebaseApp app = this.messaging.a;
        app.checkNotDeleted();
        DataCollectionConfig dataCollection = app.dataCollection.get();
        // The enabled field is read while holding the config object's monitor.
        synchronized (dataCollection) {
            return dataCollection.enabled;
        }
    }
}
