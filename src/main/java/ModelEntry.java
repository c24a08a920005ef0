/*
 * Describes one model through a small resource file that holds a model name, a texture name and a
 * smoothing flag. load reads that file once, picks a texture for the theme and builds the scaled
 * Model3D that render places each frame. The smoothing flag chooses both the Assets loading call
 * and how render positions the model.
 */
import java.io.InputStream;

/**
 * ModelEntry loads an M3G model.
 *
 */

public final class ModelEntry {

    private Model3D model = null;
    private String modelName = "";
    private String textureName = "";
    private String path = "";
    public boolean loaded = false;
    private boolean smoothing = true;

    public ModelEntry(String path) {
        this.path = path;
        loaded = false;
    }

    public final void load(Mainframe owner) {
        try {
            InputStream is = ResourceLoader.open(path);
            modelName = StreamReader.readString(is);
            textureName = StreamReader.readString(is);
            // The default texture is swapped depending on the game variant
            if (textureName.indexOf("t.png") == 0) {
                // A texture name starting with t.png is swapped only for themes 2, 3 and 4; any
                // other theme keeps it.
                if (ResourceLoader.theme == 2) {
                    textureName = "ts2.png";
                } else if (ResourceLoader.theme == 3) {
                    textureName = "td2.png";
                } else if (ResourceLoader.theme == 4) {
                    textureName = "tf2.png";
                }
            }
            smoothing = StreamReader.readInt(is) != 0;
            is.close();
        } catch (Exception e) {
        }
        // Read errors are swallowed, so the model is built from whatever fields were read before
        // the failure, and loaded is set true either way.
        buildModel(false);
        loaded = true;
    }

    public final void buildModel(boolean shared) {
        if (!shared) {
            if (!smoothing) {
                model = Assets.shared.load("/models/" + modelName,
                        "/tex/" + textureName,
                        true);
            } else {
                model = Assets.shared.load("/models/" + modelName,
                        "/tex/" + textureName);
            }
        } else if (!smoothing) {
            model = Assets.shared.loadShared("/models/" + modelName,
                    "/tex/" + textureName,
                    true);
        } else {
            model = Assets.shared.loadShared("/models/" + modelName,
                    "/tex/" + textureName);
        }
        model.scale(7.01f, 7.01f, 7.01f);
    }

    public final void render(Renderer r, CameraBase cam, float px, float py, float pz, float rx, float ry, float rz) {
        // Without smoothing, the model is translated, turned by the three given angles and drawn
        // on its own. With smoothing, only the translation is applied and the camera is passed to
        // the renderer, so rx, ry and rz have no effect.
        if (!smoothing) {
            model.translate(px, py, pz);
            model.rotate(rx, 1.0f, 0.0f, 0.0f);
            model.rotateAround(ry, 0.0f, 1.0f, 0.0f);
            model.rotateAround(rz, 0.0f, 0.0f, 1.0f);
            r.draw(model);
        } else {
            model.translate(px, py, pz);
            r.draw(model, cam);
        }
    }

    public final void unload() {
        model = null;
    }

}// end class ModelEntry
