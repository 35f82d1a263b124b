import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue: start, from launch to the main menu, on a new record store. */
public class StartUpTest {

    @Test
    public void launchReachesTheMainMenuThroughEachStartScreen() {
        final FairiesGame game = GameDriver.start();
        GameDriver.waitFor("the language list", 10000, () -> game.state == 3 && game.playScreen.state == 28);
        assertTrue("two languages ship", BitmapFont.loadCount > 1);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the sound question", 3000, () -> game.playScreen.state == 3);
        assertTrue("the language is chosen", game.tutorialSeen);
        GameDriver.press(GameDriver.OK);
        assertTrue("OK turns the sound on", game.view.borderVisible);
        GameDriver.waitFor("splash 1", 3000, () -> game.playScreen.state == 1);
        GameDriver.waitFor("splash 2 after 2 s", 4000, () -> game.playScreen.state == 2);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.waitFor("splash 3 on a key", 3000, () -> game.playScreen.state == 16);
        GameDriver.waitFor("the title", 4000, () -> game.playScreen.state == 4);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the demo notice", 3000, () -> game.playScreen.state == 23);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor("the main menu", 3000, () -> game.playScreen.state == 5);

        SelectableList menu = game.playScreen.menu;
        for (int i = 0; i < menu.count; i++) {
            assertNotNull("menu item " + i, menu.items[i]);
        }
        assertEquals(0, menu.stopIndex);
        GameDriver.press(GameDriver.DOWN);
        assertEquals("DOWN moves the cursor", 1, menu.stopIndex);
        GameDriver.press(GameDriver.UP);
        assertEquals("UP moves it back", 0, menu.stopIndex);
    }
}
