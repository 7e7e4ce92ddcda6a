/*
 * Answers every LicenseManagerInterface call with a fixed value and never touches a DRM stack.
 * Each method writes an "obsoleted" message only when voLog.enablePrintLog() is true, then returns
 * 0, null or false. The constructor builds a VOOSMPLicenseManager from the given Context.
 */
package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import android.content.ContentValues;
import android.content.Context;

import com.telvinex.OSMPUtils.voLog;

import java.util.UUID;

/**
 * This class implements the LicenseManagerInterface.
 * All of its methods are obsolete; they only log and return default values.
 */
public class LicenseManager implements LicenseManagerInterface   
{
    /**
     * Package-private and not final, so other classes in this package can read or replace it.
     */
    VOOSMPLicenseManager mLicenseManager = null;
    private static final String TAG  = "@@@LicenseManager";
    
    /**
     * Hands the Context to the VOOSMPLicenseManager factory.
     */
    public LicenseManager(Context context) {
        mLicenseManager = VOOSMPLicenseManager.newLicenseManager(context);
    }

    @Override
    public int initDrmStack() {
        if(voLog.enablePrintLog())
            voLog.i(TAG, "calling initDrmStack() is obsoleted!");
        // Zero equals ERROR_NONE, so callers read this as success.
        return 0; 
    }
    
    /**
     * This override drops the interface's throws clause, which Java allows; code holding a
     * LicenseManager reference need not catch UnsupportedSchemeException, but code going through
     * the interface still must.
     */
    @Override
    public byte[] initDrmStack(String uuid) {
        if(voLog.enablePrintLog())
            voLog.i(TAG, "calling initDrmStack() is obsoleted!");
        return null;
    }

    @Override
    public int uninitDrmStack() {
        if(voLog.enablePrintLog())
            voLog.i(TAG, "calling uninitDrmStack() is obsoleted!");
        return 0; 
    }

    @Override
    public int checkRightStatus(String strHeader) {
        if(voLog.enablePrintLog())
            voLog.i(TAG, "calling checkRightStatus() is obsoleted!");
        // Zero equals RIGHTS_VALID, so any header, null included, is reported as having valid
        // rights.
        return 0; 
    }

    @Override
    public byte[] generateLicenseChallenge(String strHeader,
            String strCustomdata, boolean should_store_license)
    {
        if(voLog.enablePrintLog())
            voLog.i(TAG, "calling generateLicenseChallenge() is obsoleted!");
        // A caller that sends the challenge to a license server gets null here and has to test for
        // it.
        return null; 
    }

    @Override
    public int processLicenseResponse(String strResponseBase64) {
        if(voLog.enablePrintLog())
            voLog.i(TAG, "calling processLicenseResponse() is obsoleted!");
        return 0; 
    }

    @Override
    public ContentValues getLicenseDetails(String strHeader) {
        if(voLog.enablePrintLog())
            voLog.i(TAG, "calling getLicenseDetials() is obsoleted!");
        // Null rather than an empty ContentValues, so readers of the details must check before
        // use.
        return null; 
    }

    @Override
    public int deleteLicense(String strHeader) {
        if(voLog.enablePrintLog())
            voLog.i(TAG, "calling deleteLicense() is obsoleted!");
        return 0; 
    }

    @Override
    public int deleteAllLicenses() {
        if(voLog.enablePrintLog())
            voLog.i(TAG, "calling deleteAllLicenses() is obsoleted!");
        return 0; 
    }

    @Override
    public int deleteExpiredLicenses() {
        if(voLog.enablePrintLog())
            voLog.i(TAG, "calling deleteExpiredLicenses() is obsoleted!");
        return 0; 
    }

    @Override
    public boolean isCryptoSchemeSupported(UUID uuid) {
        if(voLog.enablePrintLog())
            voLog.i(TAG, "calling isCryptoSchemeSupported() is obsoleted!");
        // False for every UUID, so callers treat each scheme as unsupported.
        return false; 
    }

}
