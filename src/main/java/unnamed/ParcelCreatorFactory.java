/*
 * Rebuilds an ActivityResultData from a parcel. It checks the object header, then walks the field
 * headers up to the object's end, taking the request code, the result code and the intent by field
 * number.
 */
package unnamed;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/** Reads an ActivityResultData back from the form ParcelWriter wrote; unknown fields are skipped. */
public final class ParcelCreatorFactory implements Parcelable.Creator<ActivityResultData> {
    public final int kind;

    public ParcelCreatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public ActivityResultData createFromParcel(Parcel parcel) {
        int header = parcel.readInt();
        // Only the low 16 bits are compared, so the high half that beginObjectHeader sets to ones
        // is ignored.
        if ((header & 0xFFFF) != 20293) {
            throw new IllegalArgumentException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        // The stored size counts from just after the size itself, so end is the absolute position
        // where the object stops.
        int end = parcel.readInt() + parcel.dataPosition();
        int requestCode = 0;
        int resultCode = 0;
        Intent intent = null;
        while (parcel.dataPosition() < end) {
            int field = parcel.readInt();
            // The long form applies when the top half is all ones, and the size then follows in
            // its own int; otherwise the top 16 bits are the size, e.g. 0x00040001 is field 1 with
            // 4 bytes.
            int size = (field & 0xFFFF0000) == 0xFFFF0000 ? parcel.readInt() : field >>> 16;
            int start = parcel.dataPosition();
            switch (field & 0xFFFF) {
                case 1: requestCode = parcel.readInt(); break;
                case 2: resultCode = parcel.readInt(); break;
                case 3: intent = Intent.CREATOR.createFromParcel(parcel); break;
                default: break;
            }
            // Jumping to start + size skips unknown fields and any bytes a reader left unread, so
            // the next header is always read from the right place.
            parcel.setDataPosition(start + size);
        }
        parcel.setDataPosition(end);
        return new ActivityResultData(requestCode, resultCode, intent);
    }

    @Override
    public ActivityResultData[] newArray(int size) {
        return new ActivityResultData[size];
    }
}
