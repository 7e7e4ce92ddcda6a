/*
 * Builds customer-tag Parcels in the player's layout and reads them back into voOSTimedTagImpl
 * objects. The tags are then fed to voID3ContainerImpl through onRequest. The container forwards
 * each tag to its ID3 listener straight away, and it keeps the tags by timestamp, so
 * getThumbnailByTime can return the X-THUMB value of the latest tag at or before a given time
 * until reset() clears them.
 */
package com.telvinex.OSMPUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class voID3ContainerImplTest {
    private static final int CUSTOMER_TAG = 0x02000020;

    /** The customer tag Parcel as voOSTimedTagImpl gives it: long timestamp, int size, byteArray, int flag. */
    private static Parcel tagParcel(long timestamp, byte[] data, int flag) {
        // The caller owns the Parcel. Only the first test recycles it.
        Parcel parc = Parcel.obtain();
        parc.writeLong(timestamp);
        // The length is written here and writeByteArray writes its own length too, so the reader
        // has to consume both.
        parc.writeInt(data.length);
        parc.writeByteArray(data);
        parc.writeInt(flag);
        return parc;
    }

    /** Reads the Parcel back as the player does for 0x02000020 (VOCommonPlayerJavaImpl.CheckCallBackParam). */
    private static voOSTimedTag readTag(Parcel parc) {
        // Rewinds to the start, since writing left the position at the end.
        parc.setDataPosition(0);
        long timestamp = parc.readLong();
        int size = parc.readInt();
        // Allocates at least one byte so a size of 0 still gives a non-null array. readByteArray
        // is only called when there is data.
        byte[] dt = new byte[size <= 0 ? 1 : size];
        if (size > 0) {
            parc.readByteArray(dt);
        }
        int flag = parc.readInt();
        return new voOSTimedTagImpl(timestamp, size, dt, flag, null);
    }

    private static class Recorder implements voCustomerTagWrap.onID3Listener {
        int calls, id, param1, param2;
        Object obj;

        @Override
        public int onSendID3Event(int nID, int p1, int p2, Object o) {
            calls++;
            id = nID;
            param1 = p1;
            param2 = p2;
            obj = o;
            return 0;
        }
    }

    @Test
    public void forwardsTagToListenerAtOnce() {
        byte[] text = "ID=\"ad1\",START-DATE=\"2020-01-01T00:00:05Z\"".getBytes(StandardCharsets.UTF_8);
        Parcel parc = tagParcel(5000L, text, 3);
        voOSTimedTag tag = readTag(parc);
        parc.recycle();
        assertEquals(5000L, tag.TimeStamp());
        assertArrayEquals(text, tag.Data());

        voID3ContainerImpl container = new voID3ContainerImpl();
        Recorder listener = new Recorder();
        container.setID3Listener(listener);
        // onRequest returns 0 and calls the listener once, on the same thread, passing the same
        // tag object.
        assertEquals(0, container.onRequest(CUSTOMER_TAG, 1, 0, tag));
        assertEquals(1, listener.calls);
        assertEquals(CUSTOMER_TAG, listener.id);
        assertEquals(1, listener.param1);
        assertSame(tag, listener.obj);
        // A tag without X-THUMB yields no thumbnail, even for a later time.
        assertNull(container.getThumbnailByTime(6000));
    }

    @Test
    public void thumbnailOfLastTagAtOrBeforeTime() {
        voID3ContainerImpl container = new voID3ContainerImpl();
        container.onRequest(CUSTOMER_TAG, 1, 0,
                readTag(tagParcel(2000L, "X-THUMB=\"http://h/t/2.jpg\",ID=\"a\"".getBytes(StandardCharsets.UTF_8), 0)));
        container.onRequest(CUSTOMER_TAG, 1, 0,
                readTag(tagParcel(4000L, "X-THUMB=\"file:///t/4.jpg\"".getBytes(StandardCharsets.UTF_8), 0)));

        // Tags at 2000 and 4000: 1999 is before both, 2000 and 3999 pick the first tag, and 100000
        // picks the second.
        assertNull(container.getThumbnailByTime(1999));
        assertEquals("http://h/t/2.jpg", container.getThumbnailByTime(2000));
        assertEquals("http://h/t/2.jpg", container.getThumbnailByTime(3999));
        assertEquals("file:///t/4.jpg", container.getThumbnailByTime(100000));

        // reset() drops every stored tag.
        container.reset();
        assertNull(container.getThumbnailByTime(100000));
    }

    @Test
    public void noListenerAfterDestroy() {
        voID3ContainerImpl container = new voID3ContainerImpl();
        Recorder listener = new Recorder();
        container.setID3Listener(listener);
        // Setting the listener to null detaches it, so the tag that follows reaches no one.
        container.setID3Listener(null);
        container.onRequest(CUSTOMER_TAG, 1, 0, readTag(tagParcel(0L, new byte[] {1}, 0)));
        assertEquals(0, listener.calls);
    }
}
