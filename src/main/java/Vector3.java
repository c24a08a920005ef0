/**
 * Vector3 is a point or direction in the race world. X and Y are the ground, -Z is up. pitch turns
 * about the X axis and yaw about the Z axis, both counter-clockwise looking down the axis.
 */
public final class Vector3 {

    /**
     * How far ahead of the eye lookAt puts its point.
     */
    private static final float LOOK_AHEAD = 4.0f;

    private float x = 0.0f;
    private float y = 0.0f;
    private float z = 0.0f;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    public final float getZ() {
        return z;
    }

    /**
     * Turns the vector deg degrees about the X axis.
     */
    public final void pitch(float deg) {
        double rad = Math.toRadians(deg);
        float c = (float) Math.cos(rad);
        float s = (float) Math.sin(rad);
        float ny = y * c - z * s;
        z = y * s + z * c;
        y = ny;
    }

    /**
     * Turns the vector deg degrees about the Z axis: (0, 1, 0) turned by 90 is (-1, 0, 0).
     */
    public final void yaw(float deg) {
        double rad = Math.toRadians(deg);
        float c = (float) Math.cos(rad);
        float s = (float) Math.sin(rad);
        float nx = x * c - y * s;
        y = x * s + y * c;
        x = nx;
    }

    /**
     * Becomes the point LOOK_AHEAD units from pos along (0, 1, 0) pitched by pitch and then yawed
     * by yaw: the point an eye at pos with that direction looks at.
     */
    public final void lookAt(float[] pos, float yaw, float pitch) {
        x = 0.0f;
        y = 1.0f;
        z = 0.0f;
        pitch(pitch);
        yaw(yaw);
        x = pos[0] + LOOK_AHEAD * x;
        y = pos[1] + LOOK_AHEAD * y;
        z = pos[2] + LOOK_AHEAD * z;
    }

}// end class Vector3
