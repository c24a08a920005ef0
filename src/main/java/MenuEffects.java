/*
 * Animates twelve streaks held in parallel position and velocity arrays. The constructor spawns
 * each at the screen centre, update moves them and respawns any that leave the screen, and paint
 * draws each as a short line trailing behind its position.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * MenuEffects draws light streaks that fly out from the centre of the menu, faster as the zoom
 * grows.
 */
public final class MenuEffects {

    private float[] px = new float[12];
    private float[] py = new float[12];
    private float[] vx = new float[12];
    private float[] vy = new float[12];
    private Random random = new Random();

    public MenuEffects() {
        for (int i = 0; i < px.length; i++) {
            spawn(i);
        }
    }

    private void spawn(int i) {
        px[i] = DrawingUtil.width / 2;
        py[i] = DrawingUtil.height / 2;
        // Each velocity component runs from -50 to 49.5 pixels per second: nextInt(200) gives 0 to
        // 199, less 100, then halved.
        vx[i] = (random.nextInt(200) - 100) / 2.0f;
        vy[i] = (random.nextInt(200) - 100) / 2.0f;
    }

    public final void update(float dt, float zoom) {
        for (int i = 0; i < px.length; i++) {
            // At zoom 1 a streak moves twice as far per frame as at zoom 0.
            px[i] += vx[i] * dt * (1.0f + zoom);
            py[i] += vy[i] * dt * (1.0f + zoom);
            if (px[i] < 0 || py[i] < 0 || px[i] > DrawingUtil.width || py[i] > DrawingUtil.height) {
                spawn(i);
            }
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0x8899AA);
        for (int i = 0; i < px.length; i++) {
            g.drawLine((int) px[i], (int) py[i], (int) (px[i] - vx[i] / 10), (int) (py[i] - vy[i] / 10));
        }
    }

}// end class MenuEffects
