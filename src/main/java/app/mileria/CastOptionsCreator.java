/*
 * Rebuilds a CastOptions from a Parcel stored as a tagged field list. It reads the object header
 * to get a bound, then loops over field headers. Each known field id, 2 to 20, goes into a local,
 * and any other id is skipped. It then checks the end position and passes all locals to the
 * CastOptions constructor. Fields missing from the parcel keep their defaults: null references,
 * false booleans, 0 and 0.0.
 */
package app.mileria;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import castapi.LaunchOptions;
import parcel.ParcelReader;

public final class CastOptionsCreator implements Parcelable.Creator<CastOptions> {
    @Override // android.os.Parcelable.Creator
    public final CastOptions createFromParcel(Parcel parcel) {
        // end bounds the loop below, so reading stops at this object's limit and leaves any later
        // parcel data alone.
        int end = ParcelReader.validateObjectHeader(parcel);
        String text = null;
        ArrayList<String> stringList = null;
        LaunchOptions launchOptions = null;
        com.google.android.gms.cast.framework.media.a_2 mediaOptions = null;
        ArrayList<String> secondStringList = null;
        ShowcaseController showcaseController = null;
        IntArrayUtils intArrayUtils = null;
        // These are the defaults for absent ids. For example, a parcel with only ids 2 and 4 gives
        // text and flag4 set and every other argument at its default.
        double doubleValue = 0.0d;
        boolean flag4 = false, flag6 = false, flag8 = false, flag10 = false, flag11 = false, flag12 = false, flag14 = false, flag16 = false, flag19 = false, flag20 = false;
        int intValue = 0;
        while (parcel.dataPosition() < end) {
            // getFieldId takes the id out of this header, and the same header goes to the matching
            // read helper or to skipUnknownField.
            int header = ParcelReader.readHeader(parcel);
            // Id 1 and ids above 20 have no case and reach default. If an id appears twice, the
            // later read overwrites the earlier value.
            switch (ParcelReader.getFieldId(header)) {
                case 2:
                    text = ParcelReader.createString(parcel, header);
                    continue;
                case 3:
                    stringList = ParcelReader.createStringList(parcel, header);
                    continue;
                case 4:
                    flag4 = ParcelReader.readBoolean(parcel, header);
                    continue;
                case 5:
                    launchOptions = (LaunchOptions) ParcelReader.createParcelable(parcel, header, LaunchOptions.CREATOR);
                    continue;
                case 6:
                    flag6 = ParcelReader.readBoolean(parcel, header);
                    continue;
                case 7:
                    mediaOptions = (com.google.android.gms.cast.framework.media.a_2) ParcelReader.createParcelable(parcel, header, com.google.android.gms.cast.framework.media.a_2.CREATOR);
                    continue;
                case 8:
                    flag8 = ParcelReader.readBoolean(parcel, header);
                    continue;
                case 9:
                    doubleValue = ParcelReader.readDouble(parcel, header);
                    continue;
                case 10:
                    flag10 = ParcelReader.readBoolean(parcel, header);
                    continue;
                case 11:
                    flag11 = ParcelReader.readBoolean(parcel, header);
                    continue;
                case 12:
                    flag12 = ParcelReader.readBoolean(parcel, header);
                    continue;
                case 13:
                    secondStringList = ParcelReader.createStringList(parcel, header);
                    continue;
                case 14:
                    flag14 = ParcelReader.readBoolean(parcel, header);
                    continue;
                case 15:
                    intValue = ParcelReader.readInt(parcel, header);
                    continue;
                case 16:
                    flag16 = ParcelReader.readBoolean(parcel, header);
                    continue;
                case 17:
                    showcaseController = (ShowcaseController) ParcelReader.createParcelable(parcel, header, ShowcaseController.CREATOR);
                    continue;
                case 18:
                    intArrayUtils = (IntArrayUtils) ParcelReader.createParcelable(parcel, header, IntArrayUtils.CREATOR);
                    continue;
                case 19:
                    flag19 = ParcelReader.readBoolean(parcel, header);
                    continue;
                case 20:
                    flag20 = ParcelReader.readBoolean(parcel, header);
                    continue;
                // Skipping rather than failing lets parcels with ids this reader does not handle
                // still build an object.
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    continue;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field ids 2 to 20 in ascending order. For example, doubleValue from id
        // 9 is the eighth argument. Swapping same-typed arguments such as the booleans would
        // compile but mix up fields.
        return new CastOptions(text, stringList, flag4, launchOptions, flag6, mediaOptions, flag8, doubleValue, flag10, flag11, flag12, secondStringList, flag14, intValue, flag16, showcaseController, intArrayUtils, flag19, flag20);
    }

    @Override // android.os.Parcelable.Creator
    public final CastOptions[] newArray(int size) {
        return new CastOptions[size];
    }
}
