package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPPlayer.VOOSMPPlaylistData;
import com.telvinex.OSMPPlayer.VOOSMPType;

public class VOOSMPPlaylistDataImpl  implements VOOSMPPlaylistData 
{
	private String mRootUrl;
	private String mUrl;
	private String mNewUrl;
	private byte[] mData;
	private int mErrorCode;
	private int mReserved2;
	private VOOSMPType.VO_OSMP_SRC_PLAYLIST_TYPE mPlaylistType;
	private int mErrorType;
	public VOOSMPPlaylistDataImpl(String rootUrl, String url, String newUrl, byte[] data, int errorCode, int reserved2, VOOSMPType.VO_OSMP_SRC_PLAYLIST_TYPE playlistType)
	{
		mRootUrl = rootUrl;
		mUrl = url;
		mNewUrl = newUrl;
		// The array is kept as passed, not copied, so later changes by the caller show through
		// getData.
		mData = data;
		mErrorCode = errorCode;
		mReserved2 = reserved2;
		mPlaylistType = playlistType;
	}
	/**
	 * The form the player builds from the engine's playlist data. getErrorCode returns errorCode,
	 * and getReserved2 returns 0. dataSize is not kept: getDataSize reads the array.
	 */
	public VOOSMPPlaylistDataImpl(String rootUrl, String url, String newUrl, byte[] data, int dataSize, int playlistType, int errorType, int errorCode)
	{
		this(rootUrl, url, newUrl, data, errorCode, 0, VOOSMPType.VO_OSMP_SRC_PLAYLIST_TYPE.valueOf(playlistType));
		mErrorType = errorType;
	}
	/**
	 * get the root of master playlist url, will be NULL if there is no root url.
	 */
	public String getRootUrl()
	{
		return mRootUrl;
	}
	/**
	 * get original playlist url, will be nullptr if not available.
	 */
	public String getUrl()
	{
		return mUrl;
	}
	/**
	 * get new playlist url to be reload, will be nullptr if not available.
	 */
	public String getNewUrl()
	{
		return mNewUrl;
	}
	/**
	 * get content data of playlist.
	 */
	public byte[] getData()
	{
		return mData;
	}
	/**
	 * get content data size of playlist.
	 */
	public int getDataSize()
	{
		// The size comes from the array itself, so it cannot drift from the data. Null data gives
		// 0.
		return mData == null ? 0 : mData.length;
	}
	/**
	 * get playlist type
	 */
	public VOOSMPType.VO_OSMP_SRC_PLAYLIST_TYPE getPlaylistType()
	{
		return mPlaylistType;
	}
	/**
	 * get error type
	 */
	public int getErrorType()
	{
		return mErrorType;
	}
	/**
	 * get additional error code
	 */
	public int getErrorCode()
	{
		return mErrorCode;
	}
	
	/**
	 * get the second reserved value
	 */
	public int getReserved2()
	{
		return mReserved2;
	}
}
