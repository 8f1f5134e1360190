/*
 * Reports the AD_SERVICES SDK extension version on Android API 30 and above, and 0 on older
 * releases. The SdkExtensions call sits in a nested holder class that is reached only after the
 * API check.
 */
package platform.sdkext;

import android.os.Build;
import android.os.ext.SdkExtensions;

public final class SdkExtensionVersion {
    public static final SdkExtensionVersion INSTANCE = new SdkExtensionVersion();

    private SdkExtensionVersion() {
    }

    private static final class SdkExtensionVersionHolder {
        public static final SdkExtensionVersionHolder INSTANCE = new SdkExtensionVersionHolder();

        private SdkExtensionVersionHolder() {
        }

        public final int getExtensionVersion() {
            return SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES);
        }
    }

    public final int getExtensionVersion() {
        if (Build.VERSION.SDK_INT >= 30) {
            return SdkExtensionVersionHolder.INSTANCE.getExtensionVersion();
        }
        return 0;
    }
}
