package androidx.core.graphics.drawable;

import android.graphics.drawable.Icon;

/** Stand-in for androidx's IconCompat: it holds the platform icon it was made from. */
public final class IconCompat {
    public final Icon icon;

    public IconCompat(Icon icon) {
        this.icon = icon;
    }
}
