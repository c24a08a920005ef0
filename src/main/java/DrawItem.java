import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * DrawItem is a BaseItem whose options are Labels given by text id (themes, colours, the sound
 * choice). getItem(i) gives option i's Label.
 */
public final class DrawItem extends BaseItem {

    private Vector options = new Vector();

    public DrawItem(Widget p, int capacity, int titleTextId) {
        super(p, capacity, titleTextId);
    }

    /**
     * The options menu's form: a position (as for Labels) instead of a capacity.
     */
    public DrawItem(Widget p, int x, int y, int titleTextId) {
        super(p, 0, titleTextId);
        this.x = x;
        this.y = y;
    }

    public void addOption(int textId) {
        options.addElement(new Label(this, 0, 0, textId, DrawingUtil.smallFont));
        count++;
    }

    public Widget getItem(int i) {
        return (Widget) options.elementAt(i);
    }

    public void clear() {
        options.removeAllElements();
        count = 0;
    }

    private String selectedText() {
        if (selectedIndex < 0 || selectedIndex >= count) {
            return "";
        }
        return DrawingUtil.getText(((Label) getItem(selectedIndex)).textId);
    }

    public int getTextWidth() {
        return DrawingUtil.smallFont.stringWidth(selectedText()) + 10;
    }

    public void drawItem(Graphics g, int by, int h) {
        String s = selectedText();
        if (isFocused()) {
            g.setColor(0x999999);
            g.fillRect(g.getClipX(), h + getBaseline() - 1, g.getClipWidth(),
                    DrawingUtil.smallFont.height + 1);
        }
        DrawingUtil.smallFont.drawString(g, s,
                by + x + (getTextWidth() - DrawingUtil.smallFont.stringWidth(s)) / 2,
                h + getBaseline());
    }

}// end class DrawItem
