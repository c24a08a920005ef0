/*
 * Reads the campaign file once into parallel per-level arrays, then reset lays the stored progress
 * and forced openings over them and loads the map image. Keys move a cursor between available
 * levels, scrolling the map to keep it centred. choose sets the ResourceLoader and GameState
 * statics and starts the level through Mainframe. After the level, evaluate records the win, opens
 * the next level, unlocks any reward model and saves. The stored record is the models mask
 * followed by an available and won pair per level, so save and reset must keep the same order and
 * count.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * CampaignMap is the campaign: its levels (read from the campaign file), the map they sit on, and
 * the player's progress, kept in the "KORa_campaign" store. Per level the file holds: name, level
 * file, theme mask, stage count, state kind (GameState.nextState; 7 is a tutorial, 8 a bonus
 * mark; a tutorial is always open), map x and y, the level its win opens (0 none, else index + 1), the reward (an overlay id,
 * or -1 to -3 for model 1 to 3) and the first stage record.
 */
public final class CampaignMap extends Scene {

    /**
     * Number of levels; every per-level array below is sized to it and indexed 0 to count - 1.
     */
    public int count = 0;
    public int scrollX = 0;
    public int scrollY = 0;
    private Mainframe mainframe = null;
    private String[] names = null;
    private String[] files = null;
    private int[] themes = null;
    private int[] stages = null;
    private int[] kinds = null;
    private int[] mapX = null;
    private int[] mapY = null;
    private int[] opens = null;
    private int[] rewards = null;
    private int[] firstStage = null;
    private boolean[] available = null;
    private boolean[] won = null;
    /**
     * Bit mask of unlocked car models: it starts as 1 (model 0 only) until a stored record
     * replaces it.
     */
    private int models = 1;
    private int cursor = 0;
    /**
     * The level last chosen; evaluate credits its result to this index.
     */
    private int playing = 0;
    private Image mapImage = null;
    /**
     * Static, so every reset and every instance sees it; only clearProgress turns it off again.
     */
    private static boolean allOpen = false;

    public CampaignMap(Mainframe m, String path) {
        mainframe = m;
        try {
            InputStream is = ResourceLoader.open(path);
            count = StreamReader.readValue(is);
            names = new String[count];
            files = new String[count];
            themes = new int[count];
            stages = new int[count];
            kinds = new int[count];
            mapX = new int[count];
            mapY = new int[count];
            opens = new int[count];
            rewards = new int[count];
            firstStage = new int[count];
            for (int i = 0; i < count; i++) {
                names[i] = StreamReader.readString(is);
                files[i] = StreamReader.readString(is);
                themes[i] = StreamReader.readValue(is);
                stages[i] = StreamReader.readValue(is);
                kinds[i] = StreamReader.readValue(is);
                mapX[i] = StreamReader.readInt(is);
                mapY[i] = StreamReader.readInt(is);
                opens[i] = StreamReader.readValue(is);
                // The byte cast sign-extends, so a stored 255 becomes -1 and 253 becomes -3,
                // giving the negative model rewards.
                rewards[i] = (byte) StreamReader.readValue(is);
                firstStage[i] = StreamReader.readValue(is);
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Creates available and won even when reading failed, so the accessors have arrays to
        // index.
        reset();
    }

    /**
     * Reloads the map art and the stored progress, after release() or a level.
     */
    public final void reset() {
        available = new boolean[count];
        won = new boolean[count];
        models = 1;
        try {
            // With false the store is not created: when it is absent this throws, and the empty
            // catch keeps the defaults.
            RecordStore rs = RecordStore.openRecordStore("KORa_campaign", false);
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                models = in.readInt();
                // Read in the same order save writes. A record with fewer pairs than count throws
                // at its end, and the levels after that stay false.
                for (int i = 0; i < count; i++) {
                    available[i] = in.readBoolean();
                    won[i] = in.readBoolean();
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
        for (int i = 0; i < count; i++) {
            // Level 0 and tutorials are always open, and allOpen opens every level, whatever was
            // stored.
            available[i] = available[i] || allOpen || kinds[i] == 7 || i == 0;
        }
        try {
            mapImage = Image.createImage(ResourceLoader.open("/images/map.png"));
        } catch (Exception e) {
            // A blank image twice the screen size keeps the map dimensions and scrolling usable
            // when the art is missing.
            mapImage = Image.createImage(DrawingUtil.width * 2, DrawingUtil.height * 2);
        }
        scrollTo(cursor);
    }

    public final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(models);
            for (int i = 0; i < count; i++) {
                out.writeBoolean(available[i]);
                out.writeBoolean(won[i]);
            }
            Settings.storeRecord("KORa_campaign", bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the stored progress; the campaign starts again from its first level.
     */
    public final void clearProgress() {
        try {
            RecordStore.deleteRecordStore("KORa_campaign");
        } catch (Exception e) {
        }
        allOpen = false;
        cursor = 0;
        reset();
    }

    /**
     * Checks only that the store exists, not what it holds.
     */
    public static boolean hasProgress() {
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            if (stores[i].equals("KORa_campaign")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The unlocked options item: every level of the campaign becomes available.
     */
    public static void handleExtraOption() {
        allOpen = true;
        // The canvas's campaign is reset so that allOpen takes effect on its available flags at
        // once.
        KORa.m_pCanvas.campaign.reset();
        MusicSettings.play(22);
        MusicSettings.start(true);
    }

    /**
     * Frees the map art while a level runs.
     */
    public final void release() {
        mapImage = null;
    }

    public final void stop() {
        save();
        release();
    }

    public final String getLevelName(int i) {
        return names[i];
    }

    public final String getLevelFile(int i) {
        return files[i];
    }

    public final boolean isLevelAvailable(int i) {
        return available[i];
    }

    public final boolean hasTheme(int level, int theme) {
        // Theme t is bit t of the level's mask; for example, mask 5 holds themes 0 and 2.
        return (themes[level] & (1 << theme)) != 0;
    }

    public final int getStageCount(int i) {
        return stages[i];
    }

    public final boolean isModelUnlocked(int i) {
        return (models & (1 << i)) != 0;
    }

    public final int getMapWidth() {
        return mapImage == null ? DrawingUtil.width : mapImage.getWidth();
    }

    public final int getMapHeight() {
        return mapImage == null ? DrawingUtil.height : mapImage.getHeight();
    }

    /**
     * After a level: a win opens the next level and gives the reward the first time. Returns
     * the overlay to show, -1 to -3 for a model won, or 0.
     */
    public final int evaluate(GameState state) {
        if (!state.isWon()) {
            return 0;
        }
        int result = 0;
        // The reward is given only on the first win; later wins still reopen the next level and
        // save. For example, reward -2 sets bit 2, turning models 1 into 5.
        if (!won[playing]) {
            result = rewards[playing];
            if (result < 0) {
                models |= 1 << -result;
            }
        }
        won[playing] = true;
        // opens holds index + 1, so 0 means the win opens nothing.
        if (opens[playing] > 0) {
            available[opens[playing] - 1] = true;
        }
        save();
        return result;
    }

    private void scrollTo(int i) {
        if (count == 0) {
            return;
        }
        // Centres the level on screen but clamps the view inside the map. For example, with a
        // 240-pixel screen and mapX 100, 100 - 120 = -20 clamps to 0; a map narrower than the
        // screen also gives 0.
        scrollX = Math.max(0, Math.min(mapX[i] - DrawingUtil.width / 2, getMapWidth() - DrawingUtil.width));
        scrollY = Math.max(0, Math.min(mapY[i] - DrawingUtil.height / 2, getMapHeight() - DrawingUtil.height));
    }

    /**
     * Moves the cursor to the next available level in the given direction.
     */
    private void step(int dir) {
        // Tries each other level once, wrapping round; when none is available the cursor stays
        // put. Adding count keeps the index non-negative for dir -1: cursor 0 of 5 gives 4.
        for (int k = 1; k < count; k++) {
            int i = (cursor + dir * k + count) % count;
            if (available[i]) {
                cursor = i;
                scrollTo(i);
                return;
            }
        }
    }

    /**
     * Sets up the level under the cursor and starts it in the way its kind needs.
     */
    private void choose() {
        // playing is set before the kind check, so a bonus mark or a failed load still becomes the
        // level evaluate credits.
        playing = cursor;
        int kind = kinds[cursor];
        if (kind == 8) {
            mainframe.startBonus();
            return;
        }
        try {
            ResourceLoader.levelFile = files[cursor];
            ResourceLoader.stage = 1;
            // The lowest theme bit set picks the theme; with no bit set, ResourceLoader.theme
            // keeps its previous value.
            for (int t = 0; t < 5; t++) {
                if (hasTheme(cursor, t)) {
                    ResourceLoader.theme = t;
                    break;
                }
            }
            // firstStage counts 16-byte units: a value of 3 gives 48.
            GameState.skipBytes = firstStage[cursor] * 16;
            new LevelLoader().loadStage();
            GameState.lastChoice = GameState.choices[0];
            GameState.aiSkill = 1 + GameState.choices[0];
        } catch (Exception e) {
            e.printStackTrace();
            // On a failed load the map stays up and nothing is started.
            return;
        }
        if (kind == 7) {
            mainframe.startSubState();
        } else {
            GameState.nextState = kind;
            mainframe.loadGameState();
        }
    }

    public final void onKeyPressed(int keyCode) {
        int action = DrawingUtil.toGameAction(keyCode);
        int key = DrawingUtil.toKeyCode(keyCode);
        // Back and the right softkey return to the main menu and start its zoom.
        if (key == -11 || key == -7) {
            mainframe.resumeMenu();
            ((MainMenuScene) mainframe.menuScene).startZoom();
        } else if (key == -5 || key == -6 || action == 8) {
            choose();
        } else if (action == 2 || action == 1) {
            step(-1);
        } else if (action == 5 || action == 6) {
            step(1);
        }
    }

    public final void paintOverlay(Graphics g) {
        g.setColor(0x204020);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        if (mapImage != null) {
            g.drawImage(mapImage, -scrollX, -scrollY, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < count; i++) {
            int x = mapX[i] - scrollX;
            int y = mapY[i] - scrollY;
            // Grey for locked levels, green for won ones, yellow for open ones not yet won.
            g.setColor(!available[i] ? 0x555555 : won[i] ? 0x33CC33 : 0xFFCC00);
            g.fillArc(x - 5, y - 5, 10, 10, 0, 360);
            if (i == cursor) {
                g.setColor(0xFFFFFF);
                g.drawRect(x - 8, y - 8, 16, 16);
                DrawingUtil.smallFont.drawString(g, names[i], x + 10, y - 6);
            }
        }
        // The HUD strip is 28 pixels high and sits 2 pixels above the bottom edge.
        HudOverlay.drawHud(g, 0, g.getClipHeight() - 28 - 2);
    }

    public final void show() {
        // Re-centres on the cursor each time the map is shown.
        scrollTo(cursor);
    }

}// end class CampaignMap
