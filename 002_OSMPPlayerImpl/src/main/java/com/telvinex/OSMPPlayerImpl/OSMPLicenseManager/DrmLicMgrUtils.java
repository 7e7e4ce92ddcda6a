/*
 * Static logging and byte-conversion helpers for license handling: hex and char dumps, UTF-8
 * decoding, integer assembly in either byte order, 32-bit byte swapping, and stream-to-string
 * reading. The class keeps no per-call state.
 */
package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import android.os.Environment;

import com.telvinex.OSMPUtils.voLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

class DrmLicMgrUtils {
    private static final String TAG = "@@@DrmLicMgrUtils";

    private static String OUTPUT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static boolean ERROR_LOG = false;


    public static void reset() {
        OUTPUT_DIR = null;
        enableErrorLog(false);
    }

    public static void enableErrorLog(boolean on) {
        ERROR_LOG = on;
    }

    /**
     * %2x pads with a space, not a zero, and prints a negative byte unsigned, so {5, -1} logs " 5
     * ff ".
     */
    public static void printHexByteArray(byte[] b) {
        String msg = "";
        for (int i = 0; i < b.length; i++) {
            msg += String.format("%2x", b[i]);
            msg += " ";
        }
        voLog.i(TAG, msg);
    }

    public static void printCharArray(char[] c) {
        String msg = "";
        for (int i = 0; i < c.length; i++) {
            msg += String.format("%c", c[i]);
            msg += " ";
        }
        voLog.i(TAG, msg);
    }

    public static char[] byteToCharArray(byte[] bytes) {
        char[] retval = null;

        String text = null;
        try {
            text = new String(bytes, "UTF-8");
        } catch (Exception e) {
            voLog.i(TAG, "@@@JJ byteToCharArray : " + e);
        }

        retval = text.toCharArray();

        return retval;
    }


    public static int byteToInt32(byte[] buf, int pos, boolean littleEndian) {
        return byteToInt(buf, pos, 4, littleEndian);
    }

    public static int byteToInt16(byte[] buf, int pos, boolean littleEndian) {
        return byteToInt(buf, pos, 2, littleEndian);
    }

    /**
     * The little-endian branch starts at the highest index, so {0x01, 0x02} with n=2 gives 0x0201
     * and big-endian gives 0x0102. With n=4, a top byte of 0x80 or more gives a negative int.
     */
    public static int byteToInt(byte[] buf, int pos, int n, boolean littleEndian) {
        int retval = 0;
        if (littleEndian) {
            for (int i = n - 1; i >= 0; i--) {
                retval = retval | (buf[pos + i]&0xFF);
                if (i > 0)
                    retval = retval << 8;
            }
        } else {
            for (int i = 0; i <= n-1; i++) {
                retval = retval | (buf[pos + i]&0xFF);
                if (i < n - 1)
                    retval = retval << 8;
            }
        }
        return retval;
    }

    /**
     * readLine drops line terminators, so lines are joined with no separator. Read errors are
     * swallowed and the text read so far is returned, and closing the reader also closes the given
     * stream.
     */
    public static String getStringFromInputStream(InputStream is) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (Exception ignored) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ignored) {
                }
            }
        }

        return sb.toString();
    }

    private static void createOutputDirectory() {

    }

    public static void writeFile(String filename,
                                 String text,
                                 boolean appendNewLine) {
        voLog.i(TAG, "[VO_DRM]: " + filename + ":" + text);
    }


    /**
     * Reverses the byte order, e.g. 0x11223344 becomes 0x44332211; >>> keeps the sign from
     * spreading into the low byte.
     */
    public static int convertEndian(int src) {
        return (src << 24) | ((src << 8) & 0x00FF0000) | ((src >> 8) & 0x0000FF00) | (src >>> 24);
    }

    /**
     * Reads little-endian, so {0x44, 0x33, 0x22, 0x11} gives 0x11223344; the sign-extended bits of
     * src[3] are shifted out.
     */
    public static int convertEndian(byte[] src) {
        if (src.length != 4) {
            return 0;
        }

        int to = src[3];
        for (int i = 2; i >= 0; i--) {
            to = (to << 8) + (src[i] & 0xFF);
        }
        return to;
    }

}
