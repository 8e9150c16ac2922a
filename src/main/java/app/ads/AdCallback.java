package app.ads;

/**
 * Loading UI hooks. onError receives the formatted loading text shown before an ad.
 */
public interface AdCallback {
  void onError(String s);
  void onNotReady();
  void show();
}
