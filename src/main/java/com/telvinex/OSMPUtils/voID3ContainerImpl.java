/*
 * Each onRequest first searches a timed tag for a thumbnail URL, then passes the event to the
 * listener whatever the outcome. The thumbnail map is guarded by the instance lock, while the
 * listener is a volatile field read without a lock.
 */
package com.telvinex.OSMPUtils;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Forwards each customer tag to the listener at once, on the caller's thread. The first URL
 * found in a timed tag's data is kept as the thumbnail of the tag's timestamp; a position then
 * gets the thumbnail of the last tag at or before it.
 */
public class voID3ContainerImpl implements voID3Container {
    private static final String TAG = "@@@voID3ContainerImpl";
    // The characters a URL may hold, less the quotes that delimit it in tag text.
    private static final Pattern URL = Pattern.compile("[A-Za-z][A-Za-z0-9+.-]*://[A-Za-z0-9\\-._~:/?#\\[\\]@!$&()*+,;=%]+");

    private volatile voCustomerTagWrap.onID3Listener mListener = null;
    /**
     * Sorted by tag timestamp; a later tag with the same timestamp replaces the earlier URL.
     */
    private final TreeMap<Long, String> mThumbnails = new TreeMap<Long, String>();

    public voID3ContainerImpl() {
    }

    @Override
    public void setID3Listener(voCustomerTagWrap.onID3Listener listener) {
        mListener = listener;
    }

    @Override
    public synchronized void reset() {
        mThumbnails.clear();
    }

    @Override
    public synchronized String getThumbnailByTime(int position) {
        // With thumbnails at 1000 and 5000, position 3000 gets the one at 1000, position 5000 gets
        // its own, and position 500 gets null.
        Map.Entry<Long, String> entry = mThumbnails.floorEntry((long) position);
        return entry == null ? null : entry.getValue();
    }

    @Override
    public int onRequest(int nID, int param1, int param2, Object obj) {
        if (obj instanceof voOSTimedTag) {
            voOSTimedTag tag = (voOSTimedTag) obj;
            if (tag.Data() != null) {
                // ISO-8859-1 maps every byte to one char, so any tag bytes decode without failure.
                Matcher m = URL.matcher(new String(tag.Data(), StandardCharsets.ISO_8859_1));
                if (m.find()) {
                    synchronized (this) {
                        // The thumbnail is stored even when no listener is set.
                        mThumbnails.put(tag.TimeStamp(), m.group());
                    }
                    if (voLog.enablePrintLog())
                        voLog.d(TAG, "Thumbnail at %d is %s", tag.TimeStamp(), m.group());
                }
            }
        }
        // Read once into a local, so a concurrent setID3Listener cannot change it between the null
        // check and the call.
        voCustomerTagWrap.onID3Listener listener = mListener;
        if (listener == null) {
            voLog.w(TAG, "No listener for event 0x%08X", nID);
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();
        }
        return listener.onSendID3Event(nID, param1, param2, obj);
    }
}
