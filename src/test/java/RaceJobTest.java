import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Races as Mainframe starts a campaign level, driven by keys and the pointer: the countdown, the
 * controls, the AI, collisions and recovery, laps and the finish camera, the camera key, the
 * weather, and a timed stage running out of time.
 */
public class RaceJobTest {

    private static Mainframe m;

    @Test
    public void countdownHoldsThenKeysAndPointerDriveAndTheCameraKeyIsSaved() throws Exception {
        final GameState state = race(1, 1, false);
        Car p = state.race.getCar(state.playerIndex);
        m.keyPressed(-1);
        Thread.sleep(1000);
        assertTrue(state.race.countdown < 3.0f);
        assertEquals(0.0f, p.body.speed, 0.0f);
        until(p, false, 1, 99);
        until(state.race.getCar(1), false, 1, 99);
        // A growing yaw turns left.
        m.keyPressed(-3);
        until(p, true, p.body.yaw + 5, 999);
        m.keyReleased(-3);
        m.keyPressed(-4);
        until(p, true, -999, p.body.yaw - 5);
        m.keyReleased(-4);
        m.pointerPressed(DrawingUtil.width - 1, DrawingUtil.height / 2);
        until(p, true, -999, p.body.yaw - 5);
        m.pointerReleased(DrawingUtil.width - 1, DrawingUtil.height / 2);
        // Drag alone would take over ten seconds to slow the car from 4 to 0.5.
        until(p, false, 4, 99);
        m.keyReleased(-1);
        m.keyPressed(-2);
        until(p, false, -99, 0.5f);
        m.keyReleased(-2);
        m.keyPressed(-1);
        until(p, false, 4, 99);
        m.keyReleased(-1);
        m.pointerPressed(DrawingUtil.width / 2, DrawingUtil.height - 1);
        until(p, false, -99, 0.5f);
        m.pointerReleased(DrawingUtil.width / 2, DrawingUtil.height - 1);

        Object before = get(state.race, "activeCamera");
        Game.key('0');
        Object after = get(state.race, "activeCamera");
        assertNotSame(before, after);
        int mode = after == get(null, "chaseCamera") ? 1 : 0;
        Settings.setCameraMode(1 - mode);
        Method load = Settings.class.getDeclaredMethod("load");
        load.setAccessible(true);
        load.invoke(null);
        assertEquals(mode, Settings.getCameraMode());

        assertEquals(1, Settings.weather);
        assertWeatherDrawn(state, 0xA0B0C8);
    }

    @Test
    public void carsCollideAndACrashedCarRecovers() throws Exception {
        final GameState state = race(1, 2, false);
        final Car p = state.race.getCar(state.playerIndex);
        // The player stands still on the grid: the car behind drives into it and pushes it on.
        until(p, false, 0.3f, 99);
        m.keyPressed(-1);
        m.keyPressed(-3);
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                return p.crashed;
            }
        });
        m.keyReleased(-1);
        m.keyReleased(-3);
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                return !p.crashed;
            }
        });
        // Put back on the route, and it drives on.
        Track t = state.track;
        float s = t.locate(p.body.x, p.body.y, -1);
        assertTrue(Math.abs(p.body.x - t.routeX(s)) + Math.abs(p.body.y - t.routeY(s)) < 1.0f);
        m.keyPressed(-1);
        until(p, false, 1, 99);
        m.keyReleased(-1);

        assertEquals(2, Settings.weather);
        assertWeatherDrawn(state, 0xFFFFFF);
    }

    @Test
    public void lapsEndEachCarsRaceAndTheFinishCameraTakesOver() throws Exception {
        final GameState state = race(2, 0, false);
        state.laps = 1;
        Car p = state.race.getCar(0);
        Car ai = state.race.getCar(1);
        drive(state, p);
        assertTrue(p.finished);
        assertEquals(1, p.lap);
        assertTrue(ai.finished);
        assertEquals(1, ai.lap);
        assertEquals(2, state.finishCount);
        assertTrue(state.raceOver);
        int time = ai.raceTime;
        Object cam = get(null, "finishCamera");
        assertSame(cam, get(state.race, "activeCamera"));
        float yaw = ((CameraBase) cam).getYaw();
        Thread.sleep(300);
        assertTrue(((CameraBase) cam).getYaw() != yaw);
        assertEquals(time, ai.raceTime);
        waitForCampaign();
    }

    @Test
    public void aTimedStageIsLostWhenTheTimeRunsOut() throws Exception {
        final GameState state = race(2, 0, true);
        assertEquals(2, Settings.mode);
        state.raceInfo.limit = 1000;
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                return state.lost;
            }
        });
        assertTrue(state.raceOver);
        assertTrue(state.raceInfo.limit - state.raceInfo.elapsed <= 0);
        assertFalse(state.isWon());
        waitForCampaign();
    }

    /**
     * Waits for the end of the race to bring back the campaign map.
     */
    private static void waitForCampaign() throws InterruptedException {
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                try {
                    return get(m, "scene") == m.campaign;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    /**
     * Starts a level as CampaignMap does, quitting the race before if it still runs.
     */
    private static GameState race(int kind, int theme, boolean timed) throws Exception {
        if (m == null) {
            m = Game.start();
        }
        GameState old = (GameState) get(m, "state");
        if (old != null && old.race != null) {
            m.rebuildState();
        }
        ResourceLoader.levelFile = "l1";
        ResourceLoader.theme = theme;
        GameState.timed = timed;
        GameState.nextState = kind;
        OverlayManager.clear();
        m.loadGameState();
        final GameState state = (GameState) get(m, "state");
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                return state.race != null && state.race.countdown > 0.5f;
            }
        });
        return state;
    }

    /**
     * Waits up to five seconds for the car's yaw (or speed) to lie between lo and hi.
     */
    private static void until(Car c, boolean yaw, float lo, float hi) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            float v = yaw ? c.body.yaw : c.body.speed;
            if (v > lo && v < hi) {
                return;
            }
            Thread.sleep(20);
        }
        fail((yaw ? "yaw " : "speed ") + (yaw ? c.body.yaw : c.body.speed));
    }

    /**
     * Drives the player round the route by keys, on the inside lane and slower than the AI, until
     * it finishes.
     */
    private static void drive(GameState s, Car p) throws InterruptedException {
        Track t = s.track;
        boolean l = false;
        boolean r = false;
        boolean up = false;
        for (int i = 0; i < 1200 && !p.finished; i++) {
            float aim = p.routePos + 0.8f;
            double h = Math.toRadians(t.headingAt(aim));
            float dx = t.routeX(aim) + 0.8f * (float) Math.cos(h) - p.body.x;
            float dy = t.routeY(aim) - 0.8f * (float) Math.sin(h) - p.body.y;
            double yaw = Math.toRadians(p.body.yaw);
            float left = (float) (dx * Math.cos(yaw) - dy * Math.sin(yaw));
            boolean turn = t.headingAt(p.routePos + 1.3f) != t.headingAt(p.routePos);
            l = hold(-3, l, left > 0.2f);
            r = hold(-4, r, left < -0.2f);
            up = hold(-1, up, p.body.speed < (turn ? 4.0f : 7.0f));
            Thread.sleep(20);
        }
        hold(-3, l, false);
        hold(-4, r, false);
        hold(-1, up, false);
    }

    private static boolean hold(int key, boolean was, boolean now) {
        if (now && !was) {
            m.keyPressed(key);
        } else if (was && !now) {
            m.keyReleased(key);
        }
        return now;
    }

    /**
     * The race's overlay, once the countdown text is gone, draws weather of the colour, and the
     * particles move from one frame to the next.
     */
    private static void assertWeatherDrawn(final GameState s, int rgb) throws Exception {
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                return s.raceInfo.countdownStep >= 4;
            }
        });
        long first = weather(s, rgb);
        Thread.sleep(200);
        long second = weather(s, rgb);
        assertTrue(first > 0 && second > 0 && first != second);
    }

    private static long weather(GameState s, int rgb) {
        int[] px = Game.paint(s, 0);
        long sum = 0;
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xFFFFFF) == rgb) {
                sum += i + 1;
            }
        }
        return sum;
    }

    /**
     * A private field of the object, or a static one of RaceScreen when the object is null.
     */
    private static Object get(Object o, String name) throws Exception {
        Field f = (o == null ? RaceScreen.class : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

}
