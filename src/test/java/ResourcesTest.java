import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/** Issue: the game's packed data files load through the game's own loaders. */
public class ResourcesTest {

    @Test
    public void eachFileLoadsThroughItsLoader() throws Exception {
        final FairiesGame game = GameDriver.start();
        GameDriver.waitFor("the data loaded", 10000, () -> game.state == 3);
        // /lang (readLanguageDefinition, run by state 0): two locales, the demo flag and both URLs
        assertEquals("en", BitmapFont.locales[0]);
        assertEquals(2, BitmapFont.loadCount);
        assertTrue(FairiesGame.demoMode);
        assertTrue(game.hasDemoUrl && game.demoUrlText.startsWith("http://localhost"));
        assertTrue(game.hasPortal && game.portalUrl.startsWith("http://localhost"));
        // /font
        BitmapFont.loadFont(game.getClass());
        assertTrue(BitmapFont.measureText(0, "Fairies") > 0);
        // /snd
        SoundPlayer.loadSounds(new DataInputStream(getClass().getResourceAsStream("/snd")));
        assertNotNull(SoundPlayer.sounds[0]);
        // d.x and r.x: the tables and texts a level needs, and the 130 dialog records
        SpriteData data = FairiesGame.resources;
        int[] tables = {0, 5, 9, 10, 11, 12, 14, 15, 16, 18, 20, 21};
        for (int t : tables) {
            data.markShortTableNeeded(t);
        }
        for (int id = 0; id < 217; id++) {
            data.markTextNeeded(id);
        }
        data.reloadNeeded();
        for (int t : tables) {
            assertNotNull("short table " + t, data.getShortTable(t));
        }
        assertTrue("the tick", data.getShortTable(21)[0][0] > 0);
        for (int id = 0; id < 217; id++) {
            assertNotNull("text " + id, data.getTexts(id));
        }
        assertEquals('#', data.getTexts(0)[0].charAt(0));
    }
}
