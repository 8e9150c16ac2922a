/*
 * Runs the periodic cleanup that DiscoveryStore schedules. Under the store's monitor it first
 * drops unavailable device entries, but only once the cache holds more than MAX_SERVICES. It then
 * counts the rows of the hashservices table inside a transaction and calls the provider's
 * onUpgrade when there are more than HASH_DATABASE_MAX_COUNT.
 */
package app.discovery;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;
import java.util.Map;

public final class PurgeTask implements Runnable 
{
    public final DiscoveryStore store;

    public PurgeTask(DiscoveryStore lstore) {
        this.store = lstore;
    }

    @Override
    public final void run() {
        /* Cleanup unavailable cache entries */
        synchronized (store) {
            // Removal goes through the iterator so the map is not modified behind it. Holding the
            // store lock keeps the synchronized store methods out meanwhile.
            if (store.cache.size() > DiscoveryStore.MAX_SERVICES) {
                for (Iterator it = store.cache.entrySet().iterator(); it.hasNext();) {
                    final Map.Entry e = (Map.Entry) it.next();
                    final DeviceEntry de = (DeviceEntry) e.getValue();
                    if ((de != null) && !de.isAvailable()) {
                        it.remove();
                    }
                }
            }
        }

        /* Cleanup old services from database cache */
        final Object o = platform.PlatformManager.getPlatform();
        if (o != null) {
            final Object obj = ((core.Platform) o).lookup(platform.HashServicesProvider.class).get();
            if (obj != null) {
                final storage.AndroidHashServicesProvider provider = (storage.AndroidHashServicesProvider) obj;
                final SQLiteDatabase db = provider.database;
                // Returns before touching the table; the cache cleanup above has already taken
                // place.
                if (db == null) {
                    util.Log.error("AndroidHashServicesProvider", "Need to start the hash services provider first", null);
                    return;
                }
                db.beginTransaction();
                Cursor cursor = null;
                try {
                    // Only the hash column is fetched, and only to learn the row count.
                    cursor = provider.database.query("hashservices", new String[] {"hash"}, null, null, null, null, null);
                    util.Log.debug("AndroidHashServicesProvider", "count of database=" + cursor.getCount(), null);
                    if (cursor.getCount() > DiscoveryStore.HASH_DATABASE_MAX_COUNT) {
                        provider.onUpgrade(provider.database, 1, 1);
                    }
                    // Reached only if counting and any onUpgrade succeeded; endTransaction in
                    // finally commits in that case and rolls back otherwise.
                    provider.database.setTransactionSuccessful();
                } catch (Exception e) {
                    util.Log.error("AndroidHashServicesProvider", "Fail to commit transaction to count and purge database", e);
                } finally {
                    provider.database.endTransaction();
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }
}
