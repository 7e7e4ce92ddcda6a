/*
 * Declares one contract with two parallel sets of license calls, one named for DrmManagerClient
 * and one for MediaDrm, so a caller can reach either Android DRM path through a single type. Each
 * set covers the same steps: set up the stack, check rights for a header, build a license
 * challenge, apply a base64 response, read or delete licenses, test a crypto scheme, then close,
 * abort or tear down. The MediaDrm set passes a LicenseManagerInterface.DRM_TYPE to most calls to
 * pick the scheme.
 */
package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import android.content.ContentValues;
import android.media.UnsupportedSchemeException;

import java.util.UUID;

/**
 * This is a common interface of both DrmManagerClient and MediaDrm 
 *
 */
public interface DrmSessionUnified {

    /**
     * Rights status codes; they hold the same values as the matching constants in
     * LicenseManagerInterface, so codes from either type compare directly.
     */
    public static final int RIGHTS_VALID         = 0;
    public static final int RIGHTS_INVALID       = 1;
    public static final int RIGHTS_EXPIRED       = 2;
    public static final int RIGHTS_NOT_ACQUIRED  = 3;
    
    /**
     * ERROR_NONE shares the value 0 with RIGHTS_VALID, so a zero from a rights check reads as
     * both.
     */
    public static final int ERROR_NONE           = 0;
    public static final int ERROR_UNKNOWN        = -2000;

    static final String PLAYREADY_CUSTOM_DATA_KEY = "PRCustomData";
    
    //DrmManagerClient releated
    int  initDrmStackDrmManagerClient();
    int  uninitDrmStackDrmManagerClient();
    int  checkRightStatusDrmManagerClient(String strHeader);
    byte[] generateLicenseChallengeDrmManagerClient(String strHeader, String strCustomdata);
    int  processLicenseResponseDrmManagerClient(String strResponseBase64);
    ContentValues getLicenseDetailsDrmManagerClient(String strHeader);
    int deleteLicenseDrmManagerClient(String strHeader);
    int deleteAllLicensesDrmManagerClient();
    int deleteExpiredLicensesDrmManagerClient();
    boolean isCryptoSchemeSupportedDrmManagerClient(UUID uuid);
    void closeSessionDrmManagerClient();
    void notifyAbortDrmManagerClient();
    
    //MediaDrm releated
    byte[] initDrmStackMediaDrm(String uuid) throws UnsupportedSchemeException;
    int  uninitDrmStackMediaDrm();
    int  checkRightStatusMediaDrm(String strHeader, LicenseManagerInterface.DRM_TYPE drm_type);
    /**
     * Only the MediaDrm challenge call takes a flag for storing the license.
     */
    byte[] generateLicenseChallengeMediaDrm(String strHeader, String strCustomdata, LicenseManagerInterface.DRM_TYPE drm_type, boolean should_store_license);
    int  processLicenseResponseMediaDrm(String strResponseBase64, LicenseManagerInterface.DRM_TYPE drm_type);
    ContentValues getLicenseDetailsMediaDrm(String strHeader, LicenseManagerInterface.DRM_TYPE drm_type);
    int deleteLicenseMediaDrm(String strHeader, LicenseManagerInterface.DRM_TYPE drm_type);
    int deleteAllLicensesMediaDrm(LicenseManagerInterface.DRM_TYPE drm_type);
    int deleteExpiredLicensesMediaDrm(LicenseManagerInterface.DRM_TYPE drm_type);
    boolean isCryptoSchemeSupportedMediaDrm(UUID uuid);
    void closeSessionMediaDrm();
    void notifyAbortMediaDrm();
}
