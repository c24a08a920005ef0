import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * MusicSettings plays the menu's message tracks: play() queues a track, start() plays the queue in
 * order, and reset() stops and empties it. Track N is /sounds/tN.wav. Sound option 1 is silent.
 */
public final class MusicSettings implements PlayerListener {

    private static Vector queue = new Vector();
    private static Player player = null;
    private static boolean repeat = false;
    private static MusicSettings listener = new MusicSettings();

    public static void play(int track) {
        queue.addElement(new Integer(track));
    }

    public static void setRepeat(boolean r) {
        repeat = r;
    }

    /**
     * Starts the queue unless a track is playing; interrupt stops the current track first.
     */
    public static void start(boolean interrupt) {
        if (interrupt) {
            stopPlayer();
        }
        if (player == null) {
            next();
        }
    }

    public static void reset(boolean keepRepeat) {
        queue.removeAllElements();
        stopPlayer();
        if (!keepRepeat) {
            repeat = false;
        }
    }

    private static void stopPlayer() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    private static void next() {
        if (queue.isEmpty() || Settings.getSoundOption() == 1) {
            queue.removeAllElements();
            return;
        }
        Integer track = (Integer) queue.elementAt(0);
        queue.removeElementAt(0);
        if (repeat) {
            queue.addElement(track);
        }
        try {
            player = Manager.createPlayer(ResourceLoader.open("/sounds/t" + track + ".wav"), "audio/x-wav");
            player.addPlayerListener(listener);
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    public void playerUpdate(Player p, String event, Object data) {
        if (event.equals(PlayerListener.END_OF_MEDIA) && p == player) {
            stopPlayer();
            next();
        }
    }

}// end class MusicSettings
