import javax.microedition.lcdui.Graphics;

/**
 * StatGauge shows a title and a bar filled to value percent (0 to 100).
 */
public final class StatGauge extends Widget {

    public int value = 0;
    private int titleTextId = 0;

    public StatGauge(Widget parent, int titleTextId) {
        super(parent, 0, 0, parent != null ? parent.width : DrawingUtil.width, 0);
        this.titleTextId = titleTextId;
    }

    public int measureHeight() {
        return DrawingUtil.smallFont.height + 2;
    }

    /**
     * The title takes the left half of a block at most 160 pixels wide, the bar the right half.
     */
    public void paint(Graphics g, int px, int py) {
        int bw = width > 160 ? 160 : width;
        int bx = align == 1 ? px + (width - bw) / 2 : px;
        GameFont f = DrawingUtil.smallFont;
        f.drawString(g, DrawingUtil.getText(titleTextId), bx, py + 1);
        int barX = bx + bw / 2;
        int barW = bw - bw / 2 - 1;
        int barH = f.height / 2;
        int barY = py + 1 + (f.height - barH) / 2;
        int v = value < 0 ? 0 : (value > 100 ? 100 : value);
        g.setColor(0x333333);
        g.fillRect(barX, barY, barW, barH);
        g.setColor(0xDDDDDD);
        g.fillRect(barX, barY, barW * v / 100, barH);
        g.setColor(0x999999);
        g.drawRect(barX, barY, barW, barH);
    }

}// end class StatGauge
