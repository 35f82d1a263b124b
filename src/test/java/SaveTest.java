/*
 * Writes known values into the InputController, the high scores, timeLeft and the locale index,
 * saves them with saveGame, then replaces each with a fresh value and runs the load of state 89 to
 * check they come back. Snapshots from saveState and saveFlags, taken before saving, are the
 * expected arrays, so only record 6 is read directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Issue 15: what saveGame writes to the record store "fairies" comes back through loadGame (state 89). */
public class SaveTest {

    @Test
    public void progressFlagsScoresTimeAndLanguageSurviveARestart() throws Exception {
        final FairiesGame game = GameDriver.toMainMenu();
        GameDriver.pressThroughLoading(GameDriver.FIRE, "new game / continue after the load (89)", () -> game.playScreen.state == 21);

        InputController w = game.world;
        // Each field and index gets its own value (100 + i, 200 + i, and so on), so a swapped or
        // shifted field fails the compare.
        w.sceneIndex = 3; w.hitCount = 2; w.phase = 4; w.toolPower = 55; w.energy = 7; w.level = 9;
        for (int i = 0; i < w.houseItemResources.length; i++) w.houseItemResources[i] = 100 + i;
        for (int i = 0; i < w.sceneIndexes.length; i++) w.sceneIndexes[i] = 200 + i;
        for (int i = 0; i < w.resourceStock.length; i++) w.resourceStock[i] = 300 + i;
        for (int i = 0; i < w.hitCounts.length; i++) w.hitCounts[i] = 400 + i;
        w.firstTutorialDue = true; w.isReady = true;
        // The i % 2 and i % 3 patterns differ, so the two flag arrays can't be mistaken for each
        // other.
        for (int i = 0; i < w.extrasUnlocked.length; i++) w.extrasUnlocked[i] = i % 2 == 0;
        for (int i = 0; i < w.unlockedFlags.length; i++) w.unlockedFlags[i] = i % 3 == 0;
        int[] state = w.saveState();
        boolean[] flags = w.saveFlags();
        game.playScreen.highScores = new int[]{50, 40, 30, 20, 10};
        game.timeLeft = 123456L;
        BitmapFont.localeIndex = 1;
        game.playScreen.saveGame();

        // restart: fresh progress and values, then the load the main menu runs (state 89)
        game.world = new InputController(game);
        // A new controller with reset stands in for a restart, so the loaded values can't be left
        // over from before.
        game.world.reset();
        game.playScreen.highScores = new int[5];
        game.timeLeft = 0;
        // setState2(89) starts the load; the wait ends once the state moves on.
        game.playScreen.setState2(89);
        GameDriver.waitFor("the load", GameDriver.LOADING, () -> game.playScreen.state != 89);
        assertArrayEquals("progress (record 3)", state, game.world.saveState());
        assertArrayEquals("flags and unlocks (record 4)", flags, game.world.saveFlags());
        assertArrayEquals("high scores (record 2)", new int[]{50, 40, 30, 20, 10}, game.playScreen.highScores);
        assertEquals("demo time left (record 5)", 123456L, game.timeLeft);
        // Record 6 is read raw: a boolean for language chosen, then the locale index as an int.
        RecordStore rs = RecordStore.openRecordStore("fairies", false);
        DataInputStream lang = new DataInputStream(new ByteArrayInputStream(rs.getRecord(6)));
        rs.closeRecordStore();
        assertTrue("language chosen", lang.readBoolean());
        assertEquals("language index (record 6)", 1, lang.readInt());
    }
}
