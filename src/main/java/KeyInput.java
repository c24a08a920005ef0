import java.io.IOException;

import javax.microedition.lcdui.Canvas;

/**
 * KeyInput is the race key binding behind Settings.keyFor: actions 0 to 4 are accelerate, brake,
 * left, right and camera. A subclass decodes which action each bound key character stands for.
 */
public abstract class KeyInput {

    private int[] codes = new int[5];
    private boolean horizontalActions = false;
    private boolean verticalActions = false;

    /**
     * idx holds the key characters of actions 0 to 3, the first for the action decoded from '1';
     * h and v, when nonzero, put steering (h) and throttle and brake (v) on the game actions
     * instead; c is the camera key.
     */
    public KeyInput(String idx, int h, int c, int v) throws IOException {
        for (int i = 0; i < idx.length() && i < 4; i++) {
            codes[decodeDigit((char) ('1' + i))] = idx.charAt(i);
        }
        codes[4] = c;
        horizontalActions = h != 0;
        verticalActions = v != 0;
    }

    public abstract byte decodeDigit(char character);

    public final int keyFor(int action) {
        if (verticalActions && action == 0) {
            return Canvas.UP;
        }
        if (verticalActions && action == 1) {
            return Canvas.DOWN;
        }
        if (horizontalActions && action == 2) {
            return Canvas.LEFT;
        }
        if (horizontalActions && action == 3) {
            return Canvas.RIGHT;
        }
        return codes[action];
    }

}// end class KeyInput
