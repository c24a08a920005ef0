/*
 * Keeps up to 50 tile models listed in /lists/md_list. The constructor creates one entry per line,
 * and each entry loads its model only when getTile first asks for it; release drops them all.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * TileSet manages the set of all tiles used by the map.
 *
 */

public final class TileSet {

    private ModelEntry[] tiles = null;
    private int tileCount = 0;
    private Mainframe owner = null;

    public TileSet(Mainframe gc) {
        tiles = new ModelEntry[50];
        owner = gc;

        loadTileList();
    }

    private void loadTileList() {
        tiles[0] = null;
        int num = 0;
        tileCount = 0;

        try {
            InputStream data = this.getClass().getResourceAsStream("/lists/md_list");
            String input = "";
            int read = 0;
            // Reading stops at end of stream or at a zero byte. Each newline closes a name, so
            // text after the last newline is dropped, and more than 50 lines overrun the array.
            while ((read = data.read()) > 0) {
                char c = (char) read;
                if (c == '\n') {
                    tiles[num] = new ModelEntry("/tiles/" + input);
                    input = "";
                    num++;
                    tileCount++;
                } else {
                    input += c;
                }
            }
            data.close();
        } catch (IOException e) {
        }
    }

    public final ModelEntry getTile(int id) {
        // This tile ID means nothing is here
        if (id == 0
                || Settings.getQuality() < 1) {
            return null;
        }

        // Tile IDs are 1-based: ID 3 is tiles[2].
        if (!tiles[id - 1].loaded) {
            tiles[id - 1].load(owner);
        }
        return tiles[id - 1];
    }

    public final void release() {
        for (int i = 0; i < tileCount; i++) {
            tiles[i].unload();
            tiles[i] = null;
        }

        tiles = null;
        owner = null;
    }

}// end class TileSet
