import javax.microedition.m3g.Background;

/**
 * Backdrop is the base class for various background effects.
 *
 */

public abstract class Backdrop {

    public Background background = null;

    public Backdrop() {
        // The Background is created before a subclass constructor body runs, so subclasses can set
        // its colour there.
        background = new Background();
    }

    public abstract void renderBackdrop(Renderer r, CameraBase cam);

}// end class Backdrop
