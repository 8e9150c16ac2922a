package app.discovery;

import model.Details;
import model.DeviceServices;
import model.ExtendedInfo;
import model.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Merges device and service discovery results into the known state and
 * notifies the listener of changes.
 */
public final class DiscoveryManager2
{
    /** listens for changes to discovered devices/services */
    public final EndpointDiscoveryService listener;

    public final EntryStore entryStore = new EntryStore();

    /** ids of transports whose routes are to be removed */
    public ArrayList pendingIds = new ArrayList();

    public final Object lock = new Object();

    public String name = null;

    public DiscoveryManager2(EndpointDiscoveryService listener)
    {
        this.listener = listener;
    }
    
    /**
     * removes the routes of the pending transports from all known devices.
     */
    public final void flushPending()
    {
        // lock is held from the removal through the dispatch, as merge holds it, so no merge is
        // delivered between this snapshot and its delivery.
        synchronized (lock) {
            // Nothing is removed or reported while no transport is pending. This method does not empty
            // pendingIds, so merge keeps skipping those transports afterwards.
            if (!pendingIds.isEmpty()) {
                ArrayList updates = new ArrayList();
                // Locks are taken mergeLock then serviceLock, the same order as in mergeDevice and
                // purgeCloud. Keeping one order prevents the two locks from deadlocking.
                synchronized (entryStore.mergeLock) {
                    synchronized (entryStore.serviceLock) {
                        Iterator iAll = entryStore.entries.values().iterator();
                        while (iAll.hasNext()) {
                            EntryStore.MergeEntry me = (EntryStore.MergeEntry) iAll.next();
                            // One result per entry. deviceChanged stays false, because only routes are
                            // removed here.
                            MergeResult mr = new MergeResult();
                            Iterator iIds = pendingIds.iterator();
                            while (iIds.hasNext()) {
                                String id = (String) iIds.next();
                                // remove returns non-null only when the route existed, so only routes
                                // actually removed are recorded.
                                if (me.device.routes.remove(id) != null) {
                                    MergeResult.addRoute(mr, id);
                                }
                            }
                            // Entries that had none of the pending routes are not reported.
                            if (mr.routesChanged != null) {
                                // Built after the removal, so the result shows the reduced route set.
                                mr.result = entryStore.buildResult(me);
                                updates.add(mr);
                            }
                        }
                    }
                }
                // if non-empty, dispatch to listener(s)
                if (!updates.isEmpty()) {
                    // The listener is called only after both store locks are released.
                    listener.applyDiscoveryUpdates(updates);
                }
            }
        }
    }
    
    /**
     * merges a single discovery result and notifies the listener of the changes.
     */
    public final void merge(DiscoveryTransport transport, DeviceServices dr)
    {
        // The single result is wrapped in a list so the batch path in mergeAll can be reused.
        ArrayList eps = new ArrayList();        
        eps.add(dr);
        
        // The listener is called while this lock is still held, so notifications go out in the
        // same order as the merges.
        synchronized (lock) {
            // skip transports whose routes are pending removal
            if (pendingIds.contains(transport.getTransportId())) {
                // A transport awaiting route removal is ignored entirely: nothing is merged and
                // nothing is reported.
                return;
            }
            List updates = entryStore.mergeAll(transport, eps);
            if (!updates.isEmpty()) {
                listener.applyDiscoveryUpdates(updates);
            }
        }
    }

    public static final class EntryStore
    {
        /**
         * Keyed by device uuid. Each value is a MergeEntry.
         */
        public HashMap entries = new HashMap();
        
        /**
         * Wherever both locks are needed, mergeLock is taken first and serviceLock second.
         */
        public final Object serviceLock = new Object();  // lock on entries
        public final Object mergeLock = new Object();    // lock to control merge procedure

        /**
         * Builds a response Devices object containing the results of a merge.
         */
        public final DeviceServices buildResult(MergeEntry me)
        {
            // The list is made even for an entry without services: toString and the listener read it.
            DeviceServices devices = new DeviceServices(null, new ArrayList());

            model.Device d = me.device;
            // The result gets its own Device instance. The service instances below are the stored
            // ones, not copies.
            devices.device = new model.Device(d);

            Iterator iServices = me.services.values().iterator();
            while (iServices.hasNext()) {
                model.ServiceDescription service = (model.ServiceDescription) iServices.next();
                devices.services.add(service);
            }
            return devices;
        }
        
        
        /**
         * Finds all entries that have the given service ID and constructs a Devices
         * object containing devices that have that service.
         */
        public final List<DeviceServices> findByService(String serviceId)
        {
            ArrayList found = new ArrayList();
            // Only mergeLock is held, which is enough to exclude merges and purges. The list is
            // empty when no device has the service.
            synchronized (mergeLock) {
                Iterator iAll = entries.values().iterator();
                while (iAll.hasNext()) {
                    MergeEntry me = (MergeEntry) iAll.next();
                    if (me.services.containsKey(serviceId)) {
                        // build device with the single service
                        ArrayList services = new ArrayList(1);
                        services.add(me.services.get(serviceId));
                        model.Device d = me.device;
                        DeviceServices devices = new DeviceServices(new model.Device(d), services);
                        found.add(devices);
                    }
                }
            }
            return found;
        }
        

        /**
         * merges a newly discovered device into existing state.
         */
        public final MergeResult mergeDevice(DiscoveryTransport transport, model.Device d, List<model.ServiceDescription> services)
        {
            // result that will be returned
            MergeResult mr = new MergeResult();
        
            // drop the services the device has no access to
            int cid = util.DeviceUtil.getAccessLevel(d);
            // Services above the device's access level are dropped before comparing. A dropped
            // service therefore counts as lost for a known device.
            ArrayList filtered = new ArrayList();
            for (Iterator i = services.iterator(); i.hasNext();) {
                model.ServiceDescription s = (model.ServiceDescription) i.next();
                if (util.DeviceUtil.isAccessible(s, cid)) filtered.add(s);
            }
            // Keyed by serviceId. For duplicate ids, the later service in the list wins.
            HashMap filteredMap = new HashMap();
            for (Iterator i = filtered.iterator(); i.hasNext();) {
                model.ServiceDescription s = (model.ServiceDescription) i.next();
                filteredMap.put(s.serviceId, s);
            }

            // current working device copy
            model.Device nd = new model.Device();

            // Reentrant when called from mergeAll, which already holds mergeLock.
            synchronized (mergeLock) {
                MergeEntry merge = (MergeEntry) entries.get(d.uuid);
                // A first-seen device always counts as changed, so it is always stored, even with
                // no services.
                if (merge == null) {
                    // merge result is all new info
                    MergeHelper.mergeServiceMaps(null, filteredMap, mr);
                    mr.deviceChanged = true;
                
                    // merged device is just the input device
                    MergeHelper.copyDevice(d, nd);
                    MergeResult.addRoute(mr, transport.getTransportId());
                    
                    // retain only the merged route because this is the first time the
                    // device has been seen
                    Route nc = (Route) d.routes.get(transport.getTransportId());
                    // The stored route is a copy, so clearing the name below does not touch the
                    // caller's route.
                    nc = new Route(nc);
                    if (transport.getTransportId().equals("inet")) {
                        // clear name in merged instance
                        nc.name = "";
                        nc.metadata = null;
                    }
                    nd.putRoute(transport.getTransportId(), nc);
                }
                else {
                    // perform merge into the marked fields; the result is returned in mr
                    MergeHelper.mergeServiceMaps(merge.services, filteredMap, mr);
                    mr.deviceChanged = MergeHelper.mergeDevices(merge.device, d, nd);                
                
                    // Previous routes are carried over as the same Route objects, not copies.
                    // mergeCharacteristics below therefore edits the previous entry's route too.
                    Iterator iROld = merge.device.routes.entrySet().iterator();
                    while (iROld.hasNext()) {
                        Map.Entry me = (Map.Entry) iROld.next();
                        
                        // a merged device without an account loses its cloud route
                        if (nd.account != null || !me.getKey().equals("cloud")) {
                            nd.putRoute((String) me.getKey(), (Route) me.getValue());
                        }
                        else {
                            MergeResult.addRoute(mr, "cloud");
                        }
                    }
                    // route information from this device replaces that from a previous device
                    if (MergeHelper.mergeCharacteristics(nd, d, transport.getTransportId())) {
                        MergeResult.addRoute(mr, transport.getTransportId());
                    }
                }
            
                // if anything plausibly changed as a result, perform persistent merge
                if ((mr.lostServices != null) || (mr.foundServices != null)
                    || mr.deviceChanged || (mr.routesChanged != null) || (mr.changedServices != null)) {
                
                    // The new entry replaces the old one. Its service map is exactly the filtered
                    // new set, so lost services leave the store.
                    merge = new MergeEntry(nd, filteredMap);
                    mr.result = buildResult(merge);
            
                    // The write also takes serviceLock, so code holding only serviceLock never
                    // sees a half-done put.
                    synchronized (serviceLock) {
                        entries.put(nd.uuid, merge);
                    }
                    util.Log.info("DiscoveryManager2", "merge() " + transport.getNetworkName() + " " + mr.toString(), null);
                } 
                else {
                    util.Log.info("DiscoveryManager2", "merge() " + transport.getNetworkName()
                        + " noChanges uuid=" + d.uuid, null);
                    // null means nothing changed, and the stored entry is left as it was. mergeAll
                    // skips null results.
                    mr = null;
                }
            
                return mr;
            }
        }

        /** merges a list of devices */
        public final List<MergeResult> mergeAll(DiscoveryTransport transport, List<DeviceServices> epl)
        {
            // Never null; empty when no device changed.
            ArrayList result = new ArrayList();
            MergeResult tmp = null;
            // Holding mergeLock across the loop keeps other merges from interleaving with this
            // batch.
            synchronized (mergeLock) {
                Iterator it = epl.iterator();
                while (it.hasNext()) {
                    DeviceServices dr = (DeviceServices) it.next();
                    tmp = mergeDevice(transport, dr.device, dr.services);
                    if (tmp != null) {
                        result.add(tmp);
                    }
                }
            }
            return result;
        }
        
        // purge all cloud device information
        public final List<MergeResult> purgeCloud() {
            ArrayList result;
            synchronized (mergeLock) {
                synchronized (serviceLock) {
                    result = new ArrayList(entries.size());
                    Iterator iCloud = entries.values().iterator();
                    while (iCloud.hasNext()) {
                        MergeEntry me = (MergeEntry) iCloud.next();
                        MergeResult mr = new MergeResult();
                        // Every entry is reported as changed, even one that had no cloud route or
                        // serial detail.
                        mr.deviceChanged = true;
                    
                        // remove the cloud route
                        if (me.device.routes.remove("cloud") != null) {
                            MergeResult.addRoute(mr,  "cloud");
                        }
                        
                        // remove the device serial detail
                        if (me.device.extendedInfo != null && me.device.extendedInfo.details != null 
                                && me.device.extendedInfo.details.values != null) {
                            // The stored device is edited in place; no new MergeEntry is created.
                            me.device.extendedInfo.details.values.remove("tcommDeviceSerial");
                        }
                    
                        // Built after the removals, so the result shows the purged state.
                        mr.result = buildResult(me);
                        result.add(mr);
                    }
                }
            }
            return result;
        }
        
        /**
         * Entry for discovered devices.
         */
        public static final class MergeEntry {
        
            public model.Device device;
                
            public Map<String, model.ServiceDescription> services;
            
            public MergeEntry(model.Device d, Map<String, model.ServiceDescription> svcs) {
                device = d;
                services = svcs;
            }
        }
    }

    public static final class MergeHelper
    {
        /* copies the fields of old into result, with a copy of its extended info; routes are not copied */
        public static void copyDevice(model.Device old, model.Device result) {
            result.uuid = old.uuid;
            result.name = old.name;
            result.account = old.account;
            result.family = old.family;
            result.region = old.region;
            result.setType(old.type);
            result.setVersion(old.version);
            if (old.extendedInfo != null) {
                // extendedInfo is never null afterwards. Routes are left for the caller to fill
                // in.
                result.extendedInfo = new ExtendedInfo(old.extendedInfo);
            }
            else {
                result.extendedInfo = new ExtendedInfo();
            }
        }
        

        /**
         * Sorts the services into found (only in newMap), lost (only in oldMap) and
         * changed (in both maps, but with a different definition) and stores the
         * non-empty sets in mr.
         */
        public static void mergeServiceMaps(Map<String, model.ServiceDescription> oldMap, Map<String, model.ServiceDescription> newMap, MergeResult mr)
        {
            // Example: old {a, b}, new {b', c}, where b' has a different version. This gives found
            // {c}, lost {a}, changed {b'}.
            HashMap lostHash = new HashMap();
            HashMap newHash = new HashMap();
            HashMap changedHash = new HashMap();
                            
            // start with the prior set.                 
            if (oldMap != null) lostHash.putAll(oldMap);
            // and new set. 
            newHash.putAll(newMap);

            // remove the prior services from the newHash
            if (oldMap != null) {
                Iterator iOld = oldMap.keySet().iterator();
                while (iOld.hasNext()) {
                    String sid = (String) iOld.next();
                    newHash.remove(sid);
                }
            }

            // remove the persisting set (present in both sets) from the lost set, and 
            // note the ones whose definition has changed
            Iterator iNew = newMap.entrySet().iterator();
            while (iNew.hasNext()) {
                Map.Entry me = (Map.Entry) iNew.next();
                String key = (String) me.getKey();
                model.ServiceDescription old = (model.ServiceDescription) lostHash.remove(key);
                if (old != null) {
                    // detect changes in service
                    model.ServiceDescription c = (model.ServiceDescription) me.getValue();
                    // Only accessLevel, flags and version count as a change. Other differences go
                    // unreported.
                    if (c.accessLevel != old.accessLevel
                        || c.flags != old.flags
                        || !text.StringUtil.areEqual(c.version, old.version)
                    ) {
                        util.Log.info("DiscoveryManager2", "service changed; old=" + old + " new=" + c, null);
                        changedHash.put(key, c);
                    }
                }
            }
            
            // fill in lists in merge result for caller
            if (!newHash.isEmpty()) {
                mr.foundServices = newHash;
            }
            if (!lostHash.isEmpty()) {
                mr.lostServices = lostHash;
            }
            
            if (!changedHash.isEmpty()) {
                mr.changedServices = changedHash;
            }
        }
                    
        
        /**
         * Merges old and d2 into merge: values of d2 that are set and differ from old win,
         * and the details of d2 are merged into a copy of those of old.
         * 
         * @return true if the merged device differs from old.
         */
        public static boolean mergeDevices(model.Device old, model.Device d2, model.Device merge)
        {
            // Index 0 picks the old value and index 1 the new one, so each flag below both selects
            // the value and marks a change.
            model.Device[] dXY = new model.Device[2];
            dXY[0] = old;
            dXY[1] = d2;
            
            boolean changed = false;
            
            merge.uuid = d2.uuid; // primary key (can't change)
            // Name, family and region only change when the new value is non-empty, so an empty
            // report never erases them.
            int iName = isDifferent(old.name, d2.name) ? 1:0;
            merge.name = dXY[iName].name;
            // Unlike the other strings, the account is taken whenever it differs, including when
            // the new one is empty.
            int iAccount = !text.StringUtil.areEqual(old.account, d2.account) ? 1:0;
            merge.account = dXY[iAccount].account;
            int iFamily = isDifferent(old.family, d2.family) ? 1:0;
            merge.family = dXY[iFamily].family;
            int iRegion = isDifferent(old.region, d2.region) ? 1:0;
            merge.region = dXY[iRegion].region;
            // Bitwise OR of 0/1 flags: non-zero means at least one of these fields changed.
            int fieldsChanged = iName | iAccount | iFamily | iRegion;
            
            int v = old.type;
            int v2 = d2.type;
            // 0 is treated as "unknown". Example: old type 3 and new type 0 keeps 3. New type 5
            // gives 5 and counts as a change.
            int iType = ((v2 != 0) && (v != v2)) ? 1:0;
            merge.setType(dXY[iType].type);
            v = old.version;
            v2 = d2.version;
            int iVersion = ((v2 != 0) && (v != v2)) ? 1:0;
            merge.setVersion(dXY[iVersion].version);
            fieldsChanged |= iType | iVersion;

            ExtendedInfo dnew = new ExtendedInfo(old.extendedInfo);
            merge.extendedInfo = dnew;
            

            ExtendedInfo dc = d2.extendedInfo;
            // Without new extended info, the merged device keeps a copy of the old one unchanged.
            if (dc != null) {
                if (isDifferent(dnew.manufacturer, dc.manufacturer)) {
                    dnew.manufacturer = dc.manufacturer;
                    changed = true;
                }
                if (isDifferent(dnew.modelName, dc.modelName)) {
                    dnew.modelName = dc.modelName;
                    changed = true;
                }
                if (isDifferent(dnew.osName, dc.osName)) {
                    dnew.osName = dc.osName;
                    changed = true;
                }
                if (isDifferent(dnew.osVersion, dc.osVersion)) {
                    dnew.osVersion = dc.osVersion;
                    changed = true;
                }
                if (isDifferent(dnew.productId, dc.productId)) {
                    dnew.productId = dc.productId;
                    changed = true;
                }
                if (isDifferent(dnew.serialNumber, dc.serialNumber)) {
                    dnew.serialNumber = dc.serialNumber;
                    changed = true;
                }
                
                // merge details: if the new map is not empty, its values are merged into the
                // old map, or it replaces an old map that is missing or empty.
                Details cd2 = dc.details;
                Map m2 = (cd2 != null) ? cd2.values : null;
                if (m2 != null && !m2.isEmpty()) {
                    Details cd1 = dnew.details;
                    Map m1 = (cd1 != null) ? cd1.values : null;
                    if (m1 != null && !m1.isEmpty()) {
                        // merge the new properties into the old while retaining the properties only in the old
                        Iterator key2 = m2.keySet().iterator();
                        while (key2.hasNext()) {
                            String key = (String) key2.next();
                            String str2 = (String) m2.get(key);
                            String str1 = (String) m1.get(key);
                            if (isDifferent(str1, str2)) {
                                if (cd1.values == null) {
                                    cd1.values = new HashMap();
                                }
                                cd1.values.put(key, str2);
                                changed = true;
                            }
                        }
                    }
                    else {
                        // The new Details object is shared by reference, not copied.
                        dnew.details = cd2;
                        changed = true;
                    }
                }
            }
            
            return fieldsChanged != 0 || changed;
        }
    
        
        /**
         * Updates the route of mrg for the given transport with the one in d,
         * or adds a copy of it if mrg has none.
         * @return true if the route was changed or added.
         */
        public static boolean mergeCharacteristics(model.Device mrg, model.Device d, String transportId)
        {
            // d must carry a route for transportId in both branches.
            if (mrg.routes != null && mrg.routes.containsKey(transportId)) {
                Route dc = (Route) mrg.routes.get(transportId);
                Route rc = (Route) d.routes.get(transportId);
            
                boolean changed = false;
                // Null addresses never overwrite. Ports are taken whenever they differ, including
                // 0.
                if (rc.address != null && !rc.address.equals(dc.address)) {
                    // The Route held by mrg is edited in place.
                    dc.address = rc.address;
                    changed = true;
                }
                if (rc.alternateAddress != null && !rc.alternateAddress.equals(dc.alternateAddress)) {
                    dc.alternateAddress = rc.alternateAddress;
                    changed = true;
                }
                if (rc.port != dc.port) {
                    dc.setPort(rc.port);
                    changed = true;
                }
                if (rc.securePort != dc.securePort) {
                    dc.setSecurePort(rc.securePort);
                    changed = true;
                }
                return changed;
            }
            
            // this device has no route for the given transport, so add a copy of the new one.
            Route rc = (Route) d.routes.get(transportId);
            rc = new Route(rc);

            // Stored "inet" routes keep no name or metadata, matching the first-seen branch in
            // mergeDevice.
            if (transportId.equals("inet")) {
                // clear name in discovery device instance
                rc.name = "";
                rc.metadata = null;
            }

            mrg.putRoute(transportId, rc);
            
            // Adding a route always counts as a change.
            return true;
        }
    
        /**
         * returns true if the new string is not empty and differs from the old one.
         */
        public static boolean isDifferent(String old, String newStr)
        {
            // Example: ("A", "") is false and (null, "B") is true. An empty new value never counts
            // as a difference.
            return !text.StringUtil.isEmpty(newStr) && !text.StringUtil.areEqual(old, newStr);
        }

    }

    /**
     * contains information about what was changed as a result of a merge of two
     * Device objects.
     */
    public static final class MergeResult {   
    
        // non-null if something changed in that category
        public DeviceServices result;
        public ArrayList routesChanged = null;
        public boolean deviceChanged;
        public Map<String, model.ServiceDescription> foundServices = null;
        public Map<String, model.ServiceDescription> lostServices = null;
        public Map<String, model.ServiceDescription> changedServices = null;
        
        public static void addRoute(MergeResult mr, String route) {
            // Created on first use so null keeps meaning "no route changed". Duplicates are not
            // filtered out.
            if (mr.routesChanged == null) mr.routesChanged = new ArrayList();
            mr.routesChanged.add(route);
        }
        
        public final List<String> getRoutes() {
            // Returns an immutable empty list when nothing was recorded.
            return routesChanged == null ? Collections.emptyList() : routesChanged;
        }
        public final Map<String, model.ServiceDescription> getChangedServices() { return changedServices == null ? Collections.emptyMap() : changedServices; }
        public final Map<String, model.ServiceDescription> getFoundServices() { return foundServices == null ? Collections.emptyMap() : foundServices; }

        @Override
        public final String toString() {
            StringBuffer b = new StringBuffer("MergeResult");
            
            // Requires result and result.services to be set, as they are for every result
            // mergeDevice returns.
            b.append(" uuid=" + result.device.uuid);
            b.append(" acct=" + result.device.account);
            b.append(" deviceChanged=" + deviceChanged);
            b.append(" routesChanged=" + getRoutes());
            b.append(" svcFound=" + getFoundServices().keySet());
            b.append(" svcLost=" + (lostServices == null ? Collections.emptyMap() : lostServices).keySet());
            b.append(" svcs=[");
            // Equal counts are read as "the result holds just the found services", so the ids are
            // not listed twice.
            if (getFoundServices().size() == result.services.size())
                b.append("<same_as_found>]");
            else {
                Iterator iSvcs = result.services.iterator();
                while (iSvcs.hasNext()) {
                    model.ServiceDescription svc = (model.ServiceDescription) iSvcs.next();
                    b.append(svc.serviceId + " ");
                }
                b.append("]");
            }
            b.append(" svcChanged=" + getChangedServices().keySet());
            
            return b.toString();
        }
    }
}
