package cast;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Completes the pending task with the returned bundle; a second completion would throw, because a
 * task completes only once.
 */
final class SessionBundleCallback extends BundleCallbackStub {
  final TaskCompletionSource taskSource;

  SessionBundleCallback(CastClient castClient, TaskCompletionSource taskSource) {
    this.taskSource = taskSource;
  }

  @Override
  public final void onBundleResult(Bundle bundle, gh.b_2 status) {
    // A null bundle completes the task with a null result.
    this.taskSource.setResult(bundle);
  }
}
