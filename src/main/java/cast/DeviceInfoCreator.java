package cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds DeviceInfo from a parcel, using the field ids written by DeviceInfo.writeToParcel.
 */
public final class DeviceInfoCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel parcel) {
    int validate = SafeParcelReader.z(parcel);
    String deviceId = null;
    String modelName = null;
    String friendlyName = null;
    String deviceVersion = null;
    String serviceUrl = null;
    // Fields absent from the parcel keep these defaults: null strings, false flags, zero
    // capabilities.
    boolean multiZone = false;
    boolean remoteControl = false;
    int capabilities = 0;
    boolean supportsAudio = false;
    boolean supportsVideo = false;
    // validate serves as the end position of the object; fields are read until the parcel position
    // reaches it.
    while (parcel.dataPosition() < validate) {
      int packet = SafeParcelReader.r(parcel);
      // If an id appears twice, the later value overwrites the earlier one.
      switch (SafeParcelReader.getFieldId(packet)) {
        case 2:
          capabilities = SafeParcelReader.t(parcel, packet);
          break;
        case 3:
          supportsAudio = SafeParcelReader.n(parcel, packet);
          break;
        case 4:
          supportsVideo = SafeParcelReader.n(parcel, packet);
          break;
        case 5:
          deviceId = SafeParcelReader.g(parcel, packet);
          break;
        case 6:
          friendlyName = SafeParcelReader.g(parcel, packet);
          break;
        case 7:
          modelName = SafeParcelReader.g(parcel, packet);
          break;
        case 8:
          deviceVersion = SafeParcelReader.g(parcel, packet);
          break;
        case 9:
          serviceUrl = SafeParcelReader.g(parcel, packet);
          break;
        case 10:
          multiZone = SafeParcelReader.n(parcel, packet);
          break;
        case 11:
          remoteControl = SafeParcelReader.n(parcel, packet);
          break;
        default:
          // Ids other than 2 to 11 take this branch, so a parcel with extra fields is still read
          // field by field.
          SafeParcelReader.y(parcel, packet);
          break;
      }
    }
    SafeParcelReader.l(parcel, validate);
    // The field 10 value goes into the constructor's multiZone slot; DeviceInfo shows where it is
    // stored.
    return new DeviceInfo(capabilities, supportsAudio, supportsVideo, deviceId, friendlyName, modelName, deviceVersion, serviceUrl, multiZone, remoteControl);
  }

  @Override
  public final Object[] newArray(int size) {
        return new DeviceInfo[size];
    }
}
