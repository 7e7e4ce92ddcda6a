/*
 * Routes each license operation to either the MediaDrm or the DrmManagerClient family of methods
 * on one DrmSessionUnified object. The constructor picks the family once, and every later call
 * branches on the same flag. The stored DRM type is passed only to MediaDrm methods and stays
 * DRM_TYPE_UNKNOWN until setDrmScheme is called.
 */
package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import android.content.ContentValues;
import android.content.Context;
import android.media.UnsupportedSchemeException;

import java.util.UUID;

/**
 * DRMAdapter calls the DRM release specific api like DRMManager and MediaDrm api
 * This is the main class designed for the DRM Adapter pattern.
 *
 */
public class DrmAdapter implements LicenseManagerInterface {
    /**
     * The initializer is always replaced by the constructor argument, so the value chosen at
     * construction holds for the adapter's lifetime.
     */
    private boolean mIsUseMediaDrm = true; //default is use MediaDrm
    DrmSessionUnified unifiedDrm;
    private DRM_TYPE mDrmType = DRM_TYPE.DRM_TYPE_UNKNOWN;

    /**
     * Every method below tests the flag rather than the object's type, so the flag and the session
     * built here must stay paired.
     */
    public DrmAdapter(Context context, boolean isUseMediaDrm) {
        mIsUseMediaDrm = isUseMediaDrm;
        if (mIsUseMediaDrm) {
            unifiedDrm = new DrmSessionMediaDrm(context);
        } else {
            unifiedDrm = new DrmSessionDrmManagerClient(context);
        }
    }

    /**
     * Ignores the flag and always takes the DrmManagerClient init path; the String overload is the
     * MediaDrm counterpart.
     */
    @Override
    public int initDrmStack() {
        return unifiedDrm.initDrmStackDrmManagerClient();
    }

    /**
     * Also ignores the flag; the scheme UUID arrives as a string, and the declared
     * UnsupportedSchemeException is not caught here.
     */
    @Override
    public byte[] initDrmStack(String drmUuidStr) throws UnsupportedSchemeException {
        return unifiedDrm.initDrmStackMediaDrm(drmUuidStr);
    }

    @Override
    public int uninitDrmStack() {
        if (mIsUseMediaDrm) {
            return unifiedDrm.uninitDrmStackMediaDrm();
        } else {
            return unifiedDrm.uninitDrmStackDrmManagerClient();
        }
    }

    /**
     * From here on, each operation forwards to the variant matching the flag and adds mDrmType
     * only on the MediaDrm side.
     */
    @Override
    public int checkRightStatus(String contentId) {
        if (mIsUseMediaDrm) {
            return unifiedDrm.checkRightStatusMediaDrm(contentId, mDrmType);
        } else {
            return unifiedDrm.checkRightStatusDrmManagerClient(contentId);
        }
    }

    @Override
    public byte[] generateLicenseChallenge(String strHeader, String customData) {
        if (mIsUseMediaDrm) {
            return unifiedDrm.generateLicenseChallengeMediaDrm(strHeader, customData, mDrmType);
        } else {
            return unifiedDrm.generateLicenseChallengeDrmManagerClient(strHeader, customData);
        }
    }

    @Override
    public int processLicenseResponse(String response) {
        if (mIsUseMediaDrm) {
            return unifiedDrm.processLicenseResponseMediaDrm(response, mDrmType);
        } else {
            return unifiedDrm.processLicenseResponseDrmManagerClient(response);
        }
    }

    @Override
    public ContentValues getLicenseDetails(String contentID) {
        if (mIsUseMediaDrm) {
            return unifiedDrm.getLicenseDetailsMediaDrm(contentID, mDrmType);
        } else {
            return unifiedDrm.getLicenseDetailsDrmManagerClient(contentID);
        }
    }

    @Override
    public int deleteLicense(String contentID) {
        if (mIsUseMediaDrm) {
            return unifiedDrm.deleteLicenseMediaDrm(contentID, mDrmType);
        } else {
            return unifiedDrm.deleteLicenseDrmManagerClient(contentID);
        }
    }

    @Override
    public int deleteAllLicenses() {
        if (mIsUseMediaDrm) {
            return unifiedDrm.deleteAllLicensesMediaDrm(mDrmType);
        } else {
            return unifiedDrm.deleteAllLicensesDrmManagerClient();
        }
    }

    @Override
    public int deleteExpiredLicenses() {
        if (mIsUseMediaDrm) {
            return unifiedDrm.deleteExpiredLicensesMediaDrm(mDrmType);
        } else {
            return unifiedDrm.deleteExpiredLicensesDrmManagerClient();
        }
    }

    @Override
    public boolean isCryptoSchemeSupported(UUID type) {
        if (mIsUseMediaDrm) {
            return unifiedDrm.isCryptoSchemeSupportedMediaDrm(type);
        } else {
            return unifiedDrm.isCryptoSchemeSupportedDrmManagerClient(type);
        }
    }

    /**
     * Returns nothing, so the backend's outcome is not reported to the caller.
     */
    public void closeSession(){
        if (mIsUseMediaDrm) {
            unifiedDrm.closeSessionMediaDrm();
        } else {
            unifiedDrm.closeSessionDrmManagerClient();
        }
    }

    /**
     * Forwards the abort to the active backend; no scheme is passed, even for MediaDrm.
     */
    public void notifyAbort(){
        if (mIsUseMediaDrm) {
            unifiedDrm.notifyAbortMediaDrm();
        } else {
            unifiedDrm.notifyAbortDrmManagerClient();
        }
    }

    /**
     * Only stores the value, which later MediaDrm-bound calls then read.
     */
    public void setDrmScheme(LicenseManagerInterface.DRM_TYPE drmType) {
        mDrmType = drmType;
    }

}
