import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

/**
 * Test helper: starts GMIDlet in MicroEmulator's headless host (in-memory record store) and
 * presses the phone's keys on the game's canvas. One game per JVM (XMain is a singleton).
 */
final class GameDriver {

    static final int OK = -6, CANCEL = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final int STAR = Canvas.KEY_STAR, POUND = Canvas.KEY_POUND;

    /** How long a loading may take on a busy machine. */
    static final long LOADING = 30000;

    private static FairiesGame game;

    static synchronized FairiesGame start() {
        if (game == null) {
            org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "352", "416", "--propertiesjad", "fairies.jad", "GMIDlet"});
            game = XMain.getInstance();
        }
        return game;
    }

    /** From launch to the title: the language list, sound on, the splashes. */
    static FairiesGame toTitle() {
        final FairiesGame game = start();
        waitFor("the language list", LOADING, () -> game.state == 3 && game.playScreen.state == 28);
        pressUntil(FIRE, "the sound question", () -> game.playScreen.state == 3);
        pressUntil(OK, "splash 1", () -> game.playScreen.state == 1);
        waitFor("the title", 8000, () -> game.playScreen.state == 4);
        return game;
    }

    /** From launch through the title and the demo notice to the main menu. */
    static FairiesGame toMainMenu() {
        final FairiesGame game = toTitle();
        pressUntil(FIRE, "the demo notice", () -> game.playScreen.state == 23);
        pressUntil(OK, "the main menu", () -> game.playScreen.state == 5);
        return game;
    }

    /** One key press and release, then waits two ticks so that the game loop reads it (longer on a busy machine:
     *  until two frames have run, unless the loop is held, loading or stopped for five seconds). */
    static void press(int keyCode) {
        game.keyPressed(keyCode);
        sleep(game.interval + 20);
        final int frame = game.frameCounter;
        game.keyReleased(keyCode);
        sleep(2 * game.interval + 20);
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && game.frameCounter - frame < 2 && game.frameCounter >= frame; ) {
            sleep(10);
        }
    }

    /** Presses the key until the condition holds (a key that comes in a busy tick is dropped, as on the phone). */
    static void pressUntil(int keyCode, String what, BooleanSupplier done) {
        for (int i = 0; i < 3 && !holds(done); i++) {
            press(keyCode);
            long end = System.currentTimeMillis() + 1500;
            while (!holds(done) && System.currentTimeMillis() < end) {
                sleep(20);
            }
        }
        waitFor(what, 10, done);
    }

    /** Presses the key until its screen is left (a loading has begun: a key pressed during it may count after it),
     *  then waits through the loading for what it leads to. */
    static void pressThroughLoading(int keyCode, String what, BooleanSupplier done) {
        final int state = game.state, screen = game.playScreen.state;
        pressUntil(keyCode, "the loading", () -> game.state != state || game.playScreen.state != screen || done.getAsBoolean());
        waitFor(what, LOADING, done);
    }

    /** Runs the change with the game loop held, as the map's own switch runs inside one tick: no tick sees half of it. */
    static void held(Runnable change) {
        game.isPausing = true;
        sleep(200);
        change.run();
        game.isPausing = false;
    }

    /** From the loading of a level (8888) through its start screen (10), OK, into the level. */
    static void enterLevel(BooleanSupplier done) {
        waitFor("the start screen", LOADING, () -> game.state == 3 && game.playScreen.state == 10);
        pressThroughLoading(OK, "the level", done);
    }

    static void waitFor(String what, long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (!holds(done)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (XMain state " + game.state
                        + ", GameScreen state " + (game.playScreen == null ? "-" : "" + game.playScreen.state) + ")");
            }
            sleep(20);
        }
    }

    /**
     * The canvas pixels of a rectangle, once two more frames have run and two reads two frames
     * apart agree (a read can fall in the middle of a paint, which runs on another thread).
     */
    static int[] pixels(int x, int y, int w, int h) {
        int[][] reads = new int[2][w * h];
        waitFor("the same pixels in two reads", LOADING, () -> {
            for (int[] read : reads) {
                int frame = game.frameCounter;
                waitFor("two frames", LOADING, () -> game.frameCounter - frame >= 2 || game.frameCounter < frame);
                XMain.canvasImage.getRGB(read, 0, w, x, y, w, h);
            }
            return java.util.Arrays.equals(reads[0], reads[1]);
        });
        return reads[1];
    }

    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (NullPointerException notYet) {
            return false;
        }
    }

    /** A private field of the game's objects, looked up from the object's class through its superclasses. */
    static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (ReflectiveOperationException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
