import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * WeatherEffect is falling snow drawn over the race view: count flakes (one image each) that fall
 * down a w x h screen, fall faster as the car speeds up, sweep sideways as the camera turns and
 * wrap round the screen's edges.
 */
public class WeatherEffect {

    protected float[] px = null;
    protected float[] py = null;

    /**
     * Each particle's own fall speed in pixels a second.
     */
    protected float[] fall = null;

    protected int width = 0;
    protected int height = 0;

    private Image image = null;
    private float lastHeading = 0.0f;
    private boolean headingKnown = false;

    /**
     * imagePath null draws no image (a subclass draws the particles itself).
     */
    public WeatherEffect(String imagePath, int count, int w, int h) throws IOException {
        if (imagePath != null) {
            image = Image.createImage(ResourceLoader.open(imagePath));
        }
        width = w;
        height = h;
        px = new float[count];
        py = new float[count];
        fall = new float[count];
        Random rand = new Random();
        for (int i = 0; i < count; i++) {
            px[i] = (rand.nextInt() >>> 1) % (w > 0 ? w : 1);
            py[i] = (rand.nextInt() >>> 1) % (h > 0 ? h : 1);
            fall[i] = 30.0f + (rand.nextInt() >>> 1) % 30;
        }
    }

    /**
     * Moves the particles on by dt seconds: each falls at its own speed plus twice the car's
     * speed, and a turn of the camera heading by 60 degrees sweeps them one screen width.
     */
    public final void update(float dt, float speed, float heading) {
        float turn = 0.0f;
        if (headingKnown) {
            turn = heading - lastHeading;
            while (turn > 180.0f) {
                turn -= 360.0f;
            }
            while (turn < -180.0f) {
                turn += 360.0f;
            }
        }
        lastHeading = heading;
        headingKnown = true;
        float sweep = turn * width / 60.0f;
        float push = 2.0f * Math.abs(speed);
        for (int i = 0; i < px.length; i++) {
            py[i] += (fall[i] + push) * dt;
            px[i] += sweep;
            while (py[i] >= height) {
                py[i] -= height;
            }
            while (px[i] >= width) {
                px[i] -= width;
            }
            while (px[i] < 0.0f) {
                px[i] += width;
            }
        }
    }

    public void draw(Graphics g) {
        if (image == null) {
            return;
        }
        for (int i = 0; i < px.length; i++) {
            g.drawImage(image, (int) px[i], (int) py[i], Graphics.TOP | Graphics.LEFT);
        }
    }

}// end class WeatherEffect
