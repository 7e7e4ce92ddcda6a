/*
 * Row-major 3x3 double matrix with matrix and vector products and a float copy of its values.
 */
package com.telvinex.OSMPSensor;

/**
 * A 3x3 matrix of doubles, kept row-major.
 */
public class Matrix3x3d {
    /**
     * Index is 3*row+col; a new matrix from the empty constructor starts all zero, not as the
     * identity.
     */
    private final double[] m = new double[9];

    public Matrix3x3d() {
    }

    public Matrix3x3d(double m00, double m01, double m02,
                      double m10, double m11, double m12,
                      double m20, double m21, double m22) {
        m[0] = m00; m[1] = m01; m[2] = m02;
        m[3] = m10; m[4] = m11; m[5] = m12;
        m[6] = m20; m[7] = m21; m[8] = m22;
    }

    public void setIdentity() {
        m[0] = 1; m[1] = 0; m[2] = 0;
        m[3] = 0; m[4] = 1; m[5] = 0;
        m[6] = 0; m[7] = 0; m[8] = 1;
    }

    /** result = a * b; result may be a or b. */
    public static void mult(Matrix3x3d a, Matrix3x3d b, Matrix3x3d result) {
        // Products go into a scratch array first, so result can be a or b without overwriting
        // inputs that are still needed.
        double[] r = new double[9];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // Row i of a times column j of b. For example, with a as the identity, r[1] =
                // 1*b.m[1] + 0*b.m[4] + 0*b.m[7] = b.m[1].
                r[3 * i + j] = a.m[3 * i] * b.m[j] + a.m[3 * i + 1] * b.m[3 + j] + a.m[3 * i + 2] * b.m[6 + j];
            }
        }
        System.arraycopy(r, 0, result.m, 0, 9);
    }

    /** result = a * v; result may be v. */
    public static void mult(Matrix3x3d a, Vector3d v, Vector3d result) {
        double rx = a.m[0] * v.x + a.m[1] * v.y + a.m[2] * v.z;
        double ry = a.m[3] * v.x + a.m[4] * v.y + a.m[5] * v.z;
        double rz = a.m[6] * v.x + a.m[7] * v.y + a.m[8] * v.z;
        result.x = rx;
        result.y = ry;
        result.z = rz;
    }

    /** The 9 values as floats, row-major. */
    public float[] getArrayF() {
        float[] f = new float[9];
        for (int i = 0; i < 9; i++) {
            f[i] = (float) m[i];
        }
        return f;
    }
}
