import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite is a HudIcon showing one square frame of a strip of frames side by side (the side is the
 * strip's height), at the slot's place in its owner: slot 0 at the left, slot 2 at the right,
 * other slots in the middle, with its top at the y offset given to draw.
 */
public final class Sprite extends HudIcon {

    private HudOverlay owner = null;
    private Image tiles = null;
    private int frame = 0;
    private int side = 0;
    private int left = 0;

    public Sprite(HudOverlay owner, Image tiles, int frame) {
        this.owner = owner;
        this.tiles = tiles;
        this.frame = frame;
        this.side = tiles.getHeight();
    }

    public void update(byte slot) {
        if (slot == 0) {
            left = 2;
        } else if (slot == 2) {
            left = owner.width - side - 2;
        } else {
            left = (owner.width - side) / 2;
        }
    }

    public void draw(Graphics g, int xOffset, int yOffset) {
        g.drawRegion(tiles, frame * side, 0, side, side,
                javax.microedition.lcdui.game.Sprite.TRANS_NONE,
                owner.x + xOffset + left, yOffset, Graphics.TOP | Graphics.LEFT);
    }

}// end class Sprite
