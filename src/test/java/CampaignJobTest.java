import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The campaign from the game's start: Play zooms into the map, a level is chosen and raced, a win
 * opens the next level and a model, and the map returns.
 */
public class CampaignJobTest {

    static Mainframe m;

    @BeforeClass
    public static void toTheMap() throws Exception {
        m = Game.start();
        Game.passWizard("cy");
        MenuJobsTest.choose(Game.menu().rootMenu, Game.menu().playButton);
        waitForScene(m.campaign);
    }

    static Object scene() throws Exception {
        java.lang.reflect.Field f = Mainframe.class.getDeclaredField("scene");
        f.setAccessible(true);
        return f.get(m);
    }

    static void waitForScene(final Object want) throws Exception {
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                try {
                    return scene() == want;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    static GameState raceState() throws Exception {
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                try {
                    return scene() instanceof GameState && ((GameState) scene()).race != null;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        return (GameState) scene();
    }

    @Test
    public void winningALevelOpensTheNextAndAModelAndTheMapReturns() throws Exception {
        CampaignMap map = m.campaign;
        assertTrue(map.isLevelAvailable(0));
        assertFalse(map.isLevelAvailable(2));
        Game.key(-5);
        GameState state = raceState();
        assertEquals("Jungle run", map.getLevelName(0));
        // The race's own end path, with the player first over the line.
        state.recordFinish(state.playerIndex);
        state.finishRace();
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                try {
                    return scene() == m.campaign;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        assertTrue(m.campaign.isLevelAvailable(2));
        // The level's reward is shown: overlay 11, the new level.
        assertEquals(11, GameStartTest.shownOverlay());
        Game.dismissOverlays();
        // Progress is stored: a campaign loaded again from the store has it.
        assertTrue(new CampaignMap(m, "/campaign/campaign").isLevelAvailable(2));
    }

    @Test
    public void pauseResumeRestartAndQuitLeaveProgressAsItWas() throws Exception {
        waitForScene(m.campaign);
        // A level whose win opens one still closed in the store.
        m.campaign.reset();
        int[] opens = (int[]) MenuJobsTest.field(m.campaign, "opens");
        while (opens[cursor()] == 0 || m.campaign.isLevelAvailable(opens[cursor()] - 1)) {
            Game.key(-4);
        }
        int next = opens[cursor()] - 1;
        Game.key(-5);
        GameState state = raceState();
        Game.key(-6);
        BaseScreen pause = (BaseScreen) m.menuScene;
        waitForScene(pause);
        assertSame(state, pause.pendingState);
        Game.key('*');
        waitForScene(state);
        Game.key(-6);
        waitForScene(pause);
        // Restart races the same level again from its start.
        MenuJobsTest.choose(pause.backMenu, pause.restartButton);
        GameState again = raceState();
        assertTrue(again != state);
        // Quit during the finish of a win: the win is not counted.
        again.recordFinish(again.playerIndex);
        again.finishRace();
        Game.key(-6);
        pause = (BaseScreen) m.menuScene;
        waitForScene(pause);
        MenuJobsTest.choose(pause.backMenu, pause.exitButton);
        waitForScene(m.campaign);
        assertFalse(m.campaign.isLevelAvailable(next));
    }

    @Test
    public void backFromTheMapReturnsToTheMenu() throws Exception {
        waitForScene(m.campaign);
        Game.key('*');
        playFromTheMenu();
    }

    /**
     * Once the menu is back and has zoomed out, Play goes to the map again.
     */
    static void playFromTheMenu() throws Exception {
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                try {
                    return scene() instanceof MainMenuScene;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        Game.waitForMenu("rootMenu");
        // The menu zooms back out; it takes keys again at the end of the zoom.
        Game.waitFor(new Game.Check() {
            public boolean ok() {
                try {
                    return !((Boolean) MenuJobsTest.field(Game.menu(), "animating")).booleanValue();
                } catch (Exception e) {
                    return false;
                }
            }
        });
        MenuJobsTest.choose(Game.menu().rootMenu, Game.menu().playButton);
        waitForScene(m.campaign);
    }

    @Test
    public void evaluateRewardsTheFirstWinOnlyAndALossOpensNothing() throws Exception {
        CampaignMap map = new CampaignMap(m, "/campaign/campaign");
        java.lang.reflect.Field playing = CampaignMap.class.getDeclaredField("playing");
        playing.setAccessible(true);
        playing.setInt(map, 2);
        GameState lost = new GameState();
        lost.finishOrder = new int[] {1, 0};
        lost.finishCount = 2;
        assertEquals(0, map.evaluate(lost));
        assertFalse(map.isLevelAvailable(3));
        GameState won = new GameState();
        won.finishOrder = new int[] {0};
        won.finishCount = 1;
        assertEquals(-2, map.evaluate(won));
        assertTrue(map.isModelUnlocked(2));
        assertTrue(map.isLevelAvailable(3));
        assertEquals(0, map.evaluate(won));
    }

    @Test
    public void stageRecordIsReadAtItsOffsetAndTheChoiceDiffersFromTheLast() throws Exception {
        GameState.stagePath = "/campaign/stages";
        GameState.skipBytes = 4 * 16;
        // Without the rule a draw of 0..3 would hit the last one in some of 400 draws.
        for (int last = 0; last < 400; last++) {
            GameState.lastChoice = last % 4;
            new LevelLoader().loadStage();
            assertTrue(GameState.timed);
            assertEquals(2, GameState.lives);
            assertTrue(GameState.choices[0] != last % 4);
        }
    }

    @Test
    public void theTutorialShowsTheHelpBeforeItsRace() throws Exception {
        waitForScene(m.campaign);
        while (!"Tutorial".equals(m.campaign.getLevelName(cursor()))) {
            Game.key(-4);
        }
        Game.key(-5);
        final HelpState help = (HelpState) raceState();
        assertTrue(MenuJobsTest.field(help, "content") != null);
        Game.key('5');
        assertTrue(MenuJobsTest.field(help, "content") == null);
        Game.key(-6);
        BaseScreen pause = (BaseScreen) m.menuScene;
        waitForScene(pause);
        MenuJobsTest.choose(pause.backMenu, pause.exitButton);
        playFromTheMenu();
    }

    static int cursor() throws Exception {
        return ((Integer) MenuJobsTest.field(m.campaign, "cursor")).intValue();
    }

}
