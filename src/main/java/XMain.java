/*
 * Provides the game's base canvas: a fixed 176x208 logical screen painted off-screen and doubled
 * to 352x416, a frame loop on its own thread, key decoding, a small state machine and music
 * helpers. start() runs once, creating the buffers and first state, showing the canvas and
 * launching run(). Each frame, run() passes buffered key input to gameInput(), calls gameLogic()
 * unless paused, requests a repaint and sleeps to hold the frame interval. Key callbacks and
 * paint() run on the UI thread and share plain fields with the loop, such as the input slots and
 * isPainting. One FairiesGame is created lazily by getInstance() and used as the shared instance.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class XMain extends FullCanvas implements Runnable {

    /**
     * Several members below read this field directly, so getInstance() must have run before them;
     * startApp() calls it before start().
     */
    private static FairiesGame instance = null;

    public static final FairiesGame getInstance() {
        if (instance == null) {
            instance = new FairiesGame();
        }
        return instance;
    }
    /**
     * Target frame length in milliseconds, set to 150 by initialize(); run() and nextSleepTime()
     * use it as the period.
     */
    protected long interval;
    public static MIDlet midlet;
    /**
     * Reused by run(): between frames it holds the planned wake time, then the frame start time,
     * then the elapsed work time modulo interval.
     */
    private long timeLogic;
    /**
     * Milliseconds the loop has fallen behind, from oversleeping or from frames shorter than the
     * 10 ms minimum sleep; nextSleepTime() pays it back from later sleeps.
     */
    private int timeExcess;
    /**
     * Keeps start() from launching a second loop and keeps run() looping; destroy() clears it to
     * end the loop.
     */
    private boolean isRunning;
    public boolean isPausing;
    /**
     * Set by paint() on the UI thread while drawing; run() waits up to three half-intervals for it
     * to clear before starting a frame.
     */
    private boolean isPainting;
    /**
     * Set when the canvas is hidden. The delayed music restart in run() waits while it is set, and
     * the first input outside play clears it and restarts music.
     */
    public boolean blockSound;
    public static final int RESUME_SOUND_DELAY = 1000;
    /**
     * Time after which run() restarts looping music; Long.MAX_VALUE means no restart is pending.
     */
    public long resumeSoundTime = Long.MAX_VALUE;
    public boolean isPauseStopMusic = false;
    public boolean isResumeLoopMusic = false;

    public String strAppVersion;
    //Draw Align
    public static final int LEFT_TOP = Graphics.LEFT | Graphics.TOP;
    public static final int RIGHT_TOP = Graphics.RIGHT | Graphics.TOP;
    // Phần này liên quan đến cách vẽ (Paint)
    public int width;
    public int height;
    public boolean repaint;
    public Font font;
    public int fontHeight;
    /**
     * Device graphics of the paint in progress, replaced on each paint() call.
     */
    public static Graphics paintGraphics;
    // Đây là các phím bấm đã sinh
    public static final int INPUT_NONE = -1;
    public static final int INPUT_UNKNOWN = 0;
    public static final int INPUT_OK = 1;
    public static final int INPUT_CANCEL = 2;
    public static final int INPUT_UP = 3;
    public static final int INPUT_DOWN = 4;
    public static final int INPUT_LEFT = 5;
    public static final int INPUT_RIGHT = 6;
    public static final int INPUT_FIRE = 7;
    public static final int INPUT_STAR = 8;
    public static final int INPUT_POUND = 9;
    public static final int INPUT_NUM0 = 10;
    public static final int INPUT_NUM1 = 11;
    public static final int INPUT_NUM2 = 12;
    public static final int INPUT_NUM3 = 13;
    public static final int INPUT_NUM4 = 14;
    public static final int INPUT_NUM5 = 15;
    public static final int INPUT_NUM6 = 16;
    public static final int INPUT_NUM7 = 17;
    public static final int INPUT_NUM8 = 18;
    public static final int INPUT_NUM9 = 19;
    public static final int INPUT_CLR = 20;
    public static final int INPUT_KEY_C = 21;
    public static final int INPUT_SEND = -99;
    public int mainMenuPressedKey;
    /**
     * One-frame slots filled by the key callbacks and emptied by run() after gameInput();
     * INPUT_NONE means empty. inputRepeated stays set while the key is held.
     */
    public int inputPressed;
    public int inputReleased;
    public int inputRepeated;
    /**
     * False until the frame after a press, so that a held key feeds gameInput() on every frame
     * from then on.
     */
    private boolean inputIsRepeated;
    // Các giá trị softKey từ MIDP  (Xác định phím tính năng trái/phải)
    public static final int SOFTKEY_NONE = -1;
    public static final int SOFTKEY_OK = 0;
    public static final int SOFTKEY_BACK = 1;
    public static final int SOFTKEY_MENU = 2;
    // Các gía trị từ joystick trên điện thoại cụ thể
    public static final int SOFTKEY_VALUE_LEFT = -6;
    public static final int SOFTKEY_VALUE_RIGHT = -7;
    public static final int JOY_VALUE_UP = -1;
    public static final int JOY_VALUE_DOWN = -2;
    public static final int JOY_VALUE_LEFT = -3;
    public static final int JOY_VALUE_RIGHT = -4;
    public static final int JOY_VALUE_FIRE = -5;
    public static final int KEY_CLEAR = -8;
    /**
     * Set by setSoftkey() and returned by the left and right getters; both start as SOFTKEY_NONE.
     */
    private int softkeyOK;
    private int softkeyCancel;
    // true: digit keys 2/4/5/6/8 map to directions; false: digit keys always map to INPUT_NUM0..9
    protected boolean digitKeysAsDirections = true;
    // Cheat input
    private StringBuffer cheatBuffer = new StringBuffer(3);
    private boolean cheatBufferWriting;
    private static final int CHEAT_BEGIN = 35; // #
    private static final String CHEAT_UNLOCK_ALL = "64*";
    public int keyCode;
    // Game State
    public static final int STATE_NONE = -2;
    public static final int STATE_TEMP = -1;
    public static final int STATE_START = 0;
    /**
     * state drives gameLogic(); statePaint is what gamePaint() draws, and it is STATE_NONE while
     * setState() is switching, so a paint during the switch draws no state.
     */
    public int state;
    public int statePaint;
    // Confg của độ đổ bóng
    public final int menuBGColorDarkR = 0x07, menuBGColorLightR = 0x00;
    public final int menuBGColorDarkG = 0x16, menuBGColorLightG = 0x5c;
    public final int menuBGColorDarkB = 0x2f, menuBGColorLightB = 0x8c;
    // Music
    public static boolean isMusicOn = false;
    public static boolean isMusicLoop = false;
    public static int musicId = -1;
    // Những dữ liệu trong game riêng biệt
    private Vector recordDataV;
    private static final String RMS_NAME = "${ant.project}";
    /**
     * Off-screen 176x208 image that every paint draws into before it is stretched onto the device
     * screen.
     */
    public static Image canvasImage;
    public static Graphics origGraphics;
    public static Graphics canvasGraphics;
    /**
     * One quarter of the off-screen image (176 x 52 pixels) and that band doubled in both
     * directions (352 x 104), reused on every paint.
     */
    public static int[] bandPixels;
    public static int[] stretchedBandPixels;
    public static String dbg1 = "";
    public static String dbg2 = "";
    public static String dbg3 = "";
    public static Image imgLoading;
    public static boolean isGameFinished = false;
    public static boolean paintGameCore = false;
    /**
     * When set, paint() draws the play screen's loading overlay over the game picture.
     */
    public static boolean isLoading = false;

    public XMain() {
        isRunning = false;
    }

    public final MIDlet getMIDlet() {
        return midlet;
    }

    /**
     * Does nothing while a loop is already active. midlet is stored and the buffers are made
     * before initialize(), which reads an app property and sets the first state; the thread starts
     * last, after the flags it reads are set. RuntimeExceptions go to showError().
     */
    public void start(MIDlet midlet) {
        try {
            if (!isRunning) {
                XMain.midlet = midlet;
                createStretchCanvas();
                initialize();
                Display.getDisplay(midlet).setCurrent(this);
                isRunning = true;
                isPausing = false;
                isPainting = false;

                Thread thread = new Thread(this);
                thread.start();
            }
        } catch (RuntimeException ex) {
            showError(ex);
        }
    }

    public abstract boolean isPlayingGame();

    /**
     * Stops logic and input in run() and cancels any pending music restart; sound is stopped only
     * when music is on and exitGame is true.
     */
    public void pause(boolean exitGame) {
        isPausing = true;
        resumeSoundTime = Long.MAX_VALUE;
        if (isMusicOn && exitGame) {
            SoundPlayer.stopSound();
        }
    }

    /**
     * With looping music on and exitGame true, schedules run() to restart the loop one second
     * later. It also drops key state gathered while paused, forces a repaint and lets logic run
     * again.
     */
    public void resume(boolean exitGame) {
        if (isMusicOn) {
            if (isMusicLoop && exitGame) {
                resumeSoundTime = System.currentTimeMillis() + RESUME_SOUND_DELAY;
                isResumeLoopMusic = true; //1000L: 1 giây trước tiếng nhạc xuất hiện
            }
        }
        repaint = true;
        inputPressed = INPUT_NONE;
        inputReleased = INPUT_NONE;
        inputRepeated = INPUT_NONE;
        inputIsRepeated = false;
        isPausing = false;
        instance.musicAllowed = true;
    }

    public void destroy() {
        isRunning = false;
    }

    /**
     * Called when the canvas leaves the screen: blocks the delayed music restart, pauses with
     * sound stopped, then lets the game pause itself.
     */
    protected final void hideNotify() {
        blockSound = true;
        pause(true);
        instance.pauseGame();
    }

    protected final void showNotify() {
        resume(true);
    }

    /**
     * Loops until destroy(). Each pass handles delayed music, measures oversleep, dispatches input
     * and logic, requests a repaint and sleeps for the rest of the interval; an exception ends
     * only that pass, and leaving the loop tells the MIDlet to be destroyed.
     */
    public final void run() {
        int repaintAttempts = 0;
        //Nều như đang chạy
        while (isRunning) {
            try {
                //Nếu đang vẽ mà  có nhiều frame quá thì nghỉ 1 lát
                if (isPainting && repaintAttempts < 3) {
                    repaintAttempts++;
                    Thread.sleep(interval / 2);
                    continue;
                }
                // A delayed restart set up by resume() fires here once its time has passed, unless
                // sound is blocked.
                if (isResumeLoopMusic) {
                    if (!blockSound) {
                        if (System.currentTimeMillis() > resumeSoundTime) {
                            resumeSoundTime = Long.MAX_VALUE;
                            XMain.loopMusic(musicId);
                            isResumeLoopMusic = false;
                        }
                    }
                }
                if (isPauseStopMusic) {
                    SoundPlayer.stopSound();
                    isPauseStopMusic = false;
                }
                //Tính toán trễ khoảng thời gian lặp
                if (timeLogic > 0) {
                    timeLogic = (System.currentTimeMillis() - timeLogic) % interval;
                }
                timeExcess += timeLogic;
                timeLogic = System.currentTimeMillis();
                repaintAttempts = 0;
                //Các vòng xử lí phím bấm riêng biệt
                if (inputRepeated == INPUT_NONE) {
                    inputIsRepeated = false;
                }
                // Fires gameInput() for a new press or release, or for a held key already marked
                // repeated, then empties the press and release slots. A held key not yet marked is
                // marked and also fires, so holding a key gives one call per frame.
                if ((inputIsRepeated && inputRepeated != INPUT_NONE)
                        || inputPressed != INPUT_NONE
                        || inputReleased != INPUT_NONE) {
                    if (!isPausing) {
                        // Outside gameplay, the first input after the canvas was hidden restarts
                        // music and lifts the block.
                        if (blockSound && !isPlayingGame()) {
                            XMain.loopMusic(musicId);
                            blockSound = false;
                        }
                        this.gameInput();
                    }
                    inputPressed = INPUT_NONE;
                    inputReleased = INPUT_NONE;
                } else if (inputRepeated != INPUT_NONE) {
                    inputIsRepeated = true;
                    if (!isPausing) {
                        this.gameInput();
                    }
                }
                //Vòng logic game chính
                if (!isPausing) {
                    this.gameLogic();
                }

                //Vẽ lại 
                if (repaint) {
                    repaint = false;
                    // The area is the stretched 352x416 screen, not width by height.
                    repaint(0, 0, 352, 416);
                }
                // Work time of this frame modulo interval; the rest of the interval, adjusted by
                // nextSleepTime(), is slept, and timeLogic then holds the planned wake time.
                // Example: interval 150, 40 ms of work, no excess: sleep 110.
                timeLogic = (System.currentTimeMillis() - timeLogic) % interval;
                long sleepTime = this.nextSleepTime(interval - timeLogic);
                timeLogic = System.currentTimeMillis() + sleepTime;
                //Kiểm tra xem liệu có bị vượt quá thời gian không 
                Thread.sleep(sleepTime);
                //kiem tra xem phan muc co con hoat ko
                if (SoundPlayer.mediaEnded) {
                    SoundPlayer.mediaEnded = false;
                    SoundPlayer.playSound(musicId);
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException ex) {
                    }
                }
            } catch (InterruptedException ex) {
                addDebugInfo(ex);
            } catch (RuntimeException ex) {
                addDebugInfo(ex);
            }
        }
        midlet.notifyDestroyed();
    }

    /**
     * Sleeps at least 10 ms; a shortfall below that is added to timeExcess. Otherwise up to
     * interval/5 of the excess is taken off the sleep, never below 10 ms. Example: interval 150,
     * threadInterval 110, excess 50: cap 30, sleep 80, 20 left. With 35 and excess 30: sleep 10,
     * only 25 paid off.
     */
    private long nextSleepTime(long threadInterval) { //Tinh toán thời gian trể tiếp theo
        long ti = threadInterval;
        if (ti < 10) {
            timeExcess += 10 - ti;
            ti = 10;
        } else {
            long maxExcess = timeExcess;
            if (maxExcess > interval / 5) {
                maxExcess = interval / 5;
            }
            if (ti - maxExcess < 10) {
                ti = 10;
                maxExcess = threadInterval - ti;
            } else {
                ti -= maxExcess;
            }
            timeExcess -= maxExcess;
        }
        return ti;
    }

    /**
     * width and height come from the overridden getWidth() and getHeight(), so they are 176x208.
     * This must run after midlet is set, as it reads the version property, and it ends in
     * STATE_TEMP, which the base gameLogic() moves to STATE_START.
     */
    protected void initialize() {

        interval = 150L;
        width = this.getWidth();
        height = this.getHeight();
        repaint = true;
        font = Font.getDefaultFont();
        fontHeight = font.getHeight();
        inputPressed = INPUT_NONE;
        inputReleased = INPUT_NONE;
        inputRepeated = INPUT_NONE;
        inputIsRepeated = false;
        softkeyOK = SOFTKEY_NONE;
        softkeyCancel = SOFTKEY_NONE;
        strAppVersion = midlet.getAppProperty("MIDlet-Version");
        setState(STATE_TEMP);

    }

    /**
     * Draws the whole frame into the 176x208 off-screen graphics, then doubles it onto the device
     * graphics. Exceptions during drawing are dropped, but isPainting is still cleared and the
     * stretch still runs.
     */
    protected final void paint(Graphics grp) {
        try {
            paintGraphics = grp;
            isPainting = true;
            // Keeps the shared view's height and vertical centre in step when height no longer
            // matches getHeight().
            if (height != getHeight()) {
                height = getHeight();
                instance.view.height = height;
                instance.view.centerY = instance.view.height / 2;
            }

            // The device graphics is kept for the final stretch, while all game drawing goes to
            // the off-screen buffer.
            Graphics g = origGraphics = grp;

            g = canvasGraphics;

            g.setClip(0, 0, width, height);
            g.setFont(font);
            this.gamePaint(g);

            if (instance != null && instance.playScreen != null) {
                if (isLoading) {
                    instance.playScreen.drawLoading(g);
                }
            }


            // A small "C" in the top-left corner shows that the cheat code has been entered.
            if (getInstance().cheatsEnabled) {
                final String dbgStr = "C";
                g.setColor(0x000000);
                g.fillRect(0,
                        0,
                        g.getFont().stringWidth(dbgStr),
                        g.getFont().getHeight());
                g.setColor(0xFFFFFF);
                g.drawString(dbgStr, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception ex) {
        } finally {
            isPainting = false;
        }
        drawStretchedImage(origGraphics);
    }

    public final void setSoftkey(int softkeyOK, int softkeyCancel) {
        this.softkeyOK = softkeyOK;
        this.softkeyCancel = softkeyCancel;
    }

    public final int getSoftkeyLeft() {
        return this.softkeyOK;
    }

    public final int getSoftkeyRight() {
        return this.softkeyCancel;
    }

    /**
     * After '#' (code 35), key codes are appended as characters; the '#' itself is not stored.
     * After three more keys the buffer is compared and cleared whatever it held. Example: #, 6, 4,
     * * gives "64*" and turns cheats on.
     */
    private void inputCheat(int keyCode) {
        if (cheatBufferWriting) {
            cheatBuffer.append((char) keyCode);
            if (cheatBuffer.length() == 3) {
                String cheatCode = cheatBuffer.toString();
                if (cheatCode.equals(CHEAT_UNLOCK_ALL)) {
                    getInstance().cheatsEnabled = true;
                }
                cheatBuffer.setLength(0);
                cheatBufferWriting = false;
            }
        } else if (keyCode == CHEAT_BEGIN) {
            cheatBufferWriting = true;
        }
    }

    /**
     * A recognised key always replaces the pending press; an unrecognised one is stored only when
     * no press is pending, so it cannot hide a real one. The same value becomes the held key for
     * repeats.
     */
    protected final void keyPressed(int keyCode) {
        try {
            inputCheat(keyCode);
            this.keyCode = keyCode;
            int input = getInput(keyCode);

            // Đoán phím ảo (Vitual Key)
            if (inputPressed == INPUT_NONE || input != INPUT_UNKNOWN) {
                inputPressed = input;
                inputRepeated = input;
            }
        } catch (RuntimeException ex) {
            addDebugInfo(ex);
        }
    }

    /**
     * Same rule for the release slot; releasing the held key stops its repeats, while releasing a
     * different key leaves them running.
     */
    protected final void keyReleased(int keyCode) {
        try {
            this.keyCode = keyCode;
            int input = getInput(keyCode);
            if (inputReleased == INPUT_NONE || input != INPUT_UNKNOWN) {
                inputReleased = input;
                if (inputRepeated == input) {
                    inputRepeated = INPUT_NONE;
                }
            }
        } catch (RuntimeException ex) {
            addDebugInfo(ex);
        }
    }

    //keyPressed đưa về
    private int getInput(int keyCode) {
        // Nhờ đoán được phím "người dùng" và keyCode
        if (keyCode == SOFTKEY_VALUE_LEFT) {
            return INPUT_OK;
        }
        if (keyCode == SOFTKEY_VALUE_RIGHT) {
            return INPUT_CANCEL;
        }

        // Builds two candidates: actionKeyName treats 2/4/5/6/8 as directions and other digits as
        // INPUT_NUM0..9, while actionKeyName2 maps every digit to its number. Joystick codes give
        // directions in both. Example: '2' yields INPUT_UP or INPUT_NUM2 (12), '3' yields
        // INPUT_NUM3 (13) either way, and unmapped codes yield INPUT_UNKNOWN.
        int actionKeyName = INPUT_NONE;

        //Dùng joystick để đoán
        switch (keyCode) {
            case JOY_VALUE_UP:
            case Canvas.KEY_NUM2:
                actionKeyName = INPUT_UP;
                break;
            case JOY_VALUE_DOWN:
            case Canvas.KEY_NUM8:
                actionKeyName = INPUT_DOWN;
                break;
            case JOY_VALUE_LEFT:
            case Canvas.KEY_NUM4:
                actionKeyName = INPUT_LEFT;
                break;
            case JOY_VALUE_RIGHT:
            case Canvas.KEY_NUM6:
                actionKeyName = INPUT_RIGHT;
                break;
            case JOY_VALUE_FIRE:
            case Canvas.KEY_NUM5:
                actionKeyName = INPUT_FIRE;
                break;
            default:
                actionKeyName = INPUT_UNKNOWN;
        }
        //kiem tra ky tu ton tai du tren man hinh co nhu 789
        if (actionKeyName == INPUT_UNKNOWN) {
            if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                // Number pad keys
                actionKeyName = INPUT_NUM0 + (keyCode - Canvas.KEY_NUM0);
            } else if (keyCode == Canvas.KEY_STAR) {
                actionKeyName = INPUT_STAR;
            } else if (keyCode == Canvas.KEY_POUND) {
                actionKeyName = INPUT_POUND;
            } else if (keyCode == KEY_CLEAR) {
                actionKeyName = INPUT_CLR;
            }
        }

        int actionKeyName2 = actionKeyName;

        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            // Number pad keys
            actionKeyName2 = INPUT_NUM0 + (keyCode - Canvas.KEY_NUM0);
        } else if (keyCode == Canvas.KEY_STAR) {
            actionKeyName2 = INPUT_STAR;
        } else if (keyCode == Canvas.KEY_POUND) {
            actionKeyName2 = INPUT_POUND;
        } else if (keyCode == KEY_CLEAR) {
            actionKeyName2 = INPUT_CLR;
        }

        if (digitKeysAsDirections) {
            return actionKeyName;
        } else {
            return actionKeyName2;
        }
    }

    /**
     * Order matters: statePaint goes to STATE_NONE so paint() draws nothing half-switched,
     * stateLeave() sees the old state, and stateEnter() sees the new one before painting resumes
     * and a repaint is requested.
     */
    public final void setState(int state) {
        addDebugInfo("setState=" + state);
        statePaint = STATE_NONE;
        stateLeave();
        System.gc();
        this.state = state;
        stateEnter();
        statePaint = state;
        repaint = true;
    }

    protected void stateEnter() {
    }

    protected void stateLeave() {
    }

    protected void gameInput() {
    }

    /**
     * The base behaviour only moves from the initial STATE_TEMP to STATE_START on the first frame.
     */
    protected void gameLogic() {
        switch (this.state) {
            case STATE_TEMP:
                this.setState(STATE_START);
                break;
        }
    }

    /**
     * Draws the loading screen in STATE_TEMP; other states draw nothing here.
     */
    protected void gamePaint(Graphics g) {
        switch (statePaint) {
            case STATE_TEMP:
                g.setColor(0x000000);
                g.fillRect(0, 0, width, height);
                this.paintLoadingBG(g);
                this.paintLoading(g);
                break;
        }
    }

    /**
     * Two gradients meet at mid-height (104 of 208): dark to light down to the middle, then light
     * back to dark.
     */
    private void paintLoadingBG(Graphics g) {
        fillFadeOutColorBG(g,
                menuBGColorDarkR, menuBGColorDarkG, menuBGColorDarkB,
                menuBGColorLightR, menuBGColorLightG, menuBGColorLightB,
                0,
                getInstance().getHeight() / 2);
        fillFadeOutColorBG(g,
                menuBGColorLightR, menuBGColorLightG, menuBGColorLightB,
                menuBGColorDarkR, menuBGColorDarkG, menuBGColorDarkB,
                getInstance().getHeight() / 2,
                getInstance().getHeight());
    }

    /**
     * Draws one horizontal line per row from fromY up to but not including toY, each channel
     * interpolated linearly with integer division. Example: green from 0x00 to 0x5c over 104 rows
     * is 46 at row 52. When toY <= fromY nothing is drawn, so there is no division by zero.
     */
    public void fillFadeOutColorBG(Graphics g,
            int fromR, int fromG, int fromB,
            int toR, int toG, int toB,
            int fromY, int toY) {
        int i, bgWidth = getInstance().getWidth();

        g.setClip(0, 0, getInstance().getWidth(), getInstance().getHeight());
        for (i = 0; i < toY - fromY; ++i) {
            g.setColor(
                    fromR + (toR - fromR) * i / (toY - fromY),
                    fromG + (toG - fromG) * i / (toY - fromY),
                    fromB + (toB - fromB) * i / (toY - fromY));
            g.drawLine(0, fromY + i, bgWidth, fromY + i);
        }
    }

    /**
     * Loops the current musicId; the overload below also switches the id.
     */
    public static void loopMusic() {
        isMusicLoop = true;
        SoundPlayer.playSound(musicId);
    }

    public static void loopMusic(int id) {
        isMusicLoop = true;
        musicId = id;
        SoundPlayer.playSound(musicId);
    }

    public static void stopMusic() {
        SoundPlayer.stopSound();
    }

    public static boolean getMusicOn() {
        return isMusicOn;
    }

    /**
     * Turning music off stops the player at once.
     */
    public void setMusicOn(boolean isMusicOn) {
        XMain.isMusicOn = isMusicOn;
        if (!isMusicOn) {
            SoundPlayer.stopSound();
        } else {
            this.isPlayingGame();
        }
    }

    public static boolean isMusicOn() {
        return isMusicOn;
    }

    /**
     * Plays once: the loop flag is cleared, so resume() schedules no restart for this track.
     */
    public final void playMusic(int musicIndex) {
        isMusicLoop = false;
        musicId = musicIndex;
        addDebugInfo("" + isMusicOn);
        SoundPlayer.playSound(musicId);
    }

    public final void setRecordData(Vector recordDataV) {
        this.recordDataV = recordDataV;
    }

    ///convert the integer value to four bytes and copied into the buffer using buffer offset.
    public final void intToBytes(int javaInt, byte[] byteArray, int position) {
        // Big-endian: 0x12345678 at position 0 becomes 0x12, 0x34, 0x56, 0x78; four bytes from
        // position must fit in the array.
        byteArray[position] = (byte) ((javaInt & 0xFF000000) >> 24);
        byteArray[position + 1] = (byte) ((javaInt & 0x00FF0000) >> 16);
        byteArray[position + 2] = (byte) ((javaInt & 0x0000FF00) >> 8);
        byteArray[position + 3] = (byte) ((javaInt & 0x000000FF));
    }

    ///convert the four bytes into Integer  using buffer offset.
    //and return converted Integer value
    public final int bytesToInt(byte[] byteArray, int position) {
        // Each byte is masked with 0xFF so negative bytes do not sign-extend; bytes 0xFF, 0x00,
        // 0x00, 0x01 give 0xFF000001, a negative int.
        return (((byteArray[position]) & 0xFF) << 24) | (((byteArray[position + 1]) & 0xFF) << 16) | (((byteArray[position + 2]) & 0xFF) << 8) | (((byteArray[position + 3]) & 0xFF));
    }

    ///convert the short value to two bytes and copied into the buffer using buffer offset.
    public final void shortToBytes(int javaShort, byte[] byteArray, int position) {
        // Only the low 16 bits are written, big-endian: 0x1234 gives 0x12, 0x34.
        byteArray[position] = (byte) ((javaShort & 0xFF00) >> 8);
        byteArray[position + 1] = (byte) ((javaShort & 0x00FF));
    }

    ///convert the two bytes into short  using buffer offset.
    //and return converted short value
    public final short bytesToShort(byte[] byteArray, int position) {
        // The cast to short restores the sign: 0xFF, 0xFE gives -2.
        return (short) ((((byteArray[position]) & 0xFF) << 8) | (((byteArray[position + 1]) & 0xFF)));
    }

    public final void showInfo(String str) {
    }

    public final void showError(Exception ex) {
    }

    /**
     * Requests a repaint of the full 352x416 stretched area and blocks until paint() has run.
     */
    public final void repaintNow() {
        repaint(0, 0, 352, 416);
        serviceRepaints();
    }

    /**
     * Fixed logical size: all game drawing targets this 176x208 area, and paint() doubles it for
     * the device screen.
     */
    public int getWidth() {
        return 176;
    }

    public int getHeight() {
        return 208;
    }

    /**
     * Allocates the off-screen image and band buffers; start() calls this before initialize().
     */
    private static final void createStretchCanvas() {
        canvasImage = Image.createImage(176, 208);
        canvasGraphics = canvasImage.getGraphics();
        bandPixels = new int[176 * 52];
        stretchedBandPixels = new int[352 * 104];
    }

    /**
     * Copies the off-screen image in four bands of 52 rows. Each source pixel is written twice
     * into row 2j of the stretched band, that row is copied to row 2j+1, and the 352x104 band is
     * drawn at twice its source y. Example: band 1 starts at source row 52 and lands at y 104;
     * pixel (3, 0) fills indexes 6 and 7.
     */
    private void drawStretchedImage(Graphics g) {
        int i, j, sx, sy, rgb, dx, dy;
        int[] oRgbData = bandPixels;
        int[] sRgbData = stretchedBandPixels;
        int bandIndex;

        for (bandIndex = 0; bandIndex < 4; bandIndex++) {
            sy = bandIndex * (208 / 4);
            canvasImage.getRGB(bandPixels, 0, 176, 0, sy, 176, 208 / 4);
            for (j = 0; j < 208 / 4; j++) {
                dy = j * 176;
                dx = j * 352;
                for (i = 0; i < 176; i++) {
                    rgb = oRgbData[dy++];
                    sx = (dx << 1) + (i << 1);
                    sRgbData[sx++] = rgb;
                    sRgbData[sx] = rgb;
                }
                System.arraycopy(sRgbData, dx << 1, sRgbData, (dx << 1) + 352, 352);
            }
            g.drawRGB(stretchedBandPixels, 0,
                    352,
                    0,
                    sy << 1,
                    352, 208 / 2, false);
        }
    }

    /**
     * Reads the locale's text resource and keeps only its leading string array; any read failure
     * is ignored, and the stream is closed either way.
     */
    public static void loadCommonTexts(int localeIdx) {
        DataInputStream in = null;

        try {
            in = new DataInputStream(getInstance().getMIDlet().getClass().getResourceAsStream("/text__" + BitmapFont.locales[localeIdx] + ".txt"));
            FairiesGame.commonTexts = FairiesGame.readStringArray(in);
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reads the same resource, then fills each SpriteData texts entry in order from a short count
     * followed by that many UTF strings. The number of entries comes from the existing array, not
     * the file; after a failure the entries already filled remain.
     */
    public static void loadTexts(int localeIdx) {
        DataInputStream in = null;
        short count;

        try {
            in = new DataInputStream(getInstance().getMIDlet().getClass().getResourceAsStream("/text__" + BitmapFont.locales[localeIdx] + ".txt"));

            FairiesGame.commonTexts = FairiesGame.readStringArray(in);

            int length = SpriteData.getInstance().texts.length;
            for (int i = 0; i < length; i++) {
                count = in.readShort();
                SpriteData.getInstance().texts[i] = new String[count];
                for (int j = 0; j < count; j++) {
                    SpriteData.getInstance().texts[i][j] = in.readUTF();
                }
            }
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static void addDebugInfo(String s) {
    }

    public static void addDebugInfo(Exception e) {
    }

    public static void addMirrorDebugInfo(String s) {
    }

    /**
     * Does nothing until locales exist; the current locale's image is loaded on first use, then
     * centred on the logical screen.
     */
    public static void paintLoading(Graphics g) {
        if (BitmapFont.localeCount > 0) {
            if (imgLoading == null) {
                imgLoading = GraphicsUtil.loadImage("/loading__" + BitmapFont.locales[BitmapFont.localeIndex]);
            }
            g.drawImage(imgLoading,
                    getInstance().width / 2 - imgLoading.getWidth() / 2,
                    getInstance().height / 2 - imgLoading.getHeight() / 2,
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Sleeps the calling thread; an interruption is ignored.
     */
    public static void wait(int milisecond) {
        try {
            Thread.currentThread().sleep(milisecond);
        } catch (Exception e) {
        }
    }

    public static void repaintAll() {
        instance.repaint(0, 0, 352, 416);
        instance.serviceRepaints();
    }
    //xử lý các từ hoặc dấu câu có thể có ở cuối

    public static String[] joinStrings(String[] words) {
        // Joins words with spaces into pieces split at each "." word, which is kept as its own
        // piece. Example: {"Hi", "all", ".", "Bye"} gives {"Hi all", ".", "Bye"}; input ending in
        // "." adds a final empty piece, and an empty array gives one empty string.
        Vector pieces = new Vector();
        String sentence = "";
        for (int i = 0; i < words.length; i++) {
            if (words[i].equals(".")) {
                pieces.addElement(sentence.trim());
                pieces.addElement(".");
                sentence = "";
            } else {
                sentence += " " + words[i];
            }
        }
        pieces.addElement(sentence.trim());
        String[] result = new String[pieces.size()];
        for (int i = 0; i < pieces.size(); i++) {
            result[i] = (String) pieces.elementAt(i);
        }
        return result;
    }
}
