/*
 * Builds a list of session-data entries from a Parcel in one static parse. Each call returns a new
 * instance, and the list is its only state.
 */
package com.telvinex.OSMPUtils;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * The session data entries of a playlist (HLS EXT-X-SESSION-DATA; 0x02000030 / 0x02000050
 * sub-type 13). parse rewinds the Parcel and reads: int count, then per entry String dataId,
 * String value, String uri, String language.
 */
public class voOSSessionDataImpl {
    /** One entry; the attributes the playlist does not give are null. */
    public static class Item {
        public final String dataId;
        public final String value;
        public final String uri;
        public final String language;

        public Item(String dataId, String value, String uri, String language) {
            this.dataId = dataId;
            this.value = value;
            this.uri = uri;
            this.language = language;
        }
    }

    private final List<Item> mItems = new ArrayList<Item>();

    /**
     * There is no null check, so callers must supply a Parcel.
     */
    public static voOSSessionDataImpl parse(Parcel parc) {
        voOSSessionDataImpl data = new voOSSessionDataImpl();
        parc.setDataPosition(0);
        int count = parc.readInt();
        // A count of zero or less reads nothing and gives an empty list. Each entry consumes
        // exactly four strings in this order.
        for (int i = 0; i < count; i++) {
            String dataId = parc.readString();
            String value = parc.readString();
            String uri = parc.readString();
            String language = parc.readString();
            data.mItems.add(new Item(dataId, value, uri, language));
        }
        return data;
    }

    public List<Item> getItems() {
        // This returns the internal list itself, so changes a caller makes show in this object.
        return mItems;
    }
}
