/*
 * Implements LicenseManagerInterface as stubs: every method only logs an obsolete-call message at
 * info level under TAG and returns a fixed value. That value is 0 for int methods, null for byte
 * arrays and ContentValues, and false for isCryptoSchemeSupported. Because 0 equals RIGHTS_VALID
 * and ERROR_NONE, a caller that checks those codes sees success even though no DRM work was done.
 */
package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import android.content.ContentValues;
import android.content.Context;

import com.telvinex.OSMPUtils.voLog;

import java.util.UUID;

public class LicenseManager implements LicenseManagerInterface{
    VOOSMPLicenseManager mLicenseManager = null;
    private static final String TAG = "@@@LicenseManager";

    /**
     * Gets the license manager from the VOOSMPLicenseManager factory, passing the caller's
     * context.
     */
    public LicenseManager(Context context){
         mLicenseManager = VOOSMPLicenseManager.newLicenseMangaer(context);
    }

    @Override
    public int initDrmStack() {
        voLog.i(TAG, "calling initDrmStack() is obsoleted!");
        return 0;
    }

    @Override
    public byte[] initDrmStack(String uuid) {
        voLog.i(TAG, "calling initDrmStack() is obsoleted!");
        return null;
    }

    @Override
    public int uninitDrmStack() {
        voLog.i(TAG, "calling uninitDrmStack() is obsoleted!");
        return 0;
    }

    @Override
    public int checkRightStatus(String strHeader) {
        voLog.i(TAG, "calling checkRightStatus() is obsoleted!");
        return 0;
    }

    @Override
    public byte[] generateLicenseChallenge(String strHeader, String customData) {
        voLog.i(TAG, "calling generateLicenseChallenge() is obsoleted!");
        return null;
    }

    @Override
    public int processLicenseResponse(String licenseXML) {
        voLog.i(TAG, "calling generateLicenseChallenge() is obsoleted!");
        return 0;
    }

    @Override
    public ContentValues getLicenseDetails(String strHeader) {
        voLog.i(TAG, "calling getLicenseDetials() is obsoleted!");
        return null;
    }

    @Override
    public int deleteLicense(String strHeader) {
        voLog.i(TAG, "calling deleteLicense() is obsoleted!");
        return 0;
    }

    @Override
    public int deleteAllLicenses() {
        voLog.i(TAG, "calling deleteAllLicenses() is obsoleted!");
        return 0;
    }

    @Override
    public int deleteExpiredLicenses() {
        voLog.i(TAG, "calling deleteExpiredLicenses() is obsoleted!");
        return 0;
    }

    @Override
    public boolean isCryptoSchemeSupported(UUID uuid) {
        voLog.i(TAG, "calling isCryptoSchemeSupported() is obsoleted!");
        return false;
    }
}
