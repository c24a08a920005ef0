/**
 * ChallengeState is a level raced against one opponent.
 */
public final class ChallengeState extends GameState {

    public ChallengeState(Mainframe m) {
        super(m);
        carCount = 2;
    }

}// end class ChallengeState
