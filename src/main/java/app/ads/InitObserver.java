/*
 * First stage of whenReady: ignores false config updates. On the first true one it detaches from
 * configUpdated and starts watching readyState through a PendingShowObserver tied to the same
 * activity's lifecycle.
 */
package app.ads;

import androidx.lifecycle.Observer;

import androidx.activity.ComponentActivity;
import config.ConfigStore;

public final class InitObserver implements Observer {
  public final AdManager manager;
  public final ComponentActivity activity;
  public final AdReadyCallback callback;

  public InitObserver(AdManager manager, ComponentActivity activity, AdReadyCallback callback) {
    this.manager = manager;
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  public void onChanged(final Object data) {
    if ((Boolean) data) {
      ConfigStore.configUpdated.removeObserver(this);
      manager.readyState.observe(activity, new PendingShowObserver(this));
    }
  }
}
