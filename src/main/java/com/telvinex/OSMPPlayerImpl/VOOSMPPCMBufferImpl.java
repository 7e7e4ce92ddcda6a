/*
 * PCM buffer type that passes time, size and bytes straight to VOOSMPBufferImpl.
 */
package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPPlayer.VOOSMPPCMBuffer;

class VOOSMPPCMBufferImpl extends VOOSMPBufferImpl implements VOOSMPPCMBuffer {
	public VOOSMPPCMBufferImpl(long time, int buffersize, byte[] buffer) {
		super(time, buffersize, buffer);
	}
}
