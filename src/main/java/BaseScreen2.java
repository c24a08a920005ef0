import javax.microedition.lcdui.Graphics;

/**
 * BaseScreen2 is a level with a title card: text screenType is shown over the countdown.
 */
public class BaseScreen2 extends GameState {

    public int screenType = 0;

    public BaseScreen2() {
    }

    public BaseScreen2(Mainframe c) {
        super(c);
    }

    public void paintOverlay(Graphics g) {
        super.paintOverlay(g);
        if (screenType > 0 && race != null && !race.isCountdownOver()) {
            String s = DrawingUtil.getText(screenType);
            DrawingUtil.font.drawString(g, s, (g.getClipWidth() - DrawingUtil.font.stringWidth(s)) / 2, 20);
        }
    }

}// end class BaseScreen2
