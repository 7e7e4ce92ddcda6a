/*
 * Bridges a native ads-manager library to Java: init loads the JNI library and creates a native
 * context, and most public methods then forward player state, actions, seeks and ad-break data to
 * that context, returning a sentinel such as -1, 0, false or null while the context is zero. The
 * native side reports events through adsCallBack, which posts them to an EventHandler on the
 * constructing thread's looper or the main looper. The handler parses the Parcel that most events
 * carry into a typed object, turns it into a tracking event for the registered VOOSMPAdTracking,
 * rewrites the message fields, and then hands the event to the ads manager's listener. Shared
 * state links the public calls with the handler: the playback info, the pause flag and the last
 * seek target. For that reason init must run before any native-backed call, and setTracking must
 * run before events can be tracked.
 */
package com.telvinex.OSMPPlayerImpl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPAdInfo;
import com.telvinex.OSMPPlayer.VOOSMPAdTracking;
import com.telvinex.OSMPPlayer.VOOSMPTrackingEvent;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPUtils.voLoadJNI;
import com.telvinex.OSMPUtils.voLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdVOEngine {
	private static final String TAG = "@@@AdVOEngine";
	/**
	 * Handle to the native ads-manager instance. Zero means not initialized, and nearly every
	 * method below checks it before calling into native code. uninit resets it to zero only when
	 * nativeUninit returns 0.
	 */
	private long mNativeContext = 0; // accessed by native methods
    /**
     * Handler running on the looper chosen in the constructor. It is null when no looper was
     * found, and adsCallBack then drops every native event.
     */
    private EventHandler mEventHandler = null;
    /**
     * Receiver of translated tracking events. While it is null, handleMessage skips all parsing
     * and tracking and only forwards events to the listener.
     */
    private VOOSMPAdTracking mTracking = null;
    /**
     * Latest parsed playback info. getPlaybackInfo fills it and close clears it, and the handler,
     * setID3Infor and setParam read it.
     */
    VOOSMPAdInfoImpl mInfo = null;
    /**
     * Set once the handler has pushed mInfo to the tracker, so that push happens on at most one
     * message per engine. Nothing in this class resets it.
     */
    private boolean isSendInfo = false;
    /**
     * Player given to the constructor. setTracking reports its SDK version, and the handler
     * attaches it to mInfo on every message.
     */
    private VOCommonPlayer mPlayer;
    
    /**
     * Returns player.
     * @return player.
     */
    public VOCommonPlayer getPlayer(){
    	return mPlayer;
    }
    
    /**
     * Returns ad sdk manager.
     * @return ADS manager
     */
    public VOOSMPADSManager getADSMgr(){
    	return mADSM;
    }
    
    
    /**
     * Receives the messages posted by adsCallBack and runs on the looper given to its constructor.
     * All tracking work and listener callbacks therefore happen on that thread rather than on the
     * native caller's thread.
     */
    public class EventHandler extends Handler {
        /**
         * Owner of the event listener that every handled message is finally delivered to, unless
         * the native context is already gone.
         */
        private VOOSMPADSManager mADSManager = null;

        public EventHandler(VOOSMPADSManager manager, Looper looper) {
            super(looper);
            mADSManager = manager;
        }
        
        /**
         * Rewinds the Parcel to offset 0 so parsing starts at the first written value, whatever
         * position it was left at. The Parcel is recycled here, so callers must use only the
         * returned object afterwards.
         */
        private VOOSMPTrackingEventInfo parseEventInfo(Parcel parc){
        	parc.setDataPosition(0);	// start position for parceling;
        	VOOSMPTrackingEventInfo te = new VOOSMPTrackingEventInfo();
        	te.parse(parc);
        	parc.recycle();
        	
        	return te;
        }

		@Override
        public void handleMessage(Message msg){
		    
		    // Keeps the info object's player reference current on every message, before the info
		    // is possibly sent to the tracker below.
		    if(mInfo != null && getPlayer() != null)
		    {
		        mInfo.setPlayer(getPlayer());
		    }
		    // The tracker receives playback info on the first message handled after both mInfo and
		    // mTracking exist. The open parameters are attached first so the tracker sees them in
		    // that same call.
		    if(mInfo != null && mTracking != null && !isSendInfo)
	        {
	            voLog.v(TAG, "[TRACKING] setPlaybackInfo");
	            
	            if(null != mInitParam)
	                mInfo.setOpenParam(mInitParam);
	            
	            mTracking.setPlaybackInfo(mInfo);
	            isSendInfo = true;
	        }
		   
		    // Without a tracker none of the parsing below runs, so the listener receives the raw
		    // Parcel payload and the original arg1 unchanged.
		    if(mTracking != null)
		    {
			// parse data
			int nID = msg.what;
			int value1 = msg.arg1;
			int value2 = msg.arg2;
			Object payload = msg.obj;
			
			// Each case that carries a Parcel parses it into a typed object, recycles the Parcel
			// and replaces payload with that object, so the listener never receives a recycled
			// Parcel. Most cases also build exactly one tracking event and send it.
			switch(nID){
			// The content, ad and whole-content start/end cases read the same action layout and
			// differ only in the tracking event type; AD_START and CONTENT_START, for example,
			// both send PLAYBACKSTART. arg2 from the native call goes through as the fifth event
			// argument and -1 fills the value slot. These cases expect a non-null Parcel.
			case VO_ADSMANAGER_EVENT_CONTENT_START:
				voLog.i(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_CONTENT_START");
				Parcel parc = (Parcel)payload;
				parc.setDataPosition(0);	// start position for parceling;
				VOOSMPTrackingAction ta = new VOOSMPTrackingAction();
				ta.parse(parc);
				parc.recycle();
				
			    VOOSMPTrackingEvent trackingEvent = new VOOSMPTrackingEventImpl(
	                    VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_PLAYBACKSTART, ta.getPeriodID(), ta.getElapsedTime(), -1, value2, null);
				mTracking.sendTrackingEvent(trackingEvent);
				payload = ta;
				
				// report the period ID in arg1
				value1 = ta.getPeriodID();
				
				voLog.v(TAG, "[TRACKING]  ta.mPeriodID = " + ta.getPeriodID() + " ta.mElapsedTime = " + ta.getElapsedTime());
				break;
			case VO_ADSMANAGER_EVENT_CONTENT_END:
				voLog.i(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_CONTENT_END");
				parc = (Parcel)payload;
			     parc.setDataPosition(0);    // start position for parceling;
			     VOOSMPTrackingAction ta1 = new VOOSMPTrackingAction();
			     ta1.parse(parc);
				parc.recycle();
				
			    trackingEvent = new VOOSMPTrackingEventImpl(
		                VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_PLAYBACKCOMPLETE, ta1.getPeriodID(), ta1.getElapsedTime(), -1, value2, null);
                mTracking.sendTrackingEvent(trackingEvent);
				payload = ta1;
				
				// report the period ID in arg1
				value1 = ta1.getPeriodID();
				
				voLog.v(TAG, "[TRACKING]  ta.mPeriodID = " + ta1.getPeriodID() + " ta.mElapsedTime = " + ta1.getElapsedTime());
				break;
			case VO_ADSMANAGER_EVENT_AD_START:
				voLog.i(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_AD_START");
				parc = (Parcel)payload;
			     parc.setDataPosition(0);    // start position for parceling;
                  VOOSMPTrackingAction ta2 = new VOOSMPTrackingAction();
                  ta2.parse(parc);
                  parc.recycle();
                  
                  trackingEvent = new VOOSMPTrackingEventImpl(
                        VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_PLAYBACKSTART, ta2.getPeriodID(), ta2.getElapsedTime(), -1, value2, null); 
                  payload = ta2;
                mTracking.sendTrackingEvent(trackingEvent);
                
                // report the period ID in arg1
                value1 = ta2.getPeriodID();
                
                voLog.v(TAG, "[TRACKING]  ta.mPeriodID = " + ta2.getPeriodID() + " ta.mElapsedTime = " + ta2.getElapsedTime() + ", param2=" + value2);
				break;
			case VO_ADSMANAGER_EVENT_AD_END:
				voLog.i(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_AD_END");
				parc = (Parcel)payload;
                  parc.setDataPosition(0);    // start position for parceling;
                  VOOSMPTrackingAction ta3 = new VOOSMPTrackingAction();
                  ta3.parse(parc);
                  parc.recycle();
                  
                  trackingEvent = new VOOSMPTrackingEventImpl(
                        VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_PLAYBACKCOMPLETE, ta3.getPeriodID(), ta3.getElapsedTime(), -1, value2, null); 
                  mTracking.sendTrackingEvent(trackingEvent);
                    payload = ta3;
                    
                    // report the period ID in arg1
                    value1 = ta3.getPeriodID();
                    
                    voLog.v(TAG, "[TRACKING]  ta.mPeriodID = " + ta3.getPeriodID() + " ta.mElapsedTime = " + ta3.getElapsedTime());
				break;
			// OPEN_COMPLETE carries no payload to parse, so the event is built from fixed values:
			// period -1, elapsed 0, value -1 and 0 in place of arg2.
			case VO_ADSMANAGER_EVENT_OPEN_COMPLETE:
				voLog.i(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_OPEN_COMPLETE");
				
				trackingEvent = new VOOSMPTrackingEventImpl(
                        VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_OPEN_COMPLETE, -1, 0, -1, 0, null);
				
				voLog.i(TAG, "[TRACKING] event type name: " + trackingEvent.getEventType().name());
				
                mTracking.sendTrackingEvent(trackingEvent);
				break;
			case VO_ADSMANAGER_EVENT_WHOLECONTENT_START:
				voLog.i(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_WHOLECONTENT_START");
				parc = (Parcel)payload;
			     parc.setDataPosition(0);    // start position for parceling;
			     VOOSMPTrackingAction ta4 = new VOOSMPTrackingAction();
			     ta4.parse(parc);
				parc.recycle();
				
				trackingEvent = new VOOSMPTrackingEventImpl(
		                VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_WHOLECONTENT_START, ta4.getPeriodID(), ta4.getElapsedTime(), -1, value2, null);
				mTracking.sendTrackingEvent(trackingEvent);
				payload = ta4;
				
				// report the period ID in arg1
				value1 = ta4.getPeriodID();
				
				voLog.v(TAG, "[TRACKING]  ta.mPeriodID = " + ta4.getPeriodID() + " ta.mElapsedTime = " + ta4.getElapsedTime());
				break;
			case VO_ADSMANAGER_EVENT_WHOLECONTENT_END:
				voLog.i(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_WHOLECONTENT_END");
				parc = (Parcel)payload;
			     parc.setDataPosition(0);    // start position for parceling;
			     VOOSMPTrackingAction ta5 = new VOOSMPTrackingAction();
			     ta5.parse(parc);
				parc.recycle();
				
                trackingEvent = new VOOSMPTrackingEventImpl(
                        VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_WHOLECONTENT_END, ta5.getPeriodID(), ta5.getElapsedTime(), -1, value2, null);
                mTracking.sendTrackingEvent(trackingEvent);
			    payload = ta5;
			    
	             // report the period ID in arg1
                value1 = ta5.getPeriodID();
                
                voLog.v(TAG, "[TRACKING]  ta.mPeriodID = " + ta5.getPeriodID() + " ta.mElapsedTime = " + ta5.getElapsedTime());
				break;
			// SKIPPABLE only logs. Its payload and arguments reach the listener unchanged.
			case VO_ADSMANAGER_EVENT_SKIPPABLE:
				voLog.i(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_SKIPPABLE");
				break;
			// A tracking action carries an action code inside the Parcel. A null payload skips
			// both parsing and tracking and is forwarded to the listener as null.
			case VO_ADSMANAGER_EVENT_TRACKING_ACTION:
				parc = (Parcel)payload;
				if(parc != null){
					parc.setDataPosition(0);
					VOOSMPTrackingAction ta7 = new VOOSMPTrackingAction();
					ta7.parse(parc);
					parc.recycle();
					payload = ta7;
					
					voLog.v(TAG, "[TRACKING] ta.mAction = " + ta7.getAction() + " ta.mPeriodID = " + ta7.getPeriodID() + " ta.mElapsedTime = " + ta7.getElapsedTime());
					
					
					// Converts the parsed int code to the action enum. Most actions in the switch
					// below map to one tracking event type; PLAYBACKCOMPLETE only logs and
					// unlisted actions do nothing.
					VOOSMPADSManager.VO_OSMP_ADSMANAGER_ACTION action = VOOSMPADSManager.VO_OSMP_ADSMANAGER_ACTION.valueOf(ta7.getAction()); 
					
					
					switch(action){
					case VO_ADSMANAGER_ACTION_CLOSE:
						voLog.i(TAG, "[TRACKING] VO_ADSMANAGER_ACTION_CLOSE");
						trackingEvent = new VOOSMPTrackingEventImpl(
				                VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_CLOSE, ta7.getPeriodID(), ta7.getElapsedTime(), -1, value2, null);
						mTracking.sendTrackingEvent(trackingEvent);
						break;
					case VO_ADSMANAGER_ACTION_CLICK:
						voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_ACTION_CLICK");
						trackingEvent = new VOOSMPTrackingEventImpl(
				                VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_CLICK, ta7.getPeriodID(), ta7.getElapsedTime(), -1, value2, null);
						mTracking.sendTrackingEvent(trackingEvent);
						
						break;
					case VO_ADSMANAGER_ACTION_PLAYBACKSTART:
						voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_ACTION_PLAYBACKSTART");
                        trackingEvent = new VOOSMPTrackingEventImpl(
                                VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_ACTION_START, ta7.getPeriodID(), ta7.getElapsedTime(), -1, value2, null);
                        mTracking.sendTrackingEvent(trackingEvent);
						break;
					case VO_ADSMANAGER_ACTION_PLAYBACKCOMPLETE:
						voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_ACTION_PLAYBACKCOMPLETE");
				        break;
					case VO_ADSMANAGER_ACTION_PAUSE:
						voLog.i(TAG, "[TRACKING] VO_ADSMANAGER_ACTION_PAUSE");
						mPause = 1; /* this means play is paused */
						// A pause sends 1 in the value slot and a resume sends 0, so the tracker
						// can tell the two states apart from that slot.
						trackingEvent = new VOOSMPTrackingEventImpl(
				                VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_PAUSE, ta7.getPeriodID(), ta7.getElapsedTime(), 1, value2, null);
						mTracking.sendTrackingEvent(trackingEvent);
						break;
					case VO_ADSMANAGER_ACTION_SEEKS:
						voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_ACTION_SEEKS");
						// The value slot carries mCurrPos, the target last stored by setDesPos. If
						// setDesPos was not called for this seek, the event carries the previous
						// target or 0.
						trackingEvent = new VOOSMPTrackingEventImpl(
				                VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_SEEKS, ta7.getPeriodID(), ta7.getElapsedTime(), mCurrPos, value2, null);
						mTracking.sendTrackingEvent(trackingEvent);
						break;
					case VO_ADSMANAGER_ACTION_DRAGSTART:
						voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_ACTION_DRAGSTART");
						trackingEvent = new VOOSMPTrackingEventImpl(
				                VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_DRAGSTART, ta7.getPeriodID(), ta7.getElapsedTime(), -1, value2, null);
						mTracking.sendTrackingEvent(trackingEvent);
						break;
					// A resume is reported only after a recorded pause or force-stop. A second
					// resume in a row finds mPause at 0 and sends nothing.
					case VO_ADSMANAGER_ACTION_RESUME:
						voLog.i(TAG, "[TRACKING] VO_ADSMANAGER_ACTION_RESUME");
						if(mPause == 1){ /* this means play is paused */
							voLog.i(TAG, "[TRACKING] VO_ADSMANAGER_ACTION_RESUME , continue to play");
						    mPause = 0;
						    trackingEvent = new VOOSMPTrackingEventImpl(
				                    VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_RESUME, ta7.getPeriodID(), ta7.getElapsedTime(), 0, value2, null);
						    mTracking.sendTrackingEvent(trackingEvent);
						}
						
						break;
					// A force-stop also sets the pause flag, so a later resume action is reported
					// as if it followed a pause.
					case VO_ADSMANAGER_ACTION_FORCESTOP:
						voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_ACTION_FORCESTOP");
						mPause = 1;   /* this means play is paused */
						trackingEvent = new VOOSMPTrackingEventImpl(
				                VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_FORCESTOP, ta7.getPeriodID(), ta7.getElapsedTime(), -1, value2, null);
						mTracking.sendTrackingEvent(trackingEvent);
						break;
					case VO_ADSMANAGER_ACTION_FULLSCREENON:
						voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_ACTION_FULLSCREENON");
						// Fullscreen and subtitle toggles each use one event type per feature and
						// report the state in the value slot, 1 for on and 0 for off, with elapsed
						// time fixed at 0.
						trackingEvent = new VOOSMPTrackingEventImpl(
				                VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_PLAYER_FULLSCREEN, ta7.getPeriodID(), 0, 1, value2, null);
						mTracking.sendTrackingEvent(trackingEvent);
						break;
					case VO_ADSMANAGER_ACTION_FULLSCREENOFF:
						voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_ACTION_FULLSCREENOFF");
						trackingEvent = new VOOSMPTrackingEventImpl(
				                VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_PLAYER_FULLSCREEN, ta7.getPeriodID(), 0, 0, value2, null);
						mTracking.sendTrackingEvent(trackingEvent);
						break;
					case VO_ADSMANAGER_ACTION_SUBTITLEON:
						voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_ACTION_SUBTITLEON");
						trackingEvent = new VOOSMPTrackingEventImpl(
				                VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_PLAYER_CLOSEDCAPTION, ta7.getPeriodID(), 0, 1, value2, null);
						mTracking.sendTrackingEvent(trackingEvent);
						break;
					case VO_ADSMANAGER_ACTION_SUBTITLEOFF:
						voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_ACTION_SUBTITLEOFF");
						trackingEvent = new VOOSMPTrackingEventImpl(
				                VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_PLAYER_CLOSEDCAPTION, ta7.getPeriodID(), 0, 0, value2, null);
						mTracking.sendTrackingEvent(trackingEvent);
						break;
					// Buffering start, buffering end and seek end send only the period ID: elapsed
					// time is 0 and the value slot is -1.
					case VO_ADSMANAGER_ACTION_BUFSTART:
						voLog.i(TAG, "[TRACKING] VO_ADSMANAGER_ACTION_BUFSTART");
						trackingEvent = new VOOSMPTrackingEventImpl(
				                VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_BUFSTART, ta7.getPeriodID(), 0, -1, value2, null);
						mTracking.sendTrackingEvent(trackingEvent);
						break;
					case VO_ADSMANAGER_ACTION_BUFEND:
						voLog.i(TAG, "[TRACKING] VO_ADSMANAGER_ACTION_BUFEND");
						trackingEvent = new VOOSMPTrackingEventImpl(
				                VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_BUFEND, ta7.getPeriodID(), 0, -1, value2, null);
						mTracking.sendTrackingEvent(trackingEvent);
						break;
					case VO_ADSMANAGER_ACTION_SEEKEND:
						voLog.i(TAG, "[TRACKING] VO_ADSMANAGER_ACTION_SEEKEND");
						trackingEvent = new VOOSMPTrackingEventImpl(
				                VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_SEEKEND, ta7.getPeriodID(), 0, -1, value2, null);
						mTracking.sendTrackingEvent(trackingEvent);
						break;
						
					default:
						break;					
					}
				}
				break;
			// A percentage event carries the percentage in the value slot. For example, a parsed
			// percentage of 25 for period 3 becomes an event with period 3, the parsed elapsed
			// time, 25 and arg2. A null payload is skipped as in the action case.
			case VO_ADSMANAGER_EVENT_TRACKING_PERIODPRECENTAGE:
				parc = (Parcel)payload;
				if(parc != null){
					parc.setDataPosition(0);	// start position for parceling;
					VOOSMPTrackingPercentage tp = new VOOSMPTrackingPercentage();
					tp.parse(parc);
					parc.recycle();
					payload = tp;
					
					voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_TRACKING_PERIODPRECENTAGE tp.mPercentage = " + tp.getPercentage() + " tp.mPeriodID = " + tp.getPeriodID() + " tp.mElapsedTime = " + tp.getElapsedTime());
					
					trackingEvent = new VOOSMPTrackingEventImpl(
			                VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_PERCENTAGE, tp.getPeriodID(), tp.getElapsedTime(), tp.getPercentage(), value2, null);
					mTracking.sendTrackingEvent(trackingEvent);
				}
				break;
			// Same layout as the period percentage case, sent under the whole-content percentage
			// event type.
			case VO_ADSMANAGER_EVENT_TRACKING_WHOLECONTENTPRECENTAGE:
				parc = (Parcel)payload;
				if(parc != null){
					parc.setDataPosition(0);	// start position for parceling;
					VOOSMPTrackingPercentage tp = new VOOSMPTrackingPercentage();
					tp.parse(parc);
					parc.recycle();
					payload = tp;
					
					voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_TRACKING_WHOLECONTENTPRECENTAGE tp.mPercentage = " + tp.getPercentage() + " tp.mPeriodID = " + tp.getPeriodID() + " tp.mElapsedTime = " + tp.getElapsedTime());
					
					trackingEvent = new VOOSMPTrackingEventImpl(
			                VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_WHOLECONTENT_PERCENTAGE, tp.getPeriodID(), tp.getElapsedTime(), tp.getPercentage(), value2, null);
					mTracking.sendTrackingEvent(trackingEvent);
				}
				break;
			// Time-passed events put the passed time where other events put a value, and use 0 for
			// elapsed time. The payload must be a Parcel here.
			case VO_ADSMANAGER_EVENT_TRACKING_TIMEPASSED:
				voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_TRACKING_TIMEPASSED");
				parc = (Parcel)payload;
                  parc.setDataPosition(0);    // start position for parceling;
                  VOOSMPTrackingTimePassedInfoImpl ttpi = new VOOSMPTrackingTimePassedInfoImpl();
			     ttpi.parse(parc);
                  parc.recycle();
                  
                  trackingEvent = new VOOSMPTrackingEventImpl(
	                    VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_TIMEPASSED, ttpi.getPeriodID(), 0, ttpi.getPassedTime(), value2, null);
				     payload = ttpi;
				     mTracking.sendTrackingEvent(trackingEvent);
				
	             voLog.v(TAG, "[TRACKING]  ta.mPeriodID = " + ttpi.getPeriodID() + " ta.mPassedTime = " + ttpi.getPassedTime());
				break;
			// Segment start and end parse through parseEventInfo and pass the parsed URL list as
			// the last event argument, so the URL list travels with the event. arg1 keeps its
			// original value in these cases.
			case VO_ADSMANAGER_EVENT_TRACKING_SEGMENTSTART:
			    Parcel parcSegStart = (Parcel)payload;
			    VOOSMPTrackingEventInfo te = parseEventInfo(parcSegStart);
				payload = te;
				
				voLog.i(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_SEGMENTSTART te.mPid = " + te.getPid() + " te.getPeriodUrlList = " + te.getPeriodUrlList());
				
				trackingEvent = new VOOSMPTrackingEventImpl(
	                    VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_TRACKING_TRACKINGEVENTS_SEGMENTSTART, te.getPid(), 0, -1, value2, te.getPeriodUrlList());
				mTracking.sendTrackingEvent(trackingEvent);
				break;
			case VO_ADSMANAGER_EVENT_TRACKING_SEGMENTEND:
				voLog.i(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_SEGMENTEND");
				Parcel parcSegEnd = (Parcel)payload;
				VOOSMPTrackingEventInfo te1 = parseEventInfo(parcSegEnd);
				payload = te1;
				
				trackingEvent = new VOOSMPTrackingEventImpl(
	                    VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_TRACKING_TRACKINGEVENTS_SEGMENTEND, te1.getPid(), 0, -1, value2, te1.getPeriodUrlList());
				mTracking.sendTrackingEvent(trackingEvent);
				break;
			// The VMAP tracking cases, from AD_START through IMPRESSION plus AD_SKIP and
			// AD_CLOSELINEAR, all parse an event info inline, send -1 in place of arg2 and attach
			// the parsed URL list. They differ only in the event type.
			case VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_AD_START:
				parc = (Parcel)payload;
				parc.setDataPosition(0);    // start position for parceling;
				VOOSMPTrackingEventInfo te2 = new VOOSMPTrackingEventInfo();
				te2.parse(parc);
				parc.recycle();
				payload = te2;
				
		        voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_AD_START te.mPid = " + te2.getPid() + " te.getPeriodUrlList = " + te2.getPeriodUrlList());
				
                trackingEvent = new VOOSMPTrackingEventImpl(
                        VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_VMAP_TRACKING_EVENT_AD_START, te2.getPid(), 0, -1, -1, te2.getPeriodUrlList());
                mTracking.sendTrackingEvent(trackingEvent);
				break;
			case VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_FIRST_QUARTILE:
				parc = (Parcel)payload;
                parc.setDataPosition(0);    // start position for parceling;
                VOOSMPTrackingEventInfo te3 = new VOOSMPTrackingEventInfo();
                te3.parse(parc);
                parc.recycle();
                payload = te3;
                
                voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_FIRST_QUARTILE te.mPid = " + te3.getPid() + " te.getPeriodUrlList = " + te3.getPeriodUrlList());
                
                trackingEvent = new VOOSMPTrackingEventImpl(
                        VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_VMAP_TRACKING_EVENT_AD_FIRST_QUARTILE, te3.getPid(), 0, -1, -1, te3.getPeriodUrlList());
                mTracking.sendTrackingEvent(trackingEvent);
				break;
			case VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_MID_POINT:
				parc = (Parcel)payload;
                parc.setDataPosition(0);    // start position for parceling;
                VOOSMPTrackingEventInfo te4 = new VOOSMPTrackingEventInfo();
                te4.parse(parc);
                parc.recycle();
                payload = te4;
                
                voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_MID_POINT te.mPid = " + te4.getPid() + " te.getPeriodUrlList = " + te4.getPeriodUrlList());
                
                trackingEvent = new VOOSMPTrackingEventImpl(
                        VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_VMAP_TRACKING_EVENT_AD_MID_POINT, te4.getPid(), 0, -1, -1, te4.getPeriodUrlList());
                mTracking.sendTrackingEvent(trackingEvent);
				break;
			case VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_THIRD_QUARTILE:
				parc = (Parcel)payload;
                parc.setDataPosition(0);    // start position for parceling;
                VOOSMPTrackingEventInfo te5 = new VOOSMPTrackingEventInfo();
                te5.parse(parc);
                parc.recycle();
                payload = te5;
                
                voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_THIRD_QUARTILE te.mPid = " + te5.getPid() + " te.getPeriodUrlList = " + te5.getPeriodUrlList());
                
                trackingEvent = new VOOSMPTrackingEventImpl(
                        VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_VMAP_TRACKING_EVENT_AD_THIRDQUARTILE, te5.getPid(), 0, -1, -1, te5.getPeriodUrlList());
                mTracking.sendTrackingEvent(trackingEvent);
				break;
			case VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_COMPLETE:
				parc = (Parcel)payload;
                parc.setDataPosition(0);    // start position for parceling;
                VOOSMPTrackingEventInfo te6 = new VOOSMPTrackingEventInfo();
                te6.parse(parc);
                parc.recycle();
                payload = te6;
                
                voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_COMPLETE te.mPid = " + te6.getPid() + " te.getPeriodUrlList = " + te6.getPeriodUrlList());
                
                trackingEvent = new VOOSMPTrackingEventImpl(
                        VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_VMAP_TRACKING_EVENT_AD_COMPLETE, te6.getPid(), 0, -1, -1, te6.getPeriodUrlList());
                mTracking.sendTrackingEvent(trackingEvent);
				break;
			case VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_CREATIVE_VIEW:
				parc = (Parcel)payload;
                parc.setDataPosition(0);    // start position for parceling;
                VOOSMPTrackingEventInfo te7 = new VOOSMPTrackingEventInfo();
                te7.parse(parc);
                parc.recycle();
                payload = te7;
                
                voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_CREATIVE_VIEW te.mPid = " + te7.getPid() + " te.getPeriodUrlList = " + te7.getPeriodUrlList());
                trackingEvent = new VOOSMPTrackingEventImpl(
                        VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_VMAP_TRACKING_EVENT_AD_CREATIVE_VIEW, te7.getPid(), 0, -1, -1, te7.getPeriodUrlList());
                mTracking.sendTrackingEvent(trackingEvent);
				break;
			case VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_MUTE:
				parc = (Parcel)payload;
                parc.setDataPosition(0);    // start position for parceling;
                VOOSMPTrackingEventInfo te8 = new VOOSMPTrackingEventInfo();
                te8.parse(parc);
                parc.recycle();
                payload = te8;
                
                voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_MUTE te.mPid = " + te8.getPid() + " te.getPeriodUrlList = " + te8.getPeriodUrlList());
                trackingEvent = new VOOSMPTrackingEventImpl(
                        VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_VMAP_TRACKING_EVENT_AD_MUTE, te8.getPid(), 0, -1, -1, te8.getPeriodUrlList());
                mTracking.sendTrackingEvent(trackingEvent);
				break;
			case VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_UNMUTE:
				parc = (Parcel)payload;
                parc.setDataPosition(0);    // start position for parceling;
                VOOSMPTrackingEventInfo te9 = new VOOSMPTrackingEventInfo();
                te9.parse(parc);
                parc.recycle();
                payload = te9;
                
                voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_UNMUTE te.mPid = " + te9.getPid() + " te.getPeriodUrlList = " + te9.getPeriodUrlList());
                trackingEvent = new VOOSMPTrackingEventImpl(
                        VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_VMAP_TRACKING_EVENT_AD_UNMUTE, te9.getPid(), 0, -1, -1, te9.getPeriodUrlList());
                mTracking.sendTrackingEvent(trackingEvent);
				break;
			case VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_PAUSE:
				parc = (Parcel)payload;
                parc.setDataPosition(0);    // start position for parceling;
                VOOSMPTrackingEventInfo te10 = new VOOSMPTrackingEventInfo();
                te10.parse(parc);
                parc.recycle();
                payload = te10;
                
                voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_PAUSE te.mPid = " + te10.getPid() + " te.getPeriodUrlList = " + te10.getPeriodUrlList());
                trackingEvent = new VOOSMPTrackingEventImpl(
                        VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_VMAP_TRACKING_EVENT_AD_PAUSE, te10.getPid(), 0, -1, -1, te10.getPeriodUrlList());
                mTracking.sendTrackingEvent(trackingEvent);
				break;
			case VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_RESUME:
				parc = (Parcel)payload;
                parc.setDataPosition(0);    // start position for parceling;
                VOOSMPTrackingEventInfo te11 = new VOOSMPTrackingEventInfo();
                te11.parse(parc);
                parc.recycle();
                payload = te11;
                
                voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_RESUME te.mPid = " + te11.getPid() + " te.getPeriodUrlList = " + te11.getPeriodUrlList());
                trackingEvent = new VOOSMPTrackingEventImpl(
                        VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_VMAP_TRACKING_EVENT_AD_RESUME, te11.getPid(), 0, -1, -1, te11.getPeriodUrlList());
                mTracking.sendTrackingEvent(trackingEvent);
				break;
			case VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_FULLSCREEN:
				parc = (Parcel)payload;
                parc.setDataPosition(0);    // start position for parceling;
                VOOSMPTrackingEventInfo te12 = new VOOSMPTrackingEventInfo();
                te12.parse(parc);
                parc.recycle();
                payload = te12;
                
                voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_FULLSCREEN te.mPid = " + te12.getPid() + " te.getPeriodUrlList = " + te12.getPeriodUrlList());
                trackingEvent = new VOOSMPTrackingEventImpl(
                        VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_VMAP_TRACKING_EVENT_AD_FULL_SCREEN, te12.getPid(), 0, -1, -1, te12.getPeriodUrlList());
                mTracking.sendTrackingEvent(trackingEvent);
				break;
			case VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_IMPRESSION:
				
				parc = (Parcel)payload;
                parc.setDataPosition(0);    // start position for parceling;
                VOOSMPTrackingEventInfo te13 = new VOOSMPTrackingEventInfo();
                te13.parse(parc);
                parc.recycle();
                payload = te13;
                
                voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_IMPRESSION te.mPid = " + te13.getPid() + " te.getPeriodUrlList = " + te13.getPeriodUrlList());
                trackingEvent = new VOOSMPTrackingEventImpl(
                        VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_VMAP_TRACKING_EVENT_AD_IMPRESSION, te13.getPid(), 0, -1, -1, te13.getPeriodUrlList());
                mTracking.sendTrackingEvent(trackingEvent);
                
				break;
			case VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_AD_SKIP:
			    parc = (Parcel)payload;
                parc.setDataPosition(0);    // start position for parceling;
                VOOSMPTrackingEventInfo te14 = new VOOSMPTrackingEventInfo();
                te14.parse(parc);
                parc.recycle();
                payload = te14;
                
                voLog.i(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_AD_SKIP te.mPid = " + te14.getPid() + " te.getPeriodUrlList = " + te14.getPeriodUrlList());
                trackingEvent = new VOOSMPTrackingEventImpl(
                        VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_TRACKING_TRACKINGEVENTS_AD_SKIP, te14.getPid(), 0, -1, -1, te14.getPeriodUrlList());
                mTracking.sendTrackingEvent(trackingEvent);
			    break;
			case VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_AD_CLOSELINEAR:
			    parc = (Parcel)payload;
                parc.setDataPosition(0);    // start position for parceling;
                VOOSMPTrackingEventInfo te15 = new VOOSMPTrackingEventInfo();
                te15.parse(parc);
                parc.recycle();
                payload = te15;
                
                voLog.v(TAG, "[TRACKING] VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_AD_CLOSELINEAR te.mPid = " + te15.getPid() + " te.getPeriodUrlList = " + te15.getPeriodUrlList());
                trackingEvent = new VOOSMPTrackingEventImpl(
                        VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_TRACKING_TRACKINGEVENTS_AD_CLOSELINEAR, te15.getPid(), 0, -1, -1, te15.getPeriodUrlList());
                mTracking.sendTrackingEvent(trackingEvent);
			    break;
			default:
				break;
			}
			
			// The possibly rewritten ID, arguments and payload are written back into the message
			// because the listener call below reads them from msg, not from the locals.
			msg.what =  nID;
			msg.arg1 = value1;
			msg.arg2 = value2;
			msg.obj = payload;
		    }
			
            // Events that arrive after uninit has zeroed the context are logged and dropped here,
            // after tracking has already run for them.
            if (mNativeContext == 0) {
                voLog.w(TAG, "VOOSMPADSManager went away with unhandled events");
                return;
            }

            // The listener is looked up on every message, so one set or cleared later applies from
            // the next event on. Without a listener, events end here.
            if (null != mADSManager.getOnEventListener()){
                mADSManager.getOnEventListener().onAdsEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
            }
        }
    }

    /**
     * Binds event delivery to the calling thread's looper when it has one, otherwise to the main
     * looper. Listener callbacks then run on that thread rather than on the native thread that
     * calls adsCallBack.
     */
    public AdVOEngine(VOOSMPADSManager mang, VOCommonPlayer player) {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(mang, looper);
            voLog.v(TAG, "myLooper()" + looper.getThread().getId());
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(mang, looper);
            voLog.v(TAG, "getMainLooper()" + looper.getThread().getId());
        } else {
            mEventHandler = null;
        }
        mPlayer = player;
        voLog.i(TAG, "VOOSMPADSManager construct.");
        mADSM = mang;
    }
    
    /**
     * Stores the open parameters without touching native code. The handler, setParam and
     * setAdContentInfo read them later.
     */
    public void saveAdInitParam(VOOSMPAdOpenParamInner pm){
    	mInitParam = pm;
    }
    
    public VOOSMPAdOpenParamInner getAdInitParam(){
    	return mInitParam;
    }
    
    /**
     * Returns -2130706431 for null parameters, the JNI error code if the library cannot load, and
     * otherwise the result of nativeInit. The follow-up setParam calls and setAdContentInfo return
     * -1 without effect while the context is zero, so they must come after the context is stored.
     */
    public int init(VOOSMPAdOpenParamInner pm) {
    	mInitParam = pm;
    	if (null == mInitParam)
    	{
    		return -2130706431;
    	}
    	// The working path is passed to voLoadJNI together with the library name. Once a load
    	// succeeds, later calls return at once.
    	boolean bRet = loadJNI(mInitParam.getWorkingPath());
        if(!bRet)
        {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        }
        
        // Value object handed to nativeInit. Its value is then stored as mNativeContext, which
        // every later call checks.
        Long nativeContext = new Long(0);
        voLog.i(TAG, "AD nativeInit called, pID or url is: %s", mInitParam.getVideoID());
        
        // The flag word is the open flag ORed with one of two fixed constants, chosen by the debug
        // setting. The video ID is sent with its length in chars, so it must not be null.
        int nRet = nativeInit(nativeContext, mInitParam.getVideoID(), mInitParam.getVideoID().length(),
                mInitParam.getFlag().getValue() | (mInitParam.isDebug() ? 0x80001000 : 0x1000),
                 mInitParam.getAdvertisingID(), mInitParam.getWorkingPath(), "libvoAdsManager_OSMP.so", mInitParam.getType().getValue(), mInitParam.getStrOnceUXURL());
        mNativeContext = nativeContext;
        
        // The stream type is sent only when it differs from the default, so otherwise the native
        // side keeps its own setting.
        if(mInitParam.getAdStreamType() != VOOSMPType.VO_OSMP_AD_STREAM_TYPE.VO_ADS_STREAM_TYPE_DEFAULT)
        {
            setParam(305180116,mInitParam.getAdStreamType().getValue());
        }
        
        // Parameter 305180117 is set to 1 on every successful-path init, before the content info
        // and duration.
        int nValue = 1;
        setParam(305180117, nValue);
        
        setAdContentInfo();
        
        // A positive duration is forwarded as parameter 305180114. setParam then also refreshes
        // the playback info when the open flag is URI_RAW.
        if(mInitParam.getDuration() > 0)
        {
            setParam(305180114, mInitParam.getDuration());
        }
        
        return nRet;
    }
    
    /**
     * Reinitializes for a new source by reusing the saved parameters. The video ID is overwritten
     * in place, the current native context is released, and init runs again, which skips the
     * library load if it already succeeded.
     */
    public int initAgain(String pSource)
    {
        if(null == mInitParam)
        {
            return -2130706431;
        }
        
        mInitParam.setVideoID(pSource);
        
        uninit();
        
        return init(mInitParam);
    }
    
    /**
     * True once a non-zero context is stored, and until uninit succeeds.
     */
    public boolean isInitiated(){
    	return (mNativeContext != 0);
    }
    
    /**
     * Forwards ID3 data to the info object's ID3 receiver when both exist. Success is returned in
     * every case, and pRC is not read.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE setID3Infor(int h, int l, Object payload, int pRC)
    {
        if(null != mInfo && null != mInfo.getIID3Infor())
        {
            mInfo.getIID3Infor().onSetID3Infor(h, l, payload);
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
    
    /**
     * Returns -1 without calling native code when init has not produced a context.
     */
    public int open(){
    	int nRet = -1;
    	if(mNativeContext != 0){
    		voLog.i(TAG, "AD open called");
            nRet = nativeOpen( mNativeContext);
    	}
        
        return nRet;
    }
    
    /**
     * Drops the cached playback info even when there is no context to close, so the handler and
     * setID3Infor stop using it. The context itself stays set for uninit.
     */
    public int close(){
    	mInfo = null;
    	if(mNativeContext == 0){
    		return -1;
    	}
		return nativeClose(mNativeContext);
    }
    
    /**
     * The context is cleared only on a zero result. After a failed nativeUninit, later calls still
     * reach the native instance.
     */
    public int uninit(){
    	if(mNativeContext == 0){
    		return -1;
    	}
		int nRet = nativeUninit(mNativeContext);
		if(0 == nRet){
			mNativeContext = 0;
		}
        return nRet;
    }
    
    /**
     * Refreshes mInfo from the native Parcel when one is returned; if the native call returns
     * null, the previously cached info is kept and returned. The result is pushed to the tracker
     * on every call, independently of the one-time push in the handler.
     */
    public VOOSMPAdInfo getPlaybackInfo(){
    	if(mNativeContext == 0){
    		return null;
    	}
    	Object obj = nativeGetPlaybackInfo(mNativeContext);
    	if(obj != null){
    		Parcel parc = (Parcel)obj;
    		parc.setDataPosition(0);	// start position for parceling;
    		VOOSMPAdInfoImpl info = new VOOSMPAdInfoImpl();
    		info.parse(parc);
    		parc.recycle();
    		mInfo = info;
    	}
        if(mInfo != null && mTracking != null)
        {
            mTracking.setPlaybackInfo(mInfo);
        }
    	return mInfo;
    }

    /**
     * Target position stored for the next SEEKS tracking action.
     */
    public void setDesPos(long pos){
    	mCurrPos = pos;
    }

    
    /**
     * Sends a click-through event carrying the single URL. Nothing is sent while no tracker is
     * set.
     */
    public void setClickThrough(String url)
    {
        if(null != mTracking)
        {
            String[] urls = new String[1];
            urls[0] = url;
            voLog.v(TAG, "[TRACKING] VO_OSMP_ADS_TRACKING_EVENT_CLICK_THROUGH url = " + url);
            
            VOOSMPTrackingEvent trackingEvent = new VOOSMPTrackingEventImpl(
                    VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_CLICK_THROUGH, -1, 0, -1, -1, urls);
            mTracking.sendTrackingEvent(trackingEvent);
        }
    }
    
    /**
     * Stores the tracker and, only on the first call per engine, sends a player-initialization
     * event with the SDK version and the size as WxH; for example, 1280 and 720 give "1280x720".
     * Later calls only replace the tracker, and every call returns 0.
     */
    public int setTracking(VOOSMPAdTracking tracking, int width, int height){
    	mTracking = tracking;
    	if(!isInit)
    	{
    	    VOOSMPTrackingEventImpl trackingEvent = new VOOSMPTrackingEventImpl(
                    VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_PLAYER_INITIALIZATION, -1, 0, -1, -1, 
                    new String[]{mPlayer.getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_SDK), String.valueOf(width) + "x" + String.valueOf(height)});
            mTracking.sendTrackingEvent(trackingEvent);
    	    isInit = true;
    	}
        return 0;
    }

    /**
     * Returns -1 without a context, otherwise whatever the native side returns. setPlayingTime
     * below follows the same rule.
     */
    public int getTimeStamp(int timeStamp){
    	if(mNativeContext == 0){
    		return -1;
    	}
    	return nativeGetTimeStamp(mNativeContext, timeStamp);
    }
    
    public int setPlayingTime(int currTime){
    	if(mNativeContext == 0){
    		return -1;
    	}
		return nativeSetPlayingTime(mNativeContext, currTime);
    }

    /**
     * The query string built by setSegmentStartParam is attached only to the SEGMENTSTART action.
     * Every other action sends an empty string.
     */
    public int setAction(int action,int currTime){
    	if(mNativeContext == 0){
    		return -1;
    	}
    	String param = "";
    	if(VOOSMPADSManager.VO_OSMP_ADSMANAGER_ACTION.VO_ADSMANAGER_ACTION_SEGMENTSTART.getValue() == action){
    		param = segmentStartParam;
    	}
        return nativeSetAction(mNativeContext, action, currTime, param);
    }

    /**
     * Reports not seekable when there is no native context.
     */
    public boolean isSeekable(int currTime){
    	if(mNativeContext == 0){
    		return false;
    	}
    	return nativeIsSeekable(mNativeContext, currTime);
    }
    
    /**
     * Stores the engine that seek may consult. Only an instance whose class is exactly
     * AdMdialogEngine changes a seek result.
     */
    public void setCustomerEngine(AdCustomerEngine inEng){
        this.mCustomerEng = inEng;
    }

    /**
     * Parses the native seek result. When the customer engine's class is exactly AdMdialogEngine
     * (a subclass does not match), that engine's onSeek result replaces the content seek position.
     * Returns null without a context or when the native side returns null.
     */
    public Object seek(int currTime, long seekPos){
    	if(mNativeContext == 0){
    		return null;
    	}
    	Object obj = nativeSeek(mNativeContext, currTime, seekPos);
    	if(obj != null){
    		Parcel parc = (Parcel)obj;
    		parc.setDataPosition(0);
    		VOOSMPADSeekInfo seekInfo = new VOOSMPADSeekInfo();
    		seekInfo.parse(parc);
    		parc.recycle();		
            if (mCustomerEng != null && mCustomerEng.getClass() == AdMdialogEngine.class)    
            {    
                long nPos = ((AdMdialogEngine) mCustomerEng).onSeek(seekPos);
                seekInfo.setContentSeekPos(nPos);
            }  
    		
    		return seekInfo;
    	}    
        return obj;
    }

    public int getContentDuration(){
    	if(mNativeContext == 0){
    		return -1;
    	}
        return nativeGetContentDuration(mNativeContext);
    }

    /**
     * Decodes the native bytes with the platform default charset. Returns null without a context.
     */
    public String setActionSync(int action, int currTime){
    	if(mNativeContext == 0){
    		return null;
    	}
    	byte[] bytes = nativeSetActionSync(mNativeContext, action, currTime);
        return new String(bytes);
    }

    /**
     * Parameter 305180114 is the one init uses for the duration. When it is set on a URI_RAW open,
     * the playback info is reloaded, given the open parameters and pushed to the tracker again.
     */
    public int setParam(int paramID, Object obj){
    	if(mNativeContext == 0){
    		return -1;
    	}
    	int nRet = nativeSetParam(mNativeContext, paramID, obj);
    	if(305180114 == paramID &&
    			null != mInitParam &&
    			mInitParam.getFlag() == VOOSMPType.VO_OSMP_AD_OPEN_FLAG.VO_ADSMANAGER_OPENFLAG_URI_RAW)
    	{
    	    getPlaybackInfo();
    	    if(mInfo != null)
                mInfo.setOpenParam(mInitParam);
    	    if(mTracking != null)
    	        mTracking.setPlaybackInfo(mInfo);
    	    voLog.i(TAG, "[TRACKING] setPlaybackInfo again");
    	}
        return nRet;
    }
    
    /**
     * Without a context this returns the Integer -1 rather than null, so callers that cast the
     * result must handle that case.
     */
    public Object getParam(int paramID, Object obj){
    	if(mNativeContext == 0){
    		return -1;
    	}

    	return nativeGetParam(mNativeContext, paramID, obj);
    }

    /**
     * Returns seek info parsed from the native result for the given resume mode and position, or
     * null without a context or a native result. Unlike seek, no customer engine adjusts it.
     */
    public VOOSMPADSeekInfo resume(VOOSMPType.VO_OSMP_AD_RESUME_MODE resumeMode, long resumePosition){
    	if(mNativeContext == 0){
    		return null;
    	}

    	Object obj = nativeResume(mNativeContext, resumeMode.getValue(), resumePosition);
    	if(obj != null){
    		Parcel parc = (Parcel)obj;
    		parc.setDataPosition(0);
    		VOOSMPADSeekInfo seekInfo = new VOOSMPADSeekInfo();
    		seekInfo.parse(parc);
    		parc.recycle();		
    		
    		return seekInfo;
    	}    	
		return null;
    }
    
    /**
     * The ad-break arrays are passed straight to native code; on the Java side only the context is
     * checked. insertAdBreaks and modifyAdBreak below follow the same pattern.
     */
    public int setPlaybackAdInfo(long []infoData , String[] strTitlesAndIds,int countInfo,int nPos)
    {
    	if(mNativeContext == 0){
    		return -1;
    	}

    	return nativeSetPlaybackInfo(mNativeContext, infoData, strTitlesAndIds, countInfo, nPos);
    }
    
    public int insertAdBreaks(long []infoData , String[] strTitlesAndIds,int nDuration,int nCount)
    {
    	if(mNativeContext == 0){
    		return -1;
    	}

    	return nativeInsertAdBreaks(mNativeContext,infoData, strTitlesAndIds, nDuration, nCount);
    }

    
    public int modifyAdBreak(long []infoData , String[] strTitlesAndIds,int nPos)
    {
    	if(mNativeContext == 0){
    		return -1;
    	}
    	
    	return nativeModifyAdBreak(mNativeContext,infoData, strTitlesAndIds, nPos);
    }
    
    /**
     * Returns 0 rather than -1 when there is no context, so callers get a zero offset instead of
     * an error code.
     */
    public int getTimeOffset(int nTimePos , boolean bIsAd, int inInsertPos, int nPosOfPod, boolean bIsEnd)
    {
    	if(mNativeContext == 0)
    	{
    		return 0;
    	}
    	
    	return nativeGetTimeOffset(mNativeContext,nTimePos,bIsAd,inInsertPos,nPosOfPod,bIsEnd);
    }
    
    /**
     * Returns null without a context. Otherwise the native object is returned unparsed, unlike the
     * results of seek and resume.
     */
    public Object SkipPeriod(long timeStamp){
    	if(mNativeContext == 0){
    		return null;
    	}
    	
    	return nativeSkipPeriod(mNativeContext, timeStamp);
    }
    
    /**
     * Sends the caption URL, content title, series title and channel name from the saved
     * parameters. Returns -1 without a context, without parameters or without content info.
     */
    public int setAdContentInfo()
    {
        if(mNativeContext == 0 || mInitParam == null)
            return -1;
        
        if(mInitParam.getAdContentInfo() == null)
        {
            return -1;
        }
        else
        {
            return nativeSetAdContentInfo(mNativeContext, mInitParam.getAdContentInfo().getStrCaptionURL(), 
                    mInitParam.getAdContentInfo().getStrContentTitle(), mInitParam.getAdContentInfo().getStrSeriesTitle(), 
                    mInitParam.getAdContentInfo().getStrChannelname());
        }
    }

    /**
     * Query string attached to SEGMENTSTART actions. It stays empty until setSegmentStartParam
     * runs.
     */
    private String segmentStartParam = "";
    /**
     * Builds "&key=value" pairs from the map, replacing spaces with %20 in keys and values and
     * skipping entries whose value is null or empty. For example, {"ad id": "x y", "k": ""} yields
     * "&ad%20id=x%20y". Pair order follows the HashMap's iteration order, and the map itself must
     * not be null.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE setSegmentStartParam(HashMap<String,String> param){
    	int rc = 0;
    	String str = "";
    	if(null != param.entrySet()){
    		str += "";
    		Iterator<Map.Entry<String, String>> it = param.entrySet().iterator();
    		while(it != null && it.hasNext()){
    			Map.Entry<String,String> ent = it.next();
    			String strKey = ent.getKey().toString();
    			strKey = strKey.replace(" ", "%20");
    			String strVal = ent.getValue();
    			if(null != strVal && strVal.length() > 0){
    				strVal = strVal.replace(" ", "%20");
	    			str += "&";//split;
	    			str += strKey;
	    			str += "=";//equal;
	    			str += strVal;
    			}    			
    		}
    		segmentStartParam = str;
    	}    	
    	
    	// rc never changes, so the return code for 0 is returned on every call.
    	return VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(rc);
    }
    
    public VOOSMPAdTracking getAdTracking(){
    	return mTracking;
    }
    
    private AdCustomerEngine mCustomerEng = null;
    /**
     * 1 after a PAUSE or FORCESTOP action and 0 after a reported RESUME. It decides whether a
     * resume action is tracked.
     */
    private int mPause = 0;
    /**
     * Target position stored by setDesPos and sent with SEEKS tracking events.
     */
    private long mCurrPos = 0;
    /**
     * Guards the one-time player-initialization event in setTracking.
     */
    private boolean isInit = false;
    // called from native code
    private void adsCallBack(int nID, int param1, int param2, Object obj) {
        if (null != mEventHandler) {
            Message m = mEventHandler.obtainMessage(nID, param1, param2, obj);
            mEventHandler.sendMessage(m);
            for (int k = 0; (mEventHandler.hasMessages(nID) && k < 20); k++) {
                SystemClock.sleep(5);
            }
        }
    }
    
    /**
     * Event IDs sent by the native side are grouped by base; CONTENT_START, for example, is
     * 0xecb00001 and the tracking action is 0xecb10002. handleMessage switches on these values.
     */
    public static final int VO_ADSMANAGER_EVENT_BASE			        		= 0xecb00000;
	public static final int VO_ADSMANAGER_EVENT_CONTENT_START				    = VO_ADSMANAGER_EVENT_BASE + 0x0001;
	public static final int VO_ADSMANAGER_EVENT_CONTENT_END		        		= VO_ADSMANAGER_EVENT_BASE + 0x0002;
	public static final int VO_ADSMANAGER_EVENT_AD_START		        		= VO_ADSMANAGER_EVENT_BASE + 0x0003;
	public static final int VO_ADSMANAGER_EVENT_AD_END		            	    = VO_ADSMANAGER_EVENT_BASE + 0x0004;
    public static final int VO_ADSMANAGER_EVENT_OPEN_COMPLETE				    = VO_ADSMANAGER_EVENT_BASE + 0x0005;
    public static final int VO_ADSMANAGER_EVENT_WHOLECONTENT_START              = VO_ADSMANAGER_EVENT_BASE + 0x0006;
    public static final int VO_ADSMANAGER_EVENT_WHOLECONTENT_END                = VO_ADSMANAGER_EVENT_BASE + 0x0007;
    public static final int VO_ADSMANAGER_EVENT_SKIPPABLE 						= VO_ADSMANAGER_EVENT_BASE + 0x0008;
    
    public static final int VO_ADSMANAGER_EVENT_TRACKING_BASE 				    = 0xecb10000;
	public static final int VO_ADSMANAGER_EVENT_TRACKING_ACTION 	    		= VO_ADSMANAGER_EVENT_TRACKING_BASE + 0x0002;
	public static final int VO_ADSMANAGER_EVENT_TRACKING_PERIODPRECENTAGE	    = VO_ADSMANAGER_EVENT_TRACKING_BASE + 0x0003;
	public static final int VO_ADSMANAGER_EVENT_TRACKING_WHOLECONTENTPRECENTAGE	= VO_ADSMANAGER_EVENT_TRACKING_BASE + 0x0004;
	public static final int VO_ADSMANAGER_EVENT_TRACKING_TIMEPASSED	    		= VO_ADSMANAGER_EVENT_TRACKING_BASE + 0x0005; 
	public static final int VO_ADSMANAGER_EVENT_TRACKING_SEGMENTSTART	    	= VO_ADSMANAGER_EVENT_TRACKING_BASE + 0x0006; 
	public static final int VO_ADSMANAGER_EVENT_TRACKING_SEGMENTEND	    		= VO_ADSMANAGER_EVENT_TRACKING_BASE + 0x0007;
	
	/**
	 * Error events have no case in the handler's switch, so they reach the listener with their
	 * original payload.
	 */
	public static final int VO_ADSMANAGER_EVENT_ERROR_BASE 		   				= 0xecbe0000;
    public static final int VO_ADSMANAGER_EVENT_ERROR_GEOBLOCK		    		= VO_ADSMANAGER_EVENT_ERROR_BASE + 0x0001;		// play video's id has been blocked
    public static final int VO_ADSMANAGER_EVENT_ERROR_PID_INVALID	    		= VO_ADSMANAGER_EVENT_ERROR_BASE + 0x0002;		// play video's id is invalid
    public static final int VO_ADSMANAGER_EVENT_ERROR_PID_EXPIRED	    		= VO_ADSMANAGER_EVENT_ERROR_BASE + 0x0003;		// play video's id has expired
    public static final int VO_ADSMANAGER_EVENT_ERROR_PID_NOTAVALIBLE	   		= VO_ADSMANAGER_EVENT_ERROR_BASE + 0x0004;		// play video's id is not available
    public static final int VO_ADSMANAGER_EVENT_ERROR_SMIL_DOWNLOADFAIL    		= VO_ADSMANAGER_EVENT_ERROR_BASE + 0x0005;
    public static final int VO_ADSMANAGER_EVENT_ERROR_SMIL_PARSEFAIL    		= VO_ADSMANAGER_EVENT_ERROR_BASE + 0x0006;
    public static final int VO_ADSMANAGER_EVENT_ERROR_VMAP_AUTHFAIL    			= VO_ADSMANAGER_EVENT_ERROR_BASE + 0x0007;
    public static final int VO_ADSMANAGER_EVENT_ERROR_VMAP_DOWNLOADFAIL		   	= VO_ADSMANAGER_EVENT_ERROR_BASE + 0x0008;
    public static final int VO_ADSMANAGER_EVENT_ERROR_VMAP_PARSEERROR	    	= VO_ADSMANAGER_EVENT_ERROR_BASE + 0x0009;
    
    /**
     * VMAP tracking event IDs: AD_START is 0xecb11001 and IMPRESSION is 0xecb1100c. AD_SKIP and
     * AD_CLOSELINEAR, declared further down, continue the sequence at 0xecb1100d and 0xecb1100e.
     */
    public static final int VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_BASE 	= 0xecb11000;
    public static final int VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_AD_START         	= VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_BASE + 0x0001;
    public static final int VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_FIRST_QUARTILE      	= VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_BASE + 0x0002;
    public static final int VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_MID_POINT      	 	= VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_BASE + 0x0003;
    public static final int VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_THIRD_QUARTILE      	= VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_BASE + 0x0004;
    public static final int VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_COMPLETE      	 	= VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_BASE + 0x0005;
    public static final int VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_CREATIVE_VIEW      	= VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_BASE + 0x0006;
    public static final int VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_MUTE      	 		= VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_BASE + 0x0007;
    public static final int VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_UNMUTE      	 	= VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_BASE + 0x0008;
    public static final int VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_PAUSE    	     	= VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_BASE + 0x0009;
    public static final int VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_RESUME     		 	= VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_BASE + 0x000a;
    public static final int VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_FULLSCREEN     	 	= VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_BASE + 0x000b;
    public static final int VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_IMPRESSION     	 	= VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_BASE + 0x000c;
    
    
    /**
     * Customer-engine event IDs also have no case in the switch and pass through to the listener
     * unchanged.
     */
    public static final int VO_ADSMANAGER_EVENT_CUSTOMER_ENGINE_BASE 			= 0xecbf0000;
    public static final int VO_ADSMANAGER_EVENT_CUSTOMER_ENGINE_URL_RECEIVED    = VO_ADSMANAGER_EVENT_CUSTOMER_ENGINE_BASE + 0x0001;
    public static final int VO_ADSMANAGER_EVENT_CUSTOMER_ENGINE_DURATION_INFO_RECEIVED    = VO_ADSMANAGER_EVENT_CUSTOMER_ENGINE_BASE + 0x0002;
    public static final int VO_ADSMANAGER_EVENT_CUSTOMER_ENGINE_AD_PROGRESS_RECEIVED    = VO_ADSMANAGER_EVENT_CUSTOMER_ENGINE_BASE + 0x0003;
    public static final int VO_ADSMANAGER_EVENT_CUSTOMER_ENGINE_AD_EVENT_STARTED    = VO_ADSMANAGER_EVENT_CUSTOMER_ENGINE_BASE + 0x0004;
    
    public static final int VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_AD_SKIP          = VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_BASE + 0x000D;
    public static final int VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_AD_CLOSELINEAR   = VO_ADSMANAGER_EVENT_TRACKING_TRACKINGEVENTS_BASE + 0x000E;
    
    /**
     * Static, so a successful load is shared by every engine in the process. A failed load is not
     * cached and is tried again on the next init.
     */
    private static boolean mJNILoaded = false;
    /**
     * Open parameters from init or saveAdInitParam. The handler, setParam and setAdContentInfo
     * read this same object.
     */
    VOOSMPAdOpenParamInner mInitParam = null;
    private VOOSMPADSManager mADSM = null;
    private static boolean loadJNI(String path)
    {
    	if(mJNILoaded) return mJNILoaded;
    	
    	mJNILoaded = voLoadJNI.loadProductLib(path, LIB_NAME);
        
        if(!mJNILoaded)
        {
        	voLog.e(TAG,"Fail to load JNI library");
        }
       
        return mJNILoaded;
    }
    /**
     * Library name passed to voLoadJNI. It differs from the library name that init passes to
     * nativeInit.
     */
    private static final String LIB_NAME = "voOSMPADSManagerJni";
    /**
     * Native entry points. Each one after nativeInit takes the context stored in mNativeContext.
     */
    private native int nativeInit(Long p, String pID, int pIDLength,
    		int nFlag, String advertisingID, String strWorkingPath, String strLibName ,  int type , String onceUXID);    
    private native int nativeOpen(long nativeContext);
    private native int nativeClose(long nativeContext);    
    private native int nativeUninit(long nativeContext);
    private native Object nativeSkipPeriod(long nativeContext,long timeStamp);    
    private native Object nativeGetPlaybackInfo(long nativeContext);
    private native int nativeGetTimeStamp(long nativeContext,int timeStamp);
    private native int nativeSetPlayingTime(long nativeContext,int currTime);
    private native int nativeSetAction(long nativeContext,int action,int currTime,String extraInfo);
    private native boolean nativeIsSeekable(long nativeContext,int param);
    private native Object nativeSeek(long nativeContext,int curADPos, long seekPos);
    private native int nativeGetContentDuration(long nativeContext);
    private native byte[] nativeSetActionSync(long nativeContext,int action,int curADPos);
    private native int nativeSetParam(long nativeContext,int paramID, Object obj);
    private native Object nativeGetParam(long nativeContext,int paramID, Object obj);
    private native Object nativeResume(long nativeContext, int resumeMode, long resumePosition);
    private native int nativeSetPlaybackInfo(long nativeContext, long []infoData , String[] strTitlesAndIds,int countInfo,int nPos);
    private native int nativeSetAdContentInfo(long nativeContext, String sCaptionUrl,String sContentTitle, String sSeriesTitle, String sChannelName);
    
    private native int nativeInsertAdBreaks(long nativeContext, long []infoData , String[] strTitlesAndIds,int nDuration,int nCount);
    private native int nativeModifyAdBreak(long nativeContext, long []infoData , String[] strTitlesAndIds,int nDuration);
    private native int nativeGetTimeOffset(long nativeContext, int nTimePos , boolean bIsAd, int inInsertPos, int nPosOfPod, boolean bIsEnd);
}
