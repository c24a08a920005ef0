/*
 * Checks the race rules by building Track, Car, AiCar and RaceScreen objects directly, with no
 * emulator, and stepping them by a fixed frame of one sixteenth of a second. The lap tests place a
 * car on route positions and call advance after each move. The contact and crash tests call the
 * car's per-step methods by hand in a fixed order. The give-way test runs RaceScreen.update
 * itself. Terrain heights are checked against a hand-built one-triangle mesh and against a level's
 * hill.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * The race's rules through the real classes, without the emulator: laps along the route,
 * collisions, crash and recovery, giving way and the terrain heights.
 */
public class RaceRulesTest {

    /**
     * A 0.0625 second frame; the crash and respawn loops divide Car.CRASH_TIME and
     * Car.RESPAWN_TIME by it to count frames.
     */
    private static final float DT = 1.0f / 16.0f;

    /**
     * A bare GameState holding only the car count and a finish-order slot for each car.
     */
    private static GameState config(int cars) {
        GameState gs = new GameState();
        gs.carCount = cars;
        gs.finishOrder = new int[cars];
        return gs;
    }

    /**
     * Builds a player Car or an AiCar from that index's car resources, sets skill 1, and places it
     * at the track's start point, with the height taken from pointAt.
     */
    private static Car car(Track t, int index, boolean ai, GameState gs) {
        Car c = ai ? new AiCar(Assets.shared, "/cars/c" + index, index, t, 0)
                : new Car(Assets.shared, "/cars/c" + index, index, t, 0);
        c.setSkill(1);
        Vector3 p = t.pointAt(t.startX, t.startY);
        c.placeAt(p.getX(), p.getY(), p.getZ(), gs);
        return c;
    }

    /**
     * The distance from the car to the route point that locate finds nearest; zero means the car
     * sits on the route line.
     */
    private static float offRoute(Track t, Car c) {
        float s = t.locate(c.body.x, c.body.y, -1);
        float dx = c.body.x - t.routeX(s);
        float dy = c.body.y - t.routeY(s);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Test
    public void aLapIsCountedEachTimeTheCarGoesRoundTheRoute() {
        Track t = new Track(null, "/levels/l1", 0);
        Car c = car(t, 0, false, config(1));
        // The lap checks treat n route positions as one full round, so the line is crossed again
        // at n, 2n and so on.
        int n = t.length();
        // The grid is behind the line: creeping over it and back counts nothing.
        for (float s = -0.3f; s <= 0.3f; s += 0.1f) {
            moveTo(t, c, s);
        }
        for (float s = 0.3f; s >= -0.3f; s -= 0.1f) {
            moveTo(t, c, s);
        }
        assertEquals(0, c.lap);
        // Steps of 0.25 stop below n - 0.05, so the car never reaches the line; no position on the
        // way may count a lap.
        for (float s = -0.3f; s < n - 0.05f; s += 0.25f) {
            moveTo(t, c, s);
            assertEquals(0, c.lap);
        }
        // Passing n by 0.1 completes the first lap.
        moveTo(t, c, n + 0.1f);
        assertEquals(1, c.lap);
        // Backwards over the line and forwards again does not count the lap twice.
        moveTo(t, c, n - 0.2f);
        moveTo(t, c, n + 0.2f);
        assertEquals(1, c.lap);
        // A second round, stopping short of 2n, leaves the count at one.
        for (float s = n + 0.2f; s < 2 * n - 0.05f; s += 0.25f) {
            moveTo(t, c, s);
        }
        assertEquals(1, c.lap);
        moveTo(t, c, 2 * n + 0.1f);
        assertEquals(2, c.lap);
    }

    @Test
    public void drivingTheWrongWayRoundCountsNoLap() {
        Track t = new Track(null, "/levels/l3", 0);
        Car c = car(t, 0, false, config(1));
        // Route positions run negative, two and a half rounds backwards, crossing the line the
        // wrong way several times.
        for (float s = 0.0f; s > -2.5f * t.length(); s -= 0.25f) {
            moveTo(t, c, s);
        }
        assertEquals(0, c.lap);
    }

    /**
     * Puts the car on the route point at position s, leaving its speed and yaw alone, then runs
     * one advance frame, which is where the lap counting in these tests takes effect.
     */
    private static void moveTo(Track t, Car c, float s) {
        c.body.x = t.routeX(s);
        c.body.y = t.routeY(s);
        c.advance(DT);
    }

    @Test
    public void carsInContactArePushedApartAndTradeSpeed() {
        Track t = new Track(null, "/levels/l1", 0);
        GameState gs = config(2);
        Car a = car(t, 0, false, gs);
        Car b = car(t, 1, false, gs);
        // a drives into the back of b, which stands still on the same line.
        b.body.x = a.body.x + 1.0f;
        b.body.y = a.body.y;
        // A whole second of acceleration, a tiny move and a zero-time resolve give a a speed above
        // 1 before it touches b.
        a.accelerate(1.0f);
        a.move(0.001f);
        a.resolve(0.0f);
        float before = a.body.speed;
        assertTrue(before > 1.0f);
        // Bounds are refreshed before each collide call, both here and for the second pass.
        a.updateBounds(0.0f);
        b.updateBounds(0.0f);
        assertTrue(a.collide(b, true));
        a.resolve(0.0f);
        b.resolve(0.0f);
        // After the response the cars sit exactly two radii apart along X, and the speed a loses
        // is exactly the speed b gains.
        assertEquals(2 * Car.RADIUS, b.body.x - a.body.x, 0.001f);
        assertTrue(a.body.speed < before);
        assertTrue(b.body.speed > 0.0f);
        assertEquals(before, a.body.speed + b.body.speed, 0.001f);
        // Apart now: the second pass finds no contact.
        a.updateBounds(0.0f);
        b.updateBounds(0.0f);
        assertFalse(a.collide(b, false));
    }

    @Test
    public void leavingTheRoadCrashesAndTheCarIsPutBack() {
        Track t = new Track(null, "/levels/l1", 0);
        GameState gs = config(2);
        Car c = car(t, 0, false, gs);
        Car other = car(t, 1, false, gs);
        int lap = c.lap;
        // The grid faces +X along the bottom row; yaw 0 faces +Y, off the road onto the grass.
        c.body.yaw = 0.0f;
        // At most 60 frames, 3.75 seconds, of full throttle off the road.
        for (int i = 0; i < 60 && !c.crashed; i++) {
            c.accelerate(DT);
            c.move(DT);
            c.resolve(DT);
            c.constrain(DT);
        }
        assertTrue(c.crashed);
        assertTrue(offRoute(t, c) > Track.ROAD_HALF);
        // Inputs are ignored while crashed.
        float x = c.body.x;
        float y = c.body.y;
        // Runs one frame short of CRASH_TIME; respawning must not start yet, and the car must move
        // less than 2 units in x and y together.
        for (int i = 1; i < Car.CRASH_TIME / DT; i++) {
            c.accelerate(DT);
            c.move(DT);
            c.recover(DT);
            assertFalse(c.isRespawning());
        }
        assertTrue(Math.abs(c.body.y - y) + Math.abs(c.body.x - x) < 2.0f);
        // The frame that reaches CRASH_TIME starts the respawn: the car is back on the route,
        // stopped, facing the start heading, and still marked crashed.
        c.recover(DT);
        assertTrue(c.isRespawning());
        assertTrue(c.crashed);
        assertEquals(0.0f, offRoute(t, c), 0.001f);
        assertEquals(0.0f, c.body.speed, 0.0f);
        assertEquals(t.headingAt(0.0f), c.body.yaw, 0.0f);
        // A respawning car is a ghost.
        other.body.x = c.body.x;
        other.body.y = c.body.y;
        c.updateBounds(DT);
        other.updateBounds(DT);
        assertFalse(c.collide(other, true));
        // Every frame short of RESPAWN_TIME keeps the car crashed; the next frame clears both
        // crashed and respawning, and the lap count is unchanged.
        for (int i = 1; i < Car.RESPAWN_TIME / DT; i++) {
            c.recover(DT);
            assertTrue(c.crashed);
        }
        c.recover(DT);
        assertFalse(c.crashed);
        assertFalse(c.isRespawning());
        assertEquals(lap, c.lap);
    }

    @Test
    public void aCrashedCarGivesWayToTheOtherOne() {
        GameState gs = config(2);
        gs.track = new Track(null, "/levels/l1", 0);
        gs.raceInfo = new TimerPanel(0, 0);
        RaceScreen race = new RaceScreen(null, gs);
        // RaceScreen's own frames, past the countdown.
        race.countdown = 3.0f;
        Car a = race.getCar(0);
        Car b = race.getCar(1);
        a.crashed = true;
        b.crashed = true;
        float aBack = -1.0f;
        float bBack = -1.0f;
        // Three seconds of frames; each car's first respawning time is kept, because aBack and
        // bBack change only while they are still negative.
        for (float time = 0.0f; time < 3.0f; time += DT) {
            race.update(DT);
            aBack = aBack < 0.0f && a.isRespawning() ? time : aBack;
            bBack = bBack < 0.0f && b.isRespawning() ? time : bBack;
        }
        assertTrue(aBack >= 0.0f);
        // b must come back at least GIVE_WAY_TIME after a, less one frame and a small float
        // margin.
        assertTrue(bBack - aBack >= Car.GIVE_WAY_TIME - DT - 0.001f);
    }

    @Test
    public void terrainHeightComesFromTheTriangleUnderThePoint() {
        // Three corners (0,0,0), (1,0,0), (0,1,1) as hundredths, one triangle; heights are
        // stored up, so z = -height.
        byte[] block = { 3, 0, 0, 0, 100, 0, 0, 0, 100, 100, 1, 0, 1, 2 };
        TerrainMesh mesh = new TerrainMesh(new ByteArrayInputStream(block));
        // With those corners the height equals y inside the triangle: at (0.25, 0.5) it is 0.5,
        // stored as -0.5, and at (0.7, 0.2) it is 0.2; at (0.8, 0.8), where x + y is over 1, no
        // triangle lies under the point and the result is 0.
        assertEquals(-0.5f, mesh.heightAt(0.25f, 0.5f), 0.0001f);
        assertEquals(-0.2f, mesh.heightAt(0.7f, 0.2f), 0.0001f);
        assertEquals(0.0f, mesh.heightAt(0.8f, 0.8f), 0.0f);
        // l2 has a hill of 1.5 at the middle of its 7x7 tiles.
        Track t = new Track(null, "/levels/l2", 0);
        // At the middle of the tiles, 3.5 tiles on each axis, the height is the hill's 1.5; the
        // corner is flat.
        assertEquals(-1.5f, t.heightAt(3.5f * Track.TILE, 3.5f * Track.TILE), 0.01f);
        assertEquals(0.0f, t.heightAt(0.0f, 0.0f), 0.001f);
        Car c = car(t, 0, false, config(1));
        c.body.x = 3.0f * Track.TILE;
        c.body.y = 3.5f * Track.TILE;
        // constrain sets z to the terrain height under the car; half a tile from the middle, still
        // on the hill, that is below -1.
        c.constrain(DT);
        assertEquals(t.heightAt(c.body.x, c.body.y), c.body.z, 0.0f);
        assertTrue(c.body.z < -1.0f);
    }
}
