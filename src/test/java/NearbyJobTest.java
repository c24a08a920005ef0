import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The nearby game from the game's start: the root menu's Bluetooth item, host (level menu, then
 * model menu) or join (model menu), the race on this phone, its results, and back to the menu.
 * Every test starts and ends on the root menu.
 */
public class NearbyJobTest {

    static Mainframe m;

    @BeforeClass
    public static void firstRun() throws Exception {
        m = Game.start();
        Game.passWizard("ann");
        // The wizard's last step shows the root menu and then, in the same frame, builds the menu
        // and campaign afresh (restoreMenu); the tests work on the new ones.
        Thread.sleep(500);
        Game.waitForMenu("rootMenu");
    }

    @Test
    public void hostChoosesLevelAndModelRacesSeesResultsAndLeaves() throws Exception {
        MainMenuScene menu = Game.menu();
        toBluetoothMenu(menu);
        key('*');
        Game.waitForMenu("rootMenu");
        toBluetoothMenu(menu);
        assertTrue(menu.onlineHostButton.selected);
        key(-5);
        Game.waitForMenu("levelMenu");
        // From the start: Jungle run (2 stages, themes 0 and 1) and the tutorial (1 stage, theme 0).
        assertEquals(2, menu.levelList.count);
        assertEquals("Jungle run", menu.levelList.lines[0]);
        assertEquals(2, menu.levelCountList.count);
        assertEquals(2, menu.levelSelectorList.count);
        Object preview = field(menu, "sceneTexture");
        assertNotNull(preview);
        key(-4);
        assertEquals(1, menu.levelCountList.count);
        assertEquals(1, menu.levelSelectorList.count);
        assertNotSame(preview, field(menu, "sceneTexture"));
        key(-3);
        key(-2);
        key(-4);
        key(-2);
        key(-4);
        key(-5);
        Game.waitForMenu("modelMenu");
        assertEquals(1, menu.modelList.count);
        assertEquals("Scout", menu.modelList.lines[0]);
        key('*');
        Game.waitForMenu("levelMenu");
        key(-5);
        Game.waitForMenu("modelMenu");
        // Any key refreshes the gauges to the highlighted model's stats.
        key(-2);
        assertEquals(40, menu.statGaugeOne.value);
        assertEquals(60, menu.statGaugeTwo.value);
        assertEquals(70, menu.statGaugeThree.value);
        assertEquals(30, menu.statGaugeFour.value);
        key(-5);
        final ResultsScene race = raceRuns();
        assertEquals("l1", ResourceLoader.levelFile);
        assertEquals(2, ResourceLoader.stage);
        assertEquals(1, ResourceLoader.theme);
        assertEquals(0, ResourceLoader.model);
        // Paused, the frame shows the pause menu's items: the pixels the menu draws on its own
        // stand in the frame. Its first item, Continue, goes back to the race.
        key(-6);
        Game.waitForMenu("backMenu");
        int[] frame = Game.paint(menu, 0xFF00FF);
        Image alone = Image.createImage(DrawingUtil.width, DrawingUtil.height);
        Graphics g = alone.getGraphics();
        g.setColor(0xFF00FF);
        g.fillRect(0, 0, DrawingUtil.width, DrawingUtil.height);
        menu.backMenu.paint(g, 0, 0);
        int[] own = new int[frame.length];
        alone.getRGB(own, 0, DrawingUtil.width, 0, 0, DrawingUtil.width, DrawingUtil.height);
        int drawn = 0, shown = 0;
        for (int i = 0; i < own.length; i++) {
            if ((own[i] & 0xFFFFFF) != 0xFF00FF) {
                drawn++;
                shown += own[i] == frame[i] ? 1 : 0;
            }
        }
        assertTrue(drawn + " drawn, " + shown + " shown", drawn > 0 && shown * 10 > drawn * 9);
        key(-5);
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                return scene() == race;
            }
        });
        finishAndLeave(race);
        // A campaign level after the nearby game races and returns to the map.
        MenuJobsTest.choose(menu.rootMenu, menu.playButton);
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                return scene() == m.campaign;
            }
        });
        key(-5);
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                return scene() instanceof GameState && !(scene() instanceof ResultsScene)
                        && ((GameState) scene()).race != null;
            }
        });
        GameState level = (GameState) scene();
        level.recordFinish(level.playerIndex);
        level.finishRace();
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                return scene() == m.campaign;
            }
        });
        Game.dismissOverlays();
        Game.key('*');
        Game.waitForMenu("rootMenu");
    }

    @Test
    public void joinChoosesModelRacesRestartsAndLeaves() throws Exception {
        MainMenuScene menu = Game.menu();
        toBluetoothMenu(menu);
        key(-2);
        assertTrue(menu.onlineJoinButton.selected);
        key(-5);
        Game.waitForMenu("modelMenu");
        key('*');
        Game.waitForMenu("onlineMenu");
        key(-2);
        key(-5);
        Game.waitForMenu("modelMenu");
        key(-5);
        ResultsScene race = raceRuns();
        // The level the menu last chose; none yet is the campaign's first.
        assertEquals("l1", ResourceLoader.levelFile);
        // Restart from the pause menu: the same state races again from the countdown.
        RaceScreen first = race.race;
        key(-6);
        Game.waitForMenu("backMenu");
        key(-2);
        assertTrue(menu.restartButton.selected);
        key(-5);
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                return scene() instanceof ResultsScene;
            }
        });
        assertSame(race, scene());
        assertNotSame(first, race.race);
        assertTrue(race.race.countdown < 3.0f);
        finishAndLeave(raceRuns());
    }

    /**
     * The level menu keeps the chosen theme when the new level offers it at the same place, and
     * falls back to the first theme when it does not. Played levels open more of the list.
     */
    @Test
    public void changingLevelKeepsTheThemeTheNewLevelHas() throws Exception {
        // Progress as the campaign stores it: model 0, levels 0 (themes 0, 1), 5 (0, 2), 7 (all).
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);
        for (int i = 0; i < m.campaign.count; i++) {
            out.writeBoolean(i == 0 || i == 5 || i == 7);
            out.writeBoolean(false);
        }
        Settings.storeRecord("KORa_campaign", bytes.toByteArray());
        m.campaign.reset();
        try {
            MainMenuScene menu = Game.menu();
            toBluetoothMenu(menu);
            key(-5);
            Game.waitForMenu("levelMenu");
            assertEquals(4, menu.levelList.count);
            key(-2);
            key(-2);
            key(-4);
            assertEquals(77, theme(menu));
            key(-1);
            key(-1);
            // Left wraps to Final (themes 0 to 4): theme 1 kept.
            key(-3);
            assertEquals("Final", menu.levelList.lines[menu.levelList.selectedIndex]);
            assertEquals(5, menu.levelSelectorList.count);
            assertEquals(77, theme(menu));
            key(-4);
            assertEquals(77, theme(menu));
            // The tutorial has theme 0 only.
            key(-4);
            assertEquals(1, menu.levelSelectorList.count);
            assertEquals(76, theme(menu));
            // Night run (themes 0, 2) with its second theme; Final has that theme in another place.
            key(-4);
            key(-2);
            key(-2);
            key(-4);
            assertEquals(78, theme(menu));
            key(-1);
            key(-1);
            key(-4);
            assertEquals("Final", menu.levelList.lines[menu.levelList.selectedIndex]);
            assertEquals(78, theme(menu));
            key('*');
            Game.waitForMenu("onlineMenu");
            key('*');
            Game.waitForMenu("rootMenu");
        } finally {
            m.campaign.clearProgress();
        }
    }

    static int theme(MainMenuScene menu) {
        return ((Label) menu.levelSelectorList.getItem(menu.levelSelectorList.selectedIndex)).textId;
    }

    static void toBluetoothMenu(MainMenuScene menu) throws Exception {
        for (int i = 0; i < 12 && !menu.bluetoothButton.selected; i++) {
            key(-2);
        }
        assertTrue(menu.bluetoothButton.selected);
        key(-5);
        Game.waitForMenu("onlineMenu");
    }

    /**
     * A menu key, pressed as Game.key does; then waits until the menu has taken it, so a slow
     * frame neither drops it under the next key nor leaves it unhandled when the test looks.
     */
    static void key(int code) throws Exception {
        Game.key(code);
        final java.lang.reflect.Field f = BaseScreen.class.getDeclaredField("pressedKey");
        f.setAccessible(true);
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                try {
                    return f.getInt(m.menuScene) == 0;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        Thread.sleep(50);
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Object scene() {
        try {
            java.lang.reflect.Field f = Mainframe.class.getDeclaredField("scene");
            f.setAccessible(true);
            return f.get(m);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Waits for the race to start and, holding accelerate, for the player's car to move off after
     * the countdown.
     */
    static ResultsScene raceRuns() throws Exception {
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                return scene() instanceof ResultsScene && ((ResultsScene) scene()).race != null;
            }
        });
        final ResultsScene state = (ResultsScene) scene();
        m.keyPressed(-1);
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                return state.race.getCar(state.playerIndex).body.speed > 1.0f;
            }
        });
        m.keyReleased(-1);
        return state;
    }

    /**
     * The player cannot steer round two laps here, so the finish is called as RaceScreen calls
     * it when the player's car is over the line; the state's own end then shows the results, and a
     * key leaves for the root menu.
     */
    static void finishAndLeave(final ResultsScene state) throws Exception {
        state.recordFinish(state.playerIndex);
        state.finishRace();
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                try {
                    return scene() == state && (Boolean) field(state, "showing");
                } catch (Exception e) {
                    return false;
                }
            }
        });
        key(-5);
        final MainMenuScene menu = Game.menu();
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                return scene() == menu && menu.currentScene == menu.rootMenu && menu.pendingScene == null;
            }
        });
        assertNull(state.race);
    }

}
