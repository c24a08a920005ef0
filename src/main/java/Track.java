import java.io.IOException;
import java.io.InputStream;

/**
 * Track is the race's world: the level's tile grid, the route the cars race round, the terrain
 * heights and the view of it all.
 * <p>
 * A level file (/levels/name) holds, in StreamReader formats: readInt width, height, startX,
 * startY; width*height tile ids (readValue, row by row, 0 = none, N = line N of /lists/md_list);
 * the route: readValue step count N, then N steps (readValue: 0 up (y-1), 1 right (x+1), 2 down
 * (y+1), 3 left (x-1)) leading from the start tile round the loop and back to it; a TerrainMesh
 * block (a single 0 byte for a flat level) whose ground coordinates are in tens of tiles (1.0 is
 * ten tiles) and whose heights are world units; readValue stage count, then one readValue per
 * stage: 1 races that stage the route backwards, 0 forwards (stage numbers wrap round the count).
 * <p>
 * The world: tile (x, y) is the square TILE units wide from (x * TILE, y * TILE), X and Y on the
 * ground and -Z up. The route is the loop of its tiles' centres; a point on it is given by s, from
 * 0 (the start tile's centre, which is the start and finish line) up to N, where s = i + t lies t of
 * the way from route tile i to tile i + 1.
 */
public final class Track {

    public static final float TILE = 7.0f;

    /**
     * Half the road's width: a car further than this from the route is off the road.
     */
    public static final float ROAD_HALF = 2.1f;

    /**
     * Tiles per unit of the terrain mesh's ground coordinates.
     */
    private static final float MESH_TILES = 10.0f;

    /**
     * Tiles drawn round the player's tile, in each direction.
     */
    private static final int VIEW = 4;

    public int width = 0;
    public int height = 0;
    public int startX = 0;
    public int startY = 0;

    private int[] grid = null;

    /**
     * Each cell's turn about Z for its tile model, which runs along +Y (a corner turns from +Y to
     * +X, left).
     */
    private float[] turns = null;

    private int[] routeX = null;
    private int[] routeY = null;

    /**
     * The yaw from route tile i to route tile i + 1.
     */
    private int[] headings = null;

    private TerrainMesh terrain = null;
    private TileSet tiles = null;
    private Mainframe mainframe = null;
    private Entity focus = null;
    private int focusX = 0;
    private int focusY = 0;

    public Track(Mainframe m, String levelPath, int stage) {
        mainframe = m;
        int[] steps = null;
        boolean reverse = false;
        try {
            InputStream is = ResourceLoader.open(levelPath);
            width = StreamReader.readInt(is);
            height = StreamReader.readInt(is);
            startX = StreamReader.readInt(is);
            startY = StreamReader.readInt(is);
            grid = new int[width * height];
            for (int i = 0; i < grid.length; i++) {
                grid[i] = StreamReader.readValue(is);
            }
            steps = new int[StreamReader.readValue(is)];
            for (int i = 0; i < steps.length; i++) {
                steps[i] = StreamReader.readValue(is);
            }
            terrain = new TerrainMesh(is);
            int stages = StreamReader.readValue(is);
            for (int i = 0; i < stages; i++) {
                int backwards = StreamReader.readValue(is);
                if (i == stage % stages) {
                    reverse = backwards == 1;
                }
            }
            is.close();
        } catch (IOException e) {
            throw new RuntimeException(levelPath + ": " + e.getMessage());
        }
        buildRoute(steps, reverse);
        tiles = new TileSet(m);
        reset();
    }

    /**
     * Walks the steps from the start tile; backwards, the route keeps its start and visits the
     * other tiles in the opposite order.
     */
    private void buildRoute(int[] steps, boolean reverse) {
        int n = steps.length;
        int[] xs = new int[n];
        int[] ys = new int[n];
        int x = startX;
        int y = startY;
        for (int i = 0; i < n; i++) {
            xs[i] = x;
            ys[i] = y;
            x += steps[i] == 1 ? 1 : steps[i] == 3 ? -1 : 0;
            y += steps[i] == 2 ? 1 : steps[i] == 0 ? -1 : 0;
        }
        routeX = new int[n];
        routeY = new int[n];
        for (int i = 0; i < n; i++) {
            int j = reverse ? (n - i) % n : i;
            routeX[i] = xs[j];
            routeY[i] = ys[j];
        }
        headings = new int[n];
        for (int i = 0; i < n; i++) {
            int dx = routeX[(i + 1) % n] - routeX[i];
            int dy = routeY[(i + 1) % n] - routeY[i];
            headings[i] = dy > 0 ? 0 : dx > 0 ? 90 : dy < 0 ? 180 : 270;
        }
        // A straight or a left corner turns by its entry heading; a right corner is a left corner
        // driven the other way, so it turns by the entry heading plus 90.
        turns = new float[width * height];
        for (int i = 0; i < n; i++) {
            int entry = headings[(i + n - 1) % n];
            int exit = headings[i];
            boolean right = exit == (entry + 270) % 360;
            turns[routeY[i] * width + routeX[i]] = -(right ? entry + 90 : entry);
        }
    }

    /**
     * Back to the start of a race: the view centres on the start tile.
     */
    public final void reset() {
        focus = null;
        focusX = startX;
        focusY = startY;
    }

    /**
     * The centre of tile (x, y) on the ground.
     */
    public final Vector3 pointAt(int x, int y) {
        float cx = (x + 0.5f) * TILE;
        float cy = (y + 0.5f) * TILE;
        return new Vector3(cx, cy, heightAt(cx, cy));
    }

    /**
     * The tile x n steps along the route from tile (x, y); x itself when (x, y) is off the route.
     */
    public final int nextX(int x, int y, int n) {
        int i = routeIndex(x, y);
        return i < 0 ? x : routeX[wrap(i + n)];
    }

    public final int nextY(int x, int y, int n) {
        int i = routeIndex(x, y);
        return i < 0 ? y : routeY[wrap(i + n)];
    }

    private int routeIndex(int x, int y) {
        for (int i = 0; i < routeX.length; i++) {
            if (routeX[i] == x && routeY[i] == y) {
                return i;
            }
        }
        return -1;
    }

    private int wrap(int i) {
        int n = routeX.length;
        return ((i % n) + n) % n;
    }

    private float wrap(float s) {
        int n = routeX.length;
        while (s >= n) {
            s -= n;
        }
        while (s < 0.0f) {
            s += n;
        }
        // A sliver below 0 plus n can round to n itself.
        return s < n ? s : 0.0f;
    }

    /**
     * The number of route tiles, N.
     */
    public final int length() {
        return routeX.length;
    }

    /**
     * The route point s on the ground: X.
     */
    public final float routeX(float s) {
        s = wrap(s);
        int i = (int) s;
        float t = s - i;
        return ((routeX[i] + t * (routeX[wrap(i + 1)] - routeX[i])) + 0.5f) * TILE;
    }

    public final float routeY(float s) {
        s = wrap(s);
        int i = (int) s;
        float t = s - i;
        return ((routeY[i] + t * (routeY[wrap(i + 1)] - routeY[i])) + 0.5f) * TILE;
    }

    /**
     * The yaw of the route at s: 0 along +Y, 90 along +X, 180 along -Y, 270 along -X.
     */
    public final int headingAt(float s) {
        return headings[(int) wrap(s)];
    }

    /**
     * The route point s nearest to (x, y). With near 0 or more only the route pieces from near - 2
     * to near + 2 are searched (a car moves less than that in a step); a negative near searches
     * the whole route.
     */
    public final float locate(float x, float y, int near) {
        int n = routeX.length;
        int first = 0;
        int count = n;
        if (near >= 0) {
            first = near - 2;
            count = 5;
        }
        float best = 0.0f;
        float bestDist = Float.MAX_VALUE;
        for (int k = 0; k < count; k++) {
            int i = wrap(first + k);
            float ax = (routeX[i] + 0.5f) * TILE;
            float ay = (routeY[i] + 0.5f) * TILE;
            float bx = (routeX[wrap(i + 1)] + 0.5f) * TILE;
            float by = (routeY[wrap(i + 1)] + 0.5f) * TILE;
            // Pieces join neighbouring tiles, so each is TILE long.
            float t = ((x - ax) * (bx - ax) + (y - ay) * (by - ay)) / (TILE * TILE);
            if (t < 0.0f) {
                t = 0.0f;
            } else if (t > 1.0f) {
                t = 1.0f;
            }
            float dx = x - (ax + t * (bx - ax));
            float dy = y - (ay + t * (by - ay));
            float d = dx * dx + dy * dy;
            if (d < bestDist) {
                bestDist = d;
                best = i + t;
            }
        }
        return wrap(best);
    }

    /**
     * The ground's z under (x, y), from the terrain mesh (-Z up, so a hill is negative).
     */
    public final float heightAt(float x, float y) {
        return terrain.heightAt(x / (TILE * MESH_TILES), y / (TILE * MESH_TILES));
    }

    /**
     * Draws the tiles and cars within VIEW tiles of the player. From inside the car the player's
     * own car is not drawn (its cockpit is).
     */
    public final void render(Renderer r, CameraBase cam, Car[] cars) {
        for (int y = focusY - VIEW; y <= focusY + VIEW; y++) {
            for (int x = focusX - VIEW; x <= focusX + VIEW; x++) {
                if (x < 0 || y < 0 || x >= width || y >= height) {
                    continue;
                }
                ModelEntry tile = tiles.getTile(grid[y * width + x]);
                if (tile == null) {
                    continue;
                }
                float cx = (x + 0.5f) * TILE;
                float cy = (y + 0.5f) * TILE;
                tile.render(r, cam, cx, cy, heightAt(cx, cy), 0.0f, 0.0f, turns[y * width + x]);
            }
        }
        for (int i = 0; i < cars.length; i++) {
            Car car = cars[i];
            if (car == null || cam.isInCar() && car.body == focus) {
                continue;
            }
            if (Math.abs(cell(car.body.x) - focusX) <= VIEW && Math.abs(cell(car.body.y) - focusY) <= VIEW) {
                car.render(r, cam);
            }
        }
    }

    private static int cell(float v) {
        return (int) Math.floor(v / TILE);
    }

    /**
     * True when the looked-at point lies over a tile of the level.
     */
    public final boolean isVisible(Vector3 look) {
        int x = cell(look.getX());
        int y = cell(look.getY());
        return x >= 0 && y >= 0 && x < width && y < height && grid[y * width + x] != 0;
    }

    /**
     * Follows the player: the view centres on the tile under its body.
     */
    public final void update(Entity player) {
        focus = player;
        focusX = cell(player.x);
        focusY = cell(player.y);
    }

    /**
     * Drops the tile models, so they are built again (with the new quality) when next drawn.
     */
    public final void reload(Assets assets) {
        tiles.release();
        tiles = new TileSet(mainframe);
    }

}// end class Track
