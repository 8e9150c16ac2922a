/*
 * Plain mutable collections with no locking of their own, so whoever fills and takes a snapshot
 * must keep other threads away meanwhile.
 */
package app.discovery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.ServiceDescription;

/** Services collected since the last take: those added, and the ids of those removed. */
public final class ServiceSnapshot {
    public final List<ServiceDescription> added = new ArrayList<>();
    public final Set<String> removed = new HashSet<>();
}
