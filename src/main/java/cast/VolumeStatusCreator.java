package cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds VolumeStatus from a parcel, using the field ids written by VolumeStatus.writeToParcel.
 */
public final class VolumeStatusCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel(Parcel parcel) {
    int validate = SafeParcelReader.z(parcel);
    // Absent fields keep these defaults: zero volumes, not muted, zero step and input, null nested
    // objects.
    double volume = 0.0D;
    boolean muted = false;
    int volumeStep = 0;
    yg.b_2 controlOptions = null;
    yg.o_2 playbackState = null;
    double maxVolume = 0.0D;
    int inputIndex = 0;
    while (parcel.dataPosition() < validate) {
      int packet = SafeParcelReader.r(parcel);
      switch (SafeParcelReader.getFieldId(packet)) {
        case 2:
          volume = SafeParcelReader.p(parcel, packet);
          break;
        case 3:
          muted = SafeParcelReader.n(parcel, packet);
          break;
        case 4:
          volumeStep = SafeParcelReader.t(parcel, packet);
          break;
        case 5:
          // Nested objects are rebuilt through their own CREATOR, so their layout is set by those
          // classes.
          controlOptions = (yg.b_2) SafeParcelReader.createParcelable(parcel, packet, yg.b_2.CREATOR);
          break;
        case 6:
          inputIndex = SafeParcelReader.t(parcel, packet);
          break;
        case 7:
          playbackState = (yg.o_2) SafeParcelReader.createParcelable(parcel, packet, yg.o_2.CREATOR);
          break;
        case 8:
          maxVolume = SafeParcelReader.p(parcel, packet);
          break;
        default:
          SafeParcelReader.y(parcel, packet);
          break;
      }
    }
    SafeParcelReader.l(parcel, validate);
    // The argument order follows the constructor, where inputIndex comes before playbackState
    // although it is read from field 6.
    return new VolumeStatus(volume, muted, volumeStep, controlOptions, inputIndex, playbackState, maxVolume);
  }

  @Override
  public final Object[] newArray(int size) {
    return new VolumeStatus[size];
  }
}
