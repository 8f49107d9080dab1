package unnamed;

import android.app.Activity;

/** The activity that hosts the Flutter view and its plugins. */
public abstract class HostActivity extends Activity {
}
