import javax.microedition.lcdui.Graphics;

/**
 * MenuItem is a selectable Label. selected is its focus mark, set by the Menu; a focused item is
 * drawn on a grey bar. activate() flashes the bar briefly as feedback for a confirmed choice.
 */
public class MenuItem extends Label {

    public boolean selected = false;
    protected long flashUntil = 0L;

    public MenuItem(Widget parent, int x, int y, int textId, GameFont font) {
        super(parent, x, y, textId, font);
    }

    public boolean isSelectable(int direction) {
        return true;
    }

    public void setFocused(boolean focused) {
        selected = focused;
    }

    public void activate() {
        flashUntil = System.currentTimeMillis() + 150L;
    }

    protected final boolean flashing() {
        return System.currentTimeMillis() < flashUntil;
    }

    public int measureHeight() {
        return super.measureHeight() + 4;
    }

    public void paint(Graphics g, int x, int y) {
        if (selected) {
            int bw = width;
            int bx = x;
            if (align == 1) {
                bw = textWidth() + 16;
                bx = x + (width - bw) / 2;
            }
            g.setColor(flashing() ? 0x333333 : 0x999999);
            g.fillRect(bx, y, bw, measureHeight() - 1);
            g.setColor(0xCCCCCC);
            g.drawRect(bx, y, bw - 1, measureHeight() - 2);
        }
        drawLines(g, x, y + 2);
    }

}// end class MenuItem
