/*
 * Drives the game by key presses through GameDriver to check the pause menu in the menus, on the
 * map and in a level. toMap and toLevel bring the one shared FairiesGame to the map or into a
 * level, pause opens the menu with CANCEL and checks its item count, and pick chooses an item by
 * cursor index. The single test runs these steps in sequence, so each starts where the last left
 * off: toMap must come before toLevel, and pause before pick. Exits are checked against record 3
 * of the record store "fairies", where the energy follows five ints.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Issue 14: the pause menu on the map and in a level, and the paused screen after an interruption. */
public class PauseMenuTest {

    /**
     * Set by the test from GameDriver.toMainMenu; ps and every helper read through it, so none may
     * run before that.
     */
    private FairiesGame game;

    private GameScreen ps() {
        return game.playScreen;
    }

    /** Moves the pause-menu cursor to the item and presses OK. */
    private void pick(int item) {
        // Pressing UP until index 0 gives a known start whatever item was left highlighted; then
        // item DOWN presses reach the target, e.g. pick(3) presses DOWN three times and expects
        // index 3.
        GameDriver.pressUntil(GameDriver.UP, "the first item", () -> ps().menu.cursorIndex == 0);
        for (int i = 0; i < item; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        // Catches a dropped key before OK acts on the wrong item.
        assertEquals(item, ps().menu.cursorIndex);
        GameDriver.press(GameDriver.OK);
    }

    private void pause(int items) {
        // CANCEL repeats until paused; the count then tells map from level: 4 items on the map, 5
        // in a level with restart.
        GameDriver.pressUntil(GameDriver.CANCEL, "the pause menu", () -> game.paused);
        assertEquals("pause items", items, ps().menu.count);
    }

    private void toMap() {
        // playScreen state 21 follows OK on the main menu, and game.state 2 is the map.
        GameDriver.pressThroughLoading(GameDriver.OK, "play", () -> ps().state == 21);
        GameDriver.pressThroughLoading(GameDriver.OK, "the map", () -> game.state == 2);
    }

    private void toLevel() {
        // Sets shape 0 and opens the map's menu inside GameDriver.held, then waits for game.state
        // 1, the level; the 500 ms sleep gives the level time to run before it is interrupted.
        GameDriver.held(() -> {
            game.world.phase = 0;
            game.mapScreen.openMenu();
        });
        GameDriver.enterLevel(() -> game.state == 1);
        GameDriver.sleep(500);
    }

    private int savedEnergy() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("fairies", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(3)));
        rs.closeRecordStore();
        // getRecord has already copied the bytes, so closing first is fine; skipping 5 * 4 bytes
        // passes five ints, making energy the sixth.
        in.skipBytes(5 * 4);
        return in.readInt();
    }

    /** The right soft key shows the menu's own label only, not the sound question's "No" as well. */
    private void assertOneRightLabel() {
        String no = ps().soundNoLabel;
        // Captures the 60 x 16 corner at the bottom right of the 176 x 208 screen, where the right
        // soft key label is drawn.
        int[] shown = GameDriver.pixels(176 - 60, 208 - 16, 60, 16);
        // A wide label would change those pixels if it were drawn too; it is restored before the
        // assert so a failure leaves the label as it was.
        ps().soundNoLabel = "WWWWWWWW";
        int[] without = GameDriver.pixels(176 - 60, 208 - 16, 60, 16);
        ps().soundNoLabel = no;
        assertArrayEquals("one label on the right soft key", shown, without);
    }

    @Test
    public void eachItemOnTheMapAndInALevel() throws Exception {
        game = GameDriver.toMainMenu();

        // An interruption in the menus shows the paused screen; OK resumes.
        game.hideNotify();
        // From the main menu an interruption shows the paused screen, and showNotify alone does
        // not unpause: OK is needed.
        assertTrue(game.paused && ps().pausedScreenShown);
        game.showNotify();
        GameDriver.pressUntil(GameDriver.OK, "resumed", () -> !game.paused);

        toMap();
        // Map: continue, options, help, exit (no restart).
        pause(4);
        assertFalse("a fresh pause menu, not the paused screen", ps().pausedScreenShown);
        pick(0);
        assertFalse(game.paused);

        pause(4);
        assertOneRightLabel();
        pick(1);
        assertTrue(ps().pauseOptionsShown);
        assertOneRightLabel();
        // Sound is the only option here; OK toggles it, checked against the value read before.
        assertEquals("options without the language item", 1, ps().menu.count);
        boolean sound = game.view.soundEnabled;
        GameDriver.press(GameDriver.OK);
        assertEquals("OK toggles the sound", !sound, game.view.soundEnabled);
        GameDriver.press(GameDriver.CANCEL);
        assertTrue(game.paused && !ps().pauseOptionsShown);

        pick(2);
        assertTrue(ps().pauseHelpShown);
        GameDriver.press(GameDriver.CANCEL);
        assertTrue(game.paused && !ps().pauseHelpShown);

        pick(3);
        assertTrue(ps().leaveQuestionShown);
        GameDriver.press(GameDriver.CANCEL);
        assertTrue("CANCEL keeps the menu", game.paused && !ps().leaveQuestionShown);
        pick(3);
        // Energy is set just before exit so the saved record can only hold 4321 if exit saved.
        game.world.energy = 4321;
        GameDriver.pressThroughLoading(GameDriver.OK, "the main menu", () -> game.state == 3 && ps().state == 5);
        assertFalse(game.paused);
        assertEquals("exit saves", 4321, savedEnergy());

        // Level: continue, options, help, restart, exit.
        toMap();
        toLevel();
        game.hideNotify();
        // Unlike in the menus, an interruption in a level opens the pause menu rather than the
        // paused screen.
        assertTrue("an interruption opens the pause menu", game.paused && !ps().pausedScreenShown);
        game.showNotify();
        pick(0);
        assertFalse(game.paused);

        pause(5);
        pick(3);
        assertTrue(ps().restartQuestionShown);
        // Accepting restart lands on the map, unpaused.
        GameDriver.pressThroughLoading(GameDriver.OK, "restart leaves the level for the map, unpaused", () -> game.state == 2 && !game.paused);

        toLevel();
        pause(5);
        pick(4);
        assertTrue(ps().leaveQuestionShown);
        game.world.energy = 1234;
        GameDriver.pressThroughLoading(GameDriver.OK, "the main menu", () -> game.state == 3 && ps().state == 5);
        assertEquals("exit saves", 1234, savedEnergy());
    }
}
