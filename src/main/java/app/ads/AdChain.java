/*
 * Groups several ad units and tries them in rotation, acting itself as one unit so chains can
 * nest. load walks the units from firstIndex through tryLoad until one reports loaded or the
 * rotation wraps. show collects every loaded unit into a list that starts at the preferred one and
 * hands it to showFrom, which shows them one by one until one succeeds. loadedIndex is the shared
 * state: showFrom sets it to the unit just shown, and firstIndex reads it to pick where the next
 * load or show starts.
 */
package app.ads;

import android.app.Activity;

import config.ConfigStore;

import util.Analytics;

import java.util.ArrayList;

public final class AdChain implements AdUnit {
    public String cacheKey;
    public AdUnit[] ads;
    /**
     * Index of the last unit showFrom picked; -1 means none, so nextIndex makes the rotation start
     * at 0.
     */
    public int loadedIndex;
    /**
     * Mode 1 always starts at unit 0; mode 3 starts after the last shown unit and keeps that
     * across restarts; any other value starts after it only in memory.
     */
    public int mode;

    public AdChain(AdUnit[] array, int mode, String s) {
        this.loadedIndex = -1;
        this.ads = array;
        this.mode = mode;
        // Mode 3 restores the last shown index from preferences
        if (mode == 3) {
            this.cacheKey = "rndAds." + s;
            this.loadedIndex = ConfigStore.getPrefs().getInt(this.cacheKey, -1);
            // A stored index past the end of the array is dropped, so firstIndex starts at 0.
            if (this.loadedIndex >= this.ads.length) {
                this.loadedIndex = -1;
            }
        }
    }

    public int firstIndex() {
        if (this.mode == 1) {
            return 0;
        }
        // Example with two units: loadedIndex 1 gives nextIndex 2, which wraps to 0.
        return nextIndex(this.loadedIndex);
    }

    public int nextIndex(final int index) {
        int next = index + 1;
        if (next >= this.ads.length)
            next = 0;
        return next;
    }

    public void preload() {
        for (AdUnit adunit : this.ads) {
            if (adunit instanceof AdChain) {
                ((AdChain)adunit).preload();
            }
            else {
                // Leaf units are loaded with no placement, UI or result callback; nested chains
                // recurse so each of their leaves is loaded too.
                adunit.load(null, null, null);
            }
        }
    }

    public void showFrom(final ArrayList<AdUnit> locked, final long startTime, final String s,
                         final Activity activity, final AdCallback loadingDialog, final AdResultCallback r) {
        // Callers pass a non-empty list; the head is the unit to show now and the rest are
        // fallbacks in order.
        final AdUnit adToShow = locked.remove(0);

        int shownIndex = -1;
        for (int i = 0; i < this.ads.length; ++i) {
            if (this.ads[i] == adToShow) {
                shownIndex = i;
                break;
            }
        }
        this.loadedIndex = shownIndex;
        if (this.mode == 3) {
            ConfigStore.getPrefs().edit().putInt(this.cacheKey, this.loadedIndex).commit();
        }
        adToShow.show(startTime, s, activity, loadingDialog, new AdResultCallback() {
            @Override
            public void onShowResult(boolean b) {
                if (b) {
                    if (r != null) {
                        r.onShowResult(true);
                    }
                } else if (locked.size() == 0) {
                    // All fallbacks failed; the failure and its analytics event are only reported
                    // when r is non-null.
                    if (r != null) {
                        r.onShowResult(false);
                        Analytics.logEvent("int_show_no_show_" + s);
                    }
                } else {
                    // Passing r on, not this wrapper, lets the final outcome reach the original r
                    // once, logged once.
                    showFrom(locked, startTime, s, activity, loadingDialog, r);
                }
            }
        });
    }

    public void load(final String name, final AdCallback callback, final ResultCallback resultCallback) {
        final int firstIndex = this.firstIndex();
        this.tryLoad(name, callback, firstIndex, firstIndex, resultCallback);
    }

    @Override
    public boolean shouldSkip(String placement) {
        return false;
    }

    public boolean isLoaded() {
        for (AdUnit u : this.ads) {
            if (u.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    public void tryLoad(final String s, final AdCallback callback, final int slot, final int lastSlot,
                         final ResultCallback r) {
        // An already loaded unit ends the search at once without a new request.
        if (this.ads[slot].isLoaded()) {
            if (r != null) {
                r.onResult(true);
            }
            return;
        }
        this.ads[slot].load(s, callback, new ResultCallback() {
            @Override
            public void onResult(boolean isLoaded) {
                if (isLoaded) {
                    if (r != null) {
                        r.onResult(true);
                    }
                    return;
                }
                final int nextIndex = nextIndex(slot);
                // Stops when the next slot is the one the search started at, or the same slot in a
                // one-unit chain. Example with units 0 to 2 starting at 1: 1 fails, 2 fails, 0
                // fails, the next is 1, so r gets false.
                if (nextIndex != lastSlot && nextIndex != slot) {
                    tryLoad(s, callback, nextIndex, lastSlot, r);
                    return;
                }
                if (r != null) {
                    r.onResult(false);
                }
            }
        });
    }

    @Override
    public void show(long startTime, String placement, Activity a, AdCallback loadingDialog, final AdResultCallback r) {
        int i = this.firstIndex();
        int slotToTry = i;
        // Find the first loaded unit, starting from the preferred index
        while (!this.ads[slotToTry].isLoaded()) {
            slotToTry = this.nextIndex(slotToTry);
            // Wrapped back to the start without finding a loaded unit.
            if (slotToTry == i) {
                slotToTry = -1;
                break;
            }
        }

        if (slotToTry == -1) {
            Analytics.logEvent("int_show_no_loaded_" + placement);
            if (r != null) {
                r.onShowResult(false);
            }
        } else {
            ArrayList<AdUnit> stack = new ArrayList<>();
            stack.add(this.ads[slotToTry]);


            // Adds every other loaded unit in rotation order as fallbacks for showFrom.
            for (int slotToTry2 = nextIndex(slotToTry); slotToTry2 != slotToTry; slotToTry2 = nextIndex
              (slotToTry2)) {
                if (this.ads[slotToTry2].isLoaded()) {
                    stack.add(this.ads[slotToTry2]);
                }
            }

            // A head unit that asks to skip this placement is moved to the end, but only when
            // another loaded unit can go first.
            if (stack.get(0).shouldSkip(placement) && stack.size() > 1) {
                stack.add(stack.remove(0));
            }

            showFrom(stack, startTime, placement, a, loadingDialog, r);
        }
    }
}
