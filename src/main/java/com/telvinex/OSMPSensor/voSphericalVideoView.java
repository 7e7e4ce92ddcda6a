package com.telvinex.OSMPSensor;

/**
 * A view of a spherical video: the camera rotation and the field of view to render it with.
 */
public interface voSphericalVideoView {
    /** The camera rotation: 9 floats, a row-major 3x3 matrix. */
    float[] getRotation();

    /** The vertical field of view, in degrees. */
    float getFOV();
}
