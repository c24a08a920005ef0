package javax.microedition.m3g;

/**
 * Stand-in for the JSR-184 M3G API class of the same name (no registry serves M3G): a 4x4
 * matrix, row-major as M3G's get/set give it, with real arithmetic. Each post operation
 * multiplies the new matrix on the right (M = M * N), as in M3G.
 */
public class Transform {

    private final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
        }
    }

    public void set(Transform t) {
        System.arraycopy(t.m, 0, m, 0, 16);
    }

    public void get(float[] matrix) {
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    public void postMultiply(Transform t) {
        post(t.m);
    }

    public void postTranslate(float tx, float ty, float tz) {
        post(new float[] {
                1, 0, 0, tx,
                0, 1, 0, ty,
                0, 0, 1, tz,
                0, 0, 0, 1 });
    }

    public void postScale(float sx, float sy, float sz) {
        post(new float[] {
                sx, 0, 0, 0,
                0, sy, 0, 0,
                0, 0, sz, 0,
                0, 0, 0, 1 });
    }

    /**
     * Rotation by angle degrees about the axis (ax, ay, az), counter-clockwise looking down the
     * axis towards the origin. The axis need not be unit length; a zero axis rotates nothing.
     */
    public void postRotate(float angle, float ax, float ay, float az) {
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (len == 0.0f) {
            return;
        }
        float x = ax / len;
        float y = ay / len;
        float z = az / len;
        double rad = Math.toRadians(angle);
        float c = (float) Math.cos(rad);
        float s = (float) Math.sin(rad);
        float t = 1.0f - c;
        post(new float[] {
                t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
                t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
                t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
                0, 0, 0, 1 });
    }

    private void post(float[] n) {
        float[] r = new float[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                r[i * 4 + j] = m[i * 4] * n[j] + m[i * 4 + 1] * n[4 + j]
                        + m[i * 4 + 2] * n[8 + j] + m[i * 4 + 3] * n[12 + j];
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }

}
