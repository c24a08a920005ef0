import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The MIDlet starts, the intro gives way to the menu, and a first run opens the name entry behind
 * the welcome overlays.
 */
public class GameStartTest {

    @Test
    public void introLeadsToNameEntryOnFirstRun() throws Exception {
        final Mainframe m = Game.start();
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                return m.menuScene instanceof MainMenuScene && ((MainMenuScene) m.menuScene).nameMenu != null;
            }
        });
        MainMenuScene menu = (MainMenuScene) m.menuScene;
        assertSame(menu.nameMenu, menu.currentScene);
        assertTrue(OverlayManager.isVisible());
    }

}
