/*
 * Rebuilds an IntArrayUtils from a Parcel by reading one int at field id 2 and skipping every
 * other field id before the end check.
 */
package app.mileria;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class IntHolderCreator implements Parcelable.Creator<IntArrayUtils> {
    @Override // android.os.Parcelable.Creator
    public final IntArrayUtils createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        // Stays 0 when id 2 is absent. If id 2 appears more than once, the last value read is
        // used.
        int value = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            if (ParcelReader.getFieldId(header) != 2) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                value = ParcelReader.readInt(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new IntArrayUtils(value);
    }

    @Override // android.os.Parcelable.Creator
    public final IntArrayUtils[] newArray(int size) {
        return new IntArrayUtils[size];
    }
}
