package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPSensor.voSphericalVideoView;

/**
 * A spherical video view that also reports its current rotation and field of view.
 */
public interface VOOSMPSphericalVideoView extends voSphericalVideoView {
    /** Get yaw, pitch, roll
     */
    float[] getRotation();

    /** Get spherical video player's FOV
     */
    float getFOV();
}
