/**
 * BriefingState is a level with a briefing card (text 195) before the race.
 */
public final class BriefingState extends BaseScreen2 {

    public BriefingState(Mainframe m) {
        super(m);
        screenType = 195;
    }

}// end class BriefingState
