/*
 * Describes a thumbnail located by URI: the URI, a timestamp, a duration and a rectangle, all read
 * once from a Parcel in the constructor. The no-argument constructor, or a null parcel, leaves a
 * null URI, zeros and an empty Rect.
 */
package com.telvinex.OSMPPlayerImpl;

import android.graphics.Rect;
import android.os.Parcel;

import com.telvinex.OSMPPlayer.VOOSMPThumbnailURI;

class VOOSMPThumbnailURIImpl implements VOOSMPThumbnailURI
{
	private String m_URI = null;
	private long m_timestamp = 0;
	private int m_duration = 0;
	private Rect m_rect = new Rect();
	
	public VOOSMPThumbnailURIImpl()
	{
	}
	
	public VOOSMPThumbnailURIImpl(Parcel parcel)
	{
		if(parcel == null)
			return;
		
		// Reads from the start in this order: a string, a long, an int, then four ints for left,
		// top, width and height.
		parcel.setDataPosition(0);
		m_URI = parcel.readString();
		m_timestamp = parcel.readLong();
		m_duration = parcel.readInt();
		int left = parcel.readInt();
		int top = parcel.readInt();
		int width = parcel.readInt();
		int height = parcel.readInt();
		
		// Rect takes right and bottom, so width and height are added to the origin: left 10, top
		// 20, width 100 and height 50 give Rect(10, 20, 110, 70).
		m_rect = new Rect(left, top, left+width, top+height);
	}
	
	@Override
	public String getURI()
	{
		return m_URI;
	}
	
	@Override
	public long getTimestamp()
	{
		return m_timestamp;
	}
	
	@Override
	public int getDuration()
	{
		return m_duration;
	}
	
	@Override
	public Rect getRect()
	{
		return m_rect;
	}
}
