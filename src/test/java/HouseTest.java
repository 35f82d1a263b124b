/*
 * Drives one game from the main menu to the map, seeds the shared InputController with found
 * items, stock and points, then opens the house by switching to state 3 and setState2(888888)
 * inside one held tick. It checks that the item choice moves with RIGHT and LEFT, that crafting is
 * refused under 25 points, and what a craft takes from stock and points. It then opens the
 * unlocked extra from the main menu and starts a field after backing out of a house text. Each
 * step relies on the screen the one before left, so the order matters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 12: the house, choosing and crafting items; the made item unlocks its extra. */
public class HouseTest {

    /**
     * GameDriver.field finds the private itemIndex through the superclasses; the cast unboxes the
     * Integer.
     */
    private static int itemIndex(GameScreen screen) throws Exception {
        return (Integer) GameDriver.field(screen, "itemIndex");
    }

    @Test
    public void anItemIsCraftedFromStockAndUnlocksItsExtra() throws Exception {
        final FairiesGame game = GameDriver.toMainMenu();
        GameDriver.pressThroughLoading(GameDriver.OK, "new game or continue", () -> game.playScreen.state == 21);
        GameDriver.pressThroughLoading(GameDriver.FIRE, "the map", () -> game.state == 2);

        // Earlier play: items 1 and 4 found, resources collected; the house tutorial already seen.
        final InputController world = game.world;
        world.houseItemsOffered[1] = world.houseItemsOffered[4] = true;
        world.resourceStock[2] = 9;
        world.energy = 10;
        world.houseTutorialDue = false;
        // Holding the loop keeps any tick from seeing state 3 before setState2 picks the house,
        // which is state 14.
        GameDriver.held(() -> {
            ((XMain) game).setState(3);
            game.playScreen.setState2(888888);
        });
        GameDriver.waitFor("the house", GameDriver.LOADING, () -> game.playScreen.state == 14);
        // Only items 1 and 4 are offered, so the house starts on 1 and RIGHT goes straight to 4.
        assertEquals(1, itemIndex(game.playScreen));
        GameDriver.press(GameDriver.RIGHT);
        assertEquals("RIGHT chooses the next item", 4, itemIndex(game.playScreen));
        GameDriver.press(GameDriver.LEFT);
        assertEquals(1, itemIndex(game.playScreen));

        // Energy is 10 here, below the 25 an item costs, so OK leaves the state at 14.
        GameDriver.press(GameDriver.OK);
        assertEquals("under 25 points the item cannot be made", 14, game.playScreen.state);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);
        // With 60 points the retried OK reaches crafting, state 15.
        world.energy = 60;
        GameDriver.pressUntil(GameDriver.OK, "crafting", () -> game.playScreen.state == 15);

        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the resources moved up", 5000, () -> world.houseItemResources[2] == 4);
        // Worked numbers: 4 of the 9 in stock move up, leaving 5, and 60 minus 25 leaves 35
        // points.
        assertEquals("only what the item needs leaves the stock", 5, world.resourceStock[2]);
        assertEquals("the item costs 25 points", 35, world.energy);

        GameDriver.press(GameDriver.CANCEL);
        assertTrue("the item is stored", world.houseItemsBuilt[1] && !world.houseItemsOffered[1]);
        assertTrue("its extra is unlocked", world.extrasUnlocked[0]);
        GameDriver.pressUntil(GameDriver.FIRE, "the caption pages end in the house", () -> game.playScreen.state == 14);
        assertEquals("the next item starts from nothing", 0, world.houseItemResources[2]);
        GameDriver.pressThroughLoading(GameDriver.CANCEL, "the map", () -> game.state == 2);

        // Quit from the map's menu to the main menu, where the extra opens.
        GameDriver.pressUntil(GameDriver.CANCEL, "the pause menu", () -> game.paused);
        // Three DOWNs and FIRE pick the pause menu's quit item.
        for (int i = 0; i < 3; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE);
        GameDriver.pressThroughLoading(GameDriver.OK, "the main menu", () -> game.state == 3 && game.playScreen.state == 5);
        // Index 5 is the extras item; 18 is the extras list and 19 the first extra's page.
        while (game.playScreen.menu.cursorIndex < 5) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.pressUntil(GameDriver.OK, "the extras", () -> game.playScreen.state == 18);
        GameDriver.pressUntil(GameDriver.OK, "the unlocked first extra opens", () -> game.playScreen.state == 19);

        // Issue 38: Back on a house text leaves no text open for the fields that follow.
        world.houseTutorialDue = true;
        GameDriver.held(() -> {
            world.phase = 3;
            ((XMain) game).setState(3);
            game.playScreen.setState2(888888);
        });
        // Because houseTutorialDue is true, the house opens with its first text showing before
        // CANCEL leaves it.
        GameDriver.waitFor("the house's first text", GameDriver.LOADING, () -> game.playScreen.state == 14 && game.playScreen.tutorialShowing);
        GameDriver.pressThroughLoading(GameDriver.CANCEL, "the map", () -> game.state == 2);
        GameDriver.held(() -> {
            world.phase = 1;
            ((XMain) game).setState(3);
            game.playScreen.setState2(8888);
        });
        GameDriver.enterLevel(() -> game.state == 1 && game.levelScreen.currentState == 0);
        final long clock = game.levelScreen.timer.remaining;
        // A falling field clock shows the level runs after the house text was cancelled.
        GameDriver.waitFor("the field's clock runs", 5000, () -> game.levelScreen.timer.remaining < clock);
        GameDriver.held(() -> {
            // Every cell's third value is zeroed inside one held tick, so the field counts as
            // cleared and reaches state 38.
            for (int[] cell : (int[][]) GameDriver.field(game.levelScreen, "cells")) {
                cell[2] = 0;
            }
        });
        GameDriver.waitFor("the cleared field is won", 5000, () -> game.levelScreen.currentState == 38);
    }
}
