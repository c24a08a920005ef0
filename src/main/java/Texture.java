import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * Texture is an image on a flat quad, drawn with a given transform. translate moves the image
 * across the quad (texture coordinates).
 */
public final class Texture {

    private Image image = null;
    private boolean filtered = true;
    private float u = 0.0f;
    private float v = 0.0f;
    private float w = 0.0f;
    private Node node = new Node();

    public Texture(Image img, boolean filtered) {
        image = img;
        this.filtered = filtered;
    }

    public Texture(Image img) {
        this(img, true);
    }

    public Texture(String path) throws IOException {
        InputStream is = ResourceLoader.open(path);
        image = Image.createImage(is);
        is.close();
    }

    /**
     * Adds to the texture offset.
     */
    public final void translate(float du, float dv, float dw) {
        u += du;
        v += dv;
        w += dw;
    }

    public final void render(Renderer r, Transform t) {
        r.render(node, t);
    }

}// end class Texture
