import javax.microedition.lcdui.Graphics;

/**
 * Scene is what Mainframe shows and drives: paint layers, the update step and input. Each hook
 * does nothing here; a scene overrides what it uses.
 */
public abstract class Scene {

    public void paintBackground(Graphics g) {
    }

    /**
     * The 3D layer, drawn between the renderer's bind and release.
     */
    public void paintForeground() {
    }

    public void paintOverlay(Graphics g) {
    }

    public void update(float dt) {
    }

    public void onKeyPressed(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onPointerPressed(int x, int y) {
    }

    public void onPointerReleased(int x, int y) {
    }

    public void onPointerDragged(int x, int y) {
    }

    public void show() {
    }

    public void hide() {
    }

    public void dispose() {
    }

}// end class Scene
