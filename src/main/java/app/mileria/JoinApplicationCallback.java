/*
 * Hands a finished join task to the session behind the adapter, tagged "joinApplication" to set it
 * apart from launch results.
 */
package app.mileria;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class JoinApplicationCallback implements OnCompleteListener {

  private final ApplicationCallbackAdapter owner;

  JoinApplicationCallback(ApplicationCallbackAdapter owner) {
    this.owner = owner;
  }

  @Override
  public final void onComplete(Task task) {
    owner.owner.handleApplicationTask("joinApplication", task);
  }
}
