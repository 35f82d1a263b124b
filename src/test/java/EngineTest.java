import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 42: the engine's helpers on the input each one is given. */
public class EngineTest {

    private static FairiesGame loaded() {
        final FairiesGame game = GameDriver.start();
        GameDriver.waitFor("the data loaded", GameDriver.LOADING, () -> game.state == 3);
        return game;
    }

    /** A '/' breaks the line whether or not the caller asks for newlines (it looped for ever without them). */
    @Test(timeout = 60000)
    public void aSlashBreaksTheLineInBothModes() {
        loaded();
        String[] expected = {"Well done!", "On to the next field."};
        assertArrayEquals(expected, GraphicsUtil.splitWords("Well done!/On to the next field.", 150, 2, true));
        assertArrayEquals(expected, GraphicsUtil.splitWords("Well done!/On to the next field.", 150, 2, false));
    }

    /** A tween along one row is built and walks to its target. */
    @Test
    public void aHorizontalTweenReachesItsTarget() {
        final FairiesGame game = loaded();
        Tween tween = new Tween(game, 100, 40, 10, 40, 120);
        for (int i = 0; i < 100 && !tween.isFinished(); i++) {
            tween.step();
        }
        assertTrue(tween.isFinished());
        assertEquals(100, tween.getX());
        assertEquals(40, tween.getY());
    }

    /** Board motion pairs (0, 1) to (0, 12) map to the sequential motions 0 to 11 of sprite 0x11. */
    @Test
    public void eachBoardOffsetHasItsOwnMotion() {
        loaded();
        EventCodeMapper mapper = new EventCodeMapper();
        PuzzleScreen board = new PuzzleScreen();
        for (int row = 1; row <= 12; row++) {
            board.motionGroup = 0;
            board.motionIndex = row;
            mapper.map(1, board);
            assertEquals(0x11, mapper.mappedSprite);
            assertEquals("motion (0, " + row + ")", row - 1, mapper.mappedMotion);
        }
    }

    /** A sound asked for before the sound table is loaded plays nothing and throws nothing. */
    @Test
    public void aSoundBeforeTheTableIsLoadedIsSilent() {
        loaded();
        Object[] table = SoundPlayer.sounds;
        SoundPlayer.sounds = null;
        try {
            SoundPlayer.playSound(1);
        } finally {
            SoundPlayer.sounds = table;
        }
    }
}
