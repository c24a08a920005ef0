/*
 * Draws a strip of HUD icons through one shared instance that is created on first use: drawHud and
 * getInstance call init when none exists. init builds a full-width overlay 28 pixels high, cuts
 * five sprites from one icon sheet and puts the speed and life icons into slots 0 and 2. Each
 * paint first updates every filled slot with its own index, then draws all of them 12 pixels above
 * the given offset.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * HudOverlay draws a set of icons above the gameplay screen.
 *
 */

public final class HudOverlay
        extends Widget {

    /**
     * Five icon positions; paintSlots skips any null entry.
     */
    public HudIcon[] slots = {
        null,
        null,
        null,
        null,
        null,
    };
    private static HudOverlay instance = null;
    public static Sprite speedIcon = null;
    public static Sprite lifeIcon = null;
    public static Sprite timeIcon = null;
    public static Sprite scoreIcon = null;

    private HudOverlay(int x, int y, int sw, int sh) {
        super(null, x, y, sw, sh);
    }

    /**
     * Attaches the icon to position 0 with the given state before storing it; a null icon just
     * empties the slot.
     */
    public final void setLeftSlot(HudIcon i, int state) {
        if (i != null) {
            i.attach((byte) 0, state);
        }
        slots[0] = i;
    }

    public final void setRightSlot(HudIcon i, int state) {
        if (i != null) {
            i.attach((byte) 2, state);
        }
        slots[2] = i;
    }


    public final void paintSlots(Graphics g, int xOffset, int yOffset) {
        if (slots[0] != null) {
            slots[0].update((byte) 0);
        }
        if (slots[1] != null) {
            slots[1].update((byte) 1);
        }
        if (slots[2] != null) {
            slots[2].update((byte) 2);
        }
        if (slots[3] != null) {
            slots[3].update((byte) 3);
        }
        if (slots[4] != null) {
            slots[4].update((byte) 4);
        }
        // Drawing runs in its own pass after every update, in slot order 0 to 4, so a later slot
        // paints over an earlier one where they overlap.
        for (byte i = 0; i < 5; i++) {
            if (slots[i] != null) {
                slots[i].draw(g, xOffset, yOffset - 12);
            }
        }
    }


    public final boolean isSelectable(int direction) {
        return false;
    }

    public final int getLayer() {
        return -1;
    }

    public static void drawHud(Graphics g, int xOffset, int yOffset) {
        if (instance == null) {
            init();
        }
        instance.paintSlots(g, xOffset, yOffset);
    }

    public static void init() {
        instance = new HudOverlay(0, 0, DrawingUtil.width, 28);
        try {
            InputStream is = ResourceLoader.open("/images/i.png");
            Image tiles = Image.createImage(is);
            is.close();
            speedIcon = new Sprite(instance, tiles, 0);
            lifeIcon = new Sprite(instance, tiles, 1);
            new Sprite(instance, tiles, 2);
            timeIcon = new Sprite(instance, tiles, 3);
            scoreIcon = new Sprite(instance, tiles, 4);
        } catch (IOException e) {
        }
        // If the icon sheet failed to load, both icons are still null here, so these calls leave
        // both slots empty.
        instance.setLeftSlot(speedIcon, -6);
        instance.setRightSlot(lifeIcon, -7);
    }

    public static HudOverlay getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

}// end class HudOverlay
