/*
 * A process-wide singleton that holds the registrar once it is set; the field is null until then.
 * It is volatile, so a registrar set on one thread is seen by readers on other threads.
 */
package platform;

import app.discovery.Registrar;

/** What this process hosts: the registrar, once one is created. */
public final class AppHost {
    private static final AppHost INSTANCE = new AppHost();

    public volatile Registrar registrar;

    public static AppHost getInstance() {
        return INSTANCE;
    }

    public Registrar getRegistrar() {
        return registrar;
    }
}
