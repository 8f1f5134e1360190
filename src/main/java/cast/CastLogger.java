package cast;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;

import java.util.Locale;

/**
 * Logger that puts an optional "[prefix] " before each formatted message.
 */
public class CastLogger {

  protected final String tag;
  private final String prefix;
  private final boolean tagWithinLimit;
  private boolean forceDebug;

  public CastLogger(String tag) {
    this(tag, null);
  }

  protected CastLogger(String tag, String prefix) {
    Preconditions.checkNotEmpty(tag, "The log tag cannot be null or empty.");
    this.tag = tag;
    this.prefix = prefix;
    // Log.isLoggable rejects tags longer than 23 characters on older Android versions, so level
    // checks are made only for tags within that limit.
    this.tagWithinLimit = tag.length() <= 23;
    this.forceDebug = false;
  }

  /**
   * Any build type other than "user", such as "eng", counts as a debug build.
   */
  private static final boolean isDebugBuild() {
    return !Build.TYPE.equals("user");
  }

  public void verbose(String message, Object... args) {
    if (!isLoggable()) {
      return;
    }
    format(message, args);
  }

  public void verboseWithThrowable(Throwable throwable, String message, Object... args) {
    if (!isLoggable()) {
      return;
    }
    format(message, args);
  }

  public void error(String message, Object... args) {
    // Errors are always logged, whatever isLoggable says.
    Log.e(tag, format(message, args));
  }

  public void errorWithThrowable(Throwable throwable, String message, Object... args) {
    Log.e(tag, format(message, args), throwable);
  }

  public void info(String message, Object... args) {
    format(message, args);
  }

  public void debug(String message, Object... args) {
    if (isDebugBuild() && this.tagWithinLimit && Log.isLoggable(tag, Log.VERBOSE)) {
      format(message, args);
    }
  }

  public void warn(String message, Object... args) {
    Log.w(tag, format(message, args));
  }

  public void warnWithThrowable(Throwable throwable, String message, Object... args) {
    Log.w(tag, format(message, args), throwable);
  }

  /**
   * Only debug builds can pass. There forceDebug wins; otherwise the tag must fit the limit and be
   * loggable at DEBUG.
   */
  public final boolean isLoggable() {
    if (isDebugBuild()) {
      if (this.forceDebug) {
        return true;
      } else {
        if (this.tagWithinLimit && Log.isLoggable(this.tag, Log.DEBUG)) {
          return true;
        } else {
          return false;
        }
      }
    }
    return false;
  }

  /**
   * Example: prefix "X", message "a=%d", arg 5 gives "[X] a=5".
   */
  protected final String format(String message, Object... args) {
    String userFormatted = message;
    // With no args the message skips String.format, so a lone "%" stays as it is and cannot throw.
    if (args.length != 0) {
      // Locale.ROOT keeps number formatting independent of the device locale.
      String formatted = String.format(Locale.ROOT, message, args);
      userFormatted = formatted;
    }
    String prefixFormat;
    if (TextUtils.isEmpty(this.prefix)) {
      prefixFormat = "";
    } else {
      prefixFormat = String.format("[%s] ", new Object[]{this.prefix});
    }
    String fmt = prefixFormat;
    if (!TextUtils.isEmpty(fmt)) {
      return fmt.concat(String.valueOf(userFormatted));
    }
    return userFormatted;
  }
}
