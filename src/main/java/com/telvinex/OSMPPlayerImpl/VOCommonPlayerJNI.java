/*
 * Bridges the Java player to the native "voOSPlayer" library. The static loadJNI must succeed
 * before any native method here can run, and setSubtitlePath checks that flag first. Native code
 * calls back into osmpCallBack, which hands every event, unchanged, to the VOCommonPlayerImpl
 * given to the constructor. nativeContext_ is never written by the Java code here, and isAvailable
 * treats any non-zero value as a live native context. Most members are native declarations;
 * setSubtitlePath and reportAnalyticsData adapt Java arguments before calling them.
 */
package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPUtils.voLoadJNI;
import com.telvinex.OSMPUtils.voLog;

import java.io.File;
import java.io.IOException;

@SuppressWarnings("WeakerAccess")
public class VOCommonPlayerJNI {
    /**
     * Tag used only by the error log in loadJNI when both library lookups fail.
     */
    private static final String TAG ="@@@VOCommonPlayerJNI";

    /**
     * Receives native events through osmpCallBack; set by the constructor and set back to null by
     * destroy.
     */
    private VOCommonPlayerImpl  mPlayerImpl = null;
    /**
     * Static, so one successful load serves every instance; once true it stays true, because
     * loadJNI returns early and nothing here resets it.
     */
    @SuppressWarnings("unused")
    public static boolean mJNILoaded = false;

    /**
     * Only read by Java code here, in isAvailable; zero means there is no native context.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    private long nativeContext_ = 0;//for native

    /**
     * Only stores the player reference; it neither loads the library nor calls nativeInit.
     */
    public VOCommonPlayerJNI(VOCommonPlayerImpl playerImpl)
    {
        mPlayerImpl = playerImpl;
    }

    /**
     * Drops only the Java reference to the player; the native side is not released here, which
     * needs a separate nativeDestroy call.
     */
    public void destroy()
    {
        mPlayerImpl = null;
    }

    /**
     * Reports whether native code has filled in nativeContext_, since the Java side only ever
     * holds the initial zero.
     */
    public boolean isAvailable()
    {
        return (0 != nativeContext_);
    }

    /**
     * Library name used by the fallback lookup in loadJNI after the path-only lookup fails.
     */
    private static final String LIB_NAME = "voOSPlayer";
    /**
     * OSMP JNI call back function. all OSMP event from native API will be transferred
     * to java Wrapper API
     *
     * @param nID Event ID
     * @param nParam1 Parameter 1
     * @param nParam2 Parameter 2
     * @param pObj Parameter Object
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    private void osmpCallBack(int nID, long nParam1, long nParam2, Object pObj)
    {
        // Passes all four arguments through untouched, so the event ID and parameter meanings are
        // defined entirely by onVOEventInternal and the native caller.
        mPlayerImpl.onVOEventInternal(nID, nParam1, nParam2, pObj);
    }

    public int setSubtitlePath(String urlStr) {
        // The native calls below would fail without a loaded library, so the JNI error code's
        // value is returned instead.
        if (!mJNILoaded) return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        String urlLow=urlStr.toLowerCase();
        // An empty path returns 0 at once, with neither native parameter set.
        if (urlStr.length()<=0) return 0;
        if (urlLow.startsWith("file:///")) urlStr=urlStr.substring(7);
        try {
            // The temp file exists only to find the temp directory, so it is deleted at once.
            File fl = File.createTempFile("subtitle_downloaded", ".sdld");
            fl.delete();
            String filePath = fl.getPath();
            // For a temp path such as "/data/cache/subtitle_downloaded42.sdld" this leaves
            // "/data/cache"; when the last slash is at index 0 or absent, the path is passed on
            // whole.
            int lastSlash = filePath.lastIndexOf("/");
            if (lastSlash > 0) {
                filePath=filePath.substring(0,lastSlash);
            }
            // temporary directory for downloaded subtitles
           nativeSetParam(110L,
                    filePath
            );
        }
        catch(IOException e) {
            // When the temp file cannot be created, the download directory is not set, but the
            // subtitle path below is still sent.
            e.printStackTrace();
        }
        // subtitle file path
        return nativeSetParam(111L,
                urlStr
        );
    }
    //jni call functions
    protected native int nativeInit(int playerEngine, Object initParam);
    /**
     * These declarations bind to the library loaded by loadJNI; calling any of them before a
     * successful load throws UnsatisfiedLinkError.
     */
    protected native int nativeDestroy();
   
    protected native int nativeSetView(Object nativeObj);
    protected native int nativeSetViewSize(int width, int height);
    
    protected native int nativeOpen(String source, int nFlag, int nSourceType, Object openParam, Object surface);
    protected native int nativePrepare(String source, Object autoParam);
    protected native int nativeOpenSource(long context, int isAsync);
    protected native int nativeClose();
    protected native int nativePreloadSource();

    protected native int nativeStart();
    protected native int nativePause();
    protected native int nativeStop();

    /**
     * The position setters take and return long millisecond-style values, while most other setters
     * return an int code.
     */
    protected native long nativeSetPosition(long nPos);
    protected native long nativeSetMinPosition(long nPos);
    protected native long nativeSetMaxPosition(long nPos);
    protected native long nativeSetUTCPosition(long nUTCTime);
   
    protected native int nativeMute();
    protected native int nativeUnmute();
    protected native int nativeSuspend(boolean bResumePicture);
    protected native  int  nativeResume();
    
    protected native int nativeSetLicenseContent(byte[] strContent);
    protected native int nativeSetLicenseFilePath(String strPath);
    protected native int nativeSetPreAgreedLicense(String strLicenseKey);
    
    protected native int nativeSetParam(long nParamID, Object pParam);
    protected native Object  nativeGetParam(long nParamID, Object pParam);
    
    protected native long nativeGetDuration();
    protected native long nativeGetPosition();
    protected native long nativeGetMinPosition();
    protected native long nativeGetMaxPosition();
    
    protected native int  nativeGetAudioCount();
    protected native int  nativeGetVideoCount();
    protected native long  nativeGetUTCPosition();
   
    protected native int nativeEnablePCMOutput(boolean bEnable);

    protected native int nativeEnableAudioEffect(boolean bEnable);
    protected native int	nativeEnableAudioDecoderLibrary(int libType, boolean bEnable);
    protected native Object nativeGetAudioProperty(int index);
    protected native Object nativeGetVideoProperty(int index);
    protected native Object nativeGetSubtitleProperty(int trackindex);
    protected native int nativeSetAudioEffectEndpointType(int type);
    protected native int	nativeEnableDeblock(boolean bEnable);

    protected native int nativeSetDeviceCapabilityByFile(String pathofCapabilityFile);

    protected native int nativeSetInitialBufferingTime(int nTime);

    protected native boolean  nativeIsAudioAvailable (int nStream);
    protected native boolean  nativeIsVideoAvailable(int nStream);
    
    protected native Object nativeGetPlayingAsset();
    protected native boolean nativeIsLiveStreaming();
    protected native  Object nativeGetCurrentSelection();   
   
    protected native  int nativeSetMaxBufferingTime(int nTime);
    protected native  int nativeSetPlaybackBufferingTime(int nTime);

   
    protected native int nativeEnableRTSPOverHTTP(boolean bEnable);
    protected native int nativeSetRTSPConnectionType(int nType);
    protected native int nativeSetRTSPConnectionPort(Object pParameter);
    
    protected native int nativeGetPlayerStatus();
    protected native int nativeGetPlayerState();
    
    protected native float nativeGetAnalyticsFPS();
    protected native int nativeEnableAnalytics(int nPeriod);
    protected native Object nativeGetAnalytics(Object filter);
    protected native int nativeEnableAnalyticsDisplay(int nPeriod);
    protected native int nativeSetAnalyticsDisplayType(int nType);

    protected native void nativeOnLog(int nPriority,String strTag, String strMessage);
    protected native String nativeGetDRMUniqueIdentifier();
    protected native String nativeGetVersion(int nModule);
    protected native Object nativeGetSEIInfo(long nTimeStamp, int nType);
    protected native boolean nativeIsOutputControlActive(int nType);
    protected native boolean nativeIsOutputControlEnforce(int nType);

    protected native int nativeStartSEINotification(int nInterval);
    protected native int nativeStopSEINotification();
    protected native int nativeUpdateSourceURL(String strSourceURL);
    protected native int nativeStartAnalyticsNotification(int nInterval, Object pParameter);
    protected native int nativeStopAnalyticsNotification();
    protected native int nativeSetInitialBitrate(int nBitrate);
    protected native int nativeSetZoomMode(int nMode, int[] pODRect);

    protected native int nativeEnableLiveStreamingDVRPosition(boolean bEnable);

    protected native int nativeSetDRMLibrary(String strDRMFileName, String strType);

    protected native int nativeSetDRMVerificationInfo(Object sParameter);

    protected native int nativeSetDRMUniqueIdentifier(String strID);

    protected native int nativeEnableAudioStream(boolean bEnable);
    protected native int nativeEnableVideoStream(boolean bEnable);

    protected native int nativeEnableLowLatencyVideo(boolean bEnable);

    protected native int nativeSetAudioPlaybackSpeed(float fSpeed);
    protected native int nativeSetPresentationDelay(int nDelay);
    protected native int nativeEnableSEI(int nFlag);
    protected native int nativeSetPDConnectionRetryCount(int nCount);
    protected native int nativeEnableCPUAdaptation(boolean bEnable);

    protected native int nativeSetBitrateThreshold(int nMinBitrate, int nMaxBitrate);
    protected native int nativeSetSegmentDownloadRetryCount(int nCount);
    protected native int nativeEnableDolbyLibrary(boolean bEnable);

    protected native Object nativeGetRTSPStatistics();
    protected native int nativeSetRTSPOverHTTPConnectionPort(int nPort);
    protected native int nativeSetRTSPMaxSocketErrorCount(int nCount);
    protected native int nativeSetRTSPConnectionTimeout(int nTimeout);

    protected native int nativeSetHTTPVerificationInfo(Object sParameter);
    protected native int nativeSetHTTPHeader(String strHeader, String strValue);
    protected native int nativeSetHTTPProxy(Object sParameter);
    protected native int nativeSetHTTPRetryTimeout(int nTimeout);
    protected native int nativeEnableHTTPGzipRequest(boolean bEnable);

    protected native int nativeGetSubtitleCount();
    protected native int nativeSelectVideo(int nIndex);
    protected native int nativeSelectAudio(int nIndex);
    protected native int nativeSelectSubtitle(int nIndex);
    protected native boolean nativeIsSubtitleAvailable(int nIndex);
    protected native int nativeCommitSelection();
    protected native int nativeClearSelection();

    protected native int nativeGetNumberOfCores();

    protected native boolean nativeHasNeon();

    protected native long nativeGetMaxCPUFrequency();

    protected native int nativeGetDownloadStatus(int downloadStatus);

    protected native int nativeGetValidBufferDuration();

    protected native int nativeSetDRMFilePath(String strPath);

    protected native int nativeEnableAnalyticsFoundation(boolean bEnable);
    protected native int nativeSetAnalyticsFoundationCUID(String cuid);
    protected native String nativeGetAnalyticsExportPacket();
    protected native int nativeEnableAnalyticsExportEvent();

    protected native int native_Analytics_Report(int type, Object param1, Object param2, Object param3);

    protected native int nativeSetHWDecoderMaxResolution(int width, int height);

    protected native int nativeSetPlayIFrameOnly(boolean bEnable, float dIFramePlaybackRate);
    protected native boolean nativeCanPlayIframeOnly();

    protected native int nativeEnableAnalyticsAgent(boolean bEnable);

    protected native int nativeSetAnalyticsAgentCUID(String strCUID);

    protected native int nativeSetURLQueryString(String strQueryString);
    protected native int nativeAddConfiguration(String strConfiguration);

    /**
     * The spherical view calls take yaw, pitch and FOV as floats, the same quantities
     * VOOSMPSphericalVideoView exposes through getRotation and getFOV.
     */
    protected native int nativeEnableCardBoardVideo(boolean bEnable);
    protected native int nativeEnableSphericalVideo(boolean bEnable);
    protected native int nativeEnableCubemapVideo(boolean bEnable);
    protected native int nativeSetSphericalVideoView(float yaw, float pitch, float fov);

    protected native int nativeEnableDRMOfflineMode(boolean bEnable);

    protected native int nativeSetAnalyticsAgentAppID(String strAppID);
    protected native int nativeSetHDCPPolicy(int nPolicy);
    protected native int nativeSetPreference(int nPreference);

    protected native int nativeAddAnalyticsInfo(String strType, String strData);
    protected native int nativeEnableAntiMirror(boolean bEnable);

    protected native int nativeSetThumbnailURI(String strURI);
    protected native boolean nativeIsThumbnailAvailable();
    /**
     * Requests nCount thumbnails between startTime and endTime at nInterval spacing; the result is
     * an int code, so the thumbnails themselves do not come back from this call.
     */
    protected native int nativeRequestThumbnails(long startTime, long endTime, int nCount, long nInterval);
    protected native int nativeSetThumbnailMaxHeight(int nHeight);

    /**
     * Converts the subtype enum to its int value and forwards the three objects as they are;
     * unlike setSubtitlePath it does not check mJNILoaded first.
     */
    public int reportAnalyticsData(VOOSAnalytics.VOAC_EVENT_SUBTYPE type, Object param1, Object param2, Object param3){
        return native_Analytics_Report(type.getValue(), param1, param2, param3);
    }

    /**
     * Idempotent: after the first success every later call returns true without touching the file
     * system.
     */
    public static boolean loadJNI(@SuppressWarnings("SameParameterValue") String libraryPath) {
        if (mJNILoaded) return mJNILoaded;
        // The library is first looked up through libraryPath alone.
        mJNILoaded = voLoadJNI.loadOneLibInPath(libraryPath);
        if (mJNILoaded) return mJNILoaded;
        // Second attempt, combining the same path with LIB_NAME, made only when the path-only
        // lookup failed.
        mJNILoaded = voLoadJNI.loadProductLib(libraryPath, LIB_NAME);
        if(!mJNILoaded){
            // Failure is logged but not thrown; callers learn of it only from the false return and
            // the flag.
            voLog.e(TAG,"Fail to load JNI library");
        }
        return mJNILoaded;
    }

    protected native int nativeEnableSubtitle(boolean enableSubtitle);

    protected native int nativeSetSubtitleFontColor(int nColor);
    protected native int nativeSetSubtitleFontOpacity(int nTransparency);

    protected native int nativeSetSubtitleFontSizeScale(int nScale);
    protected native int nativeSetSubtitleImageSizeScale(int nScale);

    protected native int nativeSetSubtitleFontBackgroundColor(int nColor);
    protected native int nativeSetSubtitleFontBackgroundOpacity(int nTransparency);

    protected native int nativeSetSubtitleWindowBackgroundColor(int nColor);
    protected native int nativeSetSubtitleWindowBackgroundOpacity(int nTransparency);

    protected native int nativeSetSubtitleFontItalic(boolean bEnable);
    protected native int nativeStSubtitleFontBold(boolean bEnable);
    protected native int nativeSetSubtitleFontUnderline(boolean bEnable);
    protected native int nativeSetSubtitleFontName(String strFontName);

    protected native int nativeSetSubtitleFontEdgeType(int nType);
    protected native int nativeSetSubtitleFontEdgeColor(int nColor);
    protected native int nativeSetSubtitleFontEdgeOpacity(int nTransparency);

    protected native int nativeSetSubtitleBoundingBox(int nStartX, int nStartY, int nWidth, int nHeight);
    protected native int nativeSetSubtitleTrim(String strTrim);
    protected native int nativeResetSubtitleParameter();

    /**
     * Renders strSubtitle into the object passed as pbBitmap, which lets subtitle styling be
     * previewed apart from playback.
     */
    protected native int nativePreviewSubtitle(String strSubtitle, Object pbBitmap);

    protected native int nativeEnableSubtitleAutoAdjustment(boolean bEnable);
    protected native int nativeSetSubtitleGravity(int nH, int nV);

    /**
     * Takes the same start and end positions, in milliseconds, as
     * VOCommonPlayerClientDVR.enableClientSideDVR, which covers the rolling window behind the live
     * point.
     */
    protected native int nativeEnableClientDVR(long startPosition, long endPosition);
    protected native int nativeDisableClientDVR();
 }
