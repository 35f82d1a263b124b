import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Issue 13: challenge mode from the main menu's second item, and the high-score table. */
public class ChallengeTest {

    private FairiesGame game;

    private GameScreen ps() {
        return game.playScreen;
    }

    private static DataInputStream record(int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("fairies", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
        rs.closeRecordStore();
        return in;
    }

    @Test
    public void tableChallengeAndNameEntry() throws Exception {
        game = GameDriver.toMainMenu();

        // Second item: the two-item sub-menu; its first item is the table, CANCEL comes back.
        GameDriver.pressUntil(GameDriver.DOWN, "the second item", () -> ps().menu.cursorIndex == 1);
        GameDriver.pressThroughLoading(GameDriver.OK, "the challenge menu", () -> ps().state == 99);
        GameDriver.pressUntil(GameDriver.OK, "the high scores", () -> ps().state == 100);
        assertArrayEquals(new int[5], ps().highScores);
        GameDriver.sleep(500);
        assertEquals("the table stays until CANCEL", 100, ps().state);
        GameDriver.pressUntil(GameDriver.CANCEL, "back to the challenge menu", () -> ps().state == 99);

        // Second item: the start screen, then a challenge level in challenge mode.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.pressThroughLoading(GameDriver.OK, "the start screen", () -> ps().state == 101);
        GameDriver.pressThroughLoading(GameDriver.OK, "a challenge level", () -> game.state == 1);
        assertTrue(ps().isLocked);
        assertEquals(1, ps().levelNumber);
        assertTrue("a challenge level", game.world.isChallengeLevel(ps().challengeOrder[0]));
        assertEquals(20, game.world.challengeEnergy);

        // Feed plants, cell by cell, until one bursts and scores.
        for (int i = 0; i < 60 && ps().score == 0; i++) {
            for (int k = 0; k < 5 && ps().score == 0; k++) {
                GameDriver.press(GameDriver.FIRE);
            }
            GameDriver.press(i % 7 == 6 ? GameDriver.DOWN : (i / 7) % 2 == 0 ? GameDriver.RIGHT : GameDriver.LEFT);
        }
        assertTrue("a burst scores", ps().score > 0);
        // An earlier table: the new score goes between these two.
        ps().highScores[0] = 1000000;
        ps().highScores[1] = 1;

        // Test-only shortcut: the energy runs out (kept at 0 while a chain may still add a bonus, or
        // clear the level: then on to the next one); the score beats the last entry: name entry.
        for (int i = 0; i < 40 && ps().state != 102; i++) {
            game.world.challengeEnergy = 0;
            if (ps().state == 101) {
                GameDriver.press(GameDriver.OK);
            }
            GameDriver.sleep(500);
        }
        assertEquals("the name entry", 102, ps().state);
        int score = ps().score;
        int[] keys = {GameDriver.DOWN, GameDriver.RIGHT, GameDriver.DOWN, GameDriver.RIGHT, GameDriver.DOWN,
            GameDriver.CANCEL, GameDriver.RIGHT, GameDriver.DOWN, GameDriver.DOWN};
        for (int key : keys) {
            GameDriver.press(key);
        }
        GameDriver.pressUntil(GameDriver.OK, "the table", () -> ps().state == 100);
        // drawHighScores draws "       :" over each name: the seven spaces must end past the name.
        for (String name : (String[]) GameDriver.field(ps(), "highScoreNames")) {
            assertTrue(name + ", then its colon", BitmapFont.measureText(2, name) < BitmapFont.measureText(2, "       "));
        }

        DataInputStream names = record(1);
        DataInputStream scores = record(2);
        String[] expectedNames = {"AAA", "BCE", "AAA", "AAA", "AAA"};
        int[] expectedScores = {1000000, score, 1, 0, 0};
        for (int i = 0; i < 5; i++) {
            assertEquals(expectedNames[i], names.readUTF());
            assertEquals(expectedScores[i], scores.readInt());
        }

        // Back in the challenge menu after the run, OK does what the first item says: the table.
        GameDriver.pressThroughLoading(GameDriver.CANCEL, "the main menu", () -> ps().state == 5);
        GameDriver.pressUntil(GameDriver.DOWN, "the challenge item", () -> ps().menu.cursorIndex == 1);
        GameDriver.pressThroughLoading(GameDriver.OK, "the challenge menu", () -> ps().state == 99);
        GameDriver.pressUntil(GameDriver.OK, "the high scores after a run", () -> ps().state == 100);
    }
}
