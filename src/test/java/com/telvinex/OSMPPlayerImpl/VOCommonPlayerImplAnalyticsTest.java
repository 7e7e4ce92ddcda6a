/*
 * Covers the analytics methods of VOCommonPlayerImpl. It reads export packets as JSON and checks
 * their type sequence, device facts, periodic memory, connection and power reports, and device
 * UUID. It also checks the location switch, the values passed to the engine, FPS and bitrates, and
 * that destroy stops the report timer. Each test builds a PlayerFixture in a temporary folder with
 * a sticky battery broadcast already sent, and destroys the player afterwards.
 */
package com.telvinex.OSMPPlayerImpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.telvinex.OSMPPlayer.VOOSMPAnalyticsFilter;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DISPLAY_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPUtils.voOSPerformanceData;
import com.telvinex.stubs.AnalyticsModule;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * The analytics jobs of VOCommonPlayerImpl: analytics foundation with export (the device facts
 * VOOSAnalytics reports, through the engine's export packets), its location switch, the other
 * analytics calls, and destroy; and VOOSAnalytics' own rules for the power and connection reports.
 */
@RunWith(RobolectricTestRunner.class)
public class VOCommonPlayerImplAnalyticsTest {
    /**
     * The int constants are the values of each packet's type field.
     */
    private static final VO_OSMP_RETURN_CODE NONE = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    private static final int APP_NAME = 100, DEVICE = 200, CPU = 201, MEMORY = 203, OS = 205, CONNECTION = 206,
            POWER = 208, SCREEN = 209;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A new fixture per test; tearDown destroys it if its engine still exists.
     */
    private PlayerFixture f;
    /** The packets the app's export listener read, one per export event. */
    private final List<JSONObject> packets = new ArrayList<>();

    @Before
    public void setUp() {
        f = new PlayerFixture(tmp.getRoot());
        // The sticky battery state a device has: level 45 of 50, plugged in (2: USB).
        f.activity.sendStickyBroadcast(battery(45, 50).putExtra("plugged", 2));
    }

    @After
    public void tearDown() {
        f.destroy();
    }

    /**
     * Battery level and scale as ACTION_BATTERY_CHANGED carries them; reports give level × 100 /
     * scale.
     */
    private static Intent battery(int level, int scale) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale);
    }

    /** Opens a playlist, turns export on with a listener that reads a packet per event, then foundation; starts. */
    private void play() throws Exception {
        f.open(f.playlist("a.m3u8", 30.0));
        assertEquals(NONE, f.player.enableAnalyticsExport(true));
        // The test expects packets.get(0) to be the app-name report, so the listener is registered
        // before foundation begins reporting. Each export event pulls exactly one packet.
        assertEquals(NONE, f.player.setAnalyticsExportListener(() -> packets.add(json(f.player.getAnalyticsExportPacket()))));
        assertEquals(NONE, f.player.enableAnalyticsFoundation(true));
        assertEquals(NONE, f.player.start());
    }

    private static JSONObject json(String packet) {
        // Wraps the checked JSONException so this can be called inside lambdas.
        try {
            return new JSONObject(packet);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<JSONObject> reports(int type) {
        // optInt gives 0 for a packet without a type, which matches no report constant.
        return packets.stream().filter(p -> p.optInt("type") == type).collect(Collectors.toList());
    }

    /** Waits for the n-th report of a type (the timer reports every 3 s); returns it. */
    private JSONObject report(int type, int n) {
        // Waiting through waitFor pumps the main looper, which lets export events be delivered.
        f.waitFor(() -> reports(type).size() >= n);
        return reports(type).get(n - 1);
    }

    private static List<Thread> timerThreads() {
        // java.util.Timer names its threads "Timer-" followed by a number, so this finds the
        // analytics timer threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("Timer-"))
                .collect(Collectors.toList());
    }

    @Test
    public void exportEventsCarryTheDeviceFactsThenMemoryConnectionAndPowerEveryPeriod() throws Exception {
        // Without this permission the connection report says 0 (none); see the next test.
        shadowOf(f.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(f.activity.getSystemService(TelephonyManager.class)).setNetworkOperator("310260"); // a 3-digit network code
        play();
        // Waiting for the second power report guarantees two full periods, so the first 11 packets
        // all exist.
        report(POWER, 2);
        List<Integer> types = packets.stream().map(p -> p.optInt("type")).collect(Collectors.toList());
        // The one-off facts come first: app name, device, CPU, OS and screen. After them, memory,
        // connection and power repeat every period.
        assertEquals(Arrays.asList(APP_NAME, DEVICE, CPU, OS, SCREEN, MEMORY, CONNECTION, POWER, MEMORY, CONNECTION, POWER),
                types.subList(0, 11));

        assertEquals(f.activity.getPackageManager().getApplicationLabel(f.activity.getApplicationInfo()),
                packets.get(0).getString("p1"));
        // The device report joins manufacturer, product and model with underscores.
        assertEquals(Build.MANUFACTURER + "_" + Build.PRODUCT + "_" + Build.MODEL, packets.get(1).getString("p1"));
        assertEquals(Build.CPU_ABI, packets.get(2).getString("p1"));
        assertEquals(2, packets.get(2).getJSONArray("p2").length()); // cores, max frequency
        assertEquals(Build.VERSION.RELEASE, packets.get(3).getString("p1"));
        DisplayMetrics dm = f.activity.getResources().getDisplayMetrics();
        // Screen width is in p1 and height in p2.
        assertEquals(dm.widthPixels + "x" + dm.heightPixels, packets.get(4).getInt("p1") + "x" + packets.get(4).getInt("p2"));
        assertFalse(packets.get(5).getInt("p1") <= 0); // the player's own memory
        // Robolectric's default network: mobile, EDGE, which VOOSAnalytics calls 2G (3).
        assertEquals(3, packets.get(6).getInt("p1"));
        // The operator code "310260" is reported split after its first three digits, as "310-260".
        assertEquals("310-260", packets.get(6).getString("p2"));
        // The sticky broadcast's 45 of 50 gives 45 × 100 / 50 = 90, and plugged in gives
        // m_powerState 1.
        assertEquals("{\"m_level\":90,\"m_powerState\":1}", packets.get(7).getJSONObject("p1").toString());

        // The device's UUID: the same from a second player of the app, a new one once the app's data is cleared.
        String uuid = UUID.fromString(packets.get(1).getString("uuid")).toString();
        assertEquals(uuid, otherPlayersUUID());
        f.activity.deleteSharedPreferences("com.telvinex.osmp.uniqid"); // VOOSUniqID's store, as clearing the data does
        // The new player must create a fresh id because its store was deleted.
        String cleared = otherPlayersUUID();
        assertNotEquals(uuid, UUID.fromString(cleared).toString());
    }

    /** The UUID in the device report of another player of the app, with foundation and export on. */
    private String otherPlayersUUID() throws Exception {
        // Uses the same folder and only init, without open, since the device report needs no
        // source.
        PlayerFixture other = new PlayerFixture(tmp.getRoot()).init();
        try {
            assertEquals(NONE, other.player.enableAnalyticsExport(true));
            assertEquals(NONE, other.player.enableAnalyticsFoundation(true));
            // Reads queued packets without a listener until the player returns null, stopping at
            // the first device report.
            for (String p; (p = other.player.getAnalyticsExportPacket()) != null; ) {
                if (json(p).getInt("type") == DEVICE) return json(p).getString("uuid");
            }
            throw new AssertionError("no device report");
        } finally {
            // Destroyed in finally so that a failed assertion does not leave a second engine
            // alive.
            other.destroy();
        }
    }

    @Test
    public void powerAndConnectionReportsFollowTheBatteryBroadcastsAndTheNetwork() throws Exception {
        play();
        // ACCESS_NETWORK_STATE has not been granted yet, so the network cannot be read.
        assertEquals(0, report(CONNECTION, 1).getInt("p1")); // no ACCESS_NETWORK_STATE: none
        f.activity.sendBroadcast(battery(30, 60));
        f.activity.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(f.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE);
        shadowOf(f.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf(f.activity.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        // Running the looper briefly delivers the two broadcasts before the next report is forced.
        f.run(20);
        // Counts the power reports so far; the forced report is then number n + 1.
        int n = reports(POWER).size();
        f.player.pause();
        f.player.start(); // the timer starts again with a report
        // 30 of 60 gives 30 × 100 / 60 = 50, and after ACTION_POWER_DISCONNECTED m_powerState is
        // 2.
        assertEquals("{\"m_level\":50,\"m_powerState\":2}", report(POWER, n + 1).getJSONObject("p1").toString());
        JSONObject connection = report(CONNECTION, n + 1);
        assertEquals(1, connection.getInt("p1")); // WiFi
        // Compared with what WifiInfo returns for the SSID that was set, rather than with the
        // literal "home".
        assertEquals(wifi.getSSID(), connection.getString("p2"));
    }

    @Test
    public void foundationLocationOnAndOff() {
        f.init();
        assertEquals(NONE, f.player.enableAnalyticsFoundationLocation(true));
        // The location switch sets engine parameter 132 to 1, and to 0 when turned off; init alone
        // is enough.
        assertEquals(1, f.engine().param(132));
        assertEquals(NONE, f.player.enableAnalyticsFoundationLocation(false));
        assertEquals(0, f.engine().param(132));
    }

    @Test
    public void theOtherAnalyticsCallsReturnTheEnginesAnswers() throws Exception {
        f.open(f.playlist("a.m3u8", 0.2, 0.2));
        assertEquals(NONE, f.player.enableAnalyticsDisplay(5));
        assertEquals(NONE, f.player.setAnalyticsDisplayType(VO_OSMP_DISPLAY_TYPE.VO_OSMP_DISPLAY_SCREEN));
        assertEquals(NONE, f.player.setAnalyticsFoundationCUID("cuid-1"));
        assertEquals(NONE, f.player.enableAnalyticsAgent(true));
        assertEquals(NONE, f.player.setAnalyticsAgentAppID("app-1"));
        assertEquals(NONE, f.player.setAnalyticsAgentCUID("cuid-2"));
        String[] keys = {"EnableAnalyticsDisplay", "AnalyticsDisplayType", "AnalyticsFoundationCUID", "EnableAnalyticsAgent",
            "AnalyticsAgentAppID", "AnalyticsAgentCUID"};
        // VO_OSMP_DISPLAY_SCREEN is expected to reach the engine as 1. Every other value is passed
        // on unchanged.
        Object[] given = {5, 1, "cuid-1", true, "app-1", "cuid-2"};
        for (int i = 0; i < keys.length; i++) assertArrayEquals(keys[i], new Object[]{given[i]}, f.engine().value(keys[i]));

        VOOSMPAnalyticsFilter filter = new VOOSMPAnalyticsFilter();
        // Before enableAnalytics there is nothing to report, so getAnalytics returns null.
        assertNull(f.player.getAnalytics(filter));
        assertEquals(NONE, f.player.enableAnalytics(10));
        AnalyticsModule.Info info = (AnalyticsModule.Info) f.player.getAnalytics(filter);
        assertEquals(10, info.period);
        // The filter object is passed to the engine as the same instance, not a copy.
        assertSame(filter, info.filter);
        assertEquals(0f, f.player.getAnalyticsFPS(), 0);
        // Sending performance data under parameter 0x1A sets the FPS; here the data's last
        // argument, 25, becomes the reported value.
        f.player.setParameter(0x1A, new voOSPerformanceData(0, 0, 1280, 720, 0, 25));
        assertEquals(25f, f.player.getAnalyticsFPS(), 0);

        // Segments of 1000 and 2000 bytes, 0.2 s each: 5000 and 10000 bytes/s, in bits/s as the player orders them.
        f.player.start();
        f.waitFor(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE);
        int[] rates = new int[10];
        // 2000 bytes / 0.2 s × 8 = 80000 bits/s at index 8, and 1000 bytes / 0.2 s × 8 = 40000 at
        // index 9. The other eight entries stay 0.
        rates[8] = 80000;
        rates[9] = 40000;
        assertArrayEquals(rates, f.player.getVideoDecodingBitrate());
        assertArrayEquals(rates, f.player.getAudioDecodingBitrate());
    }

    @Test
    public void destroyStopsTheAnalyticsTimer() throws Exception {
        play();
        // The first power report shows the timer is running before destroy is called.
        report(POWER, 1);
        assertFalse(timerThreads().isEmpty());
        assertEquals(NONE, f.player.destroy());
        // The timer thread ends some time after destroy returns, so the test waits for it instead
        // of checking at once.
        f.waitFor(() -> timerThreads().isEmpty());
    }
}
