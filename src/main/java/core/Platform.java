/*
 * Maps feature types to the feature registered under each. lookup returns a supplier that reads
 * the map on every get, so it also sees features registered after the lookup was made.
 */
package core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/** The features this platform offers, each under the type it is looked up by. */
public final class Platform {
    private final Map<Class<? extends Feature>, Feature> features = new ConcurrentHashMap<>();

    /** The feature offered under the type, read when get() is called; null when none is. */
    public Supplier<Feature> lookup(Class<? extends Feature> type) {
        return () -> features.get(type);
    }

    public void register(Class<? extends Feature> type, Feature feature) {
        // A second registration under the same type replaces the first.
        features.put(type, feature);
    }
}
