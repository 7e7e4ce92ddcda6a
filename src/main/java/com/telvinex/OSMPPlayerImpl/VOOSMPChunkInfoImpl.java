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
	int mErrorType;
	long mChunkID;
	long mDownloadTime;
	long mDownloadSize;
	long mBitrate;
	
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
	 * The form the player builds from the engine's chunk info; the first six values are as above.
	 */
	public VOOSMPChunkInfoImpl(int type, String rootUrl, String url, long startTime,
			long duration, long timeScale, int errorType, int errorCode, long chunkID,
			long downloadTime, long downloadSize, long bitrate)
	{
		this(type, rootUrl, url, startTime, duration, timeScale, errorCode);
		mErrorType = errorType;
		mChunkID = chunkID;
		mDownloadTime = downloadTime;
		mDownloadSize = downloadSize;
		mBitrate = bitrate;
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
	/**
	 * get error type
	 */
	public int getErrorType()
	{
		return mErrorType;
	}
	/**
	 * get id of the chunk
	 */
	public long getChunkID()
	{
		return mChunkID;
	}
	/**
	 * get download time of the chunk
	 */
	public long getDownloadTime()
	{
		return mDownloadTime;
	}
	/**
	 * get downloaded size of the chunk in bytes
	 */
	public long getDownloadSize()
	{
		return mDownloadSize;
	}
	/**
	 * get bitrate of the chunk
	 */
	public long getBitrate()
	{
		return mBitrate;
	}
}
