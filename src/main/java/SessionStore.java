/**
 * SessionStore keeps the tour chosen in the online menu while its race runs.
 */
public final class SessionStore {

    public static TourScreen current = null;

}// end class SessionStore
