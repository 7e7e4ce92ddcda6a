package com.telvinex.OSMPPlayer;

import java.util.HashMap;

public class VOOSMPAdOpenParam {

    private boolean debug = false;

    /**
     * Key names for entries in the settings map passed through setSettings.
     */
    public interface ADSettingsKey {
        String SUB_DOMAIN_KEY = "sub_domain_key";
        String API_KEY = "api_key";
        String APPLICATION_KEY = "application_key";
        String APPLICATION_VER = "application_ver";
        String CURRENT_CONNECTION_STATUS = "current_connection_status";
        String WEB_VIEW_USER_AGENT = "web_view_user_agent";
        String MANIFEST_QUALITY = "manifest_quality";
        String AD_DECISION_SERVER_DATA = "ad_decision_server_data";
        String TRACKING_DATA = "tracking_data";
        String LEARN_MORE_CONTAINER = "learn_more_container";

    }

    /**
     * The default mask has one software video bit and one software audio bit, so it already meets
     * the rule setDecoderType enforces.
     */
    private int mDecoderType = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue()
            | VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();

    /**
     * get ad stream type.
     *
     * @return VO_OSMP_AD_STREAM_TYPE
     */
    public VOOSMPType.VO_OSMP_AD_STREAM_TYPE getAdStreamType() {
        return adStreamType;
    }

    /**
     * set ad stream type.
     *
     * @param adStreamType VO_OSMP_AD_STREAM_TYPE
     */
    public void setAdStreamType(VOOSMPType.VO_OSMP_AD_STREAM_TYPE adStreamType) {
        this.adStreamType = adStreamType;
    }

    /**
    * get ad duration.
    *
    * @return long
    */
    public long getDuration() {
        return duration;
    }

    /**
     * set ad duration.
     *
     * @param duration long
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * get ad information.
     *
     * @return VOOSMPAdInformation
     */
    public VOOSMPAdInformation getAdContentInfo() {
        return adContentInfo;
    }

    /**
     * set ad information.
     *
     * @param adContentInfo VOOSMPAdInformation
     */
    public void setAdContentInfo(VOOSMPAdInformation adContentInfo) {
        this.adContentInfo = adContentInfo;
    }

    /**
    * get device type.
    *
    * @return VO_OSMP_LAYOUT_TYPE
    */
    public VOOSMPType.VO_OSMP_LAYOUT_TYPE getType() {
        return type;
    }

    /**
     * set device type.
     *
     * @param type VO_OSMP_LAYOUT_TYPE
     */
    public void setType(VOOSMPType.VO_OSMP_LAYOUT_TYPE type) {
        this.type = type;
    }

    /**
     * set onceux url.
     *
     * @param strOnceUXURL String
     */
    public void setStrOnceUXURL(String strOnceUXURL) {
        this.strOnceUXURL = strOnceUXURL;
    }

    /**
    * get onceux url.
    *
    * @return String
    */
    public String getStrOnceUXURL() {
        return strOnceUXURL;
    }

    /**
    * get ads id.
    *
    * @return String
    */
    public String getAdvertisingID() {
        return advertisingID;
    }

    /**
     * set ads id.
     *
     * @param advertisingID String
     */
    public void setAdvertisingID(String advertisingID) {
        this.advertisingID = advertisingID;
    }

    /**
     * get ad params open flag.
    * @return VO_OSMP_AD_OPEN_FLAG
     * */
    public VOOSMPType.VO_OSMP_AD_OPEN_FLAG getFlag() {
        return flag;
    }

    /**
     * set ad params open flag.
     * @param flag VO_OSMP_AD_OPEN_FLAG
     * */
    public void setFlag(VOOSMPType.VO_OSMP_AD_OPEN_FLAG flag) {
        this.flag = flag;
    }

    /**
     * get ad engine type.
     *
     * @return VO_OSMP_AD_ENGINE_TYPE
     * */
    public VOOSMPType.VO_OSMP_AD_ENGINE_TYPE getAdEngineType() {
        return adEngineType;
    }

    /**
     * set ad engine type.
     * <p>
     * @param adEngineType VO_OSMP_AD_ENGINE_TYPE
     */
    public void setAdEngineType(VOOSMPType.VO_OSMP_AD_ENGINE_TYPE adEngineType) {
        this.adEngineType = adEngineType;
    }

    /**
     * get debug flag
     * @return true if debug mode is turned on otherwise false
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * set debug flag
     * @param debug true to turn debug mode on, otherwise false
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
    /**
     * Get the decoder type mask.
     * @return The mask of VO_OSMP_DECODER_TYPE
     */
    public int getDecoderType() {
        return mDecoderType;
    }

    /**
     * set the decoder type mask.
     * <p>
     * @param decoderType Mask of VO_OSMP_DECODER_TYPE
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE setDecoderType(int decoderType) {
        // Both masks are rebuilt from the enum on every call, so a new decoder type lands in the
        // right mask according to where its value falls.
        int videoMask = 0;
        int audioMask = 0;
        //calculate audio,video decoder types that are available.
        for (int i = 0; i < VOOSMPType.VO_OSMP_DECODER_TYPE.values().length; i++) {
            int value = VOOSMPType.VO_OSMP_DECODER_TYPE.values()[i].getValue();
            // Any value below VO_OSMP_DEC_AUDIO_SW counts as a video decoder.
            if (value < VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue()) {
                videoMask |= value;
            }
            // Values from VO_OSMP_DEC_AUDIO_SW up to but not including Integer.MAX_VALUE count as
            // audio; a member equal to Integer.MAX_VALUE joins neither mask.
            if (value >= VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue() && value < Integer.MAX_VALUE) {
                audioMask |= value;
            }
        }
        //AND with user set decodertype to determine validity.
        int videoDec = decoderType & videoMask;
        int audioDec = decoderType & audioMask;
        //reject unless both a video and an audio decoder are set.
        if (videoDec <= 0 || audioDec <= 0) {
            // On rejection mDecoderType keeps its previous value. A mask with only video bits,
            // only audio bits, or zero is rejected.
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
        }
        // The whole argument is stored, including any bits outside both masks; those bits are not
        // checked.
        mDecoderType = decoderType;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * These default to empty strings rather than null.
     */
    private String advertisingID = "";
    private String strOnceUXURL = "";
    private VOOSMPType.VO_OSMP_LAYOUT_TYPE type = VOOSMPType.VO_OSMP_LAYOUT_TYPE.VO_OSMP_LAYOUT_PHONE;
    private VOOSMPType.VO_OSMP_AD_ENGINE_TYPE adEngineType = VOOSMPType.VO_OSMP_AD_ENGINE_TYPE.VO_OSMP_AD_ENGINE_VO;
    private VOOSMPType.VO_OSMP_AD_OPEN_FLAG flag = VOOSMPType.VO_OSMP_AD_OPEN_FLAG.VO_ADSMANAGER_OPENFLAG_PID;
    /**
     * Stays null until setAdContentInfo is called.
     */
    private VOOSMPAdInformation adContentInfo = null;
    private long duration = 0;
    private VOOSMPType.VO_OSMP_AD_STREAM_TYPE adStreamType = VOOSMPType.VO_OSMP_AD_STREAM_TYPE.VO_ADS_STREAM_TYPE_DEFAULT;
    /**
     * Null until setSettings is called, so readers of getSettings must handle null.
     */
    private HashMap<String, Object> mSettings = null;

    /**
     * Get a map of setting keys.
     *
     * @return The setting map
     */
    public HashMap<String, Object> getSettings() {
        // Returns the stored map itself, so changes made by the caller show up here.
        return mSettings;
    }

    /**
     * set a map of setting keys.
     * <p>
     * @param inSettings Map of settings
     */
    public void setSettings(HashMap<String, Object> inSettings) {
        // Keeps a reference to the caller's map rather than a copy.
        this.mSettings = inSettings;
    }

}
