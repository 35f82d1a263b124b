/*
 * Drives the game's state machine on top of XMain: stateEnter prepares each state, gameLogic
 * advances it once per tick, gameInput routes keys to the screen objects, and gamePaint draws
 * according to the separate paint state. Booting goes from STATE_START, which reads saved settings
 * from record 6 of the "fairies" record store and the language list from the /lang resource, to
 * state 4, which loads sprite data and builds the off-screen buffer, and then to state 3. States
 * 1, 2 and 3 each create their screen object lazily, and states 888 and 8888 run loading and
 * resume sequences on playScreen. Further methods keep the music flags, the demo-mode countdown,
 * application-property URL lookup and resource loading.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends XMain, reading and setting its state, statePaint, repaint and inputPressed fields; the
 * static helpers below reach the running instance through XMain.getInstance().
 */
public final class FairiesGame extends XMain {

    /**
     * Created in state 4; its width, height and centre set the buffer size, the background
     * gradient and the timer position.
     */
    public DrawUtil view;

    /**
     * Created in state 4; it receives input and event checks only in states 1 and 2.
     */
    public InputController world;

    /**
     * Created lazily by initMenu or on the first unpaused state 1 tick.
     */
    public PuzzleScreen levelScreen;

    /**
     * Created lazily on entering state 2 or on the first unpaused state 2 tick.
     */
    public Sprite mapScreen;

    /**
     * Created lazily on entering state 3 or on the first unpaused state 3 tick.
     */
    public GameScreen playScreen;

    /**
     * Incremented once per gameLogic call and reset to 0 after passing 65000; currentFrame derives
     * animation frames from it.
     */
    public int frameCounter = 0;

    /**
     * While true, ticks of states 1 to 3 skip their screen update and only stop music.
     */
    public boolean paused = false;

    public boolean cheatsEnabled = false;

    //Timers

    public static boolean demoMode = false;

    /**
     * Created only when initDemoMode runs in demo mode; while it is null the countdown block in
     * gameLogic is skipped.
     */
    public CountdownTimer timer;

    /**
     * timeLeft copies the timer's remaining value on each counting tick and is forced to 0 on
     * expiry; timeLimit is the starting amount.
     */
    public long timeLeft, timeLimit;

    /**
     * Shared sprite and text data, loaded in state 4 or by reloadResources if it is still null.
     */
    public static SpriteData resources;

    public boolean running = true;

    /**
     * Set false by pauseGame; while false, loopMusic2 does not start looping and
     * openPauseMenuIfInterrupted reopens the pause menu.
     */
    public boolean musicAllowed = true;

    /**
     * Checked by the 8888 resume sequence to decide whether to save the game.
     */
    public boolean needsSaveOnPause = true;

    /**
     * Loaded on first use by paintLoadingScreen and kept afterwards.
     */
    public Image loadingBackground;

    /**
     * Both use -1 for none: startMusic sets pendingMusic, loopMusic2 moves the track into
     * musicTrack, and resetMusic clears both.
     */
    public int musicTrack, pendingMusic;

    /**
     * Off-screen image sized to the view when it is created; it is drawn under states 1, 3 and
     * 888, and stays null after deleteBuffer until ensureBuffer rebuilds it.
     */
    private Image buffer;

    private int bufferWidth, bufferHeight;

    private Graphics bufferGraphics;

    /**
     * Persisted as the first value of settings record 6.
     */
    boolean languageChosen;

    public static String[] commonTexts;

    /**
     * Set from a non-empty demo URL by loadDemoMessage or initDemoMode.
     */
    public boolean hasDemoUrl = false;

    public String demoUrlText = "";

    public String portalUrl = "";

    /**
     * True when the portal URL resolved from /lang is non-empty.
     */
    public boolean hasPortal = false;

    public String portalLabel = "error";

    public String statusText = "";

    public boolean portalEnabled = false;

    public String fallbackText = "error";

    /**
     * Runs the setup for the current state; states 1, 2 and 3 create their screen only if it is
     * null, so entering again keeps the existing object.
     */
    protected final void stateEnter() {
        switch (super.state) {
            default:
                break;
            case STATE_START:
                FairiesGame game = XMain.getInstance();
                XMain.addDebugInfo("loadLang");
                javax.microedition.rms.RecordStore r = null;
                try {    //read prefs
                    // Opens the store without creating it; a store that does not exist throws, and
                    // the catch calls initRMS to build it and write defaults.
                    r = javax.microedition.rms.RecordStore.openRecordStore("fairies", false);
                    byte[] b = r.getRecord(6);
                    java.io.DataInputStream bais = new java.io.DataInputStream(new java.io.ByteArrayInputStream(b));
                    try {
                        // The read order must match the write order in saveSettings: boolean, int,
                        // boolean.
                        game.languageChosen = bais.readBoolean();
                        BitmapFont.localeIndex = bais.readInt();
                        isGameFinished = bais.readBoolean();
                    } catch (java.io.IOException ex) {
                        XMain.addDebugInfo(ex);
                    }
                }
                //catch database not found exception
                catch (javax.microedition.rms.RecordStoreNotFoundException e) {
                    game.initRMS();
                }
                //or a database that has not been created
                catch (javax.microedition.rms.RecordStoreException e) {
                    game.initRMS();
                }
                finally {
                    try {
                        if (r != null) {
                            r.closeRecordStore();
                        }
                    }
                    catch (Exception e) {
                        XMain.addDebugInfo(e);
                    }
                }
                // Runs after the saved index is read, so a negative stored index can be replaced
                // there by one matching the device locale.
                XMain.getInstance().readLanguageDefinition();
                // Keeps the index within the languages found; with 3 usable languages, a stored
                // index of 5 becomes 0.
                if (BitmapFont.localeIndex > BitmapFont.localeCount - 1) {
                    XMain.addDebugInfo("Fonts.langIndex rst");
                    BitmapFont.localeIndex = 0;
                }
                break;

            case 1:
                initMenu();
                return;

            case 2:
                if (mapScreen == null) {
                    mapScreen = new Sprite(this);
                }
                return;

            case 3:
                if (playScreen == null) {
                    playScreen = new GameScreen(this);
                }
                return;

            case 4:
                XMain.addDebugInfo("1 loadLoadingRes");
                XMain.addDebugInfo("2 load");
                // Resources and view are created before createBuffer, which sizes the buffer from
                // view.width and view.height.
                resources = SpriteData.getInstance();
                resources.load();
                view = new DrawUtil();
                world = new InputController(this);
                musicTrack = -1;
                pendingMusic = -1;
                // Table 21 is marked and reloaded before it is read, and it is released as soon as
                // its first value has been copied into interval.
                resources.markShortTableNeeded(21);
                resources.reloadNeeded();
                short[][] t = SpriteData.getInstance().getShortTable(21);
                interval = t[0][0];
                SpriteData.getInstance().releaseShortTable(21);
                // These centre coordinates are later used by paintBackground and paintTimer.
                view.centerX = view.width / 2;
                view.centerY = view.height / 2;
                createBuffer();
                cheatsEnabled = false;
                return;


            case 888:
                playScreen.ensureLoadingImages();
                resetMusic();
                playScreen.unloadResourcesForLoading();
                return;

            case 8888:
                resetMusic();
                playScreen.ensureLoadingImages();
                paused = false;
                return;
        }
    }

    /**
     * Runs on every state change away from a state, so playScreen images are released whichever
     * state is left, as long as playScreen exists.
     */
    protected final void stateLeave() {
        if (playScreen != null) {
            playScreen.releaseScreenImages();
        }
    }

    /**
     * States 1 and 2 pass input to their screen and then to world, state 3 passes it only to
     * playScreen, and every other state ignores input.
     */
    protected final void gameInput() {
        if (super.state != STATE_START) {
            switch (super.state) {
                case 1:
                    levelScreen.handleInput();
                    world.handleInput();
                    return;
                case 2:
                    mapScreen.handleInput();
                    world.handleInput();
                    return;
                case 3:
                    playScreen.handleInput();
            }
        }
    }

    /**
     * Advances the current state once per tick after the base logic, then runs the demo countdown
     * and advances frameCounter.
     */
    protected final void gameLogic() {
        super.gameLogic();
        super.repaint = true;
        switch (super.state) {
            case STATE_START:
                XMain.addDebugInfo("STATE_START");
                // Blocks until the loading screen has been painted, then moves to state 4, whose
                // stateEnter branch loads resources.
                repaintAndWait();
                XMain.addDebugInfo("logicStart");
                super.setState(4);
                break;

            case 1:
                if (!paused) {
                    if (levelScreen == null) {
                        levelScreen = new PuzzleScreen(this);
                    }
                    levelScreen.tick();
                    world.checkEvents();
                    break;
                } else {
                    // A paused state does no update; music is turned off unless the pause options
                    // are showing.
                    stopMusicWhilePaused();
                    break;
                }

            case 2:
                if (!paused) {
                    if (mapScreen == null) {
                        mapScreen = new Sprite(this);
                    }
                    mapScreen.updateAnimation();
                    world.checkEvents();
                    break;
                } else {
                    stopMusicWhilePaused();
                    break;
                }

            case 3:
                if (!paused) {
                    if (playScreen == null) {
                        playScreen = new GameScreen(this);
                    }
                    playScreen.update();
                    break;
                } else {
                    stopMusicWhilePaused();
                    break;
                }
            case 4:
                // One blocking repaint shows the loading screen before play state 3 is set.
                repaintAndWait();
                super.setState(3);
                break;

            case 888:
                // drawEnabled chooses between opening the game menu and leaving the game;
                // finishLoading runs in both cases.
                playScreen.loadCommonResources();
                if (playScreen.drawEnabled) {
                    playScreen.openMenu();
                } else {
                    playScreen.leaveGame();
                }
                playScreen.finishLoading();
                break;

            case 8888:
                // The blocking repaints between steps keep the loading image current while the
                // sequence unpauses, saves if needsSaveOnPause, returns to state 3 with playScreen
                // in its state 5, and resets the menu cursor and page.
                repaintAndWait();
                paused = false;
                repaintAndWait();
                if (needsSaveOnPause) {
                    playScreen.saveGame();
                }
                repaintAndWait();
                super.setState(3);
                playScreen.setState2(5);
                playScreen.onStateEntered();
                playScreen.menu.cursorIndex = 0;
                playScreen.menu.pageIndex = 0;
                playScreen.isLocked = false;
                playScreen.challengeScreenPending = false;
                playScreen.finishLoading();
        }
        FairiesGame game;
        // demo time limit only runs while the player is actually in the menu screen
        if (timer != null) {
            game = this;
            // The timer counts only in demo mode, in state 1 and while not paused, and is held
            // while world is in phase 2, scene 0, with a hitCount of 0, 1 or 2 and playScreen
            // unlocked; in every other case the timer is paused.
            if ((FairiesGame.demoMode) && (((XMain) game).state == 1) && (!game.paused) && (!((game.world.phase == 2) && (game.world.sceneIndex == 0) && ((game.world.hitCount == 0) || (game.world.hitCount == 1) || (game.world.hitCount == 2)) && (!game.playScreen.isLocked)))) {
                if (game.timer.paused) {
                    game.timer.resume();
                }
                // On expiry, timeLeft is zeroed and play switches to state 3 with playScreen state
                // 24, which paintTimer also excludes from the overlay.
                if (game.timer.isExpired()) {
                    game.timeLeft = 0L;
                    ((XMain) game).setState(3);
                    game.playScreen.setState2(24);
                } else {
                    game.timer.update();
                    game.timeLeft = game.timer.remaining;
                }
            } else {
                if (!game.timer.paused) {
                    game.timer.pause();
                }
            }
        }
        frameCounter += 1;
        // Wraps the counter: 65000 becomes 65001 and is reset to 0, which restarts any
        // currentFrame cycle from frame 0.
        if (frameCounter > 65000) {
            frameCounter = 0;
        }
    }

    /**
     * Switches on statePaint, not state: the loading states paint the gradient loading screen, and
     * states 1 and 3 draw the off-screen buffer before their screen.
     */
    protected final void gamePaint(Graphics g) {
        super.gamePaint(g);
        switch (super.statePaint) {
            case STATE_NONE:
                XMain.addDebugInfo("-2");
                paintLoadingScreen(g);
                return;

            case STATE_TEMP:
                XMain.addDebugInfo("STATE_TEMP");
                paintLoadingScreen(g);
                return;

            case STATE_START:
                XMain.addDebugInfo("STATE_START");
                paintLoadingScreen(g);
                return;

            case 4:
                XMain.addDebugInfo("STATE_PRE");
                paintLoadingScreen(g);
                return;

            case 1:
                paintBuffer(g);
                levelScreen.render(g);
                world.render(g);
                paintTimer(g);
                return;

            case 2:
                // State 2 draws no buffer before mapScreen paints.
                mapScreen.paint(g);
                world.render(g);
                paintTimer(g);
                return;

            case 3:
                paintBuffer(g);
                playScreen.paintScreen(g);
                paintTimer(g);
                return;

            case 888:
                paintBuffer(g);
                playScreen.drawLoading(g);
                return;

            case 8888:
                // The resume state paints the gradient background instead of the buffer.
                paintBackground(g);
                playScreen.drawLoading(g);
                break;
        }
    }

    public final boolean isPlayingGame() {
        return (super.state == 1) || (super.state == 2);
    }

    public final void initMenu() {
        if (levelScreen == null) {
            levelScreen = new PuzzleScreen(this);
        }
    }

    public final void clearInput() {
        super.inputPressed = INPUT_NONE;
    }

    /**
     * Picks a frame by cycling frameCounter through the frame count of that motion; with 4 frames,
     * a counter of 10 gives frame 2.
     */
    public final int currentFrame(int eventType, Object source) {
        return frameCounter % resources.motionFrameCount(eventType, source);
    }

    /**
     * Paints a gradient that runs from dark at the top to light at the middle and back to dark at
     * the bottom, then the centred loading image, then calls XMain.paintLoading.
     */
    private void paintLoadingScreen(Graphics g) {
        XMain.addDebugInfo("pLBG");
        // gradient fill over the whole screen
        fillFadeOutColorBG(g, menuBGColorDarkR, menuBGColorDarkG, menuBGColorDarkB, menuBGColorLightR, menuBGColorLightG, menuBGColorLightB, 0, XMain.getInstance().getHeight() / 2);
        fillFadeOutColorBG(g, menuBGColorLightR, menuBGColorLightG, menuBGColorLightB, menuBGColorDarkR, menuBGColorDarkG, menuBGColorDarkB, XMain.getInstance().getHeight() / 2, XMain.getInstance().getHeight());
        XMain.addDebugInfo("pLText");
        // centered loading image
        if (loadingBackground == null) {
            loadingBackground = GraphicsUtil.loadImage("/loadingBG.png");
        }
        g.setClip(0, 0, XMain.getInstance().getWidth(), XMain.getInstance().getHeight());
        // Centring subtracts half the image size from half the screen size; a 100-pixel-wide image
        // on a 240-pixel-wide screen starts at x 70.
        g.drawImage(loadingBackground, XMain.getInstance().getWidth() / 2 - loadingBackground.getWidth() / 2, XMain.getInstance().getHeight() / 2 - loadingBackground.getHeight() / 2, LEFT_TOP);
        XMain.paintLoading(g);
    }

    /**
     * Draws the demo countdown near the bottom centre; it returns without drawing outside demo
     * mode and in the listed playScreen states of state 3.
     */
    private void paintTimer(Graphics paramGraphics) {
        if ((!demoMode) || ((super.state == 3) && (playScreen.state == 23)) || ((super.state == 3) && (playScreen.state == 24)) || ((super.state == 3) && ((playScreen.state == 88) || (playScreen.state == 888888) || (playScreen.state == 88888) || (playScreen.state == 8888) || (playScreen.state == 888) || (playScreen.state == 89) || (playScreen.state == 25) || (playScreen.state == 26) || (playScreen.state == 3) || (playScreen.state == 2) || (playScreen.state == 1) || (playScreen.state == 16) || (playScreen.state == 28) || (playScreen.state == 4)))) {
            return;
        }
        GameScreen.drawTime(paramGraphics, timer, view.centerX - 15, view.height - BitmapFont.getGlyphAdvance(2), 0x14);
    }

    /**
     * Paints the same two-part gradient as the loading screen, but draws it through view and
     * splits it at view.centerY.
     */
    public final void paintBackground(Graphics g) {
        view.drawInterpolatedLines(g, menuBGColorDarkR, menuBGColorDarkG, menuBGColorDarkB, menuBGColorLightR, menuBGColorLightG, menuBGColorLightB, 0, view.centerY);
        view.drawInterpolatedLines(g, menuBGColorLightR, menuBGColorLightG, menuBGColorLightB, menuBGColorDarkR, menuBGColorDarkG, menuBGColorDarkB, view.centerY, view.height);
    }

    /**
     * Draws one horizontal line per row from yStart up to yEnd, interpolating each colour channel
     * linearly; with r1 0 and r2 100 over rows 0 to 50, row 25 gets red 0 + 25*100/50 = 50. Equal
     * or reversed bounds draw nothing, so the division is never reached with a zero span.
     */
    public final void fillFadeOutColorBG(Graphics g, int r1, int g1, int b1, int r2, int g2, int b2, int yStart, int yEnd) {
        int screenWidth = XMain.getInstance().getWidth();
        g.setClip(0, 0, XMain.getInstance().getWidth(), XMain.getInstance().getHeight());
        for (int line = 0; line < yEnd - yStart; line++) {
            int currentY = yStart + line;
            int currentR = r1 + line * (r2 - r1) / (yEnd - yStart);
            int currentG = g1 + line * (g2 - g1) / (yEnd - yStart);
            int currentB = b1 + line * (b2 - b1) / (yEnd - yStart);
            g.setColor(currentR, currentG, currentB);
            g.drawLine(0, currentY, screenWidth, currentY);
        }
    }

    /**
     * Starts the track and records it as pending, leaving musicTrack at -1 until loopMusic2 sets
     * it.
     */
    public final void startMusic(int track) {
        if (view.soundEnabled) {
            playMusic(track);
            musicTrack = -1;
            pendingMusic = track;
        }
    }

    public final void playMenuMusic(int track) {
        if (view.soundEnabled) {
            playMusic(7);
        }
    }

    /**
     * Starts looping only when sound is on, nothing is looping yet and music is allowed, but
     * records the track as current in every case.
     */
    public final void loopMusic2(int track) {
        if ((view.soundEnabled) && (!view.musicLooping) && (musicAllowed)) {
            view.musicLooping = true;
            setMusicOn(true);
            XMain.loopMusic(track);
        }
        musicTrack = track;
        pendingMusic = -1;
    }

    public final void turnMusicOff() {
        view.musicLooping = false;
        setMusicOn(false);
    }

    /**
     * Unlike turnMusicOff, it also forgets the current and pending tracks.
     */
    public final void resetMusic() {
        view.musicLooping = false;
        setMusicOn(false);
        musicTrack = -1;
        pendingMusic = -1;
    }

    /**
     * Reopens the level pause menu while musicAllowed is false, as pauseGame leaves it.
     */
    public final void openPauseMenuIfInterrupted() {
        if (!musicAllowed) {
            XMain.addDebugInfo("leaveLoading():initPauseMenu()");
            levelScreen.openPauseMenu();
        }
    }

    /**
     * States 1 and 2 open the level pause menu and stop repainting, while state 3 flags its pause
     * screen and saves its music state. Music is stopped and disallowed in every case, even when
     * the game is already paused.
     */
    public final void pauseGame() {
        XMain.addDebugInfo("XGame.pause");
        if (!paused) {
            if ((super.state == 1) || (super.state == 2)) {
                levelScreen.openPauseMenu();
                super.repaint = false;
            } else if (super.state == 3) {
                playScreen.pausedScreenShown = true;
                paused = true;
                playScreen.saveMusicState();
            }
        }
        XMain.stopMusic();
        musicAllowed = false;
    }

    /**
     * Leaves music on while the pause options are shown.
     */
    private void stopMusicWhilePaused() {
        if (playScreen != null) {
            if ((paused) && (!playScreen.pauseOptionsShown)) {
                turnMusicOff();
            }
        }
    }

    public final void deleteBuffer() {
        XMain.addDebugInfo("delBuff");
        buffer = null;
        bufferGraphics = null;
    }

    public final void ensureBuffer() {
        if (buffer == null) {
            XMain.addDebugInfo("!creatBuff");
            createBuffer();
        }
    }

    /**
     * Replaces any old buffer with a new image the size of the view and clears it through
     * view.fillScreen, so view must already exist.
     */
    private void createBuffer() {
        bufferWidth = view.width;
        bufferHeight = view.height;
        if (buffer != null) {
            buffer = null;
            bufferGraphics = null;
        }
        XMain.addDebugInfo("!!!w=" + XMain.getInstance().width + ",h=" + XMain.getInstance().height);
        XMain.addDebugInfo("!!!createImage w=" + bufferWidth + ",h=" + bufferHeight);
        buffer = Image.createImage(bufferWidth, bufferHeight);
        XMain.addDebugInfo("!!!createImage");
        bufferGraphics = buffer.getGraphics();
        XMain.addDebugInfo("!!!cls");
        view.fillScreen(bufferGraphics);
        XMain.addDebugInfo("!!!aft cls");
    }

    /**
     * Returns null between deleteBuffer and the next ensureBuffer.
     */
    public final Graphics getBufferGraphics() {
        return bufferGraphics;
    }

    /**
     * Clips to the screen first; when there is no buffer, only the clip is set.
     */
    private void paintBuffer(Graphics g) {
        view.setClipToScreen(g);
        if (buffer != null) {
            g.drawImage(buffer, 0, 0, LEFT_TOP);
        }
    }

    /**
     * Clears the running flag and saves progress through playScreen before the base destroy runs.
     */
    public final void destroy() {
        running = false;
        if (playScreen != null) {
            playScreen.saveGame();
        }
        super.destroy();
    }

    /**
     * Requests a repaint of a fixed 352 by 416 region from the origin and blocks in
     * serviceRepaints until pending paints finish, so the next step follows a painted frame.
     */
    public final void repaintAndWait() {
        repaint(0, 0, 352, 416);
        serviceRepaints();
    }

    public final void persistSettings() {
        saveSettings();
    }

    /**
     * Creates the store and adds six empty records; a new store numbers records from 1, so record
     * 6 exists when saveSettings runs at the end.
     */
    private void initRMS() {
        XMain.addDebugInfo("XGame.initRMS");
        javax.microedition.rms.RecordStore r = null;
        try {
            r = javax.microedition.rms.RecordStore.openRecordStore("fairies", true);
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream ds = new java.io.DataOutputStream(baos);
            byte[] b;
            b = baos.toByteArray();
            // add placeholder-records
            for (int i = 0; i < 6; i++)
            {
                XMain.addDebugInfo("adding rec=" + i);
                r.addRecord(b, 0, b.length);
            }
            ds.close();
            baos.close();
        }
        catch (Exception e) {
            XMain.addDebugInfo("initRMS:" + e);
        } finally {
            try {
                if (r != null) {
                    r.closeRecordStore();
                }
            }
            catch (Exception e) {
                XMain.addDebugInfo("finally initRMS:" + e);
            }
        }
        saveSettings();
    }

    /**
     * Writes languageChosen, localeIndex and isGameFinished into record 6 in the order stateEnter
     * reads them; failures are only logged.
     */
    public final void saveSettings() {
        XMain.addDebugInfo("saveLang");
        javax.microedition.rms.RecordStore r = null;
        try {
            r = javax.microedition.rms.RecordStore.openRecordStore("fairies", false);
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream ds = new java.io.DataOutputStream(baos);
            ds.writeBoolean(languageChosen);
            ds.writeInt(BitmapFont.localeIndex);
            ds.writeBoolean(isGameFinished);
            ds.flush();
            byte[] b = baos.toByteArray();
            // settings live in record 6
            r.setRecord(6, b, 0, b.length);
            baos.reset();
            ds.close();
            baos.close();
        }
        catch (Exception e) {
            XMain.addDebugInfo(e);
        } finally {
            try {
                if (r != null) {
                    r.closeRecordStore();
                }
            }
            catch (Exception e) {
                XMain.addDebugInfo(e);
            }
        }
    }

    /**
     * Reloads the font, then either loads resources for the first time or clears every cached text
     * before reloadNeeded runs.
     */
    public final void reloadResources() {
        BitmapFont.loadFont(getClass());
        if (resources == null) {
            resources = SpriteData.getInstance();
            resources.load();
        } else {
            for (int i = 0; i < resources.texts.length; i++) {
                resources.texts[i] = null;
            }
        }
        resources.reloadNeeded();
    }

    /**
     * Reads /lang as a locale list followed by name/value properties. The property loop never ends
     * normally, so the end of the stream or any read error lands in the catch, which picks a
     * default locale when localeIndex is negative and returns whether it did so.
     */
    private boolean readLanguageDefinition() {
        XMain.addDebugInfo("XGame.readLanguageDefinition()");
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/lang"));
        try {
            BitmapFont.locales = readStringArray(dis);
            BitmapFont.localeCount = 0;
            // keep only the languages whose text file is present
            for (int i = 0; i < BitmapFont.locales.length; i++) {
                try {
                    // A resource that does not exist gives a null stream, so close fails and the
                    // catch drops that locale.
                    DataInputStream textStream = new DataInputStream(getClass().getResourceAsStream("/text__" + BitmapFont.locales[i] + ".txt"));
                    textStream.close();
                    System.gc();
                }
                catch (Exception e) {
                    BitmapFont.locales[i] = null;
                    continue;
                }
                // Compacts usable locales to the front; with en, de and fr and no text file for
                // de, locales becomes en, fr, fr with localeCount 2, and the entries from
                // localeCount on are stale.
                BitmapFont.locales[(BitmapFont.localeCount++)] = BitmapFont.locales[i];
            }
            // read properties until the end of the stream
            while (true) {
                String propertyName = dis.readUTF();
                // Only these two names are handled; any other name consumes no value, so the
                // string after it is read as the next name.
                if ("portalURL".equals(propertyName)) {
                    BitmapFont.localeOverride = resolveUrl(dis.readUTF());
                }
                if ("demo".equals(propertyName)) {
                    // The demo property carries no value; it only sets the flag that initDemoMode
                    // reads.
                    BitmapFont.ready = true;
                }
            }
        }
        catch (Exception e) {
            try {
                dis.close();
            }
            catch (Exception e2) {
            }
            boolean changed = false;
            if (BitmapFont.localeIndex < 0) {
                String locale = System.getProperty("microedition.locale");
                if (locale == null) {
                    BitmapFont.localeIndex = 0;
                } else {
                    // Takes the first locale that prefixes the device locale, so a device locale
                    // of de-DE matches de; with no match, the index falls back to 0.
                    for (BitmapFont.localeIndex = 0; (BitmapFont.localeIndex < BitmapFont.localeCount) &&
                            (!locale.startsWith(BitmapFont.locales[BitmapFont.localeIndex])); BitmapFont.localeIndex += 1)
                        ;
                    if (BitmapFont.localeIndex >= BitmapFont.localeCount) {
                        BitmapFont.localeIndex = 0;
                    }
                }
                changed = true;
            }
            return changed;
        } finally {
            try {
                dis.close();
            }
            catch (Exception e2) {
            }
        }
    }

    /**
     * Plain descriptors are returned as they are. With the jad: prefix, the rest names an
     * application property; when non-blank text follows the last |, that text is prefixed to the
     * encoded property value, so jad:K|S with K set to "a b" gives S&url=a+b. If that result is
     * over 128 characters, the bare property value is returned instead, and a property that is not
     * set gives null.
     */
    private static String resolveUrl(String descriptor) {
        if (!descriptor.startsWith("jad:")) {
            return descriptor;
        }
        descriptor = descriptor.substring(4);
        int pipeIndex = descriptor.lastIndexOf('|');
        if ((pipeIndex != -1) && (descriptor.substring(pipeIndex + 1).trim().length() != 0)) {
            String base = descriptor.substring(0, pipeIndex);
            String suffix = descriptor.substring(pipeIndex + 1);
            String url = XMain.getInstance().getMIDlet().getAppProperty(base);
            if (url == null) {
                return null;
            }
            String fullUrl = suffix + "&url=" + urlEncode(url);
            if (fullUrl.length() > 128) {
                return url;
            }
            return fullUrl;
        }
        // With no | or only blanks after it, the part before any | is the property key, so jad:K|
        // looks up K.
        String key = pipeIndex == -1 ? descriptor : descriptor.substring(0, pipeIndex);
        return XMain.getInstance().getMIDlet().getAppProperty(key);
    }

    /**
     * Form-style encoding: a space becomes +, letters, digits, -, _ and . stay as they are, and
     * any other char becomes % followed by its code in upper-case hex, so / becomes %2F.
     */
    private static String urlEncode(String value) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == ' ') {
                result.append("+");
            } else if (((c >= '0') && (c <= '9')) || ((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z'))) {
                result.append(c);
            } else if ((c == '-') || (c == '_') || (c == '.')) {
                result.append(c);
            } else {
                result.append("%");
                result.append(Integer.toHexString(c).toUpperCase());
            }
        }
        return result.toString();
    }

    public static String getCommonText(int index) {
        return commonTexts[index];
    }

    /**
     * Expects a 16-bit count followed by that many UTF strings.
     */
    public static final String[] readStringArray(DataInputStream dis) throws IOException {
        String[] strings = new String[dis.readShort()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = dis.readUTF();
        }
        return strings;
    }

    /**
     * Needs locales and localeIndex to be set first. Re-reads /lang, skips the locale list by each
     * UTF string's 2-byte length prefix, then scans the properties for this locale's demo message
     * and URL. The loop ends only by an exception, which is swallowed.
     */
    public static void loadDemoMessage() {
        java.io.InputStream is = XMain.midlet.getClass().getResourceAsStream("/lang");
        try {
            java.io.DataInputStream dis = new java.io.DataInputStream(is);

            // skip the language list
            short found = dis.readShort();
            for (int i = 0; i < found; i++) {
                int skiplen = dis.readShort();
                dis.skip(skiplen);
            }
            String demoMsgKey = "demoMsg__" + BitmapFont.locales[BitmapFont.localeIndex].toLowerCase();
            String demoUrlKey = "demoURL__" + BitmapFont.locales[BitmapFont.localeIndex].toLowerCase();
            // Both are cleared first, so a locale without these keys leaves them null rather than
            // keeping another locale's values.
            BitmapFont.localeTag = null;
            BitmapFont.label = null;
            while (true) {
                String propertyName = dis.readUTF();
                if (demoMsgKey.equals(propertyName)) {
                    BitmapFont.localeTag = dis.readUTF();
                    // The message is also split into help lines when playScreen already exists.
                    if ((XMain.getInstance()).playScreen != null) {
                        (XMain.getInstance()).playScreen.helpLines = (XMain.getInstance()).playScreen.breakString(BitmapFont.localeTag);
                    }
                    XMain.addDebugInfo("demoMsgText=" + BitmapFont.localeTag);
                }
                if (demoUrlKey.equals(propertyName)) {
                    BitmapFont.label = resolveUrl(dis.readUTF());
                    (XMain.getInstance()).demoUrlText = BitmapFont.label;
                    (XMain.getInstance()).hasDemoUrl = ((BitmapFont.label != null) && (!BitmapFont.label.equals("")));
                }
            }
        }
        catch (Exception e) {
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Demo mode follows the demo flag from /lang, and only in demo mode are the timer, time left
     * and demo URL set; the portal values are set either way.
     */
    public final void initDemoMode() {
        demoMode = BitmapFont.ready;
        timeLimit = 300000L;
        if (demoMode) {
            timer = new CountdownTimer();
            timeLeft = timeLimit;
            demoUrlText = BitmapFont.label;
            hasDemoUrl = (BitmapFont.label != null) && (!BitmapFont.label.equals(""));
        }
        hasPortal = (BitmapFont.localeOverride != null) && (!BitmapFont.localeOverride.equals(""));
        portalUrl = BitmapFont.localeOverride;
    }

    /**
     * Needs at least two labels: the first is used while sound is on, the second otherwise.
     */
    public static String pickSoundLabel(String[] labels) {
        String label = labels[0];
        if (!XMain.getInstance().view.soundEnabled) {
            label = labels[1];
        }
        return label;
    }

    /**
     * Cycles through the usable locales; with 3 of them, index 2 wraps to 0.
     */
    public static void nextLanguage() {
        BitmapFont.localeIndex += 1;
        if (BitmapFont.localeIndex > BitmapFont.localeCount - 1) {
            BitmapFont.localeIndex = 0;
        }
    }

    /**
     * Expects a 16-bit length followed by that many bytes of an encoded image; any failure is
     * logged and null is returned.
     */
    public static Image loadLangImage(String imageName) {
        Image img = null;
        try {
            DataInputStream dis = new DataInputStream(XMain.midlet.getClass().getResourceAsStream(imageName));
            int imageLength = dis.readShort();
            byte[] buffer = new byte[imageLength];
            dis.readFully(buffer);
            dis.close();
            img = Image.createImage(buffer, 0, buffer.length);
        }
        catch (Exception e) {
            XMain.addDebugInfo("language picture read error:" + imageName);
        }
        return img;
    }

    /**
     * Loads sounds from /snd only when none are loaded yet; errors are swallowed and the stream is
     * closed.
     */
    public static void loadSounds() {
        if (SoundPlayer.sounds == null) {
            java.io.DataInputStream dis = null;
            try {
                dis = new java.io.DataInputStream(XMain.getInstance().getMIDlet().getClass().getResourceAsStream("/snd"));
                SoundPlayer.loadSounds(dis);
                dis.close();
            }
            catch (Exception ex) {
                if (dis != null) {
                    try {
                        dis.close();
                    }
                    catch (Exception ex2) {
                    }
                }
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    }
                    catch (Exception ex2) {
                    }
                }
            }
        }
    }



}
