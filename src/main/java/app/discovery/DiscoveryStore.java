/*
 * Keeps an in-memory cache of discovered devices keyed by uuid, seeded with the local device, and
 * saves hashed service lists to the SQLite table "hashservices". The instance methods are
 * synchronized on the store, and those that read or remove from an entry's services map also lock
 * that entry. The constructor schedules a PurgeTask that takes the same store lock to drop
 * unavailable entries and to trim the table. saveServices and computeHash are static: computeHash
 * sorts a list by service id before hashing, so the same set of services in any order yields the
 * same key.
 */
package app.discovery;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Provides data storage for service discovery information.
 */
public final class DiscoveryStore {

    /**
     * Used both as the initial capacity of cache and as the entry count above which PurgeTask
     * removes unavailable devices.
     */
    static final int MAX_SERVICES = 300;

    /** holds all known devices, including the local one. key is uuid */
    public final HashMap cache = new HashMap(MAX_SERVICES);
    
    /**
     * Orders by serviceId with String.compareTo, so the order is case-sensitive; computeHash sorts
     * with it in place.
     */
    public static ServiceIdComparator comparator = new ServiceIdComparator();

    /**
     * PurgeTask hands the table to the provider's onUpgrade once it holds more rows than this.
     */
    static final int HASH_DATABASE_MAX_COUNT = 2000;

    /**
     * The local device is cached from construction on, which getLocalServices relies on when it
     * dereferences its entry without a null check.
     */
    public DiscoveryStore() {
        // put local device into cache
        cache.put(util.DeviceUtil.getLocalUuid(), new DeviceEntry(util.DeviceUtil.localDevice(), null));

        /* Schedule the cleanup to run every 12 hours */
        final Runnable r = new PurgeTask(this);
        // 43200000 ms is 12 × 60 × 60 × 1000, so the first purge runs 12 hours after construction.
        // Because the delay is fixed, each later run starts 12 hours after the previous one ends.
        util.ThreadUtils.scheduler.scheduleWithFixedDelay(util.ThreadUtils.createTask("DiscoveryStore_purge", r, "WHISPERLINK_MAIN_THREAD_TASK_TIME_TO_RUN_", 43200000L, 43200000L), 43200000L, 43200000L, TimeUnit.MILLISECONDS);
    }

    /** 
     * adds/updates/replaces the given service to/in the device with the given uuid.
     */
    public final synchronized boolean addService(model.ServiceDescription service, model.Device d) {
        final String uuid = d.uuid;
        // An empty id is rejected before the cache is touched, so no entry is created for a device
        // whose only service lacks an id.
        if (text.StringUtil.isEmpty(service.serviceId)) {
            util.Log.warn("DiscoveryStore", "Empty service id from " + uuid + " is not supported", null);
            return false;
        }
        // For a known uuid only the service is used and the result comes from putService. The
        // fields of d are used only when a new entry is created.
        if (cache.containsKey(uuid)) {
            final DeviceEntry e = (DeviceEntry) cache.get(uuid);
            return e.putService(service);
        }
        else {
            final DeviceEntry e2 = new DeviceEntry(d, service);
            cache.put(uuid, e2);
            return true;
        }
    }

    /** returns the device with the given uuid; if onlineOnly, only when it is available */
    public final synchronized model.Device getDevice(String uuid, boolean onlineOnly) {
        final DeviceEntry e;
        if (text.StringUtil.isEmpty(uuid)) {
            return null;
        }
        // The local uuid is answered from DeviceUtil.localDevice whatever onlineOnly is, without
        // consulting the cached entry.
        if (uuid.equals(util.DeviceUtil.getLocalUuid())) {
            return util.DeviceUtil.localDevice();
        }
        e = getEntry(uuid);
        if (e == null) {
            return null;
        }
        // This amounts to !onlineOnly || e.isAvailable(): with onlineOnly false, unavailable
        // devices are returned too.
        if (((onlineOnly && e.isAvailable())) || !onlineOnly) {
            return e.getDevice(onlineOnly);
        }
        return null;
    }

    /**
     * Works like getDevice(uuid, true) but on a cache map entry, so it can be used while iterating
     * cache.entrySet().
     */
    public final synchronized model.Device deviceFromEntry(Map.Entry obj) {
        if (obj == null) {
            return null;
        }
        final String uuid = (String) obj.getKey();
        final DeviceEntry e = (DeviceEntry) obj.getValue();

        if (text.StringUtil.isEmpty(uuid) || e == null) {
            return null;
        }
        if (util.DeviceUtil.getLocalUuid().equals(uuid)) {
            return util.DeviceUtil.localDevice();
        }
        if (!e.isAvailable()) {
            return null;
        }
        return e.getDevice(true);
    }

    /** returns a service instance */
    public final synchronized model.ServiceDescription getService(String uuid, String sid) {
        model.ServiceDescription service = null;
        final DeviceEntry e = getEntry(uuid);
        if (e != null && e.isAvailable()) {
            // The services map is read under the entry's own monitor, the same one removeService
            // holds while removing.
            synchronized (e) {
                if (e.services.containsKey(sid)) {
                    service = (model.ServiceDescription) e.services.get(sid);
                }
            }
        }
        return service;
    }

    /** services of the local device */
    public final synchronized List<model.ServiceDescription> getLocalServices() {
        return getEntry(util.DeviceUtil.getLocalUuid()).getServices();
    }

    /** all services belonging to given device. service instances accessed from outside the store must not be modified. */
    public final synchronized List<model.ServiceDescription> getServices(String uuid) {
        final DeviceEntry e = getEntry(uuid);
        // An unknown uuid yields an immutable empty list, never null.
        return e != null ? e.getServices() : Collections.emptyList();
    }

    /** removes the service indicated by the given UUID and service ID. success==false if remove not possible */
    public final synchronized boolean removeService(String uuid, String sid) {
        // Returns false both for an unknown device and for an unknown sid. Unlike getService, it
        // does not check availability.
        boolean ok = false;
        final DeviceEntry e = getEntry(uuid);
        if (e == null) {
            return false;
        }
        synchronized (e) {
            if (e.services.containsKey(sid)) {
                e.services.remove(sid);
                ok = true;
            }
        }
        return ok;
    }

    public final synchronized DeviceEntry getEntry(String uuid) {
        return (DeviceEntry) cache.get(uuid);
    }

    /**
     * Save the hash-services pair of the given services into persisted data store.
     * The list is sorted in place while computing the hash.
     * @param uuid uuid of device
     * @param services all services
     */
    public static void saveServices(String uuid, List<model.ServiceDescription> services) {
        if ((services == null) || (services.isEmpty())) {
            util.Log.warn("DiscoveryStore", "services is in valid, don't save to database", null);
            return;
        }

        // computeHash sorts the caller's list in place as a side effect.
        final String hash = computeHash(services);
        if (text.StringUtil.isEmpty(hash)) {
            util.Log.error("DiscoveryStore", "services are not empty, but snapshot hash is empty", null);
            return;
        }

        util.Log.debug("DiscoveryStore", String.format("Adding hash %s for services from device %s", hash, uuid), null);
        // put into the persisted store once we got a hash
        final core.Platform x = platform.PlatformManager.getPlatform();
        long insertCount = -1;
        if (x != null) {
            final core.Feature cp = x.lookup(platform.HashServicesProvider.class).get();
            if (cp != null) {
                final storage.AndroidHashServicesProvider provider = (storage.AndroidHashServicesProvider) cp;
                try {
                    final byte[] bytes = util.Serializer.serialize(services);
                    final SQLiteDatabase db = provider.database;
                    if (db != null && !text.StringUtil.isEmpty(hash) && bytes != null) {
                        ContentValues values = new ContentValues();
                        values.put("hash", hash);
                        values.put("services", bytes);
                        try {
                            // With CONFLICT_FAIL, an existing row with the same hash surfaces as
                            // SQLiteConstraintException rather than being replaced.
                            insertCount = db.insertWithOnConflict("hashservices", null, values, SQLiteDatabase.CONFLICT_FAIL);
                        } catch (SQLiteFullException e) {
                            // When the database is full, the table is dropped, recreated through
                            // onCreate and the insert tried once more; that retry is outside this
                            // try.
                            util.Log.error("AndroidHashServicesProvider", "Database is full, drop all the tables and recreate again", null);
                            db.execSQL("DROP TABLE IF EXISTS hashservices");
                            provider.onCreate(db);
                            insertCount = db.insertWithOnConflict("hashservices", null, values, SQLiteDatabase.CONFLICT_FAIL);
                        } catch (SQLiteConstraintException e) {
                            util.Log.info("AndroidHashServicesProvider", "Insertion conflict hit, ignore. hash=" + hash, null);
                            // -2 marks an existing row with this hash, so the check below logs no
                            // error.
                            insertCount = -2;
                        } catch (Exception e) {
                            util.Log.error("AndroidHashServicesProvider", "Unknown SQLite database exception", e);
                        }
                    }
                    else {
                        util.Log.error("AndroidHashServicesProvider", "Fail to add one entry, invalid arguments", null);
                    }
                } catch (codec.CodecException e) {
                    util.Log.error("AndroidHashServicesProvider", "Failed to serialize services", e);
                }
            }
            else {
                util.Log.debug("DiscoveryStore", "hash service provider doesn't exist", null);
            }
        }

        // -1 remains when there is no platform, serialization fails, the database or bytes are
        // null, or an unexpected exception is caught. It is also what insertWithOnConflict returns
        // on failure.
        if (insertCount == -1) {
            util.Log.error("DiscoveryStore", "Fail to save hash services pair into database", null);
        } 
    }
    
    public static final class ServiceIdComparator implements Comparator {

        @Override
        public final int compare(Object obj1, Object obj2) {
            final model.ServiceDescription s1 = (model.ServiceDescription) obj1;
            final model.ServiceDescription s2 = (model.ServiceDescription) obj2;
            return s1.serviceId.compareTo(s2.serviceId);
        }
    }

    /**
     * return the services of the list that the device has access to.
     * 
     * @return filtered list, or null if all is null
     */
    public static List<model.ServiceDescription> filterServices(List<model.ServiceDescription> all, model.Device device)
    {
        // A null list gives null, while a list with no accessible service gives an empty list.
        if (all == null) {
            return null;
        }

        final ArrayList filteredDevice = new ArrayList();
        // The device's access level is computed once and each service is tested against it, the
        // same filter mergeDevice applies.
        final int cid = util.DeviceUtil.getAccessLevel(device);

        for (Iterator j = all.iterator(); j.hasNext();) {
            final model.ServiceDescription entry = (model.ServiceDescription) j.next();
            if (util.DeviceUtil.isAccessible(entry, cid)) {
                filteredDevice.add(entry);
            }
        }

        return filteredDevice;
    }

    public static String computeHash(List<model.ServiceDescription> services) {
        if (services == null || services.isEmpty()) {
            // The empty case returns the full hash of "", without the 10-character truncation
            // below.
            return util.HashUtil.hash("");
        }
        // Sorting makes the hash independent of input order: [b, a] and [a, b] both hash the
        // string of [a, b].
        Collections.sort(services, comparator);
        final String str = util.HashUtil.hash(services.toString());
        final int len = str.length();
        // Keeps at most the first 10 characters; a 40-character hash becomes its first 10, and a
        // shorter one is kept whole.
        return str.substring(0, len > 10 ? 10 : len);
    }
}
