/**
 * TransitionState is a tour item's race of tier 0 or 1 (the variant: alone, or against three):
 * a race against the clock on the item's level, theme and model. Its result is the winning time.
 */
public class TransitionState extends GameState {

    public TransitionState(Mainframe m, int variant) {
        super(m);
        carCount = variant == 0 ? 1 : 4;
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

}// end class TransitionState
