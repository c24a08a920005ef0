/**
 * BriefingState is a level with a briefing card (text 195) before the race.
 */
public final class BriefingState extends TitleCardState {

    public BriefingState(Mainframe m) {
        super(m);
        titleTextId = 195;
    }

}// end class BriefingState
