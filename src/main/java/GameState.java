import javax.microedition.lcdui.Graphics;

/**
 * GameState is one level being played: the stage's session values (static), the race's setup,
 * and the RaceScreen that runs it. It hands the Scene calls to the race; the left softkey pauses.
 * When the race is over and the finish camera has run, the state kind's end() is called.
 */
public class GameState extends Scene {

    public static int nextState = 0;
    public static int finishing = 0;
    public static String stagePath = "/campaign/stages";
    public static int skipBytes = 0;
    public static int mapWidth = 0;
    public static int mapHeight = 0;
    public static boolean timed = false;
    public static int lives = 0;
    public static int choiceCount = 0;
    public static int[] choices = null;
    public static int lastChoice = -1;
    public static int aiSkill = 1;

    public Mainframe mainframe = null;
    public Track track = null;
    public int carCount = 4;
    public int playerIndex = 0;
    public int laps = 2;
    public boolean replayMode = false;
    public TimerPanel raceInfo = null;
    public int[] finishOrder = null;
    public int finishCount = 0;
    public boolean raceOver = false;
    public boolean lost = false;
    protected RaceScreen race = null;
    private float endTimer = 0.0f;
    private boolean ended = false;

    public GameState() {
    }

    public GameState(Mainframe m) {
        mainframe = m;
    }

    /**
     * Builds the race on ResourceLoader's level, stage, theme and model.
     */
    public void start() {
        Settings.weather = ResourceLoader.theme == 1 ? 1 : ResourceLoader.theme == 2 ? 2 : 0;
        Settings.mode = timed ? 2 : 0;
        Settings.skyPath = "/images/sky" + ResourceLoader.theme + ".png";
        track = new Track(mainframe, "/levels/" + ResourceLoader.levelFile, ResourceLoader.stage);
        raceInfo = new TimerPanel(0, 0);
        raceInfo.width = DrawingUtil.width;
        raceInfo.limit = timed ? 45000 * laps : 0;
        finishOrder = new int[carCount];
        finishCount = 0;
        raceOver = false;
        ended = false;
        lost = false;
        race = new RaceScreen(mainframe, this);
        race.onShow();
    }

    public void stop() {
        if (race != null) {
            race.dispose();
            race = null;
        }
        track = null;
    }

    /**
     * The file under /cars/ of car i: the chosen model for the player, the next models for the
     * others.
     */
    public String carName(int i) {
        return "c" + ((ResourceLoader.model + i) % 5);
    }

    public int carSetup(int i) {
        return i == playerIndex ? ResourceLoader.difficulty : aiSkill;
    }

    public int ghostIndex() {
        return -1;
    }

    public void recordFinish(int i) {
        finishOrder[finishCount++] = i;
    }

    public void finishRace() {
        raceOver = true;
        endTimer = 0.0f;
    }

    /**
     * The player's place, 1 for a win; 0 while the player has not finished.
     */
    public int place() {
        for (int i = 0; i < finishCount; i++) {
            if (finishOrder[i] == playerIndex) {
                return i + 1;
            }
        }
        return 0;
    }

    public boolean isWon() {
        return place() == 1 && !lost;
    }

    /**
     * The tour's result for this race: the player's time in ms, or 0 when not won.
     */
    public int result() {
        return isWon() ? raceInfo.elapsed : 0;
    }

    /**
     * The better of the previous tour result and this race's: the shorter nonzero time.
     */
    public int adjust(int prev) {
        int r = result();
        if (r == 0 || (prev > 0 && prev < r)) {
            return prev;
        }
        return r;
    }

    /**
     * What ends the state: back to the campaign, which evaluates it.
     */
    protected void end() {
        mainframe.switchState();
    }

    public void update(float dt) {
        if (race == null) {
            return;
        }
        race.update(dt);
        if (race.isCountdownOver() && !raceOver) {
            raceInfo.elapsed += (int) (dt * 1000);
            if (timed && raceInfo.elapsed >= raceInfo.limit) {
                lost = true;
                finishRace();
            }
        }
        if (raceOver && !ended) {
            endTimer += dt;
            if (endTimer > 3.0f) {
                ended = true;
                end();
            }
        }
    }

    public void paintForeground() {
        if (race != null) {
            race.render();
        }
    }

    public void paintOverlay(Graphics g) {
        if (race == null) {
            return;
        }
        race.paintEffects(g);
        // The timer counts down to the limit, so only a timed stage has it.
        if (timed) {
            raceInfo.updateTimer();
            raceInfo.drawTimer(g);
        }
        int step = raceInfo.countdownStep;
        if (step < 4) {
            String s = step < 3 ? String.valueOf(3 - step) : DrawingUtil.getText(170);
            DrawingUtil.largeFont.drawString(g, s, (g.getClipWidth() - DrawingUtil.largeFont.stringWidth(s)) / 2, g.getClipHeight() / 3);
        }
        if (raceOver) {
            String s = DrawingUtil.getText(lost ? 172 : 171) + " " + place();
            DrawingUtil.largeFont.drawString(g, s, (g.getClipWidth() - DrawingUtil.largeFont.stringWidth(s)) / 2, g.getClipHeight() / 3);
        }
    }

    public void onKeyPressed(int keyCode) {
        if (DrawingUtil.toKeyCode(keyCode) == -6 || DrawingUtil.toKeyCode(keyCode) == -7) {
            mainframe.resumeGame();
            return;
        }
        race.onKeyPressed(keyCode);
    }

    public void onKeyReleased(int keyCode) {
        if (race != null) {
            race.onKeyReleased(keyCode);
        }
    }

    public void onPointerPressed(int x, int y) {
        race.onPointerPressed(x, y);
    }

    public void onPointerReleased(int x, int y) {
        race.onPointerReleased(x, y);
    }

    public void show() {
        race.onShow();
    }

    public void hide() {
        race.onHide();
    }

}// end class GameState
