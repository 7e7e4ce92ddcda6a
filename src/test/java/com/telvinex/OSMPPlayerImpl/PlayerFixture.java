/*
 * Builds a VOCommonPlayerImpl on a Robolectric Activity with a SurfaceView as its content, and
 * records every async event its listener receives. The tests that use it first call init or open.
 * They write playlists and segment files into a given folder, then pump the main looper with
 * waitFor or run until the events they expect have arrived. engine reaches the native-side object
 * through the player's mJNI field, and destroy uses it to avoid destroying a player twice.
 */
package com.telvinex.OSMPPlayerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceView;

import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.telvinex.stubs.PlayerEngine;
import com.telvinex.stubs.voOSPlayerStandIn;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A player built as the example builds it (VOCommonPlayerImpl on an Activity, a SurfaceView,
 * the stand-in engine from stubs.lib.dir), with the events its listener got and playlists made
 * in a folder.
 */
class PlayerFixture implements VOCommonPlayerListener {
    /** One event as the listener got it. */
    static final class Event {
        /**
         * The event's id, its two integer parameters and its object, stored exactly as onVOEvent
         * received them.
         */
        final VO_OSMP_CB_EVENT_ID id;
        final int param1;
        final int param2;
        final Object obj;

        Event(VO_OSMP_CB_EVENT_ID id, int param1, int param2, Object obj) {
            this.id = id;
            this.param1 = param1;
            this.param2 = param2;
            this.obj = obj;
        }
    }

    /**
     * Folder for the playlists and segments; file writes into it and overwrites existing names.
     */
    final File dir;
    /**
     * setup drives the Activity through create, start and resume, so it is ready to host a view.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final SurfaceView view = new SurfaceView(activity);
    final VOCommonPlayerImpl player = new VOCommonPlayerImpl();
    final List<Event> events = new ArrayList<>();

    PlayerFixture(File dir) {
        this.dir = dir;
        // Setting the view as content attaches it to the window before the player is given it.
        activity.setContentView(view);
    }

    /** init with the Activity and the stand-in's library folder, and this as listener. */
    PlayerFixture init() {
        VOOSMPInitParam initParam = new VOOSMPInitParam();
        initParam.setContext(activity);
        // The engine library folder comes from the stubs.lib.dir system property, so that property
        // must be set by the build.
        initParam.setLibraryPath(System.getProperty("stubs.lib.dir"));
        assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE, player.init(VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER, initParam));
        // The listener is registered only after init succeeds, so nothing from init itself is
        // recorded.
        player.setOnEventListener(this);
        return this;
    }

    /** init, a view, and a synchronous open of the playlist at path. */
    PlayerFixture open(String path) {
        init();
        assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE, player.setView(view));
        // Opened synchronously, so the source is ready when open returns and tests can call start
        // at once.
        assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE, open(path, VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_SYNC));
        return this;
    }

    VO_OSMP_RETURN_CODE open(String url, VO_OSMP_SRC_FLAG flag) {
        // The format is always auto-detected, with a default open parameter.
        return player.open(url, flag, VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT, new VOOSMPOpenParam());
    }

    /** Writes a file in the folder; returns its path. */
    String file(String name, String text) throws IOException {
        return file(name, text.getBytes(StandardCharsets.UTF_8));
    }

    String file(String name, byte[] data) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    /** A media playlist of segments s0.ts, s1.ts ... with these durations (s), and their files of 1000, 2000 ... bytes. */
    String playlist(String name, double... durations) throws IOException {
        return playlist(name, "", durations);
    }

    /** The same, with tags (whole lines) before the first segment. */
    String playlist(String name, String tags, double... durations) throws IOException {
        // The target duration is always 1, whatever the segment durations. The tags are inserted
        // verbatim, so they must end with a newline.
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n").append(tags);
        for (int i = 0; i < durations.length; i++) {
            // For example, playlist("a.m3u8", 30.0) writes one entry: "#EXTINF:30.0," followed by
            // "s0.ts".
            sb.append("#EXTINF:").append(durations[i]).append(",\ns").append(i).append(".ts\n");
            // Segment i holds 1000 × (i + 1) zero bytes, so sizes give known bitrates. Every
            // playlist in a folder reuses the names s0.ts, s1.ts and so on, and overwrites them.
            file("s" + i + ".ts", new byte[1000 * (i + 1)]);
        }
        // ENDLIST marks the list complete, so the player treats it as on-demand rather than live.
        return file(name, sb.append("#EXT-X-ENDLIST\n").toString());
    }

    /** The stand-in engine behind the player; null once destroyed. */
    PlayerEngine engine() {
        try {
            // The engine is reached through the private mJNI field, which becomes null once the
            // player is destroyed.
            Field f = VOCommonPlayerImpl.class.getDeclaredField("mJNI");
            f.setAccessible(true);
            Object jni = f.get(player);
            return jni == null ? null : voOSPlayerStandIn.engine(jni);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Destroys the player if its engine is still there. */
    void destroy() {
        // Checking the engine first lets tests that destroy the player themselves still run this
        // in tearDown.
        if (engine() != null) player.destroy();
    }

    @Override
    public VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID id, int param1, int param2, Object obj) {
        // Every event is kept in arrival order; events(id) and waitFor(id) search this list.
        events.add(new Event(id, param1, param2, obj));
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID id, int param1, int param2, Object obj) {
        // Sync events are not recorded and always get VO_OSMP_ERR_NONE.
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    List<Event> events(VO_OSMP_CB_EVENT_ID id) {
        List<Event> found = new ArrayList<>();
        for (Event e : events) {
            if (e.id == id) found.add(e);
        }
        return found;
    }

    List<Event> events(VO_OSMP_CB_EVENT_ID id, int param1) {
        List<Event> found = new ArrayList<>();
        // Narrows events(id) further by the first parameter.
        for (Event e : events(id)) {
            if (e.param1 == param1) found.add(e);
        }
        return found;
    }

    /** Runs the main looper until condition holds (at most 5 s). */
    void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Idling the main looper runs callbacks posted to it; without this, listener events
            // from posted messages would never arrive.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked once more after each idle, so it may succeed on the very
            // call that passes the deadline.
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                // The short sleep gives background threads time to make progress between idles.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until the listener got an event id. */
    Event waitFor(VO_OSMP_CB_EVENT_ID id) {
        waitFor(() -> !events(id).isEmpty());
        // Returns the first matching event, even if more arrived later.
        return events(id).get(0);
    }

    /** Runs the main looper for ms. */
    void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The loop body runs at least once, so run(0) still idles the looper one time.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
