/*
 * Receives true when the ad was shown and false when it was not.
 */
package app.ads;

/**
 * Reports whether a show attempt ended with an ad shown.
 */
public interface AdResultCallback {
  void onShowResult(boolean shown);
}
