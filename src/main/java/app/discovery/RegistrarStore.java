/*
 * A single process-wide instance, created when the class loads. dataExporters is a synchronized
 * map: single calls are locked, but iteration needs a synchronized block on the map itself.
 */
package app.discovery;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import model.ServiceDescription;

/** Registrar-wide state: the data exporters, by the id of the service whose data each exports. */
public final class RegistrarStore {
    private static final RegistrarStore INSTANCE = new RegistrarStore();

    public final Map<String, ServiceDescription> dataExporters = Collections.synchronizedMap(new HashMap<>());

    public static RegistrarStore getInstance() {
        return INSTANCE;
    }
}
