import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** Issue 16: the demo time left is read at the title, runs only in play, and demo over opens the demo URL. */
public class DemoTest {

    @Test
    public void savedTimeRunsOutInPlayAndDemoOverOpensTheUrl() throws Exception {
        final FairiesGame game = GameDriver.toTitle();
        assertTrue(FairiesGame.demoMode);

        // a short time left, as an earlier session would have saved it (record 5)
        game.timeLeft = 2500L;
        game.playScreen.saveGame();
        game.timeLeft = 300000L;
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the demo notice", 3000, () -> game.playScreen.state == 23);
        assertEquals("the title reads the saved time", 2500L, game.timer.remaining);
        GameDriver.press(GameDriver.CANCEL);
        GameDriver.press(GameDriver.CANCEL);
        GameDriver.press(GameDriver.OK);
        GameDriver.waitFor("the main menu", 3000, () -> game.playScreen.state == 5);
        GameDriver.pressThroughLoading(GameDriver.FIRE, "new game / continue", () -> game.playScreen.state == 21);
        GameDriver.pressThroughLoading(GameDriver.FIRE, "the map", () -> game.state == 2);
        assertTrue("paused outside play", game.timer.paused);
        assertEquals(2500L, game.timeLeft);

        // a level starts as the map's level choice starts it
        GameDriver.held(() -> {
            ((XMain) game).setState(3);
            game.playScreen.setState2(25);
        });
        GameDriver.waitFor("play", GameDriver.LOADING, () -> game.state == 1);
        GameDriver.waitFor("the countdown", 2000, () -> game.timeLeft < 2500L);
        GameDriver.waitFor("demo over", 4000, () -> game.state == 3 && game.playScreen.state == 24);
        assertEquals(0L, game.timeLeft);

        java.io.PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(log, true));
        try {
            GameDriver.press(GameDriver.OK);
        } finally {
            System.setOut(out);
        }
        assertTrue("platformRequest gets the demo URL", log.toString().contains("http://localhost/buy"));
        assertFalse("the game closes after the link", game.running);
    }
}
