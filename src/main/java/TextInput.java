import javax.microedition.lcdui.Graphics;

/**
 * TextInput is a one-line text field of at most maxLength characters, typed on the keypad by
 * multi-tap: each of '2' to '9' cycles its letters and then its digit, '0' a space and 0, '1'
 * punctuation and 1. Pressing the same key again within a second changes the last letter; a
 * different key or a pause keeps it. Printable characters from a PC keyboard (other than digits,
 * '*' and '#') are added as typed. The right softkey (-7) deletes the last character.
 * caretPosition is the number of characters, where the next one goes.
 */
public final class TextInput extends Widget {

    private static final String[] KEYS = {
        " 0", ".,-_!?1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9",
    };
    private static final long MULTITAP_DELAY = 1000L;

    public int caretPosition = 0;
    private int maxLength = 0;
    private StringBuffer text = new StringBuffer();
    private int tapKey = -1;
    private int tapIndex = 0;
    private long tapTime = 0L;
    private boolean focused = false;
    private int slotWidth = 0;

    public TextInput(Widget parent, int x, int y, int width, int maxLength) {
        super(parent, x, y, width, 0);
        this.maxLength = maxLength;
    }

    public String getText() {
        return text.toString();
    }

    public void setText(String s) {
        text.setLength(0);
        if (s != null) {
            text.append(s.length() > maxLength ? s.substring(0, maxLength) : s);
        }
        caretPosition = text.length();
        tapKey = -1;
    }

    public boolean isSelectable(int direction) {
        return true;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * The field keeps the width it was made with; w is only the slot it is centred in.
     */
    public void setWidth(int w) {
        slotWidth = w;
    }

    public int measureHeight() {
        return DrawingUtil.font.height + 6;
    }

    private boolean tapPending() {
        return tapKey >= 0 && System.currentTimeMillis() - tapTime < MULTITAP_DELAY;
    }

    public boolean handleKey(int keyCode) {
        if (DrawingUtil.toKeyCode(keyCode) == -7) {
            tapKey = -1;
            if (text.length() == 0) {
                return false;
            }
            text.setLength(text.length() - 1);
            caretPosition = text.length();
            return true;
        }
        if (keyCode >= '0' && keyCode <= '9') {
            int k = keyCode - '0';
            if (k == tapKey && tapPending() && text.length() > 0) {
                tapIndex = (tapIndex + 1) % KEYS[k].length();
                text.setCharAt(text.length() - 1, KEYS[k].charAt(tapIndex));
            } else {
                if (text.length() >= maxLength) {
                    tapKey = -1;
                    return true;
                }
                tapIndex = 0;
                text.append(KEYS[k].charAt(0));
            }
            tapKey = k;
            tapTime = System.currentTimeMillis();
            caretPosition = text.length();
            return true;
        }
        if (keyCode >= 32 && keyCode <= 126 && keyCode != '*' && keyCode != '#') {
            tapKey = -1;
            if (text.length() < maxLength) {
                text.append((char) keyCode);
                caretPosition = text.length();
            }
            return true;
        }
        return false;
    }

    /**
     * A framed box; the text's end stays in view. A letter that the same key may still change is
     * underlined; otherwise a blinking caret follows the text while focused.
     */
    public void paint(Graphics g, int px, int py) {
        GameFont f = DrawingUtil.font;
        int bx = align == 1 ? px + (slotWidth - width) / 2 : px;
        int h = measureHeight() - 1;
        g.setColor(focused ? 0x444444 : 0x222222);
        g.fillRect(bx, py, width, h);
        g.setColor(focused ? 0xEEEEEE : 0x999999);
        g.drawRect(bx, py, width - 1, h - 1);

        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(bx + 2, py + 1, width - 4, h - 2);
        String s = text.toString();
        int tw = f.stringWidth(s);
        int tx = bx + 3;
        if (tw > width - 8) {
            tx -= tw - (width - 8);
        }
        f.drawString(g, s, tx, py + 3);
        g.setColor(0xFFFFFF);
        if (tapPending() && s.length() > 0) {
            int lw = f.stringWidth(s.substring(s.length() - 1));
            g.drawLine(tx + tw - lw, py + h - 3, tx + tw - 1, py + h - 3);
        } else if (focused && (System.currentTimeMillis() / 400) % 2 == 0) {
            g.drawLine(tx + tw + 1, py + 3, tx + tw + 1, py + h - 4);
        }
        g.setClip(cx, cy, cw, ch);
    }

}// end class TextInput
