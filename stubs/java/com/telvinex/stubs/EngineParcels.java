/*
 * Part of the stand-in for the player engine library voOSPlayer (see voOSPlayerStandIn): the
 * Parcels its events carry, in the layouts the Java side parses (written at the top of its parse
 * classes in com.telvinex.OSMPUtils: voOSPlaylistDataImpl, voOSChunkInfoImpl, voOSIOFailedDescImpl,
 * voOSTimedTagImpl). Not part of the library's jar.
 */
package com.telvinex.stubs;

import android.os.Parcel;

final class EngineParcels {
    private EngineParcels() {
    }

    /** 0x02000030 sub-type 7: the playlist that was read. */
    static Parcel playlist(HlsMediaPlaylist pl, int playlistType) {
        Parcel p = Parcel.obtain();
        p.writeString(pl.rootUrl);
        p.writeString(pl.url);
        p.writeString(pl.url);
        p.writeInt(pl.data.length);
        if (pl.data.length > 0) p.writeByteArray(pl.data);
        p.writeInt(playlistType);
        p.writeInt(0);
        p.writeInt(0);
        p.setDataPosition(0);
        return p;
    }

    /** 0x02000030 sub-type 6: a segment that was read. Times in ms (time scale 1000). */
    static Parcel chunk(HlsMediaPlaylist pl, HlsMediaPlaylist.Segment s, int type,
                        long downloadTimeMs, long size) {
        Parcel p = Parcel.obtain();
        p.writeInt(type);
        p.writeString(pl.rootUrl);
        p.writeString(s.url);
        p.writeLong(s.startMs);
        p.writeLong(s.durationMs);
        p.writeLong(1000);
        p.writeInt(0);
        p.writeInt(0);
        p.writeLong(s.sequence);
        p.writeLong(downloadTimeMs);
        p.writeLong(size);
        p.writeLong(s.durationMs > 0 ? size * 8 * 1000 / s.durationMs : 0);
        p.setDataPosition(0);
        return p;
    }

    /** 0x03000002 / 0x03000003: the request (reason 0 when it starts) or its failure. */
    static Parcel ioDesc(int reason, String url, String response) {
        Parcel p = Parcel.obtain();
        p.writeInt(reason);
        p.writeString(url);
        p.writeString(response);
        p.writeString("");
        p.setDataPosition(0);
        return p;
    }

    /** 0x02000020: a timed tag at timestampMs carrying data. */
    static Parcel timedTag(long timestampMs, byte[] data) {
        Parcel p = Parcel.obtain();
        p.writeLong(timestampMs);
        p.writeInt(data.length);
        if (data.length > 0) p.writeByteArray(data);
        p.writeInt(0);
        p.setDataPosition(0);
        return p;
    }
}
