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

}
