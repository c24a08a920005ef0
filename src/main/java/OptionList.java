import javax.microedition.lcdui.Graphics;

/**
 * OptionList is a Menu Item with which users can select a single item out of a list.
 *
 */

public final class OptionList
        extends BaseItem {

    public String[] lines = null;

    public OptionList(Widget p, int lc, int col, int titleTextId) {
        super(p, lc, titleTextId);
        // At most lc lines can be added before clear. At least one must be added before
        // drawing, since lines[selectedIndex] is drawn.
        lines = new String[lc];
        selectedIndex = 0;
    }

    public final void addOption(String text) {
        lines[count] = text;
        count++;
    }

    public final void drawItem(Graphics g, int by, int h) {
        if (isFocused()) {
            g.setColor(0x999999);
            g.fillRect(0, h + getBaseline() - 1, g.getClipWidth(), DrawingUtil.smallFont.height + 1);
        }
        DrawingUtil.smallFont.drawString(g,
                lines[selectedIndex],
                by + x + (getTextWidth() - DrawingUtil.smallFont.stringWidth(lines[selectedIndex])) / 2,
                h + getBaseline());
    }

    public final int measureHeight() {
        return DrawingUtil.smallFont.height +
                super.content.measureHeight() + 3;
    }

    public final void setAlign(byte a) {
        this.align = a;
    }

    public final void setWidth(int w) {
        super.content.setWidth(w);
    }

    public final int getTextWidth() {
        return DrawingUtil.smallFont.stringWidth(lines[selectedIndex]) + 10;
    }

    public final void clear() {
        for (int i = 0; i < count; i++) {
            lines[i] = null;
        }
        count = 0;
    }

}// end class OptionList
