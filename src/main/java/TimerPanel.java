/*
 * Draws the level timer in one of three screen orientations. It shows the elapsed time, the time
 * limit in mode 2, and either a remaining count or LOST once the limit is reached. updateTimer
 * places the panel just below the bottom recorded on the previous update.
 */
import javax.microedition.lcdui.Graphics;

/**
 * TimerPanel changes how the timer is displayed.
 */

public final class TimerPanel
        extends Panel {

    public TimerPanel(int layer, int align) {
        super(layer, align);
    }

    public final void updateTimer() {
        super.updateTimer();
        // prevBottom is read before it is overwritten, so y follows the bottom from the previous
        // update, not from this one.
        y = prevBottom + 2;
        prevY = nextY;
        prevBottom = nextBottom;
    }

    public final void drawTimer(Graphics g) {
        // Orientation values other than 0, 1 and 3 draw nothing.
        if (Settings.orientation() == 0) {
            // Time elapsed
            DrawingUtil.timeFont.draw(g,
                    elapsed,
                    x + 7, y + 5);
            // Level time limit
            if (Settings.mode == 2) {
                DrawingUtil.limitFont.draw(g,
                        limit,
                        x + 7, y + 15);
            }

            int time = (limit - elapsed);
            if (time <= 0) {
                String s = "LOST";
                DrawingUtil.textFont.drawString(g,
                        s,
                        (g.getClipWidth() - DrawingUtil.textFont.stringWidth(s)) / 2,
                        3);
            } else {
                // The remaining time is divided by 1000 and then one is added: 2500 gives 3, 1
                // gives 1, and exactly 3000 gives 4.
                time /= 1000;
                time++;
                // The count is centered across the panel width, while LOST above is centered
                // across the clip width.
                DrawingUtil.digitFont.drawNumber(g,
                        time,
                        (width - DrawingUtil.digitFont.numberWidth(time)) / 2,
                        3);
            }
        } else if (Settings.orientation() == 1) {
            // Time elapsed
            DrawingUtil.timeFont.draw(g,
                    elapsed,
                    x + 5, y + 7);
            // Level time limit
            if (Settings.mode == 2) {
                DrawingUtil.limitFont.draw(g,
                        limit,
                        x + 15, y + 7);
            }
            int time = (limit - elapsed);
            if (time <= 0) {
                String s = "LOST";
                DrawingUtil.textFont.drawString(g,
                        s,
                        (g.getClipWidth() - 3),
                        (g.getClipHeight() - DrawingUtil.textFont.stringWidth(s)) / 2);
            } else {
                // Time remaining
                time /= 1000;
                time++;
                // Placed 3 pixels from the right clip edge and centered vertically by the number's
                // width; with a 200-pixel clip and a 20-pixel number, y is 90.
                DrawingUtil.digitFont.drawNumber(g,
                        time,
                        (g.getClipWidth() - 3),
                        (g.getClipHeight() - DrawingUtil.digitFont.numberWidth(time)) / 2);
            }
        } else if (Settings.orientation() == 3) {
            // Time elapsed
            DrawingUtil.timeFont.draw(g,
                    elapsed,
                    x - 20, y - 10);
            // Level time limit
            if (Settings.mode == 2) {
                DrawingUtil.limitFont.draw(g,
                        limit,
                        x - 10, y - 10);
            }
            int time = (limit - elapsed);
            // Time remaining
            if (time > 0) {
                time /= 1000;
                time++;
                // Mirrors the orientation 1 placement at the left edge: with the same 200 and 20,
                // y is 200 - 90 = 110.
                DrawingUtil.digitFont.drawNumber(g,
                        time,
                        (3),
                        (g.getClipHeight() - (g.getClipHeight() - DrawingUtil.digitFont.numberWidth(time)) / 2));
            } else {
                String s = "LOST";
                DrawingUtil.textFont.drawString(g,
                        s,
                        (3),
                        (g.getClipHeight() - (g.getClipHeight() - DrawingUtil.textFont.stringWidth(s)) / 2));
            }
        }
    }

    /**
     * Draws nothing on top of the panel.
     */
    public final void drawOverlay(Graphics g) {
    }

}// end class TimerPanel
