package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPPlayer.VOOSMPChunkInfo;

/**
 * Holds values exactly as given to the constructor, without checks. The fields are
 * package-visible, so code in this package can change them after construction.
 */
class VOOSMPChunkInfoImpl  implements VOOSMPChunkInfo{

	int mType;
	String mRootUrl;
	String mUrl;
	long mStartTime;
	long mDuration;
	long mTimeScale;
	int mErrorCode;
	
	/**
	 * startTime and duration are in milliseconds, according to the getter docs below. timeScale is
	 * stored separately.
	 */
	public VOOSMPChunkInfoImpl(int type, String rootUrl, String url, long startTime, 
			long duration, long timeScale, int errorCode)
	{
		mType = type;
		mRootUrl = rootUrl;
		mUrl = url;
		mStartTime = startTime;
		mDuration = duration;
		mTimeScale = timeScale;
		mErrorCode = errorCode;
	}
	/**
	 * get type of track
	 */
	public int getType()
	{
		return mType;
	}
	/**
	 * get root url of the video stream, will be NULL if cannot get root url
	 */
	public String getRootURL()
	{
		return mRootUrl; 
	}
	/**
	 * get url of this chunk, will be NULL if cannot get url
	 */
	public String getURL()
	{
		return mUrl;
	}
	/**
	 * get start time in milliseconds of the chunk in stream
	 */
	public long getStartTime()
	{
		return mStartTime;
	}
	/**
	 * get duration in milliseconds of the chunk
	 */
	public long getDuration()
	{
		return mDuration;
	}
	/**
	 * get timescale of the chunk
	 */
	public long getTimeScale()
	{
		return mTimeScale;
	}
	/**
	 *get error code 
	 */
	public int getErrorCode()
	{
		return mErrorCode;
	}
}
