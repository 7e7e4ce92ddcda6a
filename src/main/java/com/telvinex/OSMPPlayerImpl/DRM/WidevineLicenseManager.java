/*
 * Acquires a streaming license through Android MediaDrm and hands the resulting session to the
 * player. initDrmStack creates MediaDrm for the scheme UUID and opens a session, provisioning the
 * device over HTTP once if MediaDrm reports it is not provisioned. When the player raises the DRM
 * init-data sync event, onSyncDrmEvent builds a key request, passes it to the retriever given to
 * setLicenseRetriever, and feeds the decoded reply back into the session. The session id and
 * init-data handle are then kept for getCustomData. initDrmStack must succeed and a retriever must
 * be set before that event arrives; uninitDrmStack closes the session and releases MediaDrm.
 */
package com.telvinex.OSMPPlayerImpl.DRM;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOOSMPDRMInit;
import com.telvinex.OSMPPlayer.VOOSMPLicenseRetriever;
import com.telvinex.OSMPPlayer.VOOSMPType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

public class WidevineLicenseManager implements LicenseManagerInterface {

	private UUID mDRMUUID = null;
	private byte[] mSessionId = null;
	private MediaDrm mMediaDRM = null;
	private VOOSMPDRMInit mCustomData = null;
	private VOOSMPLicenseRetriever mLicenseRetriever = null;
	/**
	 * Set after the first license is installed; while it is true, later init-data events are
	 * refused, so one instance serves one license.
	 */
	private boolean mLicenseOK = false;

	private static final String MDTAG = "WidevineLicenseManager";
	/**
	 * Parsed into mDRMUUID, which both creates MediaDrm and is checked with
	 * isCryptoSchemeSupported.
	 */
	private static final String WIDEVINE_UUID = "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";

	private static final String mMediaDRMMimeType = "video/mp4";

	/**
	 * Only logs; no MediaDrm event changes any state in this class.
	 */
	private class MediaDrmEventListener implements MediaDrm.OnEventListener {
		public void onEvent(MediaDrm md, byte[] sessionId, int event, int extra, byte[] data) {
			Log.v(MDTAG, "[INFO] MediaDrmEventListener::onEvent ");
		}
	}

	/**
	 * Returns true only when MediaDrm was created and mSessionId holds an open session.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public boolean initDrmStack() {
		mDRMUUID = UUID.fromString(WIDEVINE_UUID);

		try {
			mMediaDRM = new MediaDrm(mDRMUUID);
		} catch (UnsupportedSchemeException e) {
			e.printStackTrace();
			return false;
		}

		mMediaDRM.setOnEventListener(new MediaDrmEventListener());

		if (MediaDrm.isCryptoSchemeSupported(mDRMUUID)) {
			Log.v(MDTAG, "[INFO] isCryptoSchemeSupported : true:" + mDRMUUID);
			try {
				Log.v(MDTAG, "[INFO] mMediaDrm.openSession()");
				mSessionId = mMediaDRM.openSession();
			} catch (NotProvisionedException e) {
				doProvision();
				try {
					mSessionId = mMediaDRM.openSession();
				} catch (NotProvisionedException e1) {
					e1.printStackTrace();
					return false;
				} catch (ResourceBusyException e1) {
					e1.printStackTrace();
					return false;
				}
				return mSessionId != null;
			} catch (ResourceBusyException e) {
				Log.e(MDTAG, "[ERROR] mMediaDrm.openSession() : ResourceBusyException");
				return false;
			}
		} else {
			Log.v(MDTAG, "[INFO] isCryptoSchemeSupported : false:" + mDRMUUID);
			return false;
		}

		// Reached only when the first openSession succeeded.
		return true;
	}

	/**
	 * Always returns ERROR_NONE; mSessionId is cleared so that a later call does not close the
	 * same session again.
	 */
	public int uninitDrmStack() {
		if (mSessionId != null) {
			mMediaDRM.closeSession(mSessionId);
		}

		mSessionId = null;
		if (mMediaDRM != null) {
			mMediaDRM.release();
		}

		return ERROR_NONE;
	}

	public VOOSMPDRMInit getCustomData() {
		return mCustomData;
	}

	@Override
	public VOOSMPType.VO_OSMP_RETURN_CODE onSyncDrmEvent(VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID id, int param1, int param2, Object obj) {

		if (id == VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID.VO_OSMP_SRC_CB_DRM_INIT_DATA) {
			synchronized (this) {
				VOOSMPDRMInit initData = (VOOSMPDRMInit) obj;
				byte[] header = initData.getDRMInitData();

				if (mLicenseOK) {
					return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_MULTIPLE_INSTANCES_NOT_SUPPORTED;
				}

				MediaDrm.KeyRequest keyRequest = null;

				try {
					keyRequest = mMediaDRM.getKeyRequest(mSessionId, header, mMediaDRMMimeType, MediaDrm.KEY_TYPE_STREAMING, null);
				} catch (NotProvisionedException e) {
					e.printStackTrace();
					return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
				}

				if (keyRequest == null) {
					// No key request could be generated
					return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
				}

				if (mLicenseRetriever != null) {
					// The retriever gets the raw key-request bytes, and its reply is read as
					// Base64 text, decoded, then given to the session.
					String response = mLicenseRetriever.acquireLicense(null, keyRequest.getData());
					byte[] LicenseData = Base64.decode(response, Base64.NO_WRAP);
					try {
						mMediaDRM.provideKeyResponse(mSessionId, LicenseData);
					} catch (NotProvisionedException e) {
						e.printStackTrace();
						return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
					} catch (DeniedByServerException e) {
						e.printStackTrace();
						return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
					}

					// The player receives its own copy of the session id, separate from the array
					// this class keeps and later closes.
					byte[] sessionIdCopy = new byte[mSessionId.length];
					System.arraycopy(mSessionId, 0, sessionIdCopy, 0, mSessionId.length);

					mCustomData = new VOOSMPDRMInit(initData.getDRMInitDataHandle(), sessionIdCopy);

					mLicenseOK = true;
				} else {
					// Without a retriever no license can be fetched, so mLicenseOK stays false and
					// a later event may try again.
					return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
				}
			}

			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}

		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	public VOOSMPType.VO_OSMP_RETURN_CODE setLicenseRetriever(VOOSMPLicenseRetriever licenseRetriever) {
		mLicenseRetriever = licenseRetriever;

		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	/**
	 * The request bytes are appended to the default URL as a signedRequest parameter after '&'.
	 * Every failure only logs and returns, so the caller learns of it when its retried openSession
	 * throws.
	 */
	private void doProvision() {
		MediaDrm.ProvisionRequest provisionrequest = mMediaDRM.getProvisionRequest();
		String url = provisionrequest.getDefaultUrl() + "&signedRequest=" + new String(provisionrequest.getData());

		URL accessurl = null;
		try {
			accessurl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		}

		HttpURLConnection connection = null;
		InputStream responseStream = null;
		try {
			// Both branches end up with an HttpURLConnection, so the settings below apply to
			// either protocol.
			if (accessurl.getProtocol().toLowerCase().equals("https")) {
				connection = (HttpsURLConnection) accessurl.openConnection();
			} else {
				connection = (HttpURLConnection) accessurl.openConnection();
			}
			connection.setRequestMethod("POST");
			connection.setDoOutput(false);
			connection.setDoInput(true);
			connection.connect();
			responseStream = connection.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (responseStream == null) {
			if (connection != null) connection.disconnect();
			return;
		}

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		// Reads the body in 1024-byte chunks until read returns -1; after a read error, the bytes
		// gathered so far are still passed to provideProvisionResponse.
		byte[] data = new byte[1024];
		int count = -1;
		try {
			while ((count = responseStream.read(data, 0, 1024)) != -1)
				outStream.write(data, 0, count);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			connection.disconnect();
		}

		byte[] provisiondata = outStream.toByteArray();

		try {
			mMediaDRM.provideProvisionResponse(provisiondata);
		} catch (DeniedByServerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Details always come back null, and each delete method below returns 0, the value of
	 * ERROR_NONE, without touching MediaDrm.
	 */
	@Override
	public ContentValues getLicenseDetails(String kid) {
		return null;
	}

	@Override
	public int deleteLicense(String kid) {
		return 0;
	}

	@Override
	public int deleteAllLicenses() {
		return 0;
	}

	@Override
	public int deleteExpiredLicenses() {
		return 0;
	}
}
