package com.telvinex.OSMPPlayerImpl.DRM;

import android.content.ContentValues;

import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOOSMPDRMInit;
import com.telvinex.OSMPPlayer.VOOSMPLicenseRetriever;
import com.telvinex.OSMPPlayer.VOOSMPType;

/**
 * Contract for a DRM license manager: the player sets up the DRM stack, answers DRM init-data
 * events with a license, reads the result through getCustomData, and tears the stack down.
 */
public interface LicenseManagerInterface {
	/*
	 * DRM initialization function.
	 */
	public boolean initDrmStack();

	/*
	 * DRM un-initialization function. All resources used by the license manager should be released.
	 */
	public int uninitDrmStack();

	/*
	 * This function returns the VOOSMPDRMInit built from the acquired license.
	 */
	public VOOSMPDRMInit getCustomData();

	/**
	 * Sets the license retriever used when a license needs to be acquired.
	 * 
	 * @param licenseRetriever
	 *            The license retriever.
	 */
	public VOOSMPType.VO_OSMP_RETURN_CODE setLicenseRetriever(VOOSMPLicenseRetriever licenseRetriever);

	/*
	 * Callback method called with drm init data. This function will call the license retriever to get the license.
	 * 
	 * @param id the callback drm event id
	 * 
	 * @param obj the drm init data
	 */

	public VOOSMPType.VO_OSMP_RETURN_CODE onSyncDrmEvent(VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID id, int param1, int param2, Object obj);

	/**
	 * Rights states of a license. RIGHTS_VALID and ERROR_NONE are both 0, so a result is read
	 * against the method that returned it.
	 */
	public static final int RIGHTS_VALID = 0;
	public static final int RIGHTS_INVALID = 1;
	public static final int RIGHTS_EXPIRED = 2;
	public static final int RIGHTS_NOT_ACQUIRED = 3;
	public static final int ERROR_NONE = 0;
	public static final int ERROR_UNKNOWN = -2000;

	/** Gets the license details.
	 * 
	 * @return The license details if available or null otherwise.
	 */
	public ContentValues getLicenseDetails(String kid);

	/** Deletes the given license. */
	public int deleteLicense(String kid);

	/** Deletes all the licenses. */
	public int deleteAllLicenses();

	/** Deletes the expired licenses. */
	public int deleteExpiredLicenses();
}
