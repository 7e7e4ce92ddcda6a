/*
 * Bridges a native media player, reached through VOCommonPlayerJNI, to the Java side. It routes
 * view and surface changes, audio rendering, decoder and DRM setup, display output control and
 * device events into native parameter calls, and carries native callbacks back to the app
 * listener. Native callbacks enter through onVOEventInternal, where CheckCallBackParam and per-ID
 * code turn Parcel payloads into objects; most are then posted to EventHandler, which converts
 * some into public types and calls sendVOEvent. setParameter is the one dispatcher that repacks
 * typed parameters into primitive arrays, or handles them in Java, before nativeSetParam. The
 * lifecycle methods share mView, mSurface and mSurfaceHolder: init supplies the context and
 * library path that open and the brightness methods use, a view or surface must be set before
 * start, and destroy tears the helpers down under mutex_.
 */
package com.telvinex.OSMPPlayerImpl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.provider.Settings;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.telvinex.OSMPOutputControl.voOSDisplayManager;
import com.telvinex.OSMPOutputControl.voOSOutputControlServer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_SRC_CUSTOMERTAGID;
import com.telvinex.OSMPPlayer.VOOSMPAnalyticsExportListener;
import com.telvinex.OSMPPlayer.VOOSMPChunkInfo;
import com.telvinex.OSMPPlayer.VOOSMPDRMInit;
import com.telvinex.OSMPPlayer.VOOSMPDrmLicenseManager;
import com.telvinex.OSMPPlayer.VOOSMPHTTPDownloadFailure.VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPPlaylistData;
import com.telvinex.OSMPPlayer.VOOSMPSessionData;
import com.telvinex.OSMPPlayer.VOOSMPSphericalVideoView;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_AD_RESUME_MODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DECODER_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RENDER_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SCREEN_BRIGHTNESS_MODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;
import com.telvinex.OSMPPlayerImpl.OSMPLicenseManager.VOOSMPLicenseManager;
import com.telvinex.OSMPRender.voAudioRender;
import com.telvinex.OSMPRender.voVSyncHelper;
import com.telvinex.OSMPSubTitle.VOSubtitleRender;
import com.telvinex.OSMPUtils.VOHdmiCapableChangeListener;
import com.telvinex.OSMPUtils.VOSupportEncoding;
import com.telvinex.OSMPUtils.voBluetoothManager;
import com.telvinex.OSMPUtils.voCustomerTagWrap;
import com.telvinex.OSMPUtils.voDRMHelper;
import com.telvinex.OSMPUtils.voID3Container;
import com.telvinex.OSMPUtils.voID3ContainerImpl;
import com.telvinex.OSMPUtils.voLog;
import com.telvinex.OSMPUtils.voOSAudioFormat;
import com.telvinex.OSMPUtils.voOSAudioFormatImpl;
import com.telvinex.OSMPUtils.voOSAudioRenderFormat;
import com.telvinex.OSMPUtils.voOSChunkInfo;
import com.telvinex.OSMPUtils.voOSChunkInfoImpl;
import com.telvinex.OSMPUtils.voOSChunkSampleImpl;
import com.telvinex.OSMPUtils.voOSConnectPortInfoImpl;
import com.telvinex.OSMPUtils.voOSDRMInit;
import com.telvinex.OSMPUtils.voOSHTTPHeader;
import com.telvinex.OSMPUtils.voOSIOFailedDesc;
import com.telvinex.OSMPUtils.voOSIOFailedDescImpl;
import com.telvinex.OSMPUtils.voOSLoadAudioCodec;
import com.telvinex.OSMPUtils.voOSMPDRM;
import com.telvinex.OSMPUtils.voOSPCMBufferImpl;
import com.telvinex.OSMPUtils.voOSPerformanceData;
import com.telvinex.OSMPUtils.voOSPlaylistDataImpl;
import com.telvinex.OSMPUtils.voOSRect;
import com.telvinex.OSMPUtils.voOSRectImpl;
import com.telvinex.OSMPUtils.voOSSEIPicTiming;
import com.telvinex.OSMPUtils.voOSSEIPicTimingImpl;
import com.telvinex.OSMPUtils.voOSSEIUserDataImpl;
import com.telvinex.OSMPUtils.voOSSessionDataImpl;
import com.telvinex.OSMPUtils.voOSSrcBAThreshold;
import com.telvinex.OSMPUtils.voOSTimedTag;
import com.telvinex.OSMPUtils.voOSTimedTagImpl;
import com.telvinex.OSMPUtils.voOSType;
import com.telvinex.OSMPUtils.voOSType.VOOSMP_AUDIO_CODINGTYPE;
import com.telvinex.OSMPUtils.voOSType.VOOSMP_OUTPUT_CONTROL_TYPE;
import com.telvinex.OSMPUtils.voOSType.VOOSMP_SEI_EVENT_FLAG;
import com.telvinex.OSMPUtils.voOSVideoPerformance;
import com.telvinex.OSMPUtils.voUnifyDecoderManager;
import com.telvinex.OSMPUtils.voVideoViewController;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Serves as the callback target for the ID3 container, audio render, video view controller, output
 * control server, Bluetooth manager, HDMI capability listener and unified decoder manager. The
 * constructor registers it with the audio render, view controller and decoder manager. init
 * registers it with the ID3 container, Bluetooth manager and HDMI listener, and initOutputControl
 * registers it with the output control server.
 */
public class VOCommonPlayerJavaImpl implements voCustomerTagWrap.onID3Listener,
        voAudioRender.onAudioRenderListener,
        com.telvinex.OSMPUtils.voVideoViewController.onViewChangeListener,
        com.telvinex.OSMPOutputControl.voOSOutputControlServer.onOutputControlListener,
        voBluetoothManager.onStatusChangeListener,
        VOHdmiCapableChangeListener.Listener,
        voUnifyDecoderManager.onUnifyDecoderListener
{
    private static final String TAG = "@@@VOCommonPlayerJavaImpl";
    /**
     * Owning player facade. The HDMI and Bluetooth paths query its state and pause, seek and
     * restart through it, and several methods treat null as not initialized. destroy sets it to
     * null, after which those methods return VO_OSMP_ERR_UNINITIALIZE, null or -1.
     */
    private VOCommonPlayerImpl mPlayer = null;
    private VOCommonPlayerJNI mJNI = null;
    /**
     * Created by init and handed to native under parameter 0x11004. setViewInMainThread binds it
     * to each new view, and setParameter detaches it from the view when ID 58 arrives.
     */
    private VOSubtitleRender mSubtitleRender = null;
    /**
     * Second subtitle render, created only by CreateAnalytics and registered under 0x11005; it
     * follows view changes the same way mSubtitleRender does.
     */
    private VOSubtitleRender mAnaRender = null;
    /**
     * destroy holds it for its whole teardown, and trylockAndSendSyncEvent tries it with a 100 ms
     * timeout, so a synchronous event cannot reach mEventListener while destroy is clearing it.
     */
    private final ReentrantLock mutex_= new ReentrantLock();
    private voOSOutputControlServer mOutputControlServer = null;
    /**
     * Takes video size, destination box, zoom, spherical and view-change input; destroy releases
     * it and sets the field to null.
     */
    private voVideoViewController mVideoViewCtrl = new voVideoViewController();
    
    /**
     * Created only by setDRMAdapter when libDrm is true; destroy calls destoryDRM on mDrmHandle
     * only when m_bCreateDRMSuccess is set.
     */
    private voOSMPDRM mDRMWrap = null;
    private Long     mDrmHandle = null;
    
    private VOCommonPlayerListener mEventListener = null;
    /**
     * Bound in the constructor to the constructing thread's looper, or to the main looper when
     * that thread has none. Posted native events, deferred view updates and Bluetooth switches all
     * run on that looper's thread. destroy clears its queue and sets it to null.
     */
    private VOCommonPlayerJavaImpl.EventHandler mEventHandler;
    /**
     * Private what-code that onSendID3Event uses to post a customer tag; EventHandler consumes it
     * before the generic forwarding.
     */
    private static final int messageCustomerTag = 0xF0F00002;

    /**
     * Starts as a no-op listener so EventHandler can call it for message 0x05000004 before any app
     * listener is set; setAnalyticsExportListener replaces it.
     */
    private VOOSMPAnalyticsExportListener mAnalyticsExportListener = new NullAnalyticsExportListener();
    private static final class NullAnalyticsExportListener implements VOOSMPAnalyticsExportListener
    {
        @Override
        public void onVOAnalyticsEvent()
        {
        }
    }

    /**
     * Created by CreateAnalytics. start and stop start and stop it when it exists, and
     * DestroyAnalytics uninitializes it and clears the field.
     */
    private VOOSAnalytics mAnalytics;
    private View mView;
    /**
     * Black full-size overlay added to the playback view's parent while output is blocked; it is
     * kept between uses and cleared only by destroy.
     */
    private View mBlockOutputView;
    /**
     * Comes from a SurfaceView's holder, from setSurface, or is created here over a TextureView's
     * SurfaceTexture. Only that last kind is released by this class, in setViewInSubThread and
     * open.
     */
    private Surface mSurface;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Last size reported by VIDEO_SIZE_CHANGED in onVOEventInternal, which also passes it to
     * mVideoViewCtrl.
     */
    private int mWidthVideo;
    private int mHeightVideo;
    private voAudioRender mAudioRender;
    /**
     * Single instance reused by onGetAudioFormat, which overwrites its fields on each call.
     */
    private voOSAudioFormatImpl mAudioFormat;
    private int mvlRC = 0;
    private Context mContext;
    /**
     * Receives customer-tag callbacks from onVOEventInternal, calls back onSendID3Event, and
     * answers thumbnail lookups; stop, seek and destroy reset it.
     */
    private final voID3Container mID3Container = new voID3ContainerImpl();
    private voUnifyDecoderManager mUnifyDecoderManager = new voUnifyDecoderManager();

    /**
     * Private what-codes for EventHandler: a deferred setViewInMainThread, a code consumed without
     * action, and a Bluetooth output switch posted by SetParam.
     */
    private static final int messageSetView = 0xF0F00009;
    private static final int messageCCSetView = 0xF0F0000D;
    private static final int messageBluetooth = 0xF0F0000F;
    /**
     * Decoder bit mask; it holds software video plus software audio until open overwrites it from
     * the open parameters.
     */
    private int mCodeType = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue()
                                | VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();
    /**
     * Engine chosen in init; open applies setCodeType only for VO_OSMP_VOME2_PLAYER.
     */
    private VO_OSMP_PLAYER_ENGINE mPlayerType = null;
    /**
     * Library path from init, passed to the built-in license manager in open and to the DRM
     * wrapper in setDRMAdapter.
     */
    private String mLibPath = null;
    private VO_OSMP_RENDER_TYPE m_RenderType;
    public long mNativeContextAudio = 0;
    /**
     * These are ordinal positions of the coding types, not their getValue codes. The AC3 and E-AC3
     * parameter keys in onHdmiConnectChanged and setParameter are likewise built from ordinal()
     * ORed with 0x200000.
     */
    private static final int RENDER_FORMAT_PCM =
            voOSType.VOOSMP_AUDIO_CODINGTYPE.VOOSMP_AUDIO_CodingPCM.ordinal();
    private static final int RENDER_FORMAT_AC3 =
            voOSType.VOOSMP_AUDIO_CODINGTYPE.VOOSMP_AUDIO_CodingAC3.ordinal();
    private static final int RENDER_FORMAT_EAC3 =
            voOSType.VOOSMP_AUDIO_CODINGTYPE.VOOSMP_AUDIO_CodingEAC3.ordinal();
    /**
     * License manager from the last open. When it is the built-in VOOSMPLicenseManager type, open
     * swaps in a new instance, and close, prepare and destroy give it special handling.
     */
    private VOOSMPDrmLicenseManager mUnifiedDrmLicMgr = null;
    private boolean m_bCreateDRMSuccess = false;
    /**
     * Created only on API 16 and above; elsewhere it stays null, so every use is guarded.
     */
    private voVSyncHelper mVSyncHelper = null;
    /**
     * Each is created once by init; destroy uninitializes and clears them. mHdmiMgr exists only
     * when IS_AMZN holds.
     */
    private voBluetoothManager mBluetoothManager = null;
    private VOHdmiCapableChangeListener mHdmiMgr = null;

    /**
     * Unlike setParameter, passes param to nativeSetParam unchanged and has no JNI-loaded check.
     * For IDs 4141, 4134 and 4142 it also posts messageBluetooth carrying param.equals(1). That is
     * true only for an Integer equal to 1, so a Long 1L posts false. EventHandler then applies
     * that flag to the audio render.
     */
    public int SetParam(long nID, Object param) {
        // Bluetooth related parameters are forwarded to the event thread
        if (nID == 4141 || nID == 4134 || nID == 4142) {
            if (mEventHandler != null) {
                mEventHandler.sendMessage(mEventHandler.obtainMessage(messageBluetooth, param.equals(1)));
            } else {
                voLog.w(TAG, "Event handler is null");
            }
        }
        return mJNI.nativeSetParam(nID,param);
    }



    /**
     * Evaluated once at class load from a fixed manufacturer string, a model prefix and two
     * excluded model names. It gates HDMI listener registration in init and all work in
     * onHdmiConnectChanged.
     */
    private static final boolean IS_AMZN =  Build.MANUFACTURER.equals("Amazon") && Build.MODEL.startsWith("AFT") && !Build.MODEL.equals("AFTB") && !Build.MODEL.equals("AFTM");
    /**
     * Starts as 16-bit PCM only and is replaced by each HDMI notification.
     */
    private VOSupportEncoding currentEncoding = new VOSupportEncoding(new int[]{AudioFormat.ENCODING_PCM_16BIT}, 0);


    /**
     * Acts only when IS_AMZN is true. Synchronizing on this applies overlapping notifications one
     * at a time. Unplugging pauses playback that is in progress, and plugging in re-sends the
     * capable encodings for the AC3 and E-AC3 keys.
     */
    @Override
    public void onHdmiConnectChanged(VOSupportEncoding supportEncoding)
    {
        if (!IS_AMZN)
        {
            return;
        }

        synchronized(this)
        {
            currentEncoding = supportEncoding;
            VO_OSMP_STATE currentState = mPlayer.getPlayerState();
            if (supportEncoding.getIsPlugged() == 0) //no HDMI
            {
                if (currentState == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
                        mPlayer.pause();
                    }
            }
            else //HDMI is plugged in
            {
                HashMap<Integer, String> capableEncodings = supportEncoding.getCapableEncodings();

                // Only keys equal to AudioFormat.ENCODING_AC3 or ENCODING_E_AC3 act; other capable
                // encodings are ignored.
                for (Integer key : capableEncodings.keySet())
                {
                    if(AudioFormat.ENCODING_AC3 == key)
                    {
                        // The first call, with "NULL", hits setParameter's AC3 branch, which asks
                        // the audio render to reconfigure its track for a connection change and
                        // then still passes "NULL" to native. The second call sends the capable
                        // encoding string for that key.
                        setParameter(0x200000 | VOOSMP_AUDIO_CODINGTYPE.VOOSMP_AUDIO_CodingAC3.ordinal(), "NULL");
                        setParameter(0x200000 | VOOSMP_AUDIO_CODINGTYPE.VOOSMP_AUDIO_CodingAC3.ordinal(), capableEncodings.get(key));
                    }

                    if(AudioFormat.ENCODING_E_AC3 == key)
                    {
                        // No Java branch in setParameter matches the E-AC3 key, so both "NULL" and
                        // the encoding string go straight to nativeSetParam, and the audio render
                        // is not told to reconfigure here.
                        setParameter(0x200000 | VOOSMP_AUDIO_CODINGTYPE.VOOSMP_AUDIO_CodingEAC3.ordinal(), "NULL");
                        setParameter(0x200000 | VOOSMP_AUDIO_CODINGTYPE.VOOSMP_AUDIO_CodingEAC3.ordinal(), capableEncodings.get(key));

                    }
                }
            }
        }
    }
    
    /**
     * Returns 0 when the output supports HDCP and VO_OSMP_ERR_IMPLEMENT otherwise. Both checks need
     * API 17+, and any other control type is reported as unsupported.
     */
    private int queryOutputControlCapacity(int outputControlType, int infomationType)
    {
        int ret ;
        // valueOf maps the raw type to the enum; infomationType takes no part in the result and is
        // only logged.
        switch(voOSType.VOOSMP_OUTPUT_CONTROL_TYPE.valueOf(outputControlType)){
        case VOOSMP_OUTPUT_CONTROL_TYPE_HDCP:
            //check if HDMI output supports HDCP
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                // A fresh voOSDisplayManager is built for each query, so the answer reflects the
                // displays at call time.
                voOSDisplayManager display = new voOSDisplayManager(mContext);
                ret = display.isHDCPForHDMI()?0:VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT.getValue(); 
                if (voLog.enablePrintLog()) {
                    voLog.i(TAG, "VOOSMP_CB_Query_Output_Control_Capacity, param1 is 0x%08X, param2 is 0x%08X. return is %d.", outputControlType, infomationType, ret);
                }
            }
            else
            {
                if (voLog.enablePrintLog()) {
                    voLog.i(TAG, "VOOSMP_CB_Query_Output_Control_Capacity, device OS version %s is too old, don't support check if support HDCP and get SecureFlag.", android.os.Build.VERSION.RELEASE);
                }
                ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT.getValue();
            }
            break;
        case VOOSMP_OUTPUT_CONTROL_TYPE_ANTI_MIRRORING:
            //check if Miracast supports HDCP
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                voOSDisplayManager display = new voOSDisplayManager(mContext);
                ret = display.isHDCPForMiracast()?0:VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT.getValue();
                if (voLog.enablePrintLog()) {
                    voLog.i(TAG, "VOOSMP_CB_Query_Output_Control_Capacity, param1 is 0x%08X, param2 is 0x%08X. return is %d.", outputControlType, infomationType, ret);
                }
            }
            else
            {
                if (voLog.enablePrintLog()) {
                    voLog.i(TAG, "VOOSMP_CB_Query_Output_Control_Capacity, device OS version %s is too old, don't support check if support HDCP and get SecureFlag.", android.os.Build.VERSION.RELEASE);
                }
                ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT.getValue();
            }
            break;
        default:
            ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT.getValue();
            break;
        }
        return ret;
    }
    
    /**
     * Builds the server once, giving it the event handler for its messages, and starts listening
     * for displays. setParameter with ID 96 restarts that listening, and destroy stops it.
     */
    private void initOutputControl()
    {
        if(mOutputControlServer == null)
        {
            mOutputControlServer = new voOSOutputControlServer(mContext, mEventHandler);
            mOutputControlServer.setOutputControlListener(this);
            mOutputControlServer.startDisplayListener();
        }
    }

    /**
     * Final delivery step to the app listener, run on whichever thread calls it, normally the
     * EventHandler looper. An ID equal to ID_MAX is dropped with ERR_NONE, so any what-code that
     * VO_OSMP_CB_EVENT_ID.valueOf maps to ID_MAX is absorbed here. With no listener the result is
     * ERR_UNINITIALIZE; otherwise it is the listener's own return code.
     */
    private VO_OSMP_RETURN_CODE sendVOEvent(
                                            VO_OSMP_CB_EVENT_ID nID,
                                            int param1,
                                            int param2,
                                            final Object obj)
    {
        if(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_EVENT_ID_MAX == nID)
        {
            if (voLog.enablePrintLog()) {
                voLog.d(TAG, "Don't send event for onVOEvent (ID_MAX detected). param1 is 0x%X, param2 is 0x%X. ", param1, param2);
            }
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
        
        
        if(null == mEventListener)
        {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
        }
        else
        {
            if (voLog.enablePrintLog())
            {
                // Two download and streaming-info IDs are left out of this log line, but they are
                // still delivered.
                if (nID != VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO && nID != VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD) {
                    voLog.i(TAG, "send onVOEvent to listener: " + nID + " - 0x%08X", nID.getValue());
                }
            }

            return mEventListener.onVOEvent(
                                            nID,
                                            param1,
                                            param2,
                                            obj);
        }
    }
    
    /**
     * Each branch either converts the message into a public type, delivers it and returns, or does
     * local work and falls through to the generic forwarding at the end, which maps msg.what back
     * to an event ID.
     */
    private class EventHandler extends Handler
    {

        public EventHandler(Looper looper)
        {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {

            // Both checks drop the message without delivery, so events still queued when the
            // native player goes away never reach the listener.
            if(!mJNI.isAvailable())
            {
                voLog.w(TAG, "vomeplayer went away with unhandled events");
                return;
            }
            
            if(!VOCommonPlayerJNI.mJNILoaded)
            {
                voLog.e(TAG, "Fail to load JNI library");
                return;
            }

            if (voLog.enablePrintLog()) {
                voLog.v(TAG, "handleMessage id:0x%08x", msg.what);
            }

            // The tag event is sent first; the string built afterwards serves only the log. Timed
            // tags carry a byte array and DASH emsg tags carry a String, matching what
            // onSendID3Event posts.
            if (msg.what == messageCustomerTag) {
                sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CUSTOMER_TAG, msg.arg1, msg.arg2, msg.obj);
                String tag = "";
                if (msg.arg1 == VO_OSMP_SRC_CUSTOMERTAGID.VO_OSMP_SRC_CUSTOMERTAGID_TIMEDTAG.getValue())
                    tag = new String((byte[])msg.obj);
                else if (msg.arg1 == VO_OSMP_SRC_CUSTOMERTAGID.VO_OSMP_SRC_CUSTOMERTAG_DASH_EMSG_BOX.getValue())
                    tag = (String)msg.obj;

                if (voLog.enablePrintLog()) {
                    voLog.v(TAG,
                        "messageCustomerTag sendVOEvent VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CUSTOMER_TAG timestamp is %d, %s",
                        msg.arg2, tag);
                }
                return;
            }
            else if (msg.what == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD.getValue()) {
                sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD, msg.arg1, msg.arg2, msg.obj);
                return;
            } else if (msg.what == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL.getValue()) {
                sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL, msg.arg1, msg.arg2, msg.obj);
                return;
            }
            else if (msg.what == messageSetView) {
                // Posted by setView when it is called off the main thread.
                setViewInMainThread((View) msg.obj);
                return;
            }
            else if (msg.what == messageBluetooth) {
                // The switch is skipped when the DSP clock is enabled. Otherwise playback is
                // paused, the position is read after the pause, the audio output is switched, the
                // position is restored and playback starts again, so it resumes where it stopped.
                if (!mAudioRender.DSPClockEnable()) {
                    mPlayer.pause();
                    long pos = mPlayer.getPosition();
                    mAudioRender.setBluetoothStatus((Boolean)msg.obj);
                    mPlayer.setPosition(pos);
                    mPlayer.start();
                }
                return;
            }
            else if (msg.what == messageCCSetView) {
                // These two codes are consumed without reaching the listener.
                return;
            }
            else if (msg.what == 0x2001) {
                return;
            }
            else if (msg.what == 0x05000004) {
                // Message 0x05000004 goes only to the analytics export listener, never to
                // mEventListener; the null check covers a caller that set that listener to null.
                if (mAnalyticsExportListener != null) {
                    mAnalyticsExportListener.onVOAnalyticsEvent();
                }
                return;
            }
            else if (msg.what == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_SIZE_CHANGED.getValue()) {
                    // There is no return here: after the view controller handles the size change,
                    // the event is also forwarded to the listener at the end.
                    mVideoViewCtrl.handleExternalMessage(msg);
            }
            else if (msg.what == 0x03000005) { //VOOSMP_SRC_CB_Output_Control_Settings
                // Native output-control settings are fed back through setParameter with ID 96,
                // which passes them to native and restarts the display listener. The event is not
                // forwarded.
                setParameter(96, msg.obj);
                voLog.v(TAG, "Receive VOOSMP_SRC_CB_Output_Control_Settings, SetParam VOOSMP_PID_OUTPUT_CONTROL_SETTINGS.");
                return;
            }
            else if (msg.what == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_BLOCK_OUTPUT.getValue()) {
                if (voLog.enablePrintLog()) {
                    voLog.v(TAG, "Receive VOOSMP_CB_Block_Output, output control type is 0x%X, value is %d", msg.arg1, msg.arg2);
                }

                // msg.arg1 is a bit mask of output control types, and msg.arg2 is the action: 0
                // blocks and 1 unblocks. For example, a mask with only the anti-mirroring bit and
                // arg2 0 calls closeMiracast, while a mask with both the anti-mirroring and
                // all-display bits takes the overlay branch below. Either way the event is then
                // forwarded.
                if ((msg.arg1 & VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_ANTI_MIRRORING.getValue()) > 0
                        && (msg.arg1 & VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_ALL_DISPLAY.getValue()) == 0) {
                // Miracast
                    if (mOutputControlServer != null) {
                        if (msg.arg2 == 0) {
                            mOutputControlServer.closeMiracast();
                        }
                    }
                }
                else if ((msg.arg1 & VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_ALL_DISPLAY.getValue()) > 0
                        || (msg.arg1 & VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_HDCP.getValue()) > 0) {
                    // Blocking needs a current view whose parent is a RelativeLayout or
                    // FrameLayout. The overlay is appended to that parent at MATCH_PARENT, so it
                    // is drawn above the earlier children. Any arg2 other than 0 or 1 does
                    // nothing.
                    if (mView != null) {
                        if (msg.arg2 == 0) {
                            // The black overlay is created once and reused. removeBlockOutputView
                            // detaches it but keeps the instance.
                            if (mBlockOutputView == null) {
                                mBlockOutputView = new View(mContext);
                                mBlockOutputView.setBackgroundColor(Color.BLACK);
                            }
                            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            ViewParent vp = mView.getParent();
                            if (vp instanceof RelativeLayout) {
                                ((RelativeLayout)vp).addView(mBlockOutputView, lp);
                            }
                            else if (vp instanceof FrameLayout) {
                                ((FrameLayout)vp).addView(mBlockOutputView, lp);
                            }
                            else {
                                voLog.e(TAG, "Receive VOOSMP_CB_Block_Output, Current playback view's parent layout isn't RelativeLayout or FrameLayout, don't implement block all display function.");
                            }
                        }
                        else if (msg.arg2 == 1) {
                            removeBlockOutputView();
                        }
                    }
                }
            }
            else if (msg.what == 42 || msg.what == 46) {
                mVideoViewCtrl.handleExternalMessage(msg);
            }
            else if (msg.what == 33) {
                mJNI.nativeSetParam(114L, 1);
            }
            else if (msg.what == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_MEDIATYPE_CHANGED.getValue())
            {
                // A media type change is re-issued as an adaptive streaming info event with the
                // MEDIATYPE_CHANGE sub-event, with msg.arg1 moved into param2.
                sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO,
                        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE.getValue(),
                          msg.arg1, msg.obj);
                return;
            }
            else if(msg.what == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO.getValue())
            {
                // msg.obj here is the voOSChunkInfo that CheckCallBackParam parsed, and it is
                // copied into the public VOOSMPChunkInfoImpl. A null obj still delivers the event,
                // with null info and param2 set to 0.
                if(msg.arg1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DOWNLOADOK.getValue())
                {
                    voLog.d(TAG, "VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DOWNLOADOK");
                    VOOSMPChunkInfo info = null;
                    if(msg.obj != null)
                    {
                        voOSChunkInfo ci = (voOSChunkInfo)msg.obj;
                        info = new VOOSMPChunkInfoImpl(ci.Type(), ci.RootUrl(), ci.Url(),
                                                   ci.StartTime(), ci.Duration(), ci.TimeScale(),
                                                   ci.ErrorType().getValue(), ci.ErrorCode(), ci.ChunkID(),
                                                   ci.DownloadTime(), ci.DownloadSize(), ci.Bitrate());
                    }
                    sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO,
                            VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DOWNLOADOK.getValue() , 0, info);
                    return;
                }
                else if(msg.arg1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DROPPED.getValue())
                {
                    voLog.d(TAG, "VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DROPPED");
                    VOOSMPChunkInfo info = null;
                    if(msg.obj != null)
                    {
                        voOSChunkInfo ci = (voOSChunkInfo)msg.obj;
                        info = new VOOSMPChunkInfoImpl(ci.Type(), ci.RootUrl(), ci.Url(), ci.StartTime(),
                                                   ci.Duration(), ci.TimeScale(),
                                                   ci.ErrorType().getValue(), ci.ErrorCode(), ci.ChunkID(),
                                                   ci.DownloadTime(), ci.DownloadSize(), ci.Bitrate());
                    }
                    sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO,
                            VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DROPPED.getValue() , 0, info);
                    return;
                }
                else if(msg.arg1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_SESSION_DATA.getValue())
                {
                    // Session data and playlist results are likewise copied from the parsed
                    // internal objects into public types before delivery.
                    VOOSMPSessionData data = null;
                    if(msg.obj != null)
                    {
                        voOSSessionDataImpl sessionData = (voOSSessionDataImpl)msg.obj;
                        data = new VOOSMPSessionDataImpl(sessionData.getItems());
                    }
                    sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO,
                            VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_SESSION_DATA.getValue() , 0, data);
                    return;
                }
                else if(msg.arg1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_PLAYLIST_DOWNLOADOK.getValue())
                {
                    VOOSMPPlaylistData data = null;
                    if(msg.obj != null)
                    {
                        voOSPlaylistDataImpl plData = (voOSPlaylistDataImpl)msg.obj;
                        data = new VOOSMPPlaylistDataImpl(plData.getSZRootUrl(), plData.getSZUrl(), plData.getSZNewUrl(),
                                                    plData.getData(), plData.getDataSize(), plData.getPlaylistType().getValue(),
                                                    plData.getErrorType().getValue(), plData.getErrorCode());
                    }
                    sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO,
                            VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_PLAYLIST_DOWNLOADOK.getValue() , 0, data);
                    return;
                }
            }
            else if(msg.what == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING.getValue())
            {
                // Warning sub-types 1 to 3 carry chunk info and sub-type 4 carries playlist data,
                // as parsed by CheckCallBackParam. Any other sub-type falls through to the generic
                // forwarding with the raw object.
                switch(msg.arg1)
                {
                case 1:
                case 2:
                case 3:
                {
                    if (voLog.enablePrintLog()) {
                        voLog.d(TAG, "VOOSMP_SRC_CB_Adaptive_Stream_Warning :%d", msg.arg1);
                    }
                    VOOSMPChunkInfo info = null;
                    if(msg.obj != null)
                    {
                        voOSChunkInfo ci = (voOSChunkInfo)msg.obj;
                        info = new VOOSMPChunkInfoImpl(ci.Type(), ci.RootUrl(), ci.Url(), ci.StartTime(),
                                                   ci.Duration(), ci.TimeScale(),
                                                   ci.ErrorType().getValue(), ci.ErrorCode(), ci.ChunkID(),
                                                   ci.DownloadTime(), ci.DownloadSize(), ci.Bitrate());
                    }
                    sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING,
                                msg.arg1 , 0, info);
                    return;
                }
                case 4:
                {
                    VOOSMPPlaylistData data = null;
                    if(msg.obj != null)
                    {
                        voOSPlaylistDataImpl plData = (voOSPlaylistDataImpl)msg.obj;
                        data = new VOOSMPPlaylistDataImpl(plData.getSZRootUrl(), plData.getSZUrl(), plData.getSZNewUrl(),
                                                    plData.getData(), plData.getDataSize(), plData.getPlaylistType().getValue(),
                                                    plData.getErrorType().getValue(), plData.getErrorCode());
                    }
                    sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING,
                            msg.arg1, 0, data);

                    return;
                }
                default:
                    break;
                }
            }
            else if (msg.what == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PCM_OUTPUT.getValue()) {
                // onVOEventInternal has already turned the Parcel into the timestamp in arg1, the
                // size in arg2 and the byte array in obj; here they are wrapped into the public
                // PCM buffer.
                VOOSMPPCMBufferImpl param = new VOOSMPPCMBufferImpl(msg.arg1,
                                                                    msg.arg2,
                                                                    (byte[]) msg.obj);
                sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PCM_OUTPUT, 0, 0, param);
                return;
            }
            else if (msg.what == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEI_INFO.getValue()) {
                // Picture timing arrives as voOSSEIPicTiming and unregistered user data as
                // voOSSEIUserDataImpl, both prepared in onVOEventInternal. Other SEI flags fall
                // through to the generic forwarding.
                if (msg.arg1 == VOOSMP_SEI_EVENT_FLAG.VOOSMP_FLAG_SEI_EVENT_PIC_TIMING.getValue()) {
                    if (voLog.enablePrintLog()) {
                        voLog.v(TAG, "VO_OSMP_CB_SEI_INFO event, SEI type, param1 is %d", msg.arg1);
                    }
                    VOOSMPSEIPicTimingImpl impl = null;
                    if(null != msg.obj)
                    {
                        impl = new VOOSMPSEIPicTimingImpl((voOSSEIPicTiming)msg.obj);
                    }
                    sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEI_INFO, msg.arg1, 0, impl);
                    return;
                }
                else if(msg.arg1 == VOOSMP_SEI_EVENT_FLAG.VOOSMP_FLAG_SEI_USER_DATA_UNREGISTERED.getValue()){
                    VOOSMPSEIUserDataUnregisteredImpl impl = null;
                    if(null != msg.obj)
                    {
                        impl = new VOOSMPSEIUserDataUnregisteredImpl();
                        impl.setData((voOSSEIUserDataImpl)msg.obj);
                    }
                    // The two branches differ only in how much they log; impl is then delivered
                    // whether or not it is null.
                    if(null == impl)
                    {
                        if (voLog.enablePrintLog()) {
                            voLog.v(TAG, "VO_OSMP_CB_SEI_INFO event, SEI type, param1 is %d", msg.arg1);
                        }
                    }
                    else
                    {
                        if (voLog.enablePrintLog()) {
                            voLog.v(TAG, "VO_OSMP_CB_SEI_INFO event, SEI type, param1 = %d,FieldCount = %d, FieldLength = %d", msg.arg1, impl.getFieldCount(), impl.getFieldLength(0));
                        }
                    }
                    sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEI_INFO, msg.arg1, 0, impl);
                    return;
                }
            } else if (msg.what == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEEK_COMPLETE.getValue()) {
                if (voLog.enablePrintLog()) {
                    voLog.v(TAG, "java VOOSMP_CB_SeekComplete, param1 is %d, param2 is :%d vo_ads_manager", msg.arg1, msg.arg2);
                }
            } else if(msg.what == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED.getValue()) {
                // A nonzero arg1 closes the native source before the event is forwarded to the
                // listener.
                if(msg.arg1 != 0)
                {
                    mJNI.nativeClose();
                }
            }
            // Generic forwarding for every branch that did not return; sendVOEvent checks the
            // listener again.
            if (mEventListener != null) {
                //call onVOEvent
                sendVOEvent(VO_OSMP_CB_EVENT_ID.valueOf(msg.what), msg.arg1, msg.arg2, msg.obj);
            }
        }
    }

    /**
     * Central parameter dispatcher. IDs whose native side takes primitive arrays are repacked
     * here, a few are handled only in Java, and the rest reach nativeSetParam unchanged. Each
     * branch casts param to the type it expects, so a wrong type throws ClassCastException. The
     * AC3 and 65546 branches do not return; they end at the shared nativeSetParam call at the
     * bottom.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE setParameter(int nID, Object param) {
        if (!VOCommonPlayerJNI.mJNILoaded) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;
        }
        // Performance data is packed into ten ints in the order codec type, bit rate, width,
        // height, profile level and frames per second; slots 6 to 9 stay zero.
        if (nID == 0x1A || nID == 0x0300000D) {
            int nData[] = new int[10];
            voOSPerformanceData perfData = (voOSPerformanceData) param;
            nData[0] = perfData.CodecType();
            nData[1] = perfData.BitRate();
            nData[2] = perfData.VideoWidth();
            nData[3] = perfData.VideoHeight();
            nData[4] = perfData.ProfileLevel();
            nData[5] = perfData.FPS();

            int nCode = mJNI.nativeSetParam(nID, nData);
            return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(nCode);
        } else if (nID == 0x0300001A) {
            // Packs the HTTP header as {name, value}.
            String[] header = new String[2];
            voOSHTTPHeader httpHeader = (voOSHTTPHeader) param;
            header[0] = httpHeader.getHeaderName();
            header[1] = httpHeader.getHeaderValue();
            int nCode = mJNI.nativeSetParam(nID, header);
            return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(nCode);
        } else if (nID == 0x0300001B) {
            // VOOSMP_SRC_PID_RTSP_CONNECTION_PORT
            int[] ports = new int[2];
            voOSConnectPortInfoImpl connectPortInfo = (voOSConnectPortInfoImpl) param;
            if (voLog.enablePrintLog()) {
                voLog.e(TAG, "SetParam VOOSMP_SRC_PID_RTSP_CONNECTION_PORT, audio is %d video is %d ",
                        connectPortInfo.AudioConnectPort(), connectPortInfo.VideoConnectPort());
            }
            // The audio port goes first and the video port second; for example, audio 5000 and
            // video 5002 give {5000, 5002}.
            ports[0] = connectPortInfo.AudioConnectPort();
            ports[1] = connectPortInfo.VideoConnectPort();

            int nCode = mJNI.nativeSetParam(nID, ports);
            return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(nCode);
        } else if (nID == 0x03000026) {
            // Thresholds are packed upper first, then lower.
            int[] thresholds = new int[2];
            voOSSrcBAThreshold baThreshold = (voOSSrcBAThreshold) param;
            thresholds[0] = baThreshold.getUpper();
            thresholds[1] = baThreshold.getLower();
            int nCode = mJNI.nativeSetParam(nID, thresholds);
            return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(nCode);
        } else if (nID == 0x03000036) {
            // Native takes a long for this ID. An Integer is widened, a Long passes as is, and any
            // other type returns the code for -1 without a native call.
            if (param instanceof Integer) {
                return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetParam(nID, ((Integer)param).longValue()));
            } else if (param instanceof Long) {
                return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetParam(nID, param));
            } else {
                return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(-1);
            }
        } else if (nID == 15 || nID == 10498 || nID == 4135 || nID == 58) {
            // parameters handled by the video view controller
            if (nID == 58 && mSubtitleRender != null) {
                mSubtitleRender.setSurfaceView(null);
            }
            // These IDs never reach nativeSetParam. setSurfaceChangeFinished sends 4135 to the
            // view controller directly.
            mVideoViewCtrl.SetParam(nID, param);
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        } else if (nID == 69) {
            // VOOSMP_PID_IOMX_PROBE
            if (!(param instanceof SurfaceView)) {
                return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT;
            }
            // The probe replaces the current view, holder and surface, the same state setView
            // maintains, before passing the surface to native.
            mView = (SurfaceView) param;
            mSurfaceHolder = ((SurfaceView) mView).getHolder();
            if (mSurfaceHolder != null) {
                mSurface = mSurfaceHolder.getSurface();
            } else {
                mSurface = null;
            }
            if (voLog.enablePrintLog()) {
                voLog.v(TAG, "set VOOSMP_PID_IOMX_PROBE suface is " + mSurfaceHolder + " ID = " + nID
                        + " , mSurface is " + mSurface);
            }
            int nCode = mJNI.nativeSetParam(nID, mSurface);
            if (voLog.enablePrintLog()) {
                voLog.v(TAG, "set VOOSMP_PID_IOMX_PROBE result is %d ", nCode);
            }
            return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(nCode);
        } else if (nID == 53) {
            if (param == null) {
                voLog.i(TAG, "Param data is NULL!");
                return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
            }
            // Thirty int slots, with only indexes 0, 6, 7, 8, 9 and 12 filled: last time, source,
            // codec and render time counts, jitter count and CPU load. The rest stay zero.
            int[] nData = new int[30];
            voOSVideoPerformance perf = (voOSVideoPerformance) param;
            nData[0] = perf.LastTime();
            nData[6] = perf.SourceTimeNum();
            nData[7] = perf.CodecTimeNum();
            nData[8] = perf.RenderTimeNum();
            nData[9] = perf.JitterNum();
            nData[12] = perf.CPULoad();
            int nCode = mJNI.nativeSetParam(nID, nData);
            return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(nCode);
        } else if (nID == 92) {
            // Packs sample rate, channels, sample bits and buffer size. onSetAudioParam builds the
            // same layout for 0x5c, which equals 92.
            int[] nData = new int[4];
            voOSAudioRenderFormat audioRenderFormat = (voOSAudioRenderFormat) param;
            nData[0] = audioRenderFormat.getSampleRate();
            nData[1] = audioRenderFormat.getChannels();
            nData[2] = audioRenderFormat.getSampleBits();
            nData[3] = audioRenderFormat.getBufferSize();
            int nCode = mJNI.nativeSetParam(nID, nData);
            return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(nCode);
        } else if (nID == 102) {
            voLog.i(TAG, "VOOSMP_PID_SECOND_SURFACE");
            int nCode = mJNI.nativeSetParam(nID, param);
            return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(nCode);
        } else if (nID == 103) {
            // Packs the codec value and an enable flag; for the Dolby coding type the flag is also
            // sent under ID 39.
            voOSLoadAudioCodec codec = (voOSLoadAudioCodec) param;
            int[] value = new int[2];
            value[0] = codec.getCodec().getValue();
            value[1] = codec.isEnable() ? 1 : 0;
            int nCode = mJNI.nativeSetParam(nID, value);
            if (codec.getCodec() == VOOSMP_AUDIO_CODINGTYPE.VOOSMP_AUDIO_CodingDOLBY) {
                mJNI.nativeSetParam(39L, value[1]);
            }
            return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(nCode);
        } else if (nID == 96) {
            // VOOSMP_PID_OUTPUT_CONTROL_SETTINGS
            int nCode = mJNI.nativeSetParam(nID, param);
            if (mOutputControlServer != null) {
                mOutputControlServer.startDisplayListener();
            }
            return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(nCode);
        } else if (nID == (0x200000 | VOOSMP_AUDIO_CODINGTYPE.VOOSMP_AUDIO_CodingAC3.ordinal())) {
            String str = (String) param;
            if (str.equals("NULL")) {
                mAudioRender.notifyReconfigAudioTrack(voAudioRender.UNSTABLE_REASON.CONNECTION_STATE_CHANGE);
                voLog.i(TAG, "[RECONFIG] notifyReconfigAudioTrack");
            }
        } else if (nID == 65546) {
            // Schemes 0 to 3 reach the vsync helper on API 16 and above when it exists; in every
            // case the value is then passed to native below.
            int scheme = (Integer) param;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && mVSyncHelper != null && scheme >= 0 && scheme <= 3) {
                mVSyncHelper.setVSyncScheme(scheme);
            }
        }

        // Shared exit for the AC3 and vsync branches and for every ID with no branch above.
        return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetParam(nID, param));
    }

    /**
     * Chooses the event looper once: the calling thread's looper if it has one, else the main
     * looper, so listener callbacks run on that thread. The audio render is created here with this
     * as its listener and reused by init. The view controller and decoder manager get their
     * listeners before any other call.
     */
    public VOCommonPlayerJavaImpl(final VOCommonPlayerImpl player, final VOCommonPlayerJNI jni) {
        this.mPlayer = player;
        this.mJNI = jni;
        
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            this.mEventHandler = new EventHandler(looper);
            if (voLog.enablePrintLog())
                voLog.i(TAG, "myLooper()" + looper.getThread().getId());
        } else if ((looper = Looper.getMainLooper()) != null) {
            this.mEventHandler = new EventHandler(looper);
            if (voLog.enablePrintLog())
                voLog.i(TAG, "getMainLooper()" + looper.getThread().getId());
        } else {
            this.mEventHandler = null;
        }
        this.mAudioRender   = new voAudioRender(this);
        this.mEventListener = null;
        this.mContext = null;
        this.mPlayerType = null;
        mVideoViewCtrl.setViewChangeListener(this);
        mVideoViewCtrl.withEnforceSWVideoScaling(false);
        mUnifyDecoderManager.setListener(this);
        voLog.i(TAG, "VOCommonPlayerImpl construct.");

    }


    /**
     * Returns ERR_NONE whenever the library is loaded; the native result is only logged, because
     * reassigning obj here does not reach the caller. Callers read results through the object they
     * pass in, as getVideoDecodingBitrate does with its array.
     */
    public VO_OSMP_RETURN_CODE getParameter(int nID, Object obj)
    {
        if(!VOCommonPlayerJNI.mJNILoaded)
        {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;
        }
        obj = mJNI.nativeGetParam(nID, obj);
        if (voLog.enablePrintLog())
        {
            voLog.d(TAG, "getParam id:0x%08X ret obj:%s",nID,obj);
        }

        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }


    /**
     * Returns the native object itself, or null when the library is not loaded; callers such as
     * getPlayerType and onGetPos unbox it directly.
     */
    public Object getParameter2(int nID, Object obj) {
        if (!VOCommonPlayerJNI.mJNILoaded)
        {
            voLog.e(TAG, "Fail to load JNI library");
            return null;
        }
        if (voLog.enablePrintLog())
        {
            voLog.d(TAG, "getParam id:0x%08X", nID);
        }
        return mJNI.nativeGetParam(nID, obj);
    }


    /**
     * Stores the context, engine and library path before calling native init, then builds or
     * reinitializes the Java helpers. The result is the nativeInit code, although the helper setup
     * below runs whatever that code is.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE init(final VOOSMPType.VO_OSMP_PLAYER_ENGINE playerEngine, VOOSMPInitParam initParam)
    {
        if(!VOCommonPlayerJNI.mJNILoaded)
        {
            voLog.e(TAG, "Fail to load JNI library from Init()");
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;
        }
        mContext = (Context)initParam.getContext();
        mPlayerType = playerEngine;
        mLibPath = initParam.getLibraryPath();
        m_RenderType = VO_OSMP_RENDER_TYPE.VO_OSMP_RENDER_TYPE_NATIVE_WINDOW;
        mID3Container.setID3Listener(this);

        int rc = mJNI.nativeInit(playerEngine.getValue(), initParam);


        // The constructor already created the render; a new one is made only if destroy cleared
        // it.
        if (mAudioRender == null) mAudioRender = new voAudioRender(this);
        mAudioRender.init();

        mVideoViewCtrl.withContext(mContext);
        mUnifyDecoderManager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_CONTEXT, mContext);
        mUnifyDecoderManager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_VIEW_CONTROL, mVideoViewCtrl);
        if (mSubtitleRender == null) mSubtitleRender = new VOSubtitleRender();
        // The subtitle render is created once and handed to native under 0x11004.
        setParameter(0x11004, mSubtitleRender);
        // The listener and the software-scaling flag are set again after the reset.
        mVideoViewCtrl.reset();
        mVideoViewCtrl.setViewChangeListener(this);
        mVideoViewCtrl.withEnforceSWVideoScaling(false);
        setRenderType(VO_OSMP_RENDER_TYPE.VO_OSMP_RENDER_TYPE_NATIVE_WINDOW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mVSyncHelper = voVSyncHelper.newVSyncHelper(mContext);
            if (mVSyncHelper != null) {
                mVSyncHelper.init();
                // Passes the helper's context under 0x11010; start sends it again and stop clears
                // it with 0L.
                setParameter(0x11010, mVSyncHelper.getContext());
            }
        }

        // Created once per object. destroy clears it, so a later init builds a new one.
        if (mBluetoothManager == null) {
            mBluetoothManager = new voBluetoothManager(mContext, this);
            mBluetoothManager.init();
        }

        if (IS_AMZN && (mHdmiMgr == null))
        {
            mHdmiMgr = new VOHdmiCapableChangeListener(mContext, this);
            voLog.i(TAG, "new VOHdmiCapableChangeListener object " + mHdmiMgr);
            mHdmiMgr.register();
        }

        return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(rc);
    }



    /**
     * Accepts a SurfaceView, a TextureView on API 14 and above, or null to detach; other view
     * types get ERR_PARAMID. The surface is rebuilt and sent to native on the calling thread. The
     * view-side update runs directly when the caller is on the main thread, and otherwise is
     * posted as messageSetView to the handler's looper.
     */
    public int setView(View sv) {
        if (!VOCommonPlayerJNI.mJNILoaded)
        {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        }
        if (sv != null)
        {
            boolean isSupported = false;
            if (sv instanceof android.view.SurfaceView) {
                isSupported = true;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (sv instanceof android.view.TextureView) {
                    isSupported = true;
                }
            }
            if (!isSupported) {
                voLog.e(TAG, "SetView parameter should be SurfaceView or TextureView or voSurfaceView or voTextureView.");
                return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_PARAMID.getValue();
            }
        }

        // Setting the same TextureView again keeps its current Surface instead of releasing it and
        // recreating it from the same SurfaceTexture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && sv instanceof android.view.TextureView && sv == mView) {
            voLog.i(TAG, "No need to set TextureView again.");
        }
        else
        {
            setViewInSubThread(sv);
        }


        // setViewInSubThread has already computed mSurfaceHolder, which setViewInMainThread hands
        // to the view controller, so this order is required.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setViewInMainThread(sv);
        }
        else {
            mEventHandler.sendMessage(mEventHandler.obtainMessage(messageSetView, sv));
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
    }

    /**
     * Runs before mView is updated, so the TextureView check refers to the previous view, and only
     * a Surface this class created over a SurfaceTexture is released. A SurfaceView supplies its
     * holder's Surface. A null view leaves mSurface null, and native receives null.
     */
    private void setViewInSubThread(View sv) {
        if(!VOCommonPlayerJNI.mJNILoaded)
        {
            voLog.e(TAG, "Fail to load JNI library");
            return;
        }
        
        if (mSurface != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mView instanceof android.view.TextureView) {
                mSurface.release();
            }
        }

        mSurface     = null;
        mSurfaceHolder = null;
        if (sv == null) {
            voLog.w(TAG, "SetView Surface Destroy");
        }
        else {
            if (sv instanceof android.view.SurfaceView) {
                mSurfaceHolder = ((android.view.SurfaceView)sv).getHolder();
                if (voLog.enablePrintLog())
                    voLog.i(TAG, "setDisplay surface is " + mSurfaceHolder);
                if (mSurfaceHolder != null)
                {
                    mSurface = mSurfaceHolder.getSurface();
                }
            }
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && sv instanceof android.view.TextureView) {
                    SurfaceTexture surface = ((android.view.TextureView)sv).getSurfaceTexture();
                    mSurface = new Surface(surface);
                }
            }
        }
        
        // An invalid surface is only logged; it is still passed to native.
        if (mSurface != null && !mSurface.isValid()) {
            voLog.e(TAG, "@@@Surface surface is inValid");
        }

        mJNI.nativeSetView(mSurface);
    }

    /**
     * Detaches the overlay if it is attached and keeps the instance for the next block.
     */
    private void removeBlockOutputView()
    {
        if (mBlockOutputView != null) {
            ViewGroup vp = (ViewGroup)mBlockOutputView.getParent();
            if (vp != null) {
                vp.removeView(mBlockOutputView);
            }
        }
    }

    /**
     * Updates mView and rebinds the view controller and both subtitle renders; it needs the holder
     * that setViewInSubThread prepared.
     */
    private void setViewInMainThread(View sv) {
        if(!VOCommonPlayerJNI.mJNILoaded)
        {
            voLog.e(TAG, "Fail to load JNI library");
            return;
        }
        mView       = sv;
        mVideoViewCtrl.withSurfaceView(mView, mSurfaceHolder);
        if (voLog.enablePrintLog())
            voLog.i(TAG, "setViewInMainThread is " + mView);
        
        if(mSubtitleRender != null)
            mSubtitleRender.setSurfaceView(sv);
        if(mAnaRender != null)
            mAnaRender.setSurfaceView(sv);
    }

    public void resetID3() {
        if(null != mID3Container)
        {
            mID3Container.reset();
        }
    }

    /**
     * Only the view controller learns the size; native is not called.
     */
    public int setViewSize(int width, int height) {
        mVideoViewCtrl.setViewSize(width, height);
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
    }

    /**
     * Checks the library, the player and the arguments, applies the decoder choice, sets up DRM,
     * refreshes a TextureView surface, then opens natively. An invalid surface is only logged.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE open(String url, VOOSMPType.VO_OSMP_SRC_FLAG flag, VOOSMPType.VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam openParam) {
        if (!VOCommonPlayerJNI.mJNILoaded)
        {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;
        }
        if (mPlayer == null) {
            voLog.e(TAG, "mPlayer cannot be null");
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
        }

        if (url == null || format == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_PARAMID;
        }

        if (mSurface != null && !mSurface.isValid()) {
            voLog.e(TAG, "@@@Surface VOCommonPlayerImpl::open surface is inValid -----------");
        }

        // The decoder mask from openParam replaces mCodeType. Any setCodeType failure is reported
        // as ERR_IMPLEMENT rather than as its own code.
        mCodeType = openParam.getDecoderType();
        if (mPlayerType == VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER) {
            if (setCodeType(mCodeType) != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
            }
        }
        int formatType = format.getValue();
        //  Handle DRM information
        mUnifiedDrmLicMgr = openParam.getDrmLicenseManager();
        if (mUnifiedDrmLicMgr != null)
        {
            // For the built-in type, the passed instance is replaced by a new one built from
            // mContext and mLibPath and opened here; its context is sent under 0x03010004.
            if (mUnifiedDrmLicMgr instanceof VOOSMPLicenseManager)
            {
                mUnifiedDrmLicMgr = VOOSMPLicenseManager.newLicenseManager(
                        mContext, mLibPath);
                if (null == mUnifiedDrmLicMgr)
                {
                    voLog.e(TAG, "DRM license manager initialize failed");
                    return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
                }

                ((VOOSMPLicenseManager) mUnifiedDrmLicMgr).open();
                setParameter(0x03010004,
                        mUnifiedDrmLicMgr.getContext());
            }
            else
            {
                // Other managers supply DRM data looked up from their vendor ID and preference,
                // sent under 0x03010006 when found, followed by their context.
                JSONObject data = voDRMHelper.getDRMData(mUnifiedDrmLicMgr.getVenderID(), "DRM_TYPE", mUnifiedDrmLicMgr.getPreference());
                if(data != null)
                    setParameter(0x03010006, data.toString());

                setParameter(0x03010004, mUnifiedDrmLicMgr.getContext());
            }
        }

        // A TextureView gets a fresh Surface over its current SurfaceTexture, and the old one is
        // released first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mView instanceof android.view.TextureView)
        {
            if (mSurface != null) {
                mSurface.release();
            }
            SurfaceTexture surface = ((android.view.TextureView)mView).getSurfaceTexture();
            mSurface = new Surface(surface);
        }

        // The value 1 is always ORed into the caller's flag before the native open.
        int rc = mJNI.nativeOpen(url, flag.getValue() | 1 ,formatType,openParam,mSurface);

        if(voLog.enablePrintLog())
            voLog.i(TAG, "VOCommonPlayerImpl open, return " + Integer.toHexString(rc));

        return VO_OSMP_RETURN_CODE.valueOf(rc);
    }

    /**
     * Only checks DRM. With the built-in license manager, a different manager in openParam yields
     * ERR_IMPLEMENT; other managers are reused and ERR_NONE is returned. Nothing native is called
     * here.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE prepare(VOOSMPOpenParam openParam) {
        VO_OSMP_RETURN_CODE ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        if (mUnifiedDrmLicMgr != null)
        {
            if (mUnifiedDrmLicMgr instanceof VOOSMPLicenseManager)
            {
                if (mUnifiedDrmLicMgr != openParam.getDrmLicenseManager())
                {
                    voLog.w(TAG, "Currently doesn't support switching DRM type when prepare function.");
                    ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
                }
            }
            else
            {
                voLog.i(TAG, "Reuse DRM information.");
            }
        }
        return ret;
    }

    /**
     * Splits the mask into video and audio bits, dropping any bit outside both masks, and hands
     * them to the decoder manager: audio first under 0x230000, then video under 0x240000. An audio
     * failure returns at once, and video is not set.
     */
    private VOOSMPType.VO_OSMP_RETURN_CODE setCodeType(int codeType) {
        int video_mask = (VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue()
                        | VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_IOMX.getValue()
                        | VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_MEDIACODEC.getValue()
                        | VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue());
        int audio_mask = (VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue()
                        | VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_MEDIACODEC.getValue()
                        | VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_IOMX.getValue());
        int videoCodeType = codeType & video_mask;
        int audioCodeType = codeType & audio_mask;
        int retCode = mUnifyDecoderManager.setCodeType(0x230000,
                audioCodeType);
        if (VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue() != retCode) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(retCode);
        }
        retCode = mUnifyDecoderManager.setCodeType(0x240000, videoCodeType);
        return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(retCode);
    }

    /**
     * Requires a view or a surface, then starts the Java-side pieces: the audio render, analytics
     * if they exist, and the vsync helper, whose context is re-sent because stop clears it.
     * Returns 0, and the only native call here is the vsync parameter.
     */
    public int start() {
        if (mSurface == null && mView == null) {
            voLog.e(TAG, "SurfaceView/Surface should be set before open function");
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();
        }

            mAudioRender.run();
            if(null != mAnalytics){
                mAnalytics.start();
                }
            if (mVSyncHelper != null) {
                mVSyncHelper.enable();
                setParameter(0x11010, mVSyncHelper.getContext());
            }
            return 0;
    }

    /**
     * Closes only the built-in license manager. The block overlay is removed only on the main
     * thread, because Android views may be changed only from the thread that created them.
     */
    public void close() {
        if (null != mUnifiedDrmLicMgr)
        {
            if (mUnifiedDrmLicMgr instanceof VOOSMPLicenseManager)
            {
                ((VOOSMPLicenseManager) mUnifiedDrmLicMgr).close();
            }
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            removeBlockOutputView();
        }
    }

    /**
     * Pauses only the audio render.
     */
    public int pause() {
        if(mAudioRender != null)
        {
            mAudioRender.pause();
        }
        return 0;
    }

    public int stopRender() {
        if (mAudioRender != null) {
            mAudioRender.stop();
        }
        return 0;
    }

    /**
     * Tears down the playback-side helpers in order: analytics, audio render, view controller,
     * then the vsync context is cleared before the helper is disabled, and the ID3 container is
     * reset. The result comes from stopRender, which always returns 0.
     */
    public int stop() {
        if (mPlayer == null) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();
        }
        
        if(null != mAnalytics)
        {
            mAnalytics.stop();
        }

        int rc = stopRender();
        if (mVideoViewCtrl != null)
        {
            mVideoViewCtrl.stop();
        }
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "stop, return " + Integer.toHexString(rc));
        }
        
        // clear the vsync context
        if (mVSyncHelper != null) {
            setParameter(0x11010, 0L);
            mVSyncHelper.disable();
        }

        resetID3();

        return rc;
    }

    /**
     * Detaches the view through setView(null), which sends a null surface to native; resume
     * attaches a new one.
     */
    public int suspend() {
        if (mView != null) {
            setView(null);
        }
        return 0;
    }

    /**
     * Discards buffered audio and asks the render to rebuild its track for a seek.
     */
    public void resetAudioRender() {
        if (mAudioRender != null) {
            mAudioRender.flush();
            mAudioRender.notifyReconfigAudioTrack(voAudioRender.UNSTABLE_REASON.SEEK);
        }
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "resetAudioRender");
        }

    }

    /**
     * Resets only Java-side state, the audio render and the ID3 tags, and returns 0; the seek
     * position is only logged.
     */
    public int seek(int mseconds) {
        if (mPlayer == null) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();
        }
        resetAudioRender();
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "seek :%d ", mseconds);
        }
        resetID3();

        return 0;
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE setVolume(float leftVolume, float rightVolume) {
        mAudioRender.arsetVolume(leftVolume, rightVolume);
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Sends 4135 with 1 straight to the view controller, the same place setParameter routes that
     * ID.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE setSurfaceChangeFinished() {
        mVideoViewCtrl.SetParam(4135L, 1);
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Null turns off delivery: sendVOEvent then returns ERR_UNINITIALIZE, and onSendID3Event
     * refuses every ID3 callback.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE setOnEventListener(final VOCommonPlayerListener instance) {
        mEventListener = instance;
        voLog.i(TAG, "VOCommonPlayerImpl setOnEventListener ");
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * False only for release strings starting with "1.", "2.0" or "2.1"; for example "2.2" and
     * "4.4" return true.
     */
    private boolean isFroyoOrAbove() {
        if (Build.VERSION.RELEASE.startsWith("1.") ||
            Build.VERSION.RELEASE.startsWith("2.0") ||
            Build.VERSION.RELEASE.startsWith("2.1")) {
            return false;
        }
        return true;
    }

    /**
     * Stores the type and passes its value to the decoder manager, whose code is returned.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE setRenderType(VOOSMPType.VO_OSMP_RENDER_TYPE renderType) {
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "VOCommonPlayerImpl setRenderType: " + renderType.toString());
        }
        m_RenderType = renderType;
        return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(mUnifyDecoderManager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_RENDER_TYPE, renderType.getValue()));
    }

    /**
     * Updates the view controller before native. A null rect is sent as {0, 0, 0, 0}; otherwise
     * the rect is sent as left, top, right, bottom.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE setZoomMode(final VOOSMPType.VO_OSMP_ZOOM_MODE mode, final Rect rect) {
        if(!VOCommonPlayerJNI.mJNILoaded)
        {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;
        }
        
        if (voLog.enablePrintLog()) {
            if (null != rect){
            voLog.i2("mode: %s, rect: left: %d - top: %d - right: %d - bottom: %d",
                    mode.toString(),rect.left,rect.top,rect.right,rect.bottom);
            }else{
                voLog.i2("mode: %s", mode.toString());
            }
        }

        if (null == mPlayer) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
        }

        mVideoViewCtrl.setZoomMode(mode.getValue());

        if (rect == null) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(
                    mJNI.nativeSetZoomMode(mode.getValue(), new int[]{0, 0, 0, 0}));
        } else {
            return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(
                    mJNI.nativeSetZoomMode(mode.getValue(), new int[]{rect.left, rect.top, rect.right, rect.bottom}));
        }
    }

    public int enforceSoftwareVideoScaling(boolean enforce) {
        mVideoViewCtrl.withEnforceSWVideoScaling(enforce);
        return 0;
    }
    
    /**
     * Sets both the decoder manager flag and native parameter 128, as 1 or 0; the native code is
     * returned.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE enableSEIPostProcessVideo(boolean enabled)
    {
        mUnifyDecoderManager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_ENABLE_SEI_POST_PROCESS_VIDEO, enabled);
        return setParameter(128, enabled ? 1 : 0);
    }
    
    /**
     * Only the decoder manager is told; native receives nothing, and ERR_NONE is returned.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE enableVerimatrixPostProcessVideo(boolean enabled)
    {
        mUnifyDecoderManager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_VERIMATRIX, enabled);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
    
    public VOOSMPType.VO_OSMP_RETURN_CODE enableVOAdaptivePlayback(boolean enabled)
    {
        return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(
                mUnifyDecoderManager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_ADAPTIVE_PLAYBACK, enabled));
    }
    
    /**
     * Opens asynchronously with an auto-detected format and software decoders, and reports
     * ERR_NONE whatever open returns.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE loadAdCall(String preRollAdTagURL)
    {
        VOOSMPOpenParam openParam = new VOOSMPOpenParam();
        openParam.setDecoderType(VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue()
                | VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue());
        open(preRollAdTagURL, VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC, VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT, openParam);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE loadVideoByUrl(String url)
    {
        VOOSMPOpenParam openParam = new VOOSMPOpenParam();
        openParam.setDecoderType(VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue()
                | VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue());
        open(url, VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC, VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT, openParam);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public int setSmoothBAWhiteListFile(String file)
    {   
        return mUnifyDecoderManager.setSmoothBAWhiteListFile(file);
    }
    
    /**
     * Reads ten values under ID 33, reverses their order and multiplies each by 8; for example,
     * vdb[9] = 100 becomes retVdb[0] = 800.
     */
    public int[] getVideoDecodingBitrate() {
        if (mPlayer == null) {
            return null;
        }

        int[] vdb = new int[10];
        getParameter(33, vdb);
        int[] retVdb = new int[10];
        for (int i = 0; i < 10; i++) {
            retVdb[i] = vdb[9 - i] * 8;
        }
        return retVdb;
    }

    /**
     * Same reversal and scaling as for video, under ID 32: adb[0] = 50 ends up in retAdb[9] as
     * 400.
     */
    public int[] getAudioDecodingBitrate() {
        if (mPlayer == null) {
            return null;
        }

        int[] adb = new int[10];
        getParameter(32, adb);
        int[] retAdb = new int[10];
        for (int i = 0; i < 10; i++) {
            retAdb[9 - i] = adb[i] * 8;
        }
        return retAdb;
    }

    /**
     * Unboxes the native answer for ID 23 directly.
     */
    public int getPlayerType() {
        if (mPlayer == null) {
            return -1;
        }
        voLog.i(TAG, "VOCommonPlayerImpl getPlayerType ");
        return (Integer) getParameter2(23, null);
    }

    public boolean canBePaused() {
        return true;
    }

    public VO_OSMP_RETURN_CODE setSphericalVideoView(float heading, float pitch, final float fovy)
    {
        return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(mVideoViewCtrl.setSphericalVideoView(heading, pitch, fovy));
    }
    public VO_OSMP_RETURN_CODE setSphericalVideoView(VOOSMPSphericalVideoView svv) {
        return VO_OSMP_RETURN_CODE.valueOf(mVideoViewCtrl.setSphericalVideoView(svv));
    }
    /**
     * Reports VO_OSMP_SCREEN_BRIGHTNESS_MODE_MAX when no player is attached; otherwise returns the
     * system setting mapped by valueOf.
     */
    public VO_OSMP_SCREEN_BRIGHTNESS_MODE getScreenBrightnessMode() {
        if (mPlayer == null) {
            return VO_OSMP_SCREEN_BRIGHTNESS_MODE.VO_OSMP_SCREEN_BRIGHTNESS_MODE_MAX;
        }
        return VO_OSMP_SCREEN_BRIGHTNESS_MODE
                .valueOf(readScreenBrightnessMode());
    }

    // 0-manual mode, 1-auto mode
    private int readScreenBrightnessMode() {
        // Falls back to 0 on old releases and when the setting cannot be read.
        if (!isFroyoOrAbove()) {
            return 0;
        }
        try {
            return Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Scales the system brightness from 0 to 255 down to a percentage, dropping the fraction: 255
     * gives 100 and 128 gives 50. A read failure reports 100.
     */
    public int getScreenBrightness() {
        if (mPlayer == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();
        }
        try {
            int nBrightness = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            return (int) (nBrightness / 2.55);
        } catch (Exception e) {
            return 100;
        }
    }

    public String getProcessorType() {
        return android.os.Build.CPU_ABI;
    }

    private int getVideoLRC() {
        return mvlRC;
    }

    /**
     * Unboxes native parameter 88; when the library is missing it returns the JNI error code
     * instead.
     */
    public int onGetFormatID() {
        if(!VOCommonPlayerJNI.mJNILoaded)
        {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        }
        return (Integer) mJNI.nativeGetParam(88L, null);
    }

    /**
     * @see
     * com.telvinex.OSMPRender.voAudioRender.onAudioRenderListener#onGetAudioFormat
     * ()
     */
    public voOSAudioFormat onGetAudioFormat() {
        if(!VOCommonPlayerJNI.mJNILoaded)
        {
            voLog.e(TAG, "Fail to load JNI library");
            return null;
        }
        // Native returns sample rate, channels and sample bits in that order. The same object is
        // updated and returned each time, so earlier references see the new values.
        int nData[] = (int[]) mJNI.nativeGetParam(20L, null);
        if (mAudioFormat == null) {
            mAudioFormat = new voOSAudioFormatImpl(nData[0], nData[1], nData[2]);
        } else {
            mAudioFormat.setSampleRate(nData[0]);
            mAudioFormat.setChannels(nData[1]);
            mAudioFormat.setSampleBits(nData[2]);
        }
        return mAudioFormat;
    }

    /**
     * @see
     * com.telvinex.OSMPRender.voAudioRender.onAudioRenderListener#onAudioRenderEvent
     * (int, int, int, java.lang.Object)
     */
    public int onAudioRenderEvent(final int nID, final int nparam1, final int nparam2, final Object obj) {
        // Only the event ID is posted; the parameters and the object are dropped, so the handler
        // sees arg1 and arg2 as 0 and a null obj.
        if (mEventHandler != null)
        {
            mEventHandler.sendEmptyMessage(nID);
        }
        return 0;
    }

    /**
     * 0x5c is repacked into four ints, like setParameter ID 92; other IDs go to native unchanged.
     * The int native code is widened to long.
     */
    public long onSetAudioParam(final int nID, final Object obj) {
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "onSetAudioParam nID:" + nID);
        }
        if (!VOCommonPlayerJNI.mJNILoaded) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        }
        if (nID == 0x5c) {
            voOSAudioRenderFormat audioRenderFormat = (voOSAudioRenderFormat) obj;
            int nData[] = new int[4];
            nData[0] = audioRenderFormat.getSampleRate();
            nData[1] = audioRenderFormat.getChannels();
            nData[2] = audioRenderFormat.getSampleBits();
            nData[3] = audioRenderFormat.getBufferSize();
            return mJNI.nativeSetParam(nID, nData);
        } else {
            return mJNI.nativeSetParam(nID, obj);
        }
    }

    public Object onGetAudioParam(long nID) {
        if (!VOCommonPlayerJNI.mJNILoaded) {
            voLog.e(TAG, "Fail to load JNI library");
            return null;
        }
        return mJNI.nativeGetParam(nID, null);
    }

    /**
     * Fills byteData with audio data from the native player.
     * @param byteData buffer to fill
     * @return the native result, or 0 if nothing was returned
     */
    public long GetAudioData(byte[] byteData) {
        if (!VOCommonPlayerJNI.mJNILoaded) return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        // A null native answer is reported as 0.
        Integer lrc = (Integer) mJNI.nativeGetParam(0x11002L, byteData);
        if (lrc == null)
            return 0;
        return lrc;
    }

    /**
     * Same as GetAudioData but under 0x11001, and the native Integer is unboxed directly.
     */
    public long GetVideoData(byte[] byVideo)
    {
        if (!VOCommonPlayerJNI.mJNILoaded) return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        Integer lrc = (Integer) mJNI.nativeGetParam(0x11001L, byVideo);
        return lrc;
    }


    /**
     * Returns null when no container exists; otherwise whatever the container holds for that
     * position.
     */
    public String getFrameScrubbingThumbnail(int position) {
        String url = null;
        if(mID3Container != null)
        {
            url = mID3Container.getThumbnailByTime(position);
        }
        return url;
    }

    /**
     * Callback from the ID3 container. Customer tags are re-posted as messageCustomerTag with a
     * tag ID chosen from param1: 1 or 99 give a timed tag with raw bytes, 2 gives a DASH emsg tag
     * as a String, and anything else gives the MAX ID with null data. The timestamp is cut to int
     * for arg2. Other IDs are posted unchanged. A listener is required even though this method
     * only posts.
     */
    public int onSendID3Event(int nID, int param1, int param2, Object obj) {
        if (mEventListener == null) {
            voLog.e(TAG, "mRequestListener is null");
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();
        }

        if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CUSTOMER_TAG.getValue()) {
            voOSTimedTag info = (voOSTimedTag) obj;
            // A null tag object is accepted, and nothing is posted for it.
            if (info != null) {
                int tagId = VO_OSMP_SRC_CUSTOMERTAGID.VO_OSMP_SRC_CUSTOMERTAGID_MAX.getValue();
                Object tagData = null;
                if (param1 == 1 || param1 == 99) {
                    tagId = VO_OSMP_SRC_CUSTOMERTAGID.VO_OSMP_SRC_CUSTOMERTAGID_TIMEDTAG.getValue();
                    tagData = info.Data();
                } else if (param1 == 2) {
                    tagId = VO_OSMP_SRC_CUSTOMERTAGID.VO_OSMP_SRC_CUSTOMERTAG_DASH_EMSG_BOX.getValue();
                    tagData = new String(info.Data());
                }
                Message msg = Message.obtain(mEventHandler, messageCustomerTag, tagId, (int)info.TimeStamp(), tagData);
                mEventHandler.sendMessage(msg);
            }
         return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
        }
        else
        {
            Message msg = mEventHandler.obtainMessage(nID, param1, param2, obj);
            mEventHandler.sendMessage(msg);
         return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
        }
    }

    /**
     * Unboxes the native Long for 0x11009; returns 0 when no player is attached.
     */
    public long onGetPos() {
        if (!VOCommonPlayerJNI.mJNILoaded)
        {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        }
        if(mPlayer == null)
            return 0;
        return (Long) getParameter2(0x11009,null);
    }

    public EventHandler GetEventHandler() {
        return mEventHandler;
    }

    /**
     * Entry point for native callbacks. CheckCallBackParam converts known Parcel payloads first.
     * Then a few IDs are converted or handled here, some are kept from the handler entirely, and
     * the rest are posted to EventHandler with both parameters cut to int.
     */
    public void onVOEventInternal(final int nID, long param1, long param2, Object obj) {
        VO_OSMP_CB_EVENT_ID id = VO_OSMP_CB_EVENT_ID.valueOf(nID);
        if (voLog.enablePrintLog()) {
            voLog.v(TAG, "osmpCallBack nID is 0x%X, name is %s, param1 is 0x%X, param2 is 0x%X.", nID, id.toString(), param1, param2);
        }

        // convert Parcel payloads into their parsed objects
        Object parsedObj = CheckCallBackParam(nID, param1, param2, obj);
        // A null result means no conversion applied, so the raw object is kept.
        if (parsedObj != null) {
            obj = parsedObj;
        }

        if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEI_INFO.getValue()) {
            if (obj != null) {
                try {
                    // Picture timing arrives as an int array and user data as a Parcel. A cast
                    // failure is caught, and the raw object is passed on.
                    if (param1 == VOOSMP_SEI_EVENT_FLAG.VOOSMP_FLAG_SEI_EVENT_PIC_TIMING.getValue()) {
                        obj = voOSSEIPicTimingImpl.parse((int[])obj);
                        voLog.v(TAG, "osmpCallBack, VOOSMP_CB_SEI_INFO, VOOSMP_FLAG_SEI_EVENT_PIC_TIMING ok");
                    }
                    if (param1 == VOOSMP_SEI_EVENT_FLAG.VOOSMP_FLAG_SEI_USER_DATA_UNREGISTERED.getValue()) {
                        voOSSEIUserDataImpl impl = new voOSSEIUserDataImpl();
                        impl.parse((Parcel)obj);
                        obj = impl;
                        voLog.v(TAG, "osmpCallBack, VOOSMP_CB_SEI_INFO, VOOSMP_FLAG_SEI_USER_DATA_UNREGISTERED ok");
                    }
                }
                catch (Exception e) {
                    voLog.v(TAG, "osmpCallBack, VOOSMP_CB_SEI_INFO arg0 is not Parcel object");
                }
            }
        } else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PCM_OUTPUT.getValue()) {
            if (voLog.enablePrintLog())
                voLog.v(TAG, "osmpCallBack, VOOSMP_CB_PCM_OUTPUT   " + obj);
            if (obj != null) {
                try {
                    Parcel parc = (Parcel)obj;
                    parc.setDataPosition(0);
                    voOSPCMBufferImpl impl = new voOSPCMBufferImpl();
                    impl.parse(parc);
                    // The PCM timestamp replaces param1 and the buffer size replaces param2; obj
                    // becomes the byte array itself.
                    param1 = (int)impl.getTimestamp();
                    param2 = impl.getBufferSize();
                    obj = impl.getBuffer();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    voLog.v(TAG, "osmpCallBack, VOOSMP_CB_PCM_OUTPUT arg0 is not Parcel object");
                }
                voLog.v(TAG, "osmpCallBack, VOOSMP_CB_PCM_OUTPUT ok");
            }
        } else if(nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_THUMBNAILS_REQUEST_UPDATE.getValue()){
            if(obj != null)
            {
                try {
                    Parcel parc = (Parcel)obj;
                    VOOSMPThumbnailImpl impl = new VOOSMPThumbnailImpl();
                    impl.parse(parc);
                    // The thumbnail timestamp and data size replace the two parameters, and the
                    // parsed object becomes obj.
                    param1 = impl.getTimestamp();
                    param2 = impl.getDataSize();
                    obj = impl;
                } catch (Exception e) {
                    e.printStackTrace();
                    voLog.v(TAG, "osmpCallBack, VOOSMP_CB_THUMBNAILS_REQUEST_UPDATE arg0 is not Parcel object");
                }
                voLog.v(TAG, "osmpCallBack, VOOSMP_CB_THUMBNAILS_REQUEST_UPDATE ok");
            }
        } else if(nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_THUMBNAILS_REQUEST_URI_UPDATE.getValue())
        {
            if(obj != null)
            {
                try {
                    Parcel parc = (Parcel)obj;
                    obj = new VOOSMPThumbnailURIImpl(parc);
                } catch (Exception e) {
                    e.printStackTrace();
                    voLog.v(TAG, "osmpCallBack, VOOSMP_CB_THUMBNAILS_REQUEST_URI_UPDATE arg0 is not Parcel object");
                }
                voLog.v(TAG, "osmpCallBack, VOOSMP_CB_THUMBNAILS_REQUEST_URI_UPDATE ok");
            }
        } else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_SIZE_CHANGED.getValue()) {
            // The video size is applied to the view controller here, on the callback thread, and
            // the event is still posted.
            mWidthVideo = (int) param1;
            mHeightVideo = (int) param2;
            mVideoViewCtrl.setVideoSize(mWidthVideo, mHeightVideo);
        } else if(nID == 0x0500000A) {
            // VOOSMP_CB_VIDEO_DEST_BOX
            if(obj != null) {
                try {
                    Parcel parc = (Parcel)obj;
                    voOSRect r = voOSRectImpl.parse(parc);
                    if(voLog.enablePrintLog())
                    {
                        voLog.v(TAG, "Rect is l:%d, r:%d, t:%d, b:%d", r.Left(), r.Right(), r.Top(), r.Bottom());
                    }
                    mVideoViewCtrl.setVideoDestBox(r, (int)param2);
                } catch (Exception e) {
                    e.printStackTrace();
                    voLog.v(TAG, "osmpCallBack, VOOSMP_CB_VIDEO_DEST_BOX arg0 is not a Parcel object");
                }
            }
            // The destination box never reaches the handler or the listener.
            return;
        } else if(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CUSTOMER_TAG.getValue() == nID){
            // Customer tags go to the ID3 container, which calls back onSendID3Event to post them;
            // they are not posted here.
            mID3Container.onRequest(nID, (int)param1, (int)param2, obj);
            return;
        }

        // Dropped without posting.
        if (nID == 0x03000001) {
            return;
        }
        // Posted with the URL string that CheckCallBackParam extracted.
        if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD.getValue()) {
            Message msg = mEventHandler.obtainMessage(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD.getValue(), (int)param1, (int)param2, obj);
            mEventHandler.sendMessage(msg);
            return;
        }
        if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL.getValue()) {
            Message msg;
            if(obj instanceof voOSIOFailedDescImpl)
            {
                // The parsed failure description is turned into the public download-failure type
                // before posting; an obj of any other type is posted as is.
                voOSIOFailedDescImpl failedDesc = (voOSIOFailedDescImpl)obj;
                VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON reason = VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.valueOf(failedDesc.getReason().getValue());
                // The client-error reason is reported as VO_OSMP_HTTP_CLIENT_ERROR, whatever
                // valueOf would map its value to.
                if(failedDesc.getReason() == voOSIOFailedDesc.VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON.VOOSMP_SRC_HTTP_CLIENT_ERROR)
                    reason = VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.VO_OSMP_HTTP_CLIENT_ERROR;
                VOOSMPHTTPDownloadFailureImpl downloadFailure =
                        new VOOSMPHTTPDownloadFailureImpl(reason, failedDesc.getResponse(),
                                                          failedDesc.getURL(), failedDesc.getResponsePayload());
                msg = mEventHandler.obtainMessage(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL.getValue(), (int)param1, (int)param2, downloadFailure);
            }
            else
            {
                msg = mEventHandler.obtainMessage(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL.getValue(), (int)param1, (int)param2, obj);
            }
            mEventHandler.sendMessage(msg);
            return;
        }
        // DRM init data is parsed by CheckCallBackParam but not posted.
        if (nID == VO_OSMP_CB_SYNC_EVENT_ID.VO_OSMP_SRC_CB_DRM_INIT_DATA.getValue()) {
            return;
        }
        if (voLog.enablePrintLog()) {
            voLog.v(TAG, "osmpCallBack, nID is 0x%X, param1 is 0x%X, param2 is 0x%X,", nID, param1, param2);
        }
        // param1 and param2 are cut to int, so values above Integer.MAX_VALUE wrap; for example,
        // 0x100000005L arrives as 5.
        Message m = mEventHandler.obtainMessage(nID, (int) param1, (int) param2, obj);
        mEventHandler.sendMessage(m);

    }

    /**
     * Returns a parsed object for known payload shapes, or null when obj is null or no shape
     * matches. Each Parcel read must follow the writer's field order exactly.
     */
    private Object CheckCallBackParam(int nID, long param1, long param2, Object obj) {
        if (obj == null) {
            return null;
        }
        if (VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO.getValue() == nID || VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING.getValue() == nID) {
            // Chunk info is parsed for warning sub-types 1 to 3 and for info sub-types 4, 5 and
            // 6. The casts to voOSChunkInfo in handleMessage depend on this conversion.
            if ((VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING.getValue() == nID && (param1 == 1 || param1 == 2 || param1 == 3)) || ((VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO.getValue() == nID) && (param1 == 4 || param1 == 5 || param1 == 6))) {
                Parcel parc = (Parcel) obj;
                voOSChunkInfoImpl info = new voOSChunkInfoImpl();
                info.parse(parc);
                return info;
            } else if ((VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO.getValue() == nID && param1 == 7) || (VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING.getValue() == nID && param1 == 4)) {
                Parcel parc = (Parcel) obj;
                parc.setDataPosition(0);
                voOSPlaylistDataImpl playlistData = new voOSPlaylistDataImpl();
                playlistData.parse(parc);
                return playlistData;
            }
            // Sub-type 11 is read in the order int flag, long chunk start time, int period
            // sequence number, long period first-chunk start time, long sample time, int sample
            // time pointer.
            if (param1 == 11) {
                Parcel parc = (Parcel) obj;
                parc.setDataPosition(0);
                int uFlag = parc.readInt();
                long ullChunkStartTime = parc.readLong();
                int uPeriodSequenceNumber = parc.readInt();
                long ullPeriodFirstChunkStartTime = parc.readLong();
                long ullSampleTime = parc.readLong();
                int uSampleTimePointer = parc.readInt();
                return new voOSChunkSampleImpl(uFlag, ullChunkStartTime, uPeriodSequenceNumber,
                        ullPeriodFirstChunkStartTime, ullSampleTime, uSampleTimePointer);
            }
            else if(13 == param1)//SessionData
            {
                // Sub-type 13 carries session data.
                return voOSSessionDataImpl.parse((Parcel)obj);
            }
        }
        // Tag layout: long timestamp, int size, the bytes, then int flag.
        if (VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CUSTOMER_TAG.getValue() == nID) {
            Parcel parc = (Parcel) obj;
            parc.setDataPosition(0);
            long ullTimeStamp = parc.readLong();
            int uSize = parc.readInt();
            byte[] tagData = null;
            // A size of zero or less still yields a one-byte array, so tagData is never null,
            // while the recorded size stays as read.
            if (uSize <= 0) {
                tagData = new byte[1];
            }
            else {
                tagData = new byte[uSize];
            }
            if (uSize > 0) {
                // Parcel.readByteArray reads its own length prefix and requires it to equal
                // tagData.length, so uSize must match the stored array length.
                parc.readByteArray(tagData);
            }
            int uFlag = parc.readInt();
            return new voOSTimedTagImpl(ullTimeStamp, uSize, tagData, uFlag, null);
        }
        if (VO_OSMP_CB_SYNC_EVENT_ID.VO_OSMP_SRC_CB_DRM_INIT_DATA.getValue() == nID) {
            Parcel parc = (Parcel) obj;
            parc.setDataPosition(0);
            // DRM-init layout is an int size followed by the bytes. A size of zero or less leaves
            // initData null.
            int uSize = parc.readInt();
            byte[] initData = null;
            if (uSize > 0) {
                initData = new byte[uSize];
                parc.readByteArray(initData);
                if (voLog.enablePrintLog())
                    voLog.d(TAG, "CheckCallBackParam  uSize = " + uSize + "  initData = " + new String(initData));
            }
            return new voOSDRMInit(param1, initData);
        }
        // Both download IDs share one Parcel layout: a failure returns the whole description, and
        // a start returns only its URL.
        if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL.getValue() || nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD.getValue()) {
            Parcel parc = (Parcel) obj;
            voOSIOFailedDescImpl impl = new voOSIOFailedDescImpl();
            if(parc != null) impl.parse(parc);

            Object object;
            if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL.getValue()) {
                object = impl;
                if (voLog.enablePrintLog())
                    voLog.w(
                            TAG,
                            "DataSource handleRequest, VOOSMP_SRC_CB_IO_HTTP_Download_Failed, ID is %s, reason is %s, response is %s, url is %s",
                            Integer.toHexString(nID),
                            impl.getReason(),
                            impl.getResponse(), impl.getURL());
            }
            else {
                object = impl.getURL();
                if (voLog.enablePrintLog())
                    voLog.v(TAG,
                            "DataSource handleRequest, VOOSMP_SRC_CB_IO_HTTP_Start_Download, ID is %s, url is %s",
                            Integer.toHexString(nID), impl.getURL());
            }
            return object;
        }
        return null;
    }

    /**
     * Waits at most 100 ms for mutex_, which destroy holds during teardown. On timeout it returns
     * ERR_OUT_OF_TIME without calling the listener. If interrupted, it returns ERR_NONE.
     */
    @SuppressWarnings("unused")
    private VO_OSMP_RETURN_CODE trylockAndSendSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID nID,
            int param1,
            int param2,
            Object obj) {
        try {
            if (!mutex_.tryLock(100L, TimeUnit.MILLISECONDS)) {
                if (voLog.enablePrintLog())
                    voLog.w(TAG, "Lock for event %s fail", nID);
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_OUT_OF_TIME;
            }
            try {
                return mEventListener.onVOSyncEvent(nID, param1, param2, obj);
            } finally {
                mutex_.unlock();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Sends the ratio's value under ID 48 and reports ERR_NONE whatever native returns.
     */
    public int setVideoAspectRatio(final VOOSMPType.VO_OSMP_ASPECT_RATIO ar) {
        setParameter(48, ar.getValue());
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
    }

    public int setScreenBrightnessMode(final VOOSMPType.VO_OSMP_SCREEN_BRIGHTNESS_MODE mode) {
        if (!isFroyoOrAbove()) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT.getValue();
        }
        // Only MANUAL and AUTOMATIC contribute their values; any other mode writes 0.
        int nBrightMode = 0;
        if (mode == VO_OSMP_SCREEN_BRIGHTNESS_MODE.VO_OSMP_SCREEN_BRIGHTNESS_MODE_MANUAL)
        {
            nBrightMode = mode.getValue();
        }
        else if (mode == VO_OSMP_SCREEN_BRIGHTNESS_MODE.VO_OSMP_SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
        {
            nBrightMode = mode.getValue();
        }
        // Writing system settings can throw, for example without the permission to write them, and
        // that case is reported as ERR_IMPLEMENT.
        try {
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, nBrightMode);
            return 0;
        } catch (Exception e) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT.getValue();
        }

    }

    /**
     * Requires mContext to be an Activity. Sets the window brightness as a fraction and the system
     * setting on a 0 to 255 scale: 40 percent gives 0.4 and 102. A request of 0 becomes 0.1 for
     * the window but stays 0 for the system setting.
     */
    public int setScreenBrightness(int nPercent) {
        WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();
        float fBrightness = (float) (nPercent * 0.01);
        if (fBrightness == 0) {
            fBrightness = 0.1f;
        }
        lp.screenBrightness = fBrightness;
        ((Activity)mContext).getWindow().setAttributes(lp);

        int nSystemBrightness = (int) (nPercent * 2.55);
        boolean bWritten = Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, nSystemBrightness);
        if (bWritten)
            return 0;
        else
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT.getValue();
    }

    public int setColorType(int colorType) {
        return 0;
    }

    /**
     * With libDrm, builds the DRM wrapper once from the library path and drmAdapter as a String,
     * then passes mDrmHandle under 0x0300001F. mDRMWrap is set before creatDRM, so after a failed
     * create a later call takes the second-call branch. Without libDrm, drmAdapter goes under the
     * same ID unchanged.
     */
    public int setDRMAdapter(Object drmAdapter, boolean libDrm) {
        if (libDrm) {
            if (mDRMWrap == null) {
                voLog.i(TAG, "Initlize DRM Wrap setDRMAdapter ");
                mDRMWrap = new  voOSMPDRM();
                mDrmHandle = new Long(0);
                int nRet = mDRMWrap.creatDRM(mDrmHandle, mLibPath,(String)drmAdapter);
                if(nRet != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
                    return nRet;
                }
                m_bCreateDRMSuccess = true;
                if (voLog.enablePrintLog())
                    voLog.i(TAG, "Initlize DRM Wrap setDRMAdapter , handle is %d",mDrmHandle);
                return setParameter(0x0300001F, mDrmHandle).getValue();
            } else {
                voLog.e(TAG, "ERROR! Call setDRMAdapter twice.");
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN.getValue();
            }
        } else {
            return setParameter(0x0300001F, drmAdapter).getValue();
        }
    }

    /**
     * Starts from ERR_PARAMID. A nonzero function set goes under 0x03000006, then init data with a
     * nonzero handle goes under 0x03000023. The later call's code overrides the earlier one, and
     * ERR_PARAMID remains if neither applies.
     */
    public int setDRMInitData(VOOSMPDRMInit drmInit) {
        int nRet = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_PARAMID.getValue();
        int thirdPartyFuncSet = drmInit.getThirdPartyFunctionSet();
        if (thirdPartyFuncSet != 0) {
            nRet = setParameter(0x03000006, thirdPartyFuncSet).getValue();
        }

        if (drmInit.getDRMInitData() != null && drmInit.getDRMInitDataHandle() != 0) {
            voOSDRMInit param = new voOSDRMInit(drmInit.getDRMInitDataHandle(), drmInit.getDRMInitData());
            nRet = setParameter(0x03000023, param).getValue();
        }
        return nRet;
    }

    /**
     * A single language is wrapped into a one-element preference list.
     */
    public int setDefaultAudioLanguage(final String iso639Language) {
        return setPreferredAudioLanguage(new String[] {iso639Language});
    }

    public int setDefaultSubtitleLanguage(final String iso639Language) {
        return setPreferredSubtitleLanguage(new String[] {iso639Language});
    }

    public int setPreferredAudioLanguage(final String[] iso639Languages) {
        return setParameter(0x03000031, iso639Languages).getValue();
    }

    public int setPreferredSubtitleLanguage(final String[] iso639Languages) {
        return setParameter(0x03000032, iso639Languages).getValue();
    }

    public int refreshSubtitle() {
        return 0;
    }

    public int setSubtitleTrim(String trimStr) {
        if(mSubtitleRender != null)
            mSubtitleRender.setSubtitleTrim(trimStr);

        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
    }

    public int setSubtitleTypeface(Typeface tf) {
        if(mSubtitleRender != null)
            mSubtitleRender.setTypeface(tf);

        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
    }

    /**
     * Accepts a SurfaceView, a Surface or, on API 14 and above, a TextureView. Views go through
     * setView and surfaces through setSurface; then the view controller gets ID 59 and native
     * resumes.
     */
    public int resume(final Object obj) {
        if (!(obj instanceof android.view.SurfaceView)
                && !(obj instanceof android.view.Surface)
                && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && obj instanceof android.view.TextureView)) {
            voLog.e(TAG, "parameter should be SurfaceView or Surface");
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT.getValue();
        }

        if (mPlayer == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();
        }

        if (obj instanceof android.view.View) {
            setView((View)obj);
        } else if (obj instanceof android.view.Surface) {
            setSurface((Surface)obj);
        }
        mVideoViewCtrl.SetParam(59L, obj);
        mJNI.nativeResume();

        return 0;
    }

    /**
     * Returns ERR_NONE without doing anything.
     */
    public int resume(VO_OSMP_AD_RESUME_MODE resumeMode, long nResumePosition) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
    }

    /**
     * An invalid surface is replaced by null before use. The view and holder are cleared, so
     * start's check then relies on mSurface alone, and native gets the surface directly.
     */
    public int setSurface(Surface surface) {
        if (!VOCommonPlayerJNI.mJNILoaded)
        {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        }

        if (surface != null) {
            if (!surface.isValid()) {
                voLog.e(TAG, "@@@Surface voOnStreamSDK::SetSurface surface is inValid");
                surface = null;
            }
        }
        mSurface     = surface;
        mView        = null;
        mSurfaceHolder = null;
        if (voLog.enablePrintLog())
            voLog.i(TAG, "@@@setDisplay surface is " + mSurface);
        
        return mJNI.nativeSetView(mSurface);
    }

    /**
     * Sends the flag as 1 or 0 under ID 132.
     */
    public int enableAnalyticsFoundationLocation(boolean enable) {
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "VOCommonPlayerImpl enableAnalyticsFoundationLocation(" + enable + ")");
        }
        return setParameter(132, enable ? 1
                : 0).getValue();
    }


    /**
     * Does nothing once analytics exist. Otherwise it builds them, and on first use it hands
     * native, under 0x11005, a second subtitle render bound to the current view.
     */
    private int CreateAnalytics() {
        if(null != mAnalytics)
            return 0;
        mAnalytics   = new VOOSAnalytics();

        if(null == mAnaRender)
        {
            mAnaRender = new VOSubtitleRender();
            mAnaRender.setSurfaceView(mView);
            setParameter(0x11005, mAnaRender);
        }

        return mAnalytics.Init(mJNI, mContext);
    }

    private String GetAnalyticsUUID(){

        return VOOSAnalytics.getUUID();
    }

    private String GetCacheDir(){
        File cacheDir = mContext.getCacheDir();
        return cacheDir.getAbsolutePath();
    }

    /**
     * Returns ERR_UNINITIALIZE until CreateAnalytics has run.
     */
    private int FirstReport()
    {
        if(null == mAnalytics)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();
        return mAnalytics.FirstReport();
    }

    /**
     * Holds mutex_ throughout. If the library is not loaded, it returns ERR_JNI after only the
     * view controller is gone. Otherwise native destroy runs; then the DRM wrapper, decoder
     * listener, output control server, handler queue, built-in license manager, vsync, Bluetooth,
     * HDMI, ID3 and audio render are released and the references cleared. Returns nativeDestroy's
     * code, or ERR_UNINITIALIZE when there is no JNI object.
     */
    public VO_OSMP_RETURN_CODE destroy()
    {
        mutex_.lock();
        try
        {
            if (mVideoViewCtrl != null) {
                mVideoViewCtrl.destroy();
                mVideoViewCtrl = null;
            }
            int rc = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();
            if (mJNI != null)
            {
                if(!VOCommonPlayerJNI.mJNILoaded)
                {
                    return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;
                }
                else
                {
                rc = mJNI.nativeDestroy();
                }
            }

            mPlayer = null;

            if (mDRMWrap != null) {
                if (m_bCreateDRMSuccess) {
                    mDRMWrap.destoryDRM(mDrmHandle);
                }
                mDrmHandle = null;
                mDRMWrap = null;
            }

            mUnifyDecoderManager.setListener(null);
            if (mOutputControlServer != null) {
                mOutputControlServer.stopDisplayListener();
                mOutputControlServer = null;
            }
            if(null != mEventHandler)
            {
                // Pending messages are discarded so none of them run against the released state.
                mEventHandler.removeCallbacksAndMessages(null);
                mEventHandler = null;
            }

            if(voLog.enablePrintLog())
            {
                voLog.i(TAG, "VOCommonPlayerImpl destroy, return "
                        + Integer.toHexString(rc));
            }

            if (mUnifiedDrmLicMgr != null)
            {
                if (mUnifiedDrmLicMgr instanceof VOOSMPLicenseManager)
                {
                    ((VOOSMPLicenseManager) mUnifiedDrmLicMgr).uninit();
                    mUnifiedDrmLicMgr = null;
                }
            }

            if (mVSyncHelper != null) {
                mVSyncHelper.uninit();
                mVSyncHelper = null;
            }

            if (mBluetoothManager != null) {
                mBluetoothManager.uninit();
                mBluetoothManager = null;
            }

            if (mHdmiMgr != null) {
                voLog.i(TAG, "destroy VOHdmiCapableChangeListener object " + mHdmiMgr);
                mHdmiMgr.unregister();
                mHdmiMgr = null;
            }

            resetID3();
            if(mAudioRender != null)
            {
                mAudioRender.unInit();
                mAudioRender = null;
            }
            mContext = null;
            mEventListener = null;
            mBlockOutputView = null;

            if(null != mID3Container)
            {
                mID3Container.setID3Listener(null);
            }

            return VO_OSMP_RETURN_CODE.valueOf(rc);
        }
        finally
        {
            mutex_.unlock();
        }
    }
    
    /**
     * Uninitializes analytics if present and clears the field, returning Uninit's code, or 0 when
     * there were none.
     */
    private int DestroyAnalytics()
    {
        if(mAnalytics == null)
        {
            return 0;
        }
        int ret = mAnalytics.Uninit();
        mAnalytics = null;
        return ret;
    }

    /**
     * Sends the flag as 1 or 0 under ID 139.
     */
    public int enableAnalyticsExport(boolean enable)
    {
        return setParameter(139, enable ? 1 : 0).getValue();
    }

    /**
     * Replaces the listener that EventHandler calls for message 0x05000004, then asks native to
     * enable those events and returns its code.
     */
    public int setAnalyticsExportListener(VOOSMPAnalyticsExportListener listener)
    {
        if(!VOCommonPlayerJNI.mJNILoaded)
        {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        }
        mAnalyticsExportListener = listener;
        return mJNI.nativeEnableAnalyticsExportEvent();
    }

    /**
     * Passes the call straight to nativeSetParam, guarded only by the library check.
     */
    public int onSetParam(long nID, Object obj) {
        if (!VOCommonPlayerJNI.mJNILoaded)
        {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        }
        return mJNI.nativeSetParam(nID, obj);
    }

    /**
     * Forwards only to the audio render, which is null after destroy.
     */
    @Override
    public void onHdmiDisconnect() {
        if (null != mAudioRender)
            mAudioRender.hdmiDisConnect();
    }

    public int onUnifyDecoderSetParam(long nID, Object obj)
    {
        if(!VOCommonPlayerJNI.mJNILoaded)
        {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        }
        return mJNI.nativeSetParam(nID, obj);
    }

    /**
     * Decoder manager events take the same route as native callbacks: they are posted to
     * EventHandler under their own ID.
     */
    public void onUnifyDecoderEvent(int nID, int param1, final int param2, final Object obj)
    {
        Message m = mEventHandler.obtainMessage(nID, param1, param2, obj);
        mEventHandler.sendMessage(m);
    }

    /**
     * Each mode is set in the decoder manager, spherical and cubemap also in the view controller,
     * and then natively; the native code is returned.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE enableCardBoardVideo(boolean enabled)
    {
        mUnifyDecoderManager.enableCardBoardVideo(enabled);
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeEnableCardBoardVideo(enabled));
    }
    public VOOSMPType.VO_OSMP_RETURN_CODE enableSphericalVideo(boolean enabled)
    {
        mUnifyDecoderManager.enableSphericalVideo(enabled);
        mVideoViewCtrl.setSphericalEnable(enabled);
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeEnableSphericalVideo(enabled));
    }
    public VOOSMPType.VO_OSMP_RETURN_CODE enableCubemapVideo(boolean enabled)
    {
        mUnifyDecoderManager.enableCubemapVideo(enabled);
        mVideoViewCtrl.setCubemapEnable(enabled);
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeEnableCubemapVideo(enabled));
    }
    /**
     * Needs init to have created the subtitle render.
     */
    public VO_OSMP_RETURN_CODE resetSubtitleParameter()
    {
        mSubtitleRender.reset();
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
}
