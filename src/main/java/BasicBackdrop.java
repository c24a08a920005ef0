/**
 * BasicBackdrop clears the view to the sky colour, for devices that cannot afford the sky image.
 */
public final class BasicBackdrop
        extends Backdrop {

    public BasicBackdrop() {
        background.setColor(Settings.skyColor);
    }

    public final void renderBackdrop(Renderer r, CameraBase cam) {
        r.draw(background);
    }

}// end class BasicBackdrop
