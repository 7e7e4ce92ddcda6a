/*
 * Declares the license-manager contract that LicenseManager implements: rights and error codes, a
 * DRM type choice, and calls to set up the DRM stack, check rights for a header, build a
 * challenge, apply a base64 response, read or delete licenses and test a scheme UUID.
 */
package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import android.content.ContentValues;
import android.media.UnsupportedSchemeException;

import java.util.UUID;

/**
 * Interface to the LicenseManager functionality.
 */
public interface LicenseManagerInterface {

    public static final int RIGHTS_VALID         = 0;
    public static final int RIGHTS_INVALID       = 1;
    public static final int RIGHTS_EXPIRED       = 2;
    public static final int RIGHTS_NOT_ACQUIRED  = 3;
    
    public static final int ERROR_NONE           = 0;
    public static final int ERROR_UNKNOWN        = -2000;

    /**
     * DrmSessionUnified's MediaDrm calls take this to select the scheme.
     */
    public static enum DRM_TYPE {
        DRM_TYPE_UNKNOWN,
        DRM_TYPE_PLAYREADY,
        DRM_TYPE_WIDEVINE,
        DRM_TYPE_PLAYREADY_STREAM
    };
    
    int initDrmStack();

    /**
     * Overload taking a scheme string; returns bytes and may throw when the scheme is unsupported.
     */
    byte[] initDrmStack(String uuid) throws UnsupportedSchemeException;
    int uninitDrmStack();
    int checkRightStatus(String strHeader);
    byte[]  generateLicenseChallenge(String strHeader, String strCustomdata, boolean should_store_license);
    int  processLicenseResponse(String strResponseBase64);
    ContentValues getLicenseDetails(String strHeader);
    int deleteLicense(String strHeader);
    int deleteAllLicenses();
    int deleteExpiredLicenses();
    boolean isCryptoSchemeSupported(UUID uuid);

}
