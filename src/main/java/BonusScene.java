import javax.microedition.lcdui.Graphics;

/**
 * BonusScene is a bonus mark of the campaign map: it shows the bonus (text 197) and a key returns
 * to the map.
 */
public final class BonusScene extends Scene {

    private Mainframe mainframe = null;

    public BonusScene(Mainframe m) {
        mainframe = m;
    }

    public final void paintOverlay(Graphics g) {
        g.setColor(0x102040);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        String s = DrawingUtil.getText(197);
        DrawingUtil.font.drawString(g, s, (g.getClipWidth() - DrawingUtil.font.stringWidth(s)) / 2, g.getClipHeight() / 2);
    }

    public final void onKeyPressed(int keyCode) {
        mainframe.enterCampaign();
    }

}// end class BonusScene
