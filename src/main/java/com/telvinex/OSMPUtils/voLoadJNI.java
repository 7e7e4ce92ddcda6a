/*
 * Native libraries are loaded from an explicit file first, with the system's library path as the
 * fallback. Each failure is logged through voLog and reported as false instead of being thrown.
 * Both public methods end in the private load, which catches link and security errors, so callers
 * only need to test the boolean.
 */
package com.telvinex.OSMPUtils;

import java.io.File;

/**
 * Loads the native libraries: the file a path names, lib&lt;name&gt;.so in the folder a path names,
 * else the library by name from the system's library path.
 */
public class voLoadJNI {
    private static final String TAG = "@@@voLoadJNI";

    /** Loads the library file that libFile names; false when it names no file or it fails to load. */
    public static boolean loadOneLibInPath(String libFile) {
        // A null path, a missing file or a directory fails here and no load is attempted.
        if (libFile == null || !new File(libFile).isFile()) return false;
        return load(libFile);
    }

    /** Loads lib&lt;libName&gt;.so from the folder path, else libName from the system's library path. */
    public static boolean loadProductLib(String path, String libName) {
        if (path != null && path.length() > 0) {
            // For example, path dir and libName foo give dir/libfoo.so.
            File lib = new File(path, "lib" + libName + ".so");
            if (lib.isFile() && load(lib.getAbsolutePath())) return true;
        }
        // This is also reached when the file exists but fails to load, so a bad copy in the folder
        // still falls back to the system path.
        try {
            System.loadLibrary(libName);
            return true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            voLog.e(TAG, "Fail to load %s: %s", libName, e.getMessage());
            return false;
        }
    }

    private static boolean load(String file) {
        try {
            // System.load needs an absolute path name, so a relative file is converted first.
            System.load(new File(file).getAbsolutePath());
            voLog.i(TAG, "Loaded %s", file);
            return true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            voLog.e(TAG, "Fail to load %s: %s", file, e.getMessage());
            return false;
        }
    }
}
