import java.io.IOException;
import java.io.InputStream;

/**
 * Car is one racer: its body in the world, its handling and its progress round the track. The
 * player's car is driven by RaceScreen's input calls; AiCar drives itself in think().
 * <p>
 * A step runs move (inputs, grip and drag, then position), resolve (speeds along and across the
 * heading), collide, constrain (leaving the road crashes the car), and then advance (progress and
 * laps) or, while crashed, recover (the car stops, is put back on the road where it left it, and
 * drives on after a short ghost time).
 * <p>
 * A car file (/cars/cN) holds, in StreamReader formats: readString model, readString texture
 * (under /models/ and /tex/), then readInt top speed, acceleration and braking (hundredths of a
 * unit a second, and a second squared), readInt turn rate (degrees a second at full lock) and
 * readInt grip (hundredths: the share of sideways slide taken out a second). Each setup level adds
 * 5% to the top speed and acceleration. Models are loaded when first drawn or by reload.
 */
public class Car {

    /**
     * Body radius for collisions.
     */
    public static final float RADIUS = 0.7f;

    /**
     * Seconds a crashed car slides before it is put back on the road.
     */
    public static final float CRASH_TIME = 1.0f;

    /**
     * Seconds a put-back car stays a ghost (no collisions) before it drives on.
     */
    public static final float RESPAWN_TIME = 1.0f;

    /**
     * How much later than the car it gives way to a car is put back (less one step).
     */
    public static final float GIVE_WAY_TIME = 0.5f;

    private static final float DRAG = 0.15f;
    private static final float REVERSE_SHARE = 0.3f;
    private static final float RESTITUTION = 0.5f;
    private static final float EYE_HEIGHT = 0.5f;

    public Entity body = new Entity();
    public int lap = 0;
    public boolean finished = false;
    public boolean crashed = false;
    public Model3D cockpit = null;

    /**
     * Race time in ms, counted by tick until the car finishes.
     */
    public int raceTime = 0;

    protected Track track = null;
    protected int index = 0;
    protected int skill = 0;

    /**
     * The route point (see Track) the car was last located at on the road.
     */
    protected float routePos = 0.0f;

    /**
     * Route pieces covered since the start line, unwrapped: a lap is counted each time it passes
     * a whole multiple of the route's length.
     */
    protected float progress = 0.0f;

    private float maxSpeed = 0.0f;
    private float acceleration = 0.0f;
    private float braking = 0.0f;
    private float turnRate = 0.0f;
    private float grip = 0.0f;

    private String modelName = null;
    private String textureName = null;
    private Assets assets = null;
    private Model3D model = null;
    private boolean dirty = true;

    private float vx = 0.0f;
    private float vy = 0.0f;
    private float steer = 0.0f;
    private float tilt = 0.0f;
    private float throttle = 0.0f;
    private float brakeTime = 0.0f;
    private float boundX = 0.0f;
    private float boundY = 0.0f;
    private float crashTimer = 0.0f;
    private boolean respawning = false;

    public Car(Assets a, String path, int index, Track t, int setup) {
        assets = a;
        track = t;
        this.index = index;
        try {
            InputStream is = ResourceLoader.open(path);
            modelName = StreamReader.readString(is);
            textureName = StreamReader.readString(is);
            maxSpeed = StreamReader.readInt(is) / 100.0f;
            acceleration = StreamReader.readInt(is) / 100.0f;
            braking = StreamReader.readInt(is) / 100.0f;
            turnRate = StreamReader.readInt(is);
            grip = StreamReader.readInt(is) / 100.0f;
            is.close();
        } catch (IOException e) {
            throw new RuntimeException(path + ": " + e.getMessage());
        }
        maxSpeed *= 1.0f + 0.05f * setup;
        acceleration *= 1.0f + 0.05f * setup;
    }

    public void setSkill(int skill) {
        this.skill = skill;
    }

    /**
     * Puts the car on the grid behind the start line at (x, y, z): two abreast (one car alone
     * sits in the middle), rows 1.8 apart, facing along the route.
     */
    public void placeAt(float x, float y, float z, GameState config) {
        int heading = track.headingAt(0.0f);
        double rad = Math.toRadians(heading);
        float fx = (float) Math.sin(rad);
        float fy = (float) Math.cos(rad);
        float back = 0.8f + (index / 2) * 1.8f;
        float side = config.carCount > 1 ? (index % 2 == 0 ? 1.0f : -1.0f) : 0.0f;
        // Left of the heading is (fy, -fx).
        body.x = x - fx * back + fy * side;
        body.y = y - fy * back - fx * side;
        body.z = z;
        body.yaw = heading;
        body.speed = 0.0f;
        body.lateralSpeed = 0.0f;
        body.reversing = false;
        vx = 0.0f;
        vy = 0.0f;
        lap = 0;
        raceTime = 0;
        finished = false;
        crashed = false;
        respawning = false;
        crashTimer = 0.0f;
        routePos = track.locate(body.x, body.y, -1);
        // Behind the line the route point is near the end of the loop: progress starts just
        // below 0, so the first lap is counted a whole loop later.
        progress = routePos > track.length() / 2.0f ? routePos - track.length() : routePos;
        updateBounds(0.0f);
    }

    /**
     * Only a replay car plays a race back; GameState never starts one.
     */
    public void initReplay() {
    }

    public void beginReplay() {
    }

    /**
     * The player's car takes its inputs from RaceScreen; AiCar decides its own here.
     */
    public void think(float dt) {
    }

    /**
     * Steering for amount seconds at full lock; applied in move, scaled by speed.
     */
    public final void steerLeft(float amount) {
        steer += amount;
    }

    public final void steerRight(float amount) {
        steer -= amount;
    }

    /**
     * Tilt steering: a lock from 0 to 1 held through the next move.
     */
    public final void tiltLeft(float amount) {
        tilt = amount;
    }

    public final void tiltRight(float amount) {
        tilt = -amount;
    }

    public final void accelerate(float dt) {
        throttle += dt;
    }

    public final void brake(float dt) {
        brakeTime += dt;
    }

    /**
     * One step of driving: steering turns the heading (less at low speed, the other way when
     * rolling back), throttle and brake change the speed along it (braking when stopped reverses),
     * drag slows the car and grip takes out the sideways slide; then the car moves. A crashed car
     * ignores its inputs and slides to a stop; a finished one brakes to a stop.
     */
    public final void move(float dt) {
        if (dt > 0.0f) {
            float forward = vx * sin() + vy * cos();
            if (!crashed) {
                float lock = forward / (0.25f * maxSpeed);
                if (lock > 1.0f) {
                    lock = 1.0f;
                } else if (lock < -1.0f) {
                    lock = -1.0f;
                }
                body.yaw += turnRate * (steer + tilt * dt) * lock;
                while (body.yaw >= 360.0f) {
                    body.yaw -= 360.0f;
                }
                while (body.yaw < 0.0f) {
                    body.yaw += 360.0f;
                }
            }
            float s = sin();
            float c = cos();
            // Along the heading (s, c) and across it to the left (c, -s).
            forward = vx * s + vy * c;
            float side = vx * c - vy * s;
            if (crashed) {
                float keep = 1.0f - 3.0f * dt;
                keep = keep < 0.0f ? 0.0f : keep;
                forward *= keep;
                side *= keep;
            } else {
                if (throttle > 0.0f && forward < maxSpeed) {
                    forward += acceleration * throttle;
                    if (forward > maxSpeed) {
                        forward = maxSpeed;
                    }
                }
                if (finished) {
                    brakeTime += dt;
                }
                if (brakeTime > 0.0f) {
                    if (forward > 0.0f) {
                        forward -= braking * brakeTime;
                        if (forward < 0.0f) {
                            forward = 0.0f;
                        }
                    } else if (!finished) {
                        forward -= 0.5f * acceleration * brakeTime;
                        if (forward < -REVERSE_SHARE * maxSpeed) {
                            forward = -REVERSE_SHARE * maxSpeed;
                        }
                    }
                }
                forward -= forward * DRAG * dt;
                float bite = grip * dt;
                side -= side * (bite > 1.0f ? 1.0f : bite);
            }
            vx = forward * s + side * c;
            vy = forward * c - side * s;
            body.x += vx * dt;
            body.y += vy * dt;
        }
        steer = 0.0f;
        tilt = 0.0f;
        throttle = 0.0f;
        brakeTime = 0.0f;
    }

    private float sin() {
        return (float) Math.sin(Math.toRadians(body.yaw));
    }

    private float cos() {
        return (float) Math.cos(Math.toRadians(body.yaw));
    }

    /**
     * Works out the body's speeds along and across its heading from the car's velocity.
     */
    public final void resolve(float dt) {
        float s = sin();
        float c = cos();
        body.speed = vx * s + vy * c;
        body.lateralSpeed = vx * c - vy * s;
        body.reversing = body.speed < -0.01f;
    }

    /**
     * The collision circle follows the body.
     */
    public final void updateBounds(float dt) {
        boundX = body.x;
        boundY = body.y;
    }

    /**
     * True when the two cars' circles overlap (a respawning car touches nothing). Both are pushed
     * apart along the line between them, and trade the speed with which they close on each other,
     * losing half of it. Both passes (first or not) do this: RaceScreen's first pass sees only car
     * 0's moved circle, so a car driving into another is found by the second.
     */
    public boolean collide(Car other, boolean first) {
        if (respawning || other.respawning) {
            return false;
        }
        float dx = other.boundX - boundX;
        float dy = other.boundY - boundY;
        float reach = 2.0f * RADIUS;
        float d2 = dx * dx + dy * dy;
        // Cars just pushed apart touch: a thousandth of overlap is not a contact.
        if (d2 >= (reach - 0.001f) * (reach - 0.001f)) {
            return false;
        }
        float d = (float) Math.sqrt(d2);
        float nx = 1.0f;
        float ny = 0.0f;
        if (d > 0.0001f) {
            nx = dx / d;
            ny = dy / d;
        }
        float push = (reach - d) / 2.0f;
        body.x -= nx * push;
        body.y -= ny * push;
        boundX -= nx * push;
        boundY -= ny * push;
        other.body.x += nx * push;
        other.body.y += ny * push;
        other.boundX += nx * push;
        other.boundY += ny * push;
        float closing = (other.vx - vx) * nx + (other.vy - vy) * ny;
        if (closing < 0.0f) {
            float j = -(1.0f + RESTITUTION) * closing / 2.0f;
            vx -= j * nx;
            vy -= j * ny;
            other.vx += j * nx;
            other.vy += j * ny;
        }
        return true;
    }

    /**
     * Keeps the body on the ground, and crashes the car when it is further than Track.ROAD_HALF
     * from the route: it loses most of its speed and recovers instead of advancing.
     */
    public final void constrain(float dt) {
        body.z = track.heightAt(body.x, body.y);
        if (crashed) {
            return;
        }
        float s = track.locate(body.x, body.y, (int) routePos);
        float dx = body.x - track.routeX(s);
        float dy = body.y - track.routeY(s);
        if (dx * dx + dy * dy > Track.ROAD_HALF * Track.ROAD_HALF) {
            crashed = true;
            respawning = false;
            crashTimer = 0.0f;
            vx *= 0.3f;
            vy *= 0.3f;
        }
    }

    /**
     * Moves the car's route point on to where it is now, and counts a lap each time its progress
     * passes another whole loop. Driving backwards takes progress back, so laps must be won again.
     */
    public final void advance(float dt) {
        int n = track.length();
        float s = track.locate(body.x, body.y, (int) routePos);
        float delta = s - routePos;
        if (delta > n / 2.0f) {
            delta -= n;
        } else if (delta < -n / 2.0f) {
            delta += n;
        }
        progress += delta;
        routePos = s;
        if (progress >= (lap + 1) * n) {
            lap++;
        }
    }

    /**
     * A crashed car slides for CRASH_TIME, is then put back on the road at its last route point,
     * facing along the route and standing still, and is a ghost for RESPAWN_TIME; then it drives
     * on.
     */
    public final void recover(float dt) {
        crashTimer += dt;
        if (!respawning) {
            if (crashTimer >= CRASH_TIME) {
                body.x = track.routeX(routePos);
                body.y = track.routeY(routePos);
                body.z = track.heightAt(body.x, body.y);
                body.yaw = track.headingAt(routePos);
                vx = 0.0f;
                vy = 0.0f;
                resolve(dt);
                updateBounds(dt);
                respawning = true;
                crashTimer = 0.0f;
            }
        } else if (crashTimer >= RESPAWN_TIME) {
            respawning = false;
            crashed = false;
            crashTimer = 0.0f;
        }
    }

    public final boolean isRespawning() {
        return respawning;
    }

    /**
     * Holds a crashed car back so it is put back at least GIVE_WAY_TIME after the car it gives
     * way to.
     */
    public final void giveWay() {
        if (!respawning && crashTimer > CRASH_TIME - GIVE_WAY_TIME) {
            crashTimer = CRASH_TIME - GIVE_WAY_TIME;
        }
    }

    /**
     * Counts race time until the car finishes.
     */
    public final void tick(int ms, GameState config) {
        if (!finished) {
            raceTime += ms;
        }
    }

    public final void finish() {
        finished = true;
    }

    /**
     * The car's engine figures (its top speed).
     */
    public final Car engine() {
        return this;
    }

    public final float maxSpeed() {
        return maxSpeed;
    }

    /**
     * Puts the cockpit at the driver's eye, facing the car's heading.
     */
    public final void prepareCockpit() {
        ensureModels();
        cockpit.translate(body.x, body.y, body.z - EYE_HEIGHT);
        cockpit.rotate(-body.yaw, 0.0f, 0.0f, 1.0f);
    }

    public final void render(Renderer r, CameraBase cam) {
        ensureModels();
        model.translate(body.x, body.y, body.z);
        model.rotate(-body.yaw, 0.0f, 0.0f, 1.0f);
        r.draw(model, cam);
    }

    private void ensureModels() {
        if (dirty || model == null) {
            reload(assets);
        }
    }

    /**
     * Marks the models to be loaded again (the quality or lighting changed).
     */
    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Loads the car and cockpit models when they are marked dirty or not loaded yet.
     */
    public final void reload(Assets a) {
        if (!dirty && model != null) {
            return;
        }
        assets = a;
        model = a.load("/models/" + modelName, "/tex/" + textureName);
        cockpit = a.load("/models/" + modelName, "/tex/" + textureName);
        dirty = false;
    }

}// end class Car
