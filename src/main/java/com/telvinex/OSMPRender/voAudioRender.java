/*
 * All mutable state is guarded by mLock. The worker holds the lock only for short checks, never
 * during GetAudioData, a blocking write or track creation. The worker ends once mWorker no longer
 * refers to it, which stop arranges, and it always releases its own track on the way out. init and
 * the setters only raise flags that the worker reads at the top of its next pass. run after stop
 * makes a new worker with a new track.
 */
package com.telvinex.OSMPRender;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.telvinex.OSMPUtils.voLog;
import com.telvinex.OSMPUtils.voOSAudioFormat;
import com.telvinex.OSMPUtils.voOSAudioRenderFormat;
import com.telvinex.OSMPUtils.voOSType.VOOSMP_AUDIO_CODINGTYPE;

/**
 * Plays the engine's audio through an android.media.AudioTrack. A worker thread, started by
 * run(), asks the listener for the format, builds the track, reports the format it built back
 * (param 0x5c) and then keeps pulling data with GetAudioData and writing it to the track.
 *
 * The engine's format id (onGetFormatID) selects AC3 or E-AC3 passthrough; a track the device
 * refuses falls back to PCM, and so does everything after an HDMI disconnect until the next
 * connection-state change. pause, flush and setting the volume act on the track at once; stop
 * and unInit end the worker, which releases its track. A reconfiguration request makes the worker
 * build a new track, with the format asked again, before its next write.
 */
public class voAudioRender {
    private static final String TAG = "@@@voAudioRender";
    /**
     * Parameter id passed to onSetAudioParam with the format of each track built.
     */
    private static final int PARAM_AUDIO_RENDER_FORMAT = 0x5c;
    /**
     * Longest sleep while there is no format or no data; the notifyAll in run and stop cuts it
     * short.
     */
    private static final long IDLE_WAIT_MS = 10;
    /**
     * How long stop waits for the worker. After that stop returns anyway, and the worker releases
     * its track whenever it does finish.
     */
    private static final long STOP_WAIT_MS = 1000;

    /**
     * The worker calls these on its own thread and outside mLock. GetAudioData fills the array and
     * returns the number of bytes written; zero or less means none yet.
     */
    public interface onAudioRenderListener {
        voOSAudioFormat onGetAudioFormat();
        int onAudioRenderEvent(int nID, int nparam1, int nparam2, Object obj);
        long GetAudioData(byte[] byteData);
        long onSetAudioParam(int nID, Object obj);
        int onGetFormatID();
    }

    /** Why the track has to be rebuilt. */
    public enum UNSTABLE_REASON {
        SEEK,
        CONNECTION_STATE_CHANGE
    }

    private final onAudioRenderListener mListener;
    private final Object mLock = new Object();
    /** The running worker; a worker ends as soon as it is no longer this one. */
    private Thread mWorker = null;
    /** The worker's current track, for pause, flush and volume. */
    private AudioTrack mTrack = null;
    /**
     * While set, the worker waits on mLock at the top of each pass; run, stop and init clear it.
     */
    private boolean mPaused = false;
    /**
     * Set by init, the setters and a failed write; the worker clears it and drops its track at the
     * start of its next pass.
     */
    private boolean mReconfig = false;
    /**
     * Makes buildTrack ask for four times the minimum buffer instead of two.
     */
    private boolean mBluetooth = false;
    /**
     * While set, createTrack never asks for the format id and builds PCM only.
     */
    private boolean mHdmiDisconnected = false;
    /**
     * Kept so a track built later starts at the last volume set.
     */
    private float mLeftVolume = 1.0f;
    private float mRightVolume = 1.0f;

    public voAudioRender(onAudioRenderListener listener) {
        mListener = listener;
    }

    /** Prepares for a new session: the next track is built from the format asked anew. */
    public void init() {
        synchronized (mLock) {
            mPaused = false;
            mReconfig = true;
            mHdmiDisconnected = false;
        }
    }

    /** Starts the worker, or resumes it after pause. Does not block. */
    public void run() {
        synchronized (mLock) {
            mPaused = false;
            // A paused track is restarted here at once rather than on the worker's next pass.
            if (mTrack != null && mTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                mTrack.play();
            }
            // Wakes a worker waiting in its pause loop or in idle.
            mLock.notifyAll();
            // With a worker already running, resuming is all run does; a second worker is never
            // started alongside it.
            if (mWorker != null) {
                return;
            }
            mWorker = new Thread(new Runnable() {
                @Override
                public void run() {
                    renderLoop();
                }
            }, "voAudioRender");
            // As a daemon, the worker does not keep the JVM from exiting.
            mWorker.setDaemon(true);
            mWorker.start();
        }
    }

    public void pause() {
        synchronized (mLock) {
            mPaused = true;
            if (mTrack != null) {
                mTrack.pause();
            }
        }
    }

    /** Drops the audio written but not played yet. */
    public void flush() {
        synchronized (mLock) {
            if (mTrack != null) {
                // AudioTrack.flush acts only on a paused or stopped track, so the track is paused
                // first and restarted only if it was playing.
                boolean playing = mTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
                mTrack.pause();
                mTrack.flush();
                if (playing) {
                    mTrack.play();
                }
            }
        }
    }

    /** Ends the worker, which releases its track; run() starts a new one. */
    public int stop() {
        Thread worker;
        synchronized (mLock) {
            // Clearing mWorker is what ends the worker, since each of its checks compares mWorker
            // with itself.
            worker = mWorker;
            mWorker = null;
            mPaused = false;
            if (mTrack != null) {
                // Unblocks a write waiting for room.
                mTrack.pause();
                mTrack.flush();
            }
            // Lets a worker waiting in the pause loop or in idle see the change at once.
            mLock.notifyAll();
        }
        // The join happens outside mLock because the worker needs the lock to finish. It is
        // skipped when the worker itself calls stop, which would otherwise wait on its own end for
        // the full timeout.
        if (worker != null && worker != Thread.currentThread()) {
            try {
                worker.join(STOP_WAIT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (worker.isAlive()) {
                voLog.w(TAG, "audio render worker still busy after stop");
            }
        }
        // Always 0, whether or not the worker ended in time.
        return 0;
    }

    public void unInit() {
        stop();
        synchronized (mLock) {
            // No rebuild stays pending; a later worker builds a track anyway, since it starts with
            // none.
            mReconfig = false;
            mBluetooth = false;
            mHdmiDisconnected = false;
        }
    }

    /** A connection-state change also lets passthrough be tried again. */
    public void notifyReconfigAudioTrack(UNSTABLE_REASON reason) {
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "reconfigure audio track: %s", reason);
        }
        synchronized (mLock) {
            mReconfig = true;
            // A seek only forces the rebuild and leaves the PCM fallback in place.
            if (reason == UNSTABLE_REASON.CONNECTION_STATE_CHANGE) {
                mHdmiDisconnected = false;
            }
        }
    }

    public void arsetVolume(float left, float right) {
        synchronized (mLock) {
            mLeftVolume = left;
            mRightVolume = right;
            if (mTrack != null) {
                // With no track yet, the values are only stored, and the worker applies them to
                // the next track it builds.
                mTrack.setStereoVolume(left, right);
            }
        }
    }

    /**
     * Whether playback is timed by the audio hardware's clock. This render leaves timing to the
     * engine, so an output switch needs the player to pause and seek back.
     */
    public boolean DSPClockEnable() {
        return false;
    }

    /** A Bluetooth output gets a track with a larger buffer. */
    public void setBluetoothStatus(boolean on) {
        synchronized (mLock) {
            mBluetooth = on;
            // The rebuild is what applies the new buffer size.
            mReconfig = true;
        }
    }

    /** Passthrough is over; the next track plays PCM. */
    public void hdmiDisConnect() {
        synchronized (mLock) {
            mHdmiDisconnected = true;
            mReconfig = true;
        }
    }

    /**
     * Worker body. Each pass waits while paused, ends if replaced, drops the track if a rebuild is
     * pending, builds one if there is none, starts it, then pulls one buffer and writes it.
     */
    private void renderLoop() {
        Thread self = Thread.currentThread();
        AudioTrack track = null;
        byte[] buffer = null;
        while (true) {
            synchronized (mLock) {
                // waitLocked(0) waits until notified, which run and stop do.
                while (mPaused && mWorker == self) {
                    waitLocked(0);
                }
                if (mWorker != self) {
                    break;
                }
                // The old track is released before the new one is built, so the two never exist at
                // once.
                if (mReconfig) {
                    mReconfig = false;
                    if (track != null) {
                        releaseLocked(track);
                        track = null;
                    }
                }
            }

            // Built outside mLock, because createTrack calls the listener and builds a track, and
            // holding the lock that long would stall pause, stop and the volume setter.
            if (track == null) {
                int[] bufferSize = new int[1];
                AudioTrack created = createTrack(bufferSize);
                if (created == null) {
                    idle(self);
                    continue;
                }
                synchronized (mLock) {
                    // stop or a rebuild request may have arrived while building. The new track is
                    // dropped, and the next pass either ends the loop or builds again with the
                    // format asked anew.
                    if (mWorker != self || mReconfig) {
                        created.release();
                        continue;
                    }
                    track = created;
                    mTrack = track;
                    // A volume set while there was no track takes effect here.
                    track.setStereoVolume(mLeftVolume, mRightVolume);
                }
                // One pull is minSize bytes, while the track's buffer holds two or four pulls.
                buffer = new byte[bufferSize[0]];
            }

            synchronized (mLock) {
                // Checked under mLock, so a pause that has already run is never undone by this
                // play.
                if (!mPaused && mWorker == self && track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                    track.play();
                }
            }

            // Pulled outside mLock. A result of zero or less idles for up to 10 ms and asks again.
            long size = mListener.GetAudioData(buffer);
            if (size <= 0) {
                idle(self);
                continue;
            }
            // Math.min keeps the write inside the array even if the listener reports more bytes
            // than it holds.
            int written = track.write(buffer, 0, (int) Math.min(size, buffer.length));
            // A negative result is an AudioTrack error code; the flag makes the next pass release
            // this track and build a new one.
            if (written < 0) {
                voLog.e(TAG, "AudioTrack write failed: %d, rebuilding the track", written);
                synchronized (mLock) {
                    mReconfig = true;
                }
            }
        }
        // Reached only through the break; releaseLocked clears mTrack only if it is still this
        // worker's track.
        synchronized (mLock) {
            if (track != null) {
                releaseLocked(track);
            }
        }
    }

    /**
     * Builds a track for the engine's current format and reports it back; null while the engine
     * has no usable format. bufferSize[0] gets the size of one pull.
     */
    private AudioTrack createTrack(int[] bufferSize) {
        voOSAudioFormat format = mListener.onGetAudioFormat();
        // A missing format, or a rate or channel count of zero, gives null, and the worker idles
        // and asks again.
        if (format == null || format.getSampleRate() <= 0 || format.getChannels() <= 0) {
            return null;
        }
        int sampleRate = format.getSampleRate();
        int channels = format.getChannels();
        int sampleBits = format.getSampleBits();
        int channelMask = channelMask(channels);
        // Example: 16 bits gives PCM_16BIT and 8 gives PCM_8BIT. 24 bits, or 3 channels, is logged
        // and rejected on every retry, once per 10 ms idle.
        int pcmEncoding = (sampleBits == 8) ? AudioFormat.ENCODING_PCM_8BIT
                        : (sampleBits == 16) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_INVALID;
        if (channelMask == AudioFormat.CHANNEL_INVALID || pcmEncoding == AudioFormat.ENCODING_INVALID) {
            voLog.e(TAG, "unsupported audio format: %d Hz, %d channels, %d bits", sampleRate, channels, sampleBits);
            return null;
        }

        boolean bluetooth;
        boolean hdmiDisconnected;
        // The flags are read once. A change after this point also sets mReconfig, so the track
        // built now gets replaced.
        synchronized (mLock) {
            bluetooth = mBluetooth;
            hdmiDisconnected = mHdmiDisconnected;
        }
        int encoding = pcmEncoding;
        // Example: a format id equal to AC3's value asks for an AC3 track at the same rate and
        // channel mask; any other id keeps PCM.
        if (!hdmiDisconnected) {
            int formatId = mListener.onGetFormatID();
            if (formatId == VOOSMP_AUDIO_CODINGTYPE.VOOSMP_AUDIO_CodingAC3.getValue()) {
                encoding = AudioFormat.ENCODING_AC3;
            } else if (formatId == VOOSMP_AUDIO_CODINGTYPE.VOOSMP_AUDIO_CodingEAC3.getValue()) {
                encoding = AudioFormat.ENCODING_E_AC3;
            }
        }

        AudioTrack track = buildTrack(sampleRate, channelMask, encoding, bluetooth, bufferSize);
        // PCM is retried only when a passthrough encoding was tried first.
        if (track == null && encoding != pcmEncoding) {
            voLog.w(TAG, "passthrough encoding %d refused, playing PCM", encoding);
            track = buildTrack(sampleRate, channelMask, pcmEncoding, bluetooth, bufferSize);
        }
        if (track == null) {
            return null;
        }
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "AudioTrack %d Hz, %d channels, %d bits, encoding %d, buffer %d",
                    sampleRate, channels, sampleBits, encoding, bufferSize[0]);
        }
        // Sent after every successful build, rebuilds included. The bits are the engine's
        // whichever encoding was chosen, and the size is one pull, not the track's buffer.
        mListener.onSetAudioParam(PARAM_AUDIO_RENDER_FORMAT,
                new voOSAudioRenderFormat(sampleRate, channels, sampleBits, bufferSize[0]));
        return track;
    }

    private static AudioTrack buildTrack(int sampleRate, int channelMask, int encoding,
                                         boolean bluetooth, int[] bufferSize) {
        // getMinBufferSize returns a negative error for a combination it can't serve, so zero or
        // less returns null and lets createTrack fall back to PCM.
        int minSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, encoding);
        if (minSize <= 0) {
            return null;
        }
        try {
            // The track's buffer is twice the minimum, four times with Bluetooth: a minSize of
            // 4096 gives 8192 bytes, or 16384.
            AudioTrack track = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(sampleRate)
                            .setChannelMask(channelMask)
                            .setEncoding(encoding)
                            .build())
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .setBufferSizeInBytes(minSize * (bluetooth ? 4 : 2))
                    .build();
            // A built track can still fail to initialize; it is released before null is returned.
            if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                track.release();
                return null;
            }
            // Written only on success, so a refused passthrough attempt leaves it for the PCM
            // attempt to set.
            bufferSize[0] = minSize;
            return track;
        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            // A builder refusal means null here, so the worker keeps running and retries instead
            // of dying on the exception.
            voLog.w(TAG, "AudioTrack refused: %s", e.getMessage());
            return null;
        }
    }

    /**
     * Only 1, 2, 4, 6 and 8 channels map to a mask; 3, 5 or 7 give CHANNEL_INVALID.
     */
    private static int channelMask(int channels) {
        switch (channels) {
            case 1: return AudioFormat.CHANNEL_OUT_MONO;
            case 2: return AudioFormat.CHANNEL_OUT_STEREO;
            case 4: return AudioFormat.CHANNEL_OUT_QUAD;
            case 6: return AudioFormat.CHANNEL_OUT_5POINT1;
            case 8: return AudioFormat.CHANNEL_OUT_7POINT1_SURROUND;
            default: return AudioFormat.CHANNEL_INVALID;
        }
    }

    /**
     * Caller holds mLock. mTrack is cleared only when it is this track, so an old worker ending
     * late leaves a newer worker's track alone.
     */
    private void releaseLocked(AudioTrack track) {
        if (mTrack == track) {
            mTrack = null;
        }
        track.release();
    }

    /** Waits a little for data or a format, waking at once on stop. */
    private void idle(Thread self) {
        // No wait once this worker has been replaced, so the loop reaches its exit check at once.
        synchronized (mLock) {
            if (mWorker == self) {
                waitLocked(IDLE_WAIT_MS);
            }
        }
    }

    /**
     * Caller holds mLock, as Object.wait requires; a wait of 0 lasts until notified. An interrupt
     * restores the thread's flag and returns.
     */
    private void waitLocked(long ms) {
        try {
            mLock.wait(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
