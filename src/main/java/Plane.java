/**
 * Plane is a*x + b*y + c*z + d = 0 in the race world, where x and y are the ground and z the
 * height (-Z up). DrawingUtil.planes hands out planes through plane().
 */
public final class Plane {

    public float a = 0.0f;
    public float b = 0.0f;
    public float c = 0.0f;
    public float d = 0.0f;

    public Plane(float a, float b, float c, float d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    /**
     * A new plane with these coefficients.
     */
    public final Plane plane(float a, float b, float c, float d) {
        return new Plane(a, b, c, d);
    }

    /**
     * The z of the plane above the ground point (x, y); 0 for an upright plane (c = 0).
     */
    public final float heightAt(float x, float y) {
        if (c == 0.0f) {
            return 0.0f;
        }
        return -(a * x + b * y + d) / c;
    }

}// end class Plane
