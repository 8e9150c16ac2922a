/*
 * A single no-argument notice, given when ads may be used.
 */
package app.ads;

/**
 * Called once the config update and the readiness state are both true (see InitObserver).
 */
public interface AdReadyCallback {
  void onReady();
}
