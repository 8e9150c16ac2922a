/*
 * Listens to lifecycle events of every activity in the application; destroy, pause and resume only
 * assert that manager is non-null, and the other events do nothing.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Objects;

public final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
  public AdManager manager;

  public ActivityCallbacks(Application application, AdManager manager) {
    this.manager = manager;
    // Registration happens in the constructor, so constructing one is all that is needed to start
    // receiving events.
    application.registerActivityLifecycleCallbacks(this);
  }
  public final void onActivityCreated(Activity activity, Bundle bundle) { }
  public final void onActivityDestroyed(Activity activity) {
    Objects.requireNonNull(manager);
  }
  public final void onActivityPaused(Activity activity){
    Objects.requireNonNull(manager);
  }
  public final void onActivityResumed(Activity activity) {
    Objects.requireNonNull(manager);
  }

  public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
  public final void onActivityStarted(Activity activity) {}
  public final void onActivityStopped(Activity activity){}
}
