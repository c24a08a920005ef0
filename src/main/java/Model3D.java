import javax.microedition.m3g.Transform;

/**
 * Model3D is a loaded model with a position, a rotation and a scale. Its transform is always
 * position * rotation * scale.
 */
public class Model3D
        extends SceneObject {

    private float x = 0.0f;
    private float y = 0.0f;
    private float z = 0.0f;
    private Transform rotation = new Transform();
    private float sx = 1.0f;
    private float sy = 1.0f;
    private float sz = 1.0f;

    /**
     * Sets the position.
     */
    public final void translate(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        update();
    }

    /**
     * Sets the rotation to angle degrees about the axis.
     */
    public final void rotate(float angle, float ax, float ay, float az) {
        rotation.setIdentity();
        rotation.postRotate(angle, ax, ay, az);
        update();
    }

    /**
     * Adds a rotation of angle degrees about the axis after the current one.
     */
    public final void rotateAround(float angle, float ax, float ay, float az) {
        rotation.postRotate(angle, ax, ay, az);
        update();
    }

    public final void scale(float x, float y, float z) {
        sx = x;
        sy = y;
        sz = z;
        update();
    }

    private void update() {
        transform.setIdentity();
        transform.postTranslate(x, y, z);
        transform.postMultiply(rotation);
        transform.postScale(sx, sy, sz);
    }

}// end class Model3D
