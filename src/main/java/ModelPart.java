/*
 * Reads the vehicle list once, at construction, into parallel arrays indexed by vehicle number,
 * then serves names, stats and models by that index. The stream holds a count, then for each
 * vehicle a name, a model file, a texture file and four stat values. Models are loaded on first
 * request through Assets.shared and cached until release() drops them.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * ModelPart is the set of vehicles the player can pick: names, four stats each, and their models,
 * read from /data/vehicles. A model is loaded the first time it is asked for.
 */
public final class ModelPart {

    private String[] names = null;
    private String[] modelFiles = null;
    private String[] textureFiles = null;
    private int[][] stats = null;
    private Model3D[] models = null;

    public ModelPart() {
        try {
            InputStream is = ResourceLoader.open("/data/vehicles");
            int count = StreamReader.readValue(is);
            names = new String[count];
            modelFiles = new String[count];
            textureFiles = new String[count];
            stats = new int[count][4];
            models = new Model3D[count];
            for (int i = 0; i < count; i++) {
                names[i] = StreamReader.readString(is);
                modelFiles[i] = StreamReader.readString(is);
                textureFiles[i] = StreamReader.readString(is);
                for (int s = 0; s < 4; s++) {
                    stats[i][s] = StreamReader.readValue(is);
                }
            }
            is.close();
        } catch (IOException e) {
            throw new RuntimeException("/data/vehicles: " + e.getMessage());
        }
    }

    public final String getName(int i) {
        return names[i];
    }

    public final int getFirstStat(int i) {
        return stats[i][0];
    }

    public final int getSecondStat(int i) {
        return stats[i][1];
    }

    public final int getThirdStat(int i) {
        return stats[i][2];
    }

    public final int getFourthStat(int i) {
        return stats[i][3];
    }

    public final Model3D getModel(int i) {
        if (models[i] == null) {
            models[i] = Assets.shared.loadShared("/models/" + modelFiles[i], "/tex/" + textureFiles[i]);
        }
        return models[i];
    }

    public final void release() {
        // Clearing a slot makes the next getModel call for that index load the model again.
        for (int i = 0; i < models.length; i++) {
            models[i] = null;
        }
    }

}// end class ModelPart
