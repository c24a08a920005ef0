import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Label shows the text with id textId, word-wrapped to its width, left-aligned or centred.
 * textId may be changed at any time; the wrap follows it.
 */
public class Label extends Widget {

    public int textId = 0;
    protected GameFont font = null;
    private Vector lines = null;
    private int wrappedId = -1;
    private int wrappedWidth = -1;

    public Label(Widget parent, int x, int y, int textId, GameFont font) {
        super(parent, x, y, parent != null ? parent.width : DrawingUtil.width, font.height);
        this.textId = textId;
        this.font = font;
    }

    /**
     * Splits text at spaces into lines no wider than width (a longer single word keeps a line of
     * its own). Always at least one line.
     */
    public static Vector wrap(String text, GameFont font, int width) {
        Vector out = new Vector();
        String line = "";
        int i = 0;
        while (i <= text.length()) {
            int j = text.indexOf(' ', i);
            if (j < 0) {
                j = text.length();
            }
            String word = text.substring(i, j);
            String joined = line.length() == 0 ? word : line + " " + word;
            if (line.length() == 0 || width <= 0 || font.stringWidth(joined) <= width) {
                line = joined;
            } else {
                out.addElement(line);
                line = word;
            }
            i = j + 1;
        }
        out.addElement(line);
        return out;
    }

    protected final Vector lines() {
        if (lines == null || wrappedId != textId || wrappedWidth != width) {
            lines = wrap(DrawingUtil.getText(textId), font, width);
            wrappedId = textId;
            wrappedWidth = width;
        }
        return lines;
    }

    /**
     * Width of the widest line.
     */
    public final int textWidth() {
        Vector l = lines();
        int w = 0;
        for (int i = 0; i < l.size(); i++) {
            int lw = font.stringWidth((String) l.elementAt(i));
            if (lw > w) {
                w = lw;
            }
        }
        return w;
    }

    public int measureHeight() {
        return lines().size() * font.height;
    }

    public void paint(Graphics g, int x, int y) {
        drawLines(g, x, y);
    }

    protected final void drawLines(Graphics g, int x, int y) {
        Vector l = lines();
        for (int i = 0; i < l.size(); i++) {
            String s = (String) l.elementAt(i);
            int lx = x + this.x;
            if (align == 1) {
                lx += (width - font.stringWidth(s)) / 2;
            }
            font.drawString(g, s, lx, y + i * font.height);
        }
    }

}// end class Label
