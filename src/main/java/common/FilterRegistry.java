/*
 * Keeps two concurrent maps keyed by search filter: the callbacks subscribed to it and the
 * endpoint list last sent for it. addCallback creates a filter's copy-on-write list on first use,
 * and removeCallback drops the filter from both maps once its list empties. Both mutators are
 * synchronized on the registry, so an add cannot land in a list that a concurrent remove is
 * detaching from the map.
 */
package common;

import api.Callback;

import filters.SearchFilter;

import ixretro.ServiceEndpointData;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The callbacks subscribed to each search filter, and the endpoint list last sent for it. A filter
 * leaves both maps with its last callback.
 */
public final class FilterRegistry {
    public final ConcurrentHashMap<SearchFilter, List<Callback>> callbacksByFilter = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<SearchFilter, List<ServiceEndpointData>> dataByFilter = new ConcurrentHashMap<>();

    /** The filter's callbacks; the list may be iterated while callbacks are removed. */
    public List<Callback> getCallbacks(SearchFilter filter) {
        List<Callback> callbacks = callbacksByFilter.get(filter);
        // An unknown filter gets a shared empty list that is never put in the map, so callers can
        // iterate without a null check.
        return callbacks == null ? Collections.<Callback>emptyList() : callbacks;
    }

    public synchronized void addCallback(SearchFilter filter, Callback cb) {
        callbacksByFilter.computeIfAbsent(filter, f -> new CopyOnWriteArrayList<>()).add(cb);
    }

    public synchronized void removeCallback(SearchFilter filter, Callback cb) {
        List<Callback> callbacks = callbacksByFilter.get(filter);
        // The short-circuit keeps the filter in both maps when the callback was not in its list or
        // when other callbacks remain.
        if (callbacks != null && callbacks.remove(cb) && callbacks.isEmpty()) {
            callbacksByFilter.remove(filter);
            dataByFilter.remove(filter);
        }
    }
}
