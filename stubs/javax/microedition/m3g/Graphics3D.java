package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the JSR-184 M3G API class of the same name (no registry serves M3G): a plain
 * renderer. clear fills the viewport of the bound Graphics with the background colour; rendering
 * a node draws nothing.
 */
public class Graphics3D {

    private static Graphics3D instance = null;

    private Graphics target = null;
    private int vx = 0;
    private int vy = 0;
    private int vw = 0;
    private int vh = 0;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        this.target = (Graphics) target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
        vx = x;
        vy = y;
        vw = width;
        vh = height;
    }

    public void clear(Background background) {
        // With colour clearing off, M3G would leave the frame to the textured quad drawn next; the
        // stand-in draws no nodes, so it fills the colour either way.
        if (target != null) {
            // The Graphics keeps its own colour, as a 3D clear does not touch it.
            int saved = target.getColor();
            target.setColor(background.getColor() & 0xFFFFFF);
            target.fillRect(vx, vy, vw, vh);
            target.setColor(saved);
        }
    }

    public void render(Node node, Transform transform) {
    }

}
