package com.telvinex.OSMPPlayer;

public interface VOOSMPLicenseRetriever {
    /**
     * Error codes 0 to 3 are consecutive; VOOSMP_ERR_UNKNOWN sits apart at 0x10000000.
     */
    public static final int VOOSMP_ERR_NONE 	     = 0;
    public static final int VOOSMP_ERR_CONNECTION	 = 1;
    public static final int VOOSMP_ERR_SERVER		 = 2;
    public static final int VOOSMP_ERR_CLIENT		 = 3;
    public static final int VOOSMP_ERR_UNKNOWN       = 0x10000000;

	String acquireLicense(String licenseServerUrl, byte[] licenseInfo);
	int getHTTPStatusCode();
	int getErrorCode();
	String getErrorMessage();
}
