/*
 * Stores a VersionedParcelable in a Bundle by wrapping it in ParcelImpl, putting that under key
 * "a" in a nested Bundle, and storing the nested Bundle under the caller's key; getParcelable
 * undoes the same two layers.
 */
package app.parcel;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;
import androidx.versionedparcelable.VersionedParcelable;

public abstract class VersionedParcelBundles {
    public static VersionedParcelable fromParcelable(Parcelable parcel) {
        if (parcel instanceof ParcelImpl) {
            return ((ParcelImpl) parcel).getVersionedParcel();
        }
        throw new IllegalArgumentException("Invalid parcel");
    }

    public static VersionedParcelable getParcelable(Bundle bundle, String key) {
        try {
            Bundle inputBundle = (Bundle) bundle.getParcelable(key);
            if (inputBundle == null) {
                return null;
            }
            // The nested bundle's class loader is set so that ParcelImpl can be unparcelled from
            // it.
            inputBundle.setClassLoader(VersionedParcelBundles.class.getClassLoader());
            return fromParcelable(inputBundle.getParcelable("a"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void putParcelable(Bundle bundle, String key, VersionedParcelable object) {
        // A null object leaves the bundle untouched; nothing is stored under the key.
        if (object == null) {
            return;
        }
        Bundle outputBundle = new Bundle();
        outputBundle.putParcelable("a", toParcelable(object));
        bundle.putParcelable(key, outputBundle);
    }

    public static Parcelable toParcelable(VersionedParcelable object) {
        return new ParcelImpl(object);
    }
}
