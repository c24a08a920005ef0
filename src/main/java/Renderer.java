import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * Renderer owns the Graphics3D. render(g) binds the screen for a frame and endFrame() releases it;
 * everything 3D is drawn between the two.
 */
public final class Renderer {

    private Graphics3D g3d = Graphics3D.getInstance();
    private Transform view = new Transform();
    private int width = 0;
    private int height = 0;

    public final void render(Graphics g) {
        g3d.bindTarget(g);
        g3d.setViewport(0, 0, width, height);
    }

    public final void endFrame() {
        g3d.releaseTarget();
    }

    public final void resize(int w, int h) {
        width = w;
        height = h;
        g3d.setViewport(0, 0, w, h);
    }

    public final void clear(Background bg) {
        g3d.clear(bg);
    }

    public final void render(Node node, Transform t) {
        g3d.render(node, t);
    }

    public final void draw(Background bg) {
        clear(bg);
    }

    public final void draw(SceneObject o) {
        g3d.render(o.node, o.transform);
    }

    /**
     * The camera is accepted for the callers; the view comes from setView.
     */
    public final void draw(SceneObject o, CameraBase cam) {
        draw(o);
    }

    /**
     * Keeps a copy of the view (camera) transform for the frame.
     */
    public final void setView(Transform t) {
        view.set(t);
    }

}// end class Renderer
