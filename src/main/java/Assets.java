import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Assets loads models with their textures. load gives a fresh Model3D each time; loadShared keeps
 * one per model and texture pair and gives it again.
 */
public final class Assets {

    public static Assets shared = new Assets();

    private Hashtable cache = new Hashtable();

    public final Model3D load(String modelPath, String texturePath) {
        return load(modelPath, texturePath, false);
    }

    /**
     * flat asks for flat shading; the stand-in renderer draws nothing, so it changes nothing.
     * A missing model or texture throws a RuntimeException naming it.
     */
    public final Model3D load(String modelPath, String texturePath, boolean flat) {
        try {
            // The model file is opened to check that it is there; its content is not parsed.
            ResourceLoader.open(modelPath).close();
            InputStream is = ResourceLoader.open(texturePath);
            Image.createImage(is);
            is.close();
        } catch (IOException e) {
            throw new RuntimeException(modelPath + ", " + texturePath + ": " + e.getMessage());
        }
        return new Model3D();
    }

    public final Model3D loadShared(String modelPath, String texturePath) {
        return loadShared(modelPath, texturePath, false);
    }

    public final Model3D loadShared(String modelPath, String texturePath, boolean flat) {
        String key = modelPath + "|" + texturePath;
        Model3D model = (Model3D) cache.get(key);
        if (model == null) {
            model = load(modelPath, texturePath, flat);
            cache.put(key, model);
        }
        return model;
    }

}// end class Assets
