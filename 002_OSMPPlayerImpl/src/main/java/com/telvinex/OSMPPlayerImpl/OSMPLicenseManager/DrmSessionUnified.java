/*
 * Declares one contract for a DRM license session with two parallel method sets, one suffixed
 * DrmManagerClient and one suffixed MediaDrm, so one object can serve either Android DRM path.
 * Both sets cover the same steps: setup, checking rights for a content header, building a license
 * challenge, taking a license response, reading or deleting licenses, testing a scheme UUID,
 * closing and aborting. Only the MediaDrm set takes a LicenseManagerInterface.DRM_TYPE argument,
 * and only its init may throw UnsupportedSchemeException.
 */
package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import android.content.ContentValues;
import android.media.UnsupportedSchemeException;

import java.util.UUID;

public interface DrmSessionUnified {
    /**
     * Rights codes for the int results of the checkRightStatus methods; the values equal those in
     * LicenseManagerInterface, so a result can be compared against either set of constants.
     */
    public final static int RIGHTS_VALID = 0;
    public final static int RIGHTS_INVALID = 1;
    public final static int RIGHTS_EXPIRED = 2;
    public final static int RIGHTS_NOT_ACQUIRED = 3;

    public final static int ERROR_NONE = 0;
    public final static int ERROR_UNKNOWN = -2000;

    public final static String PLAYREADY_CUSTOM_DATA_KEY = "PRCustomData";

    // DrmManagerClient based session
    public int initDrmStackDrmManagerClient();

    public int uninitDrmStackDrmManagerClient();

    public int checkRightStatusDrmManagerClient(String strHeader);

    public byte[] generateLicenseChallengeDrmManagerClient(String strHeader, String customdata);

    public int processLicenseResponseDrmManagerClient(String response);

    public ContentValues getLicenseDetailsDrmManagerClient(String strHeader);

    public int deleteLicenseDrmManagerClient(String strHeader);

    public int deleteAllLicensesDrmManagerClient();

    public int deleteExpiredLicensesDrmManagerClient();

    public boolean isCryptoSchemeSupportedDrmManagerClient(UUID uuid);

    public void closeSessionDrmManagerClient();

    public void notifyAbortDrmManagerClient();

    // MediaDrm based session
    public byte[] initDrmStackMediaDrm(String uuid) throws UnsupportedSchemeException;

    public int uninitDrmStackMediaDrm();

    public int checkRightStatusMediaDrm(String strHeader, LicenseManagerInterface.DRM_TYPE drm_type);

    /**
     * Unlike the DrmManagerClient variant, this one also takes the DRM type, so one session can
     * build challenges for more than one scheme.
     */
    public byte[] generateLicenseChallengeMediaDrm(String strHeader, String customdata, LicenseManagerInterface.DRM_TYPE drm_type);

    public int processLicenseResponseMediaDrm(String response, LicenseManagerInterface.DRM_TYPE drm_type);

    public ContentValues getLicenseDetailsMediaDrm(String strHeader, LicenseManagerInterface.DRM_TYPE drm_type);

    public int deleteLicenseMediaDrm(String strHeader, LicenseManagerInterface.DRM_TYPE drm_type);

    public int deleteAllLicensesMediaDrm(LicenseManagerInterface.DRM_TYPE drm_type);

    public int deleteExpiredLicensesMediaDrm(LicenseManagerInterface.DRM_TYPE drm_type);

    public boolean isCryptoSchemeSupportedMediaDrm(UUID uuid);

    public void closeSessionMediaDrm();

    public void notifyAbortMediaDrm();
}
