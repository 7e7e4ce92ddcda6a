/*
 * Checks that voLog formats a message only when arguments are given and still logs a message whose
 * format is invalid. It also checks that switching printing off suppresses output, and that
 * voLoadJNI reports failure instead of throwing when a library can't be loaded. Robolectric's
 * ShadowLog captures the log entries by tag.
 */
package com.telvinex.OSMPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class voLogLoadJNITest {
    private static String lastMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
        // Returns the newest entry logged under tag "T".
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void formatsOnlyWithArgumentsAndSurvivesBadFormats() {
        // With no arguments the message is not passed through a formatter, so "%20" stays as it
        // is.
        voLog.i("T", "url=http://h/a%20b");
        assertEquals("url=http://h/a%20b", lastMessage());
        // With an argument it is formatted: 26 becomes 0x0000001A.
        voLog.d("T", "id:0x%08X", 26);
        assertEquals("id:0x0000001A", lastMessage());
        voLog.w("T", "obj:%p", new Object());
        // Java's formatter has no %p conversion, but the message is still logged, starting with
        // the raw format.
        assertTrue(lastMessage().startsWith("obj:%p"));
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("T").get(2).type);
    }

    @Test
    public void printingSwitchedOffLogsNothing() {
        // The switch is global, so finally turns it back on for the other tests.
        voLog.setEnablePrintLog(false);
        try {
            assertFalse(voLog.enablePrintLog());
            voLog.e("T", "hidden %d", 1);
            assertTrue(ShadowLog.getLogsForTag("T").isEmpty());
        } finally {
            voLog.setEnablePrintLog(true);
        }
    }

    @Test
    public void loadingFailsWhenNothingLoads() {
        // A missing file, a null path and an unknown library all give false.
        assertFalse(voLoadJNI.loadOneLibInPath("/nonexistent/libx.so"));
        assertFalse(voLoadJNI.loadOneLibInPath(null));
        assertFalse(voLoadJNI.loadProductLib("/nonexistent", "noSuchLibraryHere"));
    }
}
