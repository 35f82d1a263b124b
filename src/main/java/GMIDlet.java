/*
 * Forwards each MIDlet lifecycle call to the shared game object: start launches it, pause pauses
 * the game, and destroy ends its loop.
 */
import javax.microedition.midlet.MIDlet;

public class GMIDlet extends MIDlet {

    protected void startApp() {
        XMain.addDebugInfo("startApp");
        XMain.getInstance().start(this);
    }

    protected void pauseApp() {
        XMain.addDebugInfo("pauseApp");
        XMain.getInstance().pauseGame();
    }

    protected void destroyApp(boolean unconditional) {
        XMain.addDebugInfo("destroyApp");
        XMain.getInstance().destroy();
    }
}
