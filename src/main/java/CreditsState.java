/**
 * CreditsState is the last level: after it, the credits (text 154) close the race.
 */
public final class CreditsState extends TitleCardState {

    public CreditsState(Mainframe m) {
        super(m);
    }

    public void finishRace() {
        super.finishRace();
        titleTextId = 154;
    }

    public void paintOverlay(javax.microedition.lcdui.Graphics g) {
        super.paintOverlay(g);
        if (raceOver) {
            String s = DrawingUtil.getText(titleTextId);
            DrawingUtil.font.drawString(g, s, (g.getClipWidth() - DrawingUtil.font.stringWidth(s)) / 2, 20);
        }
    }

}// end class CreditsState
