/*
 * Runs voAudioRender against a FakeEngine listener and captures every byte written to an
 * AudioTrack through ShadowAudioTrack's data listener. run() starts playback and returns at once,
 * so playback happens on another thread. The tests therefore poll on real time with waitFor and
 * guard shared buffers with locks. setUp registers the sink before init, and tearDown calls unInit
 * before it removes the sink.
 */
package com.telvinex.OSMPRender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.telvinex.OSMPUtils.voOSAudioFormat;
import com.telvinex.OSMPUtils.voOSAudioRenderFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class voAudioRenderTest {
    /** Hands out a counting byte pattern, once the engine has a format. */
    private static class FakeEngine implements voAudioRender.onAudioRenderListener {
        /**
         * Volatile because the test thread flips it while the render thread reads the format.
         */
        volatile boolean hasFormat = true;
        final AtomicInteger pulls = new AtomicInteger();
        volatile voOSAudioRenderFormat reported;
        private byte next = 0;
        final ByteArrayOutputStream handedOut = new ByteArrayOutputStream();

        public voOSAudioFormat onGetAudioFormat() {
            // A sample rate of 0 stands for "no format yet". The second test shows that nothing is
            // pulled while the rate is 0.
            final int rate = hasFormat ? 44100 : 0;
            return new voOSAudioFormat() {
                public int getSampleRate() { return rate; }
                public int getChannels() { return 2; }
                public int getSampleBits() { return 16; }
            };
        }

        public int onAudioRenderEvent(int nID, int nparam1, int nparam2, Object obj) {
            return 0;
        }

        /**
         * Synchronized so the test can copy handedOut under the same lock without seeing a
         * half-written pull.
         */
        public synchronized long GetAudioData(byte[] byteData) {
            pulls.incrementAndGet();
            // Returns at most 1024 bytes per pull. The counter is a byte, so the pattern wraps
            // from 127 to -128 and repeats every 256 bytes.
            int size = Math.min(byteData.length, 1024);
            for (int i = 0; i < size; i++) {
                byteData[i] = next++;
            }
            handedOut.write(byteData, 0, size);
            return size;
        }

        public long onSetAudioParam(int nID, Object obj) {
            // Keeps the object passed with id 0x5c. The first test reads it as the format the
            // renderer reports back.
            if (nID == 0x5c) {
                reported = (voOSAudioRenderFormat) obj;
            }
            return 0;
        }

        public int onGetFormatID() {
            return 0;
        }
    }

    private final ByteArrayOutputStream mPlayed = new ByteArrayOutputStream();
    private volatile AudioFormat mPlayedFormat;
    /**
     * Called on the writing thread, so the bytes and the format are stored under mPlayed's lock.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener mSink = (track, data, format) -> {
        synchronized (mPlayed) {
            mPlayed.write(data, 0, data.length);
            mPlayedFormat = format;
        }
    };
    private FakeEngine mEngine;
    private voAudioRender mRender;

    @Before
    public void setUp() {
        ShadowAudioTrack.addAudioDataListener(mSink);
        mEngine = new FakeEngine();
        mRender = new voAudioRender(mEngine);
        mRender.init();
    }

    @After
    public void tearDown() {
        mRender.unInit();
        ShadowAudioTrack.removeAudioDataListener(mSink);
    }

    private int played() {
        synchronized (mPlayed) {
            return mPlayed.size();
        }
    }

    private static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms and fails the test once 5 seconds pass without the condition becoming
        // true.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    @Test
    public void playsWhatTheEnginesListenerHandsOut() throws Exception {
        mRender.run();   // returns at once
        // 8192 bytes means at least eight pulls of up to 1024 bytes each.
        waitFor("audio", () -> played() >= 8192);
        mRender.stop();

        byte[] played;
        byte[] handedOut;
        synchronized (mPlayed) {
            played = mPlayed.toByteArray();
        }
        synchronized (mEngine) {
            handedOut = mEngine.handedOut.toByteArray();
        }
        // Exact equality means every pulled byte was written in order, with none dropped or
        // repeated.
        assertArrayEquals(handedOut, played);
        assertEquals(44100, mPlayedFormat.getSampleRate());
        assertEquals(2, mPlayedFormat.getChannelCount());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, mPlayedFormat.getEncoding());

        voOSAudioRenderFormat reported = mEngine.reported;
        assertEquals(44100, reported.getSampleRate());
        assertEquals(2, reported.getChannels());
        assertEquals(16, reported.getSampleBits());
        // The reported buffer size must equal AudioTrack's minimum buffer size for 44100 Hz stereo
        // 16-bit PCM.
        assertEquals(AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT), reported.getBufferSize());
    }

    @Test
    public void waitsForTheFormatAndStopsPullingOnPauseAndStop() throws Exception {
        mEngine.hasFormat = false;
        mRender.run();
        // 50 ms with no sample rate must produce no track and no pulls.
        Thread.sleep(50);
        assertEquals("no format, no track, no pull", 0, mEngine.pulls.get());

        mEngine.hasFormat = true;
        waitFor("audio", () -> played() > 0);

        mRender.pause();
        // The 30 ms pause lets a pull already in progress finish before the baseline count is
        // taken.
        Thread.sleep(30);
        int pulls = mEngine.pulls.get();
        Thread.sleep(50);
        assertEquals("paused", pulls, mEngine.pulls.get());

        mRender.run();
        waitFor("resumed audio", () -> mEngine.pulls.get() > pulls);

        mRender.stop();
        // The count is read right after stop() returns, so stop must not leave a pull pending.
        int stopped = mEngine.pulls.get();
        Thread.sleep(50);
        assertEquals("stopped", stopped, mEngine.pulls.get());
    }
}
