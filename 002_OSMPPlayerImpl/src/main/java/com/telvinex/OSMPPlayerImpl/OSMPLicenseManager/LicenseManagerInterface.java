/*
 * Declares the single-path license-manager contract: rights and error codes, a DRM_TYPE enum and
 * methods with no DRM-path suffix. The RIGHTS_ and ERROR_ values equal those in DrmSessionUnified,
 * and DRM_TYPE is the argument taken by that interface's MediaDrm methods.
 */
package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import android.content.ContentValues;
import android.media.UnsupportedSchemeException;

import java.util.UUID;

public interface LicenseManagerInterface {

    final static int RIGHTS_VALID = 0;
    final static  int RIGHTS_INVALID = 1;
    final static  int RIGHTS_EXPIRED = 2;
    final static  int RIGHTS_NOT_ACQUIRED = 3;

    final static  int ERROR_NONE = 0;
    final static int ERROR_UNKNOWN = -2000;

    /**
     * DRM_TYPE_UNKNOWN gives a value for a scheme that is neither PlayReady nor Widevine.
     */
    public enum DRM_TYPE{
        DRM_TYPE_UNKNOWN,
        DRM_TYPE_PLAYREADY,
        DRM_TYPE_WIDEVINE
    }
    public int initDrmStack();

    public byte[] initDrmStack(String uuid)  throws UnsupportedSchemeException;

    public int uninitDrmStack();

    public int checkRightStatus(String strHeader);

    public byte[] generateLicenseChallenge(String strHeader, String customdata);

    public int processLicenseResponse(String response);

    public ContentValues getLicenseDetails(String strHeader);

    public int deleteLicense(String strHeader);

    public int deleteAllLicenses();

    public int deleteExpiredLicenses();

    public boolean isCryptoSchemeSupported(UUID uuid);

}
