/*
 * Connects the IMA SDK ad flow to the player engine `mVoEng` and to a `VOIMAPlayerWithAdPlayback`
 * wrapper that owns the content and ad playback surfaces. `init` builds the SDK factory, loader,
 * rendering settings and wrapper, and registers the loader listeners; `setUrls` then stores the ad
 * tag and content path and sends the ad request. When the loader delivers a manager,
 * `AdsLoadedListener` wires its error and event listeners. Those events pause or resume content,
 * and on every STARTED ad `addAdBreaks` refreshes the shared `mAdPodInfo` and pushes it to the
 * engine and to ad tracking. `init` must run before `setUrls`, because `requestAndPlayAds` uses
 * the loader, factory and wrapper it creates.
 */
package com.telvinex.OSMPPlayerImpl.AdVoIMAImp;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.telvinex.OSMPPlayer.VOOSMPAdPodInfo;
import com.telvinex.OSMPPlayer.VOOSMPAdTracking;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayerImpl.AdCustomerEngine;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;
import com.telvinex.OSMPUtils.voLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AdIMAEngine extends AdCustomerEngine {
    private static final String TAG = "@@@AdIMAEngine";
    private AdDisplayContainer mAdDisplayContainer = null;

    private AdsLoader mAdsLoader = null;
    private AdsManager mAdsManager;
    private ImaSdkFactory mSdkFactory = null;

    private VOIMAPlayerWithAdPlayback mVideoPlayerWithAdPlayback = null;

    /**
     * Default ad tag, replaced by whatever `setUrls` passes; `requestAndPlayAds` treats a null or
     * empty tag as "no ads" and goes straight back to content.
     */
    private String mCurrentAdTagUrl = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/YOUR_NETWORK_CODE/YOUR_AD_UNIT&ciu_szs=300x60,300x250&impl=s&gdfp_req=1&env=vp&output=xml_vmap1&unviewed_position_start=1&url=%5breferrer_url%5d&description_url=%5bdescription_url%5d&correlator=%5btimestamp%5d&cmsid=YOUR_CMS_ID&vid=YOUR_VIDEO_ID";

    private ViewGroup mCompanionViewGroup = null;
    /**
     * True from CONTENT_PAUSE_REQUESTED or RESUMED until PAUSED or a content resume.
     */
    private boolean mIsAdPlaying = false;

    /**
     * 1-based position of the current ad within its pod, counted locally from STARTED events; it
     * is copied into the wrapper's `mAdPosInfo`.
     */
    private int mPodPos = 0;
    /**
     * Counts started ads plus ads that failed with LOG error 400 or 402 in the current pod, so a
     * pod can be closed out once every slot has been accounted for.
     */
    private int mReCBPodPos = 0;
    /**
     * Pod index of the previous STARTED ad; -2 matches neither 0 (pre-roll) nor -1 (post-roll), so
     * the first ad after `init` opens a new pod.
     */
    private int mOldPodIndex = -2;

    private AdsRenderingSettings mRenderSettings = null;

    /**
     * Fetched lazily from the engine on the first STARTED ad and reused afterwards.
     */
    private VOOSMPAdTracking mTracking = null;
    /**
     * One instance is mutated in place for every ad and handed both to tracking and to
     * `getAdPodInfo` callers, so they all see the latest values.
     */
    private VOOSMPAdPodInfo mAdPodInfo = null;

    public AdIMAEngine() {
        super();
    }

    /**
     * Receives the manager produced by `mAdsLoader.requestAds`, attaches listeners to it and
     * initializes it; the playback events only start flowing after this.
     */
    private class AdsLoadedListener implements com.google.ads.interactivemedia.v3.api.AdsLoader.AdsLoadedListener {
        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {

            mAdsManager = adsManagerLoadedEvent.getAdsManager();
            mAdsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                                               @Override
                                               public void onAdError(AdErrorEvent adErrorEvent) {
                                                   voLog.i("Ad Error: ", adErrorEvent.getError()
                                                           .getMessage());
                                                   // An ad failure during playback falls back to
                                                   // content instead of leaving the player paused.
                                                   resumeContent();
                                               }
                                           }
            );

            mAdsManager.addAdEventListener(new AdEvent.AdEventListener() {
                @Override
                public void onAdEvent(AdEvent adEvent) {

                    voLog.i(TAG, "Fire Event:  " + adEvent.getType().toString());
                    switch (adEvent.getType()) {

                        case LOADED:
                            mAdsManager.start();
                            // Tells the engine ads are loaded and starting; `resumeContent` sets
                            // the same parameter back to 1.
                            mVoEng.setParam(305180119, 0);
                            break;
                        case CONTENT_PAUSE_REQUESTED:
                            // AdEventType.CONTENT_PAUSE_REQUESTED is fired immediately before a video
                            // ad is played.
                            pauseContent();
                            break;
                        case CONTENT_RESUME_REQUESTED:
                            // AdEventType.CONTENT_RESUME_REQUESTED is fired when the ad is completed
                            // and you should start playing your content.

                            resumeContent();
                            break;
                        case PAUSED:
                            mIsAdPlaying = false;
                            break;
                        case RESUMED:
                            mIsAdPlaying = true;
                            break;
                        case ALL_ADS_COMPLETED:
                            // Destroy the AdsManager here.
                            if (mAdsManager != null) {
                                mAdsManager.destroy();
                                mAdsManager = null;

                                // The wrapper is told no more ads remain, so it can handle the end
                                // of content on its own.
                                if(mVideoPlayerWithAdPlayback != null)
                                    mVideoPlayerWithAdPlayback.setAdsComplete(true);

                                voLog.i(TAG, "ALL_ADS_COMPLETED come here\n");
                            }
                            break;
                        case STARTED:
                            // Log extended data.

                            print_debug();

                            // Runs once per started ad, so pod counters advance ad by ad.
                            addAdBreaks();

                            break;
                        case SKIPPED:
                            voLog.i(TAG, "SKIPPED");
                            break;
                        case LOG:
                            Map<String, String> strMap = adEvent.getAdData();
                            voLog.i(TAG, "strMap:" + strMap);

                            // The ad data map may be absent; a null value then simply matches
                            // neither error code.
                            String value = strMap != null ? strMap.get("errorCode") : null;
                            String errorCode400 = "400";
                            String errorCode402 = "402";

                            voLog.i(TAG, "value:" + value);

                            if (errorCode400.equals(value)
                                    || errorCode402.equals(value)) {
                                // Each ad that fails with 400 or 402 takes its slot in the pod.
                                // Example: a 3-ad pod whose first ad starts (counter 1) and whose
                                // next two fail reaches 3.
                                mReCBPodPos += 1;
                                voLog.i(TAG, "mReCBPodPos:" + mReCBPodPos);

                                // When the counter equals the pod size, the pod is reported as
                                // ended abnormally, because no later STARTED event will close it.
                                if ((mAdPodInfo != null)
                                        && (mTracking != null)
                                        && (mReCBPodPos == mAdPodInfo.mCount)) {
                                    mAdPodInfo.mIsCbNormal = false;
                                    mAdPodInfo.mIsEnd = true;
                                    mTracking.updateAdPodInfo(mAdPodInfo);
                                    voLog.i(TAG,
                                            "mAdPodInfo.mIsCbNormal = "
                                                    + mAdPodInfo.mIsCbNormal
                                                    + ", mAdPodInfo.mIsEnd = "
                                                    + mAdPodInfo.mIsEnd);
                                }
                            }
                            break;
                        default:
                            break;
                    }

                }
            });

            // Initialising with the rendering settings is what leads the SDK to fire LOADED, which
            // then starts the manager.
            mAdsManager.init(mRenderSettings);
        }
    }

    /**
     * Pauses content through the wrapper so the ad player can take over the surface.
     */
    private void pauseContent() {
        mVideoPlayerWithAdPlayback.pauseContentForAdPlayback();
        mIsAdPlaying = true;
        voLog.i(TAG, "AdIMAEngine:pauseContent");
    }

    /**
     * Hands playback back to content and clears the ad flag in the engine. It is used for normal
     * ad completion, for manager and loader errors, and when there is no ad tag.
     */
    private void resumeContent() {
        mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
        mIsAdPlaying = false;
        mVoEng.setParam(305180119, 1);
        voLog.i(TAG, "AdIMAEngine:resumeContent");
    }

    private void setAdTagUrl(String adTagUrl) {
        mCurrentAdTagUrl = adTagUrl;
    }

    /**
     * Sends one ad request for `mCurrentAdTagUrl`; the outcome arrives asynchronously in
     * `AdsLoadedListener` or in the loader error listener set in `init`.
     */
    private void requestAndPlayAds() {
        // Request video ads from the given VAST, VMAP, or ad rules tag URL.

        if (mCurrentAdTagUrl != null && !mCurrentAdTagUrl.equals("")) {
            // if there are any existing ads, clear them out first
            if (mAdsManager != null) {
                // A manager left over from an earlier request is destroyed so its events stop
                // before the new request.
                mAdsManager.destroy();
            }
            // clear existing ads requests
            mAdsLoader.contentComplete();
            // create ad display container
            mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
            // Ads render through the wrapper's ad player inside its UI container, sharing the view
            // hierarchy with content.
            mAdDisplayContainer.setPlayer(mVideoPlayerWithAdPlayback.getVideoAdPlayer());
            mAdDisplayContainer.setAdContainer(mVideoPlayerWithAdPlayback.getAdUiContainer());

            AdsRequest request = mSdkFactory.createAdsRequest();
            request.setAdTagUrl(mCurrentAdTagUrl);
            request.setAdDisplayContainer(mAdDisplayContainer);
            // The progress provider lets the SDK follow content time, which it needs to trigger
            // mid-roll breaks.
            request.setContentProgressProvider(mVideoPlayerWithAdPlayback.getContentProgressProvider());
            mAdsLoader.requestAds(request);
        } else {
            // Without an ad tag no request is made, and content plays at once.
            resumeContent();
        }
    }

    private void setContentVideo(String videoPath, String strSubtitle) {
        mVideoPlayerWithAdPlayback.setContentVideoPath(videoPath, strSubtitle);
    }

    /**
     * Position save and restore are delegated entirely to the wrapper.
     */
    private void savePosition() {
        mVideoPlayerWithAdPlayback.savePosition();
    }


    private void restorePosition() {
        mVideoPlayerWithAdPlayback.restorePosition();
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE init(String pSource, Context contextIn) {
        // The base class sets up `mPlayer` and `mVoEng`, which the wrapper init below depends on.
        super.init(pSource, contextIn);

        // Create the SDK settings.
        ImaSdkSettings imaSdkSettings = new ImaSdkSettings();

        mSdkFactory = ImaSdkFactory.getInstance();
        mAdsLoader = mSdkFactory.createAdsLoader(contextIn, imaSdkSettings);

        mRenderSettings = mSdkFactory.createAdsRenderingSettings();

        if (mRenderSettings != null) {
            // An empty set of UI elements stops the SDK from drawing its own controls over the ad,
            // and only MP4 ad media is accepted.
            mRenderSettings.setUiElements(new HashSet<>());
            mRenderSettings.setMimeTypes(Arrays.asList("video/mp4"));
        }

        // Reset so the first ad of this session always counts as the start of a new pod.
        mOldPodIndex = -2;

        // Add listener to the AdsLoader
        // If error occurs, we'll just play the content video.
        mAdsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                voLog.i(TAG, "error type %s\t %s\t %s ",
                        adErrorEvent.getError().getErrorCode().toString(),
                        adErrorEvent.getError().getErrorType().toString(),
                        adErrorEvent.getError().getMessage());
                // A failed ad request or load still lets content play.
                resumeContent(); // play the content video.
                // Sets the wrapper's `mbUsedContendEnd` flag after a loader error; the wrapper
                // reads it there.
                if(mVideoPlayerWithAdPlayback != null)
                    mVideoPlayerWithAdPlayback.mbUsedContendEnd = true;
            }
        });

        // Add another listener to the AdsLoader
        // When we successfully get ads back from the server, this
        // listener is notified
        mAdsLoader.addAdsLoadedListener (new AdsLoadedListener());

        // The wrapper is created once and reused if `init` runs again, but it is re-initialised
        // with the current player and engine each time.
        if (mVideoPlayerWithAdPlayback == null) {
            mVideoPlayerWithAdPlayback = new VOIMAPlayerWithAdPlayback();
        }
        mVideoPlayerWithAdPlayback.init(mPlayer, mVoEng);

        // Each `init` starts from a fresh pod info object, so tracking never sees values from a
        // previous session.
        mAdPodInfo = new VOOSMPAdPodInfo();

                mVideoPlayerWithAdPlayback
                .setOnContentCompleteListener(new VOIMAPlayerWithAdPlayback.OnContentCompleteListener() {
                    @Override
                    public void onContentComplete() {
                        // Signals the end of content to the loader, which the SDK needs before it
                        // can play post-roll ads.
                        mAdsLoader.contentComplete();
                    }
                });

        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * `open`, `close` and `setPlayingTime` do nothing here, because the SDK drives ad timing
     * through the content progress provider.
     */
    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE open() {
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE close() {
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE setPlayingTime(int currTime) {
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE uninit() {
        // Releases the manager; the loader and wrapper stay in place for another `setUrls`.
        if (mAdsManager != null) {
            mAdsManager.destroy();
            mAdsManager = null;
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Order matters: the tag and content path must be stored before `requestAndPlayAds` reads
     * them.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE setUrls(String strAdUrl, String strContUrl, String strSubtitle)
    {
        setAdTagUrl(strAdUrl);
        setContentVideo(strContUrl, strSubtitle);
        requestAndPlayAds();
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Returns 0 before `init` has created the wrapper; otherwise the wrapper computes the offset
     * for `inCur`.
     */
    public long getAdsOffset(int inCur)
    {
        if(mVideoPlayerWithAdPlayback != null)
        {
            return mVideoPlayerWithAdPlayback.getAdsOffset(inCur);
        }

        return 0;
    }

    /**
     * Returns null before `init`, otherwise the shared object that `addAdBreaks` updates.
     */
    @Override
    public VOOSMPAdPodInfo getAdPodInfo() {
        return mAdPodInfo;
    }

    @Override
    public void onPlayerClose(){
        if(null != mVideoPlayerWithAdPlayback){
            mVideoPlayerWithAdPlayback.onPlayerClose();
        }
    }

    @Override
    public void handleErrorCB(){
        if(null != mVideoPlayerWithAdPlayback){
            mVideoPlayerWithAdPlayback.handleErrorCB();
        }
    }

    @Override
    public void handlePlayCompleteCB(){
        if(null != mVideoPlayerWithAdPlayback){
            mVideoPlayerWithAdPlayback.handlePlayCompleteCB();
        }
    }

    /**
     * Converts the current ad's pod data into `mAdPodInfo`, the engine's playback ad info and the
     * wrapper's position info. Example: a mid-roll pod at index 2 with 3 ads gives `mPodPos`
     * values of 1, 2 and 3; the first ad sets `mIsFirst`, and the third sets `mIsEnd` because
     * position equals total.
     */
    protected void addAdBreaks() {
        Ad tAd = mAdsManager.getCurrentAd();


        AdPodInfo aInfo = tAd.getAdPodInfo();
        int nCounts = aInfo.getTotalAds();
        int nPos = aInfo.getAdPosition();
        // The int cast applies before multiplying, so a 30.7 s maximum becomes 30000 ms.
        int nDuration = (int) aInfo.getMaxDuration() * 1000;
        int nPodIndex = aInfo.getPodIndex();
        assert tAd != null && aInfo != null;

        if (tAd != null && aInfo != null) {
            String[] strTitlesAndIds = new String[2];

            // Pod index 0 is classed as pre-roll, -1 as post-roll, and any other value as
            // mid-roll.
            if (nPodIndex == 0) {
                mAdPodInfo.mPosType = VOOSMPAdPodInfo.AD_POSITION_TYPE.AD_PRE;
            } else if (nPodIndex == -1) {
                mAdPodInfo.mPosType = VOOSMPAdPodInfo.AD_POSITION_TYPE.AD_POS;
            } else {
                mAdPodInfo.mPosType = VOOSMPAdPodInfo.AD_POSITION_TYPE.AD_MID;
            }

            mAdPodInfo.mPodIdx = nPodIndex;
            mAdPodInfo.mAdPos = nPos;
            mAdPodInfo.mCount = nCounts;

            if (tAd != null && aInfo != null) {
                // Slot 0 holds the insertion time in ms; slots 1 and 2 both hold the ad duration
                // measured by the wrapper.
                long[] nValues = new long[3];



                // Fractional seconds are kept: 30.7 s becomes 30700 ms.
                if (aInfo.getTimeOffset() >= 0.)
                    nValues[0] = (long) (aInfo.getTimeOffset() * 1000);
                else {
                    // A negative offset is given a very large insertion time, so the ad sorts
                    // after any real content position.
                    nValues[0] = Integer.MAX_VALUE - 1;
                }
                strTitlesAndIds[0] = tAd.getTitle();
                strTitlesAndIds[1] = tAd.getAdId();
                nValues[1] = nValues[2] = mVideoPlayerWithAdPlayback.mCurAdDuration;

                // Whole seconds only, so 15.9 s logs as 15000 ms; the log compares this value with
                // the wrapper's own measured duration.
                long lAdDuration = (long) tAd.getDuration() * 1000;
                voLog.i(TAG, "from_tAd duration is %d, from_player duration = %d", lAdDuration, mVideoPlayerWithAdPlayback.mCurAdDuration);
                assert(mVoEng!=null);

                // A change of pod index restarts both counters at 1; the same index advances them
                // by one per started ad.
                if (mOldPodIndex != nPodIndex) {
                    mOldPodIndex = nPodIndex;
                    mPodPos = 1;
                    mReCBPodPos = 1;
                    mAdPodInfo.mIsFirst = true;
                } else {
                    mPodPos+=1;
                    mReCBPodPos+=1;
                    mAdPodInfo.mIsFirst = false;
                }

                // Marks the pod's last ad by the SDK's position reaching the SDK's total,
                // independent of the local counter.
                if (nPos == nCounts) {
                    mAdPodInfo.mIsEnd = true;
                } else {
                    mAdPodInfo.mIsEnd = false;
                }
                // Every started ad resets the flag to true; only the LOG error path sets it false.
                mAdPodInfo.mIsCbNormal = true;

                // The engine receives the offset and durations, title and id, a count of 1, and
                // the ad's position in its pod, and the player's playback info is then refreshed
                // from it.
                mVoEng.setPlaybackAdInfo(nValues, strTitlesAndIds, 1, nPos);

                ((VOCommonPlayerImpl)mVoEng.getPlayer()).updatePlaybackInfo();

                if (null == mTracking) {
                    mTracking = mVoEng.getAdTracking();
                }

                voLog.i(TAG, "mPodInfo = " + mAdPodInfo
                                + ", nPos = " + nPos
                                + ", mPodPos = " + mPodPos
                                + ", mReCBPodPos = " + mReCBPodPos

                                + ", mAdPodInfo.mIsCbNormal = "
                                + mAdPodInfo.mIsCbNormal

                                + ", mPodInfo.mIsFirst = "
                                + mAdPodInfo.mIsFirst

                                + ", mPodInfo.mIsEnd = "
                                + mAdPodInfo.mIsEnd

                                + ", mPodInfo.mCount = "
                                + mAdPodInfo.mCount

                                + ", mPodInfo.mPosType = "
                                + mAdPodInfo.mPosType

                                + ", mPodInfo.mPodIdx = "
                                + mAdPodInfo.mPodIdx

                                + ", mTracking = "
                                + mTracking
                );

                // Tracking gets the same shared object after every started ad, not only at the
                // start of a pod.
                if (mTracking != null) {
                    mTracking.updateAdPodInfo(mAdPodInfo);
                }

                if (mVideoPlayerWithAdPlayback != null) {
                    // The insertion time is narrowed to int for the wrapper; the negative-offset
                    // value still fits.
                    mVideoPlayerWithAdPlayback.mAdPosInfo.mInsertPos = (int) nValues[0];
                    mVideoPlayerWithAdPlayback.mAdPosInfo.mPosOfPod = mPodPos;
                    mVideoPlayerWithAdPlayback.mAdPosInfo.mIsUsedEnd = false;
                }
            }
        }
    }

    protected void print_debug() {

        // Logs the SDK cue points and the current ad and pod fields; it changes no state and runs
        // just before `addAdBreaks`.
        List<Float> cues = mAdsManager.getAdCuePoints();
        for (int i = 0; i < cues.size(); i++) {
            voLog.i(TAG, " index: " + i + "  position:   " + cues.get(i));
        }

        // print some Ad information and AdPodInfo

        Ad tAd = mAdsManager.getCurrentAd();

        voLog.i(TAG, "Here are the Ad informations");
        voLog.i(TAG, " AdId: " + tAd.getAdId() + " AdSystem: " + tAd.getAdSystem()
                + "  ContentType: " + tAd.getContentType() + "  Description: " + tAd.getDescription()
                + " Title: " + tAd.getTitle() + " TraffickingParameters: " + tAd.getTraffickingParameters()+
                " Height :"+tAd.getHeight()+" Width : "+tAd.getWidth()+" Duration: " + tAd.getDuration());
        voLog.i(TAG, "Ad information end");

        if (tAd != null) {
                AdPodInfo aInfo = tAd.getAdPodInfo();
                int nCounts = aInfo.getTotalAds();

                voLog.i(TAG, "AdPod information begin:");
                voLog.i(TAG, "Count :" + aInfo.getTotalAds() + "  Maxduration: " + aInfo.getMaxDuration()
                                + " Index: " + aInfo.getPodIndex() + " Position: " +aInfo.getAdPosition()+
                                "  TimeOffset :"+aInfo.getTimeOffset()+" IsBumper: " + aInfo.isBumper());
        }
    }



}
