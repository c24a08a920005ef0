import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sound plays the race's sounds through MIDP media Players: a beep for the countdown and the
 * start, the engine loop (its volume follows the engine speed) and the skid loop while racing,
 * and a jingle at the finish. Phases follow RaceScreen: 0 none, 1 countdown, 2 racing, 3
 * finished. Sound option 1 is silent. Every media failure is caught: a device without audio races
 * in silence.
 */
public final class Sound {

    private static Player engine = null;
    private static Player skid = null;
    private static Player beep = null;
    private static Player jingle = null;

    private static int phase = 0;
    private static boolean accelerating = false;
    private static boolean braking = false;
    private static boolean skidPlaying = false;
    private static boolean paused = false;
    private static float enginePercent = 0.0f;
    private static int engineLevel = -1;

    /**
     * Creates the players for a new race.
     */
    public static void prepare() {
        release();
        phase = 0;
        accelerating = false;
        braking = false;
        skidPlaying = false;
        paused = false;
        enginePercent = 0.0f;
        engineLevel = -1;
        if (Settings.getSoundOption() == 1) {
            return;
        }
        engine = create("/sounds/engine.wav", -1);
        skid = create("/sounds/skid.wav", -1);
        beep = create("/sounds/beep.wav", 1);
        jingle = create("/sounds/finish.wav", 1);
    }

    private static Player create(String path, int loops) {
        try {
            InputStream is = ResourceLoader.open(path);
            Player p = Manager.createPlayer(is, "audio/x-wav");
            p.realize();
            p.setLoopCount(loops);
            return p;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Prefetches the players, so the first sound of the race starts without a delay.
     */
    public static void ready() {
        prefetch(engine);
        prefetch(skid);
        prefetch(beep);
        prefetch(jingle);
    }

    private static void prefetch(Player p) {
        try {
            if (p != null) {
                p.prefetch();
            }
        } catch (Exception e) {
        }
    }

    public static void release() {
        close(engine);
        close(skid);
        close(beep);
        close(jingle);
        engine = null;
        skid = null;
        beep = null;
        jingle = null;
    }

    private static void close(Player p) {
        try {
            if (p != null) {
                p.close();
            }
        } catch (Exception e) {
        }
    }

    public static void pause() {
        paused = true;
        stop(engine);
        stop(skid);
    }

    public static void resume() {
        paused = false;
        if (phase == 2) {
            start(engine);
            if (skidPlaying) {
                start(skid);
            }
        }
    }

    private static void start(Player p) {
        try {
            if (p != null && !paused) {
                p.start();
            }
        } catch (Exception e) {
        }
    }

    private static void stop(Player p) {
        try {
            if (p != null) {
                p.stop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A change of phase plays its sound: the beep for the countdown and again for the start
     * (which also starts the engine), the jingle at the finish (which stops engine and skid).
     */
    public static void setPhase(int p) {
        if (p == phase) {
            return;
        }
        phase = p;
        if (p == 1) {
            restart(beep);
        } else if (p == 2) {
            restart(beep);
            start(engine);
        } else if (p == 3) {
            stop(engine);
            stop(skid);
            skidPlaying = false;
            restart(jingle);
        }
    }

    private static void restart(Player p) {
        try {
            if (p != null && !paused) {
                p.stop();
                p.setMediaTime(0);
                p.start();
            }
        } catch (Exception e) {
        }
    }

    public static void setAccelerating(boolean on) {
        accelerating = on;
    }

    public static void setBraking(boolean on) {
        braking = on;
    }

    /**
     * The engine volume: 30 at rest up to 80 at top speed, 20 more under throttle. The player is
     * told only when the level moves by 5 or more.
     */
    public static void setEngineSpeed(float percent) {
        enginePercent = percent;
        int level = 30 + (int) (Math.abs(percent) / 2) + (accelerating ? 20 : 0);
        if (level > 100) {
            level = 100;
        }
        if (engine == null || Math.abs(level - engineLevel) < 5) {
            return;
        }
        engineLevel = level;
        try {
            VolumeControl vc = (VolumeControl) engine.getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(level);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The skid loop plays while racing when the car slides, or brakes above half its top speed.
     */
    public static void setSkidding(boolean on) {
        boolean play = phase == 2 && (on || braking && enginePercent > 50.0f);
        if (play == skidPlaying) {
            return;
        }
        skidPlaying = play;
        if (play) {
            start(skid);
        } else {
            stop(skid);
        }
    }

    /**
     * Vibrates the phone for ms milliseconds; 0 or less does nothing.
     */
    public static void vibrate(int ms) {
        if (ms <= 0 || KORa.m_pDisplay == null) {
            return;
        }
        try {
            KORa.m_pDisplay.vibrate(ms);
        } catch (Exception e) {
        }
    }

}// end class Sound
