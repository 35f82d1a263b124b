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
        assertEquals(2, BitmapFont.localeCount);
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

    /** Issue 35: the cursor crosses no hole (PuzzleScreen.isBlocked), so on every board the cells that are not holes
     *  hold together: then it reaches each of them from any cell that centerCursor may put it on. */
    @Test
    public void everyBoardCellIsReachableFromTheCursorStart() {
        final FairiesGame game = GameDriver.start();
        GameDriver.waitFor("the data loaded", 10000, () -> game.state == 3);
        SpriteData data = FairiesGame.resources;
        data.markShortTableNeeded(11);
        data.reloadNeeded();
        int boards = data.getShortTable(11).length;
        for (int id = 0; id < boards; id++) {
            data.markObjectNeeded(id);
        }
        data.reloadNeeded();
        for (int id = 0; id < boards; id++) {
            Object[][] t = data.getObjectGrid(id)[0];
            boolean[][] seen = new boolean[t.length][t[0].length];
            int cells = 0, reached = 0;
            for (int c = 0; c < t.length * t[0].length; c++) {
                if (t[c % t.length][c / t.length] != null && cells++ == 0) {
                    reached = reach(t, seen, c % t.length, c / t.length);
                }
            }
            assertEquals("board " + id + ": cells reached from one cell", cells, reached);
        }
    }

    /** The cells reached from (x, y) by the cursor's moves, each counted once. */
    private static int reach(Object[][] t, boolean[][] seen, int x, int y) {
        if (x < 0 || y < 0 || x >= t.length || y >= t[0].length || t[x][y] == null || seen[x][y]) {
            return 0;
        }
        seen[x][y] = true;
        return 1 + reach(t, seen, x - 1, y) + reach(t, seen, x + 1, y) + reach(t, seen, x, y - 1) + reach(t, seen, x, y + 1);
    }
}
