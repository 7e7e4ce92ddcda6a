/*
 * Wraps Android MediaDrm to open a DRM session, fetch and apply licenses, and keep offline key set
 * IDs across runs, while every DrmManagerClient method of the DrmSessionUnified interface returns
 * a fixed value. initDrmStackMediaDrm must run first: it builds the MediaDrm behind a reference
 * count and opens one session, provisioning the device over HTTP if needed.
 * checkRightStatusMediaDrm reads the KID from the header, remembers it in mCurntKid and tries to
 * restore a stored key set into the session. processLicenseResponseMediaDrm later saves a new key
 * set ID under that same KID, so it relies on checkRightStatusMediaDrm having run earlier. Stored
 * key set IDs live in one SharedPreferences string: a JSON map of KID to Base64 key set ID,
 * prefixed with CHK_BYTES and then Base64 encoded.
 */
package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.telvinex.OSMPUtils.voLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DrmSessionMediaDrm implements DrmSessionUnified {

	private static final String MDTAG = "@@@LicMgrMediaDrm";

	private Context mContext;
	private UUID mMediaDrmUuid;
	/**
	 * Open session ID; null means no session is open, and initDrmStackMediaDrm returns a non-null
	 * value as it stands without opening another session.
	 */
	private byte[] mMediaDrmSessionID = null;
	private MediaDrm mMediaDrm;
	/**
	 * Number of initMediaDrm calls not yet matched by uninitMediaDrm; the MediaDrm is created at 1
	 * and released on the return to 0.
	 */
	private short mMediaDrmOpenCount;
	/**
	 * Optional key request parameters; set only for the PLAYREADY type with non-empty custom data,
	 * and then kept in the field and reused by later key and release requests.
	 */
	private HashMap<String, String> optionalParameters = null;
	/**
	 * KID from the last checkRightStatusMediaDrm call, used as the storage key when
	 * processLicenseResponseMediaDrm saves a key set ID.
	 */
	private String mCurntKid;
	private static final String PREFKEY = "com.vo.apry.info";
	private static final String OFFLINEKEY = "INFO"; // Means Base64 String -> Base64 -> JSON
														// String (KID -> keySetID)
	private SharedPreferences mSharedPref = null;
	private SharedPreferences.Editor mEditor = null;
	private boolean mUserAbort = false;
	/**
	 * Prefix written before the stored JSON and checked on every read; a stored value without it
	 * is treated as if nothing were stored.
	 */
	private static final byte[] CHK_BYTES = { 0x0D, 0x0E, 0x0A, 0x0D, 0x0C, 0x0A, 0x0F, 0x0E };
	/**
	 * MIME type passed to getKeyRequest for every non-PLAYREADY type.
	 */
	private static final String WV_MEDIA_MIME = "video/mp4";

	/**
	 * Logs each event and takes no other action.
	 */
	private class MediaDrmEventListener implements MediaDrm.OnEventListener {
		public void onEvent(MediaDrm md, byte[] sessionId, int event, int extra, byte[] data) {
			voLog.i(MDTAG, "[INFO] MediaDrmEventListener::onEvent ");
		}
	}

	/**
	 * One editor is shared by all writes to the preferences file; each write uses apply, which
	 * commits asynchronously.
	 */
	public DrmSessionMediaDrm(Context context) {
		mContext = context;
		mSharedPref = mContext.getSharedPreferences(PREFKEY, Context.MODE_PRIVATE);
		mEditor = mSharedPref.edit();
	}

	/**
	 * The DrmManagerClient path does nothing here: this method and the other ...DrmManagerClient
	 * methods return 0, an empty array, null or false.
	 */
	@Override
	public int initDrmStackDrmManagerClient() {
		return 0;
	}

	@Override
	public int uninitDrmStackDrmManagerClient() {
		return 0;
	}

	@Override
	public int checkRightStatusDrmManagerClient(String base64PlayReadyHeader) {
		return 0;
	}

	@Override
	public byte[] generateLicenseChallengeDrmManagerClient(String base64PlayReadyHeader,
			String customData) {
		return new byte[0];
	}

	@Override
	public int processLicenseResponseDrmManagerClient(String licenseResponse) {
		return 0;
	}

	@Override
	public ContentValues getLicenseDetailsDrmManagerClient(String base64PlayReadyHeader) {
		return null;
	}

	@Override
	public int deleteLicenseDrmManagerClient(String base64PlayReadyHeader) {
		return 0;
	}

	@Override
	public int deleteAllLicensesDrmManagerClient() {
		return 0;
	}

	@Override
	public int deleteExpiredLicensesDrmManagerClient() {
		return 0;
	}

	@Override
	public boolean isCryptoSchemeSupportedDrmManagerClient(UUID uuid) {
		return false;
	}

	@Override
	public void closeSessionDrmManagerClient() {
	}

	@Override
	public void notifyAbortDrmManagerClient() {
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public byte[] initDrmStackMediaDrm(String uuid) throws UnsupportedSchemeException {
		voLog.i(MDTAG, "[BEGIN] initDrmStackMediaDrm : " + uuid);

		// An existing session is returned without calling initMediaDrm, so the reference count is
		// not raised on this path.
		if (mMediaDrmSessionID != null)
			return mMediaDrmSessionID;

		// UUID.fromString throws IllegalArgumentException on a malformed string, before any
		// MediaDrm is created.
		mMediaDrmUuid = UUID.fromString(uuid);
		// Raises the reference count; the boolean result is ignored, and
		// UnsupportedSchemeException passes to the caller with the count already undone.
		initMediaDrm();
		try {
			voLog.i(MDTAG, "[INFO] mMediaDrm.openSession()");
			mMediaDrmSessionID = mMediaDrm.openSession();
		} catch (NotProvisionedException e) {
			// Provisions the device and retries openSession once; the error log below runs after
			// the retry whether or not it succeeded.
			doProvision();

			try {
				mMediaDrmSessionID = mMediaDrm.openSession();
			} catch (NotProvisionedException e1) {
				e1.printStackTrace();
			} catch (ResourceBusyException e1) {
				e1.printStackTrace();
			}

			voLog.e(MDTAG, "[ERROR] mMediaDrm.openSession() : NotProvisionedException");

		} catch (ResourceBusyException e) {
			voLog.e(MDTAG, "[ERROR] mMediaDrm.openSession() : ResourceBusyException");
		}

		// A null return means no session could be opened, and callers must check for it.
		if (mMediaDrmSessionID == null)
			return mMediaDrmSessionID;

		voLog.i(MDTAG, "[END] initDrmStackMediaDrm");

		return mMediaDrmSessionID;
	}

	/*
	 * Fetches a provisioning response from the default provisioning URL and hands it to
	 * MediaDrm.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void doProvision() {
		// Generate a provisioning request.

		MediaDrm.ProvisionRequest request = mMediaDrm.getProvisionRequest();
		// The signed request goes in the query string as text in the platform default charset; no
		// request body is written.
		String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());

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
			// Picks the connection class by scheme; both are used through the HttpURLConnection
			// API.
			if (accessurl.getProtocol().toLowerCase().equals("https"))
				connection = (HttpsURLConnection) accessurl.openConnection();
			else
				connection = (HttpURLConnection) accessurl.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(false);
			connection.setDoInput(true);
			connection.connect();
			responseStream = connection.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With no response stream nothing reaches MediaDrm, so the retried openSession in the
		// caller fails again with NotProvisionedException.
		if (responseStream == null) {
			if (connection != null) connection.disconnect();
			return;
		}

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int count = -1;
		try {
			// Copies the whole response in chunks of up to 1024 bytes until read returns -1.
			while ((count = responseStream.read(data, 0, 1024)) != -1)
				outStream.write(data, 0, count);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			connection.disconnect();
		}

		byte[] provisiondata = outStream.toByteArray();

		// Pass the provisioning response to MediaDrm.

		try {
			// A denied response is only printed; it surfaces later as a failed openSession.
			mMediaDrm.provideProvisionResponse(provisiondata);
		} catch (DeniedByServerException e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private boolean initMediaDrm() throws UnsupportedSchemeException {
		voLog.i(MDTAG, "[BEGIN] initDrmMgrClientMediaDrm: ");
		// This is a reference count. Only the first call creates the MediaDrm; later calls return
		// false and reuse it. Each call that does not throw must be matched by uninitMediaDrm.
		mMediaDrmOpenCount += 1;
		if (mMediaDrmOpenCount != 1)
			return false;
		else {
			voLog.i(MDTAG, "[INFO] new MediaDrm(uuid)");
			try {
				mMediaDrm = new MediaDrm(mMediaDrmUuid);
			} catch (UnsupportedSchemeException e) {
				// Undoes the increment so the count stays 0 and a later call tries to create the
				// MediaDrm again.
				mMediaDrmOpenCount -= 1;
				throw e;
			}
		}
		// Cleared only when a new MediaDrm is created; notifyAbortMediaDrm sets it.
		mUserAbort = false;

		voLog.i(MDTAG, "[END] initMediaDrm : " + mMediaDrmUuid);
		return true;
	}

	@Override
	public int uninitDrmStackMediaDrm() {
		voLog.i(MDTAG, "[BEGIN] uninitDrmStackMediaDrm");
		uninitMediaDrm();
		voLog.i(MDTAG, "[END] uninitDrmStackMediaDrm");
		return 0;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private boolean uninitMediaDrm() {
		voLog.i(MDTAG, "[BEGIN] uninitDrmMgrClientMediaDrm: ");
		// Example: two initMediaDrm calls give a count of 2; the first uninit leaves 1 and returns
		// false, the second reaches 0, closes the session and releases the MediaDrm.
		mMediaDrmOpenCount -= 1;

		if (mMediaDrmOpenCount != 0)
			return false;

		if (mMediaDrmSessionID != null) {
			voLog.i(MDTAG, "[INFO] mMediaDrm.closeSession()");
			mMediaDrm.closeSession(mMediaDrmSessionID);
			mMediaDrmSessionID = null;
		}

		if (mMediaDrm != null) {
			voLog.i(MDTAG, "[INFO] mMediaDrm.release()");
			mMediaDrm.release();
			mMediaDrm = null;
		}

		voLog.i(MDTAG, "[END] uninitDrmMgrClientMediaDrm: ");
		return true;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public int checkRightStatusMediaDrm(String base64PlayReadyHeader,
			LicenseManagerInterface.DRM_TYPE drm_type) {
		voLog.i(MDTAG, "[BEGIN] checkRightStatus");
		// mCurntKid is set before looking up stored keys, so a later license response is saved
		// under this KID even when nothing was stored for it yet.
		DrmProtectionHeader playReadyHeader = new DrmProtectionHeader(base64PlayReadyHeader);
		if (!playReadyHeader.isRead()) {
			return RIGHTS_INVALID;
		}
		String kid = playReadyHeader.getKID();
		mCurntKid = kid;
		byte[] offlineKeySetId = getOfflineKeyFromPref(kid, false);
		if (offlineKeySetId == null) {
			return RIGHTS_INVALID;
		}
		int retVal = -1;
		try {
			voLog.i(MDTAG, "[INFO] mMediaDrm.restoreKeys");
			// Loads the stored offline key set into the open session; any failure, including no
			// MediaDrm or session, lands in the catch below.
			mMediaDrm.restoreKeys(mMediaDrmSessionID, offlineKeySetId);

			retVal = RIGHTS_VALID;
		} catch (Exception e) {
			voLog.i(MDTAG, "[ERROR] mMediaDrm.restoreKeys" + e);
			// Restore key failed, remove it from preference
			getOfflineKeyFromPref(kid, true);
			retVal = RIGHTS_INVALID;
		}
		voLog.i(MDTAG, "[END] checkRightStatus");
		return retVal;
	}

	/**
	 * Reverses the storage chain: preference string, Base64 decode, strip and check the prefix,
	 * parse JSON, look up the KID, Base64 decode the value. Returns null when nothing is stored,
	 * the prefix is wrong, the JSON does not parse or the KID is absent. With alsoRemove it also
	 * deletes the KID and writes the map back.
	 */
	private byte[] getOfflineKeyFromPref(String kid, boolean alsoRemove) {
		byte[] keySetId = null;
		String b64PrefStr = mSharedPref.getString(OFFLINEKEY, null);
		if (b64PrefStr != null) {
			// Base64.decode throws IllegalArgumentException on malformed input, and it is not
			// caught here.
			byte[] prefStrWithChkBytes = Base64.decode(b64PrefStr, Base64.NO_WRAP);
			byte[] jsonObjSerBA = checkValid( prefStrWithChkBytes );
			if( null == jsonObjSerBA ) {
				return null;
			}
			String jsonSerStr = new String(jsonObjSerBA);
			JSONObject data;
			try {
				data = new JSONObject(jsonSerStr);
			} catch (JSONException e) {
				voLog.i(MDTAG, "[NO_OFFLINE_KEY]");
				return null;
			}
			String b64_keySetIdStr = null;
			if (alsoRemove) {
				// Remove from preference and save the edit
				b64_keySetIdStr = (String) data.remove(kid);
				String serJSONStr = data.toString();
				byte[] serStrWithChkBytes = prepandChkBytes( serJSONStr.getBytes() );
				byte[] b64_serJSONArrStr = Base64.encode(serStrWithChkBytes, Base64.NO_WRAP);
				mEditor.putString(OFFLINEKEY, new String(b64_serJSONArrStr));
				mEditor.apply();
			} else {
				try {
					// getString throws JSONException when the KID is missing, which becomes a null
					// result.
					b64_keySetIdStr = data.getString(kid);
				} catch (JSONException e) {
					voLog.i(MDTAG, "[OFFLINE_KEY_NULL]" + e.getMessage());
					b64_keySetIdStr = null;
				}
			}
			if (b64_keySetIdStr != null) {
				keySetId = Base64.decode(b64_keySetIdStr.getBytes(), Base64.NO_WRAP);
			}
		}
		return keySetId;
	}

	/**
	 * Example: an 8-byte prefix and a 20-byte payload give a 28-byte array with the payload from
	 * index 8.
	 */
	private byte[] prepandChkBytes(byte[] bytes) {
		byte[] ret_arr = new byte[CHK_BYTES.length + bytes.length];
		System.arraycopy( CHK_BYTES, 0, ret_arr, 0, CHK_BYTES.length );
		System.arraycopy( bytes, 0, ret_arr, CHK_BYTES.length, bytes.length );
		return ret_arr;
	}

	private byte[] checkValid(byte[] bytesWithChkPrefix) {
		byte[] ret_arr = null;
		// At least one payload byte must follow the prefix: 8 bytes gives null, 10 bytes with a
		// matching prefix gives the last 2 bytes.
		if( bytesWithChkPrefix == null || bytesWithChkPrefix.length <= CHK_BYTES.length ) {
			return ret_arr;
		} else {
			byte[] prefix = new byte[CHK_BYTES.length];
			System.arraycopy(bytesWithChkPrefix, 0, prefix, 0, CHK_BYTES.length);
			if( !Arrays.equals(prefix, CHK_BYTES) ) {
				return null;
			} else {
				int data_siz = bytesWithChkPrefix.length - CHK_BYTES.length;
				ret_arr = new byte[data_siz];
				System.arraycopy(bytesWithChkPrefix, CHK_BYTES.length, ret_arr, 0, data_siz );
				return ret_arr;
			}
		}
	}

	/**
	 * Read, modify, write of the whole map; if the stored value is missing, lacks the prefix or
	 * does not parse, a new map holding only this entry replaces it.
	 */
	private void saveOfflineKeyToPref(byte[] keySetId, String kid) {
		JSONObject data = null;
		String serB64= mSharedPref.getString(OFFLINEKEY, null);
		if( serB64 != null ) {
			byte[] prefStrWithChkBytes = Base64.decode(serB64, Base64.NO_WRAP);
			byte[] jsonObjSerBA = checkValid( prefStrWithChkBytes );
			if( jsonObjSerBA != null ) {
				String jsonSerStr = new String(jsonObjSerBA);
				try {
					data = new JSONObject(jsonSerStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if( null == data ) {
			data = new JSONObject();
		}
		// NO_WRAP keeps the value on a single line inside the JSON string.
		byte[] b64_keySetId = Base64.encode(keySetId, Base64.NO_WRAP);
		String keySetIdStr = new String(b64_keySetId);
		try {
			data.put(kid, keySetIdStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String serJSONStr = data.toString();
		byte[] serStrWithChkBytes = prepandChkBytes( serJSONStr.getBytes() );
		byte[] b64_serJSONArrStr = Base64.encode( serStrWithChkBytes, Base64.NO_WRAP);
		mEditor.putString(OFFLINEKEY, new String(b64_serJSONArrStr));
		mEditor.apply();
	}

	/**
	 * Returns the whole KID map, or null when nothing is stored, the prefix is wrong or the JSON
	 * does not parse.
	 */
	private JSONObject getOfflineKeys() {
		JSONObject data = null;
		String serB64 = mSharedPref.getString(OFFLINEKEY, null);
		if(serB64 != null) {
			byte[] prefStrWithChkBytes = Base64.decode(serB64, Base64.NO_WRAP);
			byte[] jsonObjSerBA = checkValid( prefStrWithChkBytes );
			if( null == jsonObjSerBA ) {
				return null;
			}
			String jsonSerStr = new String(jsonObjSerBA);
			try {
				data = new JSONObject(jsonSerStr);
			} catch (JSONException e) {
				voLog.i(MDTAG, "[WARNING] offline = null");
			}
		}
		return data;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public byte[] generateLicenseChallengeMediaDrm(String base64PlayReadyHeader, String customData,
			LicenseManagerInterface.DRM_TYPE drm_type) {
		voLog.i(MDTAG, "[BEGIN] generateLicenseChallengeMediaDrm");

		// Needs initDrmStackMediaDrm first; the header is decoded and passed to MediaDrm as the
		// init data.
		if (mMediaDrm == null) {
			voLog.i(MDTAG, "[WARNING] mMediaDrm == null");
			return null;
		}
		byte[] data = base64PlayReadyHeader.getBytes();
		byte[] psshData = Base64.decode(data, Base64.DEFAULT);

		MediaDrm.KeyRequest keyRequest = null;
		// PLAYREADY asks for an offline key with no MIME type, whose response yields a key set ID
		// worth storing; every other type asks for a streaming key with WV_MEDIA_MIME.
		if (drm_type == LicenseManagerInterface.DRM_TYPE.DRM_TYPE_PLAYREADY) {
			if (!TextUtils.isEmpty(customData)) {
				// When customData is empty the field keeps whatever an earlier call put there.
				optionalParameters = new HashMap<String, String>();
				optionalParameters.put(PLAYREADY_CUSTOM_DATA_KEY, customData);
			}

			try {
				voLog.i(MDTAG, "[INFO] mMediaDrm.getKeyRequest() : ");
				keyRequest = mMediaDrm.getKeyRequest(mMediaDrmSessionID, psshData, null,
						MediaDrm.KEY_TYPE_OFFLINE, optionalParameters);
			} catch (NotProvisionedException e) {
				voLog.i(MDTAG, "[ERROR] mMediaDrm.getKeyRequest : NotProvisionException");
			}
		} else {
			try {
				voLog.i(MDTAG, "[INFO] mMediaDrm.getKeyRequest() : ");
				keyRequest = mMediaDrm.getKeyRequest(mMediaDrmSessionID, psshData, WV_MEDIA_MIME,
						MediaDrm.KEY_TYPE_STREAMING, optionalParameters);
			} catch (NotProvisionedException e) {
				voLog.i(MDTAG, "[ERROR] mMediaDrm.getKeyRequest : NotProvisionException");
			}
		}

		voLog.i(MDTAG, "[END] generateLicenseChallengeMediaDrm");
		// Only the request bytes are returned; sending them to a license server is left to the
		// caller.
		return keyRequest == null ? null : keyRequest.getData();
	}

	@Override
	public int processLicenseResponseMediaDrm(String licenseResponse, LicenseManagerInterface.DRM_TYPE drm_type) {
		voLog.i(MDTAG, "[BEGIN] processLicenseResponseMediaDrm");
		boolean isPlayReady = (drm_type == LicenseManagerInterface.DRM_TYPE.DRM_TYPE_PLAYREADY);
		if( mMediaDrm == null ) {
			voLog.i(MDTAG, "[WARNING] mMediaDrm == null");
			return ERROR_UNKNOWN;
		}
		byte[] respByteArr = null;
		// A PLAYREADY response is taken as the string's bytes; other types arrive Base64 encoded
		// and are decoded first.
		if (isPlayReady) {
			respByteArr = licenseResponse.getBytes();
		} else {
			respByteArr = Base64.decode(licenseResponse, Base64.NO_WRAP);
		}
		try {
			voLog.i(MDTAG, "[INFO] mediaDrm.provideKeyResponse");
			byte[] keySetId = mMediaDrm.provideKeyResponse(mMediaDrmSessionID, respByteArr);
			// Only PLAYREADY with a non-empty key set ID is stored, under the KID from the last
			// checkRightStatusMediaDrm.
			if (isPlayReady && (keySetId != null) && (keySetId.length != 0)) {
				// Save the offline licenses to shared preference
				saveOfflineKeyToPref(keySetId, mCurntKid);
			}
		} catch (Exception e) {
			voLog.i(MDTAG, "[ERROR] mediaDrm.provideKeyResponse : Exception"+ e);
			return ERROR_UNKNOWN;
		}
		voLog.i(MDTAG, "[END] processLicenseResponseMediaDrm");
		return 0;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public ContentValues getLicenseDetailsMediaDrm(String base64PlayReadyHeader, LicenseManagerInterface.DRM_TYPE drmType) {
		voLog.i(MDTAG, "[BEGIN] getLicenseDetailsMediaDrm");

		// Needs an open session; without one the result is null.
		if ((mMediaDrm == null) || (mMediaDrmSessionID == null)) {
			return null;
		}
		DrmProtectionHeader playReadyHeader = new DrmProtectionHeader(base64PlayReadyHeader);
		// An unreadable header skips the restore, and the session is queried as it is.
		if (playReadyHeader.isRead()) {
			String kid = playReadyHeader.getKID();
			byte[] offlineKeySetId = getOfflineKeyFromPref(kid, false);
			boolean restoreFailed = false;
			if (offlineKeySetId != null) {
				// If the preference has license for this kid, then restore it
				try {
					voLog.i(MDTAG, "[INFO] mMediaDrm.restoreKeys");
					mMediaDrm.restoreKeys(mMediaDrmSessionID, offlineKeySetId);
				} catch (Exception e) {
					voLog.i(MDTAG, "[ERROR] mMediaDrm.restoreKeys" + e);
					restoreFailed = true;
				}
			}
			// A failed restore returns null; when nothing was stored for the KID, the current
			// session keys are queried instead.
			if (restoreFailed) {
				return null;
			}
		}
		HashMap<String, String> queryKey = null;
		try {
			queryKey = mMediaDrm.queryKeyStatus(mMediaDrmSessionID);
		} catch (Exception e) {
			voLog.i(MDTAG, "[ERROR] mMediaDrm.queryKeyStatus: "+ e);
			return null;
		}
		ContentValues result = new ContentValues();
		// Copies each key status entry into the ContentValues as a string pair.
		Iterator<String> itr = queryKey.keySet().iterator();
		while (itr.hasNext()) {
			String name = itr.next();
			String value = queryKey.get(name);
			result.put(name, value);
		}
		voLog.i(MDTAG, "[RETURN] getLicenseDetailsMediaDrm");
		return result;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public int deleteLicenseMediaDrm(String base64PlayReadyHeader, LicenseManagerInterface.DRM_TYPE drmType) {
		voLog.i(MDTAG, "[BEGIN] deleteLicenseMediaDrm");
		// Session keys are removed before the header is parsed, so they are gone even when
		// ERROR_UNKNOWN is returned.
		mMediaDrm.removeKeys( mMediaDrmSessionID );
		DrmProtectionHeader playReadyHeader = new DrmProtectionHeader(base64PlayReadyHeader);
		if (!playReadyHeader.isRead()) {
			return ERROR_UNKNOWN;
		}

		String kid = playReadyHeader.getKID();
		// The stored entry is deleted before the release request is built, so it is gone even if
		// that request fails.
		byte[] offlineKeySetId = getOfflineKeyFromPref(kid, true);
		MediaDrm.KeyRequest keyRequest = null;
		if (offlineKeySetId != null) {
			try {
				// Builds a release request from the stored key set ID; a failure is only logged,
				// and the method still returns 0.
				keyRequest = mMediaDrm.getKeyRequest(offlineKeySetId, null, null, MediaDrm.KEY_TYPE_RELEASE,
						optionalParameters);
			} catch (Exception e) {
				voLog.i(MDTAG, "[ERROR] getKeyRequest : KEY_TYPE_RELEASE :"+e);
			}
		}
		voLog.i(MDTAG, "[END] deleteLicenseMediaDrm");
		return 0;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public int deleteAllLicensesMediaDrm(LicenseManagerInterface.DRM_TYPE drmType) {
		voLog.i(MDTAG, "[BEGIN] deleteAllLicenseMediaDrm");
		// Clears the session keys, then builds a release request for every stored key set ID.
		mMediaDrm.removeKeys( mMediaDrmSessionID );
		JSONObject jObj = getOfflineKeys();
		if( null != jObj ) {
			Iterator<String> keys = jObj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String b64_keySetIdStr = (String) jObj.opt(key);
				if (b64_keySetIdStr != null) {
					byte[] keySetId = Base64.decode(b64_keySetIdStr.getBytes(), Base64.DEFAULT);
					try {
						/*
						 * Creates a key release request for the stored key set.
						 */
						mMediaDrm.getKeyRequest(keySetId, null, null, MediaDrm.KEY_TYPE_RELEASE, optionalParameters);
					} catch (NotProvisionedException e) {
						e.printStackTrace();
					}
					catch (Exception e) {
						voLog.i(MDTAG, "[WARN] deleteAllLicensesMediaDrm : "+e);
					}
				}
			}
		}
		// clear removes every entry in this preferences file, not only the key set map.
		mEditor.clear();
		mEditor.apply();

		voLog.i(MDTAG, "[END] deleteAllLicenseMediaDrm");
		return 0;
	}

	/* Nothing to do for MediaDrm; present for the DrmSessionUnified interface. */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public int deleteExpiredLicensesMediaDrm(LicenseManagerInterface.DRM_TYPE drmType) {
		return 0;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public boolean isCryptoSchemeSupportedMediaDrm(UUID uuid) {
		// Returns false until a MediaDrm exists, even though the scheme check itself is static.
		if (null == mMediaDrm)
			return false;
		return MediaDrm.isCryptoSchemeSupported(uuid);
	}

	@Override
	public void closeSessionMediaDrm() {
		// Closes only the session; the MediaDrm and its reference count stay. A later
		// initDrmStackMediaDrm calls initMediaDrm again, which raises the count.
		if (mMediaDrm == null) {
			return;
		}
		if (mMediaDrmSessionID != null) {
			mMediaDrm.closeSession(mMediaDrmSessionID);
			mMediaDrmSessionID = null;
		}
	}

	@Override
	public void notifyAbortMediaDrm() {
		// Only sets the flag; initMediaDrm clears it when it creates a new MediaDrm.
		mUserAbort = true;
	}
}
