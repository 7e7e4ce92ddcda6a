/*
 * Copies a caller's VOOSMPAdOpenParam into a subclass that adds a video ID and a working path.
 */
package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPPlayer.VOOSMPAdOpenParam;

public class VOOSMPAdOpenParamInner extends VOOSMPAdOpenParam {

	/**
	 * Both start as empty strings, so their getters return null only after a setter is passed
	 * null.
	 */
	private String videoID = "";
	private String workingPath = "";

	/**
	 * @return the workingPath
	 */
	public String getWorkingPath() {
		return workingPath;
	}

	/**
	 * @param workingPath
	 *            the workingPath to set
	 */
	public void setWorkingPath(String workingPath) {
		this.workingPath = workingPath;
	}

	public String getVideoID() {
		return videoID;
	}

	public void setVideoID(String id) {
		this.videoID = id;
	}

	/**
	 * param must not be null, since each of its getters is called. Each setter receives whatever
	 * the matching getter on param returns.
	 */
	public VOOSMPAdOpenParamInner(VOOSMPAdOpenParam param) {
		super();

		this.setAdEngineType(param.getAdEngineType());
		this.setAdvertisingID(param.getAdvertisingID());
		this.setDebug(param.isDebug());
		this.setFlag(param.getFlag());
		this.setStrOnceUXURL(param.getStrOnceUXURL());
		this.setType(param.getType());

		this.setAdContentInfo(param.getAdContentInfo());

		this.setDuration(param.getDuration());

		this.setAdStreamType(param.getAdStreamType());

		this.setSettings(param.getSettings());

		this.setVmapTemplateURL(param.getVmapTemplateURL());
		this.setSmilURL(param.getSmilURL());

	}

}
