import javax.microedition.lcdui.Graphics;

/**
 * Widget is the base of the menu toolkit: a box with a parent, a position, a size and an
 * alignment (0 left, 1 centred). A Menu lays its widgets out in a column: it gives each one the
 * column's width (setWidth), asks its height (measureHeight), stores the widget's top in y and
 * paints it at the top-left of its slot. Focus and keys reach only selectable widgets.
 */
public class Widget {

    public Widget parent = null;
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    public byte align = 0;

    public Widget(Widget parent, int x, int y, int w, int h) {
        this.parent = parent;
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    /**
     * Whether the focus may stop here when it moves in the given game action direction (1 up,
     * 6 down).
     */
    public boolean isSelectable(int direction) {
        return false;
    }

    public int getLayer() {
        return 0;
    }

    public int measureHeight() {
        return height;
    }

    public void setWidth(int w) {
        width = w;
    }

    /**
     * Sets or clears the focus mark; only selectable widgets are told.
     */
    public void setFocused(boolean focused) {
    }

    /**
     * Offers a key to the focused widget; true when the widget used it.
     */
    public boolean handleKey(int keyCode) {
        return false;
    }

    /**
     * Draws the widget with its slot's top-left corner at (x, y).
     */
    public void paint(Graphics g, int x, int y) {
    }

}// end class Widget
