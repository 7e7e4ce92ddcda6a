/*
 * Connects the IMA SDK to the player: it builds the VideoAdPlayer and ContentProgressProvider that
 * the SDK drives and polls, both backed by one IIMAPlayerImpl that plays ads and content on the
 * same VOCommonPlayer. mIsAdDisplayed is the shared switch. loadAd and playAd set it, and
 * resumeContentAfterAdPlayback clears it. It decides whether progress counts as ad or content
 * time, whether player events reach the SDK's ad callbacks, and which branch getAdsOffset takes.
 * pauseContentForAdPlayback saves the content position, and it is restored once the content source
 * is reopened. init must run first; until then the adapter and providers are null.
 */
package com.telvinex.OSMPPlayerImpl.AdVoIMAImp;

import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayerImpl.AdVOEngine;
import com.telvinex.OSMPUtils.voLog;

import java.util.ArrayList;
import java.util.List;

public class VOIMAPlayerWithAdPlayback {
	private static final String TAG = "@@@VOIMAPlayerWithAdPlayback";

	private IIMAPlayer mVideoPlayer = null;
	private ViewGroup mAdUiContainer = null;

	private boolean mIsAdDisplayed = false;
	private String mContentVideoUrl = "http://devimages.apple.com/iphone/samples/bipbop/bipbopall.m3u8";
	private String mSubtitleUrl;
	private long mSavedContentVideoPosition = 0;
	private OnContentCompleteListener mOnContentCompleteListener = null;
	private VideoAdPlayer mVideoAdPlayer = null;
	private ContentProgressProvider mContentProgressProvider = null;
	private long mAdsOffset = 0;
	private boolean mIsContentComplete = false;
	private long mContentOffset = 0;
	/**
	 * Set from the player's duration each time playAd runs, including through resumeAd.
	 */
	public long mCurAdDuration = 0;
	/**
	 * When true, the end of content sends ALL_ADS_END from the completion callback.
	 */
	public boolean mbUsedContendEnd = false;
	/**
	 * Set by setAdsComplete(true); it keeps the completion path from sending ALL_ADS_END again.
	 */
	private boolean mIsSendWholeEnd = false;
	public interface OnContentCompleteListener {
		public void onContentComplete();
	}

	/**
	 * Ad position passed to the engine's getTimeOffset while an ad is shown. init zeroes it, and
	 * stopAd sets mIsUsedEnd; this class does not change the two positions afterwards.
	 */
	public class AdPosInfo
	{
		public int mInsertPos;
		public int mPosOfPod;
		public boolean mIsUsedEnd;
	}

	AdPosInfo mAdPosInfo = null;

	protected AdVOEngine mVoEng = null;
	private final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks = new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(1);

	public void init(VOCommonPlayer inPlayer, AdVOEngine inEng) {
		mIsAdDisplayed = false;
		mSavedContentVideoPosition = 0;
		// A new adapter per init drops the previous adapter together with its registered
		// callbacks. The container is the parent of the manager's view; if there is no view, it
		// keeps its previous value.
		mVideoPlayer = new IIMAPlayerImpl(inPlayer, inEng);
		View vView = mVideoPlayer.ima_getVideoView();
		if(vView!= null)
			mAdUiContainer = (ViewGroup) vView
				.getParent();
		mIsContentComplete = false;

		mVoEng = inEng;
		mAdPosInfo = new AdPosInfo();
		mAdPosInfo.mInsertPos = 0;
		mAdPosInfo.mPosOfPod = 0;
		mAdPosInfo.mIsUsedEnd = false;
		mbUsedContendEnd = false;
		mIsSendWholeEnd = false;
		mVideoAdPlayer = new VideoAdPlayer() {

			// After loadAd the adapter is STOPPED, so ima_play only reports onPlay; after pauseAd
			// it restarts the player. The duration is read right after.
			public void playAd() {
				mIsAdDisplayed = true;
				mVideoPlayer.ima_play();
				mCurAdDuration = mVideoPlayer.ima_getDuration();

				voLog.i(TAG,"playAd mCurAdDuration = %d",mCurAdDuration);
			}
 
			public void loadAd(String url) {
				// The flag is set before the synchronous open, so events raised while loading
				// count as ad events; the open blocks until the source has finished opening.
				mIsAdDisplayed = true;
				mVideoPlayer.ima_setVideoPath(url, null);
				voLog.i(TAG,"loadAd");
			}

			public void stopAd()
			{
				mVideoPlayer.ima_stopPlayback();
				// Later getAdsOffset calls during an ad pass true for the used-end flag.
				mAdPosInfo.mIsUsedEnd = true;
			}

			public void pauseAd() {
				// loadAd opens ads with no subtitle URL, so ima_pause is not skipped for ads.
				mVideoPlayer.ima_pause();
				voLog.i(TAG,"pauseAd");
			}

			public void resumeAd() {
				// Reuses playAd: the PAUSED state makes ima_play restart and report onResume, and
				// the ad duration is read again.
				playAd();			 
				voLog.i(TAG,"resumeAd");
			}

			public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
				mAdCallbacks.add(videoAdPlayerCallback);
			}

			public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
				mAdCallbacks.remove(videoAdPlayerCallback);
			}
			

			
			public VideoProgressUpdate getAdProgress() {
				// Reports time only while an ad is shown and the duration is positive; for
				// example, a duration of 0 just after opening gives NOT_READY. The content
				// provider below is the mirror case, so the SDK never receives content time during
				// an ad.
				if (!mIsAdDisplayed || mVideoPlayer.ima_getDuration() <= 0) {
					return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
				}
				return new VideoProgressUpdate(mVideoPlayer.ima_getCurrentPosition(),
						mVideoPlayer.ima_getDuration());
			}
		};

		mContentProgressProvider = new ContentProgressProvider() {
			public VideoProgressUpdate getContentProgress() {
				if (mIsAdDisplayed || mVideoPlayer.ima_getDuration() <= 0) {
					return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
				}
				return new VideoProgressUpdate(mVideoPlayer.ima_getCurrentPosition(),
						mVideoPlayer.ima_getDuration());
			}
		};

		// Registered once per init. onPlay, onPause, onResume and onError reach the ad callbacks
		// only while an ad is shown; otherwise they are dropped.
		mVideoPlayer.ima_addPlayerCallback(new IIMAPlayer.PlayerCallback() {
			@Override
			public void onPlay() {
				if (mIsAdDisplayed) {
					for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
						callback.onPlay();
					}
				}
			}
 
			@Override
			public void onPause() {
				if (mIsAdDisplayed) {
					for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
						callback.onPause();
					}
				}
			}

			@Override
			public void onResume() {
				if (mIsAdDisplayed) {
					for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
						callback.onResume();
					}
				}
			}

			@Override
			public void onError() {
				if (mIsAdDisplayed) {
					for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
						callback.onError();
					}
				}
			}

			@Override
			public void onCompleted() {
				voLog.i(TAG, "mIsAdDisplayed  "+ mIsAdDisplayed);
				// Completion is the only event with a content branch: outside an ad it notifies
				// the content listener and marks the content complete.
				if (mIsAdDisplayed) {
					for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
						callback.onEnded();
						
					}
				}else {
					if (mOnContentCompleteListener != null) {
						mOnContentCompleteListener.onContentComplete();
					}
					voLog.i(TAG, "onCompleted mIsContentComplete becomes to true\n");
					mIsContentComplete = true;

	
					// Report the end of all ads once the content has ended
					if(mbUsedContendEnd && mIsContentComplete && !mIsSendWholeEnd)
					{
						setAdsComplete(true);
					}
				}
			}
		});
	}

	/**
	 * This needs to be called or content completion callbacks won't ever fire.
	 * 
	 * @param listener OnContentCompleteListener
	 */
	public void setOnContentCompleteListener(OnContentCompleteListener listener) {
		mOnContentCompleteListener = listener;
	}

	public void setContentVideoPath(String contentVideoUrl, String strSubtitleUrl) {
		mContentVideoUrl = contentVideoUrl;
		mSubtitleUrl = strSubtitleUrl;
	}

	public void savePosition() {
		mSavedContentVideoPosition = mVideoPlayer.ima_getCurrentPosition();
		voLog.i(TAG, "savePosition:mSavedContentVideoPosition "+mSavedContentVideoPosition);
	}

	public void restorePosition() {
		mVideoPlayer.ima_seekTo(mSavedContentVideoPosition);
		voLog.i(TAG, "restorePosition: mSavedContentVideoPosition "+mSavedContentVideoPosition);
	}

	public void pauseContentForAdPlayback() {
		// The position is read before the stop, so restorePosition can seek the reopened content
		// back to it.
		savePosition();
		mVideoPlayer.ima_stopPlayback();
	}

	public void resumeContentAfterAdPlayback() {
		// A null or empty URL returns early and leaves mIsAdDisplayed true.
		if (mContentVideoUrl == null || mContentVideoUrl.length() == 0) {
			voLog.w(TAG, "No content URL specified.");
			return;
		}
		mIsAdDisplayed = false;
		voLog.i(TAG, "Url: " + mContentVideoUrl);
		// Incomplete content is reopened with its subtitle, which blocks until the open finishes,
		// and then seeked to the saved position. Finished content is only stopped.
		if(!mIsContentComplete){  
			mVideoPlayer.ima_setVideoPath(mContentVideoUrl, mSubtitleUrl);
			restorePosition();
		}else{
			voLog.i(TAG, "We should finish the playback here\n");
			mVideoPlayer.ima_stopPlayback();
		}

	}

	public ViewGroup getAdUiContainer() {
		return mAdUiContainer;
	}

	public VideoAdPlayer getVideoAdPlayer() {
		return mVideoAdPlayer;
	}

	public ContentProgressProvider getContentProgressProvider() {
		return mContentProgressProvider;
	}

	public long getAdsOffset(int inCur)
	{
		long timeOffset = 0;
		// Outside an ad the engine is queried with the ad flag false and zeros; during an ad, the
		// mAdPosInfo fields are passed.
		if(!mIsAdDisplayed)
		{
			timeOffset = mVoEng.getTimeOffset(inCur, false, 0, 0, false);
		}else {
			timeOffset = mVoEng.getTimeOffset(inCur, true, mAdPosInfo.mInsertPos, 
					mAdPosInfo.mPosOfPod, mAdPosInfo.mIsUsedEnd);
		}
		return timeOffset;
	}
	
	public void setAdsComplete(boolean isAdsComplete)
	{
		 // false does nothing. true sends ALL_ADS_END with zero parameters and records that, so
		 // the completion callback will not send it again.
		 if(isAdsComplete)
		 {
			 mVoEng.getADSMgr().sendVOEvent(
						VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_ALL_ADS_END, 0, 0, null);
			 mIsSendWholeEnd = true;
		 }
	}
	public void onPlayerClose() {
		// These forwarders do nothing before init. onPlayerClose also removes the bridge callback
		// registered in init, so neither ad callbacks nor the content listener hear player events
		// until init runs again.
		if(null != mVideoPlayer)
			mVideoPlayer.onPlayerClose();	
	
	}
	public void handleErrorCB() {

		if(null != mVideoPlayer)
			mVideoPlayer.handleErrorCB();
	}

	public void handlePlayCompleteCB() {
		if(null != mVideoPlayer)
			mVideoPlayer.handlePlayCompleteCB();
	}
}
