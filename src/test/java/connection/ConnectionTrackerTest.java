/*
 * Checks ConnectionTracker's bind and unbind bookkeeping against Robolectric's ShadowApplication,
 * which records every bound and unbound ServiceConnection. Test connections compare by name, so a
 * second instance with the same name shows up as a duplicate. The tracker is a singleton shared by
 * all tests, so each test ends with its connection set asserted empty.
 */
package connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;

import common.ExemptServiceConnection;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionTrackerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final ConnectionTracker tracker = ConnectionTracker.getInstance();

    /** Connections with the same name are equal. */
    static class Conn implements ServiceConnection {
        final String name;
        Conn(String name) { this.name = name; }
        @Override public void onServiceConnected(ComponentName n, IBinder b) { }
        @Override public void onServiceDisconnected(ComponentName n) { }
        @Override public boolean equals(Object o) { return o instanceof Conn && ((Conn) o).name.equals(name); }
        @Override public int hashCode() { return name.hashCode(); }
    }

    /**
     * Binding an Exempt succeeds but leaves the tracker's connection set empty, as the check after
     * the next failed bind shows.
     */
    static class Exempt extends Conn implements ExemptServiceConnection {
        Exempt(String name) { super(name); }
    }

    /**
     * Targets the component "<pkg>/<pkg>.Service" with the tag "test", flags 0 and null as the
     * last argument, and returns the tracker's verdict.
     */
    private boolean bind(String pkg, ServiceConnection connection) {
        Intent intent = new Intent().setComponent(new ComponentName(pkg, pkg + ".Service"));
        return tracker.bind(app, "test", intent, connection, 0, null);
    }

    @Test
    public void refusesAStoppedPackage() {
        String pkg = app.getPackageName();
        // Marks the app's own package as stopped. The tracker must then refuse before calling
        // bindService, so nothing is tracked and nothing is bound.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.flags |=
                ApplicationInfo.FLAG_STOPPED;

        assertFalse(bind(pkg, new Conn("a")));
        assertTrue(tracker.connections.isEmpty());
        assertTrue(shadowApp.getBoundServiceConnections().isEmpty());
    }

    @Test
    public void tracksAndUnbindsConnections() {
        assertTrue(bind("ok", new Exempt("exempt")));
        // The shadow makes bindService report failure for this component, and the tracker then
        // keeps nothing for it.
        shadowApp.declareComponentUnbindable(new ComponentName("fail", "fail.Service"));
        assertFalse(bind("fail", new Conn("failed")));
        assertTrue(tracker.connections.isEmpty());

        Conn tracked = new Conn("same");
        Conn untracked = new Conn("untracked");
        assertTrue(bind("ok", tracked));
        // An equal second connection still reports true. Only one entry is kept, and "Duplicate
        // binding" is logged under the ConnectionTracker tag.
        assertTrue(bind("ok", new Conn("same")));
        assertEquals(1, tracker.connections.size());
        assertTrue(ShadowLog.getLogsForTag("ConnectionTracker").stream()
                .anyMatch(log -> log.msg.startsWith("Duplicate binding")));
        // Both unbinds reach unbindService in order, including the untracked one.
        tracker.unbind(app, tracked);
        tracker.unbind(app, untracked);
        assertEquals(List.of(tracked, untracked), shadowApp.getUnboundServiceConnections());
        assertTrue(tracker.connections.isEmpty());

        // A failing unbind is swallowed and still untracks the connection.
        bind("ok", tracked);
        // Set after the rebind, so only the unbind calls that follow throw.
        shadowApp.setUnbindServiceShouldThrowIllegalArgument(true);
        tracker.unbind(app, tracked);
        tracker.unbind(app, untracked);
        assertTrue(tracker.connections.isEmpty());
    }
}
