/*
 * Part of the stand-in for the player engine library voOSPlayer (see voOSPlayerStandIn): one
 * player instance. Not part of the library's jar.
 */
package com.telvinex.stubs;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * One player engine, made by nativeInit and released by nativeDestroy. It plays an HLS media
 * playlist from local files without decoding anything: a clock-driven timeline that raises the
 * engine's events, from its own thread, as playback reaches each segment and #EXT-X-DATERANGE
 * and the end. Parameters are kept by id and the other natives' arguments by name, and handed
 * back when asked for.
 *
 * Every native call goes through call(name, args): first to the modules (DRM, analytics, see
 * EngineModule and modules()), then to the core here.
 */
public final class PlayerEngine {
    /* Player states (nativeGetPlayerState). */
    static final int STATE_UNINITIALIZE = 0, STATE_INITIALIZE = 1, STATE_PLAYING = 2, STATE_PAUSED = 3,
            STATE_STOPPED = 4;

    /* Return codes (VO_OSMP_RETURN_CODE). */
    static final int ERR_NONE = 0;
    /** The source can't be read or is not an HLS media playlist. */
    static final int ERR_ARGUMENT = 0x80000002;
    /** No engine (before nativeInit, after nativeDestroy), or no source open. */
    static final int ERR_UNINITIALIZE = 0x80000004;

    /* Open flag bit for an asynchronous open (VO_OSMP_FLAG_SRC_OPEN_ASYNC). */
    static final int FLAG_OPEN_ASYNC = 0x20;

    /* Events (osmpCallBack ids) and their sub-types. */
    static final int CB_PLAY_COMPLETE = 0x00000001;
    static final int CB_SEEK_COMPLETE = 0x0000000D;
    static final int CB_VIDEO_SIZE_CHANGED = 0x0000000F;
    static final int SRC_CB_OPEN_FINISHED = 0x02000010;
    static final int SRC_CB_CUSTOMER_TAG = 0x02000020;
    static final int SRC_CB_ADAPTIVE_STREAMING_INFO = 0x02000030;
    static final int SRC_CB_IO_HTTP_START_DOWNLOAD = 0x03000002;
    static final int SRC_CB_IO_HTTP_DOWNLOAD_FAIL = 0x03000003;
    static final int INFO_CHUNK_DOWNLOADOK = 6, INFO_PLAYLIST_DOWNLOADOK = 7;
    static final int CUSTOMER_TAG_TIMEDTAG = 1;
    /** IO failure reason: the request could not be served (a segment file that can't be read). */
    static final int IO_FAIL_CLIENT_ERROR = 2;
    /** Playlist type of the playlist Parcel: a media playlist (VO_OSMP_SRC_PLAYLIST_TYPE_MEDIA). */
    static final int PLAYLIST_TYPE_MEDIA = 2;
    /** Chunk types of the chunk Parcel. */
    static final int CHUNK_AUDIOVIDEO = 0, CHUNK_AUDIO = 1, CHUNK_SUBTITLE = 3;

    /**
     * The frame size of a source's video. The engine decodes nothing, so it gives every source a
     * nominal 1280x720 frame.
     */
    static final int VIDEO_WIDTH = 1280, VIDEO_HEIGHT = 720;
    /** Width:height of the VO_OSMP_ASPECT_RATIO values 1 to 3 (0 is the frame's own). */
    private static final int[][] ASPECT_RATIOS = {null, {1, 1}, {4, 3}, {16, 9}};

    /* Parameter ids the engine answers itself. */
    static final long PID_AUDIO_FORMAT = 20, PID_PLAYER_TYPE = 23, PID_AUDIO_DECODING_BITRATE = 32,
            PID_VIDEO_DECODING_BITRATE = 33, PID_AUDIO_FORMAT_ID = 88, PID_VIDEO_DATA = 0x11001,
            PID_AUDIO_DATA = 0x11002, PID_POSITION = 0x11009, PID_ASPECT_RATIO = 48;

    private final Object jni;
    private final Method callback;
    private final ScheduledExecutorService thread;
    private final List<EngineModule> modules;

    /* Everything below is guarded by this. */
    private final Map<Long, Object> params = new HashMap<>();
    private final Map<String, Object[]> values = new HashMap<>();
    private HlsMediaPlaylist playlist;
    private int state = STATE_UNINITIALIZE;
    private long baseMs;
    private long startedAtNanos;
    private int nextSegment;
    private int nextDateRange;
    private long audioBytesOut;
    /** The source's video has shown (playback started): its size has been raised. */
    private boolean videoShown;
    /** Counts opens and closes, so that an asynchronous open that was overtaken is dropped. */
    private int sourceGeneration;
    /** Bytes per second of the last ten segments read, oldest first. */
    private final Deque<Integer> segmentRates = new ArrayDeque<>();

    PlayerEngine(Object jni) {
        this.jni = jni;
        try {
            callback = jni.getClass().getDeclaredMethod("osmpCallBack", int.class, long.class, long.class, Object.class);
            callback.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        thread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "voOSPlayer engine");
            t.setDaemon(true);
            return t;
        });
        // The PCM it hands out (44.1 kHz, stereo, 16 bits) until parameter 20 is set; format id 0 is PCM.
        params.put(PID_AUDIO_FORMAT, new int[]{44100, 2, 16});
        params.put(PID_AUDIO_FORMAT_ID, 0);
        modules = modules();
        thread.scheduleWithFixedDelay(this::tick, 10, 10, TimeUnit.MILLISECONDS);
    }

    /** The engine's modules; the DRM and analytics parts add theirs here. */
    private List<EngineModule> modules() {
        return Arrays.asList(new DrmModule(), new AnalyticsModule());
    }

    /** The player's VOCommonPlayerJavaImpl behind the VOCommonPlayerJNI object, which modules call as JNI would. */
    Object player() throws ReflectiveOperationException {
        return field(field(jni, "mPlayerImpl"), "mJava");
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** What the native keeping key (see keep) was last given; null if never, or disabled. */
    public synchronized Object[] value(String key) {
        return values.get(key);
    }

    /** The value parameter id was last given; null if none. */
    public synchronized Object param(long id) {
        return params.get(id);
    }

    /** A native call, with its arguments boxed; returns its result boxed. */
    Object call(String name, Object... args) {
        for (EngineModule m : modules) {
            Object r = m.onCall(this, name, args);
            if (r != EngineModule.PASS) return r;
        }
        switch (name) {
            case "nativeInit":
                return init((Integer) args[0], args[1]);
            case "nativeDestroy":
                return destroy();
            case "nativeOpen":
                return open((String) args[0], (Integer) args[1]);
            case "nativeClose":
                return close();
            case "nativeStart":
                return start();
            case "nativePause":
                return pause();
            case "nativeStop":
                return stop();
            case "nativeSetPosition":
                return seek((Long) args[0]);
            case "nativeGetPosition":
                return position();
            case "nativeGetDuration":
                return duration();
            case "nativeGetPlayerState":
                return state();
            case "nativeSetParam":
                return setParam((Long) args[0], args[1]);
            case "nativeGetParam":
                return getParam((Long) args[0], args[1]);
            default:
                return keep(name, args);
        }
    }

    /**
     * Any other native: nativeSetX(args) and nativeEnableX(args) keep args under X / EnableX, a
     * nativeDisableX() drops EnableX, and nativeGetX() hands back the first of X's arguments.
     */
    private synchronized Object keep(String name, Object[] args) {
        String key = name.substring("native".length());
        if (key.startsWith("Get")) {
            Object[] v = values.get(key.substring(3));
            return v == null || v.length == 0 ? null : v[0];
        }
        if (key.startsWith("Disable")) {
            values.remove("Enable" + key.substring("Disable".length()));
        } else {
            values.put(key.startsWith("Set") ? key.substring(3) : key, args);
        }
        return ERR_NONE;
    }

    private synchronized int init(int flag, Object initParam) {
        params.put(PID_PLAYER_TYPE, flag);
        values.put("Init", new Object[]{flag, initParam});
        return ERR_NONE;
    }

    /** Stops the engine's thread; no event comes after this returns. */
    private int destroy() {
        synchronized (this) {
            playlist = null;
            state = STATE_UNINITIALIZE;
            sourceGeneration++;
        }
        thread.shutdownNow();
        if (!Thread.currentThread().getName().equals("voOSPlayer engine")) {
            try {
                thread.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return ERR_NONE;
    }

    private int open(String source, int flag) {
        int generation;
        synchronized (this) {
            generation = ++sourceGeneration;
            playlist = null;
            state = STATE_UNINITIALIZE;
            videoShown = false;
        }
        if ((flag & FLAG_OPEN_ASYNC) != 0) {
            post(() -> {
                int rc = openSource(source, generation, Runnable::run);
                raise(SRC_CB_OPEN_FINISHED, rc, 0, null);
            });
            return ERR_NONE;
        }
        return openSource(source, generation, this::post);
    }

    /**
     * Reads the playlist; on success opens it and raises the playlist event, through raiser (which
     * runs it on the engine thread).
     */
    private int openSource(String source, int generation, Consumer<Runnable> raiser) {
        HlsMediaPlaylist pl;
        try {
            pl = HlsMediaPlaylist.read(source);
        } catch (IOException | RuntimeException e) {
            return ERR_ARGUMENT;
        }
        for (EngineModule m : modules) {
            int rc = m.onOpen(this, pl);
            if (rc != ERR_NONE) return rc;
        }
        synchronized (this) {
            if (generation != sourceGeneration) return ERR_UNINITIALIZE;
            playlist = pl;
            state = STATE_INITIALIZE;
            baseMs = 0;
            rewind(0);
        }
        raiser.accept(() -> raise(SRC_CB_ADAPTIVE_STREAMING_INFO, INFO_PLAYLIST_DOWNLOADOK, 0,
                EngineParcels.playlist(pl, PLAYLIST_TYPE_MEDIA)));
        return ERR_NONE;
    }

    /** Raises the video's display size: the frame, as wide as parameter 48's aspect ratio makes it. */
    private void raiseVideoSize() {
        Object ratio = param(PID_ASPECT_RATIO);
        int[] wh = ratio instanceof Integer && (Integer) ratio > 0 && (Integer) ratio < ASPECT_RATIOS.length
                ? ASPECT_RATIOS[(Integer) ratio] : new int[]{VIDEO_WIDTH, VIDEO_HEIGHT};
        raise(CB_VIDEO_SIZE_CHANGED, VIDEO_HEIGHT * wh[0] / wh[1], VIDEO_HEIGHT, null);
    }

    private synchronized int close() {
        sourceGeneration++;
        videoShown = false;
        playlist = null;
        state = STATE_UNINITIALIZE;
        baseMs = 0;
        return ERR_NONE;
    }

    private synchronized int start() {
        if (playlist == null) return ERR_UNINITIALIZE;
        if (state == STATE_PLAYING) return ERR_NONE;
        if (baseMs >= playlist.durationMs()) {
            baseMs = 0;
            rewind(0);
        }
        state = STATE_PLAYING;
        startedAtNanos = System.nanoTime();
        return ERR_NONE;
    }

    private synchronized int pause() {
        if (playlist == null) return ERR_UNINITIALIZE;
        baseMs = position();
        if (state == STATE_PLAYING) state = STATE_PAUSED;
        return ERR_NONE;
    }

    private synchronized int stop() {
        if (playlist == null) return ERR_UNINITIALIZE;
        state = STATE_STOPPED;
        baseMs = 0;
        rewind(0);
        return ERR_NONE;
    }

    /** Moves the timeline to ms (kept within the source) and raises seek-complete; -1 without a source. */
    private long seek(long ms) {
        long pos;
        synchronized (this) {
            if (playlist == null) return -1;
            pos = Math.max(0, Math.min(playlist.durationMs(), ms));
            baseMs = pos;
            startedAtNanos = System.nanoTime();
            rewind(pos);
        }
        post(() -> raise(CB_SEEK_COMPLETE, pos, 0, null));
        return pos;
    }

    synchronized long position() {
        if (state != STATE_PLAYING) return baseMs;
        return Math.min(playlist.durationMs(), baseMs + (System.nanoTime() - startedAtNanos) / 1000000);
    }

    private synchronized long duration() {
        return playlist == null ? 0 : playlist.durationMs();
    }

    private synchronized int state() {
        return state;
    }

    /** Points the segment, date-range and audio progress at position ms. */
    private void rewind(long ms) {
        HlsMediaPlaylist.Segment s = playlist.segmentAt(ms);
        nextSegment = s == null ? 0 : s.index;
        List<HlsMediaPlaylist.DateRange> ranges = playlist.dateRanges();
        nextDateRange = 0;
        while (nextDateRange < ranges.size() && ranges.get(nextDateRange).offsetMs < ms) nextDateRange++;
        audioBytesOut = audioBytesAt(ms);
    }

    /** Keeps value; a new aspect ratio re-raises the video size once the video shows. */
    private synchronized int setParam(long id, Object value) {
        params.put(id, value);
        if (id == PID_ASPECT_RATIO && videoShown) post(this::raiseVideoSize);
        return ERR_NONE;
    }

    private synchronized Object getParam(long id, Object in) {
        if (id == PID_AUDIO_DATA) return silence((byte[]) in);
        if (id == PID_VIDEO_DATA) return 0;
        if (id == PID_POSITION) return position();
        if (id == PID_VIDEO_DECODING_BITRATE || id == PID_AUDIO_DECODING_BITRATE) {
            int[] rates = (int[]) in;
            Arrays.fill(rates, 0);
            int i = 0;
            for (int r : segmentRates) {
                if (i < rates.length) rates[i++] = r;
            }
            return rates;
        }
        return params.get(id);
    }

    /** Bytes of PCM (parameter 20's format) that ms of playback make. */
    private long audioBytesAt(long ms) {
        int[] f = (int[]) params.get(PID_AUDIO_FORMAT);
        return ms * f[0] / 1000 * (f[1] * f[2] / 8);
    }

    /** Fills buf with the silence played since the last call, whole frames only; returns its length. */
    private int silence(byte[] buf) {
        if (buf == null || playlist == null) return 0;
        int[] f = (int[]) params.get(PID_AUDIO_FORMAT);
        int frame = f[1] * f[2] / 8;
        long n = Math.min(buf.length / frame * frame, audioBytesAt(position()) - audioBytesOut);
        if (n <= 0) return 0;
        Arrays.fill(buf, 0, (int) n, f[2] == 8 ? (byte) 0x80 : 0);
        audioBytesOut += n;
        return (int) n;
    }

    /** Runs on the engine's thread: raises what playback has reached since the last tick. */
    private void tick() {
        try {
            advance();
        } catch (RuntimeException e) {
            // keeps the timeline's schedule alive
            e.printStackTrace();
        }
    }

    private void advance() {
        HlsMediaPlaylist pl;
        List<HlsMediaPlaylist.Segment> segments = new ArrayList<>();
        List<HlsMediaPlaylist.DateRange> tags = new ArrayList<>();
        boolean complete = false;
        boolean firstFrame;
        synchronized (this) {
            if (state != STATE_PLAYING) return;
            firstFrame = !videoShown;
            videoShown = true;
            pl = playlist;
            long pos = position();
            List<HlsMediaPlaylist.Segment> all = pl.segments();
            while (nextSegment < all.size() && all.get(nextSegment).startMs <= pos) {
                segments.add(all.get(nextSegment++));
            }
            List<HlsMediaPlaylist.DateRange> ranges = pl.dateRanges();
            while (nextDateRange < ranges.size() && ranges.get(nextDateRange).offsetMs <= pos) {
                tags.add(ranges.get(nextDateRange++));
            }
            if (pos >= pl.durationMs()) {
                state = STATE_STOPPED;
                baseMs = pl.durationMs();
                complete = true;
            }
        }
        if (firstFrame) raiseVideoSize();
        for (HlsMediaPlaylist.Segment s : segments) readSegment(pl, s);
        for (HlsMediaPlaylist.DateRange d : tags) {
            raise(SRC_CB_CUSTOMER_TAG, CUSTOMER_TAG_TIMEDTAG, 0,
                    EngineParcels.timedTag(d.offsetMs, d.tag.line.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        }
        if (complete) raise(CB_PLAY_COMPLETE, 0, 0, null);
    }

    /** "Downloads" segment s: the request, then the chunk info, or the failure if it can't be read. */
    private void readSegment(HlsMediaPlaylist pl, HlsMediaPlaylist.Segment s) {
        raise(SRC_CB_IO_HTTP_START_DOWNLOAD, 0, 0, EngineParcels.ioDesc(0, s.url, ""));
        long t0 = System.nanoTime();
        long size;
        try {
            size = Files.readAllBytes(s.file().toPath()).length;
        } catch (IOException | RuntimeException e) {
            raise(SRC_CB_IO_HTTP_DOWNLOAD_FAIL, 0, 0, EngineParcels.ioDesc(IO_FAIL_CLIENT_ERROR, s.url, e.toString()));
            return;
        }
        long downloadMs = (System.nanoTime() - t0) / 1000000;
        synchronized (this) {
            if (segmentRates.size() == 10) segmentRates.removeFirst();
            segmentRates.addLast(s.durationMs > 0 ? (int) (size * 1000 / s.durationMs) : 0);
        }
        raise(SRC_CB_ADAPTIVE_STREAMING_INFO, INFO_CHUNK_DOWNLOADOK, 0,
                EngineParcels.chunk(pl, s, chunkType(s.url), downloadMs, size));
    }

    /** The kind of media a segment carries, by its file name. */
    private static int chunkType(String url) {
        String u = url.toLowerCase();
        if (u.endsWith(".aac") || u.endsWith(".mp3") || u.endsWith(".ac3") || u.endsWith(".ec3")) return CHUNK_AUDIO;
        if (u.endsWith(".vtt") || u.endsWith(".webvtt")) return CHUNK_SUBTITLE;
        return CHUNK_AUDIOVIDEO;
    }

    /** Runs r on the engine's thread. */
    void post(Runnable r) {
        try {
            thread.execute(r);
        } catch (RejectedExecutionException e) {
            // destroyed: no more events
        }
    }

    /** Raises an event through the player's osmpCallBack; call on the engine's thread. */
    void raise(int id, long param1, long param2, Object obj) {
        try {
            callback.invoke(jni, id, param1, param2, obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        }
    }
}
