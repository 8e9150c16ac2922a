/*
 * Reports whether a load attempt ended with an ad available.
 */
package app.ads;

public interface ResultCallback {
  void onResult(boolean isLoaded);
}
