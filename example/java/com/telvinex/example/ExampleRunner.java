/*
 * Builds a VIEW intent from two system properties and lets Robolectric take the activity through
 * setup. It then pumps the main looper until the activity finishes, echoing new log lines as they
 * appear.
 */
package com.telvinex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Runs ExamplePlayerActivity under Robolectric on the playlist named by the system property
 * example.source, with the stand-in engine from stubs.lib.dir, printing its events until playback
 * completes (README, "Running the example"). Not a test: its name is outside surefire's patterns.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    /**
     * Count of log lines already echoed; ShadowLog keeps the whole history, so print starts from
     * here to show each line once.
     */
    private int mPrinted = 0;

    @Test
    public void run() throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("example.source")));
        intent.putExtra(ExamplePlayerActivity.EXTRA_LIBRARY_PATH, System.getProperty("stubs.lib.dir"));
        ActivityController<ExamplePlayerActivity> controller =
                Robolectric.buildActivity(ExamplePlayerActivity.class, intent).setup();
        while (!controller.get().isFinishing()) {
            // Running the queued main-looper tasks is what delivers the player's events, since
            // they arrive on the looper thread that called init.
            shadowOf(Looper.getMainLooper()).idle();
            print();
            Thread.sleep(10);
        }
        // The lifecycle is walked through to destroy so the activity's teardown runs, and print
        // runs once more to echo the lines it logs.
        controller.pause().stop().destroy();
        print();
    }

    private void print() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(ExamplePlayerActivity.TAG);
        for (; mPrinted < logs.size(); mPrinted++) {
            System.out.println(logs.get(mPrinted).msg);
        }
    }
}
