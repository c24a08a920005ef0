import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The MIDlet starts, the intro gives way to the menu, and a first run opens the name entry behind
 * the welcome overlays, shown in the order queued; back on the name entry ends the game.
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
        assertEquals(0, shownOverlay());
        Game.key('5');
        assertEquals(1, shownOverlay());
        Game.key('5');
        Game.key('*');
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                return !m.running;
            }
        });
    }

    static int shownOverlay() throws Exception {
        java.lang.reflect.Field f = OverlayManager.class.getDeclaredField("ids");
        f.setAccessible(true);
        return ((Integer) ((java.util.Vector) f.get(null)).firstElement()).intValue();
    }

}
