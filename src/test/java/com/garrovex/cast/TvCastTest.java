package com.garrovex.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.capability.MediaControl.PlayStateStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The device list and the cast control through the real activities and the stand-in TVs. */
public class TvCastTest extends AppTestBase {

    /**
     * Entries are separated by ';', with a name, '=' and comma-separated services. In the
     * assertions only Living Room and Kitchen get rows, because Apple TV offers only AirPlay.
     */
    private static final String TVS = "Living Room=DLNA,Chromecast;Apple TV=AirPlay;Kitchen=DIAL";

    @Test
    public void deviceListShowsTheTvsAndATapConnects() {
        // The empty intent carries no "from" extra, so a tap here connects without closing the
        // list. Compare the last test, where "from"="play" makes a tap finish the list with result
        // 111.
        DeviceListActivity list = list(TVS, new Intent());
        assertEquals(View.GONE, list.findViewById(R.id.dv_load).getVisibility());
        assertEquals("Living Room Not connected|Kitchen Not connected|", rows(list));
        // The tap connects Living Room and publishes it as ControlActivity.connectedDevice.
        tap(list, 0);
        ConnectableDevice room = ControlActivity.connectedDevice;
        assertTrue(room.isConnected());
        assertEquals("Living Room Connected|Kitchen Not connected|", rows(list));
        // Tapping a second row disconnects the first, so at most one TV shows as connected.
        tap(list, 1);
        assertFalse(room.isConnected());
        assertEquals("Living Room Not connected|Kitchen Connected|", rows(list));
        assertFalse(list.isFinishing());
        // The removal callback is called directly. The 100 ms idle lets the posted list update run
        // before the rows are read again.
        list.onDeviceRemoved(DiscoveryManager.getInstance(), room);
        idle(100);
        assertEquals("Kitchen Connected|", rows(list));
    }

    @Test
    public void aClosedDeviceListHearsOfNoMoreDevices() {
        // The list is destroyed before discovery starts, so devices found afterwards must not
        // reach its device list.
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().destroy().get();
        System.setProperty("cast.tvs", TVS);
        DiscoveryManager.getInstance().start();
        idle(100);
        assertTrue(list.devices.isEmpty());
    }

    @Test
    public void airPlayAndServicelessDevicesAreSkippedAndTheEmptyStateFollowsAfterFiveSeconds() {
        // "Mixed" offers DLNA but is still skipped because of its lower-case "airplay". "Bare" has
        // no services at all.
        DeviceListActivity list = list("Apple TV=AirPlay;Mixed=DLNA,airplay;Bare=", new Intent());
        assertEquals(View.VISIBLE, list.findViewById(R.id.dv_load).getVisibility());
        // The list() helper has already idled 100 ms, so the clock stands at 4900 ms here and the
        // empty state is still hidden. The next 200 ms carry it to 5100 ms, past the five-second
        // mark.
        idle(4800);
        assertEquals(View.GONE, list.findViewById(R.id.list_nodevice).getVisibility());
        idle(200);
        assertEquals(View.GONE, list.findViewById(R.id.dv_load).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.list_nodevice).getVisibility());
        assertEquals(0, list.deviceAdapter.devices.size());
    }

    @Test
    public void controlCastsAVideoPausesResumesRaisesTheVolumeAndStops() throws Exception {
        // Row 1 is Kitchen, so the cast that follows goes to the Kitchen TV.
        tap(list(TVS, new Intent()), 1);
        ConnectableDevice tv = ControlActivity.connectedDevice;
        ControlActivity control = control("/sdcard/Movies/a.mp4", "video/mp4");
        assertEquals("Kitchen", ((TextView) control.findViewById(R.id.contro_title)).getText().toString());
        assertEquals(url("/sdcard/Movies/a.mp4"), tv.getMediaUrl());
        assertEquals("video/mp4", tv.getMimeType());
        // This video is sent with looping on and is not marked as an image.
        assertTrue(tv.isLoop() && !tv.isImage());
        assertEquals(PlayStateStatus.Playing, tv.getPlayState());
        // The play button toggles: its first click pauses and its second resumes.
        click(control, R.id.play);
        assertEquals(PlayStateStatus.Paused, tv.getPlayState());
        click(control, R.id.play);
        assertEquals(PlayStateStatus.Playing, tv.getPlayState());
        // One step up lands on 0.11.
        click(control, R.id.owi1);
        assertEquals(0.11f, tv.getVolume(), 1e-5);
        click(control, R.id.stop);
        assertEquals(PlayStateStatus.Finished, tv.getPlayState());
        assertTrue(control.isFinishing());
    }

    @Test
    public void volumeStaysWithinZeroAndOne() {
        ConnectableDevice tv = new ConnectableDevice("TV", List.of("DIAL"));
        tv.connect();
        ControlActivity.connectedDevice = tv;
        ControlActivity control = control("/a.mp3", "audio/mp3");
        for (int i = 0; i < 15; i++) {
            click(control, R.id.psdds);
        }
        click(control, R.id.owi1);
        assertEquals(0.01f, tv.getVolume(), 1e-5);
        for (int i = 0; i < 110; i++) {
            click(control, R.id.owi1);
        }
        click(control, R.id.psdds);
        assertEquals(0.99f, tv.getVolume(), 1e-5);
    }

    @Test
    public void withoutATvControlSaysNotConnectedPicksOneAndCastsWhen111ComesBack() throws Exception {
        System.setProperty("cast.tvs", TVS);
        DiscoveryManager.getInstance().start();
        ControlActivity control = control("/sdcard/Pictures/p.png", "image/png");
        // With no TV connected, a control click shows the toast. It also starts DeviceListActivity
        // for a result, tagged with "from"="play".
        click(control, R.id.owi1);
        assertEquals("Device is not connect, please try again", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult request = shadowOf(control).getNextStartedActivityForResult();
        assertEquals("play", request.intent.getStringExtra("from"));
        // A null tvs keeps the TVs already discovered above instead of restarting discovery.
        DeviceListActivity list = list(null, request.intent);
        tap(list, 0);
        assertTrue(list.isFinishing());
        assertEquals(111, shadowOf(list).getResultCode());
        // The list's result code is handed back to the control. The idle lets it cast the image to
        // the chosen TV, and it stays open.
        shadowOf(control).receiveResult(request.intent, shadowOf(list).getResultCode(), null);
        idle(100);
        ConnectableDevice tv = ControlActivity.connectedDevice;
        assertEquals("Living Room", tv.getFriendlyName());
        assertEquals(url("/sdcard/Pictures/p.png"), tv.getMediaUrl());
        assertTrue(tv.isImage());
        assertFalse(control.isFinishing());
    }

    /**
     * Discovery is restarted only when a TV spec is given. The 100 ms idle lets discovery
     * callbacks posted to the main looper fill the list.
     */
    private static DeviceListActivity list(String tvs, Intent intent) {
        if (tvs != null) {
            System.setProperty("cast.tvs", tvs);
            DiscoveryManager.getInstance().start();
        }
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
        idle(100);
        return list;
    }

    private static ControlActivity control(String path, String type) {
        Intent intent = new Intent().putExtra("path", path).putExtra("type", type);
        ControlActivity control = Robolectric.buildActivity(ControlActivity.class, intent).setup().get();
        idle(100);
        return control;
    }

    /**
     * Reads only the RecyclerView's attached children, the rows laid out on screen, as "name
     * state|" per row.
     */
    private static String rows(DeviceListActivity list) {
        RecyclerView view = list.findViewById(R.id.list_recycle);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.device_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.device_state)).getText()).append('|');
        }
        return rows.toString();
    }

    /**
     * The row index counts attached children, so index 0 is the first row shown.
     */
    private static void tap(DeviceListActivity list, int row) {
        ((RecyclerView) list.findViewById(R.id.list_recycle)).getChildAt(row).performClick();
        idle(100);
    }

    private static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        // An idle of zero runs the tasks already due without moving the clock.
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The URL the TV must get: this device's first non-loopback IPv4, port 8192, the path. */
    private static String url(String path) throws Exception {
        String ip = Collections.list(NetworkInterface.getNetworkInterfaces()).stream()
                .flatMap(n -> Collections.list(n.getInetAddresses()).stream())
                .filter(a -> a instanceof Inet4Address && !a.isLoopbackAddress())
                .map(InetAddress::getHostAddress).findFirst().orElse("");
        return "http://" + ip + ":8192" + path;
    }
}
