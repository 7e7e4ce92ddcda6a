/*
 * Wraps an Android MediaDrm instance to get, store, restore and remove PlayReady and Widevine
 * licenses behind the DrmSessionUnified interface. initDrmStackMediaDrm creates the MediaDrm,
 * provisions the device over HTTP when needed and opens one session. The other MediaDrm methods
 * act on that session and on the MediaDrm field, so initDrmStackMediaDrm has to run first. Offline
 * key set ids are kept in one JSON object, keyed by the PlayReady KID or by the Widevine header
 * string. That object is serialized with a fixed byte prefix and Base64-encoded into one private
 * preference entry. checkRightStatusMediaDrm records the key that processLicenseResponseMediaDrm
 * later stores under, so the two must be called in that order.
 */
package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.ResourceBusyException;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.telvinex.OSMPPlayerImpl.OSMPLicenseManager.LicenseManagerInterface.DRM_TYPE;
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
    /**
     * Name of the private preference file that holds the stored key set ids;
     * deleteAllLicensesMediaDrm clears the whole file.
     */
    private static final String PREFKEY = "com.vo.apry.info";
    /**
     * The single preference entry whose value is the whole Base64 string of prefix plus JSON,
     * rather than one entry per license.
     */
    private static final String OFFLINEKEY = "INFO";

    /**
     * Prepended to the serialized JSON on every write and compared on every read; a stored value
     * whose leading bytes differ is treated as if nothing were stored.
     */
    private static final byte[] CHK_BYTES = {13,14,10,13,12,10,15,14};
    /**
     * Passed as the mime type only for Widevine key requests; PlayReady requests pass null.
     */
    private static final String WV_MEDIA_MIME = "video/mp4";

    private Context mContext;
    /**
     * Scheme UUID parsed from the string given to initDrmStackMediaDrm and used to create the
     * MediaDrm.
     */
    private UUID mMediaDrmUuid;
    /**
     * The one open session, and also the cache that makes repeat initDrmStackMediaDrm calls return
     * early; null when none is open or opening failed.
     */
    private byte[] mMediaDrmSessionID = null;
    private MediaDrm mMediaDrm;
    /**
     * Reference count of initMediaDrm calls; the MediaDrm is created when the count goes from 0 to
     * 1 and released only when uninitMediaDrm brings it back to 0.
     */
    private short mMediaDrmOpenCount;
    /**
     * Created only when a PlayReady request carries custom data, and then kept. Later key
     * requests, including the release requests in the delete methods, send the same map until a
     * new non-empty custom data replaces it.
     */
    private HashMap<String, String> optionalParameters = null;
    /**
     * KID parsed by the last PlayReady checkRightStatusMediaDrm; processLicenseResponseMediaDrm
     * stores the returned key set id under it.
     */
    private String mCurntKid;
    private SharedPreferences mSharedPref = null;
    private  SharedPreferences.Editor mEditor = null;
    /**
     * Set by notifyAbortMediaDrm and reset to false when initMediaDrm creates a new MediaDrm.
     */
    private boolean mUserAbort = false;
    /**
     * Widevine header string from the last Widevine checkRightStatusMediaDrm, used as it stands as
     * the storage key when saving and deleting Widevine licenses.
     */
    private String mWidevinePSSH;

    /**
     * The preferences are private. A single editor is kept and reused for every write.
     */
    public DrmSessionMediaDrm(Context context){
        mContext = context;
        mSharedPref = mContext.getSharedPreferences(PREFKEY, Context.MODE_PRIVATE);
        mEditor = mSharedPref.edit();
    }

    /**
     * Returns the id of the open session, creating the MediaDrm and the session as needed; an
     * UnsupportedSchemeException from creating the MediaDrm reaches the caller. A null return
     * means the session could not be opened, but the MediaDrm stays created and counted, so
     * uninitDrmStackMediaDrm is still needed to release it.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public byte[] initDrmStackMediaDrm(String uuid) throws UnsupportedSchemeException {
        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[BEGIN] initDrmStackMediaDrm : " + uuid);}

        // An already open session is returned without touching the reference count or the UUID,
        // even if a different uuid is passed.
        if(mMediaDrmSessionID != null){ return mMediaDrmSessionID;}

        mMediaDrmUuid = UUID.fromString(uuid);
        // The return value is ignored: when the MediaDrm already exists, the existing one is
        // reused to open the session.
        initMediaDrm();

        try {
            if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[INFO] mMediaDrm.openSession()");}
            mMediaDrmSessionID = mMediaDrm.openSession();

        } catch (android.media.NotProvisionedException e) {

            // Provisioning failures are only printed inside doProvision, so the single retry below
            // then fails again and the session id stays null.
            doProvision();
            try {
                // There is only one retry; a second NotProvisionedException or
                // ResourceBusyException leaves mMediaDrmSessionID null for the caller.
                mMediaDrmSessionID = mMediaDrm.openSession();
            } catch (android.media.NotProvisionedException e1) {
                e1.printStackTrace();
            } catch (ResourceBusyException e1) {
                e1.printStackTrace();
            }

            if (voLog.enablePrintLog()) {voLog.e(MDTAG, "[ERROR] mMediaDrm.openSession() : NotProvisionedException");}
        } catch (ResourceBusyException e) {
            if (voLog.enablePrintLog()) {voLog.e(MDTAG, "[ERROR] mMediaDrm.openSession() : ResourceBusyException");}
        }

        if (mMediaDrmSessionID == null) {
            return mMediaDrmSessionID;
        }

        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[END] initDrmStackMediaDrm");}

        return mMediaDrmSessionID;
    }

    /**
     * Fetches a provisioning response for the current MediaDrm and hands it back to the platform;
     * every failure is printed and ends the method without reporting an error to the caller.
     */
    private void doProvision()
    {
        MediaDrm.ProvisionRequest req = mMediaDrm.getProvisionRequest();
        // The signed request is sent in the URL query, as the request bytes turned into a String,
        // not as a request body.
        String urlStr = req.getDefaultUrl() + "&signedRequest=" + new String(req.getData());
        URL accessurl = null;
        try {
            accessurl = new URL(urlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }

        HttpURLConnection httpConn = null;
        InputStream responseStream = null;
        try{
            // Picks the cast by scheme only; both branches configure and use the connection the
            // same way.
            if (accessurl.getProtocol().toLowerCase().equals("https")) {
                httpConn = (HttpsURLConnection)accessurl.openConnection();
            } else {
                httpConn = (HttpURLConnection)accessurl.openConnection();
            }
            httpConn.setRequestMethod("POST");
            // No body is written; the POST carries only the query built above.
            httpConn.setDoOutput(false);
            httpConn.setDoInput(true);
            httpConn.connect();
            responseStream = httpConn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // no provisioning response could be fetched
        if (responseStream == null) {
            // Reached when opening the connection or getting its stream threw; the device stays
            // unprovisioned.
            if (httpConn != null) httpConn.disconnect();
            return;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count = -1;
        try {
            // Reads the whole response in chunks of up to 1024 bytes; if a read throws, the bytes
            // gathered so far are still passed to provideProvisionResponse below.
            while((count = responseStream.read(buffer, 0, 1024)) != -1){
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpConn.disconnect();
        }

        byte[] respBuffer = out.toByteArray();
        try {
            // A DeniedByServerException here is only printed, leaving the device unprovisioned.
            mMediaDrm.provideProvisionResponse(respBuffer);
        } catch (DeniedByServerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reference counted: only the first call creates the MediaDrm. Each call that gets past the
     * cached-session check adds one, unless the MediaDrm could not be created, so reopening after
     * closeSessionMediaDrm needs an extra uninit before release.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean initMediaDrm() throws UnsupportedSchemeException {
        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[BEGIN] initDrmMgrClientMediaDrm: ");}

        // Incremented before the check, so every call counts, including those that only reuse the
        // existing MediaDrm and return false.
        mMediaDrmOpenCount++;
        if (mMediaDrmOpenCount == 1) {
            if (voLog.enablePrintLog()) voLog.i(MDTAG, "[INFO] new MediaDrm(uuid)");
            try {
                mMediaDrm = new MediaDrm(mMediaDrmUuid);
            } catch (UnsupportedSchemeException e) {
                // With the count back at 0, the next call tries to create the MediaDrm again.
                mMediaDrmOpenCount--;
                throw e;
            }
        } else {
            return false;
        }

        // Clears any abort flag left from an earlier MediaDrm, and only on the call that creates a
        // new one.
        mUserAbort = false;

        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[END] initMediaDrm : " + mMediaDrmUuid);}

        return true;
    }


    /**
     * Drops one reference through uninitMediaDrm and returns 0 whether or not the MediaDrm was
     * actually released.
     */
    @Override
    public int uninitDrmStackMediaDrm() {
        if (voLog.enablePrintLog()) voLog.i(MDTAG, "[BEGIN] uninitDrmStackMediaDrm");

        uninitMediaDrm();

        if (voLog.enablePrintLog()) voLog.i(MDTAG, "[END] uninitDrmStackMediaDrm");
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean uninitMediaDrm() {
        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[BEGIN] uninitDrmMgrClientMediaDrm: ");}

        // Each call removes one reference; while others remain, the session and the MediaDrm stay
        // open and false is returned.
        mMediaDrmOpenCount--;
        if (mMediaDrmOpenCount != 0) {
            return false;
        }

        // The session is closed before the MediaDrm is released, since closeSession needs the live
        // MediaDrm.
        if (mMediaDrmSessionID != null) {
            if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[INFO] mMediaDrm.closeSession()");}
            mMediaDrm.closeSession(mMediaDrmSessionID);
            mMediaDrmSessionID = null;
        }

        if (mMediaDrm != null) {
            voLog.i(MDTAG, "[INFO] mMediaDrm.release()");
            mMediaDrm.release();
            mMediaDrm = null;
        }

        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[END] uninitDrmMgrClientMediaDrm: ");}
        return true;
    }


    /**
     * Reports whether a stored offline license can be loaded into the current session, and records
     * the storage key that processLicenseResponseMediaDrm will use. Returns RIGHTS_INVALID when
     * nothing is stored and RIGHTS_EXPIRED when restoring fails. Otherwise it returns RIGHTS_VALID
     * with the keys restored into the session.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public int checkRightStatusMediaDrm(String base64PlayReadyHeader,DRM_TYPE drm_type) {

        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[BEGIN] checkRightStatus");}

        // Streaming PlayReady keys are never saved, so there is nothing to check and no storage
        // key is recorded.
        if(drm_type == DRM_TYPE.DRM_TYPE_PLAYREADY_STREAM) {
            return RIGHTS_INVALID;
        }
        String prefKey;
        // Widevine uses the whole header string as its storage key, so a header that differs in
        // any character finds no stored license.
        if (drm_type == DRM_TYPE.DRM_TYPE_WIDEVINE)
        {
            mWidevinePSSH = base64PlayReadyHeader;
            prefKey=base64PlayReadyHeader;
        }
        else
        {
            final DrmProtectionHeader drmProtectionHeader = new DrmProtectionHeader(
                    base64PlayReadyHeader);
            // An unreadable header returns before mCurntKid is updated, so mCurntKid keeps the KID
            // from the previous call.
            if (!drmProtectionHeader.isRead())
                return RIGHTS_INVALID;

            String kid = drmProtectionHeader.getKID();
            mCurntKid=kid;
            prefKey=kid;
        }
        byte[] offlineKeySetId = getOfflineKeyFromPref(prefKey, false);
        if (offlineKeySetId == null)
            return RIGHTS_INVALID;

        int ret = RIGHTS_VALID;

        try {
            if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[INFO] mMediaDrm.restoreKeys");}
            mMediaDrm.restoreKeys(mMediaDrmSessionID, offlineKeySetId);
        } catch (Exception e) {
            if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[ERROR] mMediaDrm.restoreKeys" + e);}
            // Called only to remove the entry: a key set that fails to restore is dropped from
            // storage, so the next check for the same key reports RIGHTS_INVALID.
            getOfflineKeyFromPref(prefKey, true);
            ret = RIGHTS_EXPIRED;
        }

        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[END] checkRightStatus");}

        return ret;
    }

    /**
     * Looks up the key set id stored under kid, decoding the preference entry each time; with
     * alsoRemove it also deletes that entry and writes the rest back. Returns null when nothing is
     * stored, the prefix check fails, the JSON does not parse or kid has no entry.
     */
    private byte[] getOfflineKeyFromPref(String kid, boolean alsoRemove) {
        byte[] keySetId = null;

        String b64PrefStr = mSharedPref.getString(OFFLINEKEY, null);
        if (b64PrefStr != null) {

            byte[] prefStrWithChkBytes = Base64.decode(b64PrefStr, Base64.NO_WRAP);
            byte[] jsonObjSerBA = checkValid(prefStrWithChkBytes);
            if(jsonObjSerBA==null) return null;

            String jsonSerStr     =
                    new String(jsonObjSerBA);

            JSONObject data = null;
            try {
                data = new JSONObject(jsonSerStr);
            } catch (JSONException e) {
                if(voLog.enablePrintLog()){voLog.i(MDTAG, "[NO_OFFLINE_KEY]");}
                return null;
            }

            String b64_keySetIdStr = null;
            if(alsoRemove) {
                // JSONObject.remove returns the removed value or null; the object is written back
                // in both cases, re-encoded the same way saveOfflineKeyToPref does.
                b64_keySetIdStr = (String) data.remove(kid);
                //update
                String serJSONStr = data.toString();
                byte[] serStrWithChkBytes = prepandChkBytes (serJSONStr.getBytes());
                byte[] b64_serJSONArrStr =  Base64.encode(serStrWithChkBytes, Base64.NO_WRAP);
                mEditor.putString(OFFLINEKEY, new String(b64_serJSONArrStr));
                mEditor.apply();
            }
            else {
                try {
                // getString throws for a missing name, which is the normal no-license case here
                // and is mapped to null.
                b64_keySetIdStr = data.getString(kid);
                } catch (JSONException e) {
                    if(voLog.enablePrintLog()){voLog.i(MDTAG, "[OFFLINE_KEY_NULL]"+e.getMessage());}
                    b64_keySetIdStr = null;
                }
            }

            // Stored values are NO_WRAP Base64 of the raw key set id bytes, so this undoes the
            // encoding done in saveOfflineKeyToPref.
            if (b64_keySetIdStr != null)
                keySetId = Base64.decode(b64_keySetIdStr.getBytes(), Base64.NO_WRAP);
        }

        return keySetId;
    }

    /**
     * Returns a new array of CHK_BYTES followed by bytes. For the two bytes of "{}", the result is
     * CHK_BYTES.length + 2 long, with the JSON starting at index CHK_BYTES.length.
     */
    private byte[] prepandChkBytes (byte[] bytes) {

        byte[]  ret_arr = new byte[CHK_BYTES.length + bytes.length];

        System.arraycopy(CHK_BYTES, 0, ret_arr, 0,
                CHK_BYTES.length);
        System.arraycopy(bytes, 0, ret_arr, CHK_BYTES.length,
                bytes.length);

        return  ret_arr;
    }

    /**
     * Inverse of prepandChkBytes: returns the bytes after the prefix, or null when the input is
     * null, no longer than the prefix, or starts differently.
     */
    private byte[] checkValid(byte[] bytesWithChkPrefix) {

        byte[] ret_arr = null;

        // An input of exactly CHK_BYTES.length bytes is rejected as well, so an empty payload
        // never reaches the JSON parser.
        if( bytesWithChkPrefix==null
                || bytesWithChkPrefix.length <= CHK_BYTES.length ) return null;

        byte prefix[]    =   new byte[CHK_BYTES.length];

        System.arraycopy(bytesWithChkPrefix, 0, prefix, 0,
                CHK_BYTES.length);
        
        if (!Arrays.equals(prefix, CHK_BYTES)) return null;

        // For an input of CHK_BYTES.length + 20 bytes whose prefix matches, data_siz is 20 and
        // those trailing 20 bytes are returned.
        int data_siz = bytesWithChkPrefix.length - CHK_BYTES.length;
        ret_arr = new byte[data_siz];
        System.arraycopy(bytesWithChkPrefix, CHK_BYTES.length, ret_arr, 0,
                data_siz);

        return ret_arr;
    }

    /**
     * Adds or replaces the entry for kid in the stored JSON object, then writes the whole object
     * back with the prefix and Base64 encoding.
     */
    private void saveOfflineKeyToPref(byte[] keySetId, String kid) {

        JSONObject data = null;

        String serB64 = mSharedPref.getString(OFFLINEKEY, null);
        if (serB64 != null) {

            byte[]
                prefStrWithChkBytes = Base64.decode(serB64, Base64.NO_WRAP)
               ,jsonObjSerBA        = checkValid(prefStrWithChkBytes)
            ;

            if (jsonObjSerBA != null) {

                String jsonSerStr = new String(jsonObjSerBA);
                try {
                    data = new JSONObject(jsonSerStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    data = null;
                }
            }
        }

        // A stored value that is unreadable, lacks the prefix or fails to parse is replaced by a
        // new object, so its previous entries are lost on this write.
        if (data == null) data = new JSONObject();

        byte[] b64_keySetId = Base64.encode(keySetId, Base64.NO_WRAP);
        String keySetIdStr = new String(b64_keySetId);

        try {
            // An existing entry for the same kid is overwritten, so each key keeps only its latest
            // key set id.
            data.put(kid, keySetIdStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String serJSONStr = data.toString();
        byte[] serStrWithChkBytes = prepandChkBytes (serJSONStr.getBytes());
        byte[] b64_serJSONArrStr =  Base64.encode(serStrWithChkBytes, Base64.NO_WRAP);
        mEditor.putString(OFFLINEKEY, new String(b64_serJSONArrStr));
        mEditor.apply();
    }

    /**
     * Returns the whole stored JSON object, or null when nothing is stored, the prefix check fails
     * or parsing fails.
     */
    private JSONObject getOfflineKeys() {

        JSONObject data = null;

        String serB64 = mSharedPref.getString(OFFLINEKEY, null);

        if (serB64 != null) {

            byte[] prefStrWithChkBytes = Base64.decode(serB64, Base64.NO_WRAP);
            byte[] jsonObjSerBA = checkValid(prefStrWithChkBytes);
            if(jsonObjSerBA==null) return  null;

            String jsonSerStr = new String(jsonObjSerBA);

            try {
                data = new JSONObject(jsonSerStr);
            } catch (JSONException e) {
                if(voLog.enablePrintLog()){voLog.i(MDTAG, "[WARNING] offline = null");}
                data = null;
            }
        }

        return data;
    }

    /**
     * Builds the license request bytes for the header, which is Base64-decoded and used as init
     * data. PlayReady asks for offline keys and PlayReady streaming for streaming keys. Any other
     * type is handled as Widevine with the mp4 mime type, and asks for offline keys only when
     * should_store_license is set. Returns null when there is no MediaDrm or the device is not
     * provisioned.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public byte[] generateLicenseChallengeMediaDrm(String base64PlayReadyHeader, String customData, DRM_TYPE drm_type,
                                                   boolean should_store_license) {

        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[BEGIN] generateLicenseChallengeMediaDrm");}

        if (mMediaDrm == null) {
            if (voLog.enablePrintLog()) voLog.i(MDTAG, "[WARNING] mMediaDrm == null");
            return null;

        }

        byte[] initData = Base64.decode(base64PlayReadyHeader.getBytes(), Base64.DEFAULT);

        MediaDrm.KeyRequest keyReqInfo = null;
        if (drm_type == DRM_TYPE.DRM_TYPE_PLAYREADY || drm_type == DRM_TYPE.DRM_TYPE_PLAYREADY_STREAM ) {
            // Empty or null custom data leaves optionalParameters as it was, including any map
            // from an earlier call.
            if (!TextUtils.isEmpty(customData)) {
                optionalParameters = new HashMap<String, String>();
                optionalParameters.put(PLAYREADY_CUSTOM_DATA_KEY, customData);
            }

            if (drm_type == DRM_TYPE.DRM_TYPE_PLAYREADY) {
                try {
                    if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[INFO] mMediaDrm.getKeyRequest() : KEY_TYPE_OFFLINE");}
                    keyReqInfo = mMediaDrm.getKeyRequest(mMediaDrmSessionID, initData, null,
                            MediaDrm.KEY_TYPE_OFFLINE,
                            optionalParameters
                    );
                } catch (android.media.NotProvisionedException e) {
                    if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[ERROR] mMediaDrm.getKeyRequest : NotProvisionException");}
                }
            }
            else{
                try {
                    if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[INFO] mMediaDrm.getKeyRequest() : KEY_TYPE_STREAMING");}
                    keyReqInfo = mMediaDrm.getKeyRequest(mMediaDrmSessionID, initData, null,
                            MediaDrm.KEY_TYPE_STREAMING,
                            optionalParameters
                    );
                } catch (android.media.NotProvisionedException e) {
                    if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[ERROR] mMediaDrm.getKeyRequest : NotProvisionException");}
                }
            }
        } else {
            try {
                if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[INFO] mMediaDrm.getKeyRequest() : KEY_TYPE_STREAMING");}
                // Only the key type differs between the two branches; the offline choice is what
                // gives processLicenseResponseMediaDrm a key set id to store.
                if (!should_store_license)
                    keyReqInfo = mMediaDrm.getKeyRequest(mMediaDrmSessionID, initData,
                            WV_MEDIA_MIME,
                            MediaDrm.KEY_TYPE_STREAMING,
                            optionalParameters
                    );
                else
                    keyReqInfo = mMediaDrm.getKeyRequest(mMediaDrmSessionID, initData,
                            WV_MEDIA_MIME,
                            MediaDrm.KEY_TYPE_OFFLINE,
                            optionalParameters
                    );
            } catch (android.media.NotProvisionedException e) {
                if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[ERROR] mMediaDrm.getKeyRequest : NotProvisionException");}
            }
        }

        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[END] generateLicenseChallengeMediaDrm");}

        // Only the request payload is returned; the default URL and request type held in the
        // KeyRequest are dropped.
        return keyReqInfo == null ? null : keyReqInfo.getData();
    }

    /**
     * Hands the license response to the session and stores the returned key set id for offline
     * licenses. PlayReady responses are taken as the string's bytes, and others as Base64 text.
     * Returns ERROR_UNKNOWN when there is no MediaDrm or when the platform call or storage throws,
     * and ERROR_NONE otherwise.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public int processLicenseResponseMediaDrm(String licenseResponse, DRM_TYPE drm_type)
    {

        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[BEGIN] processLicenseResponseMediaDrm");}

        boolean isPlayReady = drm_type == DRM_TYPE.DRM_TYPE_PLAYREADY
                || drm_type == DRM_TYPE.DRM_TYPE_PLAYREADY_STREAM
        ;

        if (mMediaDrm == null) {
            if (voLog.enablePrintLog()) voLog.i(MDTAG, "[WARNING] mMediaDrm == null");
            return ERROR_UNKNOWN;

        }

        byte[] response = null;
        if (isPlayReady)
            response = licenseResponse.getBytes();
        else
            response = Base64.decode(licenseResponse, Base64.NO_WRAP);

        try {
            if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[INFO] mediaDrm.provideKeyResponse");}
            byte[] keySetId = mMediaDrm.provideKeyResponse(mMediaDrmSessionID, response);
            // Only DRM_TYPE_PLAYREADY stores, under the KID from the last
            // checkRightStatusMediaDrm; an empty or null key set id, as from a streaming response,
            // stores nothing.
            if(isPlayReady &&
                    keySetId != null && keySetId.length != 0 && LicenseManagerInterface.DRM_TYPE.DRM_TYPE_PLAYREADY==drm_type) {
                saveOfflineKeyToPref(keySetId, mCurntKid);
            }
            // Widevine stores under the header remembered by checkRightStatusMediaDrm, so that
            // call must come first for the license to be found again.
            if(keySetId != null && keySetId.length != 0 && LicenseManagerInterface.DRM_TYPE.DRM_TYPE_WIDEVINE==drm_type)
                saveOfflineKeyToPref(keySetId, mWidevinePSSH);
        } catch (Exception e) {
            if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[ERROR] mediaDrm.provideKeyResponse : Exception" +e);}
            return ERROR_UNKNOWN;
        }

        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[END] processLicenseResponseMediaDrm");}
        return ERROR_NONE;
    }

    /**
     * Restores the stored license for the header's KID into the session when one exists, then
     * returns the session's key status as name and value pairs. Returns null with no session, when
     * restoring fails, or when the status query throws.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public ContentValues getLicenseDetailsMediaDrm(String base64PlayReadyHeader, DRM_TYPE drmType) {

        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[BEGIN] getLicenseDetailsMediaDrm");}

        if (mMediaDrm == null || mMediaDrmSessionID == null)
            return null;

        // A null or unreadable header, or one with no stored license, skips the restore and
        // reports whatever keys the session already holds.
        if ((base64PlayReadyHeader != null)){
            final DrmProtectionHeader drmProtectionHeader = new DrmProtectionHeader(
                    base64PlayReadyHeader);
            if (drmProtectionHeader.isRead()) {
                String kid = drmProtectionHeader.getKID();
                byte[] offlineKeySetId = getOfflineKeyFromPref(kid, false);
                if (offlineKeySetId != null)
                {
                    try {
                        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[INFO] mMediaDrm.restoreKeys");}
                        mMediaDrm.restoreKeys(mMediaDrmSessionID, offlineKeySetId);
                    } catch (Exception e) {
                        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[ERROR] mMediaDrm.restoreKeys" + e);}
                        return null;
                    }
                }
            }
        }



        HashMap<String, String> queryKey = null;

        try {
            queryKey = mMediaDrm.queryKeyStatus(mMediaDrmSessionID);
        } catch (Exception e) {
            if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[ERROR] mMediaDrm.queryKeyStatus: " + e);}
            return null;
        }

        ContentValues result = new ContentValues();
        // Copies each entry of the status map as a string value.
        for (String name: queryKey.keySet()) {

            result.put(name, queryKey.get(name));
        }

        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[RETURN] getLicenseDetailsMediaDrm");}
        return result;
    }

    /**
     * Removes keys from the session, drops the stored entry and builds a release request for its
     * key set id. Widevine uses the header from the last checkRightStatusMediaDrm and ignores
     * base64PlayReadyHeader; other types parse the KID from it.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public int deleteLicenseMediaDrm(String base64PlayReadyHeader, DRM_TYPE drmType) {

        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[BEGIN] deleteLicenseMediaDrm");}

        // Runs before the header is parsed, so an unreadable header still clears the session's
        // keys before ERROR_UNKNOWN is returned.
        mMediaDrm.removeKeys(mMediaDrmSessionID);

        String kid;
        if (drmType == DRM_TYPE.DRM_TYPE_WIDEVINE)
            kid=mWidevinePSSH;
        else
        {
            final DrmProtectionHeader drmProtectionHeader = new DrmProtectionHeader(
                    base64PlayReadyHeader);
            if (!drmProtectionHeader.isRead())
                return ERROR_UNKNOWN;
            kid = drmProtectionHeader.getKID();
        }

        // The stored entry is removed here whether or not the release request below succeeds.
        byte[] offlineKeySetId = getOfflineKeyFromPref(kid, true);
        MediaDrm.KeyRequest keyReqInfo = null;
        if (offlineKeySetId != null) {
            try {
                keyReqInfo = mMediaDrm.getKeyRequest(offlineKeySetId, null, null,
                        MediaDrm.KEY_TYPE_RELEASE,
                        optionalParameters
                );
            } catch (Exception e) {
                // Failures are only logged; every path past the header check returns 0.
                if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[ERROR] getKeyRequest : KEY_TYPE_RELEASE :" + e);}
            }
        }

        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[END] deleteLicenseMediaDrm");}
        return 0;
    }

    /**
     * Clears the session's keys, builds a release request for every stored key set id, then wipes
     * the preference file. drmType is not used, so licenses of every type are affected.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public int deleteAllLicensesMediaDrm(DRM_TYPE drmType) {
        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[BEGIN] deleteAllLicenseMediaDrm");}

        mMediaDrm.removeKeys(mMediaDrmSessionID);
        JSONObject jObj = getOfflineKeys();
        if (jObj != null) {
            // A failure for one entry is logged and the loop moves on, so one bad key set id does
            // not stop the others.
            for (Iterator<String> keys = jObj.keys(); keys.hasNext();) {
                String key = keys.next();
                // the stored entries are cleared below, so only read them while iterating
                String b64_keySetIdStr = (String) jObj.opt(key);
                if (b64_keySetIdStr != null) {
                    byte[] keySetId = Base64.decode(b64_keySetIdStr.getBytes(), Base64.DEFAULT);
                    try {
                        mMediaDrm.getKeyRequest(
                                keySetId,
                                null,
                                null,
                                MediaDrm.KEY_TYPE_RELEASE,
                                optionalParameters
                        );
                    } catch (android.media.NotProvisionedException e) {
                        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[WARN] : NotProvisionedException : " + e);}
                    } catch (Exception e) {
                        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[WARN] deleteAllLicensesMediaDrm : " + e);}
                    }
                }
            }
        }

        // clear removes every value in this preference file, not just the offline key entry.
        mEditor.clear();
        mEditor.apply();
        if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[END] deleteAllLicenseMediaDrm");}
        return 0;
    }

    /**
     * Does nothing and returns 0 for every type.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public int deleteExpiredLicensesMediaDrm(DRM_TYPE drmType) {

        return 0;
    }

    /**
     * Returns false until initDrmStackMediaDrm has created the MediaDrm; after that, the answer
     * comes from the platform's static check for uuid.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean isCryptoSchemeSupportedMediaDrm(UUID uuid) {
        if (null == mMediaDrm)
            return false;

        return MediaDrm.isCryptoSchemeSupported(uuid);
    }

    /**
     * Closes only the session; the MediaDrm and its reference count stay, so a later
     * initDrmStackMediaDrm opens a new session on the same MediaDrm.
     */
    @Override
    public void closeSessionMediaDrm() {
        if (mMediaDrm==null)
            return;

        if (mMediaDrmSessionID != null) {
            mMediaDrm.closeSession(mMediaDrmSessionID);
            mMediaDrmSessionID = null;
        }
    }

    @Override
    public void notifyAbortMediaDrm() {
        mUserAbort = true;
    }

    /**
     * Logs each MediaDrm event and ignores its arguments.
     */
    private class MediaDrmEventListener implements MediaDrm.OnEventListener {

        public void onEvent(MediaDrm md, byte[] sessionId, int event, int extra, byte[] data) {
            if (voLog.enablePrintLog()) {voLog.i(MDTAG, "[INFO] MediaDrmEventListener::onEvent ");}
        }
    }

    /**
     * Each DrmManagerClient method below either returns a fixed value (0, an empty array, null or
     * false) or does nothing.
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
    public byte[] generateLicenseChallengeDrmManagerClient(String base64PlayReadyHeader, String customData) {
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
}
