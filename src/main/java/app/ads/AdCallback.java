package app.ads;

/**
 * Loading UI hooks. showLoadingText receives the formatted loading text shown before an ad.
 */
public interface AdCallback {
  void showLoadingText(String loadingText);
  void onNotReady();
  void show();
}
