import java.io.IOException;
import java.io.InputStream;

/**
 * LevelLoader is a screen that reads the setup data of the current stage.
 */

public final class LevelLoader
        extends TitleCardState {

    public LevelLoader() {
        titleTextId = 196;
    }

    public LevelLoader(Mainframe c) {
        super(c);
    }

    public final void loadStage() throws IOException {
        InputStream is;
        is = ResourceLoader.open(GameState.stagePath);
        // The skip moves the stream to this stage's record, so it has to come before any read. The
        // fields below are read in file order.
        is.skip(GameState.skipBytes);

        // Read in stage setup info
        GameState.mapWidth = StreamReader.readInt(is);
        GameState.mapHeight = StreamReader.readInt(is);
        // Any positive value means the stage is timed. Zero or a negative value means it is not.
        GameState.timed = StreamReader.readInt(is) > 0;
        GameState.lives = StreamReader.readInt(is);

        // Pick random choices that differ from the last one and from each other
        GameState.choiceCount = 1;
        GameState.choices = new int[GameState.choiceCount];
        boolean valid;
        // A pick is retried until it differs from lastChoice and from every earlier pick.
        // nextInt(4) gives only 0 to 3, so choiceCount must leave at least one allowed value, or
        // the loop never ends.
        for (int i = 0; i < GameState.choiceCount; i++) {
            do {
                valid = true;
                GameState.choices[i] = KORa.rand.nextInt(4);
                if (GameState.choices[i] == GameState.lastChoice) {
                    valid = false;
                } else {
                    for (int j = 0; j < i; j++) {
                        if (GameState.choices[i] == GameState.choices[j]) {
                            valid = false;
                        }
                    }
                }
            } while (!valid);
        }

        is.close();
    }

}// end class LevelLoader
