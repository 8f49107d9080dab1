/*
 * Writes the layout that ParcelCreatorFactory reads. An object's size is unknown until its body is
 * written, so beginObjectHeader writes a zero placeholder and returns the body's start, and
 * finishObjectHeader later uses that start to patch the real size in. equal and hash accept null
 * values.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Writes the safe-parcel form: an object header (0xFFFF0000 | id, then the object's size), and
 * each field as a header (size << 16 | field, or 0xFFFF0000 | field and the size) and its value.
 */
public abstract class ParcelWriter {
    public static int beginObjectHeader(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // start - 4 is the placeholder that beginObjectHeader wrote; e.g. with start 8 and end 20,
        // the value 12 is stored there and the position returns to 20.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeFieldHeader(Parcel parcel, int field, int size) {
        // A size of exactly 0xFFFF must use the long form, because in the short form it would fill
        // the top half with ones, which readers take as the long-form marker.
        if (size >= 0xFFFF) {
            parcel.writeInt(0xFFFF0000 | field);
            parcel.writeInt(size);
        } else {
            parcel.writeInt(size << 16 | field);
        }
    }

    /** A null value writes nothing. */
    public static void writeParcelable(Parcel parcel, int field, Parcelable value, int flags) {
        if (value == null) return;
        int start = beginObjectHeader(parcel, field);
        value.writeToParcel(parcel, flags);
        finishObjectHeader(parcel, start);
    }

    public static boolean equal(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static int hash(Object value) {
        return value != null ? value.hashCode() : 0;
    }
}
