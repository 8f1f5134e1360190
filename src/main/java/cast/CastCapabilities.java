package cast;

public final class CastCapabilities {
  private final int flags;

  public CastCapabilities(int capabilityFlag, DeviceInfo deviceInfo) {
    this.flags = capabilityFlag;
  }

  public final int getFlags() {
    return this.flags;
  }

  /**
   * True only when every bit of capabilityFlag is set, so hasFlag(0) is always true. With flags
   * 96, hasFlag(32) and hasFlag(64) both hold.
   */
  public final boolean hasFlag(int capabilityFlag) {
      int flag = this.flags;
      if ((flag & capabilityFlag) == capabilityFlag) {
        return true;
      } else {
        return false;
      }
    }

  public final boolean supportsAudioOutput() {
    // Equals hasFlag(64) || (hasFlag(32) && !hasFlag(128)). Flags 32 give true, 160 gives false,
    // 64 gives true.
    if (hasFlag(32) && !hasFlag(64) && !hasFlag(128) || hasFlag(64)) {
      return true;
    } else {
      return false;
    }
  }

  public final boolean supportsVideoOutput() {
    // True whenever supportsAudioOutput is, and also for flag 128 alone.
    if (supportsAudioOutput() || hasFlag(128)) {
      return true;
    } else {
      return false;
    }
  }
}
