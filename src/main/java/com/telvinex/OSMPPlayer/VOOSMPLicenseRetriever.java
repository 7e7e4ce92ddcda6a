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

    /**
     * The same codes under the names the license managers use.
     */
    public static final int SUCCESS                  = VOOSMP_ERR_NONE;
    public static final int HTTP_CONNECTION_ERROR    = VOOSMP_ERR_CONNECTION;
    public static final int HTTP_SERVER_ERROR        = VOOSMP_ERR_SERVER;
    public static final int HTTP_CLIENT_ERROR        = VOOSMP_ERR_CLIENT;
    public static final int ERROR_UNKNOWN            = VOOSMP_ERR_UNKNOWN;

	String acquireLicense(String licenseServerUrl, byte[] licenseInfo);
	int getHTTPStatusCode();
	int getErrorCode();
	String getErrorMessage();

	/**
	 * Asks a running acquireLicense to stop. Retrievers that cannot stop keep this no-op.
	 */
	default void setCancel(boolean cancel) {
	}
}
