package cast;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.internal.cast.e1_2;
import com.google.android.gms.internal.cast.k0_2;

/**
 * Binder stub that receives IBundleCallback transactions and hands them to onBundleResult.
 */
public abstract class BundleCallbackStub extends k0_2 implements BundleCallback {

  public BundleCallbackStub() {
    super("com.google.android.gms.cast.internal.IBundleCallback");
  }

  // Transaction 1 carries the result bundle; any other code is not handled here.
  @Override
  protected final boolean V(int code, Parcel source, Parcel reply, int flags) {
    if (code != 1) {
      return false;
    }
    // The bundle is read before the status; this order must match how the remote side writes
    // transaction 1.
    Bundle bundle = (Bundle) e1_2.b(source, Bundle.CREATOR);
    gh.b_2 status = (gh.b_2) e1_2.b(source, gh.b_2.CREATOR);
    e1_2.f(source);
    onBundleResult(bundle, status);
    return true;
  }
}
