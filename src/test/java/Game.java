import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet (once per JVM) in MicroEmulator's headless host, waits for the
 * first-run name entry, and drives it with key codes as a player would.
 */
public final class Game {

    private static boolean started = false;

    public static synchronized Mainframe start() throws Exception {
        if (!started) {
            started = true;
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "KORa.jad", "KORa"});
        }
        waitFor(new Check() {
            public boolean ok() {
                return KORa.m_pCanvas != null && KORa.m_pCanvas.menuScene instanceof MainMenuScene
                        && ((MainMenuScene) KORa.m_pCanvas.menuScene).nameMenu != null;
            }
        });
        return KORa.m_pCanvas;
    }

    public interface Check {
        boolean ok();
    }

    /**
     * Waits up to ten seconds for the check, failing the test when it never holds.
     */
    public static void waitFor(Check c) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (c.ok()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the game never reached the expected state");
    }

    public static void key(int code) throws InterruptedException {
        KORa.m_pCanvas.keyPressed(code);
        Thread.sleep(60);
        KORa.m_pCanvas.keyReleased(code);
        Thread.sleep(60);
    }

    /**
     * The scene's 2D layers painted over a frame first filled with fill, as RGB pixels.
     */
    public static int[] paint(Scene s, int fill) {
        int w = DrawingUtil.width;
        int h = DrawingUtil.height;
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, w, h);
        s.paintBackground(g);
        s.paintOverlay(g);
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, 0, 0, w, h);
        return px;
    }

    public static MainMenuScene menu() {
        return (MainMenuScene) KORa.m_pCanvas.menuScene;
    }

    /**
     * Dismisses every overlay now queued, one key each.
     */
    public static void dismissOverlays() throws InterruptedException {
        while (OverlayManager.isVisible()) {
            key('5');
        }
    }

    /**
     * Waits until the menu shows the given menu, with its overlays dismissed and its slide-in
     * ended.
     */
    public static void waitForMenu(final String field) throws Exception {
        final java.lang.reflect.Field f = MainMenuScene.class.getField(field);
        waitFor(new Check() {
            public boolean ok() {
                return OverlayManager.isVisible() || KORa.m_pCanvas.menuScene instanceof MainMenuScene;
            }
        });
        dismissOverlays();
        waitFor(new Check() {
            public boolean ok() {
                try {
                    Menu want = (Menu) f.get(menu());
                    return want != null && menu().currentScene == want && menu().pendingScene == null
                            && want.state != Menu.STATE_OPENING && want.state != Menu.STATE_CLOSING;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    /**
     * The first-run wizard as a player goes through it: name, game type host, host type public,
     * sound off, then on to the menu. Ends on the root menu.
     */
    public static void passWizard(String name) throws Exception {
        waitForMenu("nameMenu");
        for (int i = 0; i < name.length(); i++) {
            key(name.charAt(i));
        }
        key(-6);
        for (int step = 0; step < 3; step++) {
            waitForMenu("onlineLobbyMenu");
            if (step == 2) {
                key(-2);
            }
            key(-5);
        }
        waitForMenu("onlineLobbyMenu");
        final MainMenuScene wizard = menu();
        key(-2);
        key(-5);
        // Without a saved game the menu is built anew after the wizard.
        waitFor(new Check() {
            public boolean ok() {
                return menu() != wizard || Settings.hasSavedGame();
            }
        });
        waitForMenu("rootMenu");
    }

}
