/*
 * Follows a launch on a new record store through each start screen, waiting on playScreen state:
 * language list 28, sound question 3, splashes 1, 2 and 16, title 4, demo notice 23, main menu 5.
 * It then checks the main menu's items are set and that DOWN and UP move its cursor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue: start, from launch to the main menu, on a new record store. */
public class StartUpTest {

    @Test
    public void launchReachesTheMainMenuThroughEachStartScreen() {
        final FairiesGame game = GameDriver.start();
        GameDriver.waitFor("the language list", GameDriver.LOADING, () -> game.state == 3 && game.playScreen.state == 28);
        assertTrue("two languages ship", BitmapFont.localeCount > 1);
        GameDriver.pressUntil(GameDriver.FIRE, "the sound question", () -> game.playScreen.state == 3);
        assertTrue("the language is chosen", game.languageChosen);
        GameDriver.pressUntil(GameDriver.OK, "splash 1", () -> game.playScreen.state == 1);
        assertTrue("OK turns the sound on", game.view.soundEnabled);
        // Splash 2 comes without a key; the 4 s wait allows twice its 2 s.
        GameDriver.waitFor("splash 2 after 2 s", 4000, () -> game.playScreen.state == 2);
        GameDriver.pressUntil(GameDriver.DOWN, "splash 3 on a key", () -> game.playScreen.state == 16);
        GameDriver.waitFor("the title", 4000, () -> game.playScreen.state == 4);
        GameDriver.pressUntil(GameDriver.FIRE, "the demo notice", () -> game.playScreen.state == 23);
        GameDriver.pressUntil(GameDriver.OK, "the main menu", () -> game.playScreen.state == 5);

        SelectableList menu = game.playScreen.menu;
        for (int i = 0; i < menu.count; i++) {
            assertNotNull("menu item " + i, menu.items[i]);
        }
        // The menu opens with the cursor on the first item, so DOWN must give 1 and UP 0.
        assertEquals(0, menu.cursorIndex);
        GameDriver.press(GameDriver.DOWN);
        assertEquals("DOWN moves the cursor", 1, menu.cursorIndex);
        GameDriver.press(GameDriver.UP);
        assertEquals("UP moves it back", 0, menu.cursorIndex);
    }
}
