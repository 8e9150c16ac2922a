/*
 * Matches discovered devices and services against subscriber search filters and pushes each
 * filter's current endpoint list to its callbacks through cached callback connections.
 * subscribeFilter registers a callback, may switch on any-account and timed transport searches,
 * and sends matches read from the discovery entry store. applyDiscoveryUpdates later merges
 * discovery deltas into the last list kept per filter and resends it on change. Timed searches add
 * explorer ids to refreshingExplorerIds and a PendingSearch; onSearchComplete retires ids and
 * sends completion once a search has none left, and a timer forces this after SEARCH_INTERVAL_MS.
 * Where monitors nest here, they go discovery.lock, filterRegistry, refreshingExplorerIds.
 */
package app.discovery;

import api.Callback;
import model.Device;
import model.DeviceServices;
import ixretro.DeviceService2;
import api.EndpointProcessor;
import model.ServiceDescription;
import ixretro.ServiceEndpointData;
import api.ServiceHandler;

import common.FilterRegistry;

import core.BaseService;

import filters.SearchFilter;

import text.StringUtil;

import net.TransportNames;

import rpc.ServiceAdapter;
import rpc.ServiceException;

import util.DeviceUtils;
import util.Log;
import util.Scheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.RejectedExecutionException;

public final class EndpointDiscoveryService extends BaseService implements ServiceHandler {
    /**
     * Returned by getDescription as the service this handler serves.
     */
    public static ServiceDescription ENDPOINT_DESCRIPTION = new ServiceDescription("amzn.endpoint", 3, (short) 1);
    /**
     * Client factory passed with every listener registration in addListener.
     */
    public static DeviceService2.Client.Factory UPDATE_LISTENER = new DeviceService2.Client.Factory();
    /**
     * Delay before SearchTimeoutTask forces completion of timed searches: 60000 ms, one minute,
     * counted from the latest scheduleSearchTimeout call.
     */
    public static int SEARCH_INTERVAL_MS = 60000;
    public final CallbackConnectionCache callbackCache;
    /**
     * PendingSearch entries awaiting completion; read and changed only while holding the
     * refreshingExplorerIds monitor.
     */
    public ArrayList activeSearches = new ArrayList();
    /**
     * This device, compared with each candidate device in filterChannels to test the account
     * match.
     */
    public Device localDevice;
    /**
     * Holds the callbacks per filter and the last endpoint list stored per filter; its monitor is
     * held around every compound change to them in this class.
     */
    public FilterRegistry filterRegistry;
    /**
     * Explorer ids with an outstanding timed search, kept without duplicates; its monitor also
     * guards activeSearches.
     */
    public ArrayList refreshingExplorerIds = new ArrayList();
    public final Registrar registrar;
    /**
     * Only the latest timer is kept, because scheduleSearchTimeout cancels the previous one.
     */
    public Timer searchTimer = null;

    public EndpointDiscoveryService(Registrar registrar, CallbackConnectionCache callbackCache) {
        this.registrar = registrar;
        this.callbackCache = callbackCache;
        this.filterRegistry = new FilterRegistry();
        this.localDevice = DeviceUtils.localDevice();
    }

    /**
     * Retires one explorer, or every explorer when explorerId is null, from all pending searches
     * and sends a completion callback (kind 2, no data) for each search left with no explorers. An
     * id not in refreshingExplorerIds is ignored, so a repeated completion from the same explorer
     * does nothing. Example: refreshing [A, B], search S1 waits on [A], S2 on [A, B];
     * onSearchComplete(A) leaves refreshing [B], completes and drops S1, and leaves S2 waiting on
     * [B].
     */
    public void onSearchComplete(String explorerId) {
        ArrayList completedFilters = new ArrayList();
        synchronized (this.refreshingExplorerIds) {
            if (!(explorerId == null || this.refreshingExplorerIds.remove(explorerId))) {
                return;
            }
            Log.debug("EndpointDiscoveryService", String.format("searchComplete with %s, refreshingExplorerIds is now: %s", new Object[]{explorerId, this.refreshingExplorerIds}), null);
            Iterator it = this.activeSearches.iterator();
            while (it.hasNext()) {
                PendingSearch search = (PendingSearch) it.next();
                // A null id, as SearchTimeoutTask passes, empties every search. A search created
                // with no explorers is already empty and completes on the first call that reaches
                // this loop.
                if (explorerId == null) {
                    search.activeExplorerIds.clear();
                } else {
                    search.activeExplorerIds.remove(explorerId);
                }
                Log.debug("EndpointDiscoveryService", String.format("updated activeExplorerIds to %s for filter %s", new Object[]{search.activeExplorerIds, search.filter}), null);
                if (search.activeExplorerIds.isEmpty()) {
                    completedFilters.add(search);
                    it.remove();
                }
            }
        }
        // Completion is sent only after the monitor is released, because invokeCachedCallback can
        // unsubscribe, and that takes filterRegistry, the monitor held before this one in
        // subscribeFilter.
        Iterator it2 = completedFilters.iterator();
        while (it2.hasNext()) {
            PendingSearch search2 = (PendingSearch) it2.next();
            invokeCachedCallback(search2.callback, search2.filter, 2, null);
        }
    }

    @Override
    public ServiceDescription getDescription() {
        return ENDPOINT_DESCRIPTION;
    }

    /**
     * Subscribers are reached as DeviceService2 endpoints, the same type addListener registers
     * connections for.
     */
    @Override
    public Class<?>[] getListenerTypes() {
        return new Class[]{DeviceService2.class};
    }

    @Override
    public ServiceAdapter createAdapter() {
        return new EndpointProcessor<>(this);
    }

    @Override
    public Object asSelf() {
        return this;
    }

    /**
     * For every filter with callbacks, rebuilds its last stored list from a batch of discovery
     * merge results and resends it when any entry was removed, added or replaced. The whole pass
     * holds the filterRegistry monitor, so it cannot interleave with the registry changes made by
     * subscribeFilter, refreshFilter or unsubscribeCallback.
     */
    public void applyDiscoveryUpdates(List<DiscoveryManager2.MergeResult> delta) {
        synchronized (this.filterRegistry) {
            for (SearchFilter filter : (Set<SearchFilter>) ((ConcurrentMap) this.filterRegistry.callbacksByFilter).keySet()) {
                // Works on a copy so that the list already stored in dataByFilter, and handed to
                // callbacks, is not changed in place.
                ArrayList newVersion = new ArrayList();
                newVersion.addAll((List) ((ConcurrentMap) this.filterRegistry.dataByFilter).get(filter));
                ArrayList newCallbacks = new ArrayList();
                boolean changed = false;
                for (DiscoveryManager2.MergeResult report : delta) {
                    Map<String, ServiceDescription> lost = report.lostServices;
                    // A report without lost services is treated as losing none.
                    if (lost == null) {
                        lost = Collections.emptyMap();
                    }
                    // Losing the filter's service drops this device's entry. This counts as a
                    // change only if an entry was present, and nothing is added back for this
                    // report.
                    if (lost.containsKey(filter.getServiceId())) {
                        changed |= removeByUuid(newVersion, report.result.device.uuid) != null;
                        continue;
                    }
                    // A newly found service is filtered as not previously accepted, and its entry
                    // is appended if usable.
                    ServiceDescription service = (ServiceDescription) report.getFoundServices().get(filter.getServiceId());
                    if (service == null) {
                        // A service that was neither found nor lost is skipped unless the device,
                        // its routes or this service changed.
                        if (!report.deviceChanged && report.getRoutes().isEmpty() && !report.getChangedServices().containsKey(filter.getServiceId())) {
                            continue;
                        }
                        // The service's current description is taken from the device's full
                        // service list; if the device no longer lists it, the report is skipped.
                        for (ServiceDescription descr : report.result.services) {
                            if (descr.serviceId.equals(filter.getServiceId())) {
                                service = descr;
                                break;
                            }
                        }
                        if (service == null) {
                            continue;
                        }
                        // The old entry is removed before filtering, so a device that now fails
                        // the filter drops out of the list while still marking the filter changed.
                        ServiceEndpointData previous = removeByUuid(newVersion, report.result.device.uuid);
                        changed |= previous != null;
                        // previouslyAccepted is true only when an entry existed, which is what
                        // makes filterChannels fill the unresolvedChannels read in the check
                        // below.
                        ServiceFilterResult result = filterChannels(filter, report.result.device, report.getRoutes(), previous != null);
                        if (!ServiceFilterResult.isUsable(result)) {
                            continue;
                        }
                        ServiceEndpointData newData = new ServiceEndpointData(report.result.device, service, result.requestedChannels);
                        // A new device, or a known one with routes outside the changed set while
                        // its service is unchanged, is added straight away; otherwise the
                        // refreshed entry is held back in newCallbacks. Example: a known device
                        // with routes inet and cloud and changed routes [inet] has unresolved
                        // [cloud], so with its service unchanged it goes into newVersion. With
                        // changed routes [inet, cloud], unresolved is empty and the entry is held
                        // back.
                        if (previous == null || (!result.unresolvedChannels.isEmpty() && !report.getChangedServices().containsKey(filter.getServiceId()))) {
                            newVersion.add(newData);
                        } else {
                            newCallbacks.add(newData);
                        }
                    } else {
                        ServiceFilterResult result2 = filterChannels(filter, report.result.device, report.getRoutes(), false);
                        if (!ServiceFilterResult.isUsable(result2)) {
                            continue;
                        }
                        newVersion.add(new ServiceEndpointData(report.result.device, service, result2.requestedChannels));
                    }
                    // Any report that gets here has added or replaced an entry.
                    changed = true;
                }
                if (changed) {
                    // Listeners first get the list without re-found services, then the full list
                    if (!newCallbacks.isEmpty()) {
                        // A separate copy is sent because notifyListeners stores the list it gets
                        // in dataByFilter. Adding newCallbacks to that same list afterwards would
                        // alter what was stored and handed to callbacks.
                        ArrayList newVersion2 = new ArrayList();
                        newVersion2.addAll(newVersion);
                        notifyListeners(filter, newVersion2);
                        newVersion.addAll(newCallbacks);
                    }
                    // This final call leaves dataByFilter holding the full list.
                    notifyListeners(filter, newVersion);
                }
            }
        }
    }

    /**
     * One timed search waiting for its explorers; completion goes to callback for filter once
     * activeExplorerIds is empty.
     */
    public static final class PendingSearch {
        public ArrayList activeExplorerIds = new ArrayList();
        public Callback callback;
        public SearchFilter filter;

        public PendingSearch(SearchFilter searchFilter, Callback cb, List<String> explorerIds) {
            this.filter = searchFilter;
            this.callback = cb;
            // The explorer ids are copied into this search's own list, which onSearchComplete then
            // shrinks.
            this.activeExplorerIds.addAll(explorerIds);
        }
    }

    /**
     * Outcome of filterChannels. The default instance is invalid and has all lists null;
     * unresolvedChannels stays null unless the device was previously accepted.
     */
    public static final class ServiceFilterResult {
        public List<String> availableChannels;
        public List<String> requestedChannels;
        public List<String> unresolvedChannels;
        public boolean valid;

        public ServiceFilterResult() {
            this.valid = false;
        }

        /**
         * valid is tested first, so an invalid result never reads its null availableChannels. A
         * valid result with no reachable channel is not usable either.
         */
        public static boolean isUsable(ServiceFilterResult self) {
            return self.valid && !self.availableChannels.isEmpty();
        }
    }

    /**
     * Runs SEARCH_INTERVAL_MS after the last timed search was scheduled. If no explorer is still
     * refreshing, every pending search completes. Otherwise the remaining explorers are asked to
     * cancel. If cancelling fails, all state is cleared and everything completes, so no caller
     * waits forever. Only reading and clearing refreshingExplorerIds hold its monitor: completing
     * and cancelling complete searches, and a gone subscriber is unsubscribed there under
     * filterRegistry, which subscribeFilter holds while it takes this monitor.
     */
    public final class SearchTimeoutTask extends TimerTask {
        @Override
        public final void run() {
            ArrayList arrayList;
            synchronized (EndpointDiscoveryService.this.refreshingExplorerIds) {
                Log.debug("EndpointDiscoveryService", String.format("Complete search for: %s", new Object[]{EndpointDiscoveryService.this.refreshingExplorerIds}), null);
                // The ids are copied under the monitor so that cancelSearch works on a snapshot
                // without holding it.
                arrayList = new ArrayList(EndpointDiscoveryService.this.refreshingExplorerIds);
            }
            try {
                if (arrayList.isEmpty()) {
                    EndpointDiscoveryService.this.onSearchComplete(null);
                } else {
                    Registrar registrar2 = EndpointDiscoveryService.this.registrar;
                    Objects.requireNonNull(registrar2);
                    try {
                        registrar2.manager.cancelSearch(arrayList);
                    } catch (IllegalStateException ex) {
                        // Wrapping lets the catch below handle a rejected cancel the same way as
                        // any other ServiceException.
                        throw new ServiceException("Fail to cancel search on explorers", ex);
                    }
                }
            } catch (ServiceException e) {
                Log.error("EndpointDiscoveryService", "Exception in canceling searches", e);
                synchronized (EndpointDiscoveryService.this.refreshingExplorerIds) {
                    EndpointDiscoveryService.this.refreshingExplorerIds.clear();
                }
                EndpointDiscoveryService.this.onSearchComplete(null);
            }
        }
    }

    /**
     * Builds the current endpoint list for filter straight from the discovery entry store, apart
     * from any list kept in filterRegistry. Each entry contributes its device with its first
     * service, and is kept only if filterChannels, given no changed routes, finds a usable
     * channel. An empty service id yields an empty list.
     */
    public List<ServiceEndpointData> getServicesForFilter(SearchFilter filter) {
        String serviceId = filter.getServiceId();
        if (StringUtil.isEmpty(serviceId)) {
            return Collections.emptyList();
        }
        DiscoveryManager2 discovery = this.registrar.manager.discovery;
        List accountData;
        // Only the store lookup holds discovery.lock; the filtering runs on the returned list.
        synchronized (discovery.lock) {
            accountData = discovery.entryStore.findByService(serviceId);
        }
        List validAccountData = new ArrayList();
        List tempDevices = new ArrayList();
        Iterator it = accountData.iterator();
        while (it.hasNext()) {
            DeviceServices entry = (DeviceServices) it.next();
            Device deviceToTest = entry.device;
            ServiceDescription serviceToTest = (ServiceDescription) entry.services.get(0);
            ServiceFilterResult result = filterChannels(filter, deviceToTest, Collections.emptyList(), false);
            if (ServiceFilterResult.isUsable(result)) {
                Log.debug("EndpointDiscoveryService", String.format("getServicesForFilter: adding: Device: %s, Description: %s, channel: %s", new Object[]{DeviceUtils.describeDevice(deviceToTest), serviceToTest, result.requestedChannels}), null);
                validAccountData.add(new ServiceEndpointData(deviceToTest, serviceToTest, result.requestedChannels));
                // Each device is listed once for the connectivity check, even if several entries
                // name it.
                if (!tempDevices.contains(deviceToTest)) {
                    tempDevices.add(deviceToTest);
                }
            } else {
                Log.debug("EndpointDiscoveryService", "getServicesForFilter: did not pass filter, uuid=" + deviceToTest.uuid, null);
            }
        }
        Registrar registrar2 = this.registrar;
        Objects.requireNonNull(registrar2);
        // A failure in verifyConnectivity is logged and does not stop the list from being
        // returned.
        try {
            registrar2.manager.verifyConnectivity(tempDevices);
        } catch (Exception e) {
            Log.error("RegistrarService", "Exception in Connectivity Verifier", e);
        }
        return validAccountData;
    }

    /**
     * Starts a search on the filter's active transports when the filter is timed or names
     * transports. Transport names become explorer ids, which are added to refreshingExplorerIds at
     * once. The posted task then enables those channels, registers a PendingSearch and restarts
     * the timeout. A timed filter with no transports gets a PendingSearch with no explorers, which
     * completes at the next onSearchComplete call or at the timeout.
     */
    public void turnOnTimedSearch(final SearchFilter filter, final Callback callback) {
        final boolean isTimedSearch = filter.isTimedSearch();
        final List activeTransports = filter.getActiveTransports();
        Log.debug("EndpointDiscoveryService", String.format("turn on timed search, filter: %s, isTimedSearch %b, activeTransports %s", new Object[]{filter, Boolean.valueOf(isTimedSearch), activeTransports}), null);
        if (isTimedSearch || !activeTransports.isEmpty()) {
            List explorers = Collections.emptyList();
            if (!(activeTransports == null || activeTransports.isEmpty())) {
                explorers = new ArrayList(activeTransports.size());
                Iterator it = activeTransports.iterator();
                while (it.hasNext()) {
                    explorers.add(TransportNames.toChannel((String) it.next()));
                }
            }
            final List finalExplorers = new ArrayList(explorers);
            // Ids are added without duplicates, so an id shared by several searches is retired
            // once by onSearchComplete for all of them.
            synchronized (this.refreshingExplorerIds) {
                Iterator it2 = finalExplorers.iterator();
                while (it2.hasNext()) {
                    String explorer = (String) it2.next();
                    if (!this.refreshingExplorerIds.contains(explorer)) {
                        this.refreshingExplorerIds.add(explorer);
                    }
                }
            }
            Scheduler.post("EndpointDiscoveryService_tmdOn", new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (!finalExplorers.isEmpty()) {
                            Log.debug("EndpointDiscoveryService", String.format("turn on timed active transport searches, same account: %b, explorers: %s", new Object[]{Boolean.valueOf(filter.isSameAccount()), finalExplorers}), null);
                            // If enabling throws, the catch skips the PendingSearch and the
                            // timeout, while the ids added above stay in refreshingExplorerIds.
                            EndpointDiscoveryService.this.registrar.setServiceChannelsEnabled(null, finalExplorers, filter.isSameAccount());
                        }
                        EndpointDiscoveryService endpointDiscoveryService = EndpointDiscoveryService.this;
                        SearchFilter searchFilter = filter;
                        Callback cb = callback;
                        List list = finalExplorers;
                        synchronized (endpointDiscoveryService.refreshingExplorerIds) {
                            endpointDiscoveryService.activeSearches.add(new PendingSearch(searchFilter, cb, list));
                        }
                        // Each new search restarts the single timer, so all pending searches share
                        // one deadline, one interval after the latest search.
                        EndpointDiscoveryService.scheduleSearchTimeout(EndpointDiscoveryService.this);
                    } catch (ServiceException e) {
                        Log.error("EndpointDiscoveryService", "Exception in making specific searches", e);
                    }
                }
            });
        }
    }

    /**
     * Cancelling the old Timer discards its task that has not yet run and lets its thread end. A
     * new Timer thread then runs one SearchTimeoutTask after SEARCH_INTERVAL_MS.
     */
    public static void scheduleSearchTimeout(EndpointDiscoveryService self) {
        if (self.searchTimer != null) {
            self.searchTimer.cancel();
        }
        self.searchTimer = new Timer("ServiceDiscoveryTimer");
        self.searchTimer.schedule(self.new SearchTimeoutTask(), (long) SEARCH_INTERVAL_MS);
        Log.debug("EndpointDiscoveryService", String.format("scheduled search complete, %d", new Object[]{Integer.valueOf(SEARCH_INTERVAL_MS)}), null);
    }

    /**
     * Removes and returns the first entry whose device uuid equals uuid, or returns null when none
     * does. Only one entry is removed, and returning right after the removal keeps the cached size
     * from going stale. uuid must not be null.
     */
    public static ServiceEndpointData removeByUuid(List<ServiceEndpointData> ses, String uuid) {
        int size = ses.size();
        for (int i = 0; i < size; i++) {
            ServiceEndpointData endpoint = (ServiceEndpointData) ses.get(i);
            if (uuid.equals(endpoint.device.uuid)) {
                return (ServiceEndpointData) ses.remove(i);
            }
        }
        return null;
    }

    /**
     * Registers cb for the filter built from inputFilter, may start the any-account and timed
     * searches, and sends the filter's current matches to every callback of that filter, not just
     * cb. A callback already registered for the filter is not added again, but the searches and
     * the notification still run. A null filter or callback throws IllegalArgumentException.
     */
    public void subscribeFilter(Map<String, String> inputFilter, Callback cb) {
        if (inputFilter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        } else if (cb != null) {
            // discovery.lock is taken before filterRegistry; getServicesForFilter takes it again,
            // which Java monitors allow.
            synchronized (this.registrar.manager.discovery.lock) {
                synchronized (this.filterRegistry) {
                    SearchFilter filter = new SearchFilter(inputFilter);
                    if (!this.filterRegistry.getCallbacks(filter).contains(cb)) {
                        // If addListener fails it only logs, and the callback is still recorded on
                        // the next line.
                        addListener(cb);
                        this.filterRegistry.addCallback(filter, cb);
                    }
                    startAnyAccountSearch(filter);
                    turnOnTimedSearch(filter, cb);
                    notifyListeners(filter, getServicesForFilter(filter));
                }
            }
        } else {
            throw new IllegalArgumentException("callback cannot be null.");
        }
    }

    /**
     * Reruns the timed search for a filter that cb is already subscribed to and resends the
     * filter's matches. It returns false and does nothing for a non-timed filter or an unknown
     * filter and callback pair, and true once the refresh has started. A null filter or callback
     * throws IllegalArgumentException.
     */
    public boolean refreshFilter(Map<String, String> inputFilter, Callback cb) {
        Log.info("EndpointDiscoveryService", String.format("refresh: %s", new Object[]{inputFilter}), null);
        if (inputFilter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        } else if (cb != null) {
            SearchFilter filter = new SearchFilter(inputFilter);
            if (!filter.isTimedSearch()) {
                Log.debug("EndpointDiscoveryService", "Skip refresh. Not a timed search", null);
                return false;
            }
            synchronized (this.registrar.manager.discovery.lock) {
                synchronized (this.filterRegistry) {
                    if (!this.filterRegistry.getCallbacks(filter).contains(cb)) {
                        Log.debug("EndpointDiscoveryService", "Skip refresh. Do not know the filter/callback", null);
                        return false;
                    }
                    ((ConcurrentMap) this.filterRegistry.dataByFilter).remove(filter);
                    turnOnTimedSearch(filter, cb);
                    // notifyListeners stores this freshly read list as the filter's last list, in
                    // place of the one removed above.
                    notifyListeners(filter, getServicesForFilter(filter));
                }
            }
            return true;
        } else {
            throw new IllegalArgumentException("callback cannot be null.");
        }
    }

    /**
     * Removes cb from filter, and drops the callback connection only if cb is registered under no
     * other filter. Pending timed searches for the same filter and callback are discarded, so they
     * never send completion, while their explorer ids stay in refreshingExplorerIds. A null cb
     * throws IllegalArgumentException.
     */
    public void unsubscribeCallback(SearchFilter filter, Callback cb) {
        if (cb != null) {
            boolean found = false;
            synchronized (this.filterRegistry) {
                this.filterRegistry.removeCallback(filter, cb);
                Iterator it = ((ConcurrentMap) this.filterRegistry.callbacksByFilter).values().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    } else if (((List) it.next()).contains(cb)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    removeListener(cb);
                }
            }
            // This monitor is taken only after filterRegistry is released, so this method never
            // holds both at once.
            synchronized (this.refreshingExplorerIds) {
                Iterator it2 = this.activeSearches.iterator();
                while (it2.hasNext()) {
                    PendingSearch search = (PendingSearch) it2.next();
                    if (search.filter.equals(filter)) {
                        if (cb.equals(search.callback)) {
                            it2.remove();
                        }
                    }
                }
            }
            return;
        }
        throw new IllegalArgumentException("callback cannot be null.");
    }

    /**
     * A rejected registration is only logged and not passed on to the caller.
     */
    public void addListener(Callback cb) {
        try {
            this.callbackCache.addCallbackConnection(cb, UPDATE_LISTENER, DeviceService2.class);
        } catch (IllegalArgumentException e) {
            Log.warn("EndpointDiscoveryService", "Illegal add listener argument: " + DeviceUtils.describeCallback(cb) + " Reason:" + e.getMessage(), null);
        }
    }

    /**
     * A rejected removal is only logged and not passed on to the caller.
     */
    public void removeListener(Callback cb) {
        try {
            this.callbackCache.removeCallbackConnection(cb);
        } catch (IllegalArgumentException e) {
            Log.warn("EndpointDiscoveryService", "Illegal remove listener argument: " + DeviceUtils.describeCallback(cb) + " Reason:" + e.getMessage(), null);
        }
    }

    /**
     * Decides whether dev can serve filter, and on which channels. With sameAccount set
     * explicitly, true rejects a device that is not a same-account match unless it has a cloud
     * route; left unset, isSameAccount() rejects any device that is not a same-account match,
     * cloud route or not. Requested channels come from the Channels parameter, and with none,
     * every device route is available. When previouslyAccepted is set, unresolvedChannels lists
     * the available channels that are not in changedRoutes.
     */
    public ServiceFilterResult filterChannels(SearchFilter filter, Device dev, List<String> changedRoutes, boolean previouslyAccepted) {
        // Devices that fail the filter's account requirement get an invalid result
        if (filter.sameAccount != null ? filter.sameAccount.booleanValue() && !dev.routes.containsKey("cloud") && DeviceUtils.SAME_ACCOUNT != DeviceUtils.matchScore(dev, this.localDevice) : filter.isSameAccount() && DeviceUtils.SAME_ACCOUNT != DeviceUtils.matchScore(dev, this.localDevice)) {
            return new ServiceFilterResult();
        }
        List filteredChannels = filter.parseChannels((String) filter.params.get("Channels"));
        List availableChannels;
        if (filteredChannels.isEmpty()) {
            availableChannels = new ArrayList(dev.routes.keySet());
        } else {
            availableChannels = new ArrayList(filteredChannels);
            // Requested channels the device has no route for are dropped and the request order is
            // kept; walking backwards keeps the indices valid during removal.
            for (int i = availableChannels.size() - 1; i >= 0; i--) {
                if (!dev.routes.containsKey(availableChannels.get(i))) {
                    availableChannels.remove(i);
                }
            }
            // The first reachable channel moves to the head of the requested list. Example:
            // requested [cloud, inet] with only an inet route gives available [inet], and
            // requested becomes [inet, cloud].
            if (filteredChannels.size() > 1 && !availableChannels.isEmpty()) {
                filteredChannels.remove(availableChannels.get(0));
                filteredChannels.add(0, availableChannels.get(0));
            }
        }
        ServiceFilterResult result = new ServiceFilterResult();
        result.valid = true;
        // requestedChannels keeps every requested channel, reachable or not, and an empty request
        // leaves it empty.
        result.requestedChannels = filteredChannels;
        result.availableChannels = availableChannels;
        if (previouslyAccepted) {
            result.unresolvedChannels = new ArrayList(availableChannels);
            for (int i = result.unresolvedChannels.size() - 1; i >= 0; i--) {
                if (changedRoutes.contains(result.unresolvedChannels.get(i))) {
                    result.unresolvedChannels.remove(i);
                }
            }
        }
        return result;
    }

    /**
     * Stores data as the filter's last list before checking for callbacks, so it is kept even when
     * nobody listens. It then sends the list as an update (kind 1) to every callback of the
     * filter.
     */
    public void notifyListeners(SearchFilter filter, List<ServiceEndpointData> data) {
        ((ConcurrentMap) this.filterRegistry.dataByFilter).put(filter, data);
        List filterCallbacks = this.filterRegistry.getCallbacks(filter);
        if (filterCallbacks.isEmpty()) {
            Log.warn("EndpointDiscoveryService", String.format("There is no callback for filter:%s", new Object[]{filter}), null);
            return;
        }
        Log.debug("EndpointDiscoveryService", String.format("Listener count for %s is %d", new Object[]{filter, Integer.valueOf(filterCallbacks.size())}), null);
        Iterator it = filterCallbacks.iterator();
        while (it.hasNext()) {
            invokeCachedCallback((Callback) it.next(), filter, 1, data);
        }
    }

    /**
     * Sends one notification to cb on the executor of its cached connection. A copy of cb takes
     * the registry's current record for its device uuid when one exists, and that copy is used for
     * the cache lookup and the call. With no cached connection the callback is unsubscribed from
     * filter; a rejected executor only logs a warning and keeps the subscription.
     */
    public void invokeCachedCallback(Callback cb, SearchFilter filter, int callbackKind, List invocationResult) {
        Callback other = new Callback(cb);
        Device updateableDevice = DeviceUtils.findDevice(other.device.uuid);
        if (updateableDevice == null) {
            Log.debug("WhisperLinkUtil", "Cannot refresh device " + DeviceUtils.describeDevice(other.device) + " as it is not present in Registrar.", null);
        } else {
            other.device = updateableDevice;
        }
        CallbackConnectionCache cache = this.callbackCache;
        // The original cb goes with the notifier so that a later connect failure unsubscribes the
        // registered object rather than the copy.
        UpdateNotifier notifier = new UpdateNotifier(this, callbackKind, other, filter, invocationResult, cb);
        CallbackConnectionCache.CallbackConnection callbackData = cache.getCallbackConnection(other);
        // 1: dispatched, 2: rejected by the executor, 3: no callback data
        int outcome;
        if (callbackData != null) {
            try {
                callbackData.executor.execute(cache.new ServiceDiscoveryRunnable(other, notifier, callbackData));
                outcome = 1;
            } catch (RejectedExecutionException e) {
                Log.info("CallbackConnectionCache", "couldn't invoke callback on executor. reason: " + e.getMessage(), null);
                outcome = 2;
            }
        } else {
            Log.info("CallbackConnectionCache", "No callback data found when trying to invoke callback: " + DeviceUtils.describeCallback(other), null);
            outcome = 3;
        }
        if (outcome == 3) {
            unsubscribeCallback(filter, cb);
        } else if (outcome == 2) {
            Log.warn("EndpointDiscoveryService", "RejectedExecutionException when invokeCachedCallbackForDevice for " + DeviceUtils.describeCallback(cb), null);
        }
    }

    /**
     * When the filter asks for no channels, or for any passive one, turns on an any-account search
     * if some subscribed filter is not same-account. When subscribeFilter has just registered
     * filter, filter itself counts.
     */
    public void startAnyAccountSearch(SearchFilter filter) {
        boolean turnOnAnyAccountSearch = false;
        List channels = filter.parseChannels((String) filter.params.get("Channels"));
        Log.debug("FilterMatcher", String.format("isActiveSearchOnly gets channels: %s", new Object[]{channels}), null);
        // Skipped when none of the requested channels is a passive one
        if (channels == null || channels.isEmpty() || channels.removeAll(SearchFilter.PASSIVE_CHANNELS)) {
            // Taken again when called from subscribeFilter, which already holds this monitor.
            synchronized (this.filterRegistry) {
                Iterator it = ((ConcurrentMap) this.filterRegistry.callbacksByFilter).keySet().iterator();
                while (true) {
                    if (it.hasNext()) {
                        if (!((SearchFilter) it.next()).isSameAccount()) {
                            turnOnAnyAccountSearch = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            Log.debug("EndpointDiscoveryService", String.format("turnOnAnyAccountSearch, any account: %b", new Object[]{Boolean.valueOf(turnOnAnyAccountSearch)}), null);
            if (turnOnAnyAccountSearch) {
                // sameAccount is always true here, so the posted call passes false in the last
                // position, where turnOnTimedSearch passes filter.isSameAccount(). A
                // ServiceException from that call is only logged.
                final boolean sameAccount = turnOnAnyAccountSearch;
                Scheduler.post("EndpointDiscoveryService_acctOn", new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            EndpointDiscoveryService.this.registrar.setServiceChannelsEnabled((String) null, (List) null, !sameAccount);
                        } catch (ServiceException e) {
                            Log.error("EndpointDiscoveryService", "Exception in making specific searches", e);
                        }
                    }
                });
                return;
            }
            return;
        }
        Log.debug("EndpointDiscoveryService", String.format("skip passive all account search: %s", new Object[]{filter}), null);
    }
}
