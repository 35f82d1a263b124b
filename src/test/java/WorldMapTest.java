import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Issue 10: new game, the intro on the world map, roaming, a shape's banner and dialog, continue. */
public class WorldMapTest {

    static FairiesGame game;

    static int get(String name) {
        return (Integer) GameDriver.field(game.mapScreen, name);
    }

    static void hold(int key, long ms) {
        game.keyPressed(key);
        GameDriver.sleep(ms);
        game.keyReleased(key);
        GameDriver.sleep(game.interval * 2);
    }

    /** Holds the direction keys toward shape 2 until the cursor is over it. */
    static void steerToShape2() {
        GameScreen s = game.playScreen;
        for (int i = 0; i < 60 && game.world.phase != 2; i++) {
            int dx = get("offsetX") + s.shapeMap[2][0] - get("baseX") - s.cursorBoxX - s.cursorBoxWidth / 2;
            int dy = get("offsetY") + s.shapeMap[2][1] - get("baseY") - s.cursorBoxY - s.cursorBoxHeight / 2;
            hold(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? GameDriver.RIGHT : GameDriver.LEFT) : (dy > 0 ? GameDriver.DOWN : GameDriver.UP), 150);
        }
    }

    static void playFromMainMenu() {
        GameDriver.waitFor("the main menu", 30000, () -> game.playScreen.state == 5);
        GameDriver.pressThroughLoading(GameDriver.FIRE, "new game / continue", () -> game.playScreen.state == 21);
    }

    @Test
    public void newGamePlaysTheIntroThenTheMapRoamsOpensAShapeAndContinueKeepsProgress() {
        game = GameDriver.toMainMenu();
        playFromMainMenu();
        GameDriver.press(GameDriver.UP);
        GameDriver.pressUntil(GameDriver.FIRE, "the confirm", () -> game.playScreen.newGameAsked);
        GameDriver.pressThroughLoading(GameDriver.FIRE, "the map's intro", () -> game.state == 2 && game.mapScreen.state == 3);

        // the intro: dialogs 0, 1, 2, 128 and the four story screens, FIRE turning each page
        List<Integer> dialogs = new ArrayList<>(), screens = new ArrayList<>();
        long end = System.currentTimeMillis() + 90000;
        while (!(game.mapScreen.state == 0 && !game.world.mapIntroDue) && System.currentTimeMillis() < end) {
            int sub = get("subState");
            if ((sub == 18 || sub == 19 || sub == 20 || sub == 23) && !screens.contains(sub)) screens.add(sub);
            if (game.world.dialogTextId >= 0 && !dialogs.contains(game.world.dialogTextId)) dialogs.add(game.world.dialogTextId);
            GameDriver.press(GameDriver.FIRE);
        }
        assertEquals(Arrays.asList(0, 1, 2, 128), dialogs);
        assertEquals(Arrays.asList(18, 19, 20, 23), screens);
        assertEquals("roaming", 0, game.mapScreen.state);
        assertTrue("the second shape is unlocked", game.world.unlockedFlags[2]);

        // roaming: RIGHT moves the cursor or scrolls the map
        int x = get("baseX") - get("offsetX");
        hold(GameDriver.RIGHT, 600);
        assertTrue("RIGHT moves", get("baseX") - get("offsetX") > x);
        // steer onto shape 2: its name banner shows
        steerToShape2();
        assertEquals("shape 2 hovered", 2, game.world.phase);
        GameDriver.waitFor("the banner", 3000, () -> get("hoverIndex") == 2 && get("titleOffset") == 0);

        // quit to the main menu (saves), restart (the load of state 89), and continue
        GameDriver.press(GameDriver.CANCEL);
        for (int i = 0; i < 3; i++) GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.pressThroughLoading(GameDriver.OK, "the main menu", () -> game.playScreen.state == 5);
        game.world = new InputController(game);
        game.playScreen.setState2(89);
        playFromMainMenu();
        assertEquals("continue is chosen", 1, game.playScreen.menu.cursorIndex);
        GameDriver.pressThroughLoading(GameDriver.FIRE, "the map", () -> game.state == 2 && game.mapScreen.state == 0);
        GameDriver.sleep(500);
        assertEquals("no intro again", 0, game.mapScreen.state);
        assertTrue("progress kept", game.world.unlockedFlags[2] && !game.world.mapIntroDue);

        // OK on shape 2 opens its dialog (event 0); DOWN pages through it, then the level starts (8888 -> 9)
        steerToShape2();
        GameDriver.pressUntil(GameDriver.OK, "the shape's dialog", () -> game.mapScreen.state == 1 && game.world.isDialogOpen());
        for (int i = 0; i < 10 && game.world.isDialogOpen(); i++) GameDriver.press(GameDriver.DOWN);
        assertFalse("dialog closed", game.world.isDialogOpen());
        GameDriver.waitFor("the level's intro and its start screen", GameDriver.LOADING, () -> game.state == 3 && (game.playScreen.state == 9 || game.playScreen.state == 10));
    }

    @Test
    public void theUnlockPanReachesTheShapeFromEveryOffset() {
        game = GameDriver.start();
        // a pan 52 px left and 49 px down used to step past the target and never arrive
        for (int x = -80; x <= 80; x++) {
            for (int y = -80; y <= 80; y++) {
                Mover pan = new Mover(game, x, y, 0, 0, 50);
                for (int i = 0; i < 200 && !pan.isArrived(); i++) pan.move();
                assertTrue("pan to " + x + "," + y, pan.isArrived());
            }
        }
    }
}
