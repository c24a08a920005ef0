/**
 * Triangle is one face of the terrain: three corners (x, y on the ground, z the height, -Z up) and
 * the plane through them.
 */
public final class Triangle {

    private float[] v = null;
    private Plane plane = null;

    public Triangle(float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2) {
        v = new float[] { x0, y0, z0, x1, y1, z1, x2, y2, z2 };
        // The normal is the cross product of two edges; d puts the first corner on the plane.
        float ux = x1 - x0;
        float uy = y1 - y0;
        float uz = z1 - z0;
        float wx = x2 - x0;
        float wy = y2 - y0;
        float wz = z2 - z0;
        float a = uy * wz - uz * wy;
        float b = uz * wx - ux * wz;
        float c = ux * wy - uy * wx;
        plane = DrawingUtil.planes.plane(a, b, c, -(a * x0 + b * y0 + c * z0));
    }

    /**
     * True when the ground point (x, y) lies inside the triangle seen from above, edges included.
     */
    public final boolean contains(float x, float y) {
        float e0 = edge(0, 3, x, y);
        float e1 = edge(3, 6, x, y);
        float e2 = edge(6, 0, x, y);
        return (e0 >= 0.0f && e1 >= 0.0f && e2 >= 0.0f) || (e0 <= 0.0f && e1 <= 0.0f && e2 <= 0.0f);
    }

    /**
     * Which side of the edge from corner i to corner j the point is on (the sign of the cross
     * product).
     */
    private float edge(int i, int j, float x, float y) {
        return (v[j] - v[i]) * (y - v[i + 1]) - (v[j + 1] - v[i + 1]) * (x - v[i]);
    }

    public final Plane plane() {
        return plane;
    }

    public final float heightAt(float x, float y) {
        return plane.heightAt(x, y);
    }

}// end class Triangle
