package cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Parcelable wrapper around a single app id. Equality and hash depend only on that id.
 */
public final class ApplicationIdentifier extends AbstractSafeParcelable {

  public static final Parcelable.Creator<ApplicationIdentifier> CREATOR = new GenreSlot();

  private final String appId;

  ApplicationIdentifier(final String appId) {
    this.appId = appId;
  }

  public final String getAppId() {
    return this.appId;
  }

  @Override
  public final boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof ApplicationIdentifier)) {
      return false;
    }
    ApplicationIdentifier other = (ApplicationIdentifier) object;
    // Must stay consistent with hashCode, which hashes the same single field.
    return CacheEntry.areEqual(this.appId, other.appId);
  }

  @Override
  public final int hashCode() {
    return Objects.hashCode(this.appId);
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    int header = SafeParcelWriter.beginObjectHeader(parcel);
    // Field id 2 is the wire key for appId; any reader must use the same id.
    SafeParcelWriter.writeString(parcel, 2, this.appId, false);
    SafeParcelWriter.finishObjectHeader(parcel, header);
  }
}
