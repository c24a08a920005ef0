import javax.microedition.lcdui.Graphics;

/**
 * MessageBox shows as many rows of a TextPanel as fit its height, the panel centred in its width,
 * with a scroll bar when there are more. Up and down (game actions 1 and 6) scroll a page, less
 * one row.
 */
public final class MessageBox extends Widget {

    /**
     * The height asked for; a Menu may give the box less (height).
     */
    public int fullHeight = 0;
    private TextPanel content = null;
    private int firstRow = 0;
    private int visibleRows = 1;

    public MessageBox(Widget parent, int x, int y, int w, int h) {
        super(parent, x, y, w, h);
        fullHeight = h;
    }

    public void setContent(TextPanel p) {
        setContent(p, true);
    }

    /**
     * Shows p (null shows nothing); scrollToTop starts it at its first row, otherwise the row
     * shown first is kept.
     */
    public void setContent(TextPanel p, boolean scrollToTop) {
        content = p;
        if (scrollToTop) {
            firstRow = 0;
        }
    }

    public boolean isSelectable(int direction) {
        return true;
    }

    public boolean handleKey(int keyCode) {
        if (content == null) {
            return false;
        }
        int action = DrawingUtil.toGameAction(keyCode);
        int step = visibleRows > 1 ? visibleRows - 1 : 1;
        int last = content.getRowCount() - visibleRows;
        if (action == 1 && firstRow > 0) {
            firstRow = firstRow > step ? firstRow - step : 0;
            return true;
        }
        if (action == 6 && firstRow < last) {
            firstRow = firstRow + step < last ? firstRow + step : last;
            return true;
        }
        return false;
    }

    public void paint(Graphics g, int px, int py) {
        if (content == null) {
            return;
        }
        int rows = content.getRowCount();
        visibleRows = (height - 2) / content.rowHeight;
        if (visibleRows < 1) {
            visibleRows = 1;
        }
        if (firstRow > rows - visibleRows) {
            firstRow = rows > visibleRows ? rows - visibleRows : 0;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(px, py, width, height);
        content.paint(g, px + (width - content.rowWidth) / 2, py + 1, firstRow, visibleRows);
        g.setClip(cx, cy, cw, ch);
        if (rows > visibleRows) {
            int bh = height - 2;
            int th = bh * visibleRows / rows;
            g.setColor(0x444444);
            g.fillRect(px + width - 2, py + 1, 2, bh);
            g.setColor(0xCCCCCC);
            g.fillRect(px + width - 2, py + 1 + bh * firstRow / rows, 2, th < 4 ? 4 : th);
        }
    }

}// end class MessageBox
