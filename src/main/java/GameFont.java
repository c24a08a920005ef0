/*
 * GameFont wraps one proportional device font with a fixed colour. Every draw method turns its
 * value into a String and passes it to drawString, and the matching width method measures that
 * same String, so a caller can centre text with width and then draw it. encode keeps only the low
 * 8 bits of each char, and decode maps each byte back to 0..255. A round trip is therefore exact
 * only for characters below 256.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * GameFont draws text, numbers and times in one colour with a device font. Encoded text is one
 * byte per character (Latin-1), as DrawingUtil.text gives it.
 */
public final class GameFont {

    public int height = 0;
    private Font face = null;
    private int color = 0;

    public GameFont(int size, int style, int color) {
        face = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
        this.color = color;
        height = face.getHeight();
    }

    public final byte[] encode(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) s.charAt(i);
        }
        return b;
    }

    /**
     * A null array gives "", so draw and width treat it as empty text.
     */
    private static String decode(byte[] b) {
        if (b == null) {
            return "";
        }
        char[] c = new char[b.length];
        for (int i = 0; i < b.length; i++) {
            c[i] = (char) (b[i] & 0xFF);
        }
        return new String(c);
    }

    /**
     * Milliseconds as m:ss.cc, for race times and limits.
     */
    private static String formatMillis(long ms) {
        if (ms < 0) {
            ms = 0;
        }
        // Worked example: 75432 ms gives cs 43, s 15 and minutes 1, so the result is "1:15.43". A
        // negative value is clamped and shows as "0:00.00".
        long cs = (ms / 10) % 100;
        long s = (ms / 1000) % 60;
        return (ms / 60000) + ":" + (s < 10 ? "0" : "") + s + "." + (cs < 10 ? "0" : "") + cs;
    }

    /**
     * Seconds as h:mm:ss, for the tour's time left.
     */
    private static String formatSeconds(int t) {
        // Worked example: 3725 gives hours 1, m 2 and s 5, so the result is "1:02:05".
        int m = (t / 60) % 60;
        int s = t % 60;
        return (t / 3600) + ":" + (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;
    }

    public final void drawString(Graphics g, String s, int x, int y) {
        if (s == null) {
            return;
        }
        // Font and colour are set on every call, so a shared Graphics never keeps another
        // GameFont's style. They also stay set on g after the call returns.
        g.setFont(face);
        g.setColor(color);
        // With the TOP | LEFT anchor, y is the top of the text, not its baseline.
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final int stringWidth(String s) {
        return s == null ? 0 : face.stringWidth(s);
    }

    public final void draw(Graphics g, byte[] s, int x, int y) {
        drawString(g, decode(s), x, y);
    }

    public final int width(byte[] s) {
        return stringWidth(decode(s));
    }

    public final void draw(Graphics g, long ms, int x, int y) {
        drawString(g, formatMillis(ms), x, y);
    }

    public final int width(long ms) {
        return stringWidth(formatMillis(ms));
    }

    public final void drawNumber(Graphics g, int n, int x, int y) {
        drawString(g, String.valueOf(n), x, y);
    }

    public final int numberWidth(int n) {
        return stringWidth(String.valueOf(n));
    }

    public final void drawTime(Graphics g, int seconds, int x, int y) {
        drawString(g, formatSeconds(seconds), x, y);
    }

    public final int timeWidth(int seconds) {
        return stringWidth(formatSeconds(seconds));
    }

}// end class GameFont
