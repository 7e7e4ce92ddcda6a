/*
 * Static helpers for the license manager: they log byte and char arrays as text, decode integers
 * from byte arrays in either byte order, reverse the byte order of an int and read a whole stream
 * into a string. Log output goes through voLog and only when voLog.enablePrintLog() returns true;
 * writeFile also only logs. OUTPUT_DIR and ERROR_LOG are static state shared by all callers and
 * changed through reset and enableErrorLog.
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
	
    /** Reset */
	public static
	void reset() {
		DrmLicMgrUtils.OUTPUT_DIR = null;
		DrmLicMgrUtils.enableErrorLog( false );
	}
	
	/** Enable error log */
	public static 
	void enableErrorLog( boolean v ) {
		DrmLicMgrUtils.ERROR_LOG = v;
	}
	
	/** Print hex byte array */
	public static
	void printHexByteArray( byte[] data ) {
		String msg = "";
		for( int i = 0; i < data.length; i++ ) {
			// For a byte, %x prints the unsigned value, padded to width 2 with a space: 0x0A gives
			// " a" and -1 gives "ff". Each value is followed by a space.
			msg += String.format("%2x", data[i] );
			msg += " ";
		}
		if( voLog.enablePrintLog())	{
			voLog.i ( TAG, msg );
		}
	}
	
	/** Print char array */
	public static
	void printCharArray( char[] data ) {
		String msg = "";
		for( int i = 0; i < data.length; i++ ) {
			msg += String.format("%c", data[i] );
			msg += " ";
		}
		if( voLog.enablePrintLog())	{
			voLog.i ( TAG, msg );
		}
	}
	
	/** Byte array to char array */
	public static
	char[] byteToCharArray( byte[] data ) {
		String text = null;
		try {
			// Decodes the bytes as UTF-8 before splitting them into chars.
			text = new String(data, "UTF-8");
		} catch( Exception e ) {
			if( voLog.enablePrintLog())	{
				voLog.i ( TAG, "@@@JJ byteToCharArray : " + e );
			}
		}
		return text.toCharArray();
	}
	
	/** Byte to Int32 */
	public static 
	int byteToInt32( byte[] data, int index, boolean LE ) {
		return byteToInt( data, index, 4, LE );
	}

	/** Byte to Int16 */
	public static 
	int byteToInt16( byte[] data, int index, boolean LE ) {
		return byteToInt( data, index, 2, LE );
	}

	/** Byte to Int */
	public static
    int byteToInt( byte[] data, int idx, int nbyte, boolean LE ) {
		// Reads nbyte bytes from data[idx]; with LE, data[idx] is the least significant byte. For
		// {0x01,0x02} the LE result is 0x0201 and the big-endian result is 0x0102. idx+nbyte must
		// not exceed data.length, and past 4 bytes the high bytes are shifted out.
		int retval = 0;
		if( LE ) {
			for( int i = nbyte - 1; i >= 0; i-- ) {
				// The mask stops a negative byte from sign-extending over bits already gathered.
				retval |= data[idx + i] & 0xff;
				if( i > 0 ) retval <<= 8;
			}
		}
		else {
			for( int i = 0; i <= nbyte - 1; i++ ) {
				retval |= data[idx + i] & 0xff;
				if( i < nbyte - 1 ) retval <<= 8;
			}
		}

		return retval;
	}
    
	/** Get string from input stream */
	public static
	String getStringFromInputStream( InputStream is ) {
	    BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        br = new BufferedReader( new InputStreamReader(is) );
	        // readLine drops line terminators, so the lines are joined with nothing between them.
	        // Any read failure is swallowed, and the text read so far is returned.
	        while (( line = br.readLine()) != null) {
	            sb.append( line );
	        }
	    } catch ( Exception e ) {
	    } finally {
	        if (br != null) {
	            try {
					br.close();
				} catch (Exception e) {
	            }
	        }
	    }
	    return sb.toString();
	}
	
	/** Log data together with the file name */
	public static 
	void writeFile( String filename, String data, boolean addNewLine ) {
		if( voLog.enablePrintLog())	{
			voLog.i ( TAG, "[VO_DRM]: " + filename + ":" + data );
		}
	}
	
	private static
	void createOutputDirectory() {
	}

	/** Convert little/big endian for int */
	public static 
	int convertEndian(int v) {
		// Reverses the four bytes: 0x12345678 becomes 0x78563412. The last term uses >>> so the
		// sign bit is not copied into the low byte.
		return (v << 24) | (v << 8 & 0x00FF0000) | (v >> 8 & 0x0000FF00) | (v >>> 24);
	}

	/** Convert 4 little endian bytes to int */
	public static 
	int convertEndian(byte[] data) {
		int retval = 0;
		
		// An array of any length but 4 yields 0.
		if(data.length != 4){
			return 0;
		}
		int index = 3;
		// Starts from the most significant byte, data[3]. Its sign extension is pushed past bit 31
		// by the three later shifts. Tracing {0x78,0x56,0x34,0x12}: 0x12, 0x1234, 0x123456,
		// 0x12345678.
		retval = data[index--];
		while (index >= 0) {
			retval = (retval << 8) + (data[index--] & 0xff);
		}
		
		return retval;
	}
}
