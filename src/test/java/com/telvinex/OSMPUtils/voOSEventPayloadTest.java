/*
 * Round-trips each engine event payload through an android.os.Parcel under Robolectric. Each test
 * writes the fields in the order the parser reads them and leaves the data position at the end. It
 * then calls parse, so the parser must rewind the Parcel itself, and checks every getter against
 * what was written. Any mismatch in order or width (int against long) shifts every later field and
 * fails several assertions at once.
 */
package com.telvinex.OSMPUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each event payload the engine sends, written in the order its parse class gives at its top and
 * left at its end (the parse methods rewind themselves), then parsed back.
 */
@RunWith(RobolectricTestRunner.class)
public class voOSEventPayloadTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty Parcel
     * of its own.
     */
    private final Parcel parc = Parcel.obtain();

    @After
    public void recycle() {
        // Returns the Parcel to the pool after each test; nothing may touch it after this.
        parc.recycle();
    }

    @Test
    public void chunkInfo() {
        // Chunk layout: int type, root URL, URL, then start time, duration and time scale as
        // longs, then int error type and int error code, then chunk ID, download time, download
        // size and bitrate as longs.
        parc.writeInt(2);
        parc.writeString("file:///m/");
        parc.writeString("file:///m/seg1.ts");
        parc.writeLong(10000L);
        parc.writeLong(6000L);
        parc.writeLong(1000L);
        // Error type 0 must map to VOOSMP_SRC_CHUNK_ERROR_NONE; the code after it is a plain
        // signed int, so -5 must come back unchanged.
        parc.writeInt(0);
        parc.writeInt(-5);
        parc.writeLong(1L);
        parc.writeLong(12L);
        parc.writeLong(376000L);
        // The bitrate agrees with size and duration as EngineParcels.chunk computes it: 376000 × 8
        // × 1000 / 6000 = 501333 after integer division.
        parc.writeLong(501333L);

        voOSChunkInfoImpl info = new voOSChunkInfoImpl();
        info.parse(parc);
        assertEquals(2, info.Type());
        assertEquals("file:///m/", info.RootUrl());
        assertEquals("file:///m/seg1.ts", info.Url());
        assertEquals(10000L, info.StartTime());
        assertEquals(6000L, info.Duration());
        assertEquals(1000L, info.TimeScale());
        assertEquals(voOSChunkInfo.VOOSMP_SRC_CHUNK_ERROR_TYPE.VOOSMP_SRC_CHUNK_ERROR_NONE, info.ErrorType());
        assertEquals(-5, info.ErrorCode());
        assertEquals(1L, info.ChunkID());
        assertEquals(12L, info.DownloadTime());
        assertEquals(376000L, info.DownloadSize());
        assertEquals(501333L, info.Bitrate());
    }

    @Test
    public void chunkInfoUnknownErrorTypeIsMax() {
        parc.writeInt(0);
        // Parcel.readString gives back null for a string written as null, so the null URLs must
        // survive parsing.
        parc.writeString(null);
        parc.writeString(null);
        parc.writeLong(0);
        parc.writeLong(0);
        parc.writeLong(0);
        // 77 matches no defined chunk error type; the test expects the lookup to fall back to
        // VOOSMP_SRC_CHUNK_ERROR_MAX rather than fail.
        parc.writeInt(77);
        parc.writeInt(0);
        parc.writeLong(0);
        parc.writeLong(0);
        parc.writeLong(0);
        parc.writeLong(0);

        voOSChunkInfoImpl info = new voOSChunkInfoImpl();
        info.parse(parc);
        assertNull(info.RootUrl());
        assertEquals(voOSChunkInfo.VOOSMP_SRC_CHUNK_ERROR_TYPE.VOOSMP_SRC_CHUNK_ERROR_MAX, info.ErrorType());
        // 0xFFFFFFFF is the int -1, the value the MAX constant must carry.
        assertEquals(0xFFFFFFFF, info.ErrorType().getValue());
    }

    @Test
    public void playlistData() {
        byte[] text = "#EXTM3U\n#EXT-X-ENDLIST\n".getBytes();
        parc.writeString("file:///m/");
        parc.writeString("file:///m/index.m3u8");
        parc.writeString(null);
        // The byte count is a field of its own. Parcel.writeByteArray writes its own length prefix
        // as well, so the count appears twice in the Parcel.
        parc.writeInt(text.length);
        parc.writeByteArray(text);
        // Playlist type 2 must parse as VOOSMP_SRC_PLAYLIST_TYPE_MEDIA; the error type and error
        // code follow it as ints.
        parc.writeInt(2);
        parc.writeInt(0);
        parc.writeInt(7);

        voOSPlaylistDataImpl data = new voOSPlaylistDataImpl();
        data.parse(parc);
        assertEquals("file:///m/", data.getSZRootUrl());
        assertEquals("file:///m/index.m3u8", data.getSZUrl());
        assertNull(data.getSZNewUrl());
        assertEquals(text.length, data.getDataSize());
        assertArrayEquals(text, data.getData());
        assertEquals(voOSPlaylistDataImpl.VOOSMP_SRC_PLAYLIST_TYPE.VOOSMP_SRC_PLAYLIST_TYPE_MEDIA, data.getPlaylistType());
        assertEquals(0, data.getErrorType().getValue());
        assertEquals(7, data.getErrorCode());
    }

    @Test
    public void playlistDataWithoutBytes() {
        parc.writeString("r");
        parc.writeString("u");
        parc.writeString("n");
        // A count of 0 with no byte array after it. The parser must skip the array when the count
        // is 0, or it would read the following int 1 as an array length, and getData must then
        // give null.
        parc.writeInt(0);
        // Playlist type 1 must parse as MASTER and error type 1 as
        // VOOSMP_SRC_PLAYLIST_ERROR_DOWNLOAD.
        parc.writeInt(1);
        parc.writeInt(1);
        parc.writeInt(404);

        voOSPlaylistDataImpl data = new voOSPlaylistDataImpl();
        data.parse(parc);
        assertNull(data.getData());
        assertEquals(voOSPlaylistDataImpl.VOOSMP_SRC_PLAYLIST_TYPE.VOOSMP_SRC_PLAYLIST_TYPE_MASTER, data.getPlaylistType());
        assertEquals(voOSPlaylistDataImpl.VOOSMP_SRC_PLAYLIST_ERROR_TYPE.VOOSMP_SRC_PLAYLIST_ERROR_DOWNLOAD, data.getErrorType());
        assertEquals(404, data.getErrorCode());
    }

    @Test
    public void ioFailure() {
        // I/O failure layout: int reason, then URL, response and response payload as strings.
        // Reason 2 must map to VOOSMP_SRC_HTTP_CLIENT_ERROR.
        parc.writeInt(2);
        parc.writeString("file:///m/seg9.ts");
        parc.writeString("cannot read");
        parc.writeString("ENOENT");

        voOSIOFailedDescImpl desc = new voOSIOFailedDescImpl();
        desc.parse(parc);
        assertEquals(voOSIOFailedDesc.VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON.VOOSMP_SRC_HTTP_CLIENT_ERROR, desc.getReason());
        assertEquals(2, desc.getReason().getValue());
        assertEquals("file:///m/seg9.ts", desc.getURL());
        assertEquals("cannot read", desc.getResponse());
        assertEquals("ENOENT", desc.getResponsePayload());
    }

    @Test
    public void pcmBuffer() {
        byte[] pcm = new byte[] {0, 0, 1, -1, 2, -2};
        // The timestamp has a bit set above bit 31, so a parser that read it as an int would lose
        // it and fail the check.
        parc.writeLong(0x100000002L);
        parc.writeInt(pcm.length);
        parc.writeByteArray(pcm);

        voOSPCMBufferImpl buf = new voOSPCMBufferImpl();
        buf.parse(parc);
        assertEquals(0x100000002L, buf.getTimestamp());
        assertEquals(pcm.length, buf.getBufferSize());
        assertArrayEquals(pcm, buf.getBuffer());
    }

    @Test
    public void rect() {
        // Rectangle layout: left, top, right, bottom. 330 and 260 are edges, not a width and
        // height.
        parc.writeInt(10);
        parc.writeInt(20);
        parc.writeInt(330);
        parc.writeInt(260);

        voOSRect r = voOSRectImpl.parse(parc);
        assertEquals(10, r.Left());
        assertEquals(20, r.Top());
        assertEquals(330, r.Right());
        assertEquals(260, r.Bottom());
    }

    @Test
    public void sessionData() {
        // Session data layout: an int item count, then four strings per item (data ID, value, URI,
        // language). A null is allowed in any slot and must come back as null.
        parc.writeInt(2);
        parc.writeString("com.example.title");
        parc.writeString("Big Movie");
        parc.writeString(null);
        parc.writeString("en");
        parc.writeString("com.example.lyrics");
        parc.writeString(null);
        parc.writeString("lyrics.json");
        parc.writeString(null);

        voOSSessionDataImpl data = voOSSessionDataImpl.parse(parc);
        assertEquals(2, data.getItems().size());
        voOSSessionDataImpl.Item first = data.getItems().get(0);
        assertEquals("com.example.title", first.dataId);
        assertEquals("Big Movie", first.value);
        assertNull(first.uri);
        assertEquals("en", first.language);
        voOSSessionDataImpl.Item second = data.getItems().get(1);
        assertEquals("com.example.lyrics", second.dataId);
        assertNull(second.value);
        assertEquals("lyrics.json", second.uri);
        assertNull(second.language);
    }
}
