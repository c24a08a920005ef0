/**
 * AiCar races the route by itself. Each step it steers for a point ahead on the route, kept in its
 * own lane, and holds a target speed: a share of its top speed set by its skill, less where the
 * route turns ahead.
 */
public final class AiCar
        extends Car {

    /**
     * How far ahead (in route pieces) the car aims.
     */
    private static final float AIM = 0.7f;

    /**
     * How far ahead it looks for a turn to slow down for.
     */
    private static final float LOOK = 1.3f;

    /**
     * The share of the target speed kept through a turn.
     */
    private static final float CORNER = 0.6f;

    public AiCar(Assets a, String path, int index, Track t, int setup) {
        super(a, path, index, t, setup);
    }

    /**
     * Cars 1, 2, 3... keep to the middle, then 0.8 left, then 0.8 right of it, and so on.
     */
    private float lane() {
        return ((index + 2) % 3 - 1) * 0.8f;
    }

    public final void think(float dt) {
        if (crashed || finished) {
            return;
        }
        float aim = routePos + AIM;
        double rad = Math.toRadians(track.headingAt(aim));
        // Left of the route's heading is (cos, -sin).
        float tx = track.routeX(aim) + lane() * (float) Math.cos(rad);
        float ty = track.routeY(aim) - lane() * (float) Math.sin(rad);
        float dx = tx - body.x;
        float dy = ty - body.y;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 0.001f) {
            return;
        }
        double yaw = Math.toRadians(body.yaw);
        float s = (float) Math.sin(yaw);
        float c = (float) Math.cos(yaw);
        // The target's share to the left of the heading and ahead along it.
        float left = (dx * c - dy * s) / len;
        float ahead = (dx * s + dy * c) / len;
        if (ahead < 0.0f) {
            left = left < 0.0f ? -1.0f : 1.0f;
        }
        float lock = left * 3.0f;
        if (lock > 1.0f) {
            lock = 1.0f;
        } else if (lock < -1.0f) {
            lock = -1.0f;
        }
        if (lock > 0.0f) {
            steerLeft(dt * lock);
        } else if (lock < 0.0f) {
            steerRight(-dt * lock);
        }

        float share = 0.7f + 0.1f * skill;
        float target = maxSpeed() * (share > 1.0f ? 1.0f : share);
        if (track.headingAt(routePos + LOOK) != track.headingAt(routePos) || ahead < 0.7f) {
            target *= CORNER;
        }
        if (body.speed < target) {
            accelerate(dt);
        } else if (body.speed > target + 1.0f) {
            brake(dt);
        }
    }

}// end class AiCar
