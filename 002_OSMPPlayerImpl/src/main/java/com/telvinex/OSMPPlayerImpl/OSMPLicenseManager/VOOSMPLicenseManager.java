/*
 * Manages one shared DRM license session for the player. Callers add preference maps, open() reads
 * the first one and builds a DrmAdapter, and the private isUUIDSupported and setInitData steps
 * then pick a scheme and start license acquisition on an AsyncTask. All progress is kept in the
 * bitmask mState, guarded by a ReentrantLock and changed only through updateState. The task sets
 * BUSY, then SUCCESS or FAILED, after which setDrmInitData packs session data and sets READY.
 * Requests go through a caller-supplied VOOSMPLicenseRetriever or the nested VOLicRetrieverImpl,
 * whose error codes propergateError turns into state bits; close(), reset() and uninit() tear
 * down.
 */
package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.telvinex.OSMPPlayer.VOOSMPDrmLicenseManager;
import com.telvinex.OSMPPlayer.VOOSMPLicenseRetriever;
import com.telvinex.OSMPUtils.voLoadJNI;
import com.telvinex.OSMPUtils.voLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Instances come only from the static factories, because the constructor is private; each factory
 * hands back the one instance held in mLicenseManager.
 */
public class VOOSMPLicenseManager implements VOOSMPDrmLicenseManager {

    /**
     * Session id returned by initDrmStack(String) on the MediaDrm path; null means no session.
     * setDrmInitData copies it into mDrmInitData.
     */
    private byte[] mMediaDrmSessionID = null;

    /**
     * Built only in doLicenseAcquisition when useDrmScheme is 1. acquireLicense and setDrmInitData
     * read it later.
     */
    private DrmProtectionHeader mProtectionHeader;
    /**
     * Comes from the preference or is created lazily in acquireLicense. Its error code is what
     * propergateError turns into state bits, and close() cancels through it.
     */
    private VOOSMPLicenseRetriever mLicenseRetriever;

    /**
     * Number of bytes taken from getSwapKid() for mSwappedKid on the scheme 1 MediaDrm path.
     */
    private static final int KID_LENGTH = 16;

    /**
     * Holds either the 16 KID bytes or a single zero byte, depending on the branch setDrmInitData
     * takes.
     */
    private byte[] mSwappedKid = null;
    private String mCustomData = null;
    private DrmAdapter mDrmAdapter = null;

    /**
     * Evaluated once per process at class load, by comparing Build.MANUFACTURER with a fixed
     * string.
     */
    private static boolean mIsAmzn = new String(Build.MANUFACTURER)
            .equals("Amazon");
    /**
     * True only for that manufacturer with one of the two listed Build.MODEL strings. open() uses
     * it to keep scheme 1 on the non-MediaDrm path.
     */
    private static final boolean mIsAmznOldDevice = mIsAmzn &&
            (new String(Build.MODEL).equals("AFTB") || new String(Build.MODEL)
                    .equals("AFTM"));
    /**
     * Chosen in open(): true from API 19 up, except that the device exemption there forces false.
     */
    private boolean mIsUseMediaDrm = false;
    private String TAG = "@@@VOOSMPLicenseManger";
    /**
     * Static, so a successful native library load is remembered across every factory call in the
     * process.
     */
    private static boolean isJniLoaded = false;

    /**
     * CLOSED is 0, INIT and OPEN are the low bits 1 and 2, and every later constant is a single
     * higher bit, so flags combine. For example, OPEN|BUSY is 2|16 = 18.
     */
    private static final long CLOSED = 0;
    private static final long INIT = 1 ;
    private static final long OPEN = 2 ;
    private static final long SUCCESS = 1<<2 ;
    private static final long FAILED = 1<<3 ;
    private static final long BUSY = 1<<4 ;
    private static final long READY = 1<<5 ;
    private static final long USER_ABORT = 1<<6 ;
    private static final long RETRY_NEXT = 1<<7;
    private static final long INIT_ERROR = 1<<8;
    private static final long DEVICE_ERROR = 1<<9;

    /**
     * Error bits are OR'd in by propergateError and leave the other bits as they are. Only the
     * OPEN and CLOSED transitions drop them.
     */
    private static final long CLIENT_ERROR = 1<<10 ;
    private static final long SERVER_ERROR = 1<<11 ;
    private static final long CONNECT_ERROR = 1<<12 ;
    private static final long UNKNOWN_ERROR = 1<<13 ;

    /**
     * Read only through getState and written only through updateState, both under mMutex.
     */
    private long mState = CLOSED ;
    /**
     * The LA_URL from the preference, with an empty string stored as null. When set,
     * acquireLicense lets it win over the header's URL and the default URL.
     */
    private String mLA_URL = null;
    private Context mContext = null;
    /**
     * 0 means no session. It is set from initDrmStack() on the non-MediaDrm path and written as 4
     * little-endian bytes into mDrmInitData.
     */
    private int mDrmManagerClientSessionID = 0;
    private ReentrantLock mMutex = new ReentrantLock();
    /**
     * Filled by setDrmInitData only after a SUCCESS state.
     */
    private byte[] mDrmInitData = null;
    /**
     * Static path that newLicenseManager stores before init() passes it to loadJNI.
     */
    private static String nativeLibPath = null;

    /**
     * isUUIDSupported compares these with a UUID built from 16 caller bytes to find out which
     * scheme is being asked for.
     */
    private static final UUID PLAYREADY_UUID = new UUID(
            0x9A04F07998404286L, 0xAB92E65BE0885F95L);
    private static final UUID WIDEVINE_UUID = new UUID(
            0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /**
     * Set once the DRM stack has been initialized for a UUID. A later query with the same UUID
     * returns SUCCESS without reinitializing.
     */
    private UUID mCurntSchemeUUID = null;
    /**
     * Used only when no LA_URL preference exists and no protection header was built, which is the
     * non-scheme-1 path with the built-in retriever.
     */
    private static final String WIDEVINE_DEFAULT_LA_URL = "https://widevine-proxy.appspot.com/proxy";

    /**
     * Raw maps read by the keys "DRM_TYPE", "LA_URL", "CUSTOM_DATA" and "LICENSE_RETRIEVER".
     * open() consumes only the head entry and then clears the list.
     */
    private LinkedList<HashMap> mPrefList = new LinkedList<HashMap>();
    // 0: none, 1: PlayReady, 2: Widevine
    private int useDrmScheme = 0;

    /**
     * The task that is running or last ran. close() cancels it while BUSY.
     */
    private AsyncLicenseAcquisition mLicenseTask = null;
    /**
     * The shared instance. newLicenseManager sets it back to null when native setup fails.
     */
    private static VOOSMPLicenseManager mLicenseManager = null;

    private int mDeviceApiLevel = Build.VERSION.SDK_INT;;
    /**
     * Set by open() when the device is below API 19 and not exempt. While set, no adapter is
     * created and isUUIDSupported returns INIT_ERROR.
     */
    private boolean mISSUE_INIT_ERROR = false;
    /**
     * Passed together with nativeLibPath to voLoadJNI.loadProductLib.
     */
    private static final String LIB_NAME = "voDRMMediaCrypto";

    private VOOSMPLicenseManager() {

    }

    /**
     * Creates the instance lazily. This path does not load the native library, set a context or
     * add the INIT bit, and the null check is not synchronized.
     */
    public static VOOSMPLicenseManager newLicenseMangaer() {
        if (null == mLicenseManager) {
            mLicenseManager = new VOOSMPLicenseManager();
        }
        return mLicenseManager;
    }

    /**
     * Same lazy creation, but it replaces the stored context on every call, including calls that
     * reuse an existing instance.
     */
    public static VOOSMPLicenseManager newLicenseMangaer(Context context) {
        if (null == mLicenseManager) {
            mLicenseManager = new VOOSMPLicenseManager();
        }
        mLicenseManager.setContext(context);
        return mLicenseManager;
    }

    /**
     * The only factory that loads the native library and calls init(). If the path is empty or
     * init() fails, the singleton is cleared and null is returned, so the next call builds a new
     * instance.
     */
    public static VOOSMPLicenseManager newLicenseManager(Context context, String nativeLibPath) {
        if (null == mLicenseManager) {
            mLicenseManager = new VOOSMPLicenseManager();
        }
        mLicenseManager.setContext(context);
        VOOSMPLicenseManager.nativeLibPath = nativeLibPath;
        // isEmpty() is evaluated first, so an empty path never reaches init() or the library load.
        if (nativeLibPath.isEmpty() || !mLicenseManager.init()) {
            mLicenseManager = null;
        }
        return mLicenseManager;
    }

    /**
     * Fails only when the instance is missing or the library load fails. A missing native symbol
     * in nativeInit is logged and init() still returns true with the INIT bit added.
     */
    private boolean init() {
        if (null == mLicenseManager) {
            return false;
        }
        if (!loadJNI(nativeLibPath))
            return false;

        try {
            nativeInit();
        } catch (UnsatisfiedLinkError e) {
            voLog.e(TAG, "call native function error" + e);
        }
        updateState(VOOSMPLicenseManager.INIT);
        return true;
    }

    /**
     * Returns without any state change when the list is empty or when DRM_TYPE is neither 1 nor 2;
     * in the second case the list is also left uncleared. After a valid preference the state
     * becomes exactly OPEN, even if an init error was flagged.
     */
    public void open() {
        if (mPrefList.isEmpty()) {
            return;
        }
        Iterator<HashMap> iter = mPrefList.iterator();

        // only the first preference is used
        if (iter.hasNext()) {
            HashMap pref = iter.next();

            // equals(2) compares against a boxed Integer, so DRM_TYPE must be stored as an
            // Integer. A Long 2L or the String "2" falls through to the unsupported branch.
            if (pref.get("DRM_TYPE").equals(2)) {
                useDrmScheme = 2; // Widevine
            }else if (pref.get("DRM_TYPE").equals(1)) {
                useDrmScheme = 1; // PlayReady
            } else {
                return;// no supported DRM type ;
            }

            // Empty strings become null so that the later null checks treat them as absent.
            mLA_URL = (String) pref.get("LA_URL");
            mLA_URL = TextUtils.isEmpty(mLA_URL) ? null : mLA_URL;

            mCustomData = (String) pref.get("CUSTOM_DATA");
            mCustomData = TextUtils.isEmpty(mCustomData) ? null : mCustomData;

            // May be null. acquireLicense then builds a VOLicRetrieverImpl on demand.
            mLicenseRetriever = (VOOSMPLicenseRetriever) pref.get("LICENSE_RETRIEVER");

            pref = null;
        }
        // Consumed here, so opening again requires another addPreference call.
        mPrefList.clear();

        if (mDeviceApiLevel >= 19) {
            mIsUseMediaDrm = true;
        } else {
            mISSUE_INIT_ERROR = true;
        }

        // Exemption for the two listed models with scheme 1: they take the non-MediaDrm path and
        // have the init error cleared, whatever their API level.
        if (mIsAmzn) {
            if (mIsAmznOldDevice
                    && useDrmScheme == 1) {
                mIsUseMediaDrm = false;
                mISSUE_INIT_ERROR = false;
            }
        }

        if (mISSUE_INIT_ERROR) {
            voLog.i(TAG, "[DRM_JAVA] ISSUE_INIT_ERROR!");
        }else {
            voLog.i(TAG, "[DRM_JAVA] DEVICE SUPPORTED!");
            // An adapter left from an earlier open() is uninitialized before it is replaced, so
            // two stacks never stay alive together.
            if (mDrmAdapter != null) {
                mDrmAdapter.uninitDrmStack();
                mDrmAdapter = null;
            }
            mDrmAdapter = new DrmAdapter(mContext, mIsUseMediaDrm);
        }
        // OPEN replaces the whole mask, which drops INIT and any error, abort or READY bits left
        // from before.
        updateState(VOOSMPLicenseManager.OPEN);
    }

    /**
     * When a request is in flight (BUSY), this marks the retriever as cancelled, cancels the task,
     * notifies the adapter, and records USER_ABORT plus the retriever's error bit. The CLOSED
     * transition keeps USER_ABORT, so after an abort the state reads 64 rather than 0. reset()
     * then drops all per-session data.
     */
    public void close() {
        long curnt_state = getState();
        if (0 < (curnt_state & BUSY)){
            if (null != mLicenseTask) {
                // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so no SUCCESS,
                // FAILED or init data follows. setCancel makes VOLicRetrieverImpl return null at
                // its cancel checks.
                if (null != mLicenseRetriever) mLicenseRetriever.setCancel(true);
                mLicenseTask.cancel(true);
                mLicenseTask = null;
            }
            mDrmAdapter.notifyAbort();
            updateState(VOOSMPLicenseManager.USER_ABORT);
            voLog.i(TAG, "USER_ABORT");

            // Runs before reset() clears mLicenseRetriever, so the retriever's last error code can
            // still be read.
            propergateError();
			
            try {
                // A 5 ms pause between the abort and the teardown; an interrupt is only printed.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        voLog.i(TAG, "CLOSED");
        updateState(VOOSMPLicenseManager.CLOSED);

        reset();
    }

    /**
     * Clears the per-session fields and closes the adapter session before uninitializing its
     * stack. It leaves mState, mPrefList, mContext and nativeContext untouched.
     */
    private void reset() {
        mCurntSchemeUUID = null;
        mMediaDrmSessionID = null;
        mDrmManagerClientSessionID = 0;
        mProtectionHeader = null;
        useDrmScheme = 0;
        mSwappedKid = null;
        mCustomData = null;
        mLicenseRetriever = null;
        mDrmInitData = null;
        mLA_URL = null;
        mISSUE_INIT_ERROR = false;
        if (null != mDrmAdapter){
            mDrmAdapter.closeSession();
            mDrmAdapter.uninitDrmStack();
            mDrmAdapter = null;
        }
    }

    /**
     * Releases the adapter and the native context but keeps the singleton and its state.
     */
    public void uninit() {
        if (null != mDrmAdapter){
            mDrmAdapter.uninitDrmStack();
            mDrmAdapter = null;
        }

        // Zeroed after release, so a second uninit() skips the native call.
        if (0 != nativeContext) {
            nativeUninit(nativeContext);
            nativeContext = 0;
        }
    }

    /**
     * Null maps are ignored. Duplicates are kept, but open() reads only the head.
     */
    public void addPreference(HashMap cv) {
        if (cv != null) {
            mPrefList.add(cv);
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made through it affect the next open().
     */
    public LinkedList<HashMap> getPreference() {
        return mPrefList;
    }

    public String getVenderID() {
        return null;
    }

    /**
     * Returns 0 before native setup or after uninit().
     */
    public long getContext() {
        return nativeContext;
    }

    /**
     * Returns a state constant. UNKNOWN_ERROR means the UUID bytes are not 16 long or no session
     * was made. INIT_ERROR means the manager is not OPEN or hit an init error. RETRY_NEXT means
     * the UUID is a known scheme other than the configured one. DEVICE_ERROR means the stack
     * failed or the scheme is unsupported. SUCCESS means the scheme is ready.
     */
    private long isUUIDSupported(byte[] uuid_bytes) {
        if (null == uuid_bytes || uuid_bytes.length != 16)
            return VOOSMPLicenseManager.UNKNOWN_ERROR ;

        long state = getState() ;
        if ((state & OPEN) == 0 || mISSUE_INIT_ERROR) {
            return VOOSMPLicenseManager.INIT_ERROR;
        }

        // ByteBuffer reads big-endian, so the first 8 bytes become the most significant half of
        // the UUID.
        ByteBuffer bb = ByteBuffer.wrap(uuid_bytes);
        long high = bb.getLong();
        long low  = bb.getLong();

        UUID uuid =  new UUID(high,low);

        if (mCurntSchemeUUID != null) {
            if (mCurntSchemeUUID.equals(uuid)) {
                return VOOSMPLicenseManager.SUCCESS;
            }
        }

        // Only the two known UUIDs can be refused here. Any other UUID goes on to stack
        // initialization and the adapter's support check.
        if (uuid.equals(PLAYREADY_UUID) && useDrmScheme != 1) {
            return VOOSMPLicenseManager.RETRY_NEXT;
        }else if (uuid.equals(WIDEVINE_UUID) && useDrmScheme != 2) {
            return VOOSMPLicenseManager.RETRY_NEXT;
        }

        // The MediaDrm path takes the UUID string and returns a byte session id, and any exception
        // maps to DEVICE_ERROR. The other path returns an int session id.
        if (mIsUseMediaDrm) {
            try {
                mMediaDrmSessionID = mDrmAdapter.initDrmStack(uuid.toString());
            } catch (Exception e) {
                voLog.e(TAG, "[DRM_ERROR]: Unsupported scheme");
                return VOOSMPLicenseManager.DEVICE_ERROR ;
            }

        }else {
            mDrmManagerClientSessionID = mDrmAdapter.initDrmStack();
        }

        mCurntSchemeUUID = uuid;
        if (mDrmAdapter.isCryptoSchemeSupported(uuid)) {

            // A zero int id together with a null byte id means neither path opened a session.
            if (mDrmManagerClientSessionID == 0 && mMediaDrmSessionID == null){
                return VOOSMPLicenseManager.UNKNOWN_ERROR ;
            }
            // Only the MediaDrm path tells the adapter which scheme to use. A supported UUID that
            // matches neither constant gets no scheme set.
            if (mIsUseMediaDrm){
                if(uuid.equals(WIDEVINE_UUID)){
                    mDrmAdapter.setDrmScheme(
                            LicenseManagerInterface.DRM_TYPE.DRM_TYPE_WIDEVINE);
                    voLog.i("[DRM SCHEME]", "Widevine!");
                }else if(uuid.equals(PLAYREADY_UUID)) {
                    mDrmAdapter.setDrmScheme(
                            LicenseManagerInterface.DRM_TYPE.DRM_TYPE_PLAYREADY);
                    voLog.i("[DRM SCHEME]", "PlayReady!");
                }
            }
            return VOOSMPLicenseManager.SUCCESS ;
        }

        return VOOSMPLicenseManager.DEVICE_ERROR ;
    }

    public void setContext(Context context){
        mContext = context;
    }

    /**
     * onPreExecute sets BUSY. doInBackground decodes the header and runs doLicenseAcquisition off
     * the main thread. onPostExecute turns the return code into SUCCESS or FAILED and then tries
     * to build the init data.
     */
    private class AsyncLicenseAcquisition extends AsyncTask<String, String, Integer>  {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            voLog.i("[ASYNC]", "AsyncLicenseAcquisition::onPreExecute");
            updateState(BUSY);
        }

        @Override
        protected Integer doInBackground(String... header_str) {
            // Exactly one header string is expected. Anything else returns 3, which onPostExecute
            // treats as a failure because it is nonzero.
            if (header_str.length != 1) {
                return 3;
            }
            voLog.i("[ASYNC]", "AsyncLicenseAcquisition::doInBackground");
            // Reverses the NO_WRAP Base64 encoding done in asyncDoLicenseAcquisition, giving back
            // the raw header bytes.
            byte[] header = Base64.decode(header_str[0].getBytes(), Base64.NO_WRAP);
            return doLicenseAcquisition(header);
        }

        @Override
        protected void onPostExecute(Integer ret_code) {
            voLog.i("[ASYNC]", "AsyncLicenseAcquisition::onPostExecute");
            // Only 0 counts as success. Any other code sets FAILED, clears SUCCESS and BUSY, and
            // adds the retriever's error bit.
            if (ret_code == 0) {
                updateState(SUCCESS);
            }
            else {
                updateState(FAILED);
                propergateError();
            }
            // Runs after both outcomes but returns early unless the SUCCESS bit is set, so only a
            // success produces init data and READY.
            setDrmInitData();
        }
    }

    /**
     * Turns the retriever's error code into one state bit. A SUCCESS or unlisted code, or a
     * missing retriever, adds nothing.
     */
    private void propergateError() {
        if (mLicenseRetriever == null) return;
        int error = mLicenseRetriever.getErrorCode() ;
        switch (error) {
            case VOOSMPLicenseRetriever.HTTP_CONNECTION_ERROR:
                voLog.i(TAG, "updateState(CONNECT_ERROR)") ;
                updateState(CONNECT_ERROR);
                break;
            case VOOSMPLicenseRetriever.HTTP_SERVER_ERROR:
                voLog.i(TAG, "updateState(SERVER_ERROR)") ;
                updateState(SERVER_ERROR);
                break;
            case VOOSMPLicenseRetriever.HTTP_CLIENT_ERROR:
                voLog.i(TAG, "updateState(CLIENT_ERROR)") ;
                updateState(CLIENT_ERROR);
                break;
            case VOOSMPLicenseRetriever.ERROR_UNKNOWN:
                voLog.i(TAG, "updateState(UNKNOWN_ERROR)") ;
                updateState(UNKNOWN_ERROR);
                break;
            default:
                break;
        }
    }

    /**
     * Returns 0 right away; the outcome appears later in mState. The header travels as a Base64
     * string to match the task's String parameter type.
     */
    private int asyncDoLicenseAcquisition(byte[] header) {

        byte[] base64Header = Base64.encode(header, Base64.NO_WRAP);
        String headerStr = new String(base64Header);

        // AsyncTask.execute must be called on the main thread, and each task object can be
        // executed only once, so a new one is made per request.
        mLicenseTask = new AsyncLicenseAcquisition();
        voLog.i(TAG, "[ASYNC] execute");
        mLicenseTask.execute(headerStr);

        return 0;
    }

    /**
     * Runs on the background thread and returns 0 on success or an adapter or default error code.
     * Only scheme 1 parses the header and checks stored rights before building a challenge.
     */
    private int doLicenseAcquisition(byte[] header) {
        voLog.i(TAG, "[BEGIN] doLicenseAcquisition");

        String headerStrUntoch = new String(header);
        // rightStatus starts at 3, which is non-zero, so only scheme 1 can skip the network
        // through a 0 from checkRightStatus. Every other scheme always builds a challenge.
        int rightStatus = LicenseManagerInterface.RIGHTS_NOT_ACQUIRED;
        // Snapshot that is compared after the network call, so a response is never handed to an
        // adapter created by a later open() or dropped by reset().
        DrmAdapter adapter = mDrmAdapter;

        voLog.i(TAG, "header :" + headerStrUntoch);
        if (useDrmScheme == 1) {
            // The scheme 1 header text is parsed, and its Base64 form is what the adapter checks
            // for stored rights.
            mProtectionHeader = new DrmProtectionHeader(headerStrUntoch);
            String base64Header = new String(mProtectionHeader.getBase64ByteHeader());
            rightStatus = mDrmAdapter.checkRightStatus(base64Header);
        }

        // -2000 is left in place when no challenge is built, no license response comes back, or
        // close() replaced the adapter meanwhile.
        int ret_code = LicenseManagerInterface.ERROR_UNKNOWN ;
        if (LicenseManagerInterface.RIGHTS_VALID != rightStatus) {
            byte[] challenge = null;
            // The MediaDrm path builds the challenge from the raw header text, while the other
            // path uses the parsed header's Base64 form.
            if(mIsUseMediaDrm){
                challenge = mDrmAdapter.generateLicenseChallenge(headerStrUntoch, mCustomData);
            }else{
                // This path reads mProtectionHeader, which is only built above when useDrmScheme
                // is 1.
                String headerStrTouched = new String(mProtectionHeader.getBase64ByteHeader());
                challenge = mDrmAdapter.generateLicenseChallenge(headerStrTouched, mCustomData);
            }

            if (null != challenge) {
                String licenseResponse = acquireLicense(challenge);
                // acquireLicense returns null after a user abort, an HTTP failure or a cancel, and
                // ret_code then keeps its default.
                if (null != licenseResponse && adapter == mDrmAdapter) {
                    // hand the license over to the DRM adapter
                    ret_code = adapter.processLicenseResponse(licenseResponse);
                }
            }
        } else {
            ret_code = 0;
            voLog.i(TAG, "[doAcquireLicense] RIGHTS_VALID");
        }
        voLog.i(TAG, "[END] doLicenseAcquisition");
        return ret_code;
    }

    /**
     * Returns null at once if USER_ABORT is already set. Otherwise it makes sure a retriever
     * exists and sends the challenge: scheme 1 uses acquireLicense with the protection header, the
     * built-in retriever uses simpleHttpPost, and a custom retriever gets acquireLicense with a
     * null header. Failures are logged, not thrown.
     */
    private String acquireLicense(byte[] challenge) {
        long state = getState();
        if ((state & VOOSMPLicenseManager.USER_ABORT) > 0L) {
            return null;
        }

        // URL precedence for the built-in retriever: the LA_URL preference, then the header's
        // LA_URL, then the default constant when there is no header. For example, scheme 2 with no
        // LA_URL preference posts to the default URL.
        if (mLicenseRetriever == null){
            VOLicRetrieverImpl retriever = new VOLicRetrieverImpl();
            if (mProtectionHeader != null) {
                retriever.setKEYLEN(mProtectionHeader.getKEYLEN());
                retriever.setKID(mProtectionHeader.getKID());
                retriever.setLA_URL(mProtectionHeader.getLA_URL());
                retriever.setLUI_URL(mProtectionHeader.getLUI_URL());
                retriever.setDS_ID(mProtectionHeader.getDS_ID());
            }
            if (mLA_URL != null) {
                retriever.setLA_URL(mLA_URL);
            }else if (mProtectionHeader == null){
                retriever.setLA_URL(WIDEVINE_DEFAULT_LA_URL);
            }
            // Kept so that propergateError and close() can reach it. It stays until reset().
            mLicenseRetriever = retriever;

        }
        // close() may clear the field while the request runs.
        VOOSMPLicenseRetriever retriever = mLicenseRetriever;

        String ret = null;
        if(useDrmScheme == 1){
            ret = retriever.acquireLicense(
                    mProtectionHeader.getProtectionHeader(), challenge);
        }else {
            if (retriever instanceof VOLicRetrieverImpl)
            {
                ret = ((VOLicRetrieverImpl) retriever).simpleHttpPost(challenge);
            }else {
                ret = retriever.acquireLicense(null, challenge);
            }
        }
        // Logging only. The caller sees the null or non-null return, and propergateError reads the
        // code later.
        if (retriever.getErrorCode() != VOOSMPLicenseRetriever.SUCCESS) {
            String msg = "License acquisition failed\n" ;
            switch (retriever.getErrorCode()) {
                case VOOSMPLicenseRetriever.HTTP_CONNECTION_ERROR:
                    msg += "HTTP CONNECTION ERROR : " ;
                    break;
                case VOOSMPLicenseRetriever.HTTP_SERVER_ERROR:
                    msg += "SERVER ERROR : " ;
                    break;
                case VOOSMPLicenseRetriever.HTTP_CLIENT_ERROR:
                    msg += "CLIENT ERROR : " ;
                    break;
                default:
                    msg += "UNKNOWN ERROR : " ;
                    break;
            }
            voLog.i(TAG, msg + retriever.getErrorMessage()) ;
        }
        return ret;
    }

    /**
     * Every transition happens under mMutex. CLOSED and OPEN replace the mask, INIT and the error
     * bits are OR'd in, SUCCESS and FAILED exclude each other and clear BUSY, BUSY clears READY,
     * and READY clears BUSY and SUCCESS. Example trace: OPEN 2, then BUSY gives 18, SUCCESS gives
     * 6, and READY gives 34.
     */
    private void updateState(long state) {
        try{
            mMutex.lock();
            // The largest constant is 1<<13 = 8192, so casting to int keeps every case label
            // distinct.
            switch ((int)state) {
                case (int)CLOSED:
                    boolean isAbort = (mState & VOOSMPLicenseManager.USER_ABORT ) > 0 ;
                    mState = isAbort ? VOOSMPLicenseManager.USER_ABORT:VOOSMPLicenseManager.CLOSED ;
                    break;
                case (int)INIT:
                    mState |= VOOSMPLicenseManager.INIT;
                    break;
                case (int)OPEN:
                    mState = VOOSMPLicenseManager.OPEN ;
                    break;
                case (int)SUCCESS:
                    // The XOR is applied only after the bit is tested as set, so it always clears
                    // the bit.
                    if ((mState & VOOSMPLicenseManager.FAILED) > 0 ) {
                        mState ^= VOOSMPLicenseManager.FAILED;
                    }
                    if ((mState & VOOSMPLicenseManager.BUSY) > 0 ) {
                        mState ^= VOOSMPLicenseManager.BUSY;
                    }
                    mState |= VOOSMPLicenseManager.SUCCESS;
                    break;
                case (int)FAILED:
                    if ((mState & VOOSMPLicenseManager.BUSY) > 0 ) {
                        mState ^= VOOSMPLicenseManager.BUSY;
                    }
                    if ((mState & VOOSMPLicenseManager.SUCCESS) > 0 ) {
                        mState ^= VOOSMPLicenseManager.SUCCESS;
                    }
                    mState |= VOOSMPLicenseManager.FAILED;
                    break;
                case (int)BUSY:
                    if ((mState & VOOSMPLicenseManager.READY) > 0 ) {
                        mState ^= VOOSMPLicenseManager.READY;
                    }
                    mState |= VOOSMPLicenseManager.BUSY;
                    break;
                case (int)READY:
                    if ((mState & VOOSMPLicenseManager.BUSY) > 0){
                        mState ^= VOOSMPLicenseManager.BUSY;
                    }
                    if ((mState & VOOSMPLicenseManager.SUCCESS) > 0){
                        mState ^= VOOSMPLicenseManager.SUCCESS;
                    }
                    mState |= VOOSMPLicenseManager.READY;
                    break;
                case (int)USER_ABORT:
                    mState ^= VOOSMPLicenseManager.OPEN ;
                    mState |= VOOSMPLicenseManager.USER_ABORT ;
                    break;
                case (int)CLIENT_ERROR:
                    mState |= VOOSMPLicenseManager.CLIENT_ERROR ;
                    break;
                case (int)SERVER_ERROR:
                    mState |= VOOSMPLicenseManager.SERVER_ERROR ;
                    break;
                case (int)CONNECT_ERROR:
                    mState |= VOOSMPLicenseManager.CONNECT_ERROR ;
                    break;
                case (int)UNKNOWN_ERROR:
                    mState |= VOOSMPLicenseManager.UNKNOWN_ERROR ;
                    break;
            }
        }
        finally {
            mMutex.unlock();
        }
    }

    /**
     * Works only when OPEN is set and BUSY is not; otherwise it returns FAILED. If READY is
     * already set, it returns SUCCESS without a request. Otherwise it starts the async acquisition
     * and returns SUCCESS, which means started rather than licensed. Examples: state 34 returns
     * SUCCESS with no work, and 18 returns FAILED.
     */
    private long setInitData(byte[] header) {

        long state = getState();
        // The BUSY test masks a single positive bit, so <= 0 is the same as == 0.
        if ((state & VOOSMPLicenseManager.OPEN) != 0 && (state & VOOSMPLicenseManager.BUSY) <= 0) {
            if ((state & VOOSMPLicenseManager.READY) > 0) {
                return VOOSMPLicenseManager.SUCCESS;
            } else {
                voLog.i(TAG, "[BEGIN] setInitData");
                asyncDoLicenseAcquisition(header);
            }
        } else {
            return VOOSMPLicenseManager.FAILED;
        }

        return VOOSMPLicenseManager.SUCCESS;
    }

    /**
     * Locks so that a read never overlaps an updateState change.
     */
    private long getState() {
        try{
            mMutex.lock();
            return mState;
        }
        finally  {
            mMutex.unlock();
        }
    }

    /**
     * Called from onPostExecute on the main thread. It builds mSwappedKid and mDrmInitData for the
     * active path, then sets READY, which clears SUCCESS and BUSY.
     */
    private void setDrmInitData() {

        long state = getState();
        if ((state & VOOSMPLicenseManager.SUCCESS) == 0) {
            return;
        }
        voLog.i(TAG, "setDrmInitData");
        if(mIsUseMediaDrm){
            if(useDrmScheme == 1){
                // Takes the first 16 bytes of the parsed header's swapped KID.
                mSwappedKid = new byte[VOOSMPLicenseManager.KID_LENGTH];
                System.arraycopy(mProtectionHeader.getSwapKid(), 0, mSwappedKid
                        , 0, VOOSMPLicenseManager.KID_LENGTH);
            }else{
                // no KID needed here, a single zero byte is used instead
                mSwappedKid = new byte[1];
                mSwappedKid[0] = 0x0;
            }
            /* mDrmInitData for MediaDrm */
            mDrmInitData = new byte[mMediaDrmSessionID.length];
            // A copy, so later changes to mMediaDrmSessionID do not alter the init data already
            // handed out.
            System.arraycopy(mMediaDrmSessionID, 0, mDrmInitData
                    , 0, mMediaDrmSessionID.length);
        }else{
            // Non-MediaDrm layout: the header bytes wrapped in header tags, followed by the 4-byte
            // session id wrapped in sessionid tags.
            byte[] data = mProtectionHeader.getByteHeader();
            String[] tags = {"<header>","</header>","<sessionid>","</sessionid>"};

            int idArraySize = 4;
            // The tags are 8, 9, 11 and 12 characters, 40 in total, plus 4 id bytes and the
            // header. A 100-byte header gives 144. String.length matches the byte count here
            // because the tags are ASCII.
            int len = data.length + idArraySize;
            for (int i = 0; i < tags.length; i++) {
                len += tags[i].length();
            }

            mDrmInitData = new byte[len];
            int idx = 0;
            byte[] d;
            // Writes each tag in turn and inserts a payload right after the opening tags at index
            // 0 and 2.
            for (int i = 0; i < 4; ++i) {
                d = tags[i].getBytes();
                System.arraycopy(d, 0, mDrmInitData, idx, d.length);
                idx += d.length;
                if (i == 0) {
                    System.arraycopy(data, 0, mDrmInitData, idx, data.length);
                    idx += data.length;
                } else if (i == 2) {
                    // session id as 4 little-endian bytes
                    byte[] idArray = new byte[idArraySize];
                    // Example: id 0x01020304 is written as 04 03 02 01. Only 4 bytes are taken, so
                    // the sign-extending shift does not matter.
                    int tmp = mDrmManagerClientSessionID;
                    for (int j = 0; j < idArraySize; ++j) {
                        idArray[j] = ((byte)(tmp & 0xFF));
                        tmp >>= 8;
                    }
                    System.arraycopy(idArray, 0, mDrmInitData, idx, idArraySize);
                    idx += idArraySize;
                }
            }
            mSwappedKid = new byte[1];
            mSwappedKid[0] = 0x0;
        }
        // After READY, setInitData returns SUCCESS without another request until open() resets the
        // mask.
        updateState(VOOSMPLicenseManager.READY);
    }

    /**
     * Native handle read by getContext and uninit; 0 means none.
     */
    private long nativeContext = 0;

    /**
     * Caches only a success, so a failed load is retried on the next call.
     */
    private static boolean loadJNI(String nativeLibPath) {
        if (isJniLoaded)
            return isJniLoaded;

        isJniLoaded = voLoadJNI.loadProductLib(nativeLibPath, LIB_NAME);
        return isJniLoaded;
    }

    /**
     * Native methods, callable only after loadJNI has loaded the library.
     */
    native private void nativeInit();

    native private void nativeUninit(long context);

    /**
     * Built-in retriever. acquireLicense posts an XML challenge and returns the response text,
     * while simpleHttpPost posts raw bytes and returns the body as Base64. Failures set mErrorCode
     * and mErrorMsg and return null instead of throwing.
     */
    static class VOLicRetrieverImpl implements VOOSMPLicenseRetriever {
        private static final String TAG ="@@@VOLicRetrieverImpl" ;
        private int mKEYLEN = -1;
        private String mKID = null;
        /**
         * Target URL for both request methods, set from the preference, the header or the default.
         */
        private String mLA_URL = null;
        private String mLUI_URL = null;
        private String mDS_ID = null;
        private int mHTTPStatusCode = 0;
        private int mErrorCode = VOOSMPLicenseRetriever.SUCCESS;
        private String mErrorMsg = null;
        /**
         * Checked after the request body is sent and before the response is read. A cancelled
         * request returns null and leaves mErrorCode unchanged.
         */
        private boolean mCancel = false;

        public VOLicRetrieverImpl() {

        }

        /**
         * The challenge bytes are sent as the body, with an XML content type and a SOAPAction
         * header. The protectionHeader argument is only written to diagnostic files on failure.
         * Status 400 or higher, or any exception, returns null with a classified error code.
         */
        public String acquireLicense(String protectionHeader, byte[] challenge) {
            voLog.i(VOLicRetrieverImpl.TAG, "acquireLicense") ;

            // Converted with the default charset and turned back into bytes the same way when
            // writing the request.
            String soapMsg = new String(challenge) ;

            HttpURLConnection httpConn = null ;
            try {
                voLog.i(VOLicRetrieverImpl.TAG, "URL is " + mLA_URL) ;
                URL url = new URL(mLA_URL);
                if (url.getProtocol().toLowerCase().equals("https")) {
                    voLog.i(VOLicRetrieverImpl.TAG, "acquireLicense uses HTTPS") ;
                    httpConn = (HttpsURLConnection) url.openConnection();
                } else {
                    httpConn = (HttpURLConnection) url.openConnection();
                }

                // setDoOutput(true) makes HttpURLConnection send the request as a POST once output
                // is written.
                httpConn.setDoOutput(true);
                httpConn.setRequestProperty("Content-type", "text/xml; charset=utf-8");
                httpConn.setRequestProperty("SOAPAction",
                        "\"http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense\"");

                // Output the SOAP message to server
                String retval = "" ;
                try {
                    // A failure to open or write the request stream counts as a connection error
                    // and dumps the challenge, header and request headers.
                    OutputStream reqStream = httpConn.getOutputStream();
                    try {
                        reqStream.write(soapMsg.getBytes()) ;
                    } finally {
                        reqStream.close() ;
                    }
                } catch(Exception ex) {
                    mErrorCode = HTTP_CONNECTION_ERROR ;
                    mErrorMsg  = "Failed to send HTTP POST request" ;
                    DrmLicMgrUtils.writeFile("Error.txt", "Failed to send HTTP POST request to PR license server", true);
                    DrmLicMgrUtils.writeFile("LicenseChallenge.txt", soapMsg, false);
                    DrmLicMgrUtils.writeFile("PRHeader.txt", protectionHeader, false);
                    DrmLicMgrUtils.writeFile("RequestHeader.txt", getHTTPHeaderString(httpConn), true);
                    return null ;
                }
                try {
                    printHttpHeader(httpConn);
                    // Status classification: 500 parses the SOAP fault for a message, other error
                    // statuses take the response message, then 500 and above become SERVER_ERROR
                    // and 400 to 499 become CLIENT_ERROR. For example, 403 gives CLIENT_ERROR and
                    // 503 gives SERVER_ERROR.
                    mHTTPStatusCode = httpConn.getResponseCode();
                    if (mHTTPStatusCode >= 400) {
                        if (mHTTPStatusCode == 500) {
                            processErrorStream(httpConn.getErrorStream());
                        } else {
                            mErrorMsg = httpConn.getResponseMessage() ;
                        }
                        // Runs after processErrorStream, so for status 500 the fault's code is
                        // replaced by SERVER_ERROR and only its message is kept.
                        if (mHTTPStatusCode >= 500) {
                            mErrorCode = HTTP_SERVER_ERROR ;
                        } else {
                            mErrorCode = HTTP_CLIENT_ERROR ;
                        }
                        DrmLicMgrUtils.writeFile("Error.txt", "Failed to read HTTP response", true);
                        DrmLicMgrUtils.writeFile("LicenseChallenge.txt", soapMsg, false);
                        DrmLicMgrUtils.writeFile("PRHeader.txt", protectionHeader, false);
                        DrmLicMgrUtils.writeFile("ResponseHeader.txt", getHTTPHeaderString(httpConn), true);
                        if (mHTTPStatusCode == 500){
                            String err = DrmLicMgrUtils.getStringFromInputStream(httpConn.getErrorStream());
                            DrmLicMgrUtils.writeFile("HTTPErrorStream.txt", err, true);
                            voLog.e(TAG, "mHTTPStatusCode == 500") ;
                        }
                        return null ;
                    }

                    if (mCancel) return null;

                    // The body is returned unchanged as text for the adapter to process.
                    retval = extractLicenseResponse(httpConn.getInputStream());
                } catch(Exception ex) {
                    mErrorCode = HTTP_CONNECTION_ERROR ;
                    mErrorMsg  = "Failed to read HTTP response" ;
                    DrmLicMgrUtils.writeFile("Error.txt", "Failed to read HTTP response", true);
                    DrmLicMgrUtils.writeFile("LicenseChallenge.txt", soapMsg, false);
                    DrmLicMgrUtils.writeFile("PRHeader.txt", protectionHeader, false);
                    DrmLicMgrUtils.writeFile("ResponseHeader.txt", getHTTPHeaderString(httpConn), true);
                    return null ;
                }

                return retval;
            } catch (Exception e) {
                mErrorCode = HTTP_CONNECTION_ERROR ;
                mErrorMsg  = "Unable to create HTTP connection to " + mLA_URL ;
                DrmLicMgrUtils.writeFile("Error.txt", mErrorMsg, true);
                return null ;
            } finally {
                if (httpConn != null)
                    httpConn.disconnect();
            }
        }

        public void setCancel(boolean cancel){
            mCancel = cancel;
        }

        /**
         * Sends the challenge bytes as an explicit POST and returns the raw response body encoded
         * as NO_WRAP Base64. Status 400 or higher makes getInputStream throw, so the catch returns
         * null with ERROR_UNKNOWN, and the finally block then replaces that code with CLIENT or
         * SERVER error taken from the status.
         */
        private String simpleHttpPost(byte[] challenge){
            String response = null;
            URL accessurl = null;
            try {
                // An unparsable URL returns null with ERROR_UNKNOWN before any connection is made.
                accessurl = new URL(this.mLA_URL);
            } catch (MalformedURLException e) {
                mErrorCode = ERROR_UNKNOWN;
                return null;
            }

            HttpURLConnection connection = null;
            try {
                if (accessurl.getProtocol().toLowerCase().equals("https")) {
                    connection = (HttpsURLConnection) accessurl.openConnection();
                } else {
                    connection = (HttpURLConnection) accessurl.openConnection();
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);

                OutputStream reqStream = new BufferedOutputStream(connection.getOutputStream());
                try{
                    reqStream.write(challenge);

                } finally {
                    reqStream.close();
                }

                if (mCancel) return null;

                InputStream responseStream = connection.getInputStream();

                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte data[] = new byte[1024];
                /*Response data in Widevine is binary, using base64 encode data is right*/
                try {
                    int count = -1;
                    // Copies the response in 1024-byte chunks until end of stream.
                    while ((count = responseStream.read(data, 0, 1024)) != -1) {
                        outStream.write(data, 0, count);
                    }
                } catch (IOException e) {
                    mErrorCode = ERROR_UNKNOWN ;
                    return null ;
                }
                finally {
                    responseStream.close();
                }
                // The body is binary, so Base64 lets it pass through the String return type.
                response = Base64.encodeToString(outStream.toByteArray(), Base64.NO_WRAP);
            } catch (IOException e) {
                mErrorCode = ERROR_UNKNOWN ;
                e.printStackTrace();
                return null ;
            }
            finally {
                // Runs after both success and failure, so the status always decides the final
                // error code. An IOException while reading the status is ignored.
                if (connection != null){
                    try {
                        mHTTPStatusCode = connection.getResponseCode();
                        if (mHTTPStatusCode >= 400) {
                            if (mHTTPStatusCode == 500) {
                                processErrorStream(connection.getErrorStream());
                            } else {
                                mErrorMsg = connection.getResponseMessage() ;
                            }
                            if (mHTTPStatusCode >= 500) {
                                mErrorCode = HTTP_SERVER_ERROR ;
                            } else {
                                mErrorCode = HTTP_CLIENT_ERROR ;
                            }
                        }
                        voLog.i(VOLicRetrieverImpl.TAG, "[HTTP] RESPONSE: " + mHTTPStatusCode
                                + " " + mErrorMsg);
                    } catch (IOException e) {

                    }
                }
                connection.disconnect();
            }
            return response;
        }

        public int getHTTPStatusCode() {
            return mHTTPStatusCode ;
        }

        /**
         * Stays SUCCESS until some failure path writes another code.
         */
        public int getErrorCode() {
            return mErrorCode ;
        }

        public String getErrorMessage() {
            return mErrorMsg ;
        }

        public void setKEYLEN(int len) {
            mKEYLEN = len ;
        }

        public void setKID(String id) {
            mKID = id ;
        }

        public void setLA_URL(String url) {
            mLA_URL = url ;
        }

        public void setLUI_URL(String url) {
            mLUI_URL = url ;
        }

        public void setDS_ID(String id) {
            mDS_ID = id ;
        }

        private String getSOAPRequest(byte[] challenge) {
            String retval =
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                            "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                            "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                            "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                            "<soap:Body>" +
                            new String(challenge) +
                            "</soap:Body>" +
                            "</soap:Envelope>" ;

            return retval ;
        }

        /**
         * Reads the whole error body and parses it as XML, rejecting DOCTYPE where the parser
         * supports that and not expanding entities. The first faultcode "soap:Server" or
         * "soap:Client" sets the matching code, and the first faultstring becomes the message. Any
         * other faultcode, a missing element or a parse exception sets ERROR_UNKNOWN.
         */
        private void processErrorStream(InputStream is) {

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }
            dbFactory.setExpandEntityReferences(false);

            try {
                StringBuilder sb = new StringBuilder() ;
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                int cp;
                while ((cp = in.read()) != -1) {
                    sb.append((char) cp);
                }
                in.close();

                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                // The characters are re-encoded with the default charset before parsing.
                InputSource src = new InputSource(new ByteArrayInputStream(sb.toString().getBytes()));
                Document doc = dBuilder.parse(src);
                NodeList nl = doc.getElementsByTagName("faultcode") ;
                // Only the first faultcode element is used, and it must be an element node.
                if (nl == null || nl.getLength() == 0 || nl.item(0).getNodeType() != Node.ELEMENT_NODE) {
                    mErrorCode = ERROR_UNKNOWN;
                    mErrorMsg = "No faultcode" ;
                    return ;
                }
                String code = ((Element) nl.item(0)).getTextContent();
                if( code.equals("soap:Server") ) {
                    mErrorCode = HTTP_SERVER_ERROR ;
                } else if( code.equals("soap:Client") ) {
                    mErrorCode = HTTP_CLIENT_ERROR ;
                } else {
                    mErrorCode = ERROR_UNKNOWN ;
                    mErrorMsg = "Unknown faultcode '" + code + "'" ;
                    return ;
                }

                nl = doc.getElementsByTagName("faultstring");
                if (nl == null || nl.getLength() == 0 || nl.item(0).getNodeType() != Node.ELEMENT_NODE) {
                    mErrorMsg = "faultstring is not available";
                    return ;
                } else {
                    mErrorMsg = ((Element) nl.item(0)).getTextContent();
                }
            } catch (Exception e) {
                mErrorCode = ERROR_UNKNOWN;
                mErrorMsg = "" ;
            }
        }

        private String extractLicenseResponseWV(InputStream is){
            ByteArrayOutputStream baos = new ByteArrayOutputStream() ;
            byte[] data = new byte[1024];
            try{
                int count;
                while ((count = is.read(data)) != -1) {
                    baos.write(data, 0, count);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            data = null;
            return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        }

        /**
         * Reads the response one character at a time with the default charset. A read failure
         * returns null with ERROR_UNKNOWN.
         */
        private String extractLicenseResponse(InputStream is) {

            StringBuilder sb = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(is));

            try{
                int cp;
                while ((cp = in.read()) != -1) {
                    sb.append((char) cp);
                }
                in.close();
            } catch(Exception e) {
                mErrorCode = ERROR_UNKNOWN;
                mErrorMsg = "Unable to extract license response" ;
                return null ;
            }

            return sb.toString();
        }

        /**
         * Puts each header on its own line, starting with a newline, in the form "Name : v1 v2".
         * An entry with a null key, such as the status line, is written without the name prefix.
         */
        private String getHTTPHeaderString(HttpURLConnection httpConn) {
            String retval = "";

            Map<String, List<String>> res = httpConn.getHeaderFields();

            if (res != null) {
                for (Map.Entry<String, List<String>> entry : res.entrySet()) {
                    String field = "" ;
                    if (entry.getKey() != null)
                        field += entry.getKey() + " :";

                    for (String t : entry.getValue())
                        field += " " + t ;

                    retval += "\n";
                    retval += field;
                }
            }

            return retval;
        }

        /**
         * Logs every response header field; acquireLicense calls it right before reading the
         * status code.
         */
        private void printHttpHeader(HttpURLConnection httpConn) {

            voLog.i(VOLicRetrieverImpl.TAG, getHTTPHeaderString(httpConn)) ;

        }
    }
}
