import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main menu's jobs, driven by keys from the game's start. The first run's wizard runs once for
 * the class and is checked there; every test starts and ends on the root menu.
 */
public class MenuJobsTest {

    @BeforeClass
    public static void firstRun() throws Exception {
        Game.start();
        MainMenuScene menu = Game.menu();
        // An empty name is not accepted: the confirm softkey leaves the name entry in place.
        Game.dismissOverlays();
        Game.key(-6);
        assertSame(menu.nameMenu, menu.currentScene);
        Game.passWizard("ann");
        // The wizard stored the profile: name, host (2), public (2) and sound off (1), read back
        // from the record store; the options list is kept in step with the sound choice.
        assertTrue(Settings.hasProfile());
        RecordStore rs = RecordStore.openRecordStore("KORa_settings", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        in.readBoolean();
        assertEquals("ann", in.readUTF());
        assertEquals(2, in.readInt());
        assertEquals(2, in.readInt());
        in.readUTF();
        assertEquals(1, in.readInt());
        assertEquals(1, menu.musicOptionList.selectedIndex);
    }

    /**
     * The sound option as the record store holds it.
     */
    static int storedSound() throws Exception {
        Settings.setSoundOption(-1);
        java.lang.reflect.Method load = Settings.class.getDeclaredMethod("load");
        load.setAccessible(true);
        load.invoke(null);
        return Settings.getSoundOption();
    }

    /**
     * Moves the root menu's focus down to the item and confirms it.
     */
    static void choose(Menu in, MenuItem item) throws Exception {
        for (int i = 0; i < 12 && !item.selected; i++) {
            Game.key(-2);
        }
        assertTrue(item.selected);
        Game.key(-5);
    }

    @Test
    public void helpOpensByTapAndBackFreesIt() throws Exception {
        MainMenuScene menu = Game.menu();
        for (int i = 0; i < 12 && !menu.helpButton.selected; i++) {
            Game.key(-2);
        }
        // A tap on the root menu's bottom centre selects.
        KORa.m_pCanvas.pointerPressed(DrawingUtil.width / 2, DrawingUtil.height - 5);
        KORa.m_pCanvas.pointerReleased(DrawingUtil.width / 2, DrawingUtil.height - 5);
        Game.waitForMenu("helpMenu");
        assertNotNull(field(menu.helpView, "content"));
        Game.key('*');
        Game.waitForMenu("rootMenu");
        assertNull(field(menu.helpView, "content"));
    }

    @Test
    public void resetSettingsReachesTheOptionsAndTheSoundIsSavedOnBack() throws Exception {
        MainMenuScene menu = Game.menu();
        choose(menu.rootMenu, menu.campaignButton);
        Game.waitForMenu("backMenu");
        choose(menu.backMenu, menu.optionsButton);
        Game.waitForMenu("optionsMenu");
        // The extra items are there only when unlocked.
        assertFalse(contains(menu.optionsMenu, menu.musicButton));
        choose(menu.optionsMenu, menu.resetSettingsButton);
        Game.waitForMenu("settingsMenu");
        // Cancel goes back to the options without a reset.
        choose(menu.settingsMenu, menu.settingsCancelButton);
        Game.waitForMenu("optionsMenu");
        assertEquals(1, Settings.getSoundOption());
        choose(menu.optionsMenu, menu.resetSettingsButton);
        Game.waitForMenu("settingsMenu");
        choose(menu.settingsMenu, menu.settingsOkButton);
        Game.waitForMenu("backMenu");
        assertEquals(0, storedSound());

        // The options show the reset value; a change is stored on the way back.
        choose(menu.backMenu, menu.optionsButton);
        Game.waitForMenu("optionsMenu");
        assertEquals(0, menu.musicOptionList.selectedIndex);
        for (int i = 0; i < 6 && !menu.musicOptionList.isFocused(); i++) {
            Game.key(-2);
        }
        Game.key(-4);
        Game.key('*');
        Game.waitForMenu("backMenu");
        assertEquals(1, storedSound());
        Game.key('*');
        Game.waitForMenu("rootMenu");
    }

    @Test
    public void passwordIsRefusedAndTheRightSoftkeyDeletesThenLeaves() throws Exception {
        MainMenuScene menu = Game.menu();
        // The code goes to the server stand-in, which refuses every code.
        TourServer server = TourServer.start(0);
        String url = Settings.serverUrl;
        Settings.serverUrl = "http://localhost:" + server.port() + "/kora";
        try {
            choose(menu.rootMenu, menu.passwordButton);
            Game.waitForMenu("passwordMenu");
            Game.key('a');
            Game.key('b');
            // With text, the right softkey deletes and stays.
            Game.key(-7);
            assertEquals("a", menu.passwordInput.getText());
            assertSame(menu.passwordMenu, menu.currentScene);
            Game.key(-6);
            Game.waitForMenu("rootMenu");
        } finally {
            Settings.serverUrl = url;
            server.stop();
        }
        assertFalse(Settings.isUnlocked());
        assertTrue(contains(menu.rootMenu, menu.passwordButton));

        choose(menu.rootMenu, menu.passwordButton);
        Game.waitForMenu("passwordMenu");
        menu.passwordInput.setText("");
        // On an empty field the right softkey leaves.
        Game.key(-7);
        Game.waitForMenu("rootMenu");
    }

    @Test
    public void creditsListsLocationsFromTheServerAndStoresTheChoice() throws Exception {
        MainMenuScene menu = Game.menu();
        TourServer server = TourServer.start(0);
        String url = Settings.serverUrl;
        try {
            Settings.serverUrl = "http://localhost:" + server.port() + "/kora";
            choose(menu.rootMenu, menu.campaignButton);
            Game.waitForMenu("backMenu");
            choose(menu.backMenu, menu.creditsButton);
            Game.waitForMenu("loginMenu");
            assertEquals("Europe", menu.loginList.lines[0]);
            Game.key(-5);
            Game.key(-4);
            Game.key(-5);
            Game.waitForMenu("backMenu");
            assertEquals("Europe Berlin", Settings.location);
            // An unreachable server returns to the root menu.
            server.stop();
            server = null;
            choose(menu.backMenu, menu.creditsButton);
            Game.waitForMenu("rootMenu");
        } finally {
            Settings.serverUrl = url;
            if (server != null) {
                server.stop();
            }
        }
    }

    static boolean contains(Menu m, Widget w) throws Exception {
        return ((java.util.Vector) field(m, "items")).contains(w);
    }

    static Object field(Object o, String name) throws Exception {
        Class c = o.getClass();
        while (!hasField(c, name)) {
            c = c.getSuperclass();
        }
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static boolean hasField(Class c, String name) {
        try {
            c.getDeclaredField(name);
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

}
