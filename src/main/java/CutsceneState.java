/**
 * CutsceneState is a tour item's race of tier 2, raced for points: the better the place, the more
 * points, and the better result is the higher one.
 */
public final class CutsceneState extends GameState {

    public CutsceneState(Mainframe m) {
        super(m);
    }

    public void start() {
        TourScreen tour = SessionStore.current;
        ResourceLoader.levelFile = tour.getLevelPath().substring("/levels/".length());
        ResourceLoader.theme = tour.getSelectedKind();
        ResourceLoader.model = tour.getSelectedNameId();
        // A tour race has no time limit, whatever stage was played before.
        timed = false;
        super.start();
    }

    public int result() {
        return place() == 0 || lost ? 0 : (carCount - place() + 1) * 10;
    }

    public int adjust(int prev) {
        return Math.max(prev, result());
    }

}// end class CutsceneState
