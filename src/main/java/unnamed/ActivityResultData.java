/*
 * Carries an activity result, meaning a request code, a result code and a result intent, in final
 * fields. It writes them into a parcel as one framed object of numbered fields: field 1 and field
 * 2 hold the two codes as ints, and field 3 holds the intent as a nested parcelable. CREATOR is
 * the Parcelable creator for the reading side.
 */
package unnamed;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class ActivityResultData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ActivityResultData> CREATOR = new ParcelCreatorFactory(21);
    public final int requestCode;
    public final int resultCode;
    public final Intent resultIntent;
    
    public ActivityResultData(final int requestCode, final int resultCode, final Intent resultIntent) {
        super();
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.resultIntent = resultIntent;
    }
    
    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        // The value returned here is passed to finishObjectHeader, which closes the frame once all
        // three fields are written.
        final int objectHeader = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeFieldHeader(parcel, 1, 4);
        parcel.writeInt(this.requestCode);
        ParcelWriter.writeFieldHeader(parcel, 2, 4);
        parcel.writeInt(this.resultCode);
        ParcelWriter.writeParcelable(parcel, 3, this.resultIntent, flags);
        ParcelWriter.finishObjectHeader(parcel, objectHeader);
    }
}
