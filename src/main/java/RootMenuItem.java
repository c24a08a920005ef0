/*
 * A focused item gets a gradient bar sized to its text and centred in its width, whose shading
 * swaps while it flashes; the text is then drawn on top.
 */
import javax.microedition.lcdui.Graphics;

/**
 * RootMenuItem is the main menu's item: taller, and when focused drawn on a wide shaded bar.
 */
public final class RootMenuItem extends MenuItem {

    public RootMenuItem(Widget parent, int x, int y, int textId, GameFont font) {
        super(parent, x, y, textId, font);
    }

    public int measureHeight() {
        // Six pixels added to the lines' height leave a three-pixel margin above and below,
        // matching the drawLines call at y + 3.
        return lines().size() * font.height + 6;
    }

    public void paint(Graphics g, int x, int y) {
        int h = measureHeight() - 1;
        if (selected) {
            int bw = textWidth() + 40;
            if (bw > width) {
                bw = width;
            }
            int bx = x + (width - bw) / 2;
            if (flashing()) {
                DrawingUtil.fillGradient(g, bx, y, bw, h, 0x333333, 0x999999, true);
            } else {
                DrawingUtil.fillGradient(g, bx, y, bw, h, 0xBBBBBB, 0x444444, true);
            }
            g.setColor(0xEEEEEE);
            g.drawRect(bx, y, bw - 1, h - 1);
        }
        drawLines(g, x, y + 3);
    }

}// end class RootMenuItem
