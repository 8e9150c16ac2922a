/*
 * Second stage of whenReady: waits for readyState to turn true, then detaches itself and calls the
 * owner's callback once.
 */
package app.ads;

import androidx.lifecycle.Observer;

public final class PendingShowObserver implements Observer {
  public final InitObserver owner;

  @Override
  public void onChanged(final Object data) {
    if ((Boolean) data) {
      owner.manager.readyState.removeObserver(this);
      AdReadyCallback callback = owner.callback;
      if (callback != null) callback.onReady();
    }
  }

  public PendingShowObserver(InitObserver owner) {
    this.owner = owner;
  }
}
