import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A campaign-kind race as Mainframe starts it: the countdown holds the cars, then the player's
 * accelerate key moves the player's car and the AI cars race the route.
 */
public class RaceJobTest {

    @Test
    public void countdownHoldsThenPlayerAndAiDrive() throws Exception {
        final Mainframe m = Game.start();
        ResourceLoader.levelFile = "l1";
        ResourceLoader.theme = 1;
        GameState.nextState = 1;
        OverlayManager.clear();
        m.loadGameState();
        final GameState state = findState(m);
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                return state.race != null && state.race.countdown > 0.5f;
            }
        });
        m.keyPressed(-1);
        Thread.sleep(1000);
        assertTrue(state.race.countdown < 3.0f);
        assertEquals(0.0f, state.race.getCar(state.playerIndex).body.speed, 0.0f);
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                return state.race.getCar(state.playerIndex).body.speed > 1.0f
                        && state.race.getCar(1).body.speed > 1.0f;
            }
        });
        m.keyReleased(-1);
        assertEquals(1, Settings.weather);
    }

    private static GameState findState(Mainframe m) throws Exception {
        java.lang.reflect.Field f = Mainframe.class.getDeclaredField("state");
        f.setAccessible(true);
        return (GameState) f.get(m);
    }

}
