import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Menu is a screen of widgets in a column under a header. The widget added with layout 2 is the
 * title, drawn in the header bar (the top 27 pixels); the others (layout 1 centred, 0 left) fill
 * a content area above the softkey row at the bottom (footer). The content area is the lower
 * contentRatio share of the room between header and footer; content that needs more grows it up
 * to all of that room and beyond that scrolls to keep the focused widget in view. setLayout(1)
 * centres the content vertically in its area, setLayout(0) (the default) starts it at the top.
 * <p>
 * Up and down move the focus between selectable widgets; other keys go first to the focused
 * widget. handleKey is true on a confirm, or when a focused BaseItem changed its choice.
 * <p>
 * States: open() starts the slide-in (the content comes in from the right, STATE_OPENING), then
 * STATE_OPEN; startClosing() slides it out to the left (STATE_CLOSING), then STATE_CLOSED (7).
 * slideOffset runs between SLIDE and 0 during a slide and is 0 at rest. update(dt) advances the
 * slide and must be called every frame on the menu being shown. A menu that has just closed is
 * not drawn; if it is still updated a frame later (made current again without open()), it is
 * drawn at rest. It takes keys in any state but closing.
 */
public class Menu extends Widget {

    public static final int STATE_IDLE = 0;
    public static final int STATE_OPENING = 1;
    public static final int STATE_OPEN = 2;
    public static final int STATE_CLOSING = 3;
    public static final int STATE_CLOSED = 7;

    /**
     * slideOffset at the start of a slide-in and the end of a slide-out.
     */
    public static final float SLIDE = 5f;
    private static final float SLIDE_TIME = 0.2f;
    private static final int HEADER = 28;
    private static final int MARGIN = 6;

    /**
     * Room kept free at the bottom: the softkey icons HudOverlay draws 42 pixels above it.
     */
    protected int footer = 44;
    public int state = STATE_IDLE;
    public boolean opened = false;
    public float slideOffset = 0f;
    public float contentRatio = 0.6f;

    /**
     * An opaque menu is a full-screen page with nothing drawn under it: it clears the screen first.
     */
    public boolean opaque = false;

    /**
     * While set, no widget is drawn or takes keys (MenuGroup).
     */
    protected boolean itemsHidden = false;
    private Vector items = null;
    private Widget title = null;
    private boolean animated = false;
    private byte layout = 0;
    private int limit = Integer.MAX_VALUE;
    private int focus = -1;
    private int scroll = 0;
    private int areaTop = 0;
    private int areaHeight = 0;
    private int blockTop = 0;
    private boolean cancelEnabled = true;
    private boolean showClosed = false;

    public Menu(Widget parent, int x, int y, int w, int h, int capacity, boolean animated) {
        super(parent, x, y, w, h);
        items = new Vector(capacity > 0 ? capacity : 1);
        this.animated = animated;
    }

    /**
     * layout 2 makes w the header title; 1 adds it centred, 0 left-aligned.
     */
    public void add(Widget w, byte layout) {
        w.parent = this;
        if (layout == 2) {
            title = w;
            w.align = 0;
            return;
        }
        w.align = layout;
        items.addElement(w);
        if (focus < 0 && items.size() <= limit && w.isSelectable(6)) {
            setFocus(items.size() - 1);
        }
    }

    public void setLayout(byte layout) {
        this.layout = layout;
    }

    /**
     * Retitles the header title, or else the first Label.
     */
    public void setTitle(int textId) {
        Widget t = title;
        for (int i = 0; t == null && i < items.size(); i++) {
            if (items.elementAt(i) instanceof Label) {
                t = (Widget) items.elementAt(i);
            }
        }
        if (t instanceof Label) {
            ((Label) t).textId = textId;
        }
    }

    private int shownCount() {
        return items.size() < limit ? items.size() : limit;
    }

    private Widget item(int i) {
        return (Widget) items.elementAt(i);
    }

    private void setFocus(int i) {
        if (focus >= 0 && focus < items.size()) {
            item(focus).setFocused(false);
        }
        focus = i;
        if (i >= 0) {
            item(i).setFocused(true);
        }
    }

    private void focusFirst() {
        int n = shownCount();
        for (int i = 0; i < n; i++) {
            if (item(i).isSelectable(6)) {
                setFocus(i);
                return;
            }
        }
        setFocus(-1);
    }

    /**
     * Moves the focus to the next selectable widget in step's direction, wrapping around.
     */
    private void moveFocus(int step, int direction) {
        int n = shownCount();
        int i = focus < 0 ? (step > 0 ? -1 : n) : focus;
        for (int k = 0; k < n; k++) {
            i = (i + step + n) % n;
            if (item(i).isSelectable(direction)) {
                setFocus(i);
                return;
            }
        }
    }

    public boolean handleKey(int keyCode) {
        if (itemsHidden || state == STATE_CLOSING) {
            return false;
        }
        Widget f = focus >= 0 ? item(focus) : null;
        if (f != null && f.handleKey(keyCode)) {
            // A BaseItem's new choice is reported; keys a text field or message box used are not.
            return f instanceof BaseItem;
        }
        int code = DrawingUtil.toKeyCode(keyCode);
        int action = DrawingUtil.toGameAction(keyCode);
        if (code == -5 || code == -6 || action == 8) {
            return true;
        }
        if (action == 1) {
            moveFocus(-1, action);
        } else if (action == 6) {
            moveFocus(1, action);
        }
        return false;
    }

    /**
     * Shows the menu at once and starts its slide-in, with the focus on the first selectable
     * widget. A closed menu is reset first.
     */
    public void open() {
        if (state == STATE_CLOSED) {
            reset();
        }
        opened = true;
        showClosed = false;
        scroll = 0;
        focusFirst();
        if (animated) {
            state = STATE_OPENING;
            slideOffset = SLIDE;
        } else {
            state = STATE_OPEN;
            slideOffset = 0f;
        }
    }

    public boolean isReady() {
        return opened && state == STATE_OPEN;
    }

    public void reset() {
        state = STATE_IDLE;
        opened = false;
        showClosed = false;
        slideOffset = 0f;
        scroll = 0;
        focusFirst();
    }

    public void startClosing() {
        if (state == STATE_CLOSING) {
            return;
        }
        if (animated) {
            state = STATE_CLOSING;
            slideOffset = 0f;
        } else {
            finishClosing();
        }
    }

    private void finishClosing() {
        state = STATE_CLOSED;
        opened = false;
        showClosed = false;
        slideOffset = 0f;
    }

    public boolean isTransitionDone() {
        return state == STATE_CLOSED;
    }

    /**
     * Advances the slide by dt seconds.
     */
    public void update(float dt) {
        if (state == STATE_OPENING) {
            slideOffset -= SLIDE * dt / SLIDE_TIME;
            if (slideOffset <= 0f) {
                slideOffset = 0f;
                state = STATE_OPEN;
            }
        } else if (state == STATE_CLOSING) {
            slideOffset += SLIDE * dt / SLIDE_TIME;
            if (slideOffset >= SLIDE) {
                finishClosing();
            }
        } else if (state == STATE_CLOSED) {
            showClosed = true;
        }
    }

    /**
     * Hides the widgets after the second selectable one.
     */
    public void hideExtraItems() {
        int seen = 0;
        for (int i = 0; i < items.size(); i++) {
            if (item(i).isSelectable(6)) {
                seen++;
                if (seen == 2) {
                    limit = i + 1;
                    break;
                }
            }
        }
        if (focus >= shownCount()) {
            focusFirst();
        }
    }

    /**
     * No back mark is drawn.
     */
    public void disableCancel() {
        cancelEnabled = false;
    }

    private int menuWidth() {
        return width > 0 ? width : DrawingUtil.width;
    }

    private int menuHeight() {
        return height > 0 ? height : DrawingUtil.height;
    }

    /**
     * Lays the widgets out: widths, tops (in y, from the content's top), the content area and the
     * scroll. dt is not used; the slide runs in update.
     */
    public void prepare(int dt) {
        int slotWidth = menuWidth() - 2 * MARGIN;
        int room = menuHeight() - HEADER - footer;
        if (title != null) {
            title.setWidth(slotWidth);
        }
        int total = 0;
        int n = shownCount();
        for (int i = 0; i < n; i++) {
            Widget w = item(i);
            w.setWidth(slotWidth);
            if (w instanceof MessageBox) {
                MessageBox b = (MessageBox) w;
                b.height = b.fullHeight < room - total ? b.fullHeight : room - total;
            }
            w.y = total;
            total += w.measureHeight();
        }
        areaHeight = (int) (room * contentRatio);
        if (areaHeight < total) {
            areaHeight = total < room ? total : room;
        }
        areaTop = HEADER + room - areaHeight;
        blockTop = layout == 1 && total < areaHeight ? (areaHeight - total) / 2 : 0;
        if (total <= areaHeight) {
            scroll = 0;
        } else if (focus >= 0 && focus < n) {
            Widget f = item(focus);
            int bottom = f.y + f.measureHeight();
            if (bottom - scroll > areaHeight) {
                scroll = bottom - areaHeight;
            }
            if (f.y < scroll) {
                scroll = f.y;
            }
            if (scroll > total - areaHeight) {
                scroll = total - areaHeight;
            }
        }
    }

    /**
     * Horizontal shift of the content during a slide.
     */
    private int slideShift() {
        int shift = (int) (slideOffset * menuWidth() / SLIDE);
        return state == STATE_CLOSING ? -shift : shift;
    }

    public void paint(Graphics g, int px, int py) {
        if (state == STATE_CLOSED && !showClosed) {
            return;
        }
        prepare(0);
        if (opaque) {
            g.setColor(0);
            g.fillRect(px, py, menuWidth(), menuHeight());
        }
        int dx = px + MARGIN + slideShift();
        if (title != null) {
            title.paint(g, dx, py + (HEADER - 1 - title.measureHeight()) / 2);
        }
        if (!itemsHidden) {
            int cx = g.getClipX();
            int cy = g.getClipY();
            int cw = g.getClipWidth();
            int ch = g.getClipHeight();
            g.clipRect(px, py + areaTop, menuWidth(), areaHeight);
            int top = py + areaTop + blockTop - scroll;
            int n = shownCount();
            for (int i = 0; i < n; i++) {
                Widget w = item(i);
                int wy = top + w.y;
                if (wy < py + areaTop + areaHeight && wy + w.measureHeight() > py + areaTop) {
                    w.paint(g, dx, wy);
                }
            }
            g.setClip(cx, cy, cw, ch);
            if (cancelEnabled) {
                // The back mark: a small left-pointing triangle at the bottom centre, level with
                // the softkey icons.
                int bx = px + menuWidth() / 2 + slideShift();
                int by = py + menuHeight() - 34;
                g.setColor(0xCCCCCC);
                g.fillTriangle(bx - 5, by, bx + 4, by - 5, bx + 4, by + 5);
            }
        }
    }

}// end class Menu
