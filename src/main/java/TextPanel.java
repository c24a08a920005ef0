import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * TextPanel is a page of text rows, rowWidth pixels wide, written top to bottom: cursor is the row
 * being written, addTitle puts text on it, addMessage puts text on it and moves on, nextRow moves
 * on. A MessageBox shows a window of its rows; subclasses may draw rows their own way
 * (drawRow).
 */
public class TextPanel {

    public int cursor = 0;
    public int rowWidth = 0;
    public GameFont font = null;
    public int rowHeight = 0;
    private Vector texts = new Vector();
    private Vector centred = new Vector();

    public TextPanel(int width, GameFont font) {
        this.rowWidth = width;
        this.font = font;
        this.rowHeight = font.height + 1;
    }

    private void setRow(byte[] text, boolean centre) {
        if (texts.size() <= cursor) {
            texts.setSize(cursor + 1);
            centred.setSize(cursor + 1);
        }
        texts.setElementAt(text, cursor);
        centred.setElementAt(centre ? Boolean.TRUE : null, cursor);
    }

    public void addTitle(byte[] text) {
        setRow(text, false);
    }

    public void addMessage(byte[] text, boolean centre) {
        setRow(text, centre);
        nextRow();
    }

    public void nextRow() {
        cursor++;
    }

    /**
     * The text put on row, or null.
     */
    public byte[] titleOf(int row) {
        return row < texts.size() ? (byte[]) texts.elementAt(row) : null;
    }

    /**
     * Rows written so far, counting the current row if it has text.
     */
    public int getRowCount() {
        return titleOf(cursor) != null ? cursor + 1 : cursor;
    }

    /**
     * Draws one row with its top-left at (x, y).
     */
    public void drawRow(Graphics g, int row, int x, int y) {
        byte[] t = titleOf(row);
        if (t == null) {
            return;
        }
        if (centred.elementAt(row) != null) {
            x += (rowWidth - font.width(t)) / 2;
        }
        font.draw(g, t, x, y);
    }

    /**
     * Draws rows firstRow to firstRow + rows - 1, rowHeight apart, from (x, y) down.
     */
    public void paint(Graphics g, int x, int y, int firstRow, int rows) {
        int n = getRowCount();
        for (int r = firstRow; r < firstRow + rows && r < n; r++) {
            drawRow(g, r, x, y + (r - firstRow) * rowHeight);
        }
    }

}// end class TextPanel
