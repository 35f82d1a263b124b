import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issue 11: play a level, from the map's start of a shape (8888 -> 9 -> 10 -> 25) to a win and to a loss. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayLevelTest {

    private FairiesGame game;

    private Object get(String name) {
        return GameDriver.field(game.levelScreen, name);
    }

    /** Size of the plant at (c, r); -1 for a hole. */
    private int cell(int c, int r) {
        return ((Object[][]) get("tiles"))[c][r] == null ? -1 : ((int[][]) get("cells"))[((int[][]) get("cellIndex"))[c][r]][2];
    }

    /** What the map does on choosing a shape: Sprite.switchTo(8888) with the shape in world.phase; then OK at 10. */
    private void enter(int shape, int stage) {
        GameDriver.held(() -> {
            game.world.phase = shape;
            game.world.hitCounts[shape] = stage;
            game.setState(3);
            game.playScreen.setState2(8888);
        });
        enterLevel();
    }

    private static boolean onMap;

    /** Main menu -> play -> the map, once per JVM (both tests share the one game). */
    private void toMap() {
        if (onMap) {
            game = GameDriver.start();
            return;
        }
        game = GameDriver.toMainMenu();
        GameDriver.pressThroughLoading(GameDriver.OK, "play", () -> game.playScreen.state == 21);
        GameDriver.pressThroughLoading(GameDriver.OK, "the map", () -> game.state == 2);
        onMap = true;
    }

    /** Moves the cursor along board cells to (c, r) and presses FIRE. */
    private void fireAt(int c, int r) {
        Object[][] t = (Object[][]) get("tiles");
        int w = t.length, h = t[0].length, start;
        // A key that comes in a busy tick is dropped: walk again from where the cursor is.
        for (int tries = 0; tries < 5 && (start = (Integer) get("cursorCol") * h + (Integer) get("cursorRow")) != c * h + r; tries++) {
            int[] from = new int[w * h];
            Arrays.fill(from, -1);
            from[start] = start;
            ArrayDeque<Integer> todo = new ArrayDeque<>(Arrays.asList(start));
            int[][] moves = {{0, -1, GameDriver.UP}, {0, 1, GameDriver.DOWN}, {-1, 0, GameDriver.LEFT}, {1, 0, GameDriver.RIGHT}};
            while (!todo.isEmpty()) {
                int x = todo.poll();
                for (int[] m : moves) {
                    int nc = x / h + m[0], nr = x % h + m[1];
                    if (nc >= 0 && nr >= 0 && nc < w && nr < h && t[nc][nr] != null && from[nc * h + nr] < 0) {
                        from[nc * h + nr] = x;
                        todo.add(nc * h + nr);
                    }
                }
            }
            LinkedList<Integer> keys = new LinkedList<>();
            for (int x = c * h + r; x != start; x = from[x]) {
                for (int[] m : moves) {
                    if (from[x] / h + m[0] == x / h && from[x] % h + m[1] == x % h) {
                        keys.addFirst(m[2]);
                    }
                }
            }
            for (int k : keys) {
                GameDriver.press(k);
            }
        }
        assertEquals(c * h + r, (Integer) get("cursorCol") * h + (Integer) get("cursorRow"));
        GameDriver.press(GameDriver.FIRE);
    }

    /** First cell holding a plant of size lo..hi, as {col, row}, or null. */
    private int[] find(int lo, int hi) {
        Object[][] t = (Object[][]) get("tiles");
        for (int c = 0; c < t.length; c++) {
            for (int r = 0; r < t[0].length; r++) {
                if (cell(c, r) >= lo && cell(c, r) <= hi) {
                    return new int[]{c, r};
                }
            }
        }
        return null;
    }

    private void waitIdle() {
        GameDriver.waitFor("the board at rest", 10000, () -> game.levelScreen.currentState != 0
                || (Boolean) get("canMove") && ((int[][]) get("cells")).length > 0 && Arrays.stream((int[][]) get("items")).allMatch(i -> i[9] != 1)
                && Arrays.stream((int[][]) get("cells")).allMatch(k -> k[2] == 0 || k[6] == 0 && k[8] == 0));
    }

    /** Waits for the tutorial text, then pages it and closes it with FIRE; true if the energy blinked meanwhile. */
    private boolean read(int text) {
        GameDriver.waitFor("tutorial text " + text, 10000, () -> game.playScreen.tutorialShowing && game.world.dialogTextId == text);
        boolean blinked = false;
        for (int i = 0; i < 20 && game.playScreen.tutorialShowing; i++) {
            GameDriver.press(GameDriver.FIRE);
            blinked |= game.levelScreen.blinking;
        }
        assertTrue("text " + text + " closed", !game.playScreen.tutorialShowing);
        return blinked;
    }

    /** From the cleared field (38) with FIRE to the next stage's start screen, or to the map after the last. */
    private void next(boolean toMap) {
        GameDriver.waitFor("cleared", 5000, () -> game.levelScreen.currentState == 38);
        for (int i = 0; i < 20 && !(toMap ? game.state == 2 : game.state == 3 && game.playScreen.state == 10); i++) {
            GameDriver.press(GameDriver.FIRE);
        }
    }

    /** Issue 22: on a fresh record store the three tutorials (chapter 2, episode 0) are played by the keys their texts ask for. */
    @Test
    public void aFreshGamesTutorialsAreWonAsTheirTextsAsk() throws Exception {
        toMap();
        enter(2, 0);
        read(17); // move onto the blinking plant, feed it until it is full
        fireAt(3, 2);
        fireAt(3, 2);
        read(18); // burst it
        fireAt(3, 2);
        read(19); // the field is clear
        next(false);
        enterLevel();
        read(20); // feed the blinking plant once
        fireAt(3, 3);
        read(21); // feed the new one until it bursts: the chain clears the field
        fireAt(3, 2);
        fireAt(3, 2);
        assertTrue("the energy blinks on the pages about it", read(22));
        assertTrue("and stops", !game.levelScreen.blinking);
        next(false);
        enterLevel();
        read(23); // press # to use the skill
        GameDriver.press(GameDriver.POUND);
        read(24); // the skill needs power; while the stone stands, the field can't be fed: leave it
        assertTrue("the tutorials are done", game.world.fieldTutorialsDone());
        int[] p = find(1, 4);
        int size = cell(p[0], p[1]);
        fireAt(p[0], p[1]);
        waitIdle();
        assertEquals("no feeding beside the stone", size, cell(p[0], p[1]));
        GameDriver.pressUntil(GameDriver.CANCEL, "the pause menu", () -> game.paused);
        for (int i = 0; i < 3; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.pressUntil(GameDriver.OK, "restart's question", () -> game.playScreen.restartQuestionShown);
        GameDriver.pressThroughLoading(GameDriver.OK, "the map", () -> game.state == 2);

        // Issue 27: choosing the garden weighs the power against the skill's cost: too little sends the player
        // to Home's fields (record 5), enough lets them on (record 6) to the stage, where the skill's text opens.
        int cost = game.playScreen.secondToolCost;
        choose(2, 5);
        // Issue 34: a visit to Home starts its run at the first stage, whatever stage the garden or an earlier visit
        // was left at, and a field lost there is tried again at its stage; each plant that bursts gives one power.
        // Left from a start screen once the power is there, Home hands the garden back its stage.
        choose(0, 27);
        atHome(0);
        winAtHome(1);
        leaveHome();
        choose(0, 28);
        atHome(0);
        winAtHome(1);
        enterLevel();
        lose();
        assertEquals("a field lost at Home is tried again at its stage", 1, game.world.hitCount);
        for (int stage = 2; game.world.toolPower < cost; stage++) {
            winAtHome(stage);
        }
        leaveHome();
        choose(2, 6);
        enterLevel();
        GameDriver.waitFor("the skill's text", 10000, () -> (Boolean) get("skillTextShowing") && game.world.dialogTextId == 129);
        GameDriver.pressUntil(GameDriver.FIRE, "its close", () -> !(Boolean) get("skillTextShowing"));
        int[] stone = find(13, 15);
        GameDriver.pressUntil(GameDriver.POUND, "# enters skill mode", () -> game.levelScreen.currentState == 3);
        fireAt(stone[0], stone[1]);
        GameDriver.waitFor("the stone broken", 5000, () -> cell(stone[0], stone[1]) == 0);
        clear();
        next(true);
    }

    /** From the start screen (10) into the level. */
    private void enterLevel() {
        GameDriver.enterLevel(() -> game.state == 1 && game.levelScreen.currentState == 0);
    }

    /** Waits for Home's start screen at the stage. */
    private void atHome(int stage) {
        GameDriver.waitFor("Home's start screen", GameDriver.LOADING, () -> game.state == 3 && game.playScreen.state == 10);
        assertEquals("Home's stage", stage, game.world.hitCount);
    }

    /** Wins Home's field, on to the start screen of the stage that follows. */
    private void winAtHome(int next) {
        enterLevel();
        clear();
        next(false);
        atHome(next);
    }

    /** From a start screen, the leave question and OK: back to the map. */
    private void leaveHome() {
        GameDriver.pressUntil(GameDriver.CANCEL, "the leave question", () -> (Boolean) GameDriver.field(game.playScreen, "levelLeaveQuestionShown"));
        GameDriver.pressThroughLoading(GameDriver.OK, "the map", () -> game.state == 2);
    }

    /** Feeds the plants until the field is cleared. */
    private void clear() {
        int[] p;
        for (int i = 0; i < 80 && (p = find(1, 4)) != null && game.levelScreen.currentState == 0; i++) {
            fireAt(p[0], p[1]);
            waitIdle();
        }
    }

    /** Chooses the shape on the map (its dialog mode: event 0), waits for the record it opens and closes it. */
    private void choose(int shape, int record) {
        // the map's first entry plays its intro: FIRE turns its pages
        BooleanSupplier atRest = () -> game.state == 2 && game.mapScreen.state == 0 && !game.world.mapIntroDue
                && !Arrays.toString(game.world.pendingFlags).contains("true");
        for (long end = System.currentTimeMillis() + 90000; !atRest.getAsBoolean() && System.currentTimeMillis() < end; ) {
            GameDriver.press(GameDriver.FIRE);
        }
        GameDriver.waitFor("the map at rest", 10, atRest);
        GameDriver.held(() -> {
            game.world.phase = shape;
            game.mapScreen.changeState(1);
        });
        GameDriver.waitFor("record " + record, 5000, () -> game.world.isDialogOpen() && game.world.dialogTextId == record);
        for (int i = 0; i < 10 && game.world.isDialogOpen(); i++) {
            GameDriver.press(GameDriver.FIRE);
        }
    }

    @Test
    public void aLevelIsWonAndLost() throws Exception {
        toMap();

        // Shape 1, episode 0, last stage (2 of 0..2).
        enter(1, 2);
        waitIdle();
        int[] small = find(1, 3);
        int size = cell(small[0], small[1]), energy = game.world.energy;
        fireAt(small[0], small[1]);
        assertEquals("FIRE grows the plant", size + 1, cell(small[0], small[1]));
        assertEquals("for one energy", energy - 1, game.world.energy);
        waitIdle();
        int[] big = find(4, 4);
        int score = game.playScreen.score;
        fireAt(big[0], big[1]);
        GameDriver.waitFor("the pop", 3000, () -> cell(big[0], big[1]) == 0);
        assertTrue("a pop scores 10, its chain more", game.playScreen.score >= score + 10);
        // Play on until no plant is left.
        clear();
        GameDriver.waitFor("cleared", 5000, () -> game.levelScreen.currentState == 38);
        // Cleared -> event dialog (40) -> reward (36) -> results 12, 11 -> save (13) -> map.
        for (int i = 0; i < 20 && game.state != 2; i++) {
            GameDriver.press(GameDriver.FIRE);
            GameDriver.sleep(500);
        }
        GameDriver.waitFor("the map", GameDriver.LOADING, () -> game.state == 2);
        assertEquals("the next episode of the shape is open", 1, game.world.sceneIndexes[1]);
        RecordStore rs = RecordStore.openRecordStore("fairies", false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(rs.getRecord(3)));
        rs.closeRecordStore();
        assertEquals(999, saved.readInt());
        assertEquals("saved: episode 1", 1, saved.readInt());
        assertEquals("saved: its first stage", 0, saved.readInt());

        // Episode 1, stage 0: the last energy spent with plants left loses the level.
        enter(1, 0);
        assertEquals(1, game.world.sceneIndex);
        lose();
        assertEquals(0, game.world.hitCount);
    }

    /** Spends the last energy with plants left, which loses the field (45, 41, 17); OK tries it again from its start screen. */
    private void lose() {
        waitIdle();
        game.world.energy = 1;
        int[] p = find(1, 3);
        fireAt(p[0], p[1]);
        GameDriver.waitFor("out of energy", 3000, () -> game.levelScreen.currentState == 45);
        GameDriver.pressUntil(GameDriver.FIRE, "the dialog", () -> game.levelScreen.currentState == 41);
        GameDriver.pressUntil(GameDriver.FIRE, "the continue screen", () -> game.state == 3 && game.playScreen.state == 17);
        GameDriver.pressUntil(GameDriver.OK, "continue: the same level again", () -> game.playScreen.state == 10);
    }

    @Test
    public void toolChasesTheCreatureAndSkillClearsAStone() throws Exception {
        toMap();
        // Earlier play: chapter 1 open to episode 3, the tool found. Its first stage brings the creature,
        // which stops to be introduced; the story goes on only once the intro is seen (typeZeroCreatureMet).
        game.world.sceneIndexes[1] = 3;
        game.world.unlockedFlags[3] = true;
        enter(1, 0);
        game.world.toolPower = 100;
        GameDriver.waitFor("the creature's intro", 40000, () -> game.levelScreen.currentState == 43);
        for (int i = 0; i < 10 && !game.world.typeZeroCreatureMet; i++) GameDriver.press(GameDriver.FIRE);
        assertTrue("the intro read", game.world.typeZeroCreatureMet);
        GameDriver.waitFor("the creature at work", 30000, () -> (Boolean) get("eventRunning") && (Integer) get("eventType") >= 2 && (Integer) get("eventType") <= 3);
        GameDriver.press(GameDriver.STAR);
        assertEquals("* chases it off", 5, get("eventType"));
        assertEquals("for the tool's power", 70, game.world.toolPower);
        GameDriver.waitFor("it is gone", 10000, () -> !(Boolean) get("eventRunning"));

        // Shape 4, episode 0, stage 0: a stone.
        enter(4, 0);
        game.world.toolPower = 100;
        waitIdle();
        int[] stone = find(13, 15);
        GameDriver.pressUntil(GameDriver.POUND, "# enters skill mode", () -> game.levelScreen.currentState == 3);
        fireAt(stone[0], stone[1]);
        assertEquals("for the skill's power", 50, game.world.toolPower);
        GameDriver.waitFor("the stone cleared", 5000, () -> cell(stone[0], stone[1]) == 0);
    }
}
