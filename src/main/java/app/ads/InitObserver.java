package app.ads;

import androidx.lifecycle.Observer;

import compat.LifecycleActivity;
import config.ConfigStore;

public final class InitObserver implements Observer {
  public final AdManager manager;
  public final LifecycleActivity activity;
  public final AdReadyCallback callback;

  public InitObserver(AdManager manager, LifecycleActivity activity, AdReadyCallback callback) {
    this.manager = manager;
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  public void onChanged(final Object data) {
    // Only a true update proceeds. The observer then detaches, so later config updates don't
    // attach another readiness observer.
    if ((Boolean) data) {
      ConfigStore.configUpdated.removeObserver(this);
      manager.readyState.observe(activity, new PendingShowObserver(this));
    }
  }
}
