/*
 * All tests share one game through static fields, and JUnit runs them in name order, so the quit
 * test runs last. Each test starts and ends at the main menu, state 5. The open helper finds a
 * label's index in the menu items, steps the cursor toward it, presses OK and waits for the state
 * that item opens. Private fields are read through GameDriver.field, and painted content is
 * checked by comparing canvas pixels. The quit test reads language 1 from record 6, which relies
 * on the options test having switched the language before it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issue 9: options, help, credits, extras and exit from the main menu (one game; quit runs last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

    /**
     * These fields are static so the single game and its GameScreen carry over from one test
     * method to the next.
     */
    static FairiesGame game;
    static GameScreen screen;

    /**
     * Only the first call starts the game; later calls just wait until the previous test has
     * returned to state 5.
     */
    static void mainMenu() {
        if (game == null) {
            game = GameDriver.toMainMenu();
            screen = game.playScreen;
        }
        GameDriver.waitFor("the main menu", 5000, () -> screen.state == 5);
    }

    /** Moves the cursor to the item with this label and presses OK; waits for the state it opens. */
    static void open(String label, int state) {
        mainMenu();
        int target = java.util.Arrays.asList(screen.menu.items).indexOf(label);
        // Each press moves the cursor one step toward the target, and the loop stops after eight
        // presses at most.
        for (int i = 0; i < 8 && screen.menu.cursorIndex != target; i++) {
            GameDriver.press(screen.menu.cursorIndex < target ? GameDriver.DOWN : GameDriver.UP);
        }
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor("state " + state, 5000, () -> screen.state == state);
    }

    static void back() {
        GameDriver.press(GameDriver.CANCEL);
        GameDriver.waitFor("back to the main menu", 3000, () -> screen.state == 5);
    }

    @Test
    public void cancelAsksToConfirmAndCancelCloses() {
        mainMenu();
        // The first CANCEL may arrive while data is still loading, so presses repeat until
        // quitDialog is set.
        GameDriver.pressThroughLoading(GameDriver.CANCEL, "the quit prompt after the data load", () -> (Boolean) GameDriver.field(screen, "quitDialog"));
        // A second CANCEL closes the prompt and leaves the state at 5.
        GameDriver.press(GameDriver.CANCEL);
        assertFalse((Boolean) GameDriver.field(screen, "quitDialog"));
        assertEquals(5, screen.state);
    }

    @Test
    public void creditsOpenAndGoBack() {
        mainMenu();
        open(screen.creditsLabel, 7);
        // Joining the lines with spaces finds the version text even if it was broken across lines
        // at a space.
        String credits = String.join(" ", (String[]) GameDriver.field(GameDriver.field(screen, "creditsScroller"), "lines"));
        assertTrue(credits, credits.contains("Version 1.0.0"));
        back();
    }

    @Test
    public void extrasShowLockedEntriesAndOpenTheUnlockedOnesPages() {
        mainMenu();
        open((String) GameDriver.field(screen, "extrasLabel"), 18);
        // DOWN selects entry 1, which is still locked; unlocking it lets the same OK open its
        // page, state 19.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.OK);
        assertEquals("a locked entry stays closed", 18, screen.state);
        game.world.extrasUnlocked[1] = true;
        GameDriver.press(GameDriver.OK);
        assertEquals(19, screen.state);
        String[] tip = (String[]) GameDriver.field(screen.textBox, "lines");
        assertTrue("the page shows the entry's tip", ((String[]) GameDriver.field(screen, "tips"))[1].startsWith(tip[0].trim()));
        // DOWN steps through the pages 19, 20 and 201, UP goes back one page, and CANCEL returns
        // to the list at 18.
        GameDriver.press(GameDriver.DOWN);
        assertEquals(20, screen.state);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(201, screen.state);
        GameDriver.press(GameDriver.UP);
        assertEquals(20, screen.state);
        GameDriver.press(GameDriver.CANCEL);
        assertEquals(18, screen.state);
        back();
    }

    @Test
    public void helpScrollsWithUpAndDown() {
        mainMenu();
        open(screen.helpLabel, 6);
        ScrollableTextList list = (ScrollableTextList) GameDriver.field(screen, "listView");
        // The maximum scroll index must be above 1, or the second DOWN would be clamped before
        // topIndex reaches 2.
        assertTrue("the help text is longer than the screen", list.getMaxScrollIndex() > 1);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(2, list.topIndex);
        assertEquals("the painter's index follows the keys", 2, GameDriver.field(screen, "menuScroll"));
        GameDriver.press(GameDriver.UP);
        assertEquals(1, list.topIndex);
        assertEquals(1, GameDriver.field(screen, "menuScroll"));
        back();
    }

    @Test
    public void optionsToggleTheSoundAndSwitchTheLanguage() {
        mainMenu();
        open(screen.optionsMenuLabel, 8);
        assertEquals("sound and language", 2, screen.menu.count);
        String soundOn = screen.menu.items[0];
        // The first OK turns both sound and music off and changes the label; the second turns them
        // back on and restores the same label.
        GameDriver.press(GameDriver.OK);
        assertFalse(game.view.soundEnabled);
        assertFalse(XMain.isMusicOn());
        assertNotEquals(soundOn, screen.menu.items[0]);
        GameDriver.press(GameDriver.OK);
        assertTrue(game.view.soundEnabled);
        assertTrue(XMain.isMusicOn());
        assertEquals(soundOn, screen.menu.items[0]);

        String english = screen.helpLabel;
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.OK);
        // The language switch reloads the texts, so the test waits up to LOADING for the other
        // language's label.
        GameDriver.waitFor("the texts of the other language", GameDriver.LOADING, () -> screen.menu.items[1].startsWith("Sprache"));
        assertEquals(1, BitmapFont.localeIndex);
        assertEquals(FairiesGame.getCommonText(0), screen.menu.items[1]);
        assertTrue(screen.menu.items[1].startsWith("Sprache"));
        assertEquals("the soft key too", FairiesGame.getCommonText(3), ((String[]) GameDriver.field(screen, "softKeyLabels"))[0]);
        assertNotEquals("the texts are reloaded", english, screen.helpLabel);
        back();
        // Opening the extras again shows the menu still works after the texts were reloaded.
        open((String) GameDriver.field(screen, "extrasLabel"), 18);
        back();
    }

    /** Rows 150 to 174 of the canvas with nine of these lines as the demo message. */
    static int[] lowerLines(String line) {
        String[] lines = new String[9];
        Arrays.fill(lines, line);
        screen.helpLines = lines;
        // GameDriver.pixels returns rows 150 to 174 across a width of 176 only after two reads
        // made two frames apart agree.
        return GameDriver.pixels(0, 150, 176, 25);
    }

    @Test
    public void quitArmsThenOpensTheDemoUrlAndSavesTheLanguage() throws Exception {
        mainMenu();
        assertTrue(FairiesGame.demoMode);
        GameDriver.press(GameDriver.CANCEL);
        assertTrue((Boolean) GameDriver.field(screen, "quitDialog"));
        GameDriver.press(GameDriver.OK);
        assertTrue("the first OK arms", (Boolean) GameDriver.field(screen, "armed"));
        String[] message = screen.helpLines;
        // The pixels differ between blank lines and lines of W only if the armed dialog paints
        // helpLines; the saved lines are put back afterwards.
        assertFalse("the armed dialog shows the demo message", Arrays.equals(lowerLines(""), lowerLines("WWWWWWWW")));
        screen.helpLines = message;
        GameDriver.press(GameDriver.OK);
        // The second OK stops the game loop, after which record 6 holds a boolean followed by the
        // language index.
        GameDriver.waitFor("the game loop to stop", 3000, () -> !(Boolean) GameDriver.field(game, "isRunning"));
        RecordStore store = RecordStore.openRecordStore("fairies", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(6)));
        store.closeRecordStore();
        in.readBoolean();
        assertEquals("record 6 keeps the language chosen in the options", 1, in.readInt());
    }
}
