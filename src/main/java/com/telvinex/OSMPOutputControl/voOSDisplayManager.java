/*
 * Both queries share one scan. hasSecureExternalDisplay lists all displays or only one category,
 * skips the built-in screen, and returns true on the first display with FLAG_SECURE set.
 */
package com.telvinex.OSMPOutputControl;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

/**
 * Tells whether the device's external outputs are HDCP-protected: a display with
 * Display.FLAG_SECURE is one whose link is protected. A null Context finds no display.
 */
public class voOSDisplayManager {
    private final DisplayManager mDisplayManager;

    public voOSDisplayManager(Context context) {
        mDisplayManager = (context != null)
                ? (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE) : null;
    }

    /** True when an external display is connected and protected. */
    public boolean isHDCPForHDMI() {
        return hasSecureExternalDisplay(null);
    }

    /** True when a presentation display (wireless or wired) is connected and protected. */
    public boolean isHDCPForMiracast() {
        return hasSecureExternalDisplay(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
    }

    private boolean hasSecureExternalDisplay(String category) {
        if (mDisplayManager == null) {
            return false;
        }
        // A null category means every display. For example, a secure display outside the
        // presentation category makes isHDCPForHDMI true but isHDCPForMiracast false.
        Display[] displays = (category == null)
                ? mDisplayManager.getDisplays() : mDisplayManager.getDisplays(category);
        for (Display display : displays) {
            // Display.DEFAULT_DISPLAY is the built-in screen, which never counts however it is
            // flagged.
            if (display.getDisplayId() != Display.DEFAULT_DISPLAY
                    && (display.getFlags() & Display.FLAG_SECURE) != 0) {
                return true;
            }
        }
        return false;
    }
}
