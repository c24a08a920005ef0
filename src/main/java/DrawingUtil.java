/*
 * DrawingUtil keeps the shared screen size, seven coloured fonts and the text table behind static
 * fields. setup(m) must run before any font or text is used, because font, the other fonts and
 * mainframe stay null until then, and text(id) encodes through font. getText(id) looks up the
 * table that loadTexts filled, one entry per line, and gives "" for any id outside it. The
 * remaining methods are stateless helpers for gradients, mirrored images and key mapping.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * DrawingUtil holds the screen size, the fonts, the text table and small drawing and key helpers.
 */
public final class DrawingUtil {

    public static int width = 0;
    public static int height = 0;
    public static int maxClipHeight = 0;

    public static GameFont font = null;
    public static GameFont smallFont = null;
    public static GameFont largeFont = null;
    public static GameFont textFont = null;
    public static GameFont timeFont = null;
    public static GameFont limitFont = null;
    public static GameFont digitFont = null;

    public static Plane planes = new Plane(0.0f, 0.0f, -1.0f, 0.0f);

    private static Mainframe mainframe = null;
    private static String[] texts = new String[0];

    public static void setup(Mainframe m) {
        mainframe = m;
        font = new GameFont(Font.SIZE_MEDIUM, Font.STYLE_BOLD, 0xFFFFFF);
        smallFont = new GameFont(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0xFFFFFF);
        largeFont = new GameFont(Font.SIZE_LARGE, Font.STYLE_BOLD, 0xFFFFFF);
        textFont = new GameFont(Font.SIZE_LARGE, Font.STYLE_BOLD, 0xFF3333);
        timeFont = new GameFont(Font.SIZE_SMALL, Font.STYLE_BOLD, 0xFFFFFF);
        limitFont = new GameFont(Font.SIZE_SMALL, Font.STYLE_PLAIN, 0xFFCC00);
        digitFont = new GameFont(Font.SIZE_LARGE, Font.STYLE_BOLD, 0xFFFF00);
        loadTexts();
    }

    /**
     * Reads /ui/text.txt, one UTF-8 line per text id.
     */
    private static void loadTexts() {
        // Lines are collected in a Vector because the count is unknown until the stream ends, then
        // copied into a fixed array.
        Vector lines = new Vector();
        try {
            InputStream is = ResourceLoader.open("/ui/text.txt");
            InputStreamReader in = new InputStreamReader(is, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            // The text after the last newline is always added, so a file ending in '\n' gets one
            // extra empty entry at the end.
            lines.addElement(line.toString());
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        texts = new String[lines.size()];
        lines.copyInto(texts);
    }

    public static void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public static String getText(int id) {
        if (id < 0 || id >= texts.length) {
            return "";
        }
        return texts[id];
    }

    public static byte[] text(int id) {
        return font.encode(getText(id));
    }

    /**
     * Fills a rectangle with a gradient from c1 to c2, top to bottom when vertical.
     */
    public static void fillGradient(Graphics g, int x, int y, int w, int h, int c1, int c2, boolean vertical) {
        // Each channel is interpolated separately, multiplying before dividing to keep integer
        // precision. For c1 0x000000, c2 0xFF0000 and h 4, red runs 0, 63, 127, 191. Since i never
        // reaches steps, the last line stops just short of c2. A steps value of 0 draws nothing.
        int steps = vertical ? h : w;
        for (int i = 0; i < steps; i++) {
            int r = ((c1 >> 16) & 0xFF) + (((c2 >> 16) & 0xFF) - ((c1 >> 16) & 0xFF)) * i / steps;
            int gr = ((c1 >> 8) & 0xFF) + (((c2 >> 8) & 0xFF) - ((c1 >> 8) & 0xFF)) * i / steps;
            int b = (c1 & 0xFF) + ((c2 & 0xFF) - (c1 & 0xFF)) * i / steps;
            g.setColor(r, gr, b);
            if (vertical) {
                g.drawLine(x, y + i, x + w - 1, y + i);
            } else {
                g.drawLine(x + i, y, x + i, y + h - 1);
            }
        }
    }

    public static Image flipHorizontal(Image img) {
        // Builds a new mirrored image of the whole source and leaves the original unchanged.
        return Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR);
    }

    /**
     * The code's own key values: -5 select, -6 and -7 the softkeys, -11 back. The emulator has no
     * back key, so '*' gives -11.
     */
    public static int toKeyCode(int keyCode) {
        if (keyCode == Canvas.KEY_STAR) {
            return -11;
        }
        return keyCode;
    }

    public static int toGameAction(int keyCode) {
        // Any exception gives 0 instead. This covers a call made before setup, when mainframe is
        // null, and key codes the canvas rejects.
        try {
            return mainframe.getGameAction(keyCode);
        } catch (Exception e) {
            return 0;
        }
    }

}// end class DrawingUtil
