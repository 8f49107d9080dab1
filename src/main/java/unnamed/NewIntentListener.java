/*
 * Callback that receives a new Intent and returns a boolean to its caller.
 */
package unnamed;

import android.content.Intent;

public interface NewIntentListener {
    boolean onNewIntent(Intent intent);
}
