import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Transform;

/**
 * OverlayManager queues message overlays by id. While active, the first queued overlay is
 * visible and takes the input; a key or a tap dismisses it. An overlay with a model also draws
 * the model and pauses the scene behind it. Overlay id N shows text id TEXT_BASE + N.
 */
public final class OverlayManager {

    public static final int TEXT_BASE = 220;

    private static Vector ids = new Vector();
    private static Vector models = new Vector();
    private static Vector transforms = new Vector();
    private static boolean active = true;
    private static boolean closeTogether = false;

    public static void show(int id) {
        showModel(id, null, null);
    }

    public static void showModel(int id, Model3D model, Transform transform) {
        ids.addElement(new Integer(id));
        models.addElement(model == null ? "" : model);
        transforms.addElement(transform == null ? "" : transform);
    }

    public static boolean isVisible() {
        return active && !ids.isEmpty();
    }

    public static boolean hasPending() {
        return !ids.isEmpty();
    }

    public static boolean isPaused() {
        return isVisible() && models.firstElement() instanceof Model3D;
    }

    public static void setActive(boolean a) {
        active = a;
    }

    public static void clear() {
        ids.removeAllElements();
        models.removeAllElements();
        transforms.removeAllElements();
        closeTogether = false;
    }

    public static void reset() {
        clear();
        active = false;
    }

    /**
     * The overlays queued so far close together, with the next dismissal.
     */
    public static void closeAll() {
        closeTogether = true;
    }

    private static void dismiss() {
        if (closeTogether) {
            clear();
        } else if (!ids.isEmpty()) {
            ids.removeElementAt(0);
            models.removeElementAt(0);
            transforms.removeElementAt(0);
        }
    }

    public static void onKeyPressed(int keyCode) {
        dismiss();
    }

    public static void onKeyReleased(int keyCode) {
    }

    public static void onPointerPressed(int x, int y) {
        dismiss();
    }

    public static void onPointerReleased() {
    }

    public static void update(float dt) {
    }

    /**
     * The 3D part: the model of the first overlay, if it has one.
     */
    public static void updateOverlay() {
        if (isPaused()) {
            Renderer r = KORa.m_pCanvas.viewManager;
            r.clear(MainMenuScene.background);
            r.render(((Model3D) models.firstElement()).node, (Transform) transforms.firstElement());
        }
    }

    /**
     * A box with the first overlay's text, word-wrapped, in the lower part of the screen.
     */
    public static void paint(Graphics g) {
        if (ids.isEmpty()) {
            return;
        }
        GameFont f = DrawingUtil.smallFont;
        String text = DrawingUtil.getText(TEXT_BASE + ((Integer) ids.firstElement()).intValue());
        int w = g.getClipWidth() - 16;
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastSpace = -1;
            while (end < text.length() && f.stringWidth(text.substring(start, end + 1)) <= w - 8) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end < text.length() && lastSpace > start) {
                end = lastSpace + 1;
            }
            if (end == start) {
                end++;
            }
            lines.addElement(text.substring(start, end).trim());
            start = end;
        }
        int h = lines.size() * f.height + 8;
        int y = g.getClipHeight() - h - 34;
        g.setColor(0x223344);
        g.fillRect(8, y, w, h);
        g.setColor(0xAABBCC);
        g.drawRect(8, y, w, h);
        for (int i = 0; i < lines.size(); i++) {
            f.drawString(g, (String) lines.elementAt(i), 12, y + 4 + i * f.height);
        }
    }

}// end class OverlayManager
