/**
 * OrbitCamera swings round the car to sit behind it: its heading follows the car's yaw with a lag,
 * at a fixed distance and pitch, so the view turns a little after the car does.
 */
public final class OrbitCamera extends CameraBase {

    /**
     * The share of the heading gap closed per second.
     */
    private static final float SWING = 4.0f;

    public OrbitCamera() {
        pitch = -15.0f;
        distance = 3.0f;
        heightOffset = -0.6f;
    }

    public final void update(Entity p, float dt) {
        // The gap is taken the short way round, so 350 to 10 swings 20 degrees, not 340.
        float gap = p.getYaw() - eyeYaw;
        while (gap > 180.0f) {
            gap -= 360.0f;
        }
        while (gap < -180.0f) {
            gap += 360.0f;
        }
        float step = SWING * dt;
        if (step > 1.0f) {
            step = 1.0f;
        }
        eyeYaw += gap * step;
        if (eyeYaw >= 360.0f) {
            eyeYaw -= 360.0f;
        } else if (eyeYaw < 0.0f) {
            eyeYaw += 360.0f;
        }

        // Behind the car along the eye heading, raised by the pitch and heightOffset (-Z is up).
        double yawRad = Math.toRadians(eyeYaw);
        double pitchRad = Math.toRadians(pitch);
        float flat = distance * (float) Math.cos(pitchRad);
        float[] eye = new float[] {
                p.getX() - flat * (float) Math.sin(yawRad),
                p.getY() - flat * (float) Math.cos(yawRad),
                p.getZ() + distance * (float) Math.sin(pitchRad) + heightOffset };

        matrix.setIdentity();
        matrix.postTranslate(eye[0], eye[1], eye[2]);
        lookVector.lookAt(eye, -eyeYaw, 0.0f);
        // The same rotation order as ChaseCamera: yaw about Z, pitch about X, then screen roll.
        matrix.postRotate(180.0f - eyeYaw, 0.0f, 0.0f, 1.0f);
        matrix.postRotate(270.0f + pitch, 1.0f, 0.0f, 0.0f);
        matrix.postRotate(Settings.getRotation(), 0.0f, 0.0f, 1.0f);
    }

}// end class OrbitCamera
