/*
 * Keeps one SessionManager reference set at construction and exposes no accessor.
 */
package app.mileria;

public class DelegateHolder {
  private final SessionManager delegate;

  public DelegateHolder(SessionManager delegate) {
    this.delegate = delegate;
  }
}
