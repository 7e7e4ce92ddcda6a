package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import android.content.ContentValues;
import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmInfo;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.text.TextUtils;

import com.telvinex.OSMPUtils.voLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

/**
 * Handles PlayReady licenses through the framework DrmManagerClient. The MediaDrm methods of
 * DrmSessionUnified only return empty, zero, null or false values here.
 */
public class DrmSessionDrmManagerClient implements DrmSessionUnified,
		DrmManagerClient.OnErrorListener, DrmManagerClient.OnEventListener, DrmManagerClient.OnInfoListener {

	private final static String TAG = "@@@AmznPRLicMgr";

    private static final String MIME = "application/vnd.ms-playready.media.pyv";
    private static final String STACK_INIT = "EnterPersistentTZMode";
    private static final String STACK_UNINIT = "LeavePersistentTZMode";
    private static final String HEADER_KEY = "Header";
    private static final String RESPONSE_KEY = "Response";
    private static final String EXPIRE_LIC = "AllExpiredLicenses";
    private static final String ALL_LIC = "AllLicenses";


    private Context mContext = null;
    private DrmManagerClient mDrmMgrClient = null;
    private int mDrmSessionID = 0;

    // Flag set when OnErrorListener.onError is called
    private volatile boolean mDrmMgrClientErr = false;

    // Flag set when OnEventListener.onEvent is called with DrmEvent.TYPE_DRM_INFO_PROCESSED
    private volatile boolean mLicenseProcessed = false;

    private static final UUID PLAYREADY_UUID = new UUID(0x9A04F07998404286L, 0xAB92E65BE0885F95L);

    // Flag set when the caller aborts waiting for a license response
	private volatile boolean mUserAbort = false;


	DrmSessionDrmManagerClient(Context context) {

		mContext = context;
		mDrmMgrClient = null;
		mDrmSessionID = 0;
	}

	/**
	 * 
	 * This is the first step in generating a license challenge. It initializes the DRM stack if it is not already initialized 
	 * and enters a state in which the persistent license store can be accessed. 
	 * 
	 * At this point, DRM session ID may be obtained from the string returned by DrmManagerClient.acquireDrmInfo(). 
	 * 
	 * initDrmStackDrmManagerClient is needed once per interaction with caller. 
	 * Caller must call initDrmStackDrmManagerClient() once. uninitDrmStackDrmManagerClient() must be matched.
	 * 
	 * @return returns session ID on success, 0 otherwise
     */
    public int initDrmStackDrmManagerClient() {
        // already initialized
        if (mDrmSessionID != 0) {
            // A nonzero ID means the stack was already entered. Repeated calls return it without
            // sending another request.
            return mDrmSessionID;
        }
        if (mContext == null) {
            return mDrmSessionID;
        }

        initDrmMgrClient();


        // send stack init request
        DrmInfoRequest req = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, MIME);
        req.put(HEADER_KEY, STACK_INIT);
        DrmInfo info = mDrmMgrClient.acquireDrmInfo(req);

        if (info == null) {
            return mDrmSessionID;
        }

        // A reply starting with "8" or "FF" is an error; otherwise characters 4-8 hold the decimal session ID.
        byte[] data = info.getData();
        voLog.i(TAG, "initDrmStack data.length is " + data.length);
        String dataStr = new String(data).trim();
        dataStr = dataStr.toUpperCase();
        // Works on the trimmed, upper-cased reply. On the non-error path the reply must have at
        // least 8 characters, or substring throws.
        if (dataStr.startsWith("8") || dataStr.startsWith("FF")) {
            voLog.e(TAG, "acquireDrmInfo failed to get DRM session ID, error = " + dataStr);
        } else {
            // Example: a reply of "00000042" gives "0042", which becomes session ID 42.
            final String idStr = dataStr.substring(4, 8);
            try {
                int val = Integer.parseInt(idStr);
                // A zero or negative ID is rejected, so 0 keeps meaning "not initialized" and is
                // what the caller receives on failure.
                if (val > 0) {
                    mDrmSessionID = val;
                }
                else {
                    voLog.e(TAG, "Invalid DRM session ID " + idStr);
                }
            } catch (final NumberFormatException ex) {
                voLog.e(TAG, "Invalid DRM session ID " + idStr);
            }
        }

        // reset any earlier abort request
        mUserAbort = false;

        return mDrmSessionID;
    }

    /**
     * Creates the DrmManagerClient and registers the listeners, if not already done.
     * 
     */
    private boolean initDrmMgrClient() {

        if (mDrmMgrClient != null) {
            return true;
        }
        // Listeners are registered before any request, so the callbacks that end the license wait
        // reach this object.
        mDrmMgrClient = new DrmManagerClient(mContext);
        mDrmMgrClient.setOnErrorListener(this);
        mDrmMgrClient.setOnEventListener(this);
        mDrmMgrClient.setOnInfoListener(this);
        return true;
    }

    private boolean uninitDrmMgrClient() {

        if (mDrmMgrClient != null) {
            mDrmMgrClient.release();
            mDrmMgrClient = null;
        }
        return true;
    }

    private byte[] getDebugLicenseChallenge() {

        try {
            File file = new File("/sdcard/license_challenge");
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            fileReader.close();
            return stringBuffer.toString().getBytes();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }



   /**
    *   Leaves the persistent license store mode.
    * 
    * @return 0 on success, error code on failure
    */
   public int uninitDrmStackDrmManagerClient() {

       voLog.i(TAG, "calling uninitDrmStack");
       // Stays 0 when there is no client, no reply, or a reply of any length other than 10.
       int retval = 0; // assume success
       if (mDrmMgrClient != null) {

           DrmInfoRequest req = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, MIME);
           req.put(HEADER_KEY, STACK_UNINIT);
           DrmInfo info = mDrmMgrClient.acquireDrmInfo(req);

           if (info != null) {
               byte[] data = info.getData();
               final int ERR_LEN = 10;
               if (data.length == ERR_LEN) {
                   // Bytes 4 to 7 of a 10-byte reply are combined high byte first. Example: 00 00
                   // 01 02 gives 0x0102 = 258. Java bytes are signed, so a byte of 0x80 or more
                   // adds a negative value.
                   for (int i = 4; i < 8; i++) {
                       if (i > 4) {
                           retval <<= 8;
                       }
                       retval += data[i];
                   }
               }
           }
       }
       // Releases the client whatever the reply was. mDrmSessionID is not cleared here, and init
       // returns early while it is nonzero, so closeSessionDrmManagerClient must run before
       // initializing again.
       uninitDrmMgrClient();
       return retval;
   }

   /**
     * Get the right status for the requested PlayReady header
     * 
     * @param base64PlayReadyHeader A base64 encoded string representing the PlayReady header from the PSSH atom
     * @return The RightsStatus for the requested PlayReady header. DrmStore.RightsStatus may be one of: RIGHTS_VALID, 
     * RIGHTS_EXPIRED, RIGHTS_NOT_ACQUIRED, RIGHTS_INVALID, SECURE_CLOCK_TAMPERED.
     */
    public int checkRightStatusDrmManagerClient(String base64PlayReadyHeader) {

        if (mDrmMgrClient == null) {
            return RIGHTS_INVALID;
        }

        String path = getPRLicPath(base64PlayReadyHeader);
        return mDrmMgrClient.checkRightsStatus(path, DrmStore.Action.PLAY);
    }

    /**
     * 
     * @param playreadyHeader A String containing the base64 encoded PlayReady header.
     * @return A String containing the PlayReady license path for the PlayReady header
     */
    private String getPRLicPath(String playreadyHeader) {

    	String host = "playready://";
    	return host + playreadyHeader + ".playready";
    }

    /**
     * 
     * @param playReadyHeader A String containing the base64 encoded playReady Header
     * @param customData The data string returned from 'getCustomData()' of VOOSMPDrmInfo. 
     * @return The license challenge, or null on failure
     */
    public byte[] generateLicenseChallengeDrmManagerClient(String playReadyHeader, String customData) {

       if (mDrmMgrClient == null) {
           return null; // DRM Manager is not created.
       }

       DrmInfoRequest req = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, MIME);
       req.put(HEADER_KEY, playReadyHeader);
       // PRCustomData is sent only when customData is non-empty.
       if (!TextUtils.isEmpty(customData))
           req.put(PLAYREADY_CUSTOM_DATA_KEY, customData);
       DrmInfo info = mDrmMgrClient.acquireDrmInfo(req);
       if (info == null) {
           return null;
       }
       
       byte[] data = info.getData();


           // a 10-byte reply carries an error code instead of a challenge
           final int ERR_LEN = 10;
           // Any other length is returned whole as the challenge. On an error reply the caller
           // only sees null.
           if (data.length == ERR_LEN) {
               return null;
           }

       return info.getData();
    }

    /**
     * 
     * If this is a successful response, the DRM Manager will convert this license into specific DRM scheme and persist this license.
     * 
     * @return A success or error code as an int . 
     */
    public int processLicenseResponseDrmManagerClient(String licenseResponse) {

        // processDrmInfo reports its result asynchronously,
        // so we'll do a timed wait on the result.

        if (mDrmMgrClient == null) {
            // Drm Manager doen't exists.
            return ERROR_UNKNOWN;
        }
        // processDrmInfo rejects a DrmInfo with empty data. One byte is sent, and the license
        // travels in the Response attribute.
        DrmInfo info = new DrmInfo(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, new byte[1], MIME);
        info.put(RESPONSE_KEY, licenseResponse);


        // Both flags are cleared before processDrmInfo, so a result from an earlier response
        // cannot end this wait.
        mDrmMgrClientErr = false;
        mLicenseProcessed = false;

        int retVal = mDrmMgrClient.processDrmInfo(info);
        // A nonzero return from processDrmInfo is passed back unchanged. Only a zero return starts
        // the wait, and after that ERROR_UNKNOWN stands unless the processed event arrived.
        if (retVal == 0) {
            retVal = ERROR_UNKNOWN;
            int cnt = 4*10;
            // Polls every 50 ms for at most 40 rounds, about 2 seconds. The loop ends early when
            // onError sets the error flag, when onEvent reports TYPE_DRM_INFO_PROCESSED, or when
            // notifyAbortDrmManagerClient is called.
            while (cnt != 0 && !mDrmMgrClientErr && !mLicenseProcessed && !mUserAbort) {
                try {
                    Thread.sleep(50);
                } catch (Exception exc) {
                }
                cnt--;
            }
            // The abort flag is used up here, so the next response waits normally.
            mUserAbort = false;

            // If an error arrives, it wins over a processed event.
            if (!mDrmMgrClientErr && mLicenseProcessed) {
                retVal = 0;
            }
            else if (cnt == 0) {
                voLog.i(TAG, "processDrmInfo timed out");
            }

        }

        return retVal;
    }


    public ContentValues getLicenseDetailsDrmManagerClient(String base64PlayReadyHeader) {
        if (mDrmMgrClient == null) {
            return null;
        }
        String path = getPRLicPath(base64PlayReadyHeader);
        return mDrmMgrClient.getConstraints(path, DrmStore.Action.DEFAULT);
    }

    public int deleteLicenseDrmManagerClient(String base64PlayReadyHeader) {
        DrmProtectionHeader drmHeader = new DrmProtectionHeader(base64PlayReadyHeader);
        // Deletion uses the KID parsed from the header, while the rights and details lookups use
        // the whole header.
        if (drmHeader.isRead()){

            return deleteLicenseInternal(drmHeader.getKID());
        }
        // header could not be parsed
        else{
            return ERROR_UNKNOWN;
        }
    }

    public int deleteAllLicensesDrmManagerClient() {
        return deleteLicenseInternal(ALL_LIC);
    }

    public int deleteExpiredLicensesDrmManagerClient() {
        return deleteLicenseInternal(EXPIRE_LIC);
    }

    public boolean isCryptoSchemeSupportedDrmManagerClient(UUID uuid) {
        // Throws NullPointerException when uuid is null.
        return uuid.equals(PLAYREADY_UUID);
    }

    public void closeSessionDrmManagerClient() {
        // Clears only the cached ID. The client and its listeners stay until
        // uninitDrmStackDrmManagerClient.
        mDrmSessionID = 0;
    }

    public void notifyAbortDrmManagerClient() {
        // Ends the wait in processLicenseResponseDrmManagerClient. initDrmStackDrmManagerClient
        // clears it.
        mUserAbort = true;
    }


    @Override
    public byte[] initDrmStackMediaDrm(String uuid) {
        return new byte[0];
    }

    @Override
    public int uninitDrmStackMediaDrm() {
        return 0;
    }

    @Override
    public int checkRightStatusMediaDrm(String playReadyHeader, LicenseManagerInterface.DRM_TYPE type) {
        return 0;
    }

    @Override
    public byte[] generateLicenseChallengeMediaDrm(String playReadyHeader, String customData, LicenseManagerInterface.DRM_TYPE type, boolean should_store_license) {
        return new byte[0];
    }

    @Override
    public int processLicenseResponseMediaDrm(String licenseResponse, LicenseManagerInterface.DRM_TYPE type) {
        return 0;
    }

    @Override
    public ContentValues getLicenseDetailsMediaDrm(String initdata, LicenseManagerInterface.DRM_TYPE type) {
        return null;
    }

    @Override
    public int deleteLicenseMediaDrm(String initData, LicenseManagerInterface.DRM_TYPE type) {
        return 0;
    }

    @Override
    public int deleteAllLicensesMediaDrm(LicenseManagerInterface.DRM_TYPE type) {
        return 0;
    }

    @Override
    public int deleteExpiredLicensesMediaDrm(LicenseManagerInterface.DRM_TYPE type) {
        return 0;
    }

    @Override
    public boolean isCryptoSchemeSupportedMediaDrm(UUID uuid) {
        return false;
    }

    @Override
    public void closeSessionMediaDrm() {

    }

    @Override
    public void notifyAbortMediaDrm() {

    }

    private int deleteLicenseInternal(String kid) {
        if (mDrmMgrClient == null) {
            return ERROR_UNKNOWN;
        }

        String path = getPRLicPath(kid);
        return mDrmMgrClient.removeRights(path);

    }

	@Override
	public void onInfo(DrmManagerClient client, DrmInfoEvent event) {
        String logTag = "DrmManagerClient onInfo DrmInfoEvent.";
		String msg = "";
        switch (event.getType()) {
        case DrmInfoEvent.TYPE_ALREADY_REGISTERED_BY_ANOTHER_ACCOUNT:
            msg = logTag + "TYPE_ALREADY_REGISTERED_BY_ANOTHER_ACCOUNT";
			voLog.i(TAG, msg);
            break;
        case DrmInfoEvent.TYPE_REMOVE_RIGHTS:
        	msg = logTag + "TYPE_REMOVE_RIGHTS";
			voLog.i(TAG, msg);
        	break;
        case DrmInfoEvent.TYPE_RIGHTS_INSTALLED:
            msg = logTag + "TYPE_RIGHTS_INSTALLED";
			voLog.i(TAG, msg);
            break;
        case DrmInfoEvent.TYPE_WAIT_FOR_RIGHTS:
            msg = logTag + "TYPE_WAIT_FOR_RIGHTS";
			voLog.i(TAG, msg);
            break;
        case DrmInfoEvent.TYPE_ACCOUNT_ALREADY_REGISTERED:
            msg = logTag + "TYPE_ACCOUNT_ALREADY_REGISTERED";
            voLog.i(TAG, msg);
            break;
        case DrmInfoEvent.TYPE_RIGHTS_REMOVED:
            msg = logTag + "TYPE_RIGHTS_REMOVED";
            voLog.i(TAG, msg);
            break;
        default:
            msg = "DrmManagerClient onInfo unknown info " + event;
            voLog.i(TAG, msg);
			break;
        }
	}

	@Override
	public void onEvent(DrmManagerClient client, DrmEvent event) {
        String logTag = "DrmManagerClient onEvent DrmEvent.";
        String msg = "";
        switch (event.getType()) {
        case DrmEvent.TYPE_ALL_RIGHTS_REMOVED:
        	msg = logTag + "TYPE_ALL_RIGHTS_REMOVED";
            voLog.i(TAG, msg);
            break;

        case DrmEvent.TYPE_DRM_INFO_PROCESSED:
            // Together with the error flag, this ends the wait in
            // processLicenseResponseDrmManagerClient.
            mLicenseProcessed = true;
        	msg = logTag + "TYPE_DRM_INFO_PROCESSED";
            voLog.i(TAG, msg);
            break;

        default:
            msg = "DrmManagerClient onEvent unknown event " + event;
            voLog.i(TAG, msg);
            break;
        }

	}

	@Override
	public void onError(DrmManagerClient client, DrmErrorEvent event) {
        String logTag = "DrmManagerClient onError DrmErrorEvent.";
        String msg = "";
        // Set for every error type, including ones not listed below.
        mDrmMgrClientErr = true;
        switch (event.getType()) {
        case DrmErrorEvent.TYPE_NOT_SUPPORTED:
        	msg = logTag + "TYPE_NOT_SUPPORTED";
			voLog.i(TAG, msg);
        	break;
        case DrmErrorEvent.TYPE_OUT_OF_MEMORY:
        	msg = logTag + "TYPE_OUT_OF_MEMORY";
			voLog.i(TAG, msg);
        	break;
        case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION:
        	msg = logTag + "TYPE_NO_INTERNET_CONNECTION";
			voLog.i(TAG, msg);
        	break;

        case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED:
        	msg = logTag + "TYPE_RIGHTS_NOT_INSTALLED";
			voLog.i(TAG, msg);
        	break;
        case DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED:
        	msg = logTag + "TYPE_RIGHTS_RENEWAL_NOT_ALLOWED";
			voLog.i(TAG, msg);
        	break;
        case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
        	msg = logTag + "TYPE_PROCESS_DRM_INFO_FAILED";
			voLog.i(TAG, msg);
        	
        	break;
        case DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED:
        	msg = logTag + "TYPE_REMOVE_ALL_RIGHTS_FAILED";
			voLog.i(TAG, msg);
        	
        	break;
        case DrmErrorEvent.TYPE_ACQUIRE_DRM_INFO_FAILED:
        	msg = logTag + "TYPE_ACQUIRE_DRM_INFO_FAILED";
			voLog.i(TAG, msg);
        	
        	break;
        default:
            msg = "DrmManagerClient onError unknown error" + event;
			voLog.i(TAG, msg);
			break;
        }
	}

}
