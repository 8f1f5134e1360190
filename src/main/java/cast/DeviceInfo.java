package cast;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Device description passed across processes. Field ids 2 to 11 in writeToParcel must match those
 * read by DeviceInfoCreator.
 */
public final class DeviceInfo extends AbstractSafeParcelable {

  public static final Parcelable.Creator<DeviceInfo> CREATOR = new DeviceInfoCreator();

  private final int capabilities;

  private final boolean supportsAudio;

  private final boolean supportsVideo;

  private final String deviceId;

  private final String friendlyName;

  private final String modelName;

  private final String deviceVersion;

  private final String serviceUrl;

  private final boolean multiZone;

  private final boolean remoteControl;

  DeviceInfo(
      int capabilities,
      boolean supportsAudio,
      boolean supportsVideo,
      String deviceId,
      String friendlyName,
      String modelName,
      String deviceVersion,
      String serviceUrl,
      boolean multiZone,
      boolean remoteControl) {
    this.capabilities = capabilities;
    this.supportsAudio = supportsAudio;
    this.supportsVideo = supportsVideo;
    this.deviceId = deviceId;
    this.friendlyName = friendlyName;
    this.modelName = modelName;
    this.deviceVersion = deviceVersion;
    this.serviceUrl = serviceUrl;
    // The multiZone argument is stored in remoteControl, and the reverse. DeviceInfoCreator passes
    // its field 10 value as multiZone, so field 10 lands in remoteControl and is written back as
    // field 10. Changing these two lines or the creator's argument order swaps fields 10 and 11 on
    // a round trip.
    this.remoteControl = multiZone;
    this.multiZone = remoteControl;
  }

  public final String getDeviceId() {
    return this.deviceId;
  }

  @Override
  public final boolean equals(Object object) {
    boolean equal = true;
    if (object == this) {
      return true;
    }
    if (!(object instanceof DeviceInfo)) {
      return false;
    }
    DeviceInfo other = (DeviceInfo) object;
    // Strings are compared with TextUtils.equals, so two null values count as equal. All ten
    // fields take part, matching hashCode.
    if (this.capabilities != other.capabilities || this.supportsAudio != other.supportsAudio || this.supportsVideo != other.supportsVideo || !TextUtils.equals(this.deviceId, other.deviceId) || !TextUtils.equals(this.friendlyName, other.friendlyName) || !TextUtils.equals(this.modelName, other.modelName) || !TextUtils.equals(this.deviceVersion, other.deviceVersion) || !TextUtils.equals(this.serviceUrl, other.serviceUrl) || this.remoteControl != other.remoteControl || this.multiZone != other.multiZone) {
      equal = false;
    }
    return equal;
  }

  public final String getModelName() {
    return this.modelName;
  }

  public final String getDeviceVersion() {
    return this.deviceVersion;
  }

  public final String getServiceUrl() {
    return this.serviceUrl;
  }

  @Override
  public final int hashCode() {
    // Uses the same ten fields as equals, so equal objects hash alike.
    return Objects.hashCode(capabilities, supportsAudio, supportsVideo, deviceId, friendlyName, modelName, deviceVersion, serviceUrl, remoteControl, multiZone);
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    int header = SafeParcelWriter.beginObjectHeader(parcel);
    // These ids are the wire keys read back by DeviceInfoCreator. Changing or reusing one breaks
    // parcels written by the other side.
    SafeParcelWriter.writeInt(parcel, 2, this.capabilities);
    SafeParcelWriter.writeBoolean(parcel, 3, this.supportsAudio);
    SafeParcelWriter.writeBoolean(parcel, 4, this.supportsVideo);
    SafeParcelWriter.writeString(parcel, 5, this.deviceId, false);
    SafeParcelWriter.writeString(parcel, 6, this.friendlyName, false);
    SafeParcelWriter.writeString(parcel, 7, this.modelName, false);
    SafeParcelWriter.writeString(parcel, 8, this.deviceVersion, false);
    SafeParcelWriter.writeString(parcel, 9, this.serviceUrl, false);
    SafeParcelWriter.writeBoolean(parcel, 10, this.remoteControl);
    SafeParcelWriter.writeBoolean(parcel, 11, this.multiZone);
    SafeParcelWriter.finishObjectHeader(parcel, header);
  }

  public final String getFriendlyName() {
    return this.friendlyName;
  }
}
