import javax.microedition.lcdui.Graphics;

/**
 * IntroScene is the splash the game opens on. After two seconds, or a key, the menu is built.
 */
public final class IntroScene extends Scene {

    private Mainframe mainframe = null;
    private float time = 0.0f;
    private boolean done = false;

    public IntroScene(Mainframe m) {
        mainframe = m;
    }

    public final void paintOverlay(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        String s = DrawingUtil.getText(1);
        DrawingUtil.largeFont.drawString(g, s, (g.getClipWidth() - DrawingUtil.largeFont.stringWidth(s)) / 2, g.getClipHeight() / 2 - 10);
    }

    public final void update(float dt) {
        time += dt;
        if (time > 2.0f) {
            finish();
        }
    }

    public final void onKeyPressed(int keyCode) {
        finish();
    }

    private void finish() {
        if (!done) {
            done = true;
            mainframe.startNewGame();
        }
    }

}// end class IntroScene
