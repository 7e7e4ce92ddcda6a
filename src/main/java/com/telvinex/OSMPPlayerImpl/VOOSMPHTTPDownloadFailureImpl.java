/*
 * Records one failed HTTP download: its reason, URL, response text and an optional response
 * payload. These values are set only by the constructors and read through the interface getters.
 */
package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPPlayer.VOOSMPHTTPDownloadFailure;

class VOOSMPHTTPDownloadFailureImpl implements VOOSMPHTTPDownloadFailure {
	private VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON mReason;
	private String mUrl;
	private String mResponse;
	private String mResponsePayload;

	public VOOSMPHTTPDownloadFailureImpl() {
		// With no arguments the reason is the MAX constant, and the URL, response and payload are
		// null.
		this.mReason = VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON_MAX;
		this.mResponse = null;
		this.mUrl = null;
	}

	public VOOSMPHTTPDownloadFailureImpl(VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON reason, String response, String url) {
		this.mReason = reason;
		this.mResponse = response;
		this.mUrl = url;
	}

	/**
	 * As above, with the response payload last.
	 */
	public VOOSMPHTTPDownloadFailureImpl(VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON reason, String response, String url, String responsePayload) {
		// Sets reason, response and URL first, then the payload, which is null in the other
		// constructors.
		this(reason, response, url);
		this.mResponsePayload = responsePayload;
	}

	@Override
	public String getURL() {
		return mUrl;
	}

	@Override
	public VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON getReason() {
		return mReason;
	}

	@Override
	public String getResponse() {
		return mResponse;
	}

	@Override
	public String getResponsePayload() {
		return mResponsePayload;
	}

}
