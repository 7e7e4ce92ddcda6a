/*
 * Mutable double 3-vector with cross and dot products, length, and in-place normalization.
 */
package com.telvinex.OSMPSensor;

/**
 * A 3D vector of doubles.
 */
public class Vector3d {
    public double x;
    public double y;
    public double z;

    public Vector3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** True when every component equals the other's exactly. */
    public boolean sameValues(Vector3d other) {
        // Exact == comparison: a NaN component never matches, and 0.0 matches -0.0.
        return x == other.x && y == other.y && z == other.z;
    }

    /** result = a x b; result may be a or b. */
    public static void cross(Vector3d a, Vector3d b, Vector3d result) {
        // Components go to locals before result is written, so result can be a or b; for example,
        // (1,0,0) x (0,1,0) gives (0,0,1).
        double rx = a.y * b.z - a.z * b.y;
        double ry = a.z * b.x - a.x * b.z;
        double rz = a.x * b.y - a.y * b.x;
        result.x = rx;
        result.y = ry;
        result.z = rz;
    }

    /** Scales to unit length; a zero vector stays as it is. */
    public void normalize() {
        double len = length();
        if (len != 0) {
            // For example, (3,0,4) has length 5 and becomes (0.6,0,0.8).
            x /= len;
            y /= len;
            z /= len;
        }
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public static double dot(Vector3d a, Vector3d b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }
}
