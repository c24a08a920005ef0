/**
 * GhostCar is a race's ghost: a car shown for comparison. GameState has no ghost (ghostIndex() is
 * -1), so it is a plain car.
 */
public final class GhostCar
        extends Car {

    public GhostCar(Assets a, String path, int index, Track t, int setup) {
        super(a, path, index, t, setup);
    }

}// end class GhostCar
