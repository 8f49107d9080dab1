/*
 * A plain mutable holder; every field starts as null or false until something sets it.
 */
package unnamed;

import androidx.core.graphics.drawable.IconCompat;

/** A notification person's properties. */
public final class PersonData {
    public CharSequence name;
    public IconCompat icon;
    public String uri;
    public String key;
    public boolean bot;
    public boolean important;
}
