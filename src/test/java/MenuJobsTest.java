import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The main menu's jobs, driven by keys from the game's start.
 */
public class MenuJobsTest {

    @Test
    public void firstRunWizardStoresTheProfile() throws Exception {
        Game.start();
        Game.passWizard("ann");
        assertEquals("ann", Settings.playerName);
        assertTrue(Settings.hasProfile());
    }

}
