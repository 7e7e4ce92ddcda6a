/*
 * Builds the view rotation for spherical video from the head-tracking sensor matrix plus the touch
 * pitch and heading gathered so far. The touch setters add deltas. getRotation wraps the heading,
 * clamps the pitch so the view stays 5 degrees away from straight up or down, tilts about a
 * horizontal axis worked out from the view direction, and turns about world Z. As a side effect it
 * updates mSensorAngleY, which getSensorRoll returns. start and stop control sensor tracking. If
 * no backing instance was created, they and getRotation log and return early.
 */
package com.telvinex.OSMPPlayerImpl;

import android.content.Context;

import com.telvinex.OSMPPlayer.VOOSMPSphericalVideoView;
import com.telvinex.OSMPSensor.Matrix3x3d;
import com.telvinex.OSMPSensor.Vector3d;
import com.telvinex.OSMPSensor.voSphericalVideoViewImpl;
import com.telvinex.OSMPUtils.voLog;

public class VOOSMPSphericalVideoViewImpl implements VOOSMPSphericalVideoView
{
    public static final String TAG = "@@@@VOOSMPSphericalVideoViewImpl";
	/**
	 * Bounds of the field of view; setFOV does not clamp to them.
	 */
	public static final float minFOV = 1;      //wide end
	public static final float maxFOV = 65;     //zoom end
	
	/**
	 * mTouchPitch and mTouchHeading hold running totals, and getRotation writes wrapped or clamped
	 * values back into them.
	 */
	private float mTouchPitch   = 0;
	private float mTouchRoll    = 0;
	private float mTouchHeading = 0;
	private float mFOV = maxFOV;// keep the initial value is maxFOV
	/**
	 * Signed angle in degrees between the sensor's x axis and the horizontal axis; only
	 * getRotation changes it, and it is 0 before the first call.
	 */
	private float mSensorAngleY = 0;
	
	private Context mContext = null;
    private voSphericalVideoViewImpl mSphericalImpl = null;
    
    public VOOSMPSphericalVideoViewImpl(Context context){
    	if(context != null){
    		mContext = context;
    		mSphericalImpl = voSphericalVideoViewImpl.createFromContext(mContext);
        }
    	if(mSphericalImpl == null){
    		if(voLog.enablePrintLog()){
    			voLog.i(TAG, "failed to create instance of voSphericalVideoViewImpl");
    		}
    	}
    }
    
    @Override
    public float[] getRotation()
	{
        if(mSphericalImpl == null){
        	if(voLog.enablePrintLog()){
    			voLog.i(TAG, "mSphericalImpl is null");
    		}
        	return null;
        }
		// The array is read in rows of four, and only the upper-left 3x3 block is used as the
		// sensor rotation.
		float[] sensorMatrix = mSphericalImpl.getLastHeadView();
		
        // Wrap the touch heading
        if ( mTouchHeading >= 360 ) {
            mTouchHeading -= 360;
        } else if ( mTouchHeading <= -360 ) {
            mTouchHeading += 360;
        }
        
        Matrix3x3d sMat = new Matrix3x3d(sensorMatrix[0], sensorMatrix[1], sensorMatrix[2],
        							sensorMatrix[4], sensorMatrix[5], sensorMatrix[6],
        							sensorMatrix[8], sensorMatrix[9], sensorMatrix[10]);
        
        // update mSensorAngleY
        Vector3d xv = new Vector3d(sensorMatrix[0], sensorMatrix[4], sensorMatrix[8]);	// camera x-axis direction
        
        Vector3d cam = new Vector3d(0,0,1);		// camera out direction
        Vector3d up = new Vector3d(0,1,0);
        Vector3d top = new Vector3d(0,0,1);
        // Its start value is replaced by whichever cross product runs below.
        Vector3d right = new Vector3d(1,0,0); 	// Y-axis
     
        // transform out direction to horizon coordinate system
        Matrix3x3d.mult(sMat, cam, cam);
     
        // Crossing the view direction with world up gives a horizontal axis. If the two are parallel
        // (camera straight up or down), the product is zero, so the other up vector is used.
        if(!cam.sameValues(new Vector3d(0, 0, cam.z))){
        	Vector3d.cross(cam, top, right);
        }else{
        	Vector3d.cross(up, cam, right);
        }
        
        right.normalize();// Y-axis unit vector
        
        double cosVal = 0;
        // Guards against dividing by zero when either vector has length 0.
        if(xv.length() * right.length() != 0){
        	cosVal = Vector3d.dot(xv,right)/(xv.length() * right.length());
        }else{
        	cosVal = Vector3d.dot(xv,right);
        }
        // The cosine is clamped into [-1,1], because rounding can push it just outside and acos
        // would then give NaN.
        mSensorAngleY = (float) Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosVal))));
        // Replaces xv with right × xv. If that vector points more than 90 degrees away from the
        // view direction, the sensor angle takes a negative sign.
        Vector3d.cross(right, xv, xv);
        double angleToView = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, Vector3d.dot(xv, cam))))); 
        if(angleToView > 90){
        	mSensorAngleY = -mSensorAngleY;
        }
        
		/**
		 * final rotation matrix is the final rotation of camera from horizontal plane:
		 * tMatZ*tMatX (touch info) multiplied by sMat (sensor info)
		 **/
        double ux = right.x;
        double vx = right.y;
        double wx = right.z;
        // With a level view (cam.z = 0), angleToTop is 90-5 = 85 and angleToBot is -90+5 = -85, so
        // the pitch is kept in [-85, 85]. The clamped value is stored, so later deltas start from
        // it.
        double angleToTop = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cam.z)))) - 5;
        double angleToBot = Math.toDegrees(-Math.acos(Math.max(-1, Math.min(1, -cam.z)))) + 5;
        if( mTouchPitch > angleToTop) mTouchPitch = (float)angleToTop;
        else if (mTouchPitch < angleToBot ) mTouchPitch = (float)angleToBot;
        
        // rotate around the Y-axis unit vector (cast to the X-axis under horizon system)
        double tSinX = Math.sin( Math.toRadians( mTouchPitch ) );
        double tCosX = Math.cos( Math.toRadians( mTouchPitch ) );
        
        // Axis-angle rotation by mTouchPitch about the unit axis (ux,vx,wx).
        Matrix3x3d tMatX = new Matrix3x3d(	ux*ux+(1-ux*ux)*tCosX, ux*vx*(1-tCosX)-wx*tSinX, ux*wx*(1-tCosX)+vx*tSinX,
        								ux*vx*(1-tCosX)+wx*tSinX, vx*vx+(1-vx*vx)*tCosX, vx*wx*(1-tCosX)-ux*tSinX,
        								ux*wx*(1-tCosX)-vx*tSinX, vx*wx*(1-tCosX)+ux*tSinX, wx*wx+(1-wx*wx)*tCosX);
        
        double tSinZ = Math.sin( Math.toRadians( mTouchHeading ) );
        double tCosZ = Math.cos( Math.toRadians( mTouchHeading ) );

        // rotate around the Z-axis         
        Matrix3x3d tMatZ = new Matrix3x3d(tCosZ, -tSinZ, 0, tSinZ, tCosZ, 0, 0, 0, 1);
        
        Matrix3x3d rotateMatrix = new Matrix3x3d();
        rotateMatrix.setIdentity();
        
        // The result is tMatZ·tMatX·sMat: the sensor rotation, then the pitch tilt, then the
        // heading turn.
        Matrix3x3d.mult(tMatZ, tMatX, rotateMatrix);
        Matrix3x3d.mult(rotateMatrix, sMat, rotateMatrix);
        
        return rotateMatrix.getArrayF();
	}
    
    @Override
    public float getFOV()
    {
        return mFOV;
    }
    
    /**
     * Starts the sensor.
     */
    public void start(){
        if(mSphericalImpl == null){
        	if(voLog.enablePrintLog()){
    			voLog.i(TAG, "mSphericalImpl is null");
    		}
        	return;
        }
        if(voLog.enablePrintLog()){
			voLog.i(TAG, "sensor start");
		}
        mSphericalImpl.startTracking();
    }


    /**
     * Stops the sensor.
     */
    public void stop(){
        if(mSphericalImpl == null){
        	if(voLog.enablePrintLog()){
    			voLog.i(TAG, "mSphericalImpl is null");
    		}
        	return;
        }
        if(voLog.enablePrintLog()){
			voLog.i(TAG, "sensor stop");
		}
        mSphericalImpl.stopTracking();
    }
    
	public void setTouchPitch(float pitch) {
		// Adds a delta, not an absolute angle; getRotation clamps the total.
		mTouchPitch += pitch;
	}

	@Deprecated
	public void setTouchRoll(float roll) {
		mTouchRoll = roll;
	}

	public void setTouchHeading(float heading) {
		// Adds a delta; getRotation wraps the total.
		mTouchHeading += heading;
	}
	
	public void setFOV(float FOV) {
		// Stored as given, with no clamping to minFOV or maxFOV.
		mFOV = FOV;
	}
	
	public float getSensorRoll() {
		// Returns the value of mSensorAngleY from the last getRotation call.
		return mSensorAngleY;
	}
	
	
}
