/*
 * Holds a timestamp, a byte count and a byte array, all set once by the constructor and read
 * through getters. The count is stored on its own and is never checked against the array's length.
 */
package com.telvinex.OSMPPlayerImpl;

/**
 * A buffer handed to the application: its timestamp, size and data. The array is kept as passed,
 * not copied.
 */
class VOOSMPBufferImpl {
	private long mTimestamp;
	private int mBufferSize;
	private byte[] mBuffer;

	public VOOSMPBufferImpl(long time, int bufferSize, byte[] buffer) {
		mTimestamp = time;
		mBufferSize = bufferSize;
		mBuffer = buffer;
	}

	/**
	 * get the timestamp of the buffer
	 */
	public long getTimestamp() {
		return mTimestamp;
	}

	/**
	 * get the size of the buffer in bytes
	 */
	public int getBufferSize() {
		return mBufferSize;
	}

	/**
	 * get the data
	 */
	public byte[] getBuffer() {
		return mBuffer;
	}
}
