/*
 * Draws a sky as a textured quad behind the scene. The constructor builds a square texture from
 * the sky image. Each renderBackdrop clears with the background, slides the texture sideways by
 * the camera's change of yaw, and places it using the level rotation, the camera roll and the
 * camera height.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Transform;

/**
 * SkyBackdrop is used to create backdrop effects with a panning sky image.
 *
 */
public final class SkyBackdrop
        extends Backdrop {

    private Texture skyTexture = null;
    private Transform rotation = null;
    private float lastAngle = 0.0f;

    public SkyBackdrop() {
        rotation = new Transform();
        background.setColor(Settings.skyColor);
        try {
            loadSkyImage(Settings.skyPath);
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    private void loadSkyImage(String skyPath) throws IOException {
        InputStream is = ResourceLoader.open(skyPath);
        Image sky = Image.createImage(is);
        is.close();
        // The composite is a square whose side is the sky's width; for example, a 256x64 sky is
        // drawn at y 192 of a 256x256 image, leaving the top filled with the horizon color.
        Image composite = Image.createImage(sky.getWidth(), sky.getWidth());
        Graphics g = composite.getGraphics();
        g.setColor(Settings.horizonColor);
        // Fill the square image with the horizon color, then put the sky at its bottom
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.drawImage(sky,
                0, sky.getWidth() - sky.getHeight(),
                Graphics.TOP | Graphics.LEFT);
        skyTexture = new Texture(composite, false);
        System.gc();
    }

    private Texture updateRotation(CameraBase cam) {
        // The texture is shifted only by the yaw change since the last frame, as a fraction of a
        // full turn: going from 0 to 90 degrees shifts it by -0.25.
        skyTexture.translate(-(cam.getYaw() / 360.0f - lastAngle), 0.0f, 0.0f);
        lastAngle = cam.getYaw() / 360.0f;

        return skyTexture;
    }

    public final void renderBackdrop(Renderer r, CameraBase cam) {
        r.draw(background);

        rotation.setIdentity();
        rotation.postRotate(-Settings.getRotation(),
                0.0f, 0.0f, 1.0f);
        if (cam.roll != 0.0f) {
            rotation.postRotate(-cam.roll,
                    0.0f, 0.0f, 1.0f);
        }
        // postScale and postTranslate multiply on the right, so a vertex is translated first, then
        // scaled, then rotated; a camera height of 40 gives a y offset of 1.
        rotation.postScale(6.0f, 2.0f, 2.0f);
        rotation.postTranslate(0.0f, 2.0f - (cam.getHeight() / 40.0f), -0.1f);
        updateRotation(cam).render(r, rotation);
    }

}// end class SkyBackdrop
