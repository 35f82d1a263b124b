import javax.microedition.lcdui.Image;

public final class GameScreen {
    private FairiesGame game;
    public int viewX;
    public int viewY;
    public int state;
    private int elapsed;
    private Image menuImage;
    private Image titleImage;
    private Image pauseImage;
    private Image extraImage;
    public Image iconImage;
    private Image levelImage;
    public String title;
    public String subtitle;
    private String quitLabel;
    private String infoText;
    private String noticeText;
    private String okText;
    public String statusText;
    private String footerText;
    public String altCaption;
    public String resultText;
    private String scoreText;
    private String timeText;
    private String[] introLines;
    public String[] messageLines;
    private String nameText;
    private int choiceIndex;
    private boolean confirming;
    private boolean singleOption;
    private boolean needsRedraw;
    private boolean paused;
    private int[][][] levelTable = {{{17, 25}}, {{17, 25}, {2, 4}}, {{17, 25}, {0, 6}, {1, 4}, {8, 1}, {9, 1}, {10, 1}},
            {{17, 25}, {0, 4}, {2, 3}, {3, 3}}, {{17, 25}, {0, 6}, {2, 4}, {4, 1}, {5, 2}, {11, 1}},
            {{17, 25}, {0, 1}, {1, 6}, {6, 4}, {12, 4}, {13, 4}}, {{17, 25}, {7, 6}},
            {{17, 25}, {5, 4}, {14, 1}, {15, 1}}};
    private String[][] choiceTexts;
    private String[] storyLines;
    private String[] creditLines;
    public String[] helpLines;
    private boolean showPrompt;
    private boolean showHint;
    private int lastLevel;
    private boolean pendingRefresh = false;
    public boolean hasNext;
    public boolean advancing;
    public boolean finished;
    public int scrollPos;
    private String[] tips;
    private String[] notices;
    private boolean ready;
    private String resumeLabel;
    private String retryLabel;
    private int halfListWidth = 0;
    private Image[] languageImages;
    private Image languageOkImage;
    private int marginX = 25;
    private int margin = 25;
    public MenuList menu;
    public String[][] bestTime;
    String levelName;
    String stageName;
    String worldName;
    String bonusText;
    String goalText;
    String hintText;
    String[] rankNames;
    String[] stageNames;
    String endText;
    short[][] tileLayer;
    public int tileCount;
    public short[][] tileMap;
    public int mapWidth;
    public int mapHeight;
    public int tileSize;
    private Object[][][] dataTable;
    public int spawnCount;
    public int spawnTimer;
    public int bonusCount;
    public int enemyCount;
    public int moveCount;
    public int turnCount;
    public int comboCount;
    private int[] rowValues;
    private int[] colValues;
    private int[] spawnX;
    private int[] spawnY;
    private int[] spawnTypes;
    public short[][] shapeMap;
    private String[] dialogLines;
    public String message;
    private String caption;
    private int[] firstCells;
    private int[][] cellPairs;
    private boolean promptHasTitle = false;
    private int menuStart;
    private int menuSelection;
    private int selectedCell = 0;
    private boolean exitPending = false;
    private int entryMode;
    private boolean visible = true;
    private boolean dialogShown = false;
    private boolean hintShown = false;
    private boolean helpShown = false;
    private boolean messageShown = false;
    private boolean confirmShown = false;
    private boolean optionsShown = false;
    boolean soundOn = true;
    boolean vibrateOn = false;
    private int frameIndex;
    private int frameCount;
    private String[] choiceLabels;
    private int[] choiceOrder;
    private int choicePos;
    private boolean choiceDone;
    private int startLevel;
    private int targetLevel;
    private int storedLives;
    private boolean scrollDone;
    private int tipNumber;
    private final int screenWidth = ((XMain) XMain.getInstance()).width;
    private String versionText;
    private int[][] cellOffsets;
    private int[] rowStarts;
    private int rowCount;
    private int[] rowLengths;
    private Effect effect;
    private int scrollX;
    private int scrollY;
    private String headerText;
    private String captionText;
    private int[][] offsets = {{-60, -28}, {-40, -28}, {0, -28}, {40, -28}, {-60, 10}, {-20, 12}, {20, 8}, {60, 8}};
    private String[] levelLabels;
    private String[] hints;
    private String[] itemLines;
    private String[] endingLines;
    private int anchorCol = 0;
    private String keyword;
    private int anchorRow = 0;
    private int levelNumber2 = 109;
    private String menuLabel;
    private String backText;
    private boolean exiting;
    private int tipOffset;
    private String skipLabel;
    private String[] lines;
    private String[] tutorialLines;
    private String[] descriptions;
    private String loadingText;
    private TextBox textBox;
    private int stepX;
    private int stepY;
    private int lastX;
    private int offY;
    private int spacing;
    public boolean showScore;
    public boolean showTime;
    public boolean showLives;
    public boolean showMap;
    private boolean[] unlocked;
    private String[] worldNames;
    private String[] scoreLabels;
    private String[] otherLabels;
    private String pauseText;
    private String[] resultLines;
    private String winText;
    private String loseText;
    private boolean saved;
    private boolean loaded;
    public int pageIndex;
    public int pageCount;
    private int frameX;
    private int frameY;
    public TextBox infoBox;
    public int[][][] layouts;
    private int boxWidth;
    private int boxHeight;
    private int[] slots;
    private String[] menuTexts;
    private String[] optionTexts;
    private String statusLine;
    private int selectedRow;
    private int selectedColumn;
    public boolean moveLeft;
    public boolean moveRight;
    public boolean moveUp;
    public boolean moveDown;
    private String prompt;
    private String answer;
    private int charCode;
    private int[] charBuffer;
    private int charCount;
    boolean retry;
    private int maxChars;
    private String label;
    private String extra;
    boolean hasPending;
    private boolean confirmExit;
    private boolean canExit;
    public int[] scores;
    private String newGameLabel;
    private String continueLabel;
    private String yesText;
    private String noText;
    String dialogText;
    private String bannerText;
    private String bannerLine;
    private int blinkTicks;
    boolean needsPaint;
    private String[] highScoreNames;
    int[] highScores;
    private int waitBase;
    private int waitTotal;
    private int listTop;
    int inputMode;
    int inputStep;
    boolean editing;
    public boolean editDone;
    private String[] hintLines;
    private String[] tipLines;
    private int fadeMax;
    private int fadeMin;
    public int fadeLevel;
    public boolean fading;
    private boolean scrolling;
    public int coinTicks;
    public boolean coinShown;
    private boolean closing;
    private boolean opening;
    private boolean closed;
    private int currentPage;
    private String[][] captions;
    private int choiceStep;
    private String[] keyNames;
    private String subLine;
    private int panelTop;
    private int panelBottom;
    private TextBox titleBox;
    private TextBox popupBox;
    private String errorText;
    String yesLabel;
    String optionsLabel;
    String helpLabel;
    String aboutLabel;
    String exitLabel;
    boolean exitFlag;

    public GameScreen() {
        int[][] rects = {{0, 0, 7, 7}, {7, 0, 5, 7}, {12, 0, 3, 7}, {15, 0, 1, 7}};
        exiting = false;
        tipOffset = 0;
        stepX = 13;
        stepY = 20;
        lastX = -11;
        offY = -11;
        spacing = 2;
        moveLeft = false;
        moveRight = false;
        moveUp = false;
        moveDown = false;
        charCode = 65;
        charBuffer = new int[4];
        charCount = 0;
        retry = true;
        maxChars = 8;
        hasPending = true;
        confirmExit = false;
        canExit = false;
        blinkTicks = 20;
        needsPaint = true;
        highScoreNames = new String[]{"AAA", "AAA", "AAA", "AAA", "AAA"};
        highScores = new int[]{0, 0, 0, 0, 0};
        listTop = 38;
        inputMode = 0;
        inputStep = 0;
        editing = false;
        editDone = false;
        closing = false;
        opening = false;
        closed = false;
        currentPage = 0;
        panelTop = 100;
        panelBottom = 136;
        titleBox = null;
        popupBox = null;
        exitFlag = false;
    }

    public GameScreen(FairiesGame game) {
        int[][] rects = {{0, 0, 7, 7}, {7, 0, 5, 7}, {12, 0, 3, 7}, {15, 0, 1, 7}};
        exiting = false;
        tipOffset = 0;
        stepX = 13;
        stepY = 20;
        lastX = -11;
        offY = -11;
        spacing = 2;
        moveLeft = false;
        moveRight = false;
        moveUp = false;
        moveDown = false;
        charCode = 65;
        charBuffer = new int[4];
        charCount = 0;
        retry = true;
        maxChars = 8;
        hasPending = true;
        confirmExit = false;
        canExit = false;
        blinkTicks = 20;
        needsPaint = true;
        highScoreNames = new String[]{"AAA", "AAA", "AAA", "AAA", "AAA"};
        highScores = new int[]{0, 0, 0, 0, 0};
        listTop = 38;
        inputMode = 0;
        inputStep = 0;
        editing = false;
        editDone = false;
        closing = false;
        opening = false;
        closed = false;
        currentPage = 0;
        panelTop = 100;
        panelBottom = 136;
        titleBox = null;
        popupBox = null;
        exitFlag = false;
        this.game = game;
        fillBackground();
        initRandomPositions();
        FairiesGame.resources.markSpriteNeeded(0);
        FairiesGame.resources.markSpriteNeeded(4);
        FairiesGame.resources.markSpriteNeeded(102);
        FairiesGame.resources.reloadNeeded();
        selectedRow = -1;
        selectedColumn = -1;
        state = -1;
        exitPending = false;
        setState2(88);
    }

    public final void setState2(int i) {
        if (state != i) {
            // release what the state being left held
            switch (state) {
            case 1:
                titleImage = null;
                break;
            case 2:
                menuImage = null;
                break;
            case 4:
                levelImage = null;
                break;
            case 16:
                pauseImage = null;
                break;
            case 101:
                selectedCell = 0;
                game.world.scrollOffset = 0;
                break;
            default:
                break;
            }
            cleanupState();
            state = i;
            XMain.addDebugInfo("enter");
            onStateEntered();
            XMain.addDebugInfo("aft enter");
        }
    }

    public final void onStateEntered() {
        int offset = 0;
        switch (state) {
        case 1:
            paused = false;
            game.clearInput();
            elapsed = 0;
            break;
        case 2:
            game.clearInput();
            fillBackground();
            elapsed = 0;
            break;
        case 3:
            fillBackground();
            break;
        case 4:
            paused = false;
            fillBackground();
            clearScreen();
            setPhaseStep(1);
            if (!FairiesGame.demoMode) {
                game.loopMusic2(4);
            }
            break;
        case 5:
            fillBackground();
            entryMode = -1;
            game.running = false;
            dialogShown = false;
            confirmShown = false;
            hintShown = false;
            helpShown = false;
            optionsShown = false;
            visible = true;
            game.paused = false;
            fillBackground();
            game.loopMusic2(4);
            dialogShown = false;
            if (game.hasPortal) {
                offset++;
            }
            if (!game.world.canRetry && game.world.canSkip) {
                addItemSprite(game.view.centerX - margin, 100, 22, 1, 0, 0, offset + 8);
                menu.addItem(skipLabel, true);
                menu.addItem(resumeLabel, true);
            }
            if (game.world.canRetry && !game.world.canSkip) {
                addItemSprite(game.view.centerX - margin, 100, 22, 1, 0, 0, offset + 8);
                menu.addItem(resumeLabel, true);
                menu.addItem(retryLabel, true);
            }
            if (game.world.canRetry && game.world.canSkip) {
                addItemSprite(game.view.centerX - margin, 100, 22, 1, 0, 0, offset + 9);
                menu.addItem(resumeLabel, true);
                menu.addItem(retryLabel, true);
                menu.addItem(skipLabel, true);
            } else if (!game.world.canRetry && !game.world.canSkip) {
                addItemSprite(game.view.centerX - margin, 100, 22, 1, 0, 0, offset + 7);
                menu.addItem(resumeLabel, true);
            }
            menu.addItem(optionsLabel, true);
            if (game.hasPortal) {
                menu.addItem(game.portalError, true);
            }
            menu.addItem(helpLabel, true);
            menu.addItem(menuLabel, true);
            menu.addItem(quitLabel, true);
            menu.stopIndex = menuStart;
            menu.height = menuSelection;
            clearScreen();
            showDialog(false, true, true, title, quitLabel);
            setPhaseStep(2);
            break;
        case 6:
            fillBackground();
            game.loopMusic2(4);
            clearScreen();
            showDialog(false, false, true, "", okText);
            setPhaseStep(2);
            resetScrollers();
            break;
        case 7:
            fillBackground();
            game.loopMusic2(4);
            clearScreen();
            showDialog(false, false, true, "", okText);
            setPhaseStep(2);
            resetScrollers();
            break;
        case 8:
            fillBackground();
            game.loopMusic2(4);
            resetFlags();
            clearScreen();
            showDialog(false, true, true, FairiesGame.getLangCode(3), okText);
            setPhaseStep(2);
            break;
        case 9:
            fillBackground();
            game.resetMusic();
            if (game.world.getSelectionCount() == 0) {
                initWorld();
            }
            if (game.world.getSelectionCount() != 0) {
                game.world.modePlayed[game.world.getSelectionCount()] = true;
            }
            selectedCell = 0;
            if (game.world.resumeState == 0) {
                game.world.currentIndex = 0;
                game.world.savedIndices[game.world.getSelectionCount()] = 0;
            } else {
                game.world.currentIndex = game.world.savedIndices[game.world.getSelectionCount()];
            }
            applyMode(0);
            if (game.world.getSelectionCount() == 2 && game.world.currentIndex == 0 && game.world.hasMovable()) {
                applyMode(2);
            }
            prepareSpawn();
            game.cells.start(0);
            fillBackground();
            startLevel = game.world.currentLevel;
            break;
        case 10:
            fillBackground();
            needsRedraw = false;
            if (game.world.getSelectionCount() == 0) {
                lastLevel = game.world.currentLevel;
            }
            if (game.world.getSelectionCount() == 2 && game.world.currentIndex == 0 && game.world.subLevel == 2 && game.world.subLevelDone) {
                game.cells.select(cellIndexOf(), 0);
            } else {
                if (game.world.getSelectionCount() == 0) {
                    if (game.world.currentIndex == 0 && game.world.subLevel == 0) {
                        if (firstCells == null) {
                            firstCells = new int[game.world.gridSize[0][0]];
                        }
                        game.cells.select(firstCells[game.world.subLevel], selectedCell);
                    } else {
                        game.cells.selectDefault(selectedCell);
                    }
                } else {
                    game.cells.select(cellIndexOf(), selectedCell);
                }
            }
            break;
        case 11:
            fillBackground();
            game.resetMusic();
            scrollPos = 0;
            break;
        case 12:
            fillBackground();
            game.resetMusic();
            if (pendingRefresh) {
                game.cells.update();
                pendingRefresh = false;
                hasNext = (game.world.getSelectionCount() != 3 && game.world.getSelectionCount() != 0) ? game.world.currentIndex < (game.world.maxItems[game.world.getSelectionCount()] - 1) : false;
                advancing = false;
            }
            break;
        case 13:
            resetLevel();
            game.running = true;
        case 17:
            fillBackground();
            game.resetMusic();
            break;
        case 14:
        case 114:
            fillBackground();
            game.resetMusic();
            choiceStep = 0;
            choiceIndex = 0;
            choicePos = 0;
            choiceDone = false;
            resetCursor();
            choiceIndex = choiceOrder[choicePos];
            if (state == 14) {
                showMessage(choiceTexts[choiceIndex][0]);
            } else {
                showMessage(choiceTexts[choiceIndex][1]);
            }
            break;
        case 15:
            fillBackground();
            game.resetMusic();
            scrolling = false;
            scrollX = 0;
            scrollY = 0;
            storedLives = 0;
            scrollDone = false;
            closing = false;
            closed = false;
            buildCloseButton();
            break;
        case 16:
            paused = false;
            clearScreen();
            fillBackground();
            if (!FairiesGame.demoMode) {
                game.loopMusic2(4);
            }
            elapsed = 0;
            break;
        case 18:
            fillBackground();
            game.loopMusic2(4);
            tipOffset = tipNumber * 20;
            clearScreen();
            if (confirming) {
                showDialog(false, true, true, title, okText);
                setPhaseStep(2);
            }
            break;
        case 19:
            fillBackground();
            game.loopMusic2(4);
            setupLayout();
            textBox.setText(tips[tipOffset / 20], 0, 2);
            break;
        case 20:
            fillBackground();
            game.loopMusic2(4);
            setupLayout();
            textBox.setText(notices[0], 0, 2);
            break;
        case 21:
            fillBackground();
            game.loopMusic2(4);
            singleOption = false;
            addItemSprite(game.view.centerX - 10, 100, 30, 1, 0, 0, 2);
            menu.addItem(newGameLabel, true);
            if (!XMain.isGameFinished || !game.world.completed[0] || !game.world.completed[1] || !game.world.completed[2] || !game.world.completed[3]) {
                menu.addItem(continueLabel, true);
                menu.height = 1;
            }
            clearScreen();
            showDialog(false, true, true, title, okText);
            setPhaseStep(2);
            break;
        case 22:
            fillBackground();
            singleOption = true;
            game.loopMusic2(4);
            addItemSprite(game.view.centerX + 5, 100, 30, 1, 0, 0, 1);
            menu.addItem(newGameLabel, true);
            menu.height = 0;
            clearScreen();
            showDialog(false, true, true, title, okText);
            setPhaseStep(2);
            break;
        case 23:
            game.running = false;
            fillBackground();
            messageShown = false;
            break;
        case 24:
            game.running = false;
            fillBackground();
            confirmShown = false;
            break;
        case 25:
            game.resetMusic();
            fillBackground();
            break;
        case 26:
            game.resetMusic();
            fillBackground();
            break;
        case 28:
            fillBackground();
            fillBackground();
            halfListWidth = BitmapFont.getGlyphAdvance(0) * BitmapFont.loadCount / 2;
            addItemSprite(game.view.centerX - halfListWidth, BitmapFont.getGlyphAdvance(0) * BitmapFont.loadCount + 100, 22, 1, 0, 1, BitmapFont.loadCount);
            languageImages = new Image[BitmapFont.loadCount];
            for (int i = 0; i < BitmapFont.loadCount; i++) {
                menu.addItem(".......................", true);
                languageImages[i] = FairiesGame.loadLangImage(
                		new StringBuffer().append("/lp__").append(BitmapFont.locales[i]).toString()
                		);
            }
            languageOkImage = GraphicsUtil.loadImage("/lpok.png");
            clearScreen();
            setPhaseStep(2);
            break;
        case 99:
            fillBackground();
            clearScreen();
            showDialog(false, true, true, title, okText);
            setPhaseStep(2);
            addItemSprite(game.view.centerX - 10, 100, 30, 1, 0, 0, 2);
            menu.addItem(bannerText, true);
            menu.addItem(bannerLine, true);
            game.loopMusic2(4);
            break;
        case 100:
            fillBackground();
            needsPaint = true;
            if (showHint) {
                clearScreen();
                if (retry) {
                    showDialog(false, false, true, "", okText);
                } else {
                    showDialog(false, false, true, "", altCaption);
                }
                setPhaseStep(2);
            }
            int range = 2;
            waitBase = BitmapFont.getGlyphAdvance(2) + 10;
            waitTotal = waitBase * 5;
            game.loopMusic2(4);
            break;
        case 101:
            canExit = true;
            confirmExit = false;
            fillBackground();
            game.resetMusic();
            if (hasPending) {
                inputMode = 1;
                inputStep = 0;
            }
            if (showPrompt) {
                clearScreen();
                if (promptHasTitle) {
                    showDialog(false, true, true, title, altCaption);
                    setPhaseStep(2);
                }
            }
            break;
        case 102:
            game.running = false;
            fillBackground();
            game.resetMusic();
            charCode = 65;
            charCount = 0;
            charBuffer = new int[4];
            break;
        case 201:
            fillBackground();
            game.loopMusic2(4);
            setupLayout();
            textBox.setText(notices[1], 0, 2);
            break;
        case 888:
            {
                XMain.addDebugInfo("STATE_LOADING_MAP");
                fillBackground();
                XMain.addDebugInfo("initMenuBGBuff");
                game.resetMusic();
                XMain.addDebugInfo("stopMusic1");
                loadBlockA();
                XMain.addDebugInfo("unLoadResAndLoadLoadingRes");
            }break;
        case 999:
            fillBackground();
            game.resetMusic();
            needsPaint = true;
            clearScreen();
            break;
        case 8888:
            {
                XMain.addDebugInfo("-STATE_LOADING_MAIN_HOUSE");
                fillBackground();
                XMain.addDebugInfo("-initMenuBGBuff");
                game.resetMusic();
                XMain.addDebugInfo("-stopMusic1");
                loadBlockA();
                XMain.addDebugInfo("-unLoadResAndLoadLoadingRes");
            }break;
        case 88888:
            {
                fillBackground();
                game.resetMusic();
                loadBlockA();
            }break;
        case 888888:
            {
                fillBackground();
                game.resetMusic();
                loadBlockA();
            }break;
        case 8888888:
            {
                fillBackground();
                game.resetMusic();
                loadBlockA();
            }break;
        default:
            break;
        }
    }
}
