/*
 * Runs the online tour end to end through key presses, against a TourServer on a localhost port
 * that the system picks on the first start and that every restart reuses. All the tests share one
 * running game and static fields, and each leaves the menu in the state the next one expects. That
 * state is read from the menu's loadState: 0 before the tour is fetched, 1 once it is shown, and 2
 * after '*' opens the pause items. The helpers read private fields by reflection, poll through
 * Game.waitFor, and press keys one at a time, waiting until the menu has taken each one. The
 * server is stopped and restarted to test a failed download and an expired tour.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The online tour's jobs, driven by keys from the game's start against the server stand-in on a
 * free localhost port. The tests run in name order, each going on from where the one before left
 * the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TourJobTest {

    /**
     * Replaced whenever a test restarts the server, always on the same port, so the URL set once
     * in firstRun stays valid.
     */
    private static TourServer server;
    private static int port;

    @BeforeClass
    public static void firstRun() throws Exception {
        Game.start();
        Game.passWizard("ann");
        server = TourServer.start(0);
        port = server.port();
        Settings.serverUrl = "http://localhost:" + port + "/kora";
    }

    /**
     * Reads a field declared on the object's class or on any superclass, searching from the most
     * derived class upward.
     */
    static Object get(Object o, String name) throws Exception {
        Class c = o.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    /**
     * The menu's private loadState, which the tests use to tell the tour's screens apart.
     */
    static int loadState() throws Exception {
        return ((Integer) get(Game.menu(), "loadState")).intValue();
    }

    /**
     * The tour screen is kept in the menu's saveData field; the same instance survives a race, as
     * the e test checks.
     */
    static TourScreen tour() throws Exception {
        return (TourScreen) get(Game.menu(), "saveData");
    }

    /**
     * Done once the game menu is shown with the given loadState; a check that throws counts as not
     * done yet.
     */
    static void waitForLoadState(final int state) throws Exception {
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                try {
                    return Game.menu().currentScene == Game.menu().gameMenu && loadState() == state;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    /** Waits for a preview terrain other than the one given. */
    static void waitForPreview(final Object old) throws Exception {
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                try {
                    // A new texture object, not merely a non-null one, shows that a fresh preview
                    // has loaded.
                    Object t = get(Game.menu(), "sceneTexture");
                    return t != null && t != old;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    /** Presses a key and waits until the menu has handled it, so the next key cannot replace it. */
    static void press(int code) throws Exception {
        // If the wait ends only when pressedKey is back to zero and no input is pending, the next
        // press cannot overwrite this one; a check that throws ends the wait at once.
        Game.key(code);
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                try {
                    MainMenuScene menu = Game.menu();
                    return ((Integer) get(menu, "pressedKey")).intValue() == 0 && !menu.inputAvailable;
                } catch (Exception e) {
                    return true;
                }
            }
        });
    }

    /** Moves the focus down to the item and confirms it. */
    static void choose(MenuItem item) throws Exception {
        // Presses down at most ten times, then fails if the item never took the focus.
        for (int i = 0; i < 10 && !item.selected; i++) {
            press(-2);
        }
        assertTrue(item.selected);
        press(-5);
    }

    /** From the root menu to the tour (the multiplayer item). */
    static void openTour() throws Exception {
        // Waits for the root menu first, so the down presses start from a known focus.
        Game.waitForMenu("rootMenu");
        choose(Game.menu().multiplayerButton);
        Game.waitForMenu("gameMenu");
    }

    /** Parks a silent player in MusicSettings, so the tracks queued next stay in its queue. */
    static Vector holdTracks() throws Exception {
        // Every call on the proxy Player returns null, so nothing is played. The queue is emptied,
        // so its first element is the first track asked for afterwards.
        Field p = MusicSettings.class.getDeclaredField("player");
        p.setAccessible(true);
        p.set(null, Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        return null;
                    }
                }));
        Field q = MusicSettings.class.getDeclaredField("queue");
        q.setAccessible(true);
        Vector v = (Vector) q.get(null);
        v.removeAllElements();
        return v;
    }

    /** The text of a page's rows, without spaces or line breaks. */
    static String text(TextPanel page) throws Exception {
        // Rows without a title are skipped; bytes are read as ISO-8859-1, and all whitespace is
        // dropped so that line wrapping cannot affect the comparison.
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < page.getRowCount(); i++) {
            byte[] t = page.titleOf(i);
            if (t != null) {
                s.append(new String(t, "ISO-8859-1"));
            }
        }
        return s.toString().replaceAll("\\s", "");
    }

    @Test
    public void a_serverDownPlaysFailureAndReturnsToRootMenu() throws Exception {
        // With the server down, confirming in the tour menu fails the download; the game falls
        // back to the root menu, and the first track queued must be 9.
        server.stop();
        openTour();
        assertEquals(0, loadState());
        Vector tracks = holdTracks();
        press(-5);
        Game.waitForMenu("rootMenu");
        assertEquals(Integer.valueOf(9), tracks.firstElement());
        MusicSettings.reset(false);
        // The game goes on: the root menu takes keys.
        assertTrue(Game.menu().playButton.selected);
        press(-2);
        assertTrue(Game.menu().multiplayerButton.selected);
        // Restarts on the same port for the tests that follow.
        server = TourServer.start(port);
    }

    @Test
    public void b_firstVisitDownloadsTheTour() throws Exception {
        openTour();
        assertEquals(0, loadState());
        press(-5);
        waitForLoadState(1);
        // The server's tour has three items, so the tier index runs from 0 to 2.
        assertEquals(3, tour().itemCount);
        waitForPreview(null);
    }

    @Test
    public void c_leftAndRightBrowseTheItems() throws Exception {
        Object preview = get(Game.menu(), "sceneTexture");
        // -4 moves to the next item, from tier 0 to 1. With three items, two presses of -3 then go
        // from 1 to 0 and wrap round to 2.
        press(-4);
        assertEquals(1, tour().getSelectedTier());
        waitForPreview(preview);
        press(-3);
        press(-3);
        assertEquals(2, tour().getSelectedTier());
    }

    @Test
    public void d_infoPageShowsTheOnlineText() throws Exception {
        // '*' opens the pause items, at loadState 2, where the info item lives.
        press('*');
        waitForLoadState(2);
        MainMenuScene menu = Game.menu();
        choose(menu.onlineInfoButton);
        Game.waitForMenu("loadingMenu");
        // The expected text is the resource file read as UTF-8; both sides drop whitespace before
        // they are compared.
        InputStream in = getClass().getResourceAsStream("/ui/online.txt");
        byte[] file = new byte[in.available()];
        in.read(file);
        assertEquals(new String(file, "UTF-8").replaceAll("\\s", ""), text((TextPanel) get(menu.messageBox, "content")));
        press('*');
        waitForLoadState(2);
    }

    @Test
    public void e_playingAnItemRacesItAndRecordsTheResult() throws Exception {
        final Mainframe m = KORa.m_pCanvas;
        final TourScreen tour = tour();
        // '*' closes the pause items, and -4 from tier 2 wraps round to tier 0.
        press('*');
        press(-4);
        assertEquals(0, tour.getSelectedTier());
        // As a timed campaign stage leaves it: the tour's race still has no time limit.
        GameState.timed = true;
        press(-5);
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                try {
                    GameState s = (GameState) get(m, "state");
                    // Waits until the race object exists and its countdown has passed 3.2.
                    return s != null && s.race != null && s.race.countdown > 3.2f;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        final GameState race = (GameState) get(m, "state");
        // The tour's race runs as a TransitionState on level l1, and its time limit stays 0 even
        // though GameState.timed is still true.
        assertTrue(race instanceof TransitionState);
        assertEquals("l1", ResourceLoader.levelFile);
        assertEquals(0, race.raceInfo.limit);
        // Stands in for driving the laps: the race's own update sees the player finish.
        race.race.getCar(race.playerIndex).lap = race.laps;
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                return m.menuScene instanceof MainMenuScene;
            }
        });
        waitForLoadState(1);
        assertSame(tour, tour());
        // Back in the menu, the finished race's positive result is stored as item 0's result on
        // the same TourScreen.
        assertTrue(race.result() > 0);
        assertEquals(race.result(), tour.getResult(0));
    }

    @Test
    public void f_uploadSendsTheResultsAndUpdatesTheStandings() throws Exception {
        TourScreen tour = tour();
        int mine = tour.getResult(0);
        // Another player has a better time on item 0.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Builds an upload by hand as another player, bob, whose time is half of ann's, then
        // compresses it and posts it with a=u; the tour's current version is written so the server
        // takes the entry for this tour.
        out.writeByte(111);
        out.writeUTF("bob");
        out.writeUTF("1.0");
        out.writeInt(((Integer) get(tour, "version")).intValue());
        out.writeByte(1);
        out.writeInt(1);
        out.writeInt(mine / 2);
        assertNotNull(NetworkClient.request(Settings.serverUrl + "?a=u", true, Compression.compress(bytes.toByteArray())));
        press('*');
        waitForLoadState(2);
        // The resume item reloads the standings; the wait ends once ann is second on item 0.
        choose(Game.menu().pauseResumeButton);
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                try {
                    return tour().getPlace(0) == 2;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        // Ann's own result is kept, while bob's name and his halved time appear as item 0's note
        // and extra; two extra entries are now listed.
        assertEquals(mine, tour.getResult(0));
        assertEquals("bob", tour.getNote(0));
        assertEquals(mine / 2, tour.getExtra(0));
        assertEquals(2, tour.extraCount);
    }

    @Test
    public void g_standingsListThePlayerAndTheLeaders() throws Exception {
        MainMenuScene menu = Game.menu();
        // The confirm item opens the standings page in the message box, shown under the loading
        // menu.
        choose(menu.confirmButton);
        Game.waitForMenu("loadingMenu");
        assertSame(menu.saveListing, get(menu.messageBox, "content"));
        StringBuffer rows = new StringBuffer();
        // Each row is an array of byte columns, where a null row or column is read as empty;
        // columns are joined with '|' and rows are separated by newlines for the searches below.
        Object[] r = (Object[]) get(menu.saveListing, "rows");
        for (int i = 0; i < r.length; i++) {
            byte[][] cols = (byte[][]) r[i];
            for (int k = 0; cols != null && k < cols.length; k++) {
                rows.append(cols[k] == null ? "" : new String(cols[k], "ISO-8859-1")).append('|');
            }
            rows.append('\n');
        }
        // Among the leaders and on item 1: bob first, then the player, marked.
        assertTrue(rows.toString(), rows.indexOf("1.|bob|") >= 0);
        assertTrue(rows.toString(), rows.indexOf(">> 2.|ann|") >= 0);
        // The page is painted over a cleared screen: no pixel of the frame before it is left. The
        // loading menu draws no 3D layer.
        int[] px = Game.paint(menu, 0xFF00FF);
        for (int i = 0; i < px.length; i++) {
            assertTrue((px[i] & 0xFFFFFF) != 0xFF00FF);
        }
        press('*');
        waitForLoadState(2);
    }

    @Test
    public void h_expiredTourPromptsForANewOne() throws Exception {
        // The server's tours now last two seconds; a reload takes the current one.
        server.stop();
        // The second argument sets the tour length to two seconds.
        server = TourServer.start(port, 2);
        TourScreen tour = tour();
        Object weekly = get(tour, "version");
        choose(Game.menu().pauseRestartButton);
        waitForLoadState(1);
        final Object shortTour = get(tour, "version");
        // The reload through the restart item must bring a new version, the short tour.
        assertTrue(!weekly.equals(shortTour));
        // Half a second past the two-second life, so the tour has expired.
        Thread.sleep(2500);
        assertTrue(tour.isExpired());
        // '*' and cancel leave the tour; reopening it starts from loadState 0 again, and
        // confirming downloads a tour whose version differs from the expired one.
        press('*');
        choose(Game.menu().pauseCancelButton);
        openTour();
        assertEquals(0, loadState());
        press(-5);
        waitForLoadState(1);
        assertTrue(!shortTour.equals(get(tour, "version")));
    }

}
