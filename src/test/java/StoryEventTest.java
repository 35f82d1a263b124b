import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Issue 27: the tutorial chapter's story event weighs the power against the skill's cost (short table 10). */
public class StoryEventTest {

    @Test
    public void aFinishedTutorialChapterOpensTheEventForItsPower() {
        final FairiesGame game = GameDriver.toMainMenu();
        GameDriver.pressThroughLoading(GameDriver.OK, "new game or continue", () -> game.playScreen.state == 21);
        GameDriver.pressThroughLoading(GameDriver.FIRE, "the map", () -> game.state == 2);
        // The map's menu stops the loop's own checks and the cursor; the chosen shape's dialog mode gives event 0.
        GameDriver.pressUntil(GameDriver.CANCEL, "the map's menu", () -> game.paused);
        game.titleScreen.changeState(1);
        InputController world = game.world;
        int cost = game.playScreen.bonusCount;
        int[][] powerAndRow = {{cost - 1, 0}, {cost, 4}};
        for (int[] c : powerAndRow) {
            world.clearCurrentRecord();
            world.eventId = world.eventIndex = -1;
            world.phase = 2;
            world.levelCounts[2] = 0;
            world.hasShield = world.hasWeapon = world.hasItem = false;
            world.progress = c[0];
            world.checkEvents();
            assertEquals("power " + c[0] + " of " + cost, c[1], world.eventId);
        }
    }
}
