import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ResourceLoader opens the game's resources and holds the start parameters of the next race.
 */
public final class ResourceLoader {

    public static String levelFile = null;
    public static int stage = 0;
    public static int theme = 0;
    public static int model = 0;
    public static int difficulty = 0;
    public static int lightColor = 0;

    private static final int CELL = 8;

    /**
     * The class resource at path; a missing one throws IOException.
     */
    public static InputStream open(String path) throws IOException {
        InputStream is = ResourceLoader.class.getResourceAsStream(path);
        if (is == null) {
            throw new IOException("missing resource " + path);
        }
        return is;
    }

    /**
     * Builds the preview image of a level, 8x8 pixels a tile. Each tile id N greater than 0 shows
     * the N-th 8x8 cell of the tile image (left to right, top to bottom, wrapping); id 0 stays
     * black. markStart puts a small white box on the start cell. Only the level's header and
     * tile grid are read.
     */
    public static Image loadTerrain(String levelPath, String tileImagePath, boolean markStart) throws IOException {
        Image tiles = Image.createImage(open(tileImagePath));
        int cols = tiles.getWidth() / CELL;
        int cells = cols * (tiles.getHeight() / CELL);

        InputStream is = open(levelPath);
        int width = StreamReader.readInt(is);
        int height = StreamReader.readInt(is);
        int startX = StreamReader.readInt(is);
        int startY = StreamReader.readInt(is);

        Image terrain = Image.createImage(width * CELL, height * CELL);
        Graphics g = terrain.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, width * CELL, height * CELL);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int id = StreamReader.readValue(is);
                if (id != 0) {
                    int cell = (id - 1) % cells;
                    // The clip cuts the one cell out of the whole tile image drawn around it.
                    g.setClip(x * CELL, y * CELL, CELL, CELL);
                    g.drawImage(tiles,
                            x * CELL - (cell % cols) * CELL,
                            y * CELL - (cell / cols) * CELL,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        is.close();

        g.setClip(0, 0, width * CELL, height * CELL);
        if (markStart) {
            g.setColor(0xFFFFFF);
            g.fillRect(startX * CELL + 2, startY * CELL + 2, CELL - 4, CELL - 4);
        }
        return terrain;
    }

}// end class ResourceLoader
