/*
 * Builds a registrar, merges one device found on an inet transport with one service, and looks
 * that device up again by its service id.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import ixretro.DeviceService2;

import java.util.Arrays;
import java.util.List;

import model.Device;
import model.DeviceServices;
import model.Route;
import model.ServiceDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Runs the example of README-discovery.md. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadmeExampleTest {
    @Test
    public void example() {
        // A registrar with its store; callbacks of subscribers would connect through the cache.
        Registrar registrar = new Registrar(new DiscoveryStore(),
                new CallbackConnectionCache(new Class<?>[] {DeviceService2.class}));

        // A TV that the "inet" transport found, with the service it offers.
        Device tv = new Device();
        // The uuid is what the final assertion reads back from the lookup.
        tv.uuid = "tv-1";
        tv.name = "Living room TV";
        Route route = new Route();
        route.address = "127.0.0.1";
        route.port = 4000;
        tv.putRoute("inet", route);
        ServiceDescription player = new ServiceDescription("media.player", 1, (short) 0);
        registrar.manager.discovery.merge(new NetworkTransport("inet", "wifi"),
                new DeviceServices(tv, Arrays.asList(player)));

        // The devices that offer the service, as merged.
        List<DeviceServices> found = registrar.manager.discovery.entryStore.findByService("media.player");
        for (DeviceServices entry : found) {
            System.out.println(entry.device + " offers " + entry.services);
        }
        assertEquals("tv-1", found.get(0).device.uuid);
    }
}
