import javax.microedition.lcdui.Graphics;

/**
 * TitleCardState is a level with a title card: text titleTextId is shown over the countdown.
 */
public class TitleCardState extends GameState {

    public int titleTextId = 0;

    public TitleCardState() {
    }

    public TitleCardState(Mainframe c) {
        super(c);
    }

    public void paintOverlay(Graphics g) {
        super.paintOverlay(g);
        if (titleTextId > 0 && race != null && !race.isCountdownOver()) {
            String s = DrawingUtil.getText(titleTextId);
            DrawingUtil.font.drawString(g, s, (g.getClipWidth() - DrawingUtil.font.stringWidth(s)) / 2, 20);
        }
    }

}// end class TitleCardState
