/**
 * StatsState is a level that is won on points: a place in the first three counts as a win.
 */
public final class StatsState extends GameState {

    public StatsState(Mainframe m) {
        super(m);
    }

    public boolean isWon() {
        return !lost && place() > 0 && place() <= 3;
    }

}// end class StatsState
