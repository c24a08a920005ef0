import javax.microedition.m3g.Transform;

/**
 * CameraBase is a race camera: the view transform it builds each frame around the car it is
 * attached to, and the point it looks at. The race world has X and Y on the ground and -Z up.
 * eyeYaw is the camera's heading (the car's yaw convention), pitch is negative looking down, and
 * heightOffset moves the eye along Z (negative lifts).
 */
public abstract class CameraBase {

    public Transform matrix = new Transform();

    public Vector3 lookVector = new Vector3(0.0f, 0.0f, 0.0f);

    public float heightOffset = 0.0f;
    public float pitch = 0.0f;
    public float distance = 0.0f;
    public float eyeYaw = 0.0f;

    /**
     * Screen roll in degrees from the device tilt (applyTilt); the sky turns with it.
     */
    public float roll = 0.0f;

    protected Entity target = null;

    private boolean homeSaved = false;
    private float homeHeightOffset = 0.0f;
    private float homePitch = 0.0f;
    private float homeDistance = 0.0f;

    /**
     * Builds matrix and lookVector for this frame around the car.
     */
    public abstract void update(Entity car, float dt);

    public final void attach(Entity car) {
        target = car;
        eyeYaw = car.getYaw();
    }

    /**
     * Back to the starting pose. The first reset remembers the pose the subclass set up in its
     * constructor; later resets return to it.
     */
    public final void reset() {
        if (!homeSaved) {
            homeHeightOffset = heightOffset;
            homePitch = pitch;
            homeDistance = distance;
            homeSaved = true;
        }
        heightOffset = homeHeightOffset;
        pitch = homePitch;
        distance = homeDistance;
        eyeYaw = 0.0f;
        roll = 0.0f;
        matrix.setIdentity();
    }

    public final float getYaw() {
        return eyeYaw;
    }

    public final float getPitch() {
        return pitch;
    }

    public final float getDistance() {
        return distance;
    }

    /**
     * The eye's height: the negated Z of the matrix's translation.
     */
    public final float getHeight() {
        float[] m = new float[16];
        matrix.get(m);
        return -m[11];
    }

    /**
     * Rolls the view with the device tilt: side tilt (0 to 1000 and beyond) gives up to 15
     * degrees. The roll is applied on top of the matrix update() built.
     */
    public final void applyTilt(int forward, int side) {
        roll = side / 1000.0f * 15.0f;
        if (roll > 15.0f) {
            roll = 15.0f;
        } else if (roll < -15.0f) {
            roll = -15.0f;
        }
        if (roll != 0.0f) {
            matrix.postRotate(roll, 0.0f, 0.0f, 1.0f);
        }
    }

    /**
     * True for a camera inside the car, where the cockpit is drawn instead of the car.
     */
    public boolean isInCar() {
        return false;
    }

}// end class CameraBase
