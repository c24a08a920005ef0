import javax.microedition.lcdui.Graphics;

/**
 * HudIcon is an icon that HudOverlay shows in one of its slots. attach tells it its slot and the
 * softkey code it stands for (state); update(slot) places it for the slot before each draw.
 */
public abstract class HudIcon {

    public byte slot = 0;
    public int state = 0;

    public void attach(byte slot, int state) {
        this.slot = slot;
        this.state = state;
    }

    public abstract void update(byte slot);

    public abstract void draw(Graphics g, int xOffset, int yOffset);

}// end class HudIcon
