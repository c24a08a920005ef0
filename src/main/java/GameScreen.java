/**
 * GameScreen is the base of the screens a GameState runs inside itself; it keeps the canvas.
 */
public abstract class GameScreen {

    public Mainframe mainframe = null;

}// end class GameScreen
