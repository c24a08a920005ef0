import javax.microedition.lcdui.Graphics;

/**
 * ResultsScene is the nearby game's race and its results page. The host races the level the menu
 * chose; a joining player races the level the menu last chose. At the end the results are shown
 * until a key leaves for the menu.
 */
public final class ResultsScene extends GameState {

    private boolean host = false;
    private boolean showing = false;
    private volatile boolean leaving = false;
    private boolean running = false;

    public ResultsScene(Mainframe m, boolean host) {
        super(m);
        this.host = host;
    }

    public void start() {
        if (ResourceLoader.levelFile == null) {
            ResourceLoader.levelFile = mainframe.campaign.getLevelFile(0);
        }
        showing = false;
        leaving = false;
        running = false;
        super.start();
    }

    protected void end() {
        mainframe.completeLevel();
    }

    public final void finishResults() {
        showing = true;
    }

    /**
     * Restart: the same race again from the countdown.
     */
    public final void restoreResults() {
        stop();
        start();
        mainframe.resumeState();
    }

    public void paintOverlay(Graphics g) {
        super.paintOverlay(g);
        if (showing) {
            g.setColor(0x202020);
            g.fillRect(10, 40, g.getClipWidth() - 20, 20 + finishCount * 14);
            DrawingUtil.font.drawString(g, DrawingUtil.getText(host ? 107 : 108), 16, 44);
            for (int i = 0; i < finishCount; i++) {
                String s = (i + 1) + ". " + (finishOrder[i] == playerIndex ? Settings.playerName : carName(finishOrder[i]));
                DrawingUtil.smallFont.drawString(g, s, 16, 60 + i * 14);
            }
        }
    }

    /**
     * The key that leaves the results is acted on here, on the loop's thread, so the race is not
     * stopped while the loop is still in the middle of a frame of it. restartGame clears the
     * keepMenu that completeLevel left set. On the race's first frame the menu, which is its
     * pause menu, is reset, so the busy it set to start the game no longer hides its items.
     */
    public void update(float dt) {
        if (!running) {
            running = true;
            ((MainMenuScene) mainframe.menuScene).resetMenu();
        }
        if (leaving) {
            leaving = false;
            mainframe.restartGame();
            mainframe.leaveState();
            return;
        }
        super.update(dt);
    }

    public void onKeyPressed(int keyCode) {
        if (showing) {
            leaving = true;
            return;
        }
        super.onKeyPressed(keyCode);
    }

}// end class ResultsScene
