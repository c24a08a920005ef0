/**
 * CutsceneState is a tour item's race of tier 2, against three and raced for points: the better
 * the place, the more points, and the better result is the higher one.
 */
public final class CutsceneState extends TransitionState {

    public CutsceneState(Mainframe m) {
        super(m, 1);
    }

    public int result() {
        return place() == 0 || lost ? 0 : (carCount - place() + 1) * 10;
    }

    public int adjust(int prev) {
        return Math.max(prev, result());
    }

}// end class CutsceneState
