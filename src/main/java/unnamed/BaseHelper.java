/*
 * Static helpers for null checks and icon conversion, plus a kind code fixed at construction.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Icon;

import androidx.core.graphics.drawable.IconCompat;

public abstract class BaseHelper {
    public final int kind;

    public BaseHelper(int kind) {
        this.kind = kind;
    }

    public static Object requireNonNull(Object value) {
        // Throws with no message when the value is null; otherwise it returns the value unchanged,
        // so the check can be used inline.
        if (value == null) throw new NullPointerException();
        return value;
    }

    /** A resource icon without a resource id gives null. */
    public static IconCompat createFromIconOrNullIfZeroResId(Icon icon) {
        // Only resource icons are checked here. A zero resource id never names a resource, so such
        // an icon counts as absent, while icons of every other type are always wrapped.
        if (icon.getType() == Icon.TYPE_RESOURCE && icon.getResId() == 0) return null;
        return new IconCompat(icon);
    }

    public static Icon toIcon(IconCompat icon, Context context) {
        // Returns the platform icon that the compat object holds.
        return icon.icon;
    }
}
