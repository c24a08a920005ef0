import javax.microedition.lcdui.Graphics;

/**
 * BaseItem is a menu item that chooses one of count options: a title (content, in the small
 * yellow font) over the selected option, which subclasses draw in drawItem. Left and right (game
 * actions 2 and 5) step selectedIndex, wrapping around when cyclic. The option box starts x
 * pixels into the item's slot: centred for align 1, at the left for align 0.
 */
public abstract class BaseItem extends Widget {

    public Label content = null;
    public int count = 0;
    public int selectedIndex = 0;
    public boolean cyclic = false;
    private boolean focused = false;

    /**
     * capacity is the number of options a subclass makes room for; the subclass keeps them.
     */
    public BaseItem(Widget parent, int capacity, int titleTextId) {
        super(parent, 0, 0, parent != null ? parent.width : DrawingUtil.width, 0);
        content = new Label(this, 0, 0, titleTextId, DrawingUtil.limitFont);
    }

    /**
     * Draws the selected option: by is the slot's left edge, h its top.
     */
    public abstract void drawItem(Graphics g, int by, int h);

    /**
     * Width of the option box (the option text plus padding).
     */
    public int getTextWidth() {
        return 10;
    }

    public final boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isSelectable(int direction) {
        return true;
    }

    /**
     * The option line's offset below the item's top: under the title.
     */
    public final int getBaseline() {
        return content.measureHeight() + 1;
    }

    public void setTitle(int textId) {
        content.textId = textId;
    }

    public int measureHeight() {
        return DrawingUtil.smallFont.height + content.measureHeight() + 3;
    }

    public void setWidth(int w) {
        width = w;
        content.setWidth(w);
    }

    public boolean handleKey(int keyCode) {
        int action = DrawingUtil.toGameAction(keyCode);
        if (count == 0 || (action != 2 && action != 5)) {
            return false;
        }
        int i = selectedIndex + (action == 2 ? -1 : 1);
        if (i < 0) {
            i = cyclic ? count - 1 : 0;
        } else if (i >= count) {
            i = cyclic ? 0 : count - 1;
        }
        if (i == selectedIndex) {
            return false;
        }
        selectedIndex = i;
        return true;
    }

    /**
     * Title, option, and while focused an arrow on each side that can still be stepped to.
     */
    public void paint(Graphics g, int px, int py) {
        content.align = align;
        content.paint(g, px, py);
        // content.width is the slot width: OptionList's setWidth sets only the title's.
        x = align == 1 ? (content.width - getTextWidth()) / 2 : 0;
        drawItem(g, px, py);
        if (focused && count > 1) {
            int ay = py + getBaseline() + DrawingUtil.smallFont.height / 2;
            g.setColor(0xFFFFFF);
            if (cyclic || selectedIndex > 0) {
                int ax = px + x - 7;
                g.fillTriangle(ax, ay, ax + 4, ay - 4, ax + 4, ay + 4);
            }
            if (cyclic || selectedIndex < count - 1) {
                int ax = px + x + getTextWidth() + 7;
                g.fillTriangle(ax, ay, ax - 4, ay - 4, ax - 4, ay + 4);
            }
        }
    }

}// end class BaseItem
