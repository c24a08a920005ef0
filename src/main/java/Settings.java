/*
 * Options and the profile live in static fields that the static initializer fills when Settings is
 * first used: it takes the server URL from the KORa-Server application property, if set, and then
 * loads the stored record. save() writes the profile and the stored options as one byte array into
 * record 1, and load() reads the same fields back in the same order. The quality, lighting,
 * vibration, input, orientation and tilt values are only read here and are never stored.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Settings is the one persisted store of options and the player profile, kept in the
 * "KORa_settings" record store. The race reads its per-race values (weather, sky, mode) from here
 * too; those are set when a race starts and are not saved.
 */
public final class Settings {

    public static String playerName = "";
    public static String location = "";
    public static String clientVersion = "1.0";
    public static String serverUrl = "http://localhost:8080/kora";

    public static int difficulty = 0;
    public static boolean effectsEnabled = true;
    public static boolean fastMode = false;
    public static boolean gcSkipped = false;

    // Per race: weather 0 clear, 1 rain, 2 snow; mode 2 is a timed stage.
    public static int weather = 0;
    public static int mode = 0;
    public static String skyPath = "/images/sky.png";
    public static int skyColor = 0x6688CC;
    public static int horizonColor = 0xAABBDD;

    private static boolean introSeen = false;
    private static boolean unlocked = false;
    private static int gameType = 0;
    private static int hostType = 0;
    private static int soundOption = 0;
    private static int cameraMode = 0;
    private static int quality = 1;
    private static boolean lighting = true;
    private static int vibration = 1;
    private static int input = 0;
    private static int screenOrientation = 0;
    private static int tilt = 0;

    private static KeyInput keys = null;

    static {
        // With KORa.self null or no such property, the built-in URL stays; a present property
        // replaces it before the stored settings are loaded.
        String url = KORa.self == null ? null : KORa.self.getAppProperty("KORa-Server");
        if (url != null) {
            serverUrl = url;
        }
        load();
    }

    private static void defaults() {
        playerName = "";
        location = "";
        introSeen = false;
        gameType = 0;
        hostType = 0;
        soundOption = 0;
        cameraMode = 0;
    }

    private static void load() {
        // Defaults go first: with no store, openRecordStore with false throws and is caught, and a
        // record that ends early keeps whatever was read before the failure, the rest of
        // defaults() standing.
        defaults();
        try {
            RecordStore rs = RecordStore.openRecordStore("KORa_settings", false);
            try {
                // The read order here must match the write order in save() exactly; a field added
                // to one must be added to the other at the same place.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                introSeen = in.readBoolean();
                playerName = in.readUTF();
                gameType = in.readInt();
                hostType = in.readInt();
                location = in.readUTF();
                soundOption = in.readInt();
                cameraMode = in.readInt();
                unlocked = in.readBoolean();
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            // No store yet: the defaults stand.
        }
    }

    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(introSeen);
            out.writeUTF(playerName);
            out.writeInt(gameType);
            out.writeInt(hostType);
            out.writeUTF(location);
            out.writeInt(soundOption);
            out.writeInt(cameraMode);
            out.writeBoolean(unlocked);
            storeRecord("KORa_settings", bytes.toByteArray());
        } catch (Exception e) {
            // A failed save is only printed; the values stay in memory for the session.
            e.printStackTrace();
        }
    }

    /**
     * Writes record 1 of the store, which is made on first use.
     */
    static void storeRecord(String name, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            // A new store has no records, so addRecord gives the record id 1, which later saves
            // overwrite in place with setRecord(1, ...).
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }

    /**
     * Puts the stored options back to their defaults and saves them; the profile stays.
     */
    public static void reset() {
        // Only the sound option and camera mode go back; the name, location, intro flag, game and
        // host types and the unlock are kept and saved with them.
        soundOption = 0;
        cameraMode = 0;
        save();
    }

    private static boolean appFlag(String name) {
        String v = KORa.self == null ? null : KORa.self.getAppProperty(name);
        // Only the exact text "true" turns a flag on; a missing property, a null KORa.self or
        // "TRUE" gives false.
        return v != null && v.equals("true");
    }

    public static boolean isOnlineEnabled() {
        return appFlag("KORa-Online");
    }

    public static boolean isBluetoothEnabled() {
        return appFlag("KORa-Bluetooth");
    }

    public static boolean hasProfile() {
        return introSeen;
    }

    public static void setIntroSeen(boolean seen) {
        introSeen = seen;
    }

    public static boolean hasSavedGame() {
        return CampaignMap.hasProgress();
    }

    public static boolean isUnlocked() {
        return unlocked;
    }

    /**
     * Asks the game's server whether the code unlocks the game; only its "OK" unlocks.
     */
    public static boolean isValidName(String code) {
        byte[] reply = NetworkClient.request(serverUrl + "?a=p&c=" + code, false);
        // Any other reply, or none, leaves unlocked as it was, so a game already unlocked stays
        // unlocked; a success is saved at once.
        if (reply != null && new String(reply).equals("OK")) {
            unlocked = true;
            save();
        }
        return unlocked;
    }

    public static void setGameType(int t) {
        gameType = t;
    }

    public static void setHostType(int t) {
        hostType = t;
    }

    public static void setLocation(String l) {
        location = l;
    }

    public static int getSoundOption() {
        return soundOption;
    }

    public static void setSoundOption(int o) {
        soundOption = o;
    }

    public static int getCameraMode() {
        return cameraMode;
    }

    public static void setCameraMode(int m) {
        cameraMode = m;
    }

    public static int getQuality() {
        return quality;
    }

    /**
     * Quality 1, its starting value, is neither high quality nor low end; 2 and above counts as
     * high, 0 and below as low end.
     */
    public static boolean isHighQuality() {
        return quality > 1;
    }

    public static boolean isLightingOn() {
        return lighting;
    }

    public static boolean isLowEnd() {
        return quality < 1;
    }

    public static int vibrationLevel() {
        return vibration;
    }

    public static int inputMode() {
        return input;
    }

    public static int orientation() {
        return screenOrientation;
    }

    /**
     * The screen rotation in degrees that the orientation gives.
     */
    public static int getRotation() {
        // For example orientation 1 gives 90 and 3 gives 270; the cameras apply this as a final
        // roll about Z.
        return screenOrientation * 90;
    }

    public static int tiltMode() {
        return tilt;
    }

    public static int keyFor(int action) {
        // The key mapper is built on the first lookup and then kept for every later one.
        if (keys == null) {
            try {
                keys = new DigitKeyMapper("2846", 1, '0', 1);
            } catch (java.io.IOException e) {
            }
        }
        return keys.keyFor(action);
    }

}// end class Settings
