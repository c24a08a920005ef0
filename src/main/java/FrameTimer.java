/**
 * FrameTimer measures the game loop's frames. reset() closes the current frame and starts the next;
 * tick() gives the length of the frame that reset() closed, in seconds.
 */
public final class FrameTimer {

    private long start = System.currentTimeMillis();
    private long elapsed = 0;

    public final void reset() {
        long now = System.currentTimeMillis();
        elapsed = now - start;
        start = now;
    }

    public final float tick() {
        return elapsed / 1000.0f;
    }

}// end class FrameTimer
