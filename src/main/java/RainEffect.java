import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * RainEffect is rain over the race view: the particles fall five times as fast as snow and are
 * drawn as streaks whose length grows with their speed.
 */
public final class RainEffect
        extends WeatherEffect {

    private static final int COLOR = 0xA0B0C8;

    public RainEffect(int count, int w, int h) throws IOException {
        super(null, count, w, h);
        for (int i = 0; i < fall.length; i++) {
            fall[i] *= 5.0f;
        }
    }

    /**
     * A streak from each drop up by a twentieth of its fall speed: 200 pixels a second gives 10.
     */
    public final void draw(Graphics g) {
        g.setColor(COLOR);
        for (int i = 0; i < px.length; i++) {
            int x = (int) px[i];
            int y = (int) py[i];
            g.drawLine(x, y, x, y - (int) (fall[i] / 20.0f));
        }
    }

}// end class RainEffect
