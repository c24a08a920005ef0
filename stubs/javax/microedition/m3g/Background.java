package javax.microedition.m3g;

/**
 * Stand-in for the JSR-184 M3G API class of the same name (no registry serves M3G): the colour a
 * frame is cleared to.
 */
public class Background {

    private int color = 0;

    public void setColor(int argb) {
        color = argb;
    }

    public int getColor() {
        return color;
    }

    public void setColorClearEnable(boolean enable) {
    }

}
