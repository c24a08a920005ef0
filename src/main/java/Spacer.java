/**
 * Spacer is empty room of a fixed height between menu widgets.
 */
public final class Spacer extends Widget {

    public Spacer(int height) {
        super(null, 0, 0, 0, height);
    }

}// end class Spacer
