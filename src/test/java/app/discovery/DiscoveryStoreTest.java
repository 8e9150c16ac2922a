/*
 * Checks DiscoveryStore under Robolectric: adding, finding and removing services per device,
 * cutting a service list down to what a device's access level allows, hashing lists regardless of
 * order, and saving lists in the hashservices table until a PurgeTask empties it. Each test uses
 * its own store field, and the device and service builders come from DiscoveryManager2Test. The
 * save test starts an AndroidHashServicesProvider first, because it reads and fills that
 * provider's database directly.
 */
package app.discovery;

import static app.discovery.DiscoveryManager2Test.device;
import static app.discovery.DiscoveryManager2Test.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Device;
import model.ServiceDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import storage.AndroidHashServicesProvider;

import util.DeviceUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiscoveryStoreTest {
    private final DiscoveryStore store = new DiscoveryStore();

    /**
     * Builds a description from only an id and an access level, with the last argument fixed at
     * zero, so two of these differ only in those two values.
     */
    private static ServiceDescription level(String id, int accessLevel) {
        return new ServiceDescription(id, accessLevel, (short) 0);
    }

    @Test
    public void servicesAreAddedFoundAndRemoved() {
        Device tv = device("tv", "other", "inet", 4000);
        assertTrue(store.addService(service("a", "1"), tv));
        // A second add with the same id and version returns false. A new version of the same id is
        // accepted and replaces the old one, which is why getService then returns "2". An empty id
        // is refused.
        assertFalse(store.addService(service("a", "1"), tv));
        assertTrue(store.addService(service("a", "2"), tv));
        assertFalse(store.addService(service("", "1"), tv));
        assertEquals("2", store.getService("tv", "a").version);
        assertSame(tv, store.getDevice("tv", true));

        // Removing works once. A second removal, or a removal on a device the store never saw,
        // returns false.
        assertTrue(store.removeService("tv", "a"));
        assertFalse(store.removeService("tv", "a"));
        assertFalse(store.removeService("radio", "a"));
        // Once its last service is gone, getDevice with true no longer finds the tv, but with
        // false it still returns the same object. The local device is found even though no service
        // was added for it here.
        assertNull(store.getDevice("tv", true));
        assertSame(tv, store.getDevice("tv", false));
        assertNull(store.getService("tv", "a"));
        assertSame(DeviceUtil.localDevice(), store.getDevice(DeviceUtil.getLocalUuid(), true));
    }

    @Test
    public void devicesSeeTheServicesOfTheirAccessLevel() {
        // Access levels 1, 2 and 3 give three tiers. A device on another account sees one service,
        // a device on the local account "acct" sees two, and the local device sees all three. A
        // null list comes back as null rather than empty.
        List<ServiceDescription> all = Arrays.asList(level("any", 1), level("account", 2), level("local", 3));
        DeviceUtil.localDevice().account = "acct";
        assertEquals(1, DiscoveryStore.filterServices(all, device("tv", "other", "inet", 1)).size());
        assertEquals(2, DiscoveryStore.filterServices(all, device("tv", "acct", "inet", 1)).size());
        assertEquals(3, DiscoveryStore.filterServices(all, DeviceUtil.localDevice()).size());
        assertNull(DiscoveryStore.filterServices(null, DeviceUtil.localDevice()));
    }

    @Test
    public void hashIgnoresOrderAndIsCut() {
        // Swapping the order of a and b gives the same hash, while changing a's level from 1 to 2
        // gives a different one. A non-empty list hashes to 10 characters, but an empty list keeps
        // all 40.
        String hash = DiscoveryStore.computeHash(new ArrayList<>(Arrays.asList(level("a", 1), level("b", 1))));
        assertEquals(hash, DiscoveryStore.computeHash(new ArrayList<>(Arrays.asList(level("b", 1), level("a", 1)))));
        assertEquals(10, hash.length());
        assertFalse(hash.equals(DiscoveryStore.computeHash(new ArrayList<>(Arrays.asList(level("a", 2), level("b", 1))))));
        assertEquals(40, DiscoveryStore.computeHash(new ArrayList<>()).length());
    }

    @Test
    public void servicesAreSavedByHashAndPurged() {
        AndroidHashServicesProvider provider = new AndroidHashServicesProvider(RuntimeEnvironment.getApplication());
        provider.start();
        SQLiteDatabase db = provider.database;
        List<ServiceDescription> services = new ArrayList<>(Arrays.asList(level("b", 1), level("a", 1)));
        // Two devices with equal lists share one row, keyed by the hash of the list. The second
        // call passes a separate copy with the same content.
        DiscoveryStore.saveServices("tv", services);
        DiscoveryStore.saveServices("radio", new ArrayList<>(services));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "hashservices"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "hashservices", "hash = ?",
                new String[] {DiscoveryStore.computeHash(services)}));

        // Fills the table with HASH_DATABASE_MAX_COUNT more rows in one transaction, so the purge
        // finds it over its limit.
        db.beginTransaction();
        for (int i = 0; i < DiscoveryStore.HASH_DATABASE_MAX_COUNT; i++) {
            ContentValues values = new ContentValues();
            values.put("hash", "h" + i);
            values.put("services", new byte[] {1});
            db.insert("hashservices", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // Adds MAX_SERVICES + 1 devices, each offering "a", and removes the service again from the
        // even-numbered ones. For example, d0 loses it and d1 keeps it.
        for (int i = 0; i <= DiscoveryStore.MAX_SERVICES; i++) {
            store.addService(level("a", 1), device("d" + i, "other", "inet", 1));
            if (i % 2 == 0) {
                store.removeService("d" + i, "a");
            }
        }
        // After the purge, the table is empty, the emptied d0 entry is dropped, d1 stays
        // available, and the local service list is empty.
        new PurgeTask(store).run();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "hashservices"));
        assertNull(store.getEntry("d0"));
        assertTrue(store.getEntry("d1").isAvailable());
        assertTrue(store.getLocalServices().isEmpty());
        provider.close();
    }
}
