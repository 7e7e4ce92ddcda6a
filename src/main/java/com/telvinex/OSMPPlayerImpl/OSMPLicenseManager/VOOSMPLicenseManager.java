/*
 * Manages DRM license acquisition for a player through one shared instance that holds a bitmask
 * session state and a DrmAdapter. Callers queue preference maps with addPreference; open() takes
 * the first map to choose scheme 1 or 2, the license URL, custom data and retriever, and then
 * builds the adapter. isUUIDSupported sets up an adapter session for a matching scheme UUID.
 * setInitData starts an AsyncTask that checks existing rights, builds a challenge, posts it
 * through a VOOSMPLicenseRetriever (the nested VOLicRetrieverImpl by default) and hands the
 * response back to the adapter. On success setDrmInitData packs the session data and the state
 * moves to READY, while close() aborts a running task and reset() drops the per-session fields.
 */
package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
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
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The private constructor leaves creation to the static factories, which hand out the single
 * stored instance and create it only when the static field is null.
 */
public class VOOSMPLicenseManager implements VOOSMPDrmLicenseManager {

	/**
	 * Parsed in doLicenseAcquisition only for scheme 1; the non-MediaDrm branches of
	 * acquire_rights and setDrmInitData read it, so they depend on that parse having happened.
	 */
	private DrmProtectionHeader mProtectionHeader;

	private VOOSMPLicenseRetriever mLicenseRetriever;

	private static final int KID_LENGTH = 16;

	/**
	 * Byte session ID returned by the adapter's MediaDrm initDrmStack; setDrmInitData copies it
	 * into mDrmInitData.
	 */
	private byte[] mMediaDrmSessionID=null;

	/**
	 * Filled by setDrmInitData: a 16-byte key ID copied from the protection header for scheme 1 on
	 * MediaDrm, otherwise a single zero byte.
	 */
	private byte[] mSwappedKid = null;
	private String mCustomData = null;

	/**
	 * Created in open() and released in reset() or uninit(); isUUIDSupported, the background
	 * acquisition and the license helpers all call through it, so they need open() to have run
	 * first.
	 */
	private DrmAdapter mDrmAdapter = null;
	private static boolean mIsAmzn = android.os.Build.MANUFACTURER.equals("Amazon");
	/**
	 * Devices that pass both the manufacturer and the AFTB/AFTM model checks skip MediaDrm for
	 * scheme 1 in open().
	 */
	private static final boolean mIsAmznOldDevice = mIsAmzn &&
			( (android.os.Build.MODEL.equals("AFTB")) ||
					(android.os.Build.MODEL.equals("AFTM")) );
	private boolean mIsUseMediaDrm = false;

	private String TAG = "@@@VOOSMPLicenseManger";

	private static boolean isJniLoaded = false;
	private static VOOSMPLicenseManager mLicenseManager = null;

	/**
	 * Bit flags combined in mState by updateState, so several can be set at once, e.g. OPEN | BUSY
	 * = 0x12 while a request runs. The same values also serve as return codes of isUUIDSupported,
	 * setInitData and the license helpers.
	 */
	private static final long CLOSED = 0x0;
	private static final long INIT  = 0x1;
	private static final long OPEN  = 0x2;
	private static final long SUCCESS = 0x4;
	private static final long FAILED = 0x8;
	private static final long BUSY = 0x10;
	private static final long READY = 0x20;
	private static final long USER_ABORT = 0x40;
	private static final long RETRY_NEXT = 0x80;
	private static final long INIT_ERROR = 0x100;
	private static final long DEVICE_ERROR = 0x200;
	private static final long CLIENT_ERROR = 0x400;
	private static final long SERVER_ERROR = 0x800;
	private static final long CONNECT_ERROR = 0x1000;
	private static final long UNKNOWN_ERROR = 0x2000;
	private static final long LICENSE_EXPIRED = 0x4000;
	private static final long LICENSE_INVALID = 0x8000;

	/**
	 * Read through getState and changed only in updateState, both of which hold mMutex.
	 */
	private long mState = CLOSED;

	private String mLA_URL = null;

	private Context mContext = null;

	/**
	 * Non-zero only on the non-MediaDrm path, where initDrmStack() returns an int session;
	 * setDrmInitData writes it as four little-endian bytes.
	 */
	private int mDrmManagerClientSessionID = 0;

	/**
	 * Guards mState only; the other fields are read and written from the background task without
	 * it.
	 */
	private ReentrantLock mMutex = new ReentrantLock();

	/**
	 * Built by setDrmInitData once rights are in place: a copy of the MediaDrm session ID, or a
	 * tagged header and session blob on the other path.
	 */
	private byte[] mDrmInitData = null;

	private static String nativeLibPath = null;

	/**
	 * Returned by getContext; uninitContext passes a non-zero value to nativeUninit and then
	 * zeroes it, so each handle is released once.
	 */
	private long
			nativeContext = 0;

	/**
	 * Compared with the UUID built in isUUIDSupported; a match with one of these two decides
	 * whether useDrmScheme must be 1 or 2.
	 */
	private static final UUID PLAYREADY_UUID =
			new UUID(0x9A04F07998404286L, 0xAB92E65BE0885F95L);

	private static final UUID WIDEVINE_UUID =
			new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

	/**
	 * The scheme last set up by isUUIDSupported; a repeat query for the same UUID returns SUCCESS
	 * without touching the adapter again.
	 */
	private UUID mCurntSchemeUUID = null;

	private static final String WIDEVINE_DEFAULT_LA_URL = "";

	/**
	 * open() reads only the first entry and then clears the list, so each open() needs a fresh
	 * addPreference call.
	 */
	private LinkedList<HashMap> mPrefList = new LinkedList<HashMap>();

	/**
	 * 1 pairs with PLAYREADY_UUID and 2 with WIDEVINE_UUID, as the RETRY_NEXT checks in
	 * isUUIDSupported show; 0 means no scheme chosen.
	 */
	private int useDrmScheme = 0;
	private AsyncLicenseAcquisition mLicenseTask = null;

	/**
	 * Read once when the instance is created; open() compares it with 19.
	 */
	private int mDeviceApiLevel = android.os.Build.VERSION.SDK_INT;

	// detect device support
	private boolean mISSUE_INIT_ERROR = false;

	public static final String KEY_TYPE_OFFLINE = "KEY_TYPE_OFFLINE";
	/**
	 * Set by open() to true only when the KEY_TYPE_OFFLINE preference is 1; isUUIDSupported then
	 * selects DRM_TYPE_PLAYREADY_STREAM instead of DRM_TYPE_PLAYREADY.
	 */
	private boolean mKeyTypeStream = true;

	/**
	 * JSON text built by getLicenseInfo from the adapter's license details.
	 */
	private String mLicenseInfo = null;
	/**
	 * Last header handed to the adapter's rights check (the Base64 form for scheme 1), or stored
	 * license data from InitStoredLicense; deleteLicense and renewLicense reuse it.
	 */
	private String mHeader = null;
	/**
	 * Name of the native library loaded by loadJNI
	 */
	private static final String LIB_NAME = "voDRMMediaCrypto";

	private VOOSMPLicenseManager(){

	}

	/**
	 * Behaves like newLicenseManager() with no arguments.
	 */
	@Deprecated
	public static VOOSMPLicenseManager newLicenseMangaer(){
		if(null == mLicenseManager) {
			mLicenseManager = new VOOSMPLicenseManager();
		}
		return mLicenseManager;
	}

	@Deprecated
	public static VOOSMPLicenseManager newLicenseMangaer(Context context){
		if(null == mLicenseManager) {
			mLicenseManager = new VOOSMPLicenseManager();
		}
		mLicenseManager.setContext(context);
		return mLicenseManager;
	}

	/**
	 * Returns the shared instance, creating it on first use; this factory does not load the native
	 * library, so init() has not run for an instance made here.
	 */
	public static VOOSMPLicenseManager newLicenseManager(){
		if(null == mLicenseManager) {
			mLicenseManager = new VOOSMPLicenseManager();
		}
		return mLicenseManager;
	}

	/**
	 * The context is replaced on every call, so the latest caller's Context is the one the shared
	 * instance keeps.
	 */
	public static VOOSMPLicenseManager newLicenseManager(Context context){
		if(null == mLicenseManager) {
			mLicenseManager = new VOOSMPLicenseManager();
		}
		mLicenseManager.setContext(context);
		return mLicenseManager;
	}

	/**
	 * The only factory that loads the native library: an empty libPath or a failed init() clears
	 * the static instance and returns null, so the next factory call builds a new one.
	 * nativeLibPath is stored even when this fails.
	 */
	public static VOOSMPLicenseManager newLicenseManager(Context context, String libPath) {
		if(null == mLicenseManager) {
			mLicenseManager = new VOOSMPLicenseManager();
		}
		mLicenseManager.setContext(context);
		nativeLibPath = libPath;
		if(!libPath.isEmpty()){
			if(!mLicenseManager.init()) {
				mLicenseManager = null;
			}
		} else {
			mLicenseManager = null;
		}
		return mLicenseManager;
	}

	/**
	 * Fails only when the library cannot be loaded; an UnsatisfiedLinkError from the native calls
	 * is logged and the state still gets INIT, so true does not prove nativeInit ran.
	 */
	private boolean init() {
		if(null == mLicenseManager) {
			return false;
		}

		if(!loadJNI(nativeLibPath)){
			return false; //failed to load jni
		}
		try {
			// Releases any handle from an earlier init() before nativeInit runs again.
			uninitContext();
			nativeInit();
		} catch  (UnsatisfiedLinkError e){
			if (voLog.enablePrintLog()) {
				voLog.e(TAG, "call native function error" + e);
			}
		}
		updateState(INIT);

		return true;
	}

	/**
	 * Closing first aborts any running acquisition and releases the previous session's fields and
	 * adapter before the new preferences apply.
	 */
	public void open(){
		close();

		// take the first element from the List
		if (mPrefList.isEmpty())
			return;

		Iterator iter = mPrefList.iterator();
		while (iter.hasNext()){
			HashMap pref = (HashMap)iter.next();
			// A DRM_TYPE other than 1 or 2 in the first entry returns before the list is cleared
			// and before OPEN is set, leaving the state as close() left it.
			if(pref.get("DRM_TYPE").equals(2)){
				useDrmScheme = 2;
			}
			else if(pref.get("DRM_TYPE").equals(1)){
				useDrmScheme = 1;
			}
			else{
				return;
			}
			// Empty strings become null so the null checks in acquireLicense treat them as absent.
			mLA_URL = ((pref.get("LA_URL") != null)?(String)pref.get("LA_URL"):null);
			mLA_URL = (TextUtils.isEmpty(mLA_URL))?null:mLA_URL;

			mCustomData = ((pref.get("CUSTOM_DATA") != null)?(String)pref.get("CUSTOM_DATA"):null);
			mCustomData = (TextUtils.isEmpty(mCustomData))?null:mCustomData;

			// A retriever given here replaces the built-in VOLicRetrieverImpl in acquireLicense.
			mLicenseRetriever = ((pref.get("LICENSE_RETRIEVER") != null)?(VOOSMPLicenseRetriever)pref.get("LICENSE_RETRIEVER"):null);

			// A missing KEY_TYPE_OFFLINE counts as 0, which makes mKeyTypeStream false.
			int keyTypeOffline = ((pref.get(KEY_TYPE_OFFLINE)!=null)?(Integer)pref.get(KEY_TYPE_OFFLINE):0);
			mKeyTypeStream = keyTypeOffline == 1;

			pref = null;
			break;
		}

		mPrefList.clear(); // make it empty, each list item should be added for one open()

		// API level 19 and above use MediaDrm; lower levels flag an init error and get no adapter,
		// so isUUIDSupported later answers INIT_ERROR.
		if (mDeviceApiLevel >= 19){
			mIsUseMediaDrm = true;
		}
		else{
			mISSUE_INIT_ERROR = true;
		}
		// old Amazon devices (AFTB/AFTM) do not use MediaDrm for scheme 1
		if (mIsAmzn && mIsAmznOldDevice && (useDrmScheme==1)){
			mIsUseMediaDrm = false;
			mISSUE_INIT_ERROR = false;
		}

		if (mISSUE_INIT_ERROR){
			voLog.i(TAG, "[DRM_JAVA] ISSUE_INIT_ERROR!");
		}
		else {
			voLog.i(TAG, "[DRM_JAVA] DEVICE SUPPORTED!");
			// An adapter left from before is torn down before its replacement is built.
			if (mDrmAdapter != null){
				mDrmAdapter.uninitDrmStack();
				mDrmAdapter = null;
			}
			mDrmAdapter = new DrmAdapter(mContext, mIsUseMediaDrm);

		}
		// OPEN replaces the whole mask, wiping USER_ABORT and error bits that close() kept.
		updateState(OPEN);
	}
	/**
	 * Aborting happens only while BUSY is set. The retriever is flagged, the AsyncTask is
	 * cancelled (a cancelled AsyncTask gets onCancelled rather than onPostExecute, so
	 * setDrmInitData does not run), the adapter is told to abort, and USER_ABORT plus any
	 * retriever error bit are recorded.
	 */
	public void close(){
		long curnt_state = getState();
		if (((curnt_state & BUSY) > 0)) //for abandon license acquisition
		{
			if (mLicenseTask != null){
				if (mLicenseRetriever != null){
					mLicenseRetriever.setCancel(true);
				}
				mLicenseTask.cancel(true); // cancel the running AsyncTask
				mLicenseTask = null;
			}

			mDrmAdapter.notifyAbort();
			updateState(USER_ABORT);
			voLog.i(TAG, "USER_ABORT");

			// Copies the retriever's error code into the state after USER_ABORT, so a caller
			// reading the state can see why the request stopped.
			propergateError();

			try {
				// Leaves a 5 ms gap between the abort signals and reset() releasing the adapter.
				Thread.sleep(5);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		voLog.i(TAG, "CLOSED");
		// After the abort above, CLOSED keeps the USER_ABORT bit, so the state reads 0x40 rather
		// than 0 until the next open().
		updateState(CLOSED);
		reset();

	}

	/**
	 * mKeyTypeStream, mIsUseMediaDrm and mPrefList are not touched; open() sets the first two
	 * again.
	 */
	private void reset(){

		mCurntSchemeUUID = null;
		mMediaDrmSessionID = null;
		mDrmManagerClientSessionID =0;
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
	private void uninitContext(){
		if (nativeContext != 0){
			nativeUninit(nativeContext);
			nativeContext = 0;
		}
	}

	/**
	 * Tears down the adapter and native handle without touching mState or the other session
	 * fields; unlike reset() it does not call closeSession first.
	 */
	public void uninit(){
		if (null != mDrmAdapter){
			mDrmAdapter.uninitDrmStack();
			mDrmAdapter = null;
		}
		uninitContext();
	}


	/// 在實例化該類後，添加DRM授權網址參數
	@Override
	public void addPreference( HashMap cv ){
		// Null maps are ignored.
		if (cv != null)
			mPrefList.add(cv);
	}

	/// 獲得添加的DRM授權網址參數
	@Override
	public LinkedList<HashMap> getPreference(){
		return mPrefList;
	}

	/// 獲取開發商字段
	@Override
	public String getVenderID(){
		return null;
	}

	/// 獲取已開啟的部件
	@Override
	public long getContext(){
		return nativeContext;
	}

	/**
	 * Reads the 16 bytes as two big-endian longs (ByteBuffer's default order) to build the UUID.
	 * Returns INIT_ERROR before OPEN or after a device init error, RETRY_NEXT when the UUID
	 * belongs to the other configured scheme, DEVICE_ERROR when the adapter refuses it, and
	 * SUCCESS once a session exists.
	 */
	private long isUUIDSupported( byte[] uuid_bytes )
	{

		if (uuid_bytes == null || uuid_bytes.length != 16)
			return UNKNOWN_ERROR;

		long state = getState();
		if ( ((state & OPEN) == 0 ) || mISSUE_INIT_ERROR)
		{
			return INIT_ERROR;
		}

		//convert to UUID
		ByteBuffer bb = ByteBuffer.wrap(uuid_bytes);
		long high = bb.getLong();
		long low  = bb.getLong();
		UUID uuid = new UUID( high, low);

		if (mCurntSchemeUUID != null && mCurntSchemeUUID.equals(uuid))
			return SUCCESS;


		// A known UUID that does not match useDrmScheme returns RETRY_NEXT so the caller can offer
		// the next scheme; other UUIDs fall through to the adapter's own support check.
		if (uuid.equals(PLAYREADY_UUID) && (useDrmScheme != 1))
			return RETRY_NEXT;
		else if (uuid.equals(WIDEVINE_UUID) && (useDrmScheme != 2))
			return RETRY_NEXT;

		if (mIsUseMediaDrm){
			try{
				// Any exception from MediaDrm session setup is reported as an unsupported scheme.
				mMediaDrmSessionID= mDrmAdapter.initDrmStack(uuid.toString());
			}catch(Exception e)
			{
				if ( voLog.enablePrintLog() ) {
					voLog.e(TAG, "[DRM_ERROR]: Unsupported scheme");
				}
				return DEVICE_ERROR;
			}
		}
		else {

			mDrmManagerClientSessionID = mDrmAdapter.initDrmStack();	
		}

		mCurntSchemeUUID = uuid;

		if (mDrmAdapter.isCryptoSchemeSupported(uuid)) {

			// Neither path produced a session, e.g. initDrmStack() returned 0 on the non-MediaDrm
			// path.
			if (mDrmManagerClientSessionID == 0 && mMediaDrmSessionID==null)
				return UNKNOWN_ERROR;
			if (mIsUseMediaDrm){
				if (uuid.equals(WIDEVINE_UUID)){
					mDrmAdapter.setDrmScheme(LicenseManagerInterface.DRM_TYPE.DRM_TYPE_WIDEVINE);
					voLog.i("[DRM SCHEME]", "Widevine!");
				}
				else if (uuid.equals(PLAYREADY_UUID)){
					if (mKeyTypeStream){
						mDrmAdapter.setDrmScheme(LicenseManagerInterface.DRM_TYPE.DRM_TYPE_PLAYREADY_STREAM);
						voLog.i("[DRM SCHEME]", "PlayReady key type streaming");
					}
					else{
						mDrmAdapter.setDrmScheme(LicenseManagerInterface.DRM_TYPE.DRM_TYPE_PLAYREADY);
						voLog.i("[DRM SCHEME]", "PlayReady key type offline");
					}
				}
			}
		}
		else {
			return DEVICE_ERROR;
		}

		return SUCCESS;
	}


	/**
	 * You should set context before using this class
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Runs doLicenseAcquisition off the main thread: onPreExecute sets BUSY, doInBackground
	 * decodes the Base64 header back to bytes, and onPostExecute maps the result to SUCCESS or
	 * FAILED before calling setDrmInitData, which acts only on SUCCESS.
	 */
	private class AsyncLicenseAcquisition extends AsyncTask<String, String, Integer> {

		/**
		 * Set by asyncDoLicenseAcquisition before execute() and passed on to challenge generation.
		 */
		public boolean should_store_license = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (voLog.enablePrintLog()){
				voLog.i("[ASYNC]", "AsyncLicenseAcquisition::onPreExecute");
			}
			updateState(BUSY);
		}

		@Override
		protected Integer doInBackground(String... header_str) {
			// Exactly one header string is expected; any other count returns 3, which
			// onPostExecute treats as failure like every non-zero code.
			if (header_str.length != 1) return 3;
			if (voLog.enablePrintLog()){
				voLog.i("[ASYNC]", "AsyncLicenseAcquisition::doInBackground");
			}
			byte[] header = Base64.decode( header_str[0].getBytes(),Base64.NO_WRAP );
			return doLicenseAcquisition(header, should_store_license);
		}

		@Override
		protected void onPostExecute(Integer ret_code) {
			if (voLog.enablePrintLog()){
				voLog.i("[ASYNC]", "AsyncLicenseAcquisition::onPostExecute");
			}
			// 0 moves e.g. 0x12 to 0x06 (SUCCESS); any other code gives 0x0A (OPEN | FAILED) plus
			// a retriever error bit.
			if (ret_code == 0)
				updateState(SUCCESS);
			else{
				updateState(FAILED);
				propergateError();
			}
			setDrmInitData();
		}
	}//AsyncLicenseAcquisition

	/**
	 * Maps the retriever's last error code onto one state bit; with no retriever, or for any other
	 * code, the state is unchanged.
	 */
	private void propergateError(){
		if (mLicenseRetriever == null) return;
		int error = mLicenseRetriever.getErrorCode();
		switch (error){
			case VOOSMPLicenseRetriever.HTTP_CONNECTION_ERROR:
				voLog.i(TAG, "updateState(CONNECT_ERROR)");
				updateState(CONNECT_ERROR);
				break;
			case VOOSMPLicenseRetriever.HTTP_SERVER_ERROR:
				voLog.i(TAG, "updateState(SERVER_ERROR)");
				updateState(SERVER_ERROR);
				break;
			case VOOSMPLicenseRetriever.HTTP_CLIENT_ERROR:
				voLog.i(TAG, "updateState(CLIENT_ERROR)");
				updateState(CLIENT_ERROR);
				break;
			case VOOSMPLicenseRetriever.ERROR_UNKNOWN:
				voLog.i(TAG, "updateState(UNKNOWN_ERROR)");
				updateState(UNKNOWN_ERROR);
				break;
			default:
				break;
		}

	}
	/**
	 * Base64 lets the header bytes travel as the AsyncTask's String parameter. Returns 0 at once,
	 * before acquisition ends, and keeps the task in mLicenseTask so close() can cancel it.
	 */
	private int asyncDoLicenseAcquisition( byte[] header, boolean should_store)
	{

		byte[] base64Header = Base64.encode( header, Base64.NO_WRAP );
		String headerStr = new String(base64Header);

		mLicenseTask = new AsyncLicenseAcquisition();
		mLicenseTask.should_store_license = should_store;
		voLog.i(TAG, "[ASYNC] execute");
		mLicenseTask.execute(headerStr);
		return 0;
	}

	/**
	 * Asks the adapter whether valid rights exist and requests a new license only when they do
	 * not. Scheme 1 parses a DrmProtectionHeader and checks its Base64 form, scheme 2 checks the
	 * raw string, and with no scheme the status stays RIGHTS_NOT_ACQUIRED so a request is made
	 * anyway.
	 */
	private int doLicenseAcquisition( byte[] header, boolean should_store_license)
	{
		voLog.i(TAG, "[BEGIN] doLicenseAcquisition");
		String headerStrUntoch = new String(header);

		mHeader = headerStrUntoch;
		if (voLog.enablePrintLog()) {
			voLog.i(TAG, "header :" + headerStrUntoch);
		}

		int rightStatus = LicenseManagerInterface.RIGHTS_NOT_ACQUIRED;
		if (useDrmScheme == 1){
			mProtectionHeader = new DrmProtectionHeader( headerStrUntoch );
			String base64Header = new String(mProtectionHeader.getBase64ByteHeader());
			mHeader = base64Header;
			rightStatus = mDrmAdapter.checkRightStatus(base64Header);
		}
		else if (useDrmScheme == 2){
			rightStatus = mDrmAdapter.checkRightStatus(headerStrUntoch);
		}

		int ret_code = LicenseManagerInterface.ERROR_UNKNOWN;

		// 0: rights are valid
		if (rightStatus != LicenseManagerInterface.RIGHTS_VALID){

			// The untouched header string goes to acquire_rights, not the Base64 form used for the
			// rights check.
			ret_code = acquire_rights(headerStrUntoch, should_store_license);
		}
		else{
			ret_code = 0;
			if (voLog.enablePrintLog()) {
				voLog.i(TAG, "[doAcquireLicense] RIGHTS_VALID");
			}
		}

		if (voLog.enablePrintLog()) {
			voLog.i(TAG, "[END] doLicenseAcquisition");
		}
		return ret_code;
	}

	private int acquire_rights(String header, boolean should_store_license){
		// -2000 is returned when no challenge or no license response was obtained, or when
		// close() replaced the adapter meanwhile.
		int ret_code = LicenseManagerInterface.ERROR_UNKNOWN;
		// The snapshot lets the check after the network call detect a replaced adapter by
		// identity.
		DrmAdapter adapter = mDrmAdapter;

		byte[] challenge = null;

		if (mIsUseMediaDrm){
			challenge = mDrmAdapter.generateLicenseChallenge(header, mCustomData, should_store_license);
		}
		else {
			// This branch reads mProtectionHeader, so it needs the scheme 1 header to have been
			// parsed.
			String base64Header = new String(mProtectionHeader.getBase64ByteHeader());
			challenge = mDrmAdapter.generateLicenseChallenge(header, mCustomData,should_store_license);
		}

		if (challenge!= null)
		{
			String licenseResponse = acquireLicense(challenge);

			if (licenseResponse != null && adapter == mDrmAdapter)
				ret_code = adapter.processLicenseResponse(licenseResponse);
		}
		return ret_code;
	}

	/**
	 * Returns null at once after USER_ABORT. With no supplied retriever it builds a
	 * VOLicRetrieverImpl seeded from the protection header. Errors are only logged here and left
	 * in the retriever for propergateError.
	 */
	private String acquireLicense(byte[] challenge ){
		long state = getState();
		if ((state & USER_ABORT) > 0)
			return null;
		if( mLicenseRetriever == null ) {
			VOLicRetrieverImpl retriever = new VOLicRetrieverImpl();
			if(mProtectionHeader != null) {
				retriever.setKEYLEN(mProtectionHeader.getKEYLEN());
				retriever.setKID(mProtectionHeader.getKID());
				retriever.setLA_URL(mProtectionHeader.getLA_URL());
				retriever.setLUI_URL(mProtectionHeader.getLUI_URL());
				retriever.setDS_ID(mProtectionHeader.getDS_ID());
			}
			// A preference URL overrides the header's LA_URL; with neither a preference URL nor a
			// protection header, WIDEVINE_DEFAULT_LA_URL is used.
			if(mLA_URL != null)	{
				retriever.setLA_URL(mLA_URL);
			}else if( mProtectionHeader == null ) { // widevine, else we must use protectionheader to get license url
				retriever.setLA_URL(WIDEVINE_DEFAULT_LA_URL);
			}
			mLicenseRetriever = retriever;
		}
		// close() may clear the field while the request runs.
		VOOSMPLicenseRetriever retriever = mLicenseRetriever;

		String ret = null;
		// Scheme 1 sends the protection header with the challenge; other schemes post the raw
		// challenge, through simpleHttpPost for the built-in retriever so the binary response
		// comes back Base64 encoded.
		if (useDrmScheme ==1)
		{
			ret = retriever.acquireLicense(mProtectionHeader.getProtectionHeader(), challenge);
		}
		else{
			if(retriever instanceof VOLicRetrieverImpl)
				ret = ((VOLicRetrieverImpl)retriever).simpleHttpPost(challenge, useDrmScheme);
			else
				ret = retriever.acquireLicense(null, challenge);
		}

		// Failure only adds a log line; the caller gets ret unchanged.
		if(retriever.getErrorCode() != VOOSMPLicenseRetriever.SUCCESS)
		{
			String msg = "License acquisition failed\n";
			switch(retriever.getErrorCode())
			{
				case VOOSMPLicenseRetriever.HTTP_CONNECTION_ERROR:
					msg += "HTTP CONNECTION ERROR : ";
					break;
				case VOOSMPLicenseRetriever.HTTP_SERVER_ERROR:
					msg += "SERVER ERROR : ";
					break;
				case VOOSMPLicenseRetriever.HTTP_CLIENT_ERROR:
					msg += "CLIENT ERROR : ";
					break;
				default:
					msg += "UNKNOWN ERROR : ";
					break;
			}
			if (voLog.enablePrintLog()) {
				voLog.i(TAG, msg + retriever.getErrorMessage());
			}
			return ret;
		}

		return ret;
	}


	/**
	 * Applies one event to the bitmask under mMutex so related bits change together. A normal run
	 * traces OPEN 0x02, BUSY 0x12, SUCCESS 0x06, READY 0x22. Values without a case, such as
	 * INIT_ERROR or RETRY_NEXT, leave mState unchanged.
	 */
	private void updateState(long state){
		try{
			mMutex.lock();

			// The int cast keeps every value, since the largest flag is 0x8000.
			switch((int)state){
				case (int)CLOSED:{
					boolean isAbort = (mState & USER_ABORT) > 0;
					mState = isAbort? USER_ABORT: CLOSED;
				}
				break;
				case (int)INIT:  mState |= INIT;
					break;
				// Assignment rather than OR, so opening clears INIT, USER_ABORT and error bits.
				case (int)OPEN:  mState  = OPEN;
					break;
				case (int)SUCCESS:{
					// Each XOR runs only after its bit is found set, so it acts as a clear.
					if ((mState & FAILED) > 0)
						mState ^= FAILED;
					if ((mState & BUSY) > 0)
						mState ^= BUSY;
					mState |= SUCCESS;
					break;
				}
				case (int)FAILED: {
					if ((mState & BUSY) > 0)
						mState ^= BUSY;
					if ((mState & SUCCESS) > 0)
						mState ^= SUCCESS;
					mState |= FAILED;
				break;
				}
				case (int)BUSY:  {
					if ((mState & READY) > 0)
						mState ^= READY;
					mState |= BUSY;
				break;
				}
				case (int)READY:{
					if ((mState & BUSY) > 0)
						mState ^= BUSY;
					if ((mState & SUCCESS) > 0)
						mState ^= SUCCESS;
					mState |= READY;
				break;
				}
				case (int)USER_ABORT: {
					// From 0x12 this gives 0x50: OPEN off, BUSY still on, USER_ABORT on.
					mState ^= OPEN; // toggles the open bit
					mState |= USER_ABORT;
				break;
				}
				case (int)CLIENT_ERROR:  mState |= CLIENT_ERROR;
					break;
				case (int)SERVER_ERROR:  mState |= SERVER_ERROR;
					break;
				case (int)CONNECT_ERROR: mState |= CONNECT_ERROR;
					break;
				case (int)UNKNOWN_ERROR: mState |= UNKNOWN_ERROR;
					break;
			}
		}finally{
			mMutex.unlock();
		}
	}



	/**
	 * Launches acquisition only when OPEN is set and no task is BUSY, returning FAILED otherwise,
	 * and returns SUCCESS without work once READY is set. SUCCESS here means the task started; the
	 * outcome appears later in mState as READY or FAILED.
	 */
	private long setInitData( byte[] header, boolean should_store){
		long state = getState();
		/*
		 *we need to make sure updateState(OPEN) has been executed before
		 *this function is called. Caution: this is NOT GUARANTEED!!!
		 */
		if ( ((state & OPEN) == 0 ) || (state & BUSY) > 0){
			return FAILED;
		}

		if(( state & READY) > 0 )
			return SUCCESS;

		if (voLog.enablePrintLog()) {
			voLog.i(TAG, "[BEGIN] setInitData");
		}
		asyncDoLicenseAcquisition(header, should_store);
		return SUCCESS;
	}

	/**
	 * Returns a snapshot; the state can change as soon as the lock is released.
	 */
	private long getState(){
		try{
			mMutex.lock();
			return mState;
		}finally{
			mMutex.unlock();
		}
	}

	private void setDrmInitData(){

		long state = getState();

		if ((state & SUCCESS) == 0)
			return;

		voLog.i(TAG, "setDrmInitData");
		// For scheme 1 the 16-byte swapped KID comes from the protection header, so that header
		// must be set.
		if ( mIsUseMediaDrm){
			if (useDrmScheme == 1){
				mSwappedKid = new byte[KID_LENGTH];
				System.arraycopy(mProtectionHeader.getSwapKid(), 0, mSwappedKid, 0, KID_LENGTH);
			}
			else{
				mSwappedKid = new byte[1];
				mSwappedKid[0] = 0;

			}
			mDrmInitData = new byte[mMediaDrmSessionID.length];
			System.arraycopy(mMediaDrmSessionID, 0, mDrmInitData, 0, mMediaDrmSessionID.length);
		}
		else {
			// Lays out <header>, the header bytes, </header>, <sessionid>, four session bytes,
			// </sessionid>.
			byte[] data = mProtectionHeader.getByteHeader();

			String[] tags = new String[]{"<header>","</header>","<sessionid>","</sessionid>"};

			// tags.length adds 4, matching the four session ID bytes; the tags themselves total
			// 8+9+11+12 = 40, so a 100-byte header gives 144 bytes.
			int len = data.length+tags.length;
			for (int i = 0; i < tags.length; i++)
			{
				len +=  tags[i].length();
			}
			int idx = 0;
			mDrmInitData = new byte[len];
			for (int i = 0; i < tags.length; i++)
			{
				byte[] d = tags[i].getBytes();
				System.arraycopy(d, 0, mDrmInitData, idx, d.length);
				idx += d.length;

				if (i == 0) //for header tag
				{
					System.arraycopy(data, 0, mDrmInitData, idx, data.length);
					idx += data.length;
				}
				else if (i == 2) //for sessionid tag
				{
					// Little-endian: a session ID of 0x01020304 is written as 04 03 02 01.
					byte[] idArray= new byte[4];
					int tmp = mDrmManagerClientSessionID;
					for (int j=0;j<4;j++){
						idArray[j] = (byte) (tmp & 0xFF);
						tmp>>=8;
					}
					System.arraycopy(idArray, 0, mDrmInitData, idx, idArray.length);
					idx += 4;
				}
			}

			mSwappedKid = new byte[1];
			mSwappedKid[0]=0;
		}
		// READY clears BUSY and SUCCESS (0x06 becomes 0x22), so later setInitData calls return
		// SUCCESS without a new request.
		updateState(READY);
	}

	/**
	 * Stores the data in mHeader for delete and renew, then maps RIGHTS_VALID to SUCCESS,
	 * RIGHTS_EXPIRED to LICENSE_EXPIRED and every other status to LICENSE_INVALID; INIT_ERROR when
	 * there is no adapter.
	 */
	private long InitStoredLicense( byte[] pLicenseData){

		String license_data = new String(pLicenseData);
		mHeader = license_data;
		if ( null == mDrmAdapter )
			return INIT_ERROR;

		// check license is expired //
		int ret = mDrmAdapter.checkRightStatus(license_data);
		if (ret == LicenseManagerInterface.RIGHTS_VALID){
			return SUCCESS;
		}
		else if (ret == LicenseManagerInterface.RIGHTS_EXPIRED){
			return LICENSE_EXPIRED;
		}
		else if (ret == LicenseManagerInterface.RIGHTS_INVALID){
			return LICENSE_INVALID;
		}

		return LICENSE_INVALID;
	}
	/**
	 * Copies every detail entry into a JSON object kept in mLicenseInfo, skipping entries JSON
	 * rejects; UNKNOWN_ERROR when the adapter returns no details. Needs a non-null mDrmAdapter.
	 */
	private long getLicenseInfo(){
		ContentValues ret = mDrmAdapter.getLicenseDetails(null);

		if (ret == null) return UNKNOWN_ERROR;

		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> entry : ret.valueSet())
		{
			try {
				json.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mLicenseInfo = json.toString();

		return SUCCESS;
	}

	/**
	 * Targets mHeader, i.e. the last acquisition or stored-license check; always returns SUCCESS.
	 */
	private long deleteLicense(){
		mDrmAdapter.deleteLicense(mHeader);
		return SUCCESS;
	}

	/**
	 * Requests a stored license synchronously on the calling thread and ignores the result; mState
	 * is not updated.
	 */
	private long renewLicense(){
		acquire_rights(mHeader, true);
		return SUCCESS;
	}
	/**
	 * The loaded flag is static, so the library loads once per process and a failed load is tried
	 * again on the next call.
	 */
	private static boolean loadJNI(String libPath) {
		if(isJniLoaded )
		{
			return isJniLoaded;
		}
		isJniLoaded = voLoadJNI.loadProductLib(libPath, LIB_NAME);
		return isJniLoaded;
	}

	private native void nativeInit();
	private native void nativeUninit(long contextHandle);

	/**
	 * Default retriever used when the preferences supply none. It keeps the outcome of its
	 * requests in mHTTPStatusCode, mErrorCode and mErrorMsg, which the outer class reads after
	 * each call.
	 */
	static class VOLicRetrieverImpl implements VOOSMPLicenseRetriever {
		private int mKEYLEN;
		private String mKID;
		private String mLA_URL;
		private String mLUI_URL;
		private String mDS_ID;
		private int mHTTPStatusCode;
		private int mErrorCode;
		private String mErrorMsg;
		private static final String TAG = "@@@VOLicRetrieverImpl";
		private boolean mCancel = false;
		
		public VOLicRetrieverImpl() {
			// -1 marks the key length unset; mErrorCode starts as SUCCESS and is changed only to
			// error codes.
			mKEYLEN = -1;
			mKID = null;
			mLA_URL = null;
			mLUI_URL = null;
			mDS_ID = null;
			mHTTPStatusCode = 0;
			mErrorCode = VOOSMPLicenseRetriever.SUCCESS;
			mErrorMsg = null;
		}
		
		/**
		 * Posts the challenge bytes unchanged as text/xml with the SOAPAction header and returns
		 * the body as a string, or null. Status 400 and above sets HTTP_SERVER_ERROR for 5xx and
		 * HTTP_CLIENT_ERROR otherwise, while connect and I/O failures set HTTP_CONNECTION_ERROR;
		 * each failure also writes diagnostic files through DrmLicMgrUtils.
		 */
		public String acquireLicense( String protectionHeader, byte[] challenge )
		{
			voLog.i(TAG, "acquireLicense");
			String soapMsg = new String(challenge);
			String retval = null;
			HttpURLConnection httpConn = null;
			try
			{
				if (voLog.enablePrintLog()) {
					voLog.i(TAG, "URL is " + mLA_URL);
				}				
				URL url = new URL(mLA_URL);
				if(url.getProtocol().toLowerCase().equals("https"))
				{
					voLog.i(TAG, "acquireLicense uses HTTPS");
					httpConn = (HttpsURLConnection) url.openConnection();
				}
				else
					httpConn = (HttpURLConnection)url.openConnection();
				httpConn.setDoOutput(true);
				httpConn.setRequestProperty("Content-type", "text/xml; charset=utf-8");
				httpConn.setRequestProperty("SOAPAction", "\"http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense\"");
				try
				{
					OutputStream reqStream = httpConn.getOutputStream();
					try
					{
						reqStream.write(soapMsg.getBytes());
					}
					finally
					{
						reqStream.close();
						reqStream = null;
					}
				}
				catch (Exception ex)
				{
					mErrorCode = HTTP_CONNECTION_ERROR;
					mErrorMsg = "Failed to send HTTP POST request";
					DrmLicMgrUtils.writeFile("Error.txt", "Failed to send HTTP POST request to PR license server",true);
					DrmLicMgrUtils.writeFile("LicenseChallenge.txt", soapMsg, false);
					DrmLicMgrUtils.writeFile("PRHeader.txt", protectionHeader, false);
					DrmLicMgrUtils.writeFile("RequestHeader.txt",
							getHTTPHeaderString(httpConn), true);
					return retval;
				}

				try
				{
					printHttpHeader(httpConn);
					mHTTPStatusCode = httpConn.getResponseCode();
					if(mHTTPStatusCode >= 400)
					{
						// Only a 500 response is parsed for its SOAP faultcode and message; the
						// status check that follows still sets mErrorCode, so a 500 ends as
						// HTTP_SERVER_ERROR.
						if(mHTTPStatusCode == 500)
						{
							processErrorStream(httpConn.getErrorStream());
						}
						else
							mErrorMsg = httpConn.getResponseMessage();
						if(mHTTPStatusCode >= 500)
							mErrorCode = HTTP_SERVER_ERROR;
						else
							mErrorCode = HTTP_CLIENT_ERROR;
						DrmLicMgrUtils.writeFile("Error.txt", "Failed to read HTTP response", true);
						DrmLicMgrUtils.writeFile("LicenseChallenge.txt", soapMsg, false);
						DrmLicMgrUtils.writeFile("PRHeader.txt", protectionHeader, false);
						DrmLicMgrUtils.writeFile("ResponseHeader.txt", getHTTPHeaderString(httpConn), true);
						if(mHTTPStatusCode == 500)	{
							String err = DrmLicMgrUtils.getStringFromInputStream(httpConn.getErrorStream());
							DrmLicMgrUtils.writeFile("HTTPErrorStream.txt", err, true);
							if ( voLog.enablePrintLog() ) {
								voLog.e(TAG, "mHTTPStatusCode == 500");
							}
						}
						return retval;
					}
					else{
						// A cancel set through setCancel while the request was in flight skips
						// reading the body and returns null.
						if (mCancel) return retval;
						retval = extractLicenseResponse(httpConn.getInputStream());
					}
				}
				catch(Exception ex)
				{
					mErrorCode = HTTP_CONNECTION_ERROR;
					mErrorMsg = "Failed to read HTTP response";
					DrmLicMgrUtils.writeFile("Error.txt", "Failed to read HTTP response",true);
					DrmLicMgrUtils.writeFile("LicenseChallenge.txt", soapMsg, false);
					DrmLicMgrUtils.writeFile("PRHeader.txt", protectionHeader, false);
					DrmLicMgrUtils.writeFile("ResponseHeader.txt", getHTTPHeaderString(httpConn), true);
					return retval;
				}
			}
			catch(Exception e)
			{
				mErrorCode = HTTP_CONNECTION_ERROR;
				mErrorMsg = "Unable to create HTTP connection to " + mLA_URL;
				DrmLicMgrUtils.writeFile("Error.txt", mErrorMsg,true);
			}
			finally
			{
				if ( httpConn != null ) {
					httpConn.disconnect();
				}
			}
			return retval;
		}
		

		/**
		 * Checked once per request, after the challenge is sent and before the body is read.
		 */
		public void setCancel(boolean cancel){
			mCancel = cancel; // asynctask cancel
		}	

		/**
		 * Posts the raw challenge and returns the body Base64 encoded (NO_WRAP), or null. Status
		 * handling sits in finally so it also runs after exceptions: for a 404, getInputStream
		 * throws, the catch sets ERROR_UNKNOWN and returns null, then finally reads 404 and
		 * replaces the code with HTTP_CLIENT_ERROR.
		 */
		private String simpleHttpPost( byte[] challenge, int DrmScheme )
		{
			String response = null;

			URL accessurl = null;
			HttpURLConnection connection = null;

			try {
				accessurl = new URL(mLA_URL);
			} catch (MalformedURLException e) {
				mErrorCode = ERROR_UNKNOWN;
				return null;
			}

			try{
				if(accessurl.getProtocol().toLowerCase().equals("https"))
				{
					connection = (HttpsURLConnection)accessurl.openConnection();
				}
				else
					connection = (HttpURLConnection)accessurl.openConnection();
				connection.setRequestMethod("POST");

				connection.setDoOutput(true); // can write to buffer
				connection.setDoInput(true); // can read from buffer

				// Tell the URL connection object what type of data we're sending
				if (2 == DrmScheme)
					connection.setRequestProperty("Content-Type","application/octet-stream");
				BufferedOutputStream reqStream = new BufferedOutputStream(connection.getOutputStream());

				try{
					reqStream.write(challenge);
				}finally{
					reqStream.close();
				}

				ByteArrayOutputStream outStream = null;
				// A cancel returns null before the response is read, though finally still records
				// the status code.
				if (mCancel) return response;
				InputStream responseStream = connection.getInputStream();

				outStream = new ByteArrayOutputStream();
				byte[] data = new byte[1024];
				int count = -1;
				try{
					// A read failure discards what was read and returns null.
					while ((count = responseStream.read(data, 0, 1024)) != -1) {
						outStream.write(data, 0, count);
					}
				} catch (IOException e) {
					mErrorCode = ERROR_UNKNOWN;
					return null;
				}finally {
					responseStream.close();
				}

				response = Base64.encodeToString(outStream.toByteArray(), Base64.NO_WRAP);


			}
			catch (IOException e) {
				mErrorCode = ERROR_UNKNOWN;
				e.printStackTrace();
				return null;
			}finally{
				if (connection != null){
					try {
						mHTTPStatusCode = connection.getResponseCode();

						if(mHTTPStatusCode >= 400)
						{
							if(mHTTPStatusCode == 500)
							{
								processErrorStream(connection.getErrorStream());
							}
							else
								mErrorMsg = connection.getResponseMessage();
							if(mHTTPStatusCode >= 500)
								mErrorCode = HTTP_SERVER_ERROR;
							else
								mErrorCode = HTTP_CLIENT_ERROR;
						}
						if (voLog.enablePrintLog()) {
							voLog.i(TAG, "[HTTP] RESPONSE: " + mHTTPStatusCode +
									" " + mErrorMsg);
						}
					} catch (IOException e) {

					}

					connection.disconnect();
				}

			}


			return response;
		}

		@Override
		public int getHTTPStatusCode() {
			return mHTTPStatusCode;
		}

		@Override
		public int getErrorCode() {
			return mErrorCode;
		}

		@Override
		public String getErrorMessage() {
			return mErrorMsg;
		}

		public void setKEYLEN(int len)
		{
			mKEYLEN = len;
		}

		public void setKID(String id)
		{
			mKID = id;
		}

		public void setLA_URL(String url)
		{
			mLA_URL = url;
		}

		public void setLUI_URL(String url)
		{
			mLUI_URL = url;
		}

		public void setDS_ID(String id)
		{
			mDS_ID = id;
		}

		/**
		 * Wraps the challenge text, decoded with the default charset, in a SOAP Envelope and Body.
		 */
		private String getSOAPRequest(byte[] challenge)
		{
			String retval = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Body>" +
					new String(challenge)+
					"</soap:Body></soap:Envelope>";
			return retval;
		}

		/**
		 * Reads the error body, parses it as XML and takes the first faultcode element:
		 * soap:Server and soap:Client map to the server and client codes, anything else to
		 * ERROR_UNKNOWN with the value in the message. The first faultstring then becomes
		 * mErrorMsg, and any read or parse failure leaves ERROR_UNKNOWN with an empty message.
		 */
		private void processErrorStream( InputStream is)
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// do not resolve DTDs or external entities from the server response
			try {
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
				// feature not supported by this parser
			}
			dbFactory.setExpandEntityReferences(false);
			try {
				StringBuffer sb = new StringBuffer();
				int cp;
				// Decodes with the platform default charset; the text is re-encoded with the same
				// charset for the parser.
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				while ((cp = in.read()) != -1) {
					sb.append((char) cp);
				}
				in.close();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				InputSource src = new InputSource(new ByteArrayInputStream(sb.toString().getBytes()));
				Document doc = dBuilder.parse(src);
				NodeList nl = doc.getElementsByTagName("faultcode");
				if(nl == null || nl.getLength() == 0 || nl.item(0).getNodeType() != Element.ELEMENT_NODE)
				{
					mErrorCode = ERROR_UNKNOWN;
					mErrorMsg = "No faultcode";
					return;
				}
				Element el = (Element)nl.item(0);
				String tmp = el.getTextContent();
				if (tmp.equals("soap:Server"))
				{
					mErrorCode = HTTP_SERVER_ERROR;
				}
				else if (tmp.equals("soap:Client"))
				{
					mErrorCode = HTTP_CLIENT_ERROR;
				}
				else
				{
					mErrorCode = ERROR_UNKNOWN;
					mErrorMsg = "Unknown faultcode '" + tmp + "'";
					return;
				}
				nl = doc.getElementsByTagName("faultstring");
				if(nl == null || nl.getLength() == 0 || nl.item(0).getNodeType() != Element.ELEMENT_NODE)
				{
					mErrorMsg = "faultstring is not available";
					return;
				}
				el = (Element)nl.item(0);
				tmp = el.getTextContent();
				mErrorMsg = tmp;
			} catch (Exception e) {
				mErrorCode = ERROR_UNKNOWN;
				mErrorMsg = "";
				return;
			}
			return;
		}

		// reads the whole stream and returns it Base64 encoded
		private String extractLicenseResponseWV( InputStream is )
		{

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] data = new byte[1024]; // default
			int count;

			try {
				while ((count = is.read(data)) != -1) {
					baos.write(data, 0, count);
				}
			} catch (IOException e) {
				// On a read error the bytes read so far are still encoded and returned.
				e.printStackTrace();
			}
			data = null; // free memory
			return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
		}
		/**
		 * Decodes the body with the default charset one char at a time; any failure sets
		 * ERROR_UNKNOWN and returns null.
		 */
		private String extractLicenseResponse( InputStream is )
		{
			StringBuffer sb = new StringBuffer();
			int cp;
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				while ((cp = in.read()) != -1) {
					sb.append((char) cp);
				}
				in.close();
			} catch (Exception e) {
				mErrorCode = ERROR_UNKNOWN;
				mErrorMsg = "Unable to extract license response";
				return null;
			}

			return sb.toString();
		}


		/**
		 * Adds one newline-prefixed line per header field, with values separated by spaces:
		 * Content-Type with text/xml gives "Content-Type : text/xml", and the status line, whose
		 * key is null, gives only its values after a space.
		 */
		private String getHTTPHeaderString( HttpURLConnection httpConn ) {
			String retval = "";
			// Get response data.
			Map < String, List < String >> res = httpConn.getHeaderFields();
			if(res != null)
			{
				Set < Map.Entry < String, List < String >>> resSet = res.entrySet();
				Iterator < Map.Entry < String, List < String >>> it = resSet.iterator();
				String field;
				while(it.hasNext())
				{
					Map.Entry<String, List <String>> entry = it.next();
					field = "";
					if(entry.getKey() != null)
						field += entry.getKey()+" :";
					Iterator<String> it2 = entry.getValue().iterator();
					while(it2.hasNext())
					{
						field += " " + it2.next();
					}
					retval += "\n";
					retval += field;
				}
			}
			return retval;
		}

		/**
		 * The header string is built only when logging is enabled.
		 */
		private void printHttpHeader( HttpURLConnection httpConn )
		{
			if ( voLog.enablePrintLog() ) {
				voLog.i(TAG, getHTTPHeaderString(httpConn));
			}
		}
	}

}
