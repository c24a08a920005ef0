import javax.microedition.lcdui.Graphics;

/**
 * HelpState is the tutorial level: a race with the help text shown over it until a key is
 * pressed.
 */
public final class HelpState extends GameState {

    private TextPage content = null;

    public HelpState(Mainframe m) {
        super(m);
        carCount = 1;
        laps = 1;
    }

    public final void showContent() {
        content = new TextPage("/ui/help.txt", DrawingUtil.width - 15);
    }

    public void start() {
        super.start();
        if (content == null) {
            showContent();
        }
    }

    public void update(float dt) {
        if (content == null) {
            super.update(dt);
        }
    }

    public void paintOverlay(Graphics g) {
        super.paintOverlay(g);
        if (content != null) {
            g.setColor(0x202020);
            g.fillRect(4, 4, g.getClipWidth() - 8, g.getClipHeight() - 40);
            content.paint(g, 8, 8, 0, (g.getClipHeight() - 48) / content.font.height);
        }
    }

    public void onKeyPressed(int keyCode) {
        if (content != null) {
            content = null;
            return;
        }
        super.onKeyPressed(keyCode);
    }

}// end class HelpState
