/*
 * Relays application stop, join and launch requests from ApplicationController to the owning
 * CastSession's cast client. When that client is null or not connected, the request is dropped.
 * Join and launch results return to the session through completion listeners.
 */
package app.mileria;

import java.util.Objects;

import castapi.CastClientImpl;
import castapi.LaunchOptions;

final class ApplicationCallbackAdapter extends ApplicationController {

  final CastSession owner;

  /**
   * A null owner throws NullPointerException here, so each override can dereference owner without
   * a check.
   */
  ApplicationCallbackAdapter(CastSession owner, byte[] marker) {
    super();
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public final void stopApplication(String sessionId) {
    CastSession castSession = this.owner;
    // When the client is missing or disconnected, the request is silently ignored and the caller
    // gets no error or task.
    if (castSession.getCastClient() == null || !castSession.getCastClient().isConnected()) {
      return;
    }
    castSession.getCastClient().stopApplication(sessionId);
  }

  @Override
  public final void onDisconnected(int statusCode) {
    this.owner.handleDisconnect(statusCode);
  }

  @Override
  public final void joinApplication(String applicationId, String sessionId) {
    CastSession castSession = this.owner;
    if (castSession.getCastClient() == null || !castSession.getCastClient().isConnected()) {
      return;
    }
    ((CastClientImpl) castSession.getCastClient()).joinApplication(applicationId, sessionId, null).addOnCompleteListener(new JoinApplicationCallback(this));
  }

  @Override
  public final void launchApplication(String applicationId, LaunchOptions launchOptions) {
    CastSession castSession = this.owner;
    if (castSession.getCastClient() == null || !castSession.getCastClient().isConnected()) {
      return;
    }
    // LaunchApplicationCallback passes the finished task to owner.handleApplicationTask, the same
    // route join takes.
    castSession.getCastClient().launchApplication(applicationId, launchOptions).addOnCompleteListener(new LaunchApplicationCallback(this));
  }
}
