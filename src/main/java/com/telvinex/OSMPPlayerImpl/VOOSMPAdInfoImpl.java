/*
 * Holds one ad description read from a Parcel: a period count followed by that many periods. Each
 * period is parsed by VOOSMPAdPeriodImpl from the same parcel, in order. Callers set the stream
 * URL, open parameters, player and ID3 source and read them back unchanged.
 */
package com.telvinex.OSMPPlayerImpl;

import android.os.Parcel;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPAdInfo;
import com.telvinex.OSMPPlayer.VOOSMPAdOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPAdPeriod;
import com.telvinex.OSMPPlayer.VOOSMPType;

import java.util.ArrayList;

class VOOSMPAdInfoImpl implements VOOSMPAdInfo {
	private int mCount = 0;
	private ArrayList<VOOSMPAdPeriod> mAdPeriodList = null;
	private String mStreamUrl = null;

	public VOOSMPAdOpenParam getOpenParam() {
		return openParam;
	}

	public void setOpenParam(VOOSMPAdOpenParam openParam) {
		this.openParam = openParam;
	}

	private VOOSMPAdOpenParam openParam = null;
	private IID3Infor mIID3Infor = null;
	private VOCommonPlayer mPlayer = null;

	@Override
	public VOCommonPlayer getPlayer() {
		return mPlayer;
	}

	@Override
	public void setPlayer(VOCommonPlayer player) {
		this.mPlayer = player;
	}

	@Override
	public IID3Infor getIID3Infor() {
		return mIID3Infor;
	}

	@Override
	public void setIID3Infor(IID3Infor infor) {
		mIID3Infor = infor;
	}

	VOOSMPAdInfoImpl() {
		// The list is created here so getPeriodList never returns null; it stays empty until parse
		// adds periods.
		mAdPeriodList = new ArrayList<VOOSMPAdPeriod>();
	}

	/**
	 * Each period reads its own fields from p, so the periods must appear in the parcel in the
	 * order they are read. If the count is zero or negative the loop does not run and the list
	 * stays empty, but getCount still returns the value read. Always returns true.
	 */
	boolean parse(Parcel p) {
		mCount = p.readInt();

		VOOSMPAdPeriodImpl adPeriod = null;
		for (int i = 0; i < mCount; i++) {
			adPeriod = new VOOSMPAdPeriodImpl();
			adPeriod.parse(p);
			mAdPeriodList.add(i, adPeriod);
		}

		return true;
	}

	public int getCount() {

		return mCount;
	}

	public ArrayList<VOOSMPAdPeriod> getPeriodList() {

		return mAdPeriodList;
	}

	public String getStreamUrl() {

		return mStreamUrl;
	}

	public VOOSMPType.VO_OSMP_RETURN_CODE setStreamUrl(String url) {
		mStreamUrl = url;
		// Stores url as given, including null, and always reports VO_OSMP_ERR_NONE.
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

}
