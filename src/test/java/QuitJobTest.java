/*
 * Starts the game, passes the wizard as player bob, chooses the root menu's quit item and waits
 * until the Mainframe stops running.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Quit on the root menu ends the MIDlet.
 */
public class QuitJobTest {

    @Test
    public void quitEndsTheGame() throws Exception {
        final Mainframe m = Game.start();
        Game.passWizard("bob");
        MenuJobsTest.choose(Game.menu().rootMenu, Game.menu().quitButton);
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                return !m.running;
            }
        });
        assertFalse(m.running);
    }

}
