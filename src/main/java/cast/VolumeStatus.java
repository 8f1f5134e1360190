package cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Locale;

/**
 * Parcelable volume snapshot. Field ids 2 to 8 in writeToParcel must match those read by
 * VolumeStatusCreator.
 */
public final class VolumeStatus extends AbstractSafeParcelable {

  public static final Parcelable.Creator<VolumeStatus> CREATOR = new VolumeStatusCreator();

  private double volume;

  private boolean muted;

  private int volumeStep;

  private yg.b_2 controlOptions;

  private int inputIndex;

  private yg.o_2 playbackState;

  private double maxVolume;

  VolumeStatus(final double volume, final boolean muted, final int volumeStep, final yg.b_2 controlOptions, final int inputIndex, final yg.o_2 playbackState, final double maxVolume) {
    this.volume = volume;
    this.muted = muted;
    this.volumeStep = volumeStep;
    this.controlOptions = controlOptions;
    this.inputIndex = inputIndex;
    this.playbackState = playbackState;
    this.maxVolume = maxVolume;
  }

  public final double getVolume() {
    return this.volume;
  }

  @Override
  public final boolean equals(Object object) {
    if (object == this) {
      return true;
    }
    if (!(object instanceof VolumeStatus)) {
      return false;
    }
    VolumeStatus other = (VolumeStatus) object;
    // Doubles are compared with ==, so a NaN volume or maxVolume makes two otherwise identical
    // objects unequal. Only the identity check above still returns true.
    return this.volume == other.volume
        && this.muted == other.muted
        && this.volumeStep == other.volumeStep
        && CacheEntry.areEqual(this.controlOptions, other.controlOptions)
        && this.inputIndex == other.inputIndex
        && CacheEntry.areEqual(this.playbackState, other.playbackState)
        && this.maxVolume == other.maxVolume;
  }

  public final boolean isMuted() {
    return this.muted;
  }

  public final int getVolumeStep() {
    return this.volumeStep;
  }

  public final int getInputIndex() {
    return this.inputIndex;
  }

  @Override
  public final int hashCode() {
    // Hashes the same seven fields that equals compares.
    return Objects.hashCode(this.volume, this.muted, this.volumeStep, this.controlOptions, this.inputIndex, this.playbackState, this.maxVolume);
  }

  public final yg.b_2 getControlOptions() {
    return this.controlOptions;
  }

  public final yg.o_2 getPlaybackState() {
    return this.playbackState;
  }

  public final double getMaxVolume() {
    return this.maxVolume;
  }

  @Override
  public final String toString() {
    // Shows only the volume, with six decimals: 0.5 gives "volume=0.500000".
    return String.format(Locale.ROOT, "volume=%f", new Object[] {this.volume});
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    int header = SafeParcelWriter.beginObjectHeader(parcel);
    // Ids 2 to 8 are the wire keys for VolumeStatusCreator. Fields 5 and 7 are written with the
    // caller's flags.
    SafeParcelWriter.writeDouble(parcel, 2, this.volume);
    SafeParcelWriter.writeBoolean(parcel, 3, this.muted);
    SafeParcelWriter.writeInt(parcel, 4, this.volumeStep);
    SafeParcelWriter.writeParcelable(parcel, 5, this.controlOptions, flags, false);
    SafeParcelWriter.writeInt(parcel, 6, this.inputIndex);
    SafeParcelWriter.writeParcelable(parcel, 7, this.playbackState, flags, false);
    SafeParcelWriter.writeDouble(parcel, 8, this.maxVolume);
    SafeParcelWriter.finishObjectHeader(parcel, header);
  }
}
