/*
 * Tests playback in VOCommonPlayerImpl through PlayerFixture, which writes HLS playlists and
 * segment files into a temporary folder and records every callback in arrival order. Tests block
 * on an event or condition with f.waitFor, let time pass with f.run(ms), and then inspect the
 * recorded events and the player's state, position and duration. setUp builds a fresh fixture and
 * tearDown destroys it, so no test sees another test's events. Times are in milliseconds: segments
 * of 0.3, 0.3 and 0.25 seconds give a duration of 850.
 */
package com.telvinex.OSMPPlayerImpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.os.Parcel;

import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_SRC_CUSTOMERTAGID;
import com.telvinex.OSMPPlayer.VOOSMPChunkInfo;
import com.telvinex.OSMPPlayer.VOOSMPHTTPDownloadFailure;
import com.telvinex.OSMPPlayer.VOOSMPPlaylistData;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DECODER_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_PLAYLIST_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The playback jobs of VOCommonPlayerImpl on the stand-in engine, with playlists of short segments. */
@RunWith(RobolectricTestRunner.class)
public class VOCommonPlayerImplPlaybackTest {
    private static final VO_OSMP_RETURN_CODE NONE = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    private static final VO_OSMP_CB_EVENT_ID INFO = VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO;
    /**
     * f.events(INFO, x) filters the adaptive-streaming info callbacks by these int sub-event
     * codes, so the enum's getValue() is stored rather than the enum itself.
     */
    private static final int CHUNK_OK =
            VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DOWNLOADOK.getValue();
    private static final int PLAYLIST_OK =
            VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_PLAYLIST_DOWNLOADOK.getValue();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PlayerFixture f;

    @Before
    public void setUp() {
        // The fixture is only constructed here. The one-argument f.open initialises it itself,
        // while tests that use the two-argument open call init() first.
        f = new PlayerFixture(tmp.getRoot());
    }

    @After
    public void tearDown() {
        f.destroy();
    }

    @Test
    public void initLoadsTheEngineFromTheLibraryPath() {
        // After init the native side is loaded and an engine exists, but the state stays
        // UNINITIALIZE until a source is opened.
        f.init();
        assertTrue(VOCommonPlayerJNI.mJNILoaded);
        assertTrue(f.engine() != null);
        assertEquals(VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZE, f.player.getPlayerState());
    }

    @Test
    public void openSyncReadsThePlaylist() throws Exception {
        String path = f.playlist("a.m3u8", 0.3, 0.3, 0.25);
        f.open(path);
        assertEquals(850, f.player.getDuration());
        assertEquals(VO_OSMP_STATE.VO_OSMP_STATE_INITIALIZE, f.player.getPlayerState());

        // The playlist info event can arrive after a synchronous open returns, so the test waits
        // for it before reading. The root URL is the folder with a trailing slash, and the data is
        // the file's exact bytes.
        f.waitFor(() -> !f.events(INFO, PLAYLIST_OK).isEmpty());
        VOOSMPPlaylistData data = (VOOSMPPlaylistData) f.events(INFO, PLAYLIST_OK).get(0).obj;
        assertEquals(path, data.getUrl());
        assertEquals(tmp.getRoot().getPath() + "/", data.getRootUrl());
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), data.getData());
        assertEquals(VO_OSMP_SRC_PLAYLIST_TYPE.VO_OSMP_SRC_PLAYLIST_TYPE_MEDIA, data.getPlaylistType());
    }

    @Test
    public void openAsyncReportsOpenFinished() throws Exception {
        String url = "file://" + f.playlist("a.m3u8", 0.3, 0.3);
        f.init();
        assertEquals(NONE, f.open(url, VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC));

        PlayerFixture.Event finished = f.waitFor(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED);
        assertEquals(0, finished.param1);
        PlayerFixture.Event playlist = f.events(INFO, PLAYLIST_OK).get(0);
        // The playlist-downloaded info must be recorded before OPEN_FINISHED, which the indexes in
        // the shared event list show.
        assertTrue(f.events.indexOf(playlist) < f.events.indexOf(finished));
        assertEquals(url, ((VOOSMPPlaylistData) playlist.obj).getUrl());
        assertEquals(600, f.player.getDuration());
    }

    @Test
    public void playsToTheEndWithTheChunkOfEachSegment() throws Exception {
        f.open(f.playlist("a.m3u8", 0.3, 0.3, 0.25));
        assertEquals(NONE, f.player.start());
        assertEquals(VO_OSMP_STATE.VO_OSMP_STATE_PLAYING, f.player.getPlayerState());

        f.waitFor(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE);
        // Running 100 ms past completion would catch a second PLAY_COMPLETE. Exactly one is
        // expected, with the position at the full 850.
        f.run(100);
        assertEquals(1, f.events(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE).size());
        assertEquals(VO_OSMP_STATE.VO_OSMP_STATE_STOPPED, f.player.getPlayerState());
        assertEquals(850, f.player.getPosition());

        List<PlayerFixture.Event> starts = f.events(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD);
        List<PlayerFixture.Event> chunks = f.events(INFO, CHUNK_OK);
        assertEquals(3, starts.size());
        assertEquals(3, chunks.size());
        // Each row is start ms, duration ms and bytes, where segment i holds 1000 × (i + 1) bytes.
        // Bitrate is bytes × 8 × 1000 / duration with long division: segment 0 gives 8000000 / 300
        // = 26666, and segment 2 gives 24000000 / 250 = 96000.
        long[][] expected = {{0, 300, 1000}, {300, 300, 2000}, {600, 250, 3000}};
        for (int i = 0; i < 3; i++) {
            String url = tmp.getRoot().getPath() + "/s" + i + ".ts";
            // The start-download event carries the plain file path of segment i in obj, with no
            // scheme.
            assertEquals(url, starts.get(i).obj);
            VOOSMPChunkInfo c = (VOOSMPChunkInfo) chunks.get(i).obj;
            assertEquals(url, c.getURL());
            assertEquals(tmp.getRoot().getPath() + "/", c.getRootURL());
            assertEquals(i, c.getChunkID());
            assertEquals(expected[i][0], c.getStartTime());
            assertEquals(expected[i][1], c.getDuration());
            assertEquals(1000, c.getTimeScale());
            assertEquals(expected[i][2], c.getDownloadSize());
            assertEquals(expected[i][2] * 8 * 1000 / expected[i][1], c.getBitrate());
        }
    }

    @Test
    public void aSegmentThatCannotBeReadRaisesADownloadFailure() throws Exception {
        String path = f.playlist("a.m3u8", 0.3, 0.3);
        // Deleting the second segment makes it fail with CLIENT_ERROR. Playback still reaches
        // PLAY_COMPLETE, with only the first chunk counted as downloaded.
        new File(tmp.getRoot(), "s1.ts").delete();
        f.open(path);
        f.player.start();

        PlayerFixture.Event failed = f.waitFor(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL);
        VOOSMPHTTPDownloadFailure failure = (VOOSMPHTTPDownloadFailure) failed.obj;
        assertEquals(tmp.getRoot().getPath() + "/s1.ts", failure.getURL());
        assertEquals(VOOSMPHTTPDownloadFailure.VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.VO_OSMP_HTTP_CLIENT_ERROR, failure.getReason());
        f.waitFor(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE);
        assertEquals(1, f.events(INFO, CHUNK_OK).size());
    }

    @Test
    public void aChunkDownloadErrorWarningCarriesItsChunk() throws Exception {
        f.open(f.playlist("a.m3u8", 0.3));
        Parcel p = Parcel.obtain(); // chunk info in voOSChunkInfoImpl's order
        p.writeInt(0);
        p.writeString(tmp.getRoot().getPath() + "/");
        p.writeString(tmp.getRoot().getPath() + "/s0.ts");
        // The three longs sit where the playback test's start, duration and size appear. The 404
        // written two ints later is the value read back by getErrorCode.
        for (long v : new long[] {0, 300, 1000}) p.writeLong(v);
        p.writeInt(0);
        p.writeInt(404);
        for (long v : new long[] {0, 0, 0, 0}) p.writeLong(v);
        // Rewinding to position 0 makes the reader start at the first field; without it, reading
        // would begin past the last write.
        p.setDataPosition(0);
        f.player.onVOEventInternal(0x02000050, 2, 0, p); // the engine's warning, sub-type 2: a chunk download error

        // A warning fed to the internal entry point comes out on the ADAPTIVE_STREAMING_WARNING
        // callback as a parsed VOOSMPChunkInfo.
        VOOSMPChunkInfo c = (VOOSMPChunkInfo) f.waitFor(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING).obj;
        assertEquals(tmp.getRoot().getPath() + "/s0.ts", c.getURL());
        assertEquals(404, c.getErrorCode());
    }

    @Test
    public void aDateRangeRaisesACustomerTagWhenPlaybackPassesIt() throws Exception {
        // The playlist here is full text rather than one from f.playlist, so its two segments are
        // written by hand as 100 zero bytes each.
        f.file("s0.ts", new byte[100]);
        f.file("s1.ts", new byte[100]);
        // The date range starts 400 ms after the program date-time. The tag event therefore
        // carries 400 as param2, TIMEDTAG as param1 and the raw tag line as bytes. It is raised
        // only once the position has passed 400.
        String tag = "#EXT-X-DATERANGE:ID=\"ad1\",START-DATE=\"2024-05-01T10:00:00.400Z\",DURATION=1.0";
        f.open(f.file("a.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:1\n"
                + "#EXT-X-PROGRAM-DATE-TIME:2024-05-01T10:00:00.000Z\n" + tag + "\n"
                + "#EXTINF:0.3,\ns0.ts\n#EXTINF:0.3,\ns1.ts\n#EXT-X-ENDLIST\n"));
        f.player.start();

        PlayerFixture.Event event = f.waitFor(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CUSTOMER_TAG);
        assertEquals(VO_OSMP_SRC_CUSTOMERTAGID.VO_OSMP_SRC_CUSTOMERTAGID_TIMEDTAG.getValue(), event.param1);
        assertEquals(400, event.param2);
        assertEquals(tag, new String((byte[]) event.obj));
        assertTrue(f.player.getPosition() >= 400);
    }

    @Test
    public void aTimedTagsThumbnailAnswersFrameScrubbingFromItsTime() throws Exception {
        String url = "https://cdn.example.com/thumbs/t1.jpg";
        f.open(f.playlist("a.m3u8", "#EXT-X-PROGRAM-DATE-TIME:2024-05-01T10:00:00.000Z\n"
                + "#EXT-X-DATERANGE:ID=\"t1\",START-DATE=\"2024-05-01T10:00:00.200Z\",X-THUMB=\"" + url + "\"\n", 0.3, 0.3));
        // Before playback passes the tag, no thumbnail is known even for 250. Afterwards 250,
        // which lies past the tag's 200 ms start, maps to the URL, while 150, which lies before
        // it, still gives null.
        assertNull(f.player.getFrameScrubbingThumbnail(250));
        f.player.start();
        f.waitFor(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CUSTOMER_TAG);
        assertEquals(url, f.player.getFrameScrubbingThumbnail(250));
        assertNull(f.player.getFrameScrubbingThumbnail(150));
    }

    @Test
    public void loadVideoByUrlOpensWithSoftwareDecoders() throws Exception {
        f.init();
        assertEquals(NONE, f.player.loadVideoByUrl(f.playlist("a.m3u8", 0.3)));
        // loadVideoByUrl opens asynchronously, so its result arrives in OPEN_FINISHED. It also
        // sets both decoder parameters on the engine to the software types.
        assertEquals(0, f.waitFor(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED).param1);
        assertEquals(300, f.player.getDuration());
        assertEquals(VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue(), f.engine().param(0x240000));
        assertEquals(VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue(), f.engine().param(0x230000));
    }

    @Test
    public void destroyRightAfterStartOrSeekOrWhilePlayingLeavesNoException() throws Exception {
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // An exception thrown on a player background thread would not fail the test by itself, so
        // a default handler collects them all. The previous handler is restored in finally so
        // later tests keep theirs.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            synchronized (uncaught) {
                uncaught.add(e);
            }
        });
        try {
            String path = f.playlist("a.m3u8", 0.3, 0.3);
            // Thirty rounds cycle through three cases by i % 3: destroy right after start, right
            // after a seek, or after 30 ms of playback.
            for (int i = 0; i < 30; i++) {
                PlayerFixture p = new PlayerFixture(tmp.getRoot()).open(path);
                p.player.start();
                if (i % 3 == 1) p.player.setPosition(100);
                if (i % 3 == 2) p.run(30);
                assertEquals(NONE, p.player.destroy());
            }
            // This 200 ms run on the unused setUp fixture gives leftover threads from the
            // destroyed players time to throw before the list is checked.
            f.run(200);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing against an empty list makes a failure print the collected throwables.
        assertEquals(new ArrayList<Throwable>(), uncaught);
    }

    @Test
    public void pauseSeekAndStopMoveTheTimeline() throws Exception {
        f.open(f.playlist("a.m3u8", 0.3, 0.3, 0.3));
        f.player.start();
        f.run(150);
        assertEquals(NONE, f.player.pause());
        assertEquals(VO_OSMP_STATE.VO_OSMP_STATE_PAUSED, f.player.getPlayerState());
        long paused = f.player.getPosition();
        // The paused position is checked only within a loose range, because how far 150 ms of
        // playback gets varies.
        assertTrue(paused >= 100 && paused < 900);
        f.run(50);
        assertEquals(paused, f.player.getPosition());

        // setPosition returns the target at once. SEEK_COMPLETE later confirms it in param1.
        assertEquals(700, f.player.setPosition(700));
        PlayerFixture.Event seek = f.waitFor(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEEK_COMPLETE);
        assertEquals(700, seek.param1);
        assertEquals(700, f.player.getPosition());

        assertEquals(NONE, f.player.start());
        f.run(50);
        assertTrue(f.player.getPosition() > 700);
        assertEquals(NONE, f.player.stop());
        assertEquals(VO_OSMP_STATE.VO_OSMP_STATE_STOPPED, f.player.getPlayerState());
        // stop resets the position to 0 rather than keeping where playback was.
        assertEquals(0, f.player.getPosition());
    }

    @Test
    public void suspendAndResumeWithAView() throws Exception {
        f.open(f.playlist("a.m3u8", 0.3, 0.3));
        f.player.start();
        // Suspending without stopping and resuming on the same view keeps the state PLAYING, and
        // playback still runs to the end.
        assertEquals(NONE, f.player.suspend(false));
        assertEquals(NONE, f.player.resume(f.view));
        assertEquals(VO_OSMP_STATE.VO_OSMP_STATE_PLAYING, f.player.getPlayerState());
        f.waitFor(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE);
    }

    @Test
    public void closeAndDestroyEndThePlayer() throws Exception {
        f.open(f.playlist("a.m3u8", 0.3, 0.3));
        f.player.start();
        // close returns the player to UNINITIALIZE with a zero duration while the object still
        // exists. Only destroy removes the engine.
        assertEquals(NONE, f.player.close());
        assertEquals(VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZE, f.player.getPlayerState());
        assertEquals(0, f.player.getDuration());

        assertEquals(NONE, f.player.destroy());
        assertNull(f.engine());
        int before = f.events.size();
        f.run(100);
        // No callback may arrive during the 100 ms after destroy.
        assertEquals(before, f.events.size());
    }

    @Test
    public void theAudioRenderPullsSilenceIntoAnAudioTrackWhilePlaying() throws Exception {
        // Single-element arrays let the listener update the values. The lock is needed because the
        // listener runs on the audio thread. silent stays true only if every byte written so far
        // is zero.
        long[] written = new long[1];
        boolean[] silent = {true};
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (AudioTrack track, byte[] data, android.media.AudioFormat format) -> {
            synchronized (written) {
                written[0] += data.length;
                for (byte b : data) silent[0] &= b == 0;
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            f.open(f.playlist("a.m3u8", 0.3, 0.3));
            f.player.start();
            f.waitFor(() -> {
                synchronized (written) {
                    return written[0] > 0;
                }
            });
            synchronized (written) {
                assertTrue(silent[0]);
            }
        } finally {
            // ShadowAudioTrack keeps listeners statically, so this one is removed in finally to
            // keep it out of later tests.
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }
}
