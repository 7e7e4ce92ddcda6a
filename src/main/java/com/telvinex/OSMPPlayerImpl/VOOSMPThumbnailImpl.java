/*
 * Holds one thumbnail's image bytes, byte count, width, height and timestamp. They are set either
 * through the constructor or by parse, which reads a Parcel from its start. The getters return the
 * fields as stored; getThumbnailData returns the held array itself.
 */
package com.telvinex.OSMPPlayerImpl;

import android.os.Parcel;

import com.telvinex.OSMPPlayer.VOOSMPThumbnail;

class VOOSMPThumbnailImpl implements VOOSMPThumbnail
{
    private byte[] tbData;
    private int dataSize;
    private int width;
    private int height;
    private int timeStamp;
    public VOOSMPThumbnailImpl() {
        tbData = null;
        dataSize = 0;
        width = 0;
        height = 0;
        timeStamp = 0;
    }
    public VOOSMPThumbnailImpl(byte[] data, int dataSize, int width, int height, int timeStamp){
    	this.tbData = data;
    	this.dataSize = dataSize;
    	this.width = width;
    	this.height = height;
    	this.timeStamp = timeStamp;
    }
    
    
    public boolean parse(Parcel parc)
    {
        if (null == parc)
            return false;

        // Rewinds the parcel and reads in this order: an int size, the byte array, the width, the
        // height, then a long timestamp.
        parc.setDataPosition(0);
        dataSize = parc.readInt();
        // When the size is 0 or less, no array is read and tbData keeps its previous value.
        if(dataSize > 0){
        	tbData = new byte[dataSize];
        	parc.readByteArray(tbData);
        }
        width = parc.readInt();
        height = parc.readInt();
        // The long timestamp is cut down to int, so values outside the int range wrap.
        timeStamp = (int)parc.readLong();
        return true;
    }
    
    @Override
    public byte[] getThumbnailData() {
        return this.tbData;
    }
    @Override
    public int getDataSize() {
    	return this.dataSize;
    }
    @Override
    public int getWidth() {
    	return this.width;
    }
    @Override
    public int getHeight() {
    	return this.height;
    }
    @Override
    public int getTimestamp() {
    	return this.timeStamp;
    }
}
