import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Main game screen. Uses a state machine (switch on {@code state} field) to
 * drive the flow through loading, menus, high-score entry and gameplay.
 */
public final class GameScreen {

    private FairiesGame game;

    public int selection;

    /** Current state-machine state number. */
    public int state;

    /** Milliseconds accumulated in the current timed screen. */
    private int elapsed;

    private Image bgImage;
    private Image disneyLogo;
    private Image iconImage;
    private Image titleImage;
    public Image frameImage;
    private Image overlayImage;

    public String title;
    private String hint;
    private String introText;
    private String hintText;
    public String footer;
    private String keyB;
    private String[] messageLines;
    public String[] helpLines;
    private String caption;
    private boolean scoresOpened;
    private boolean tutorialSeen;
    private boolean isAnimating;
    private String[] optionLines;
    private boolean exiting;
    private boolean cancelling;
    public boolean switching;
    public boolean finished;
    private String[] menuLabels;
    private String[] subLabels;
    private boolean confirmed;
    private String keyA;
    private String cancelLabel;
    private Image[] frames;
    private Image background;
    private int panelMargin = 25;
    public SelectableList menu;
    public String[][] bestTime;
    String[] textLines;
    short[][] tileMap;
    public int scoreBase;
    public short[][] collisionMap;
    public int colCount;
    public int gridH;
    public int bonusCount;
    private Object[][][] layers;
    public int cursorX;
    public int cursorY;
    public int moveDir;
    public int jumpCount;
    public int counterLimit;
    public int columnCount;
    public int rowOffset;
    private String footerText;
    private int[] slots;
    private boolean houseLoaded = false;
    private int scrollX;
    private int scrollY;
    private boolean loaded = false;
    private int entryMode;
    private boolean visible = true;
    private boolean resumePending = false;
    private boolean resumeHandled = false;
    private int amount;
    private int animTimer;
    private boolean animActive;
    private int[] offsetsX;
    private int itemIndex;
    private int[] offsetsY;
    private Tween gameState;
    private int posX;
    private int posY;
    private int tick = 0;
    private int speed = 109;
    private String optionsLabel;
    private String resultLabel;
    private int listOffset;
    private String keyE;
    private int counter;
    public boolean busy;
    public boolean inputReady;
    public boolean busy2;
    public boolean fullscreen;
    private int lastX;
    private int contentY;
    private String[] choices;
    private String messageText;
    private int count;
    public ScrollableTextList button;
    public int[][][] frameData;
    private String menuLabel;
    private int charCode;
    private int[] nameChars;
    private int charCount;
    boolean retry;
    boolean hasPending;
    private boolean canExit;
    boolean fromMenu;
    private String[] highNames;
    int[] highScores;
    int score;
    boolean resultShown;
    public int choice;
    public boolean holdTween;
    private ScrollableTextList textDlg;
    String backLabel;
    String quitLabel;
    String helpLabel;
    boolean exitFlag;

    /** Master update tick: advances the current state. */
    public final void update() {
        if (!game.paused) {
            switch (state) {
                case 1: {
                    startAnim(22, 0);
                    if (!isAnimating) {
                        elapsed = (int) (elapsed + ((XMain) game).interval);
                        if (elapsed >= 2000) {
                            setState2(2);
                            return;
                        }
                    }
                    break;
                }
                case 2: {
                    if (!isAnimating) {
                        elapsed = (int) (elapsed + ((XMain) game).interval);
                        if (elapsed >= 2000) {
                            setState2(16);
                            return;
                        }
                    }
                    break;
                }
                case 4:
                    return;
                case 5: {
                    if (inputReady || busy) {
                        if (inputReady) {
                            confirmed = false;
                            if (menu.items[menu.countEnabledItems()].equals(keyA)) {
                                if (game.world.animDone) {
                                    setState2(22);
                                } else {
                                    setState2(21);
                                }
                            }
                            if (menu.items[menu.countEnabledItems()].equals(cancelLabel)) {
                                setState2(99);
                            }
                            if (menu.items[menu.countEnabledItems()].equals(quitLabel)) {
                                setState2(8);
                            }
                            if (menu.items[menu.countEnabledItems()].equals(helpLabel)) {
                                setState2(6);
                            }
                            if (menu.items[menu.countEnabledItems()].equals(optionsLabel)) {
                                setState2(7);
                            }
                            if (menu.items[menu.countEnabledItems()].equals(keyE)) {
                                scoresOpened = true;
                                setState2(18);
                                listOffset = 0;
                            }
                        }
                    }
                    if (fullscreen || busy2) {
                        return;
                    }
                    break;
                }
                case 6: {
                    if (inputReady || busy) {
                        if (inputReady) {
                            setState2(5);
                        }
                    }
                    if (fullscreen || busy2) {
                        return;
                    }
                    break;
                }
                case 7: {
                    if (inputReady || busy) {
                        if (inputReady) {
                            setState2(5);
                        }
                    }
                    ScrollableTextList button1 = textDlg;
                    button1.scroll();
                    return;
                }
                case 8: {
                    if (inputReady || busy) {
                        if (inputReady) {
                            setState2(5);
                        }
                    }
                    if (fullscreen || busy2) {
                        return;
                    }
                    break;
                }
                case 9: {
                    if (game.world.flagBoss == 0) {
                        setState2(10);
                        return;
                    }
                    break;
                }
                case 10: {
                    if (fullscreen || busy2) {
                        return;
                    }
                    break;
                }
                case 11: {
                    if (game.world.flagBoss == 0) {
                        setState2(13);
                        return;
                    }
                    break;
                }
                case 12: {
                    setState2(11);
                    return;
                }
                case 13: {
                    {
                        if (game.running) {
                            game.repaintNow2();
                            saveGame();
                            game.running = false;
                            return;
                        }
                        break;
                    }
                }
                case 14:
                case 114: {
                    checkCueTrigger();
                    return;
                }
                case 15: {
                    checkCueTrigger();
                    if (!holdTween && gameState != null) {
                        gameState.step();
                        if (gameState.isFinished()) {
                            game.world.stock[itemIndex] -= amount;
                            game.world.collected[itemIndex] += amount;
                            if (checkDone()) {
                                animActive = true;
                                animTimer = 0;
                                if (game.view.soundOn) {
                                    if (!XMain.getMusicOn()) {
                                        ((XMain) game).setMusicOn(true);
                                    }
                                    game.startMusic(1);
                                }
                            }
                            gameState = null;
                        }
                    }
                    break;
                }
                case 16: {
                    if (isAnimating) {
                        return;
                    }
                    if (inputReady) {
                        setState2(4);
                        return;
                    }
                    elapsed = (int) (elapsed + ((XMain) game).interval);
                    if (elapsed >= 2000) {
                        transitionTo(6);
                        return;
                    }
                    break;
                }
                case 18: {
                    if (inputReady || busy) {
                        if (inputReady) {
                            setState2(5);
                        }
                    }
                    if (fullscreen || busy2) {
                        return;
                    }
                    break;
                }
                case 19:
                case 20:
                    return;
                case 21: {
                    if (inputReady || busy) {
                        if (inputReady) {
                            if (confirmed) {
                                setState2(5);
                                menu.pageIndex = 0;
                                menu.stopIndex = 0;
                            } else {
                                setState2(888);
                            }
                        }
                    }
                    if (fullscreen || busy2) {
                        return;
                    }
                    break;
                }
                case 22: {
                    if (inputReady || busy) {
                        if (inputReady) {
                            if (confirmed) {
                                setState2(5);
                            } else {
                                game.world.resetProgress();
                                setState2(888);
                            }
                        }
                    }
                    if (fullscreen || busy2) {
                        return;
                    }
                    break;
                }
                case 25: {
                    int question = nextIndex();
                    game.repaintNow2();
                    if (game.world.getMode() == 0) {
                        if (slots == null) {
                            slots = new int[game.world.tileCount[0][0]];
                        }
                        loadLevel(slots[game.world.currentSlot]);
                        game.menu.select(slots[game.world.currentSlot]);
                        game.repaintNow2();
                    } else {
                        game.repaintNow2();
                        loadLevel(question);
                        game.repaintNow2();
                        game.menu.select(question);
                        game.repaintNow2();
                    }
                    FairiesGame.resources.clearNeeded();
                    loadBlockE();
                    loadBlockD();
                    game.repaintNow2();
                    ((XMain) game).setState(1);
                    choice = countSteps();
                    state = -1;
                    game.loopMusic2(countRows());
                    refreshScreen();
                    return;
                }
                case 26: {
                    loadBlockF();
                    refreshScreen();
                    return;
                }
                case 88: {
                    game.repaintNow2();
                    initPanel(game.view.width - panelMargin, 100, 22, 1, 0, 0, 8);
                    offsetsX = new int[2];
                    offsetsY = new int[2];
                    scrollX = 0;
                    scrollY = 0;
                    resultShown = false;
                    exitFlag = false;
                    resetIntro();
                    bgImage = GraphicsUtil.loadImage("/enorbus.png");
                    loadIntro();
                    overlayImage = GraphicsUtil.loadImage("/splash.png");
                    iconImage = GraphicsUtil.loadImage("/logo001.png");
                    disneyLogo = GraphicsUtil.loadImage("/DisneyLogo.png");
                    button = new ScrollableTextList(game.view.centerX - 79, game.view.height - 60 - 5, 158, 60, false);
                    layoutTextBox();
                    game.repaintNow2();
                    FairiesGame.resources.markTextNeeded(133);
                    FairiesGame.resources.markTextNeeded(134);
                    FairiesGame.resources.markTextNeeded(142);
                    FairiesGame.resources.markTextNeeded(205);
                    FairiesGame.resources.markTextNeeded(204);
                    FairiesGame.resources.markTextNeeded(206);
                    FairiesGame.resources.markTextNeeded(132);
                    FairiesGame.resources.markTextNeeded(130);
                    FairiesGame.resources.markTextNeeded(180);
                    FairiesGame.resources.markTextNeeded(143);
                    FairiesGame.resources.markTextNeeded(144);
                    FairiesGame.resources.markTextNeeded(197);
                    FairiesGame.resources.markTextNeeded(183);
                    FairiesGame.resources.markTextNeeded(158);
                    FairiesGame.resources.markTextNeeded(191);
                    FairiesGame.resources.markTextNeeded(162);
                    FairiesGame.resources.reloadNeeded();
                    introText = FairiesGame.resources.getTexts(133)[0];
                    hintText = FairiesGame.resources.getTexts(134)[0];
                    caption = FairiesGame.resources.getTexts(142)[0];
                    messageLines = formatLines(XMain.joinStrings(FairiesGame.resources.getTexts(204)));
                    helpLines = splitLines(GameConfig.helpText);
                    menuLabel = FairiesGame.getString(6);
                    backLabel = FairiesGame.getString(4);
                    footerText = FairiesGame.resources.getTexts(206)[0];
                    hint = FairiesGame.resources.getTexts(132)[0];
                    title = FairiesGame.resources.getTexts(130)[0];
                    messageText = FairiesGame.resources.getTexts(180)[0];
                    keyA = FairiesGame.resources.getTexts(143)[0];
                    cancelLabel = FairiesGame.resources.getTexts(144)[0];
                    keyE = FairiesGame.resources.getTexts(197)[0];
                    optionsLabel = FairiesGame.resources.getTexts(158)[0];
                    helpLabel = FairiesGame.resources.getTexts(183)[0];
                    game.caption = FairiesGame.getString(8);
                    quitLabel = FairiesGame.resources.getTexts(191)[0];
                    resultLabel = FairiesGame.resources.getTexts(162)[0];
                    FairiesGame.resources.releaseTexts(133);
                    FairiesGame.resources.releaseTexts(134);
                    FairiesGame.resources.releaseTexts(142);
                    FairiesGame.resources.releaseTexts(205);
                    FairiesGame.resources.releaseTexts(204);
                    FairiesGame.resources.releaseTexts(206);
                    FairiesGame.resources.releaseTexts(132);
                    FairiesGame.resources.releaseTexts(130);
                    FairiesGame.resources.releaseTexts(180);
                    FairiesGame.resources.releaseTexts(143);
                    FairiesGame.resources.releaseTexts(144);
                    FairiesGame.resources.releaseTexts(197);
                    FairiesGame.resources.releaseTexts(183);
                    FairiesGame.resources.releaseTexts(158);
                    FairiesGame.resources.releaseTexts(191);
                    FairiesGame.resources.releaseTexts(162);
                    game.repaintNow2();
                    initStrings();
                    game.repaintNow2();
                    loadRange(1, 3);
                    FairiesGame.resources.reloadNeeded();
                    game.repaintNow2();
                    game.repaintNow2();
                    loadMenuResources();
                    buildMenu();
                    if (!game.setupDone && GameConfig.optionCount > 1) {
                        setState2(28);
                    } else {
                        setState2(3);
                    }
                    refreshScreen();
                    return;
                }
                case 89: {
                    game.stopSound();
                    game.repaintNow2();
                    loadGame();
                    game.repaintNow2();
                    initLayout();
                    game.repaintNow2();
                    game.world.reset();
                    game.repaintNow2();
                    FairiesGame.resources.markShortTableNeeded(16);
                    FairiesGame.resources.markShortTableNeeded(17);
                    FairiesGame.resources.markShortTableNeeded(5);
                    FairiesGame.resources.markShortTableNeeded(18);
                    FairiesGame.resources.markShortTableNeeded(20);
                    FairiesGame.resources.markShortTableNeeded(12);
                    FairiesGame.resources.markShortTableNeeded(13);
                    FairiesGame.resources.reloadNeeded();
                    moveDir = FairiesGame.resources.getShortTable(16)[0][0];
                    jumpCount = FairiesGame.resources.getShortTable(16)[0][1];
                    cursorX = FairiesGame.resources.getShortTable(16)[0][2];
                    cursorY = FairiesGame.resources.getShortTable(16)[0][3];
                    counterLimit = FairiesGame.resources.getShortTable(5)[0][0];
                    columnCount = FairiesGame.resources.getShortTable(18)[0][0];
                    rowOffset = FairiesGame.resources.getShortTable(18)[0][1];
                    setSpawnTable(FairiesGame.resources.getShortTable(20));
                    setEnergyLimit(FairiesGame.resources.getShortTable(12));
                    FairiesGame.resources.releaseShortTable(16);
                    FairiesGame.resources.releaseShortTable(17);
                    FairiesGame.resources.releaseShortTable(5);
                    FairiesGame.resources.releaseShortTable(20);
                    FairiesGame.resources.releaseShortTable(18);
                    FairiesGame.resources.releaseShortTable(12);
                    FairiesGame.resources.releaseShortTable(13);
                    game.repaintNow2();
                    FairiesGame.resources.markShortTableNeeded(15);
                    FairiesGame.resources.markShortTableNeeded(14);
                    FairiesGame.resources.markShortTableNeeded(3);
                    FairiesGame.resources.markShortTableNeeded(9);
                    FairiesGame.resources.markShortTableNeeded(10);
                    FairiesGame.resources.reloadNeeded();
                    collisionMap = FairiesGame.resources.getShortTable(14);
                    scoreBase = FairiesGame.resources.getShortTable(15)[0][0];
                    colCount = FairiesGame.resources.getShortTable(9)[0][0];
                    gridH = FairiesGame.resources.getShortTable(10)[0][0];
                    bonusCount = FairiesGame.resources.getShortTable(10)[0][1];
                    FairiesGame.resources.releaseShortTable(14);
                    FairiesGame.resources.releaseShortTable(15);
                    FairiesGame.resources.releaseShortTable(3);
                    FairiesGame.resources.releaseShortTable(9);
                    FairiesGame.resources.releaseShortTable(10);
                    game.repaintNow2();
                    FairiesGame.resources.markShortTableNeeded(0);
                    FairiesGame.resources.reloadNeeded();
                    tileMap = FairiesGame.resources.getShortTable(0);
                    FairiesGame.resources.releaseShortTable(0);
                    game.repaintNow2();
                    loadLevel(0);
                    game.repaintNow2();
                    game.initGame();
                    game.repaintNow2();
                    loaded = true;
                    game.repaintNow2();
                    game.loopMusic2(4);
                    state = 5;
                    setState2(5);
                    switch (entryMode) {
                        case 1:
                        case 7:
                        case 15:
                            enterMode();
                            break;
                        case 2:
                        case 21:
                            if (resumeHandled) {
                                resumeHandled = false;
                            } else {
                                resumePending = true;
                            }
                            visible = false;
                            break;
                        default:
                            break;
                    }
                    refreshScreen();
                    return;
                }
                case 99: {
                    if (inputReady || busy) {
                        if (inputReady) {
                            if (confirmed) {
                                setState2(5);
                                break;
                            }
                            if (fromMenu) {
                                exiting = true;
                                exitFlag = true;
                                setState2(8888);
                                hasPending = true;
                                if (titleImage != null) {
                                    titleImage = null;
                                    break;
                                }
                            } else {
                                cancelling = true;
                                retry = true;
                                setState2(100);
                            }
                        }
                    }
                    return;
                }
                case 100: {
                    if (inputReady || busy) {
                        if (inputReady) {
                            if (retry) {
                                setState2(99);
                                break;
                            }
                            setState2(5);
                        }
                    }
                    return;
                }
                case 101: {
                    if (inputReady || busy) {
                        if (inputReady) {
                            setState2(5);
                        }
                    }
                    return;
                }
                case 102: {
                    if (game.running) {
                        game.repaintNow2();
                        nameChars[charCount++] = charCode;
                        charCode = 65;
                        if (charCount > 0) {
                            // Unentered name characters become spaces
                            for (int i = 0; i < nameChars.length; i++) {
                                if (nameChars[i] == 0) {
                                    nameChars[i] = 32;
                                }
                            }
                            retry = false;
                            if (highScores[4] < score) {
                                highScores[4] = score;
                                highNames[4] = "" + (char) nameChars[0] + (char) nameChars[1] + (char) nameChars[2];
                            }
                            // Sort the table by score, highest first, keeping names in step
                            for (int i = 0; i < highScores.length; i++) {
                                for (int j = 0; j < highScores.length; j++) {
                                    if (highScores[i] > highScores[j]) {
                                        int tempScore = highScores[i];
                                        highScores[i] = highScores[j];
                                        highScores[j] = tempScore;
                                        String tempName = highNames[i];
                                        highNames[i] = highNames[j];
                                        highNames[j] = tempName;
                                    }
                                }
                            }
                            saveGame();
                            setState2(100);
                            return;
                        }
                        break;
                    }
                    return;
                }
                case 888: {
                    game.deleteBuffer();
                    game.repaintNow2();
                    if (tutorialSeen) {
                        saveGame();
                    }
                    game.repaintNow2();
                    bestTime = new String[130][];
                    frameData = new int[130][][];
                    for (int i = 0; i < 130; i++) {
                        FairiesGame.resources.markTextNeeded(i);
                    }
                    FairiesGame.resources.reloadNeeded();
                    for (int i = 0; i < 130; i++) {
                        String[] str = FairiesGame.resources.getTexts(i);
                        int parts = 4;
                        int maxPerPage = 4;
                        String[] str_ = str;
                        Vector result = new Vector();
                        if (str_ == null) {
                            XMain.addDebugInfo("breakString str[]=null");
                        }
                        // Wrap each entry, then regroup its words four to a line,
                        // each line keeping the entry's 4-character prefix
                        for (int k = 0; k < str_.length; k++) {
                            String[] temp;
                            if (button == null) {
                                temp = GraphicsUtil.splitWords(str_[k], 150, 2, true);
                            } else {
                                temp = GraphicsUtil.splitWords(str_[k], 158 - button.x - button.y, 2, true);
                            }
                            int nb = 0;
                            String txt = "";
                            String start = temp[0].substring(0, parts);
                            temp[0] = temp[0].substring(parts, temp[0].length());
                            for (int j = 0; j < temp.length; j++) {
                                txt += temp[j] + " ";
                                if (++nb == maxPerPage) {
                                    nb = 0;
                                    result.addElement(start + txt);
                                    txt = "";
                                }
                            }
                            if (nb != 0) {
                                result.addElement(start + txt);
                            }

                        }
                        String[] stringResult = new String[result.size()];
                        for (int j = 0; j < result.size(); j++) {
                            stringResult[j] = (String) result.elementAt(j);
                        }
                        frameData[i] = game.view.measureLines(stringResult);
                        bestTime[i] = DrawUtil.stripPrefix(stringResult);
                    }
                    game.repaintNow2();
                    showTextOnly();
                    game.repaintNow2();
                    resultShown = false;
                    exitFlag = false;
                    ((XMain) game).setState(2);
                    game.titleScreen.select(0);
                    game.titleScreen.active = true;
                    game.titleScreen.dirty = true;
                    game.titleScreen.init();
                    game.titleScreen.start();
                    if (titleImage != null) {
                        titleImage = null;
                    }
                    game.repaintNow2();
                    refreshScreen();
                    return;
                }
                case 999: {
                    return;
                }
                case 8888: {
                    XMain.addDebugInfo("loadResHouse");
                    loadRange(1, 3);
                    loadRange(55, 63);
                    loadRange(64, 67);
                    loadSingle(103);
                    loadSingle(106);
                    loadSingle(44);
                    loadSingle(45);
                    loadBlockD();
                    if (exitFlag) {
                        houseLoaded = true;
                        setState2(101);
                        canExit = false;
                    } else {
                        setState2(9);
                    }
                    XMain.addDebugInfo("unloadImgLoading");
                    refreshScreen();
                    return;
                }
                case 88888: {
                    buildMenu();
                    setState2(5);
                    refreshScreen();
                    return;
                }
                case 888888: {
                    loadRange(1, 3);
                    loadRange(64, 69);
                    loadSingle(73);
                    loadSingle(74);
                    loadSingle(77);
                    loadSingle(101);
                    loadSingle(103);
                    loadRange(93, 95);
                    loadRange(96, 98);
                    loadRange(61, 63);
                    FairiesGame.resources.releaseAll();
                    FairiesGame.resources.reloadNeeded();
                    setState2(14);
                    refreshScreen();
                    return;
                }
                case 8888888: {
                    game.deleteBuffer();
                    showTextOnly();
                    refreshScreen();
                    return;
                }
                default:
                    break;
            }
        }
    }
}
