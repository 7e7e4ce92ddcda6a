/*
 * Stand-in for the part of android.app.ActivityManager that Robolectric 4.18.1 leaves empty:
 * getProcessMemoryInfo, which there returns null. It answers with the Java heap this process uses,
 * as the private dirty memory of each pid asked for; all else stays Robolectric's ShadowActivityManager.
 */
package com.telvinex.stubs;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowActivityManagerMemory extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Runtime rt = Runtime.getRuntime();
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            // Every pid, even one that is no process, gets the same figure, the heap this JVM
            // uses, with all other fields zero, unlike Android, which measures each process's own
            // memory.
            infos[i].dalvikPrivateDirty = (int) ((rt.totalMemory() - rt.freeMemory()) / 1024);
        }
        return infos;
    }
}
