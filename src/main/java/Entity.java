/**
 * Entity is a car's body in the race world: its position (X and Y on the ground, -Z up), its
 * heading (yaw in degrees; yaw 0 faces +Y, 90 faces +X, and a growing yaw turns left) and its
 * speeds along and across that heading, which Car works out each step.
 */
public final class Entity {

    public float x = 0.0f;
    public float y = 0.0f;
    public float z = 0.0f;
    public float yaw = 0.0f;

    /**
     * Speed along the heading in units a second; negative when rolling backwards.
     */
    public float speed = 0.0f;

    /**
     * Sliding speed across the heading, positive to the left.
     */
    public float lateralSpeed = 0.0f;

    public boolean reversing = false;

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    public final float getZ() {
        return z;
    }

    public final float getYaw() {
        return yaw;
    }

}// end class Entity
