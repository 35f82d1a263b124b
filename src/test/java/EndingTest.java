import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Issue 17: the #64* cheat, the ending after the last level, and the finished game kept in record 6. */
public class EndingTest {

    private static int subState(Sprite map) {
        return (Integer) GameDriver.field(map, "subState");
    }

    /** The cheat's "C": white (smoothed) glyph pixels on the black box in the top-left corner. */
    private static boolean cMarked() {
        int[] px = new int[8 * 10];
        XMain.canvasImage.getRGB(px, 0, 8, 0, 0, 8, 10);
        boolean black = false, white = false;
        for (int p : px) {
            black |= (p & 0xFFFFFF) == 0;
            white |= (p & 0xFF) > 0xE0;
        }
        return black && white;
    }

    @Test
    public void theCheatClearsTheLastLevelAndTheEndingIsKept() throws Exception {
        final FairiesGame game = GameDriver.toMainMenu();
        GameDriver.pressThroughLoading(GameDriver.OK, "new game or continue", () -> game.playScreen.state == 21 && game.playScreen.menu.count <= 2);
        assertEquals("an unfinished game offers continue", 2, game.playScreen.menu.count);
        GameDriver.pressThroughLoading(GameDriver.FIRE, "the map", () -> game.state == 2);

        for (int key : new int[]{GameDriver.POUND, Canvas.KEY_NUM6, Canvas.KEY_NUM4, GameDriver.STAR}) {
            GameDriver.press(key);
        }
        assertTrue("#64* turns the cheat on", game.cheatsEnabled);
        GameDriver.waitFor("the C mark", 3000, EndingTest::cMarked);

        // The map's menu stops the cursor, which otherwise picks world.phase from the shape under it.
        GameDriver.pressUntil(GameDriver.CANCEL, "the map's menu", () -> game.paused);
        // Earlier play: the intro seen, every scene but the last of the final chapter done, all four extras made.
        final InputController world = game.world;
        world.mapIntroDue = false;
        world.clearDialogText();
        world.groupFinished[3] = world.activeFlags[5] = true;
        world.phase = 5;
        world.sceneIndexes[5] = world.sceneCounts[5] - 1;
        world.hitCounts[5] = world.stageCounts[5][world.sceneIndexes[5]] - 1;
        world.extrasUnlocked[0] = world.extrasUnlocked[1] = world.extrasUnlocked[2] = world.extrasUnlocked[3] = true;
        game.mapScreen.openMenu(); // shape 5 chosen
        GameDriver.pressUntil(GameDriver.FIRE, "the map's menu closed", () -> !game.paused);
        GameDriver.enterLevel(() -> game.state == 1);

        GameDriver.pressUntil(Canvas.KEY_NUM9, "the cheat's cleared level", () -> game.levelScreen.currentState == 38);
        // FIRE through the won level, its result and the ending's dialog, up to the walk off the map.
        for (int i = 0; i < 80 && !(game.state == 2 && game.mapScreen.state == 3 && subState(game.mapScreen) >= 354); i++) {
            GameDriver.press(GameDriver.FIRE);
        }
        // drawEnd marks the game finished after it paints /End.png, on the paint thread.
        GameDriver.waitFor("the end screen with /End.png, the game marked finished", 20000, () -> subState(game.mapScreen) == 357 && game.playScreen.endImage != null && XMain.isGameFinished);

        GameDriver.pressUntil(GameDriver.CANCEL, "the main menu", () -> game.state == 3 && game.playScreen.state == 5);
        GameDriver.pressUntil(GameDriver.OK, "new game", () -> game.playScreen.state == 21);
        assertEquals("a finished game offers no continue", 1, game.playScreen.menu.count);
        GameDriver.pressUntil(GameDriver.CANCEL, "the main menu", () -> game.playScreen.state == 5);

        // Quit (the demo's quit shows the buy offer first; quitting saves), then start again:
        // state 0 reads record 6, state 4 drops the cheat.
        GameDriver.press(GameDriver.CANCEL);
        GameDriver.press(GameDriver.OK);
        GameDriver.press(GameDriver.CANCEL);
        GameDriver.waitFor("the game to quit", 3000, () -> !game.running);
        DataInputStream settings = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("fairies", false).getRecord(6)));
        settings.readBoolean();
        settings.readInt();
        assertTrue("record 6 keeps the finished game", settings.readBoolean());
        XMain.isGameFinished = false;
        ((XMain) game).setState(0);
        assertTrue(XMain.isGameFinished);
        ((XMain) game).setState(4);
        assertFalse(game.cheatsEnabled);
    }
}
