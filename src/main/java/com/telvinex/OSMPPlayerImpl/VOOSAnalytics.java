/*
 * Collects device telemetry and hands each item to the player's reportAnalyticsData, tagged with a
 * VOAC_EVENT_SUBTYPE. Init saves the player and context, registers a battery and power receiver,
 * and seeds the battery state; every other method uses mContext, so Init must run first.
 * FirstReport sends the app name and static hardware facts once. start schedules a timer that
 * immediately and then every m_nInterval seconds reports memory, connection and power, and stop or
 * Uninit cancels it. The timer task and Uninit share mMutex so that mPlayer is not cleared in the
 * middle of a periodic report, and Report drops events once mPlayer is null.
 */
package com.telvinex.OSMPPlayerImpl;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.telvinex.OSMPUtils.voLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

public class VOOSAnalytics {
	private static final String TAG = "@@@voOSAnalytics";

	/**
	 * Codes sent as the connection type in the VOAC_Device_Connection report; 0 means no active
	 * network was found.
	 */
	enum VOAC_NETWORK_SUBTYPE {
		VOAC_NETWORK_NONE(0), 
		VOAC_NETWORK_WIFI(1), 
		VOAC_NETWORK_WWAN(2), 
		VOAC_NETWORK_2G(3), 
		VOAC_NETWORK_3G(4), 
		VOAC_NETWORK_4G(5), 
		VOAC_NETWORK_ETHERNET(6);
		private int value;

		private VOAC_NETWORK_SUBTYPE(int value) {
			this.value = value;
		}

		/**
		 * Private, but the outer class can still call it because nested members are visible within
		 * the enclosing class.
		 */
		private int getValue() {
			return this.value;
		}
	}

	/**
	 * The numeric value, not the constant, identifies the event to the player: 100 is the app name
	 * and the 200 range is device data.
	 */
	public enum VOAC_EVENT_SUBTYPE {
		VOAC_Player_AppName(100),

		VOAC_Device_Type(200), 
		VOAC_Device_CPU(201), 
		VOAC_Device_CPULoad(202), 
		VOAC_Device_MemoryUsage(203), 
		VOAC_Device_Threads(204), 
		VOAC_Device_OS(205), 
		VOAC_Device_Connection(206), 
		@Deprecated
		VOAC_Device_Location(207), 
		VOAC_Device_Power(208), 
		VOAC_Device_ScreenResolution(209), 

		VOAC_INVALID_SUBTYPE(-1);

		private int value;

		private VOAC_EVENT_SUBTYPE(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public static enum VOAC_MESSAGE_FORMAT {
		VOAC_MSGFMT_JSON, VOAC_MSGFMT_BSON;
	}

	/**
	 * Latest battery reading, kept in one object and passed whole as the first parameter of the
	 * VOAC_Device_Power report. It is written by mBroadcastReceiver and by Init, and read on the
	 * timer thread.
	 */
	private class BatteryInfo {
		/**
		 * Percent, 0 to 100; 50 is only a placeholder until Init or a battery broadcast supplies a
		 * real value.
		 */
		int m_level = 50;
		/**
		 * Holds one of the three constants below; 0 (unknown) until a plug state is read.
		 */
		int m_powerState = 0;
		private static final int VOANA_BATTERY_UNKNOWN = 0;
		private static final int VOANA_BATTERY_PLUGGED = 1;
		private static final int VOANA_BATTERY_UNPLUGGED = 2;

		public BatteryInfo() {

		}
	}

	/**
	 * Report checks this before every call. It is cleared under mMutex in Uninit, and the timer
	 * task holds the same lock while reporting.
	 */
	private VOCommonPlayerJNI mPlayer = null;
	private Context mContext;
	/**
	 * closeTimer cancels and nulls this and timerTask, so each start builds a fresh Timer.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;
	/**
	 * Set by getOwnPrivateDirtyKb to the pid of the first running process whose name contains the
	 * package name.
	 */
	private int pid = -1;
	private BatteryInfo m_battery = new BatteryInfo();
	
	/**
	 * Seconds between periodic reports; startTimer multiplies it by 1000 for Timer.schedule.
	 */
	private int m_nInterval = 3; // 3s interval

	/**
	 * Static, so it is shared by every instance: the latest Init overwrites it, and getUUID
	 * returns null before any Init.
	 */
	private static String m_uuid = null;
	/**
	 * Cached highest core frequency in kHz across all instances; -1 means not yet found, so if no
	 * core file exists the scan is repeated on each call.
	 */
	private static long s_maxCPUFreq = -1;
	
	private final ReentrantLock mMutex = new ReentrantLock();

	
	/**
	 * Returns 0 in every case that finishes. registerReceiver returns the last sticky
	 * ACTION_BATTERY_CHANGED intent, which lets the battery state be filled in at once instead of
	 * waiting for the next broadcast.
	 */
	public int Init(VOCommonPlayerJNI player, Context context) {
		mPlayer = player;
		m_uuid = (new VOOSUniqID(context)).getDeviceUUIDString();
		mContext = context;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

		Intent batteryIntent = mContext.registerReceiver(mBroadcastReceiver,
				intentFilter);
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		int plugState = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

		// The result is an integer percent: for example level 37 with scale 50 gives 3700 / 50 =
		// 74.
		if (level >= 0 && scale >= 0) {
			m_battery.m_level = (level * 100 / scale);
		}

		// EXTRA_PLUGGED is absent (-1) when unknown, 0 when running on battery, and any positive
		// plug type (AC, USB, wireless) counts as plugged.
		if (plugState < 0) {
			m_battery.m_powerState = BatteryInfo.VOANA_BATTERY_UNKNOWN;
		} else if (plugState == 0) {
			m_battery.m_powerState = BatteryInfo.VOANA_BATTERY_UNPLUGGED;
		} else {
			m_battery.m_powerState = BatteryInfo.VOANA_BATTERY_PLUGGED;
		}
		return 0;
	}

	/**
	 * Sends the app label, falling back to "(unknown)" when the package lookup throws, then the
	 * static device facts. It relies on mContext, so Init must run first; the return value is 0 in
	 * every case.
	 */
	public int FirstReport() {
		PackageManager pm = mContext.getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(mContext.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}
		final String applicationName = (String) (ai != null ? pm
				.getApplicationLabel(ai) : "(unknown)");
		Report(VOAC_EVENT_SUBTYPE.VOAC_Player_AppName, applicationName, null);
		
		if (voLog.enablePrintLog()) {
			voLog.i(TAG, "voOSAnalytics appname is %s ", applicationName);
		}
		reportStaticDeviceInfo();
		return 0;
	}

	/**
	 * Only writes a log line; no location listener is registered here, and disableLocation
	 * likewise only logs.
	 */
	public void enableLocation() {
		voLog.i(TAG, "Location listeners are currently removed");
	}

	public void disableLocation() {
		voLog.i(TAG, "Location listeners are currently removed");

	}

	/**
	 * Restarts periodic reporting from scratch; the first report runs immediately because the
	 * timer's initial delay is 0.
	 */
	public int start() {
		startTimer();
		return 0;
	}

	/**
	 * Cancels only the timer; the battery receiver and player stay in place, so start can resume
	 * reporting later.
	 */
	public int stop() {
		closeTimer();
		return 0;
	}

	/**
	 * Stops the timer first, then unregisters the receiver, catching the exception thrown when it
	 * is no longer registered. Timer.cancel does not interrupt a task already running, so mPlayer
	 * is cleared under mMutex, which waits for any in-flight periodic report to finish.
	 */
	public int Uninit() {
		closeTimer();
		disableLocation();
		try {
			mContext.unregisterReceiver(mBroadcastReceiver);
		} catch (Exception exception) {
			voLog.w(TAG, "Receiver might be unregistered by OS itself."); 
		}
		mMutex.lock();
		try {
			mPlayer = null;
		} finally {
			mMutex.unlock();
		}
		return 0;
	}

	/**
	 * Can be called when nothing is scheduled. Both fields end up null, which is why startTimer
	 * always creates a new Timer.
	 */
	private boolean closeTimer() {
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = null;
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		return true;
	}

	/**
	 * Probes cpu0, cpu1, and so on until the first index whose file is missing or unreadable,
	 * keeping the largest value. For example, cpu0 = 1800000, cpu1 = 2400000 and no cpu2 gives
	 * 2400000 kHz. Cores after a gap in the numbering are not read.
	 */
	private static long scanMaxCpuFreq() {

		if (s_maxCPUFreq == -1) {
			long maxCPUFreq = -1;
			int curPos = 0;
			while (true) {
				long curMaxCPUFreq = getMaxCPUFreq(curPos);
				if (curMaxCPUFreq == -1) {
					break;
				}
				maxCPUFreq = Math.max(maxCPUFreq, curMaxCPUFreq);
				curPos++;
			}
			s_maxCPUFreq = maxCPUFreq;
		}
		return s_maxCPUFreq;
	}
	
	/**
	 * Reads one core's sysfs maximum, in kHz. Returns -1 if the file is absent or unreadable,
	 * which ends the scan in scanMaxCpuFreq.
	 */
	public static long getMaxCPUFreq(int pos) {
		String path = "/sys/devices/system/cpu/cpu" + pos
				+ "/cpufreq/cpuinfo_max_freq";

		File file = new File(path);
		if (!file.exists()) {
			return -1;
		}

		try {
			BufferedReader bufferedReader = new BufferedReader(new FileReader(
					file));
			long res = Long.parseLong(bufferedReader.readLine());
			bufferedReader.close();
			return res;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

	}

	/**
	 * Takes the first line of /proc/meminfo, for example "MemTotal:   3841236 kB". It keeps the
	 * text after the colon, cuts at "k" minus one character to drop the space before the unit, and
	 * trims, giving "3841236". It returns "" on IOException; the caller's parseInt then fails and
	 * the total stays 0.
	 */
	private static String getTotalMemory() {
		String result = "";
		try {
			BufferedReader reader = new BufferedReader(
					new FileReader("/proc/meminfo"), 1024);
			result = reader.readLine();
			if (result != null) {
				int index = result.indexOf(":");
				if (index > 0) {
					result = result.substring(index + 1);
					index = result.indexOf("k");
					if (index > 0) {
						result = result.substring(0, index - 1);
						result = result.trim();
					}
				}
			}
			reader.close();
		} catch (IOException ignored) {
		}
		return result;
	}

	/**
	 * Matches by substring, so a process such as "pkg:remote" also matches if it is listed first.
	 * The result is total private dirty memory in kB, or 0 when no process matches.
	 */
	private int getOwnPrivateDirtyKb() {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();

		if (procInfo != null) {
			for(ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfo) {
                if (runningAppProcessInfo.processName.indexOf(mContext
						.getPackageName()) != -1) {
                    int[] pids = new int[1];
                    pids[0] = runningAppProcessInfo.pid;
                    pid = runningAppProcessInfo.pid;
                    Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(pids);
                    return memoryInfos[0].getTotalPrivateDirty();
                }
            }
		} else {
			voLog.i(TAG, "there is no running process.");
		}
		return 0;
	}

	private int getFreeMemory() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(mi);
		// availMem is in bytes; dividing by 1024 gives kB, for example 1073741824 bytes gives
		// 1048576.
		return (int) (mi.availMem / 1024);
	}
	

	/**
	 * Counts entries named "cpu" plus exactly one digit, so cpu10 and above are not counted. If
	 * listing the directory fails or returns null, the exception is caught and 1 is returned.
	 */
	private static int getNumCores() {
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				// Check if filename is "cpu", followed by a single digit
				// number
				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}
		}

		try {
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuFilter());

			return files.length;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Device type is sent as "MANUFACTURER_PRODUCT_MODEL". The CPU report's second parameter is a
	 * long[] of {core count, max frequency in kHz}, for example {8, 2400000}.
	 */
	private void reportStaticDeviceInfo() {
		// report type
		Report(VOAC_EVENT_SUBTYPE.VOAC_Device_Type, Build.MANUFACTURER + "_"
				+ Build.PRODUCT + "_" + Build.MODEL, null);

		// report CPUInfo
		Report(VOAC_EVENT_SUBTYPE.VOAC_Device_CPU,
				Build.CPU_ABI, new long[] {getNumCores(), scanMaxCpuFreq() });
		
		// report OS info
		Report(VOAC_EVENT_SUBTYPE.VOAC_Device_OS, Build.VERSION.RELEASE, null);

		// widthPixels and heightPixels describe the current orientation, so the reported width and
		// height swap when the device is rotated.
		DisplayMetrics dm = mContext.getApplicationContext().getResources()
				.getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		Report(VOAC_EVENT_SUBTYPE.VOAC_Device_ScreenResolution,
				screenWidth, screenHeight);
	}

	/**
	 * Maps a TelephonyManager network subtype to a generation code. Any subtype not listed, such
	 * as NETWORK_TYPE_UNKNOWN, stays VOAC_NETWORK_WWAN (2).
	 */
	private static int getMobileNetworkType(int subType) {
		VOAC_NETWORK_SUBTYPE networkSubType = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_WWAN;
		switch (subType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			networkSubType = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_2G;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			networkSubType = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_3G;
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			networkSubType = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_4G;
			break;
		default:
			break;
		}
		return networkSubType.getValue();
	}

	/**
	 * Returns null when the service or ACCESS_NETWORK_STATE permission is missing; the caller then
	 * reports connection type 0 with no network-derived name.
	 */
	private static NetworkInfo getNetworkInfoIfHasPermission(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan == null) {
			voLog.e(TAG, "Fail to access connectivity manager");
			return null;
		}

		String permission = Manifest.permission.ACCESS_NETWORK_STATE;
		int res = context.checkCallingOrSelfPermission(permission);
		if (res == PackageManager.PERMISSION_GRANTED) {
			return conMan.getActiveNetworkInfo();
		} else {
			voLog.e(TAG, "Fail to get network info. Missing permission : "
					+ permission);
			return null;
		}
	}

	/**
	 * WifiManager is taken from the application context; returns null without ACCESS_WIFI_STATE,
	 * leaving the SSID and signal level empty.
	 */
	private static WifiInfo getWifiInfoIfHasPermission(Context context) {
		WifiManager wifiMgr = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiMgr == null) {
			voLog.e(TAG, "Fail to access wifi manager");
			return null;
		}

		String permission = Manifest.permission.ACCESS_WIFI_STATE;
		int res = context.checkCallingOrSelfPermission(permission);
		if (res == PackageManager.PERMISSION_GRANTED) {
			return wifiMgr.getConnectionInfo();
		} else {
			voLog.e(TAG, "Fail to get wifi info. Missing permission : "
					+ permission);
			return null;
		}
	}

	/**
	 * getAllCellInfo needs API 17 (JELLY_BEAN_MR1) and coarse location permission; null is
	 * returned when either is missing.
	 */
	private static List<CellInfo> getCellInfoListIfHasPermission(
			Context context, TelephonyManager telephonyMgr) {
		if (telephonyMgr == null) {
			voLog.e(TAG, "Fail to get telephony manager");
			return null;
		}
		String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			voLog.w(TAG, "Fail to get cell info list. API level too low: "
					+ Build.VERSION.SDK_INT);
			return null;
		}
		int res = context.checkCallingOrSelfPermission(permission);
		if (res == PackageManager.PERMISSION_GRANTED) {
			return telephonyMgr.getAllCellInfo();
		} else {
			voLog.e(TAG, "Fail to get cell info list. Missing permission : "
					+ permission);
			return null;
		}
	}

	/**
	 * Each tick sends three reports. Memory is sent as player kB, used kB (total minus free) and
	 * free kB; for example total 3841236 and free 1048576 give 2792660 used. Connection is sent as
	 * type, name and level, and power as the battery object and uptime.
	 */
	private void reportPeriodicDeviceInfo() {

		// Report memory usage
		int nVOPlayerUsage = getOwnPrivateDirtyKb();
		int nTotalMemory = 0;
		try {
			nTotalMemory = Integer.parseInt(getTotalMemory());
		} catch (NumberFormatException e) {
		}
		int nTotalFree = getFreeMemory();
		voLog.v(TAG,
				"MemoryUsage : Report memory usage Player Usage: %d, Total Usage: %d, Free Memory: %d",
				nVOPlayerUsage, nTotalMemory - nTotalFree, nTotalFree);
		Report(VOAC_EVENT_SUBTYPE.VOAC_Device_MemoryUsage, 
				nVOPlayerUsage,
				nTotalMemory - nTotalFree,
				nTotalFree);

		// report Connection
		int connType = 0;
		String networkName = "";
		int signalLevel = 0;

		NetworkInfo networkInfo = getNetworkInfoIfHasPermission(mContext);
		TelephonyManager telephonyMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (networkInfo != null) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				connType = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_WIFI.getValue();
				WifiInfo wifiInfo = getWifiInfoIfHasPermission(mContext);
				if (wifiInfo != null) {
					// calculateSignalLevel with 5 levels maps the RSSI to 0 to 4, the same range
					// as the cellular getLevel calls below.
					networkName = wifiInfo.getSSID();
					signalLevel = WifiManager.calculateSignalLevel(
							wifiInfo.getRssi(), 5);
				}
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				connType = getMobileNetworkType(networkInfo.getSubtype());

				List<CellInfo> infoList = getCellInfoListIfHasPermission(
						mContext, telephonyMgr);
				if (infoList == null) {
					// Cell info list unavailable. Do nothing.
				} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					voLog.w(TAG,
							"Fail to get cell identity. API level too low : "
									+ Build.VERSION.SDK_INT);
				} else {
					// Every registered cell overwrites networkName and signalLevel, so the last
					// registered cell in the list wins. The name is that cell's id: the cid for
					// GSM and WCDMA, the ci for LTE, and the network id for CDMA.
					for (CellInfo info : infoList) {
						if (!info.isRegistered()) {
							continue;
						}
						if (info instanceof CellInfoGsm) {
							CellIdentityGsm cid = ((CellInfoGsm) info)
									.getCellIdentity();
							CellSignalStrengthGsm ss = ((CellInfoGsm) info)
									.getCellSignalStrength();
							networkName = String.valueOf(cid.getCid());
							signalLevel = ss.getLevel(); // 0 ~ 4
						} else if (info instanceof CellInfoLte) {
							CellIdentityLte cid = ((CellInfoLte) info)
									.getCellIdentity();
							CellSignalStrengthLte ss = ((CellInfoLte) info)
									.getCellSignalStrength();
							networkName = String.valueOf(cid.getCi());
							signalLevel = ss.getLevel(); // 0 ~ 4
						} else if (info instanceof CellInfoCdma) {
							CellIdentityCdma cid = ((CellInfoCdma) info)
									.getCellIdentity();
							CellSignalStrengthCdma ss = ((CellInfoCdma) info)
									.getCellSignalStrength();
							networkName = String.valueOf(cid.getNetworkId());
							signalLevel = ss.getLevel(); // 0 ~ 4
						} else if (info instanceof CellInfoWcdma) {
							// CellInfoWcdma access is limited to API 18 (JELLY_BEAN_MR2) and
							// above; on lower levels that cell is skipped.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
								voLog.w(TAG,
										"Fail to get cell identity for WCDMA. API level too low : "
												+ Build.VERSION.SDK_INT);
							} else {
								CellIdentityWcdma cid = ((CellInfoWcdma) info)
										.getCellIdentity();
								CellSignalStrengthWcdma ss = ((CellInfoWcdma) info)
										.getCellSignalStrength();
								networkName = String.valueOf(cid.getCid());
								signalLevel = ss.getLevel(); // 0 ~ 4
							}
						}
					}
				}
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
				connType = VOAC_NETWORK_SUBTYPE.VOAC_NETWORK_ETHERNET
						.getValue();
			} else {
				// Don't support other type yet.
			}
		}

		// The operator prefix is added whatever the connection type, including Wi-Fi. For example,
		// operator "310260" with cell name "12345" gives "310-260-12345", and with an empty name
		// gives "310-260".
		if (telephonyMgr != null) {
			String networkOperator = telephonyMgr.getNetworkOperator();
			// networkOperator example: "AAABB" or "AAABBB"
			// AAA for MCC (mobile country code)
			// BB or BBB for MNC (network code)
			if (networkOperator.length() == 5 || networkOperator.length() == 6) {
				String mobileCountryCode = networkOperator.substring(0, 3);
				String mobileNetworkCode = networkOperator.substring(3);
				String separator = networkName.length() > 0 ? "-" : "";
				networkName = String.format("%s-%s%s", mobileCountryCode, 
						mobileNetworkCode, separator + networkName);
			} else if (networkOperator.length() > 0) {
				voLog.w(TAG, "Unknown format for network operator "
						+ networkOperator);
			} else {
				// Operator network may be empty. Do nothing.
			}
	    } else {
	    	voLog.e(TAG, "Fail to get network operator for unable to access telephony manager");
	    }

		Report(VOAC_EVENT_SUBTYPE.VOAC_Device_Connection, 
				connType, networkName, 
				signalLevel);

		// report Power
		int uptimeSeconds = (int) (SystemClock.uptimeMillis() / 1000);
		Report(VOAC_EVENT_SUBTYPE.VOAC_Device_Power, m_battery, uptimeSeconds);
	}

	/**
	 * closeTimer runs first so that repeated start calls never leave two timers running.
	 * Timer.schedule with a period is fixed-delay, so a slow report pushes later runs back instead
	 * of bunching them up.
	 */
	private boolean startTimer() {
		closeTimer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Holding mMutex keeps Uninit from nulling mPlayer between reports within one
				// tick.
				mMutex.lock();
				try {
					reportPeriodicDeviceInfo();
				} finally {
					mMutex.unlock();
				}
			}
		};
		if (timer == null) {
			timer = new Timer();
		}

		timer.schedule(timerTask, 0, m_nInterval * 1000);
		voLog.v(TAG, "Start Analyze!");
		return true;
	}

	/**
	 * Static accessor for the UUID captured by the most recent Init; null if Init has not run.
	 */
	public static String getUUID() {
		return m_uuid;
	}

	/**
	 * Three-argument form; passes null as the fourth parameter.
	 */
	private int Report(VOAC_EVENT_SUBTYPE subType, Object param1, Object param2) {
		return Report(subType, param1, param2, null);
	}

	/**
	 * Returns -1 without reporting once Uninit has cleared mPlayer; otherwise returns whatever the
	 * player's reportAnalyticsData returns.
	 */
	private int Report(VOAC_EVENT_SUBTYPE subType, Object param1,
			Object param2, Object param3) {
		if (mPlayer == null) {
			return -1;
		}
		return mPlayer.reportAnalyticsData(subType, param1, param2, param3);
	}

	/**
	 * ACTION_BATTERY_CHANGED updates only the level, for example level 45 with scale 100 gives 45.
	 * The power state changes only on connect and disconnect broadcasts. These writes do not take
	 * mMutex.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				m_battery.m_level = level * 100 / scale;
			} else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
				m_battery.m_powerState = BatteryInfo.VOANA_BATTERY_PLUGGED;

			} else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
				m_battery.m_powerState = BatteryInfo.VOANA_BATTERY_UNPLUGGED;

			}
		}
	};
	
	public static final int VOAC_PID_CONFIG_FILE = 2005401600;
	public static final int VOAC_PID_SERVER_NAME = 2005401601;
}
