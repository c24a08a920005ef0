import javax.microedition.lcdui.Graphics;

/**
 * Panel is a HUD panel: a box on a layer of the race screen, aligned left, centre or right, that
 * shows the race time (elapsed) against its limit (both ms) and the countdown step. Panels stack
 * down the screen by layer; prev/next hold the slot of the last frame and of this one.
 */
public abstract class Panel {

    /**
     * The height of one layer's slot.
     */
    private static final int SLOT = 24;

    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int elapsed = 0;
    public int limit = 0;
    public int prevY = 0;
    public int nextY = 0;
    public int prevBottom = 0;
    public int nextBottom = 0;
    public byte countdownStep = 0;

    private int layer = 0;
    private int align = 0;

    /**
     * align 0 is left, 1 centre, 2 right.
     */
    public Panel(int layer, int align) {
        this.layer = layer;
        this.align = align;
    }

    /**
     * Places the panel for this frame: x by its alignment on the screen, and the slot of its layer
     * as nextY and nextBottom.
     */
    public void updateTimer() {
        if (align == 1) {
            x = (DrawingUtil.width - width) / 2;
        } else if (align == 2) {
            x = DrawingUtil.width - width;
        } else {
            x = 0;
        }
        nextY = layer * SLOT;
        nextBottom = nextY + SLOT;
    }

    public abstract void drawTimer(Graphics g);

    public abstract void drawOverlay(Graphics g);

}// end class Panel
