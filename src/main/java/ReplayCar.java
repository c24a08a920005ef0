/**
 * ReplayCar is the player's car in a replay. GameState never plays a replay (replayMode is false),
 * so it is a plain car.
 */
public final class ReplayCar
        extends Car {

    public ReplayCar(Assets a, String path, int index, Track t, int setup) {
        super(a, path, index, t, setup);
    }

}// end class ReplayCar
