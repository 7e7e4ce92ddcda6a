/*
 * Routes each license-manager operation to one of two DRM session backends, picked by the boolean
 * given to the constructor. That flag decides which backend object is built and which family of
 * backend methods each call uses. Calls on the MediaDrm path also pass the scheme set through
 * setDrmScheme, which stays DRM_TYPE_UNKNOWN until it is called, so the scheme should be set
 * before any of those calls. The two initDrmStack overloads do not look at the flag: each goes to
 * its own backend method.
 */
package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import android.content.ContentValues;
import android.content.Context;
import android.media.UnsupportedSchemeException;

import java.util.UUID;

public class DrmAdapter implements LicenseManagerInterface {
    /**
     * Fixed once the constructor has run: it picks both the backend class that is built and, in
     * every method that checks it, which backend method is called. The default of true is always
     * overwritten by the constructor.
     */
    private boolean mIsUseMediaDrm = true;

    DrmSessionUnified unifiedDrm;

    /**
     * Passed only to MediaDrm-path calls; the DrmManagerClient methods never receive it.
     */
    private DRM_TYPE mDrmType = DRM_TYPE.DRM_TYPE_UNKNOWN;

    public DrmAdapter(Context context, boolean isUseMediaDrm) {
        mIsUseMediaDrm = isUseMediaDrm;
        if (mIsUseMediaDrm)
            unifiedDrm = new DrmSessionMediaDrm(context);
        else
            unifiedDrm = new DrmSessionDrmManagerClient(context);
    }

    @Override
    public int initDrmStack() {
        // Does not consult mIsUseMediaDrm and always runs the DrmManagerClient initialisation, so
        // the caller must pick the overload that matches the mode.
        return unifiedDrm.initDrmStackDrmManagerClient();
    }

    @Override
    public byte[] initDrmStack(String uuid) throws UnsupportedSchemeException {
        // Likewise always runs the MediaDrm initialisation whatever the flag says; the backend can
        // throw UnsupportedSchemeException for the given uuid.
        return unifiedDrm.initDrmStackMediaDrm(uuid);
    }

    @Override
    public int uninitDrmStack() {
        return mIsUseMediaDrm ? unifiedDrm.uninitDrmStackMediaDrm() : unifiedDrm.uninitDrmStackDrmManagerClient();
    }

    @Override
    public int checkRightStatus(String base64DrmHeader) {
        return mIsUseMediaDrm ? unifiedDrm.checkRightStatusMediaDrm(base64DrmHeader, mDrmType)
                : unifiedDrm.checkRightStatusDrmManagerClient(base64DrmHeader);
    }

    @Override
    public byte[] generateLicenseChallenge(String base64DrmHeader, String customData, boolean should_store_license) {
        // should_store_license and mDrmType reach only the MediaDrm backend; the DrmManagerClient
        // branch gets just the header and the custom data.
        return mIsUseMediaDrm ? unifiedDrm.generateLicenseChallengeMediaDrm(base64DrmHeader, customData, mDrmType, should_store_license)
                : unifiedDrm.generateLicenseChallengeDrmManagerClient(base64DrmHeader, customData);
    }

    @Override
    public int processLicenseResponse(String responseData) {
        return mIsUseMediaDrm ? unifiedDrm.processLicenseResponseMediaDrm(responseData, mDrmType)
                : unifiedDrm.processLicenseResponseDrmManagerClient(responseData);
    }

    @Override
    public ContentValues getLicenseDetails(String base64DrmHeader) {
        return mIsUseMediaDrm ? unifiedDrm.getLicenseDetailsMediaDrm(base64DrmHeader, mDrmType)
                : unifiedDrm.getLicenseDetailsDrmManagerClient(base64DrmHeader);
    }

    @Override
    public int deleteLicense(String base64DrmHeader) {
        return mIsUseMediaDrm ? unifiedDrm.deleteLicenseMediaDrm(base64DrmHeader, mDrmType)
                : unifiedDrm.deleteLicenseDrmManagerClient(base64DrmHeader);
    }

    @Override
    public int deleteAllLicenses() {
        return mIsUseMediaDrm ? unifiedDrm.deleteAllLicensesMediaDrm(mDrmType)
                : unifiedDrm.deleteAllLicensesDrmManagerClient();
    }

    @Override
    public int deleteExpiredLicenses() {
        return mIsUseMediaDrm ? unifiedDrm.deleteExpiredLicensesMediaDrm(mDrmType)
                : unifiedDrm.deleteExpiredLicensesDrmManagerClient();
    }

    @Override
    public boolean isCryptoSchemeSupported(UUID cryptoScheme) {
        return mIsUseMediaDrm ? unifiedDrm.isCryptoSchemeSupportedMediaDrm(cryptoScheme)
                : unifiedDrm.isCryptoSchemeSupportedDrmManagerClient(cryptoScheme);
    }

    public void closeSession() {
        if (mIsUseMediaDrm)
            unifiedDrm.closeSessionMediaDrm();
        else
            unifiedDrm.closeSessionDrmManagerClient();
    }

    public void notifyAbort() {
        if (mIsUseMediaDrm)
            unifiedDrm.notifyAbortMediaDrm();
        else
            unifiedDrm.notifyAbortDrmManagerClient();
    }

    public void setDrmScheme(LicenseManagerInterface.DRM_TYPE scheme) {
        // Has an effect only in MediaDrm mode, and only on calls made after it.
        mDrmType = scheme;
    }
}
