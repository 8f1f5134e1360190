package cast;

import android.os.Bundle;
import android.os.IInterface;

/**
 * Binder interface through which the service returns a Bundle together with a status object.
 */
public interface BundleCallback extends IInterface {
  void onBundleResult(Bundle bundle, gh.b_2 status);
}
