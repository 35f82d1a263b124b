/*
 * Runs the game's front end as a numbered-state machine: splash and menu screens, loading passes,
 * the house where items are built from collected resources, challenge runs, high-score entry and
 * the typewriter dialog. setState2 switches states, freeing the old state's image and calling
 * onExit and then onStateEntered. update does each tick's work and handleInput maps key presses.
 * Menu states hand over through flags: handleInput calls resetFlags, setSoftKeys and
 * setSelectMode, and the next update reads inputReady to act. Loading states mark resource ids,
 * reload once, copy values into fields and release the ids. Saved data lives in records 1 to 5 of
 * the "fairies" record store.
 */
import javax.microedition.lcdui.Image;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Main game screen. Uses a state machine (switch on {@code state} field) to
 * drive the flow through loading, menus, high-score entry and gameplay.
 */
public final class GameScreen {
    /**
     * Owner of the shared objects this screen reaches: view geometry, world progress, the puzzle
     * and map screens, music, timers and the last key pressed. Only the one-argument constructor
     * sets it, and nearly every method reads it.
     */
    private FairiesGame game;
    public int viewX;
    public int viewY;
    /**
     * Current state code of this screen. setState2 changes it only when the new code differs, and
     * then runs exit and entry code. update cases 25 and 89 and the house key handler write it
     * directly, which skips that code. The value -1 matches no case, so the next setState2 call
     * always counts as a change.
     */
    public int state;
    /**
     * Milliseconds spent in a splash state (1, 2 or 16), summed from game.interval each tick. Each
     * of those states moves on once the sum reaches 2000, and the entry code of each resets it to
     * 0.
     */
    private int elapsed;
    private Image menuImage;
    private Image titleImage;
    private Image pauseImage;
    private Image extraImage;
    public Image logoSplashImage;
    private Image levelImage;
    public String okLabel;
    public String subtitle;
    String optionsMenuLabel;
    private String infoText;
    private String noticeText;
    private String okText;
    public String statusText;
    private String footerText;
    public String menuKeyLabel;
    public String newFieldNotice;
    private String scoreText;
    private String timeText;
    public String[] introLines;
    public String[] messageLines;
    private String nameText;
    /**
     * On the house screen this is a position in choiceOrder rather than an item number. LEFT and
     * RIGHT wrap it through 0 to choiceOrder.length - 1, and itemIndex takes the item stored at
     * that position.
     */
    private int choiceIndex = 0;
    private boolean confirming;
    private boolean singleOption;
    private boolean needsRedraw;
    private boolean paused;
    /**
     * Build costs of the eight house items, indexed by item; each row is a list of {resource,
     * count} pairs. buildRequiredItems drops the first pair of the row, so only the pairs after it
     * must be placed, and item 0, with nothing after its first pair, needs no resources. Row 1
     * yields one requirement, 4 of resource 2, and row 6 yields 6 of resource 7.
     */
    private int[][][] houseItemCosts = {{{17, 25}}, {{17, 25}, {2, 4}}, {{17, 25}, {0, 6}, {1, 4}, {8, 1}, {9, 1}, {10, 1}},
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
    public boolean newGameAsked;
    public int scrollPos = 0;
    private String[] tips;
    private String[] notices;
    private boolean ready;
    private String resumeLabel;
    String retryLabel;
    private int halfListWidth = 0;
    private Image[] languageImages;
    private Image languageOkImage;
    private int marginY = 25;
    private int margin = 25;
    public SelectableList menu;
    public String[][] textPages;
    String levelName;
    String stageName;
    String worldName;
    String bonusText;
    String goalText;
    String soundNoLabel;
    String[] rankNames;
    String[] stageNames;
    String endText;
    short[][] tileLayer;
    public int tileCount;
    public short[][] levelSettings;
    public int mapWidth;
    public int mapHeight;
    public int tileSize;
    private Object[][][] levelGrid;
    public int spawnCount;
    public int spawnTimer;
    public int secondToolCost;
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
    private String[] placeNames;
    public String helpTitle;
    private String pressKeyText;
    private int[] preparedHomeLevels;
    private int[][] cellPairs;
    private boolean promptHasTitle = false;
    private int menuStart;
    private int menuSelection;
    private int energyBonus = 0;
    private boolean exitPending = false;
    private int pendingMenuKey;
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
    /**
     * Item numbers shown on the house screen, in ascending order, built by buildChoiceOrder from
     * the items that are built or offered. It always holds at least one entry, because with no
     * such item it holds just item 0.
     */
    private int[] choiceOrder;
    private int choicePos;
    private boolean choiceDone;
    private int startLevel;
    private int targetLevel;
    private int itemsToMove;
    private boolean scrollDone;
    private int tipNumber;
    /**
     * Screen width, read once when the object is created; the full-width frames drawn by
     * drawCenteredFrame and drawTallCenteredFrame take their width from it.
     */
    private final int screenWidth = ((XMain) XMain.getInstance()).width;
    private String versionText;
    private int[][] cellOffsets;
    private int[] rowStarts;
    private int rowCount;
    private int[] rowLengths;
    private Tween effect;
    private int scrollX;
    public int currentMotion;
    private String headerText;
    private String captionText;
    /**
     * Where each of the eight house items sits, as {x, y} offsets from the view centre.
     * drawHouseItems draws item i at entry i, and drawCursor frames the selected item at the same
     * spot.
     */
    private int[][] offsets = {{-60, -28}, {-40, -28}, {0, -28}, {40, -28}, {-60, 10}, {-20, 12}, {20, 8}, {60, 8}};
    private String[] levelLabels;
    private String[] hints;
    private String[] itemLines;
    private String[] endingLines;
    private int anchorCol = 0;
    String cancelText;
    private int anchorRow = 0;
    private int levelNumber2 = 109;
    private String menuLabel;
    private String backText;
    private boolean exiting;
    private int tipOffset;
    private String skipLabel;
    public String[] lines;
    private String[] tutorialLines;
    private String[] descriptions;
    private String loadingText;
    public ScrollableTextList textBox;
    private int stepX;
    private int stepY;
    private int leftLabelOffsetY;
    private int rightLabelOffsetY;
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
    private boolean loaded = false;
    public int pageIndex;
    public int pageCount;
    private int frameX;
    private int frameY;
    public ScrollableTextList infoBox;
    public int[][][] layouts;
    private int boxWidth;
    private int boxHeight;
    private int[] homeLevelOrder;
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
    /**
     * Letters of the high-score name as character codes, filled left to right by the name-entry
     * state, with charCount telling how many are committed. Only the first three reach the saved
     * name, and slots still 0 when the name is committed become spaces (code 32).
     */
    private int[] charBuffer;
    private int charCount;
    boolean highScoresFromMenu;
    private int maxChars;
    private String label;
    private String extra;
    boolean newRunPending;
    private boolean confirmExit;
    private boolean canExit;
    public int[] scores;
    private String newGameLabel;
    String continueLabel;
    private String yesText;
    private String noText;
    String dialogText;
    private String highScoresLabel;
    private String bannerLine;
    private int blinkTicks;
    boolean needsPaint;
    /**
     * Five names paired by index with highScores. State 102 swaps both arrays together while
     * sorting, and saveGame writes the names to record 1.
     */
    private String[] highScoreNames;
    /**
     * Five best scores, highest first after each entry. A new score can only replace the last
     * slot, index 4, before the sort. saveGame writes them to record 2.
     */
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
    private int helpListHeight;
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
    private ScrollableTextList titleBox;
    private ScrollableTextList popupBox;
    private String errorText;
    String yesLabel;
    String creditsLabel;
    String helpLabel;
    String aboutLabel;
    String exitLabel;
    boolean challengeScreenPending;
    public int selection;
    private Image enorbusImage;
    private Image disneyLogo;
    public Image endImage;
    private Image splashImage;
    private String soundQuestion;
    private String soundYesLabel;
    public String footer;
    private String keyB;
    private boolean scoresOpened;
    private boolean tutorialSeen;
    private boolean isAnimating;
    private String[] optionLines;
    private boolean cancelling;
    public boolean switching;
    private String[] menuLabels;
    private String[] subLabels;
    private boolean backToMainMenu;
    private String playLabel;
    private String challengeLabel;
    private Image[] frames;
    private Image background;
    private int panelMargin = 25;
    String[] textLines;
    public int seedSpeed;
    public short[][] cellSizes;
    public int comboThreshold;
    public int toolCost;
    private Object[][][] layers;
    public int cursorBoxWidth;
    public int cursorBoxHeight;
    public int cursorBoxX;
    public int cursorBoxY;
    public int counterLimit;
    public int columnCount;
    public int rowOffset;
    private boolean houseLoaded = false;
    boolean resumePending = false;
    private boolean resumeHandled = false;
    private int amount;
    private int animTimer;
    private boolean builtMessageShown;
    private int[] offsetsX;
    private int itemIndex;
    private int[] offsetsY;
    private Tween itemTween;
    private int posX;
    private int posY;
    private int textBoxOffsetY = 0;
    private int speed = 109;
    private String resultLabel;
    private int listOffset;
    private String extrasLabel;
    private int savedPageIndex;
    public boolean busy;
    public boolean inputReady;
    public boolean busy2;
    public boolean fullscreen;
    private int softKeyMarginX;
    private String[] energyInfoTexts;
    private String messageText;
    private int shownChars;
    public ScrollableTextList dialogBox;
    public int[][][] speakerCodes;
    private int[] nameChars;
    boolean fromMenu;
    private String[] highNames;
    int score;
    boolean resultShown;
    public int choice;
    public boolean holdTween;
    private ScrollableTextList creditsScroller;
    String backLabel;
    public int offset;
    private String backCaption;
    private boolean levelLeaveQuestionShown;
    private boolean quitPromptShown;
    private String[][] itemLabels;
    private boolean initialized = false;
    private String[] infoLines;
    private Image[] icons;
    private Image cursorImage;
    String leftLabel;
    String rightLabel;
    String centerLabel;
    String statusLabel;
    public int originX;
    public int originY;
    private boolean mainMenuShown = false;
    private boolean quitDialog = false;
    private boolean subMenuOpen = false;
    private boolean quitConfirm = false;
    private boolean armed = false;
    boolean isExiting = false;
    private int cursorPos;
    private int energyInfoLine;
    private boolean energyInfoShown;
    private int savedValue;
    private int openTipIndex;
    private int[] tweenStart;
    private int[] tweenTarget;
    private Tween bonusBitMovement;
    private int selectedResource;
    private int firstShownResource;
    private int scrollTop = 0;
    private int menuScroll = 0;
    private int tipCursorY;
    private String[] energyNeededTexts;
    private String[] tipTitles;
    private int delay;
    private boolean[] unlockedFlags;
    private int carriedEnergy = 0;
    public boolean showingSubScreen;
    public boolean showingHelp;
    public boolean showingOptions;
    public boolean showingAbout;
    public boolean restartRequested;
    public boolean tutorialActive;
    private boolean builtStoryShown;
    private boolean builtStoryDone;
    private boolean itemWasBuilt;
    private int captionIndex;
    private ScrollableTextList listView;
    boolean leaving;
    public int currentSlot;
    private Image logoImage;
    public String labelB;
    private String yesCaption;
    private String helpText;
    public String continueCaption;
    public String caption2;
    private String[] houseItemTexts;
    public String[] itemNames;
    private boolean active = false;
    public boolean active2;
    String takeLabel;
    String timeUpText;
    String noEnergyText;
    String levelWonText;
    String comboLabel;
    String[] foundItemTexts;
    String[] noticeTexts;
    public int mapSpeed;
    public int worldMapWidth;
    public int worldMapHeight;
    private int[] xs;
    private int[] ys;
    private int[] widths;
    private int[] heights;
    private int[] speeds;
    public String lockedTitle;
    private String pressFireText;
    /**
     * Ten sparkles, each as {x, y, frame}. initRandomPositions places them near the bottom of the
     * view; drawSparkles moves each one to a new random spot near the centre once its animation
     * has played through.
     */
    private int[][] sparkles;
    private boolean flagE = false;
    private int phase;
    private boolean flagF = false;
    private boolean soundQuestionChosen = false;
    private boolean portalChosen = false;
    boolean drawEnabled = true;
    boolean completed = false;
    private String newGameText;
    private String continueText;
    private String[] soundOnOffTexts;
    private String creditsText;
    private String newFieldText;
    private boolean cursorMoved;
    private String[] bodyLines;
    private String lockedLabel;
    private String[] quitQuestionLines;
    private String[] altHelp;
    private String builtText;
    public int dialogPageIndex;
    public int dialogPageCount;
    private String[] restartQuestionLines;
    private String[] leaveQuestionLines;
    private String menuTitle;
    public boolean pauseOptionsShown;
    private String levelNameB;
    private String codeLabel;
    private String scoreLabelText;
    private String restartText;
    private String quitText;
    private String skipText;
    private String labelX;
    String scorePrefix;
    private String labelY;
    boolean flagQ3;
    public boolean restartQuestionShown;
    private String[] finalLines;
    private String[] speakerNames;
    private String versionLine;
    private String footText2;
    String bonusLabel;
    String retryQuestion;
    public int animOffset;
    private boolean flagI = false;
    private boolean flagJ = false;
    /**
     * Resources the selected house item still needs, as {resource, count} rows copied from
     * houseItemCosts. prepareResourceMove, setMoveAmount, requiredItemsPlaced and the build-screen
     * painters all walk this list.
     */
    private int[][] requiredItems;
    private int movingItem;
    private boolean[] softKeyShown;
    private String[] softKeyLabels;
    private int levelStartEnergy;
    short[][] gridData;
    private boolean flagK = false;
    private int listIndex = 0;
    private int height2;
    private String[] dialogPages;
    private String pageText;
    private boolean lastPageReached;
    private boolean pageShown;
    private int pageTextLength;
    private int speakerFrameState;
    private int speakerFrameIndex;
    private int[] pageSpeaker;
    private int savedMusicTrack;
    private int savedPendingMusic;
    public boolean pausedScreenShown;
    public boolean pauseHelpShown;
    public boolean leaveQuestionShown;
    /**
     * Level record ids of the current challenge run in play order; levelNumber - 1 indexes it.
     * startChallengeLevel fills it once per run, while newRunPending is set.
     */
    public int[] challengeOrder;
    private int scoreRowHeight;
    private int scoreTableHeight;
    private int scoreTableOffsetX;
    int levelNumber;
    boolean isLocked;
    private int nameOffsetX;
    private int nameBoxOffsetX;
    public boolean flagS3;
    public int scrollSpeed;
    private int times[][];
    private String startetName[];
    int[] startetTimes;
    public int randomLocation;
    private Image image_eye;
    public Image conversationImage;
    private Image backgroundImage;
    private String helpCaption;
    private String moreLabel;
    private int textIndex;
    private String[][] texts;
    private String[] instructions;
    private String[] instructions2;
    private Image[] itemImages;
    short[][] animList;
    public int offsetX;
    public int offsetY;
    private int[][] data;
    private boolean builtTutorialDue;
    private String[] soundLabels;
    private int scrollOffset = 0;
    private int highlightSpeed = 109;
    private int arrowX;
    private int arrowY;
    private int buttonIndex;
    private int enterIndex;
    private int exitIndex;
    private boolean[] optionFlags;
    private boolean dialogFinished;
    public int dialogPage;
    private int worldIndex;
    public boolean inGame;
    private String[] savedNames;
    int[] savedValues;
    boolean tutorialMode;
    public int tutorialType;
    public boolean tutorialShowing;
    private boolean tutorialBlocking;
    public int tutorialStep;
    public boolean tutorialPending;
    private String[][] wrappedTexts;
    private ScrollableTextList helpScroller;
    private ScrollableTextList demoScroller;
    String restartLabel;
    boolean loadAllResources;

    /**
     * Sets the same field defaults as the main constructor but leaves game null and state at 0,
     * loads nothing and enters no state, so the update, input and paint methods are not usable on
     * such an instance.
     */
    public GameScreen() {
        exiting = false;
        tipOffset = 0;
        stepX = 13;
        stepY = 20;
        leftLabelOffsetY = -11;
        rightLabelOffsetY = -11;
        spacing = 2;
        moveLeft = false;
        moveRight = false;
        moveUp = false;
        moveDown = false;
        charCode = 65;
        charBuffer = new int[4];
        charCount = 0;
        highScoresFromMenu = true;
        maxChars = 8;
        newRunPending = true;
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
        challengeScreenPending = false;
    }

    /**
     * Builds the live screen: the shared defaults, then the owner, the background buffer, the
     * sparkle positions and sprites 0, 4 and 102 (loaded in one reloadNeeded pass), and finally
     * entry into the boot loading state 88, whose update tick does the rest of the loading.
     */
    public GameScreen(FairiesGame game) {
        exiting = false;
        tipOffset = 0;
        stepX = 13;
        stepY = 20;
        leftLabelOffsetY = -11;
        rightLabelOffsetY = -11;
        spacing = 2;
        moveLeft = false;
        moveRight = false;
        moveUp = false;
        moveDown = false;
        charCode = 65;
        charBuffer = new int[4];
        charCount = 0;
        highScoresFromMenu = true;
        maxChars = 8;
        newRunPending = true;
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
        challengeScreenPending = false;
        // The owner must be stored before the calls below, because initFadeBuffers and
        // initRandomPositions both reach game.view and the game's buffer.
        this.game = game;
        initFadeBuffers();
        initRandomPositions();
        FairiesGame.resources.markSpriteNeeded(0);
        FairiesGame.resources.markSpriteNeeded(4);
        FairiesGame.resources.markSpriteNeeded(102);
        FairiesGame.resources.reloadNeeded();
        // -1 means no saved music; resumeMusic tests both fields against -1 before it chooses what
        // to play.
        savedMusicTrack = -1;
        savedPendingMusic = -1;
        // -1 matches no state case, so the following call counts as a change: the exit switch and
        // the entry switch both take their default branches, leaving all of state 88's work to
        // update.
        state = -1;
        exitPending = false;
        setState2(88);
    }

    /**
     * Switches to newState and does nothing when it equals the current state. In order it drops
     * the image held by the state being left (for 101 it clears energyBonus and the world scroll
     * offset instead), calls onExit while state still holds the old code, stores the new code and
     * runs onStateEntered. Code that must rerun entry code for the current state cannot do it
     * through this method.
     */
    public final void setState2(int newState) {
        if (state != newState) {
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
                energyBonus = 0;
                game.world.scrollOffset = 0;
                break;
            default:
                break;
            }
            // onExit clears any open world dialog and marks the typewriter as finished before the
            // new state is stored, so the new state starts with no page half typed.
            onExit();
            state = newState;
            XMain.addDebugInfo("enter");
            onStateEntered();
            XMain.addDebugInfo("aft enter");
        }
    }

    /**
     * Entry code for the state just stored. Most cases refill the fade background and start or
     * stop music. Menu states build the shared SelectableList, set the soft-key labels and put
     * input into a busy mode with setSelectMode. Loading states drop resources and show the
     * loading screen, leaving the actual loading to the next update tick. Codes with no case do
     * nothing.
     */
    public final void onStateEntered() {
        // Counts optional rows, here only the portal entry, so the list for state 5 is created
        // with room for them.
        int extraItems = 0;
        switch (state) {
        case 1:
            paused = false;
            game.clearInput();
            elapsed = 0;
            break;
        case 2:
            game.clearInput();
            initFadeBuffers();
            elapsed = 0;
            break;
        case 3:
            initFadeBuffers();
            break;
        case 4:
            paused = false;
            initFadeBuffers();
            resetFlags();
            setSelectMode(1);
            if (!FairiesGame.demoMode) {
                game.loopMusic2(4);
            }
            break;
        case 5:
            initFadeBuffers();
            pendingMenuKey = -1;
            game.running = false;
            dialogShown = false;
            confirmShown = false;
            hintShown = false;
            helpShown = false;
            optionsShown = false;
            visible = true;
            game.paused = false;
            initFadeBuffers();
            game.loopMusic2(4);
            dialogShown = false;
            if (game.hasPortal) {
                extraItems++;
            }
            // canRetry and canSkip choose the leading rows, and each of their four combinations is
            // handled once: skip only gives skip then resume, retry only gives resume then retry,
            // both gives resume, retry and skip, and neither gives resume alone. Credits, the
            // optional portal, help, menu and options always follow.
            if (!game.world.canRetry && game.world.canSkip) {
                createMenu(game.view.centerX - margin, 100, 22, 1, 0, 0, extraItems + 8);
                menu.addItem(skipLabel, true);
                menu.addItem(resumeLabel, true);
            }
            if (game.world.canRetry && !game.world.canSkip) {
                createMenu(game.view.centerX - margin, 100, 22, 1, 0, 0, extraItems + 8);
                menu.addItem(resumeLabel, true);
                menu.addItem(retryLabel, true);
            }
            if (game.world.canRetry && game.world.canSkip) {
                createMenu(game.view.centerX - margin, 100, 22, 1, 0, 0, extraItems + 9);
                menu.addItem(resumeLabel, true);
                menu.addItem(retryLabel, true);
                menu.addItem(skipLabel, true);
            } else if (!game.world.canRetry && !game.world.canSkip) {
                createMenu(game.view.centerX - margin, 100, 22, 1, 0, 0, extraItems + 7);
                menu.addItem(resumeLabel, true);
            }
            menu.addItem(creditsLabel, true);
            if (game.hasPortal) {
                menu.addItem(game.portalLabel, true);
            }
            menu.addItem(helpLabel, true);
            menu.addItem(menuLabel, true);
            menu.addItem(optionsMenuLabel, true);
            // Restores the row and page last reached. moveUp and moveDown store them in phase and
            // savedPageIndex on every move, so coming back to this menu keeps the previous
            // highlight.
            menu.cursorIndex = phase;
            menu.pageIndex = savedPageIndex;
            resetFlags();
            // The menu opens in a busy mode; update only acts on a row after handleInput calls
            // setSelectMode(4), which makes inputReady true.
            setSoftKeys(false, true, true, okLabel, optionsMenuLabel);
            setSelectMode(2);
            break;
        case 6:
            initFadeBuffers();
            game.loopMusic2(4);
            resetFlags();
            setSoftKeys(false, false, true, "", backLabel);
            setSelectMode(2);
            resetScrollers();
            break;
        case 7:
            initFadeBuffers();
            game.loopMusic2(4);
            resetFlags();
            setSoftKeys(false, false, true, "", backLabel);
            setSelectMode(2);
            resetScrollers();
            break;
        case 8:
            initFadeBuffers();
            game.loopMusic2(4);
            setupMenu();
            resetFlags();
            setSoftKeys(false, true, true, FairiesGame.getCommonText(3), backLabel);
            setSelectMode(2);
            break;
        case 9:
            initFadeBuffers();
            game.resetMusic();
            // On Home (mapped phase 0) the stage order is reshuffled on every entry; any other
            // phase is marked as seen, and the challenge later uses those marks to choose palettes
            // and sprite sets.
            if (game.world.getMappedPhase() == 0) {
                shuffleHomeLevelOrder();
            }
            if (game.world.getMappedPhase() != 0) {
                game.world.seenFlags[game.world.getMappedPhase()] = true;
            }
            energyBonus = 0;
            // Phase 0 always starts at scene 0 and stores that; other phases resume at the scene
            // index saved for their mapped phase. The stage counter is then taken from the saved
            // per-phase count.
            if (game.world.phase == 0) {
                game.world.sceneIndex = 0;
                game.world.sceneIndexes[game.world.getMappedPhase()] = 0;
            } else {
                game.world.sceneIndex = game.world.sceneIndexes[game.world.getMappedPhase()];
            }
            game.world.hitCount = game.world.hitCounts[game.world.getMappedPhase()];
            // The bonus is reset to 0 and raised to 2 only for the first scene of mapped phase 2
            // once the first two tutorials are done. State 10 passes it to setEnergyLimit, except
            // at stage 2 of that scene, where it passes 0.
            setEnergyBonus(0);
            if (game.world.getMappedPhase() == 2 && game.world.sceneIndex == 0 && game.world.firstTwoTutorialsDone()) {
                setEnergyBonus(2);
            }
            prepareHomeLevels();
            game.levelScreen.resetStep();
            initFadeBuffers();
            startLevel = game.world.findCurrentRecord();
            break;
        case 10:
            initFadeBuffers();
            needsRedraw = false;
            levelLeaveQuestionShown = false;
            if (game.world.getMappedPhase() == 0) {
                lastLevel = game.world.findCurrentRecord();
            }
            // Chooses the level whose energy limit is set. Stage 2 of the first scene of mapped
            // phase 2 gets no bonus once the first two tutorials are done; Home uses the shuffled
            // list prepared on entering state 9, indexed by the stage counter; every other case
            // uses the world's current record. When Home has no prepared list at its first stage,
            // a zero-filled one is made so entry 0 can be read.
            if (game.world.getMappedPhase() == 2 && game.world.sceneIndex == 0 && game.world.hitCount == 2 && game.world.firstTwoTutorialsDone()) {
                game.levelScreen.setEnergyLimit(selectedIndex(), 0);
            } else {
                if (game.world.getMappedPhase() == 0) {
                    if (game.world.sceneIndex == 0 && game.world.hitCount == 0) {
                        if (preparedHomeLevels == null) {
                            preparedHomeLevels = new int[game.world.stageCounts[0][0]];
                        }
                        game.levelScreen.setEnergyLimit(preparedHomeLevels[game.world.hitCount], energyBonus);
                    } else {
                        game.levelScreen.setEnergyLimit(preparedHomeLevels[game.world.hitCount], energyBonus);
                    }
                } else {
                    game.levelScreen.setEnergyLimit(selectedIndex(), energyBonus);
                }
            }
            break;
        case 11:
            initFadeBuffers();
            game.resetMusic();
            scrollPos = 0;
            break;
        case 12:
            initFadeBuffers();
            game.resetMusic();
            if (pendingRefresh) {
                game.levelScreen.resetStep();
                pendingRefresh = false;
                // More scenes remain only outside mapped phases 0 and 3 and while the scene index
                // is below the last one: with 4 scenes, index 2 gives true and index 3 gives
                // false.
                hasNext = (game.world.getMappedPhase() != 3 && game.world.getMappedPhase() != 0) ? game.world.sceneIndex < (game.world.sceneCounts[game.world.getMappedPhase()] - 1) : false;
                advancing = false;
            }
            break;
        case 13:
            // No break: state 13 falls through into 17's code, so after closing the stage it also
            // refills the background and resets the music. Setting game.running makes the next
            // update tick save exactly once.
            resetLevel();
            game.running = true;
        case 17:
            initFadeBuffers();
            game.resetMusic();
            break;
        case 14:
        case 114:
            initFadeBuffers();
            game.resetMusic();
            // choicePos starts at 0 and resetHouseScreen rebuilds choiceOrder. choiceIndex briefly
            // holds the item number so its text can be looked up (first page for 14, second for
            // 114) and is then set back to the position, which is what the key handler expects.
            choiceStep = 0;
            choiceIndex = 0;
            choicePos = 0;
            choiceDone = false;
            resetHouseScreen();
            choiceIndex = choiceOrder[choicePos];
            if (state == 14) {
                setButtonText(choiceTexts[choiceIndex][0]);
            } else {
                setButtonText(choiceTexts[choiceIndex][1]);
            }
            choiceIndex = choicePos;
            break;
        case 15:
            initFadeBuffers();
            game.resetMusic();
            scrolling = false;
            scrollX = 0;
            currentMotion = 0;
            itemsToMove = 0;
            scrollDone = false;
            closing = false;
            closed = false;
            createTextBox();
            buildRequiredItems();
            // Fresh two-slot arrays for the start and end points of the resource animation;
            // prepareResourceMove fills them before a Tween is made from them.
            tweenStart = new int[2];
            tweenTarget = new int[2];
            selectedResource = 0;
            firstShownResource = 0;
            builtMessageShown = false;
            itemWasBuilt = false;
            break;
        case 16:
            paused = false;
            resetFlags();
            initFadeBuffers();
            if (!FairiesGame.demoMode) {
                game.loopMusic2(4);
            }
            elapsed = 0;
            break;
        case 18:
            initFadeBuffers();
            game.loopMusic2(4);
            // The extras list moves its cursor in steps of 20 pixels, so row n is stored as n *
            // 20; this reopens the list on the row of the last extra opened.
            tipCursorY = openTipIndex * 20;
            resetFlags();
            if (confirming) {
                setSoftKeys(false, true, true, okLabel, backLabel);
                setSelectMode(2);
            }
            break;
        case 19:
            initFadeBuffers();
            game.loopMusic2(4);
            createTextBox();
            // The text shown is chosen by row, tipCursorY / 20, out of the four rows of the list.
            textBox.setText(tips[tipCursorY / 20], 0, 2);
            break;
        case 20:
            initFadeBuffers();
            game.loopMusic2(4);
            createTextBox();
            textBox.setText(notices[0], 0, 2);
            break;
        case 21:
            initFadeBuffers();
            game.loopMusic2(4);
            singleOption = false;
            newGameAsked = false;
            createMenu(game.view.centerX - 10, 100, 30, 1, 0, 0, 2);
            menu.addItem(newGameLabel, true);
            // Continue is offered unless the game is finished and all four extras are unlocked;
            // when it is offered the cursor starts on it rather than on new game.
            if (!XMain.isGameFinished || !game.world.extrasUnlocked[0] || !game.world.extrasUnlocked[1] || !game.world.extrasUnlocked[2] || !game.world.extrasUnlocked[3]) {
                menu.addItem(continueLabel, true);
                menu.cursorIndex = 1;
            }
            resetFlags();
            setSoftKeys(false, true, true, okLabel, backLabel);
            setSelectMode(2);
            break;
        case 22:
            initFadeBuffers();
            singleOption = true;
            game.loopMusic2(4);
            createMenu(game.view.centerX + 5, 100, 30, 1, 0, 0, 1);
            menu.addItem(newGameLabel, true);
            menu.cursorIndex = 0;
            resetFlags();
            setSoftKeys(false, true, true, okLabel, backLabel);
            setSelectMode(2);
            break;
        case 23:
            game.running = false;
            initFadeBuffers();
            messageShown = false;
            break;
        case 24:
            game.running = false;
            initFadeBuffers();
            confirmShown = false;
            break;
        case 25:
            game.resetMusic();
            initFadeBuffers();
            break;
        case 26:
            game.resetMusic();
            initFadeBuffers();
            break;
        case 28:
            initFadeBuffers();
            initFadeBuffers();
            // Half the language list's width is the value of getGlyphAdvance(0) times the number
            // of locales, halved: with 10 and 4 locales it is 20. The list starts that far left of
            // centre and is moved down by the full product.
            halfListWidth = BitmapFont.getGlyphAdvance(0) * BitmapFont.localeCount / 2;
            createMenu(game.view.centerX - halfListWidth, BitmapFont.getGlyphAdvance(0) * BitmapFont.localeCount + 100, 22, 1, 0, 1, BitmapFont.localeCount);
            languageImages = new Image[BitmapFont.localeCount];
            for (int i = 0; i < BitmapFont.localeCount; i++) {
                // Each row holds placeholder text; paintScreen draws the locale's own image over
                // the row, from the per-locale file loaded next.
                menu.addItem(".......................", true);
                languageImages[i] = FairiesGame.loadLangImage(
                		new StringBuffer().append("/lp__").append(BitmapFont.locales[i]).toString()
                		);
            }
            languageOkImage = GraphicsUtil.loadImage("/lpok.png");
            resetFlags();
            setSelectMode(2);
            break;
        case 99:
            initFadeBuffers();
            resetFlags();
            fromMenu = false;
            setSoftKeys(false, true, true, okLabel, backLabel);
            setSelectMode(2);
            createMenu(game.view.centerX - 10, 100, 30, 1, 0, 0, 2);
            menu.addItem(highScoresLabel, true);
            menu.addItem(bannerLine, true);
            game.loopMusic2(4);
            break;
        case 100:
            initFadeBuffers();
            needsPaint = true;
            if (showHint) {
                resetFlags();
                if (highScoresFromMenu) {
                    setSoftKeys(false, false, true, "", backLabel);
                } else {
                    setSoftKeys(false, false, true, "", menuKeyLabel);
                }
                setSelectMode(2);
            }
            // Row step of the high-score table, the glyph advance of font 2 plus 10, and the
            // height of all five rows.
            waitBase = BitmapFont.getGlyphAdvance(2) + 10;
            waitTotal = waitBase * 5;
            game.loopMusic2(4);
            break;
        case 101:
            canExit = true;
            confirmExit = false;
            initFadeBuffers();
            game.resetMusic();
            if (newRunPending) {
                inputMode = 1;
                inputStep = 0;
            }
            if (showPrompt) {
                resetFlags();
                if (promptHasTitle) {
                    setSoftKeys(false, true, true, okLabel, menuKeyLabel);
                    setSelectMode(2);
                }
            }
            break;
        case 102:
            game.running = false;
            initFadeBuffers();
            game.resetMusic();
            // Name entry starts on 'A' (code 65) with no letter committed and a fresh four-slot
            // buffer.
            charCode = 65;
            charCount = 0;
            charBuffer = new int[4];
            break;
        case 201:
            initFadeBuffers();
            game.loopMusic2(4);
            createTextBox();
            textBox.setText(notices[1], 0, 2);
            break;
        // The loading states here stop music, drop every resource and screen image and show the
        // loading screen; what each one loads is done by update on the next tick, which then moves
        // on and calls finishLoading.
        case 888:
            {
                XMain.addDebugInfo("STATE_LOADING_MAP");
                initFadeBuffers();
                XMain.addDebugInfo("initMenuBGBuff");
                game.resetMusic();
                XMain.addDebugInfo("stopMusic1");
                unloadResourcesForLoading();
                XMain.addDebugInfo("unLoadResAndLoadLoadingRes");
            }break;
        case 999:
            initFadeBuffers();
            game.resetMusic();
            needsPaint = true;
            resetFlags();
            break;
        case 8888:
            {
                XMain.addDebugInfo("-STATE_LOADING_MAIN_HOUSE");
                initFadeBuffers();
                XMain.addDebugInfo("-initMenuBGBuff");
                game.resetMusic();
                XMain.addDebugInfo("-stopMusic1");
                unloadResourcesForLoading();
                XMain.addDebugInfo("-unLoadResAndLoadLoadingRes");
            }break;
        case 88888:
            {
                initFadeBuffers();
                game.resetMusic();
                unloadResourcesForLoading();
            }break;
        case 888888:
            {
                initFadeBuffers();
                game.resetMusic();
                unloadResourcesForLoading();
            }break;
        case 8888888:
            {
                initFadeBuffers();
                game.resetMusic();
                unloadResourcesForLoading();
            }break;
        default:
            break;
        }
    }

    /** Master update tick: advances the current state. */
    public final void update() {
        // Nothing advances while the game is paused; handleInput then sends keys to the pause
        // handlers instead.
        if (!game.paused) {
            switch (state) {
                case 1: {
                    // Splash 1 first plays its animation, since startAnim clears isAnimating once
                    // the last frame is reached, and then waits 2000 ms of game.interval: with a
                    // 50 ms interval that is 40 ticks.
                    startAnim(22, 0);
                    if (!isAnimating) {
                        elapsed = (int) (elapsed + game.interval);
                        if (elapsed >= 2000) {
                            setState2(2);
                            return;
                        }
                    }
                    break;
                }
                case 2: {
                    if (!isAnimating) {
                        elapsed = (int) (elapsed + game.interval);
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
                    // Menu states act only when inputReady is set. handleInput sets it with
                    // setSelectMode(4) after a confirm or cancel, so the state change happens here
                    // on the next tick. The highlighted row is identified by comparing its label
                    // text with each known label.
                    if (inputReady || busy) {
                        if (inputReady) {
                            backToMainMenu = false;
                            if (menu.items[menu.cursorIndex].equals(playLabel)) {
                                if (game.world.noSavedGame) {
                                    setState2(22);
                                } else {
                                    setState2(21);
                                }
                            }
                            if (menu.items[menu.cursorIndex].equals(challengeLabel)) {
                                setState2(99);
                            }
                            if (menu.items[menu.cursorIndex].equals(optionsMenuLabel)) {
                                setState2(8);
                            }
                            if (menu.items[menu.cursorIndex].equals(helpLabel)) {
                                setState2(6);
                            }
                            if (menu.items[menu.cursorIndex].equals(creditsLabel)) {
                                setState2(7);
                            }
                            if (menu.items[menu.cursorIndex].equals(extrasLabel)) {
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
                    // The credits scroll by one step every tick, whatever the input.
                    creditsScroller.scroll();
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
                    // State 9 waits for the world's delay counter to reach 0 and then opens the
                    // stage screen, state 10.
                    if (game.world.delay == 0) {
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
                    // the boss: the last scene of the final chapter waits for the key that starts the ending
                    if (game.world.delay == 0 && (game.world.getMappedPhase() != 5 || game.world.sceneIndex != game.world.sceneCounts[5] - 1)) {
                        setState2(13);
                        return;
                    }
                    break;
                }
                case 12: {
                    // State 12 exists for its entry code, which refreshes the stage step and
                    // hasNext; it passes to state 11 on the next tick.
                    setState2(11);
                    return;
                }
                case 13: {
                    {
                        // game.running is set on entering 13; the first tick repaints, saves and
                        // clears it, so the save happens once, and handleInput accepts OK to leave
                        // only after that.
                        if (game.running) {
                            game.repaintAndWait();
                            saveGame();
                            game.running = false;
                            return;
                        }
                        break;
                    }
                }
                case 14:
                case 114: {
                    checkTutorialTriggers();
                    return;
                }
                case 15: {
                    checkTutorialTriggers();
                    // While holdTween is clear, the flying resource icon advances one step per
                    // tick. When it lands, the moved count leaves the stock and is added to the
                    // item; once every requirement is met, 25 energy is spent, the built message
                    // and build tutorial are flagged and, with sound enabled, music track 1
                    // starts.
                    if (!holdTween && itemTween != null) {
                        itemTween.step();
                        if (itemTween.isFinished()) {
                            // The transfer happens only when the icon lands, so the counts drawn
                            // under the requirement slots change after the animation, not when the
                            // key is pressed.
                            game.world.resourceStock[movingItem] -= itemsToMove;
                            game.world.houseItemResources[movingItem] += itemsToMove;
                            if (requiredItemsPlaced()) {
                                spendBuildEnergy();
                                builtTutorialDue = true;
                                builtMessageShown = true;
                                animTimer = 0;
                                if (game.view.soundEnabled) {
                                    if (!XMain.getMusicOn()) {
                                        game.setMusicOn(true);
                                    }
                                    game.startMusic(1);
                                }
                            }
                            itemTween = null;
                        }
                    }
                    break;
                }
                case 16: {
                    if (isAnimating) {
                        return;
                    }
                    // The logo screen leaves on a key: handleInput calls setSelectMode(6), making
                    // inputReady true, and this tick opens the title state 4. After 2000 ms it
                    // sets the same mode itself, so the move happens one tick later.
                    if (inputReady) {
                        setState2(4);
                        return;
                    }
                    elapsed = (int) (elapsed + game.interval);
                    if (elapsed >= 2000) {
                        setSelectMode(6);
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
                            // Cancel in the menu set backToMainMenu; otherwise the chosen game is
                            // loaded through the map-loading state 888. New game (state 22) resets
                            // the world first.
                            if (backToMainMenu) {
                                setState2(5);
                                menu.pageIndex = 0;
                                menu.cursorIndex = 0;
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
                            if (backToMainMenu) {
                                setState2(5);
                            } else {
                                game.world.reset();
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
                    // Starts a story level. The level id is the world's current record, except on
                    // Home, where the shuffled list picks the stage at hitCount. The object grid
                    // and the level are loaded, the sprite set is rebuilt for this level, control
                    // passes to the puzzle (game state 1) and the tutorial type is chosen.
                    int levelId = selectedIndex();
                    game.repaintAndWait();
                    if (game.world.getMappedPhase() == 0) {
                        // Without a shuffled list a zero-filled one is made, so the stage lookup
                        // still reads a value.
                        if (homeLevelOrder == null) {
                            homeLevelOrder = new int[game.world.stageCounts[0][0]];
                        }
                        loadDataTable(homeLevelOrder[game.world.hitCount]);
                        game.levelScreen.startLevel(homeLevelOrder[game.world.hitCount]);
                        game.repaintAndWait();
                    } else {
                        game.repaintAndWait();
                        loadDataTable(levelId);
                        game.repaintAndWait();
                        game.levelScreen.startLevel(levelId);
                        game.repaintAndWait();
                    }
                    // All marks are cleared first, so after the reload only the base set and this
                    // level's sprites are marked.
                    FairiesGame.resources.clearNeeded();
                    loadCurrentLevelResources();
                    FairiesGame.resources.reloadNeeded();
                    game.repaintAndWait();
                    game.setState(1);
                    tutorialType = chooseTutorialType();
                    // -1 matches no case, so the next setState2 call on this screen, whatever its
                    // target, runs exit and entry code.
                    state = -1;
                    game.loopMusic2(getLevelMusicTrack());
                    finishLoading();
                    return;
                }
                case 26: {
                    startChallengeLevel();
                    finishLoading();
                    return;
                }
                case 88: {
                    game.repaintAndWait();
                    // Boot loading: a placeholder menu, the splash, logo and title images, the
                    // dialog and text boxes that text wrapping measures against, the boot texts,
                    // the menu texts (initStrings) and base sprites. It then asks for a language
                    // when several locales exist and none was chosen, else goes to the sound
                    // question, state 3.
                    createMenu(game.view.width - panelMargin, 100, 22, 1, 0, 0, 8);
                    offsetsX = new int[2];
                    offsetsY = new int[2];
                    scrollX = 0;
                    currentMotion = 0;
                    isLocked = false;
                    challengeScreenPending = false;
                    resetIntro();
                    enorbusImage = GraphicsUtil.loadImage("/enorbus.png");
                    loadLoadingImage();
                    loadTitleImage();
                    splashImage = GraphicsUtil.loadImage("/splash.png");
                    logoSplashImage = GraphicsUtil.loadImage("/logo001.png");
                    disneyLogo = GraphicsUtil.loadImage("/DisneyLogo.png");
                    // dialogBox and the textBox made by layoutTextBox supply the padding the
                    // wrapping code subtracts from 158; before they exist, wrapping falls back to
                    // a width of 150.
                    dialogBox = new ScrollableTextList(game.view.centerX - 79, game.view.height - 60 - 5, 158, 60, false);
                    layoutTextBox();
                    game.repaintAndWait();
                    // Each text id is marked, all are loaded in one reloadNeeded pass, copied into
                    // fields and then released, so every id read below must be in this marked set.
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
                    soundYesLabel = FairiesGame.resources.getTexts(133)[0];
                    soundNoLabel = FairiesGame.resources.getTexts(134)[0];
                    pressKeyText = FairiesGame.resources.getTexts(142)[0];
                    // The lines of text 204 are joined into one string and rewrapped to the text
                    // box width.
                    messageLines = breakStrings(XMain.joinStrings(FairiesGame.resources.getTexts(204)));
                    helpLines = breakString(BitmapFont.localeTag);
                    menuLabel = FairiesGame.getCommonText(6);
                    backLabel = FairiesGame.getCommonText(4);
                    footerText = FairiesGame.resources.getTexts(206)[0];
                    soundQuestion = FairiesGame.resources.getTexts(132)[0];
                    okLabel = FairiesGame.resources.getTexts(130)[0];
                    messageText = FairiesGame.resources.getTexts(180)[0];
                    playLabel = FairiesGame.resources.getTexts(143)[0];
                    challengeLabel = FairiesGame.resources.getTexts(144)[0];
                    extrasLabel = FairiesGame.resources.getTexts(197)[0];
                    creditsLabel = FairiesGame.resources.getTexts(158)[0];
                    helpLabel = FairiesGame.resources.getTexts(183)[0];
                    game.portalLabel = FairiesGame.getCommonText(8);
                    optionsMenuLabel = FairiesGame.resources.getTexts(191)[0];
                    // One text fills both fields.
                    newFieldNotice = resultLabel = FairiesGame.resources.getTexts(162)[0];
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
                    game.repaintAndWait();
                    initStrings();
                    game.repaintAndWait();
                    loadRange(1, 3);
                    FairiesGame.resources.reloadNeeded();
                    game.repaintAndWait();
                    game.repaintAndWait();
                    loadMenuResources();
                    loadMainMenuResources();
                    // The language choice (28) comes first only when several locales exist and
                    // none was chosen; otherwise the sound question (3).
                    if (!game.languageChosen && BitmapFont.localeCount > 1) {
                        setState2(28);
                    } else {
                        setState2(3);
                    }
                    finishLoading();
                    return;
                }
                case 89: {
                    // First main-menu action after boot: music off, saved progress read, score
                    // table sized, world tables built, and the number tables loaded in groups,
                    // each marked, reloaded, copied and released before the next. Object grid 0
                    // and the game menu follow, and loaded becomes true so later keys in state 5
                    // act directly.
                    game.turnMusicOff();
                    game.repaintAndWait();
                    loadGame();
                    game.repaintAndWait();
                    initScoreTableLayout();
                    game.repaintAndWait();
                    game.world.buildTables();
                    game.repaintAndWait();
                    FairiesGame.resources.markShortTableNeeded(16);
                    FairiesGame.resources.markShortTableNeeded(17);
                    FairiesGame.resources.markShortTableNeeded(5);
                    FairiesGame.resources.markShortTableNeeded(18);
                    FairiesGame.resources.markShortTableNeeded(20);
                    FairiesGame.resources.markShortTableNeeded(12);
                    FairiesGame.resources.markShortTableNeeded(13);
                    FairiesGame.resources.reloadNeeded();
                    // Row 0 of table 16 holds the cursor box as x, y, width and height, in that
                    // order.
                    cursorBoxX = FairiesGame.resources.getShortTable(16)[0][0];
                    cursorBoxY = FairiesGame.resources.getShortTable(16)[0][1];
                    cursorBoxWidth = FairiesGame.resources.getShortTable(16)[0][2];
                    cursorBoxHeight = FairiesGame.resources.getShortTable(16)[0][3];
                    mapSpeed = FairiesGame.resources.getShortTable(5)[0][0];
                    worldMapWidth = FairiesGame.resources.getShortTable(18)[0][0];
                    worldMapHeight = FairiesGame.resources.getShortTable(18)[0][1];
                    initSizes(FairiesGame.resources.getShortTable(20));
                    copyShapeMap(FairiesGame.resources.getShortTable(12));
                    FairiesGame.resources.releaseShortTable(16);
                    FairiesGame.resources.releaseShortTable(17);
                    FairiesGame.resources.releaseShortTable(5);
                    FairiesGame.resources.releaseShortTable(20);
                    FairiesGame.resources.releaseShortTable(18);
                    FairiesGame.resources.releaseShortTable(12);
                    FairiesGame.resources.releaseShortTable(13);
                    game.repaintAndWait();
                    FairiesGame.resources.markShortTableNeeded(15);
                    FairiesGame.resources.markShortTableNeeded(14);
                    FairiesGame.resources.markShortTableNeeded(3);
                    FairiesGame.resources.markShortTableNeeded(9);
                    FairiesGame.resources.markShortTableNeeded(10);
                    FairiesGame.resources.reloadNeeded();
                    cellSizes = FairiesGame.resources.getShortTable(14);
                    seedSpeed = FairiesGame.resources.getShortTable(15)[0][0];
                    comboThreshold = FairiesGame.resources.getShortTable(9)[0][0];
                    toolCost = FairiesGame.resources.getShortTable(10)[0][0];
                    secondToolCost = FairiesGame.resources.getShortTable(10)[0][1];
                    FairiesGame.resources.releaseShortTable(14);
                    FairiesGame.resources.releaseShortTable(15);
                    FairiesGame.resources.releaseShortTable(3);
                    FairiesGame.resources.releaseShortTable(9);
                    FairiesGame.resources.releaseShortTable(10);
                    game.repaintAndWait();
                    FairiesGame.resources.markShortTableNeeded(0);
                    FairiesGame.resources.reloadNeeded();
                    levelSettings = FairiesGame.resources.getShortTable(0);
                    FairiesGame.resources.releaseShortTable(0);
                    game.repaintAndWait();
                    loadDataTable(0);
                    game.repaintAndWait();
                    game.initMenu();
                    game.repaintAndWait();
                    loaded = true;
                    game.repaintAndWait();
                    game.loopMusic2(4);
                    state = 5;
                    setState2(5);
                    // Replays the key that started this load: 1 (OK) confirms the highlighted row,
                    // 2 (cancel) opens the quit dialog unless resumeHandled was set, in which case
                    // that flag is only cleared. Any other code does nothing.
                    switch (pendingMenuKey) {
                        case 1:
                        case 7:
                        case 15:
                            confirmAfterLoad();
                            break;
                        case 2:
                        case 21:
                            if (resumeHandled) {
                                resumeHandled = false;
                            } else {
                                quitDialog = true;
                            }
                            visible = false;
                            break;
                        default:
                            break;
                    }
                    finishLoading();
                    return;
                }
                case 99: {
                    if (inputReady || busy) {
                        if (inputReady) {
                            if (backToMainMenu) {
                                setState2(5);
                                break;
                            }
                            // The two rows are tracked by fromMenu, which UP and DOWN flip
                            // together with the cursor. The second row starts a challenge through
                            // loading state 8888 with a new run pending; the first opens the high
                            // scores (100) as reached from the menu.
                            if (fromMenu) {
                                showPrompt = true;
                                challengeScreenPending = true;
                                setState2(8888);
                                newRunPending = true;
                                if (titleImage != null) {
                                    titleImage = null;
                                    break;
                                }
                            } else {
                                showHint = true;
                                highScoresFromMenu = true;
                                setState2(100);
                            }
                        }
                    }
                    return;
                }
                case 100: {
                    if (inputReady || busy) {
                        if (inputReady) {
                            if (highScoresFromMenu) {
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
                    // game.running is set by OK in handleInput, so the letter on screen is
                    // committed and the name finished on the tick after the key.
                    if (game.running) {
                        game.repaintAndWait();
                        // RIGHT commits at most two letters, so charCount is at most 2 here and
                        // the store stays inside the four slots; the result is three letters.
                        charBuffer[charCount++] = charCode;
                        charCode = 65;
                        if (charCount > 0) {
                            // Unentered name characters become spaces
                            for (int i = 0; i < charBuffer.length; i++) {
                                if (charBuffer[i] == 0) {
                                    charBuffer[i] = 32;
                                }
                            }
                            highScoresFromMenu = false;
                            // The new score can only replace the lowest entry. With {50, 40, 30,
                            // 20, 10} and 35, slot 4 becomes 35 and the sort gives {50, 40, 35,
                            // 30, 20}; a score not above slot 4 changes nothing.
                            if (highScores[4] < score) {
                                highScores[4] = score;
                                // Only the first three letters form the name.
                                highScoreNames[4] = "" + (char) charBuffer[0] + (char) charBuffer[1] + (char) charBuffer[2];
                            }
                            // Sort the table by score, highest first, keeping names in step
                            for (int i = 0; i < highScores.length; i++) {
                                for (int j = 0; j < highScores.length; j++) {
                                    if (highScores[i] > highScores[j]) {
                                        int tempScore = highScores[i];
                                        highScores[i] = highScores[j];
                                        highScores[j] = tempScore;
                                        String tempName = highScoreNames[i];
                                        highScoreNames[i] = highScoreNames[j];
                                        highScoreNames[j] = tempName;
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
                    game.repaintAndWait();
                    if (tutorialSeen) {
                        saveGame();
                    }
                    game.repaintAndWait();
                    // Map loading: dialog texts 0 to 129 are loaded and cut into pages for the
                    // dialog box, with one speaker-code table per text kept alongside.
                    textPages = new String[130][];
                    speakerCodes = new int[130][][];
                    for (int i = 0; i < 130; i++) {
                        FairiesGame.resources.markTextNeeded(i);
                    }
                    FairiesGame.resources.reloadNeeded();
                    for (int i = 0; i < 130; i++) {
                        String[] entries = FairiesGame.resources.getTexts(i);
                        // Each text entry starts with a four-character prefix. It is taken off the
                        // first wrapped line and put back on every page of four lines, so
                        // parseTypeCodes can read a speaker code for each page and stripPrefix can
                        // then remove it. An entry that wraps to six lines gives two pages, of
                        // four lines and of two.
                        int prefixLength = 4;
                        int linesPerPage = 4;
                        Vector result = new Vector();
                        if (entries == null) {
                            XMain.addDebugInfo("breakString str[]=null");
                        }
                        // Wrap each entry, then join its lines four to a page,
                        // each page keeping the entry's 4-character prefix
                        for (int k = 0; k < entries.length; k++) {
                            String[] wrapped;
                            // The wrap width is 150 without a dialog box, else 158 minus the box's
                            // left and right padding.
                            if (dialogBox == null) {
                                wrapped = GraphicsUtil.splitWords(entries[k], 150, 2, true);
                            } else {
                                wrapped = GraphicsUtil.splitWords(entries[k], 158 - dialogBox.paddingLeft - dialogBox.paddingRight, 2, true);
                            }
                            int lineCount = 0;
                            String page = "";
                            // The first wrapped line of every entry must hold at least the four
                            // prefix characters, or substring throws.
                            String prefix = wrapped[0].substring(0, prefixLength);
                            wrapped[0] = wrapped[0].substring(prefixLength, wrapped[0].length());
                            for (int j = 0; j < wrapped.length; j++) {
                                page += wrapped[j] + " ";
                                if (++lineCount == linesPerPage) {
                                    lineCount = 0;
                                    result.addElement(prefix + page);
                                    page = "";
                                }
                            }
                            if (lineCount != 0) {
                                result.addElement(prefix + page);
                            }

                        }
                        String[] stringResult = new String[result.size()];
                        for (int j = 0; j < result.size(); j++) {
                            stringResult[j] = (String) result.elementAt(j);
                        }
                        speakerCodes[i] = game.view.parseTypeCodes(stringResult);
                        textPages[i] = DrawUtil.stripPrefix(stringResult);
                    }
                    game.repaintAndWait();
                    loadCommonResources();
                    game.repaintAndWait();
                    isLocked = false;
                    challengeScreenPending = false;
                    // Control passes to the map screen (game state 2) in its state 0, with its
                    // soft keys and select mode reset on entry.
                    game.setState(2);
                    game.mapScreen.changeState(0);
                    game.mapScreen.resetSoftKeysOnEntry = true;
                    game.mapScreen.selectModeOnEntry = true;
                    game.mapScreen.reset();
                    game.mapScreen.enterState();
                    if (titleImage != null) {
                        titleImage = null;
                    }
                    game.repaintAndWait();
                    finishLoading();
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
                    FairiesGame.resources.reloadNeeded();
                    // A pending challenge goes to its intro (101) with leaving not yet allowed;
                    // otherwise the episode screen, state 9, opens.
                    if (challengeScreenPending) {
                        promptHasTitle = true;
                        setState2(101);
                        canExit = false;
                    } else {
                        // a shape chosen on the map: a visit to Home starts its run at the first stage
                        game.world.hitCounts[0] = 0;
                        setState2(9);
                    }
                    XMain.addDebugInfo("unloadImgLoading");
                    finishLoading();
                    return;
                }
                case 88888: {
                    loadMainMenuResources();
                    setState2(5);
                    finishLoading();
                    return;
                }
                case 888888: {
                    // House loading: the house sprites, then the tutorial type for the current
                    // phase with the tutorial marked pending, and the house screen 14.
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
                    FairiesGame.resources.reloadNeeded();
                    tutorialType = chooseTutorialType();
                    tutorialPending = true;
                    setState2(14);
                    finishLoading();
                    return;
                }
                case 8888888: {
                    // Reloads the common sprites without any state change.
                    game.deleteBuffer();
                    loadCommonResources();
                    finishLoading();
                    return;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Maps the key in game.inputPressed to an action for the current state; while the game is
     * paused the pause handlers run instead. Many menu actions do not switch state here: they set
     * flags with resetFlags, setSoftKeys and setSelectMode(4) and leave the switch to the next
     * update tick.
     */
    public final void handleInput() {
        if (!game.paused) {
            switch (state) {
                case 1:
                case 2:
                case 4:
                    // In the splash states key C toggles the quit prompt. While it is shown OK,
                    // FIRE or 5 quits the game, cancel hides it and other keys are ignored; with
                    // no key pressed nothing happens.
                    if (game.inputPressed == XMain.INPUT_KEY_C) {
                        quitPromptShown = !quitPromptShown;
                        return;
                    }
                    if (game.inputPressed == XMain.INPUT_NONE) {
                        return;
                    }
                    if (quitPromptShown) {
                        if (game.inputPressed == XMain.INPUT_OK || game.inputPressed == XMain.INPUT_NUM5 || game.inputPressed == XMain.INPUT_FIRE) {
                            game.destroy();
                            return;
                        }
                        if (game.inputPressed == XMain.INPUT_CANCEL) {
                            quitPromptShown = !quitPromptShown;
                            return;
                        }
                        return;
                    }
                    // Any other key skips the first two splash screens; the title screen (4) only
                    // goes on with FIRE or 5.
                    if (state == 1) {
                        setState2(2);
                        return;
                    }
                    if (state == 2) {
                        setState2(16);
                        return;
                    }
                    if (game.inputPressed != XMain.INPUT_FIRE && game.inputPressed != XMain.INPUT_NUM5) {
                        return;
                    }
                    // In demo mode the remaining trial time is read from record 5: with none left
                    // the demo-over screen 24 opens, otherwise the demo notice 23 with the
                    // countdown started.
                    if (FairiesGame.demoMode) {
                        game.timeLeft = loadSavedTime();
                        if (game.timeLeft <= 0L) {
                            setState2(24);
                            return;
                        }
                        setState2(23);
                        game.timer.reset(game.timeLeft);
                        // start the trial timer
                        CountdownTimer timer = game.timer;
                        // The timer is started by setting its fields: the full duration remaining,
                        // not paused, and both pause marks set to the current time.
                        timer.pauseEnd = System.currentTimeMillis();
                        timer.paused = false;
                        timer.remaining = timer.duration;
                        timer.started = true;
                        timer.pauseStart = timer.pauseEnd;
                        return;
                    }
                    setState2(5);
                    return;
                case 3:
                    switch (game.inputPressed) {
                        case XMain.INPUT_OK:
                        case XMain.INPUT_FIRE:
                        case XMain.INPUT_NUM5:
                            // OK answers yes to sound and cancel answers no; both go to splash 1.
                            // With the quit prompt shown, OK quits and cancel only hides the
                            // prompt.
                            if (quitPromptShown) {
                                game.destroy();
                                return;
                            }
                            game.view.soundEnabled = true;
                            setState2(1);
                            return;
                        case XMain.INPUT_CANCEL:
                            if (quitPromptShown) {
                                quitPromptShown = !quitPromptShown;
                                return;
                            }
                            game.view.soundEnabled = false;
                            setState2(1);
                            return;
                        case XMain.INPUT_KEY_C:
                            quitPromptShown = !quitPromptShown;
                            return;
                    }
                    return;
                case 5:
                    // Before saved data is loaded, OK and cancel start that load (state 89) and
                    // store the key in pendingMenuKey so it is replayed afterwards; UP and DOWN
                    // move the cursor at once.
                    if (loaded) {
                        if (!quitDialog) {
                            switch (game.inputPressed) {
                                case XMain.INPUT_OK:
                                case XMain.INPUT_FIRE:
                                case XMain.INPUT_NUM5:
                                    confirmSelection();
                                    return;
                                case XMain.INPUT_CANCEL:
                                case XMain.INPUT_KEY_C:
                                    if (subMenuOpen) {
                                        subMenuOpen = false;
                                        return;
                                    } else {
                                        quitDialog = true;
                                        return;
                                    }
                                case XMain.INPUT_UP:
                                case XMain.INPUT_NUM2:
                                    moveUp();
                                    return;
                                case XMain.INPUT_DOWN:
                                case XMain.INPUT_NUM8:
                                    moveDown();
                                    return;
                            }
                            return;
                        } else {
                            switch (game.inputPressed) {
                                case XMain.INPUT_OK:
                                case XMain.INPUT_FIRE:
                                case XMain.INPUT_NUM5:
                                    // In demo mode the quit dialog takes two steps: the first OK
                                    // arms it and switches its text, a second OK opens the demo
                                    // link when one exists, and openLink then ends the game.
                                    // Cancel after arming quits; before arming it closes the
                                    // dialog. Outside demo mode OK quits and cancel closes.
                                    if (FairiesGame.demoMode) {
                                        if (armed) {
                                            if (game.hasDemoUrl) {
                                                openLink(game.demoUrlText);
                                            }
                                        } else {
                                            armed = true;
                                        }
                                    } else {
                                        game.destroy();
                                    }
                                    return;
                                case XMain.INPUT_CANCEL:
                                case XMain.INPUT_KEY_C:
                                    if (FairiesGame.demoMode) {
                                        if (armed) {
                                            game.destroy();
                                        } else {
                                            quitDialog = false;
                                        }
                                    } else {
                                        quitDialog = false;
                                    }
                                    return;
                            }
                            return;
                        }
                    }
                    switch (game.inputPressed) {
                        case XMain.INPUT_OK:
                        case XMain.INPUT_FIRE:
                        case XMain.INPUT_NUM5:
                            pendingMenuKey = 1;
                            setState2(89);
                            return;
                        case XMain.INPUT_CANCEL:
                        case XMain.INPUT_KEY_C:
                            pendingMenuKey = 2;
                            setState2(89);
                            return;
                        case XMain.INPUT_UP:
                        case XMain.INPUT_NUM2:
                            moveUp();
                            return;
                        case XMain.INPUT_DOWN:
                        case XMain.INPUT_NUM8:
                            moveDown();
                            return;
                    }
                    return;
                case 6:
                    switch (game.inputPressed) {
                        case XMain.INPUT_OK:
                            return;
                        case XMain.INPUT_CANCEL:
                        case XMain.INPUT_KEY_C:
                            resetFlags();
                            // Leaving help: setSoftKeys(true, …) and setSelectMode(4) leave
                            // inputReady true, so update returns to the main menu on the next
                            // tick.
                            setSoftKeys(true, false, true, "", backCaption);
                            setSelectMode(4);
                            return;
                        case XMain.INPUT_UP:
                        case XMain.INPUT_NUM2:
                            // menuScroll follows the list's scroll position within 0 and
                            // getMaxScrollIndex; drawHelpScreen uses it to choose which arrows to
                            // show.
                            listView.scrollBy(-1);
                            if (menuScroll > 0) {
                                menuScroll--;
                                return;
                            }
                            return;
                        case XMain.INPUT_DOWN:
                        case XMain.INPUT_NUM8:
                            listView.scrollBy(1);
                            if (menuScroll < listView.getMaxScrollIndex()) {
                                menuScroll++;
                                return;
                            }
                            return;
                    }
                    return;
                case 21:
                    switch (game.inputPressed) {
                        case XMain.INPUT_OK:
                        case XMain.INPUT_FIRE:
                        case XMain.INPUT_NUM5:
                            // New game asks first: the first OK sets newGameAsked and paintScreen
                            // shows the question; a second OK resets the world, clears the
                            // finished flag and hands over to update, which loads the map.
                            // Continue hands over with no reset.
                            if (newGameAsked) {
                                game.world.reset();
                                resetFlags();
                                setSoftKeys(true, true, true, okLabel, backCaption);
                                setSelectMode(4);
                                backToMainMenu = false;
                                XMain.isGameFinished = false;
                                return;
                            }
                            if (menu.cursorIndex == 0) {
                                newGameAsked = true;
                                return;
                            }
                            if (menu.cursorIndex == 1) {
                                resetFlags();
                                setSoftKeys(true, true, true, okLabel, backCaption);
                                setSelectMode(4);
                                backToMainMenu = false;
                                return;
                            }
                            return;
                        case XMain.INPUT_CANCEL:
                        case XMain.INPUT_KEY_C:
                            // Cancel closes the question when it is open; otherwise it hands over
                            // to update with backToMainMenu set.
                            if (newGameAsked) {
                                newGameAsked = false;
                                return;
                            }
                            resetFlags();
                            setSoftKeys(true, true, true, okLabel, backCaption);
                            setSelectMode(4);
                            backToMainMenu = true;
                            return;
                        case XMain.INPUT_UP:
                        case XMain.INPUT_NUM2:
                            // The cursor stays put while the question is shown.
                            if (!newGameAsked) {
                                moveUp();
                                return;
                            }
                            return;
                        case XMain.INPUT_DOWN:
                        case XMain.INPUT_NUM8:
                            if (!newGameAsked) {
                                moveDown();
                                return;
                            }
                            return;
                    }
                    return;
                case 22:
                    switch (game.inputPressed) {
                        case XMain.INPUT_OK:
                        case XMain.INPUT_FIRE:
                        case XMain.INPUT_NUM5:
                            resetFlags();
                            setSoftKeys(true, true, true, okLabel, backCaption);
                            setSelectMode(4);
                            backToMainMenu = false;
                            return;
                        case XMain.INPUT_CANCEL:
                        case XMain.INPUT_KEY_C:
                            resetFlags();
                            setSoftKeys(true, true, true, okLabel, backCaption);
                            setSelectMode(4);
                            backToMainMenu = true;
                            return;
                    }
                    return;
                case 7:
                    switch (game.inputPressed) {
                        case XMain.INPUT_CANCEL:
                        case XMain.INPUT_KEY_C:
                            resetFlags();
                            setSoftKeys(true, false, true, "", backCaption);
                            setSelectMode(4);
                            return;
                    }
                    return;
                case 8:
                    switch (game.inputPressed) {
                        case XMain.INPUT_OK:
                        case XMain.INPUT_FIRE:
                        case XMain.INPUT_NUM5:
                            selectOption();
                            return;
                        case XMain.INPUT_CANCEL:
                        case XMain.INPUT_KEY_C:
                            resetFlags();
                            setSoftKeys(true, false, true, "", backCaption);
                            setSelectMode(4);
                            return;
                        case XMain.INPUT_UP:
                        case XMain.INPUT_NUM2:
                            moveUp();
                            return;
                        case XMain.INPUT_DOWN:
                        case XMain.INPUT_NUM8:
                            moveDown();
                            return;
                    }
                    return;
                case 28:
                    switch (game.inputPressed) {
                        case XMain.INPUT_OK:
                        case XMain.INPUT_FIRE:
                        case XMain.INPUT_NUM5:
                            // The cursor row is the locale index. Texts, the demo message,
                            // resources, strings, scrollers and the per-locale loading and title
                            // images are all reloaded before the sound question opens.
                            BitmapFont.localeIndex = menu.cursorIndex;
                            game.languageChosen = true;
                            XMain.loadCommonTexts(BitmapFont.localeIndex);
                            FairiesGame.loadDemoMessage();
                            game.reloadResources();
                            initStrings();
                            initScrollers();
                            loadLoadingImage();
                            loadTitleImage();
                            setState2(3);
                            return;
                        case XMain.INPUT_UP:
                        case XMain.INPUT_NUM2:
                            moveUp();
                            return;
                        case XMain.INPUT_DOWN:
                        case XMain.INPUT_NUM8:
                            moveDown();
                            return;
                    }
                    return;
                case 9:
                    switch (game.inputPressed) {
                        case XMain.INPUT_OK:
                        case XMain.INPUT_FIRE:
                        case XMain.INPUT_NUM5:
                            setState2(10);
                            cursorPos = 9;
                            return;
                        case XMain.INPUT_CANCEL:
                        case XMain.INPUT_KEY_C:
                            returnToMenu();
                            return;
                    }
                    return;
                case 11:
                    switch (game.inputPressed) {
                        case XMain.INPUT_OK:
                        case XMain.INPUT_FIRE:
                        case XMain.INPUT_NUM5:
                            // The last scene of mapped phase 5 ends the game: OK sets completed,
                            // the flag leaveGame checks before saving, and returns to the menu; in
                            // any other scene OK closes the stage (13).
                            if (game.world.getMappedPhase() == 5 && game.world.sceneIndex == game.world.sceneCounts[5] - 1) {
                                completed = true;
                                returnToMenu();
                            } else {
                                setState2(13);
                            }
                            break;
                    }
                    // The key is cleared after any press in this state, so update and later
                    // handlers do not see it again.
                    game.clearInput();
                    return;
                case 14:
                case 114:
                    // With a tutorial page open, the key goes to updateTutorial first; cancel
                    // still leaves the house, and once item 1 is built the house tutorial is
                    // marked as no longer due.
                    if (tutorialShowing) {
                        updateTutorial();
                        if (tutorialType != -1 && tutorialShowing) {
                            switch (game.inputPressed) {
                                case XMain.INPUT_CANCEL:
                                case XMain.INPUT_KEY_C:
                                    if (game.world.houseItemsBuilt[1]) {
                                        game.world.houseTutorialDue = false;
                                    }
                                    returnToMenu();
                                    return;
                            }
                            return;
                        }
                        return;
                    }
                    switch (game.inputPressed) {
                        case XMain.INPUT_CANCEL:
                        case XMain.INPUT_KEY_C:
                            returnToMenu();
                            return;
                        case XMain.INPUT_RIGHT:
                        case XMain.INPUT_NUM6:
                            // RIGHT steps to the next shown item and wraps: with choiceOrder {0,
                            // 1, 4}, positions 0, 1, 2, 0 select items 0, 1, 4, 0. It is ignored
                            // while the energy notice is open, and the first text page is shown
                            // again.
                            if (!energyInfoShown) {
                                if (choiceIndex >= choiceOrder.length - 1) {
                                    choiceIndex = 0;
                                } else {
                                    choiceIndex++;
                                }
                                itemIndex = choiceOrder[choiceIndex];
                            }
                            state = 14;
                            return;
                        case XMain.INPUT_DOWN:
                        case XMain.INPUT_NUM8:
                            // DOWN steps through the two energy-notice lines and closes the notice
                            // after the last; for items whose text has two pages it also flips
                            // between states 14 and 114. These writes skip setState2, so no entry
                            // or exit code runs.
                            if (game.world.houseItemsOffered[itemIndex] && energyInfoShown) {
                                energyInfoLine++;
                                if (energyInfoLine >= buildInfoLines().length) {
                                    energyInfoShown = false;
                                }
                            }
                            if (itemLabels[itemIndex].length > 1) {
                                if (state == 114) {
                                    state = 14;
                                } else {
                                    state = 114;
                                }
                                return;
                            }
                            return;
                        case XMain.INPUT_LEFT:
                        case XMain.INPUT_NUM4:
                            if (!energyInfoShown) {
                                if (choiceIndex <= 0) {
                                    choiceIndex = choiceOrder.length - 1;
                                } else {
                                    choiceIndex--;
                                }
                                itemIndex = choiceOrder[choiceIndex];
                                state = 14;
                            }
                            return;
                        case XMain.INPUT_OK:
                            // Building needs an offered item and 25 energy. Short of that, the
                            // energy notice opens at its first line; with enough, the build screen
                            // (15) opens. OK does nothing while the notice is open, whereas FIRE
                            // and 5 also step through it.
                            if (game.world.houseItemsOffered[itemIndex] && !energyInfoShown) {
                                if (game.world.energy < 25) {
                                    energyInfoShown = true;
                                    energyInfoLine = 0;
                                } else {
                                    setState2(15);
                                }
                            }
                            return;
                        case XMain.INPUT_FIRE:
                        case XMain.INPUT_NUM5:
                            if (game.world.houseItemsOffered[itemIndex]) {
                                if (energyInfoShown) {
                                    energyInfoLine++;
                                    if (energyInfoLine >= buildInfoLines().length) {
                                        energyInfoShown = false;
                                    }
                                } else if (game.world.energy < 25) {
                                    energyInfoShown = true;
                                    energyInfoLine = 0;
                                } else {
                                    setState2(15);
                                }
                                return;
                            }
                            return;
                    }
                    return;
                case 15:
                    if (tutorialShowing) {
                        updateTutorial();
                        return;
                    }
                    // After a build, the item's story captions are shown; item i reads captions[i
                    // - 1], so item 0 must not reach this branch. Its requirement list is empty,
                    // so prepareResourceMove starts no move for it.
                    if (builtStoryShown) {
                        switch (game.inputPressed) {
                            case XMain.INPUT_OK:
                                // OK ends the story only on the last caption and does nothing
                                // earlier, while DOWN, FIRE, 5 and 8 turn the page. Ending marks
                                // the build as finished, returns to the house and calls
                                // clearHouseItemResources.
                                if (captionIndex >= captions[itemIndex - 1].length - 1) {
                                    builtStoryDone = true;
                                    if (builtStoryShown) {
                                        builtStoryShown = false;
                                        builtMessageShown = false;
                                        itemWasBuilt = true;
                                    }
                                    setState2(14);
                                    if (itemWasBuilt) {
                                        game.world.clearHouseItemResources();
                                        return;
                                    }
                                }
                                return;
                            case XMain.INPUT_CANCEL:
                            case XMain.INPUT_KEY_C:
                                // Cancel only marks the story as done; the captions stay on
                                // screen.
                                builtStoryDone = true;
                                return;
                            case XMain.INPUT_DOWN:
                            case XMain.INPUT_FIRE:
                            case XMain.INPUT_NUM5:
                            case XMain.INPUT_NUM8:
                                if (captionIndex < captions[itemIndex - 1].length - 1) {
                                    captionIndex++;
                                    textBox.setText(captions[itemIndex - 1][captionIndex], 0, 2);
                                    return;
                                } else {
                                    builtStoryDone = true;
                                    if (builtStoryShown) {
                                        builtStoryShown = false;
                                        builtMessageShown = false;
                                        itemWasBuilt = true;
                                    }
                                    setState2(14);
                                    if (itemWasBuilt) {
                                        game.world.clearHouseItemResources();
                                        return;
                                    }
                                    return;
                                }
                        }
                        return;
                    } else {
                        switch (game.inputPressed) {
                            case XMain.INPUT_CANCEL:
                            case XMain.INPUT_KEY_C:
                                // Cancel right after a build completes the item: it stops being
                                // offered, becomes built, unlocks the extra tied to it (items 1,
                                // 4, 5 and 7 unlock extras 0 to 3) and opens its story at the
                                // first caption. Without a finished build, cancel returns to the
                                // house screen.
                                if (builtMessageShown) {
                                    game.world.houseItemsOffered[itemIndex] = false;
                                    game.world.houseItemsBuilt[itemIndex] = true;
                                    if (itemIndex == 1) {
                                        game.world.extrasUnlocked[0] = true;
                                        game.world.houseItemOneBuilt = true;
                                    } else if (itemIndex == 4) {
                                        game.world.extrasUnlocked[1] = true;
                                    } else if (itemIndex == 5) {
                                        game.world.extrasUnlocked[2] = true;
                                    } else if (itemIndex == 7) {
                                        game.world.extrasUnlocked[3] = true;
                                    }
                                    builtStoryShown = true;
                                    captionIndex = 0;
                                    textBox.setText(captions[itemIndex - 1][0], 0, 2);
                                    return;
                                }
                                setState2(14);
                                if (itemWasBuilt) {
                                    game.world.clearHouseItemResources();
                                    return;
                                }
                                return;
                            case XMain.INPUT_LEFT:
                            case XMain.INPUT_NUM4:
                                // Sixteen resources (0 to 15) are shown four at a time from
                                // firstShownResource, and moving past either edge slides the
                                // window by one: selecting 4 while 0 to 3 are shown makes the
                                // window 1 to 4.
                                if (selectedResource > 0) {
                                    selectedResource--;
                                }
                                if (selectedResource < firstShownResource) {
                                    firstShownResource--;
                                    return;
                                }
                                return;
                            case XMain.INPUT_RIGHT:
                            case XMain.INPUT_NUM6:
                                if (selectedResource < 15) {
                                    selectedResource++;
                                }
                                if (selectedResource - firstShownResource >= 4) {
                                    firstShownResource++;
                                    return;
                                }
                                return;
                            case XMain.INPUT_OK:
                            case XMain.INPUT_FIRE:
                            case XMain.INPUT_NUM5:
                                // A move starts only when prepareResourceMove finds a requirement
                                // still short of the selected resource with some in stock.
                                // setMoveAmount then sets how many move: needing 4 with 1 placed
                                // and 5 in stock moves 3; with 2 in stock it moves 2.
                                if (prepareResourceMove()) {
                                    if (itemTween != null) {
                                        itemTween = null;
                                    }
                                    itemTween = new Tween(game, tweenTarget[0], tweenTarget[1], tweenStart[0], tweenStart[1], 120);
                                    if (selectedResource != 16) {
                                        setMoveAmount(selectedResource, game.world.resourceStock[selectedResource]);
                                        return;
                                    }
                                    return;
                                }
                                return;
                        }
                        return;
                    }
                case 16:
                    // Logo screen: the same quit-prompt handling as the splash states; any other
                    // key sets select mode 6 when neither flag is up, so update opens the title.
                    if (game.inputPressed == XMain.INPUT_KEY_C) {
                        quitPromptShown = !quitPromptShown;
                        return;
                    }
                    if (game.inputPressed == XMain.INPUT_NONE) {
                        return;
                    }
                    if (quitPromptShown) {
                        if (game.inputPressed == XMain.INPUT_OK || game.inputPressed == XMain.INPUT_NUM5 || game.inputPressed == XMain.INPUT_FIRE) {
                            game.destroy();
                        } else if (game.inputPressed == XMain.INPUT_CANCEL) {
                            quitPromptShown = !quitPromptShown;
                        }
                        return;
                    }
                    if (!inputReady && !busy) {
                        setSelectMode(6);
                        return;
                    }
                    return;
                case 17:
                    switch (game.inputPressed) {
                        case XMain.INPUT_OK:
                        case XMain.INPUT_FIRE:
                        case XMain.INPUT_NUM5:
                            if (game.world.getMappedPhase() != 0) {
                                // Retry: outside Home the energy goes back to savedValue before
                                // the episode screen reopens; cancel returns to the menu.
                                game.world.energy = savedValue;
                            }
                            setState2(9);
                            return;
                        case XMain.INPUT_CANCEL:
                        case XMain.INPUT_KEY_C:
                            returnToMenu();
                            return;
                    }
                    return;
                case 18:
                    switch (game.inputPressed) {
                        case XMain.INPUT_OK:
                        case XMain.INPUT_FIRE:
                        case XMain.INPUT_NUM5:
                            // Only unlocked extras open; the chosen row is tipCursorY / 20 out of
                            // four rows.
                            if (game.world.extrasUnlocked[tipCursorY / 20]) {
                                setState2(19);
                                openTipIndex = tipCursorY / 20;
                                return;
                            }
                            return;
                        case XMain.INPUT_CANCEL:
                        case XMain.INPUT_KEY_C:
                            resetFlags();
                            setSoftKeys(true, false, true, "", backCaption);
                            setSelectMode(4);
                            return;
                        case XMain.INPUT_UP:
                        case XMain.INPUT_NUM2:
                            // UP and DOWN wrap between row 0 and row 3, that is between 0 and 60
                            // pixels.
                            if (tipCursorY > 0) {
                                tipCursorY -= 20;
                            } else {
                                tipCursorY = 60;
                            }
                            BitmapFont.measureText(2, tipTitles[tipCursorY / 20]);
                            BitmapFont.measureText(2, tipTitles[tipCursorY / 20]);
                            return;
                        case XMain.INPUT_DOWN:
                        case XMain.INPUT_NUM8:
                            if (tipCursorY < 60) {
                                tipCursorY += 20;
                            } else {
                                tipCursorY = 0;
                            }
                            BitmapFont.measureText(2, tipTitles[tipCursorY / 20]);
                            BitmapFont.measureText(2, tipTitles[tipCursorY / 20]);
                            return;
                    }
                    return;
                case 19:
                    switch (game.inputPressed) {
                        case XMain.INPUT_CANCEL:
                        case XMain.INPUT_KEY_C:
                            resetFlags();
                            confirming = false;
                            setState2(18);
                            return;
                        case XMain.INPUT_DOWN:
                        case XMain.INPUT_NUM8:
                            // The three pages of an opened extra chain as 19, 20, 201: DOWN goes
                            // forward, UP goes back and cancel returns to the list.
                            setState2(20);
                            return;
                    }
                    return;
                case 20:
                case 201:
                    switch (game.inputPressed) {
                        case XMain.INPUT_CANCEL:
                        case XMain.INPUT_KEY_C:
                            resetFlags();
                            confirming = false;
                            setState2(18);
                            return;
                        case XMain.INPUT_UP:
                        case XMain.INPUT_NUM2:
                            if (state == 20) {
                                setState2(19);
                                return;
                            }
                            if (state == 201) {
                                setState2(20);
                                return;
                            }
                            return;
                        case XMain.INPUT_DOWN:
                        case XMain.INPUT_NUM8:
                            if (state == 20) {
                                setState2(201);
                                return;
                            }
                            return;
                    }
                    return;
                case 10:
                    switch (game.inputPressed) {
                        case XMain.INPUT_OK:
                        case XMain.INPUT_FIRE:
                        case XMain.INPUT_NUM5:
                            // OK starts the stage (25); with the leave question shown it returns
                            // to the menu instead. Cancel toggles the question.
                            if (!levelLeaveQuestionShown) {
                                setState2(25);
                                return;
                            }
                            returnToMenu();
                            return;
                        case XMain.INPUT_CANCEL:
                        case XMain.INPUT_KEY_C:
                            levelLeaveQuestionShown = !levelLeaveQuestionShown;
                            return;
                    }
                    return;
                case 13:
                    switch (game.inputPressed) {
                        case XMain.INPUT_OK:
                        case XMain.INPUT_FIRE:
                        case XMain.INPUT_NUM5:
                            // OK is accepted only after the save in update has cleared
                            // game.running.
                            if (!game.running) {
                                returnToMenu();
                            }
                            break;
                    }
                    game.clearInput();
                    return;
                case 26:
                case 25:
                case 12:
                    return;
                case 23:
                    switch (game.inputPressed) {
                        case XMain.INPUT_OK:
                        case XMain.INPUT_FIRE:
                        case XMain.INPUT_NUM5:
                            // Demo notice: OK opens the main menu, or quits once cancel has turned
                            // the quit question on; cancel toggles that question.
                            if (quitConfirm) {
                                game.destroy();
                                return;
                            }
                            setState2(5);
                            return;
                        case XMain.INPUT_CANCEL:
                        case XMain.INPUT_KEY_C:
                            quitConfirm = !quitConfirm;
                            return;
                    }
                    return;
                case 24:
                    switch (game.inputPressed) {
                        case XMain.INPUT_OK:
                        case XMain.INPUT_FIRE:
                        case XMain.INPUT_NUM5:
                            // Demo over: OK opens the demo link when there is one, and openLink
                            // ends the game; cancel quits at once.
                            if (game.hasDemoUrl) {
                                openLink(game.demoUrlText);
                                return;
                            }
                            return;
                        case XMain.INPUT_CANCEL:
                        case XMain.INPUT_KEY_C:
                            game.destroy();
                            return;
                    }
                    return;
                case 100:
                    switch (game.inputPressed) {
                        case XMain.INPUT_CANCEL:
                        case XMain.INPUT_KEY_C:
                            resetFlags();
                            setSoftKeys(true, false, true, "", backCaption);
                            setSelectMode(4);
                            return;
                    }
                    return;
                case 102:
                    XMain.addDebugInfo(new StringBuffer().append("i:").append(game.inputPressed).toString());
                    switch (game.inputPressed) {
                        case XMain.INPUT_UP:
                        case XMain.INPUT_NUM2:
                            // Name entry: UP and DOWN move the current letter within 'A' to 'Z'
                            // without wrapping, RIGHT commits it (at most two letters) and LEFT
                            // does nothing.
                            if (charCode > 'A') {
                                charCode--;
                                return;
                            }
                            return;
                        case XMain.INPUT_LEFT:
                        case XMain.INPUT_NUM4:
                            return;
                        case XMain.INPUT_RIGHT:
                        case XMain.INPUT_NUM6:
                            if (charCount < 2) {
                                charBuffer[charCount] = charCode;
                                charCount++;
                                return;
                            }
                            return;
                        case XMain.INPUT_DOWN:
                        case XMain.INPUT_NUM8:
                            if (charCode < 'Z') {
                                charCode++;
                                return;
                            }
                            return;
                        case XMain.INPUT_KEY_C:
                        // Clear or cancel takes back the last committed letter, makes it the
                        // current letter again and blanks its slot with a space.
                        case XMain.INPUT_CLR:
                        case XMain.INPUT_CANCEL:
                            XMain.addDebugInfo("clear");
                            if (charCount > 0) {
                                charCount--;
                                charCode = charBuffer[charCount];
                                charBuffer[charCount] = 32;
                                return;
                            }
                            return;
                        case XMain.INPUT_OK:
                        case XMain.INPUT_FIRE:
                        case XMain.INPUT_NUM5:
                            // OK hands the name to update, which commits the current letter as the
                            // last one and finishes the entry.
                            game.running = true;
                            return;
                        default:
                            return;
                    }
                case 99:
                    switch (game.inputPressed) {
                        case XMain.INPUT_OK:
                        case XMain.INPUT_FIRE:
                        case XMain.INPUT_NUM5:
                            resetFlags();
                            setSoftKeys(true, true, true, okLabel, backCaption);
                            setSelectMode(4);
                            backToMainMenu = false;
                            return;
                        case XMain.INPUT_CANCEL:
                        case XMain.INPUT_KEY_C:
                            resumePending = false;
                            leaving = false;
                            resetFlags();
                            setSoftKeys(true, true, true, okLabel, backCaption);
                            setSelectMode(4);
                            backToMainMenu = true;
                            return;
                        case XMain.INPUT_UP:
                        case XMain.INPUT_NUM2:
                            moveUp();
                            game.clearInput();
                            // fromMenu flips with every move because the list has exactly two
                            // rows; update reads it to know which row is chosen.
                            fromMenu = !fromMenu;
                            return;
                        case XMain.INPUT_DOWN:
                        case XMain.INPUT_NUM8:
                            moveDown();
                            game.clearInput();
                            fromMenu = !fromMenu;
                            return;
                    }
                    return;
                // Score display: OK opens name entry; cancel and other keys do nothing.
                case 999:
                    switch (game.inputPressed) {
                        case XMain.INPUT_OK:
                        case XMain.INPUT_FIRE:
                        case XMain.INPUT_NUM5:
                            setState2(102);
                            return;
                        case XMain.INPUT_CANCEL:
                        case XMain.INPUT_KEY_C:
                            break;
                        default:
                            return;
                    }
                    break;
                case 101:
                    switch (game.inputPressed) {
                        case XMain.INPUT_OK:
                        case XMain.INPUT_FIRE:
                        case XMain.INPUT_NUM5:
                            // Challenge intro: OK starts the level through state 26 unless the
                            // exit question is up. Cancel first closes that question; otherwise,
                            // if leaving is allowed, it raises it. OK on the question, and cancel
                            // when leaving is not allowed, fall to the common tail, which hands
                            // over to update and back to the main menu.
                            if (!confirmExit) {
                                setState2(26);
                                return;
                            }
                            break;
                        case XMain.INPUT_CANCEL:
                        case XMain.INPUT_KEY_C:
                            if (confirmExit) {
                                confirmExit = false;
                                return;
                            }
                            if (canExit) {
                                confirmExit = true;
                                return;
                            }
                            break;
                        default:
                            return;
                    }
                    leaving = false;
                    resetFlags();
                    setSoftKeys(true, true, true, okLabel, backCaption);
                    setSelectMode(4);
                    menu.cursorIndex = 0;
                    return;
            }
            return;
        }
        // pause menu
        processPauseInput();
        // processPauseInput has already handled this key. When no sub-screen flag is up, the same
        // key also acts on the base pause menu by row: 0 resumes, 1 opens options, 2 opens help, 3
        // requests a restart and 4 shows about; cancel resumes with the saved music.
        if (!showingSubScreen && !showingAbout && !showingHelp && !showingOptions) {
            switch (game.inputPressed) {
                case XMain.INPUT_OK:
                case XMain.INPUT_FIRE:
                case XMain.INPUT_NUM5:
                    switch (menu.cursorIndex) {
                        case 0:
                            game.paused = false;
                            return;
                        case 1:
                            showingOptions = true;
                            setupMenu();
                            return;
                        case 2:
                            showingHelp = true;
                            openHelp();
                            return;
                        case 3:
                            restartRequested = true;
                            return;
                        case 4:
                            showingAbout = true;
                            return;
                    }
                    return;
                case XMain.INPUT_CANCEL:
                case XMain.INPUT_KEY_C:
                    game.paused = false;
                    resumeMusic();
                    return;
            }
        }
    }

   /**
    * A 164 by 150 text box centred on the view, moved down by textBoxOffsetY; the extras pages and
    * the build-story captions are set into it.
    */
   private void createTextBox() {
      this.textBox = new ScrollableTextList(this.game.view.centerX - 82, this.game.view.centerY - 75 + this.textBoxOffsetY, 164, 150, false);
   }

   /**
    * Options list: the sound toggle, plus a language row only outside the pause menu and when
    * several locales exist. inGame records which of the two menus this is, because selectOption
    * acts differently in each.
    */
   public final void setupMenu() {
      int extraRows = 0;
      if(BitmapFont.localeCount > 1) {
         ++extraRows;
      }

      // The first argument becomes the list's x field, which drawMenu uses as the y position of
      // the first row.
      this.createMenu(this.game.view.centerY - this.marginY, 100, 22, 1, 0, 1, extraRows + 1);
      this.inGame = this.pauseOptionsShown;
      this.menu.addItem(FairiesGame.pickSoundLabel(this.soundOnOffTexts), true);
      if(!this.pauseOptionsShown && BitmapFont.localeCount > 1) {
         this.menu.addItem(FairiesGame.getCommonText(0), true);
      }

   }

   /**
    * Replaces the shared menu that moveUp, moveDown, drawMenu and the label checks in update all
    * read.
    */
   public final void createMenu(int top, int height, int lineHeight, int fontStyle, int font, int selectedFont, int itemCount) {
      if(this.menu != null) {
         this.menu = null;
      }

      // fontStyle and font are ignored: the list always draws in bitmap font style 1 with font 0
      this.menu = new SelectableList(top, height, lineHeight, 1, 0, selectedFont, itemCount);
   }

   /**
    * Loads the object grid for one id, dropping the previous reference first; getMenuData hands it
    * out.
    */
   private void loadDataTable(int objectId) {
      if(this.levelGrid != null) {
         this.levelGrid = null;
      }

      FairiesGame.resources.markObjectNeeded(objectId);
      FairiesGame.resources.reloadNeeded();
      this.levelGrid = FairiesGame.resources.getObjectGrid(objectId);
   }

   public final Object[][][] getMenuData() {
      return this.levelGrid;
   }

   /**
    * Reads menu texts 130 to 216 in a fixed order, one id per step of textId. An increment with no
    * read skips an id, and fields filled from common texts still step past one id each. The order
    * must match the text pack: moving one line shifts every later field. All ids below 217 are
    * released at the end.
    */
   private void loadMenuTexts() {
      XMain.addDebugInfo("loadGameMenuTextRes");

      for(int textId = 130; textId < 217; ++textId) {
         FairiesGame.resources.markTextNeeded(textId);
      }

      FairiesGame.resources.reloadNeeded();
      int textId = 130;
      this.okLabel = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.labelB = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.soundQuestion = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.yesCaption = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.soundNoLabel = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.backCaption = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      // Takes the common text, yet still steps past id 136.
      this.footer = FairiesGame.getCommonText(6);
      ++textId;
      this.helpText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.label = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.continueCaption = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.extra = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.caption2 = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.pressKeyText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.playLabel = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.challengeLabel = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.takeLabel = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.timeUpText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.noEnergyText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.placeNames = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.levelWonText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.cancelText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.soundOnOffTexts = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.retryLabel = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.introLines = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.footText2 = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.subLabels = FairiesGame.resources.getTexts(textId);
      // In demo mode the first part of the version line gets a "DEMO " prefix.
      if(FairiesGame.demoMode) {
         this.subLabels[0] = new StringBuffer().append("DEMO ").append(this.subLabels[0]).toString();
      }

      ++textId;
      this.scoreLabels = FairiesGame.resources.getTexts(textId);
      ++textId;
      ++textId;
      this.creditsText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.codeLabel = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.scoreLabelText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.lines = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.newFieldText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.levelNameB = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.hints = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.houseItemTexts = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.comboLabel = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.foundItemTexts = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.dialogText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.noticeTexts = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.finalLines = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.leaveQuestionLines = this.breakString(FairiesGame.resources.getTexts(textId)[0]);
      ++textId;
      this.levelName = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      // Seven consecutive ids hold the build-story captions of items 1 to 7.
      this.captions = new String[7][];

      for(int index = 0; index < this.captions.length; ++index) {
         this.captions[index] = FairiesGame.resources.getTexts(textId);
         ++textId;
      }

      this.builtText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.menuTitle = FairiesGame.getCommonText(6);
      ++textId;
      this.retryQuestion = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.helpLabel = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.energyNeededTexts = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.itemNames = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.highScoresLabel = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.speakerNames = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.helpTitle = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.lockedLabel = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.tipTitles = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.optionsMenuLabel = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.restartQuestionLines = this.breakString(FairiesGame.resources.getTexts(textId)[0]);
      ++textId;
      this.energyInfoTexts = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.newGameText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.continueText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      ++textId;
      this.extrasLabel = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.levelLabels = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.bodyLines = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.bonusLabel = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.endingLines = this.breakStrings(FairiesGame.resources.getTexts(textId));
      ++textId;
      this.lockedTitle = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      ++textId;
      this.itemLines = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.helpLines = this.breakString(BitmapFont.localeTag);
      ++textId;
      this.pressFireText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.restartText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.quitText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.skipText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.labelX = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.scorePrefix = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.labelY = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.headerText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.altHelp = FairiesGame.resources.getTexts(textId);
      this.quitQuestionLines = this.breakString(FairiesGame.getCommonText(9));
      this.game.portalLabel = FairiesGame.getCommonText(8);

      for(int releaseId = 0; releaseId < 217; ++releaseId) {
         FairiesGame.resources.releaseTexts(releaseId);
      }

      // Each house item's text is split into one or two pages of four wrapped lines;
      // drawHouseItemText and the 14/114 toggle use the page count.
      this.itemLabels = new String[this.houseItemTexts.length][];

      for(int index = 0; index < this.houseItemTexts.length; ++index) {
         this.itemLabels[index] = this.splitInTwo(this.houseItemTexts[index], 4);
      }

      this.versionLine = new StringBuffer().append(this.subLabels[0]).append(this.game.strAppVersion).append(this.subLabels[1]).toString();
   }

   /**
    * Copies 11 rows of the size table into five arrays. Every value but xs is the product of two
    * neighbouring columns, so a row {x, 2, 3, …} gives a speed of 6.
    */
   private void initSizes(short[][] table) {
      this.xs = new int[11];
      this.speeds = new int[11];
      this.heights = new int[11];
      this.widths = new int[11];
      this.ys = new int[11];

      for(int row = 0; row < 11; ++row) {
         this.xs[row] = table[row][0];
         this.speeds[row] = table[row][1] * table[row][2];
         this.heights[row] = table[row][3] * table[row][4];
         this.widths[row] = table[row][5] * table[row][6];
         this.ys[row] = table[row][7] * table[row][8];
      }

   }

   /**
    * Copies the source into an 11 by 4 array; the source may have at most 11 rows, and every row
    * must be as long as row 0, which may hold at most 4 values.
    */
   private void copyShapeMap(short[][] source) {
      this.shapeMap = new short[11][4];

      for(int row = 0; row < source.length; ++row) {
         for(int col = 0; col < source[0].length; ++col) {
            this.shapeMap[row][col] = source[row][col];
         }
      }

   }

   /**
    * Selects the sprite group and frame set for the next paintSprite call that is handed this
    * screen; every sprite draw in this class sets both just before painting.
    */
   private void setMotion(int group, int motion) {
      this.currentSlot = group;
      this.currentMotion = motion;
   }

   /**
    * Tells whether any stage on the current page of the current phase has a creature of type
    * wantedState; only types 0 and 1 are tested, so any other value gives false. Phases -1 and 0
    * give false.
    */
   private boolean hasCellState(int wantedState) {
      boolean found = false;
      if(this.game.world.phase != -1 && this.game.world.phase != 0) {
         int page;
         if(this.game.world.phase == 0) {
            page = 0;
         } else {
            page = this.game.world.sceneIndexes[this.game.world.getMappedPhase()];
         }

         for(int item = 0; item < this.game.world.stageCounts[this.game.world.getMappedPhase()][page]; ++item) {
            if(wantedState == 1) {
               if(this.game.world.getCreatureTypeAt(this.game.world.findRecord(this.game.world.getMappedPhase(), page, item)) == 1) {
                  found = true;
               }
            } else if(wantedState == 0 && this.game.world.getCreatureTypeAt(this.game.world.findRecord(this.game.world.getMappedPhase(), page, item)) == 0) {
               found = true;
            }
         }

         return found;
      } else {
         return false;
      }
   }

   /**
    * Makes a random order of Home's stages: stage numbers 0 to n - 1 are shuffled and each becomes
    * the level id in column 3 of its record. With three stages shuffled to {2, 0, 1}, the list
    * holds the level ids of stages 2, 0 and 1.
    */
   private void shuffleHomeLevelOrder() {
      if(this.homeLevelOrder != null) {
         this.homeLevelOrder = null;
      }

      this.homeLevelOrder = new int[this.game.world.stageCounts[0][0]];
      int[] order = new int[this.homeLevelOrder.length];

      for(int index = 0; index < this.homeLevelOrder.length; ++index) {
         order[index] = index;
      }

      int[] shuffled = this.game.view.shuffle(order);

      for(int index = 0; index < this.homeLevelOrder.length; ++index) {
         this.homeLevelOrder[index] = this.game.world.records[this.game.world.findRecord(0, 0, shuffled[index])][3];
      }

   }

   /**
    * Ten sparkles start within 60 pixels of the centre horizontally and 20 of the bottom edge
    * vertically, each on a random animation frame.
    */
   private void initRandomPositions() {
      this.sparkles = new int[10][3];

      for(int index = 0; index < this.sparkles.length; ++index) {
         int x = this.game.view.randomInRange(this.game.view.centerX - 60, this.game.view.centerX + 60);
         int y = this.game.view.randomInRange(this.game.view.height - 20, this.game.view.height + 20);
         this.sparkles[index] = new int[]{x, y, 0};
         this.sparkles[index][2] = this.game.view.randomInRange(0, 7);
      }

   }

   /**
    * Called when a stage ends. In a challenge it opens the challenge intro 101. Otherwise it
    * carries the energy forward and moves to the next stage; past the last stage the counter stays
    * on the last one and state 12 opens. With 5 stages and hitCount 4, the counter would reach 5,
    * so it is set back to 4.
    */
   public final void advanceStage() {
      if(this.isLocked) {
         this.promptHasTitle = false;
         this.showPrompt = false;
         this.setState2(101);
      } else {
         this.carriedEnergy = this.game.world.energy;
         ++this.game.world.hitCount;
         if(this.game.world.hitCount >= this.game.world.stageCounts[this.game.world.getMappedPhase()][this.game.world.sceneIndex]) {
            this.game.world.hitCount = this.game.world.stageCounts[this.game.world.getMappedPhase()][this.game.world.sceneIndex] - 1;
            this.active = true;
            this.setState2(12);
         } else {
            this.setState2(10);
            this.cursorPos = -1;
         }
         this.game.world.hitCounts[this.game.world.getMappedPhase()] = this.game.world.hitCount;
      }
   }

   /**
    * Moves the cursor to the previous enabled row, wrapping to the last. On a wrap the page start
    * walks back from the end until a page of rowsPerPage enabled rows fits: with 7 rows and 4 per
    * page it stops at 3, showing rows 3 to 6. The row and page are then stored for state 5 to
    * restore.
    */
   private void moveUp() {
      if(this.menu.count <= 4 || this.menu.count > 4 && this.menu.countEnabledItems() != 0) {
         int target = this.menu.cursorIndex;

         wrap:
         {
            if(--target < 0) {
               // wrap to the last item and move the page start back to fill a page
               target = this.menu.count - 1;
               this.menu.pageIndex = this.menu.count - 1;
               int rowsLeft = this.menu.rowsPerPage;
               if(this.menu.count < this.menu.rowsPerPage) {
                  rowsLeft = this.menu.count;
               }

               do {
                  if(rowsLeft <= 1) {
                     break wrap;
                  }

                  if(this.menu.itemEnabled[this.menu.pageIndex]) {
                     --rowsLeft;
                  }

                  --this.menu.pageIndex;
               } while(this.menu.pageIndex >= 0);

               this.menu.pageIndex = 0;
            }
         }

         // Skips disabled rows backwards; at least one row must be enabled or this loop does not
         // end.
         while(!this.menu.itemEnabled[(target + this.menu.count) % this.menu.count]) {
            target = (target - 1 + this.menu.count) % this.menu.count;
         }

         this.menu.cursorIndex = target;
         if(this.menu.cursorIndex < this.menu.pageIndex) {
            this.menu.pageIndex = this.menu.cursorIndex;
         }

         this.cursorMoved = true;
      }

      this.savedPageIndex = this.menu.pageIndex;
      this.phase = this.menu.cursorIndex;
   }

   /**
    * Moves the cursor to the next enabled row, wrapping to the first. A wrap to the first enabled
    * row puts the page there; otherwise the page scrolls by one when the cursor passes its bottom.
    * With 7 rows, 4 per page, page 0 and the cursor going from 3 to 4, there are 4 enabled rows
    * before, 7 from the page and 3 from the cursor, and 7 - 3 + 1 = 5 > 4 scrolls to page 1.
    */
   private void moveDown() {
      if(this.menu.count <= 4 || this.menu.count > 4 && this.menu.countEnabledItems() < this.menu.count - 1) {
         int target = this.menu.cursorIndex;
         ++target;

         // At least one row must be enabled or this loop does not end.
         while(!this.menu.itemEnabled[target % this.menu.count]) {
            ++target;
         }

         this.menu.cursorIndex = target % this.menu.count;
         int enabledBefore = 0;

         for(int index = 0; index < this.menu.cursorIndex; ++index) {
            if(this.menu.itemEnabled[index]) {
               ++enabledBefore;
            }
         }

         if(enabledBefore == 0) {
            this.menu.pageIndex = this.menu.cursorIndex;
         }

         int enabledFromSelection = 0;

         for(int index = this.menu.cursorIndex; index < this.menu.count; ++index) {
            if(this.menu.itemEnabled[index]) {
               ++enabledFromSelection;
            }
         }

         int enabledFromPage = 0;

         for(int index = this.menu.pageIndex; index < this.menu.count; ++index) {
            if(this.menu.itemEnabled[index]) {
               ++enabledFromPage;
            }
         }

         if(enabledBefore >= this.menu.rowsPerPage && enabledFromPage > this.menu.rowsPerPage && enabledFromSelection >= 1 && enabledFromPage - enabledFromSelection + 1 > this.menu.rowsPerPage) {
            ++this.menu.pageIndex;

            while(!this.menu.itemEnabled[this.menu.pageIndex]) {
               ++this.menu.pageIndex;
            }
         }

         this.cursorMoved = true;
      }

      this.savedPageIndex = this.menu.pageIndex;
      this.phase = this.menu.cursorIndex;
   }

   private int selectedIndex() {
      return this.game.world.findCurrentRecord();
   }

   /**
    * Out-of-range indexes, such as phase -1, give an empty name.
    */
   private String placeNameAt(int index) {
      return index >= 0 && index < this.placeNames.length ? this.placeNames[index] : "";
   }

   private String getCurrentPlaceName() {
      return this.placeNameAt(this.game.world.phase);
   }

   public final String getPlaceName(int index) {
      return this.placeNameAt(index);
   }

   /**
    * Sets the stage counter and its saved per-phase copy together, so they cannot drift apart.
    */
   private void setStepIndex(int index) {
      this.game.world.hitCount = index;
      this.game.world.hitCounts[this.game.world.getMappedPhase()] = index;
   }

   /**
    * True when the puzzle is in its state 40; a dialog not yet on its last page is cleared.
    */
   private boolean skipWinDialog() {
      if(this.game.state == 1 && this.game.levelScreen.currentState == 40) {
         if(this.dialogPageIndex != this.dialogPageCount) {
            this.game.world.clearDialogText();
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * True when the puzzle screen is active in its state 40 or 36.
    */
   private boolean isLevelWon() {
      return this.game.state == 1 && (this.game.levelScreen.currentState == 40 || this.game.levelScreen.currentState == 36);
   }

   /**
    * True when game state 3 is active and the play screen is in state 11 or 12.
    */
   private boolean isSceneEndShown() {
      return this.game.state == 3 && (this.game.playScreen.state == 12 || this.game.playScreen.state == 11);
   }

   /**
    * Outside a challenge, reaching the last stage of the scene moves on to the next scene.
    */
   private void checkLastStage() {
      if(!this.isLocked && this.game.world.hitCount >= this.game.world.stageCounts[this.game.world.getMappedPhase()][this.game.world.sceneIndex] - 1) {
         this.advanceScene();
      }

   }

   /**
    * Moves the phase to its next scene and marks the phase finished once past the last: with 3
    * scenes, index 2 becomes 3 and the phase is finished. Phase 0 instead resets its scene to 0
    * and clears the finished mark.
    */
   private void advanceScene() {
      if(this.game.world.phase != 0) {
         this.game.world.sceneIndex++;
         this.game.world.sceneIndexes[this.game.world.getMappedPhase()] = this.game.world.sceneIndex;
         if(this.game.world.sceneIndex >= this.game.world.sceneCounts[this.game.world.getMappedPhase()]) {
            this.game.world.groupFinished[this.game.world.getMappedPhase()] = true;
         }
      } else {
         this.game.world.sceneIndexes[this.game.world.getMappedPhase()] = 0;
         this.game.world.groupFinished[this.game.world.getMappedPhase()] = false;
      }

   }

   /**
    * True from the last stage of the scene on, and never in a challenge.
    */
   public final boolean isAtLastStage() {
      if(!this.isLocked) {
         return this.game.world.hitCount >= this.game.world.stageCounts[this.game.world.getMappedPhase()][this.game.world.sceneIndex] - 1;
      } else {
         return false;
      }
   }

   /**
    * Acts on the main menu row: a chosen portal opens its link; the sound-question row sets its
    * flag and hides the menu; the portal row is marked chosen on the first press and opens on the
    * next; any other row hands over to update.
    */
   private void handleMenuInput() {
      if(this.portalChosen) {
         this.openLink(this.game.portalUrl);
      } else if(this.menu.items[this.menu.cursorIndex].equals(this.soundQuestion)) {
         this.soundQuestionChosen = true;
         this.visible = false;
      } else if(this.game.hasPortal && this.menu.items[this.menu.cursorIndex].equals(this.game.portalLabel)) {
         if(!this.portalChosen) {
            this.portalChosen = true;
         }

         this.visible = true;
      } else {
         this.resetFlags();
         this.setSoftKeys(true, true, true, this.okLabel, this.soundQuestion);
         this.setSelectMode(4);
         this.visible = false;
      }
   }

   /**
    * Clears the chosen phase and event, unpauses the game and puts the map screen in state -1.
    */
   private void resetSelection() {
      this.game.world.phase = -1;
      this.game.world.eventId = -1;
      this.game.paused = false;
      this.game.mapScreen.changeState(-1);
   }

   /**
    * Leaves for game state 888 with drawing on and the completed mark cleared, unlike
    * returnToMenu, which turns drawing off and keeps the mark.
    */
   public final void showIntro() {
      this.game.deleteBuffer();
      this.completed = false;
      this.drawEnabled = true;
      this.game.setState(888);
   }

   public final void openMenu() {
      this.game.deleteBuffer();
      this.completed = false;
      this.restartQuestionShown = false;
      this.game.setState(2);
      this.game.repaintAndWait();
      this.game.mapScreen.changeState(-1);
      this.game.mapScreen.changeState(2);
      this.game.mapScreen.resetSoftKeysOnEntry = false;
      this.game.mapScreen.selectModeOnEntry = false;
   }

   /**
    * Leaves for game state 888 with drawing off; completed is left as it is.
    */
   private void returnToMenu() {
      this.game.deleteBuffer();
      this.drawEnabled = false;
      this.game.setState(888);
   }

   /**
    * Saves unless the game was completed, then opens the map screen, switching it to -1 and then
    * to 0.
    */
   public final void leaveGame() {
      this.game.deleteBuffer();
      this.restartQuestionShown = false;
      if(!this.completed) {
         this.saveGame();
      }

      this.game.setState(2);
      this.game.mapScreen.changeState(-1);
      this.game.mapScreen.changeState(0);
      this.game.repaintAndWait();
      this.game.mapScreen.resetSoftKeysOnEntry = false;
      this.game.mapScreen.selectModeOnEntry = false;
   }

   /**
    * Track 8 for mapped phases 3, 7, 8, 9 and 10 outside a challenge, track 5 otherwise.
    */
   public final int getLevelMusicTrack() {
      return !this.isLocked && (this.game.world.getMappedPhase() == 8 || this.game.world.getMappedPhase() == 9 || this.game.world.getMappedPhase() == 10 || this.game.world.getMappedPhase() == 7 || this.game.world.getMappedPhase() == 3)?8:5;
   }

   /**
    * Two notice lines. The first joins text parts 0 to 2 with the cost 25 and the current energy,
    * with no space before part 2: with 12 energy it reads part0 25 part1 12part2. The second line
    * is part 3.
    */
   private String[] buildInfoLines() {
      String infoLine = new StringBuffer().append(this.energyInfoTexts[0]).append(" ").append(25).append(" ").append(this.energyInfoTexts[1]).append(" ").append(this.game.world.energy).append(this.energyInfoTexts[2]).toString();
      return new String[]{infoLine, this.energyInfoTexts[3]};
   }

    /**
     * Copies the cost pairs of the selected item, leaving out the first pair: item 4 gives {0,6},
     * {2,4}, {4,1}, {5,2} and {11,1}.
     */
    private void buildRequiredItems() {
        if (requiredItems != null) {
            requiredItems = null;
        }
        requiredItems = new int[houseItemCosts[itemIndex].length - 1][2];
        for (int i = 0; i < requiredItems.length; ++i) {
            requiredItems[i][0] = houseItemCosts[itemIndex][i + 1][0];
            requiredItems[i][1] = houseItemCosts[itemIndex][i + 1][1];
        }
    }

    /**
     * Lists built or offered items in ascending order; with none the list is {0}, so the house
     * always has a selection. Built item 1 and offered item 4 give {1, 4}.
     */
    private void buildChoiceOrder() {
        if (choiceOrder != null) {
            choiceOrder = null;
        }
        int shownCount = 0;
        for (int item = 0; item < 8; ++item) {
            if (!game.world.houseItemsBuilt[item] && !game.world.houseItemsOffered[item]) continue;
            ++shownCount;
        }
        int pos = 0;
        if (shownCount == 0) {
            choiceOrder = new int[1];
            choiceOrder[0] = 0;
            return;
        }
        choiceOrder = new int[shownCount];
        for (int item = 0; item < 8; ++item) {
            if (!game.world.houseItemsBuilt[item] && !game.world.houseItemsOffered[item]) continue;
            choiceOrder[pos] = item;
            ++pos;
        }
    }

    /**
     * Sets itemsToMove to the smaller of what the item still lacks of this resource and what is
     * available; a resource the item does not require gives 0.
     */
    private void setMoveAmount(int resource, int available) {
        for (int i = 0; i < requiredItems.length; ++i) {
            if (requiredItems[i][0] != resource) continue;
            int missing = requiredItems[i][1] - game.world.houseItemResources[resource];
            itemsToMove = missing < available ? missing : available;
            return;
        }
        itemsToMove = 0;
    }

    /**
     * True when each requirement is met; an empty list counts as met.
     */
    private boolean requiredItemsPlaced() {
        for (int i = 0; i < requiredItems.length; ++i) {
            if (game.world.houseItemResources[requiredItems[i][0]] >= requiredItems[i][1]) continue;
            return false;
        }
        return true;
    }

    /**
     * Pays for a build; the house only opens the build screen when energy is 25 or more.
     */
    private void spendBuildEnergy() {
        game.world.energy -= 25;
    }

    /**
     * Prepares the flying icon for the selected resource and refuses while a move is running. It
     * finds the first requirement for that resource that is still short while the stock is above
     * 0, setting the start at the stock slot and the end at the requirement slot; with three
     * requirements the slots lie at -30, 0 and +30 from the centre.
     */
    private boolean prepareResourceMove() {
        if (this.itemTween != null && !this.itemTween.isFinished()) {
            return false;
        }
        for (int i = 0; i < requiredItems.length; ++i) {
            if (selectedResource != requiredItems[i][0] || game.world.houseItemResources[requiredItems[i][0]] >= requiredItems[i][1] || game.world.resourceStock[selectedResource] <= 0) continue;
            // Stock slots sit 30 pixels apart from centerX - 45, counted from the first shown
            // resource.
            tweenStart[0] = game.view.centerX - 45 + (selectedResource - firstShownResource) * 30;
            tweenStart[1] = game.view.centerY + 59;
            tweenTarget[0] = game.view.centerX - (requiredItems.length - 1) * 30 / 2 + i * 30;
            tweenTarget[1] = game.view.centerY - 65;
            movingItem = selectedResource;
            return true;
        }
        return false;
    }

    public final void drawCenteredFrame(Graphics graphics, int centerX, int y) {
        drawFrameBox(graphics, centerX - screenWidth / 2, y, screenWidth, 35);
    }

    /**
     * Full-width frame centred on centerY, one glyph advance of font 0 plus 35 pixels high.
     */
    public final void drawTallCenteredFrame(Graphics graphics, int centerX, int centerY) {
        drawFrameBox(graphics, centerX - screenWidth / 2, centerY - BitmapFont.getGlyphAdvance(0) / 2, screenWidth, BitmapFont.getGlyphAdvance(0) + 35);
    }

    /**
     * Draws the requirements on two frames out of every four (frameCounter % 4 below 2), always
     * dimmed.
     */
    private void drawRequiredItemsBlinking(Graphics graphics) {
        int left = -((requiredItems.length - 1) * 30) / 2;
        if (game.frameCounter % 4 < 2) {
            for (int i = 0; i < requiredItems.length; ++i) {
                drawResourceDim(graphics, requiredItems[i][0], game.view.centerX + left + i * 30, game.view.centerY - 65);
                String countText = game.world.houseItemResources[requiredItems[i][0]] + "/" + requiredItems[i][1];
                GraphicsUtil.drawText(graphics, countText, game.view.centerX + left + i * 30 - BitmapFont.measureText(2, countText) / 2, game.view.centerY - 65 + 14, XMain.LEFT_TOP, 2);
            }
        }
    }

    /**
     * Draws each requirement full when met and dimmed otherwise, with a placed/needed count such
     * as 1/4 beneath. Slots are 30 apart and centred: with three, at -30, 0 and +30.
     */
    private void drawRequiredItems(Graphics graphics) {
        int left = -((requiredItems.length - 1) * 30) / 2;
        for (int i = 0; i < requiredItems.length; ++i) {
            if (game.world.houseItemResources[requiredItems[i][0]] >= requiredItems[i][1]) {
                drawResource(graphics, requiredItems[i][0], game.view.centerX + left + i * 30, game.view.centerY - 65);
            } else {
                drawResourceDim(graphics, requiredItems[i][0], game.view.centerX + left + i * 30, game.view.centerY - 65);
            }
            String countText = game.world.houseItemResources[requiredItems[i][0]] + "/" + requiredItems[i][1];
            GraphicsUtil.drawText(graphics, countText, game.view.centerX + left + i * 30 - BitmapFont.measureText(2, countText) / 2, game.view.centerY - 65 + 14, XMain.LEFT_TOP, 2);
        }
    }

    /**
     * Draws the four visible stock slots, dimmed when empty, with the stock count beneath each.
     */
    private void drawResourceStock(Graphics graphics) {
        for (int resource = 0; resource < 16; ++resource) {
            if (resource >= firstShownResource && resource < firstShownResource + 4) {
                if (game.world.resourceStock[resource] > 0) {
                    drawResource(graphics, resource, game.view.centerX - 45 + (resource - firstShownResource) * 30, game.view.centerY + 59);
                } else {
                    drawResourceDim(graphics, resource, game.view.centerX - 45 + (resource - firstShownResource) * 30, game.view.centerY + 59);
                }
                GraphicsUtil.drawText(graphics, "" + game.world.resourceStock[resource], game.view.centerX - 45 + (resource - firstShownResource) * 30 - BitmapFont.measureText(2, "" + game.world.resourceStock[resource]) / 2, game.view.centerY + 59 + 14, XMain.LEFT_TOP, 2);
            }
        }
    }

    /**
     * Group 14 draws a full resource icon; drawResourceDim below uses group 17 for the dimmed one.
     */
    public final void drawResource(Graphics graphics, int resource, int x, int y) {
        setMotion(14, resource);
        FairiesGame.resources.paintSprite(graphics, 3, this, 0, x, y);
    }

    private void drawResourceDim(Graphics graphics, int resource, int x, int y) {
        setMotion(17, resource);
        FairiesGame.resources.paintSprite(graphics, 3, this, 0, x, y);
    }

    /**
     * House text box: the HUD first, then the open energy-notice page; otherwise, for a built or
     * offered item, either the energy-needed text (offered with under 25 energy) or the item's
     * page for state 14 or 114, with an arrow when a second page exists.
     */
    private void drawHouseItemText(Graphics graphics) {
        drawHud(graphics);
        if (!energyInfoShown) {
            if (game.world.houseItemsOffered[itemIndex] || game.world.houseItemsBuilt[itemIndex]) {
                if (game.world.energy < 25 && !game.world.houseItemsBuilt[itemIndex]) {
                    setButtonText(energyNeededTexts[itemIndex]);
                    dialogBox.paintDefault(graphics, XMain.LEFT_TOP);
                    return;
                }
                if (state == 14) {
                    setButtonText(itemLabels[itemIndex][0]);
                    if (itemLabels[itemIndex].length > 1) {
                        drawNextPageArrow(graphics);
                    }
                } else if (itemLabels[itemIndex].length > 1) {
                    setButtonText(itemLabels[itemIndex][1]);
                    if (itemLabels[itemIndex].length > 1) {
                        drawNextPageArrow(graphics);
                    }
                } else {
                    setButtonText(itemLabels[itemIndex][0]);
                }
                dialogBox.paintDefault(graphics, XMain.LEFT_TOP);
                return;
            }
        } else {
            setButtonText(buildInfoLines()[energyInfoLine]);
            dialogBox.paintDefault(graphics, XMain.LEFT_TOP);
            drawFooterText(graphics);
        }
    }

    /**
     * Built items use the current animation frame of group 13; dimmed items below use frame 0 of
     * group 16.
     */
    private void drawHouseItem(Graphics graphics, int item, int x, int y) {
        setMotion(13, item);
        FairiesGame.resources.paintSprite(graphics, 3, this, game.currentFrame(3, this), x, y);
    }

    private void drawHouseItems(Graphics graphics) {
        for (int item = 0; item < 8; ++item) {
            if (game.world.houseItemsBuilt[item]) {
                drawHouseItem(graphics, item, game.view.centerX + offsets[item][0], game.view.centerY + offsets[item][1]);
                continue;
            }
            if (!game.world.houseItemsOffered[item]) continue;
            drawHouseItemDim(graphics, item, game.view.centerX + offsets[item][0], game.view.centerY + offsets[item][1]);
        }
    }

    private void drawHouseItemDim(Graphics graphics, int item, int x, int y) {
        setMotion(16, item);
        FairiesGame.resources.paintSprite(graphics, 3, this, 0, x, y);
    }

    private void drawCursor(Graphics graphics) {
        drawSelectIcon(graphics, game.view.centerX + offsets[itemIndex][0], game.view.centerY + offsets[itemIndex][1], true);
    }

    /**
     * Centres the lines vertically: top is centerY minus half the block. With a glyph advance of
     * 10 the row step is 13, and three lines start 13 + 6 = 19 above the centre.
     */
    private void drawLines(Graphics graphics, String[] lines) {
        int top = game.view.centerY - (lines.length / 2 * (BitmapFont.getGlyphAdvance(2) + 3) + lines.length % 2 * (BitmapFont.getGlyphAdvance(2) + 3) / 2);
        for (int i = 0; i < lines.length; ++i) {
            GraphicsUtil.drawText(graphics, lines[i], game.view.centerX - BitmapFont.measureText(2, lines[i]) / 2, top + i * (BitmapFont.getGlyphAdvance(2) + 3), XMain.LEFT_TOP, 2);
        }
    }

    /**
     * Text wider than the screen is split with breakStringTo and only its first two lines are
     * drawn, each centred; narrower text is drawn centred on one line.
     */
    private void drawWrappedText(Graphics graphics, String text, int y) {
        if (BitmapFont.measureText(0, text) > XMain.getInstance().width) {
            String[] lines = breakStringTo(XMain.getInstance().width, text, 0);
            GraphicsUtil.drawText(graphics, lines[0], (XMain.getInstance().width - BitmapFont.measureText(0, lines[0])) / 2, y, XMain.LEFT_TOP, 0);
            GraphicsUtil.drawText(graphics, lines[1], (XMain.getInstance().width - BitmapFont.measureText(0, lines[1])) / 2, y + BitmapFont.getGlyphAdvance(0) + 5, XMain.LEFT_TOP, 0);
            return;
        }
        GraphicsUtil.drawText(graphics, text, game.view.centerX - BitmapFont.measureText(0, text) / 2, y, XMain.LEFT_TOP, 0);
    }

    /**
     * Draws at the fixed y of 77, centred horizontally.
     */
    private void drawCenteredText(Graphics graphics, String text, int i1) {
        GraphicsUtil.drawText(graphics, text, game.view.centerX - BitmapFont.measureText(2, text) / 2, 77, XMain.LEFT_TOP, 2);
    }

    /**
     * One label-and-value row at y = centerY + 10 + row * 20, with an icon left of the label and
     * the value to the right.
     */
    private void drawRow(Graphics graphics, String label, int value, int i2, int frame, int i4, int row) {
        int rowY = game.view.centerY - 20 + 10 + row * 20 + 20;
        String labelText = "" + label + ":";
        String valueText = "" + value;
        setMotion(7, frame);
        FairiesGame.resources.paintSprite(graphics, 3, this, 0, game.view.centerX - 60 - 25, rowY - 13);
        GraphicsUtil.drawText(graphics, labelText, game.view.centerX - 60 - 35 + 30, rowY - BitmapFont.getGlyphAdvance(2) / 2, XMain.LEFT_TOP, 2);
        GraphicsUtil.drawText(graphics, valueText, game.view.centerX + 38 + 10, rowY - BitmapFont.getGlyphAdvance(0) / 2 - 4, XMain.LEFT_TOP, 0);
    }

    private void drawDot(Graphics graphics, int y, boolean animated) {
        if (animated) {
            game.levelScreen.drawStep(graphics, game.view.centerX, y);
            return;
        }
        game.levelScreen.drawToolIcon(graphics, game.view.centerX, y, 5);
    }

    /**
     * One icon per scene, 28 apart and centred: with four scenes the first is at centerX - 42.
     * Past scenes use icon 4, later ones icon 1, and the current one either animates or uses icon
     * 5.
     */
    private void drawDots(Graphics graphics, int y, boolean animateCurrent) {
        for (int scene = 0; scene < game.world.sceneCounts[game.world.getMappedPhase()]; ++scene) {
            if (scene < game.world.sceneIndex) {
                game.levelScreen.drawToolIcon(graphics, game.view.centerX - (game.world.sceneCounts[game.world.getMappedPhase()] - 1) * 28 / 2 + scene * 28, y, 4);
                continue;
            }
            if (scene == game.world.sceneIndex) {
                if (animateCurrent) {
                    game.levelScreen.drawStep(graphics, game.view.centerX - (game.world.sceneCounts[game.world.getMappedPhase()] - 1) * 28 / 2 + scene * 28, y);
                    continue;
                }
                game.levelScreen.drawToolIcon(graphics, game.view.centerX - (game.world.sceneCounts[game.world.getMappedPhase()] - 1) * 28 / 2 + scene * 28, y, 5);
                continue;
            }
            game.levelScreen.drawToolIcon(graphics, game.view.centerX - (game.world.sceneCounts[game.world.getMappedPhase()] - 1) * 28 / 2 + scene * 28, y, 1);
        }
    }

    /**
     * Help list with arrows: down only at the top, both in between, up only at the end. The down
     * arrow sits lower for the ru locale.
     */
    private void drawHelpScreen(Graphics graphics) {
        drawWrappedText(graphics, helpTitle, 5);
        listView.paintDefault(graphics, XMain.LEFT_TOP);
        int downArrowGap = 10;
        if (BitmapFont.locales[BitmapFont.localeIndex].toLowerCase().equals("ru")) {
            downArrowGap = 17;
        }
        if (menuScroll == 0) {
            setMotion(4, 1);
            FairiesGame.resources.paintSprite(graphics, 3, this, 0, game.view.centerX, game.view.centerY + helpListHeight / 2 + downArrowGap);
            return;
        }
        if (menuScroll < listView.getMaxScrollIndex()) {
            setMotion(4, 0);
            FairiesGame.resources.paintSprite(graphics, 3, this, 0, game.view.centerX, game.view.centerY - helpListHeight / 2 - 15);
            setMotion(4, 1);
            FairiesGame.resources.paintSprite(graphics, 3, this, 0, game.view.centerX, game.view.centerY + helpListHeight / 2 + downArrowGap);
            return;
        }
        setMotion(4, 0);
        FairiesGame.resources.paintSprite(graphics, 3, this, 0, game.view.centerX, game.view.centerY - helpListHeight / 2 - 15);
    }

    /**
     * Soft-key text, raised 4 pixels for the ru locale.
     */
    private static void drawCenteredLabel(Graphics graphics, String text, int centerX, int y) {
        int adjustY = 0;
        if (BitmapFont.locales[BitmapFont.localeIndex].toLowerCase().equals("ru")) {
            adjustY = -4;
        }
        GraphicsUtil.drawText(graphics, text, centerX - BitmapFont.measureText(2, text) / 2, y + adjustY, XMain.LEFT_TOP, 2);
    }

    /**
     * Ends a loading state: drops the loading background, clears the key and calls
     * openPauseMenuIfInterrupted.
     */
    public final void finishLoading() {
        game.loadingBackground = null;
        game.clearInput();
        game.openPauseMenuIfInterrupted();
    }

    /**
     * Loads the loading background on first use; finishLoading drops it again.
     */
    public final void drawLoading(Graphics graphics) {
        game.paintBackground(graphics);
        if (game.loadingBackground == null) {
            game.loadingBackground = GraphicsUtil.loadImage("/loadingBG.png");
        }
        game.view.setClipToScreen(graphics);
        graphics.drawImage(game.loadingBackground, game.view.centerX - game.loadingBackground.getWidth() / 2, game.view.centerY - game.loadingBackground.getHeight() / 2, XMain.LEFT_TOP);
        XMain.paintLoading(graphics);
    }

    private void drawImageCentered(Graphics graphics, Image image) {
        game.view.setClipToScreen(graphics);
        graphics.drawImage(image, game.view.centerX - image.getWidth() / 2, game.view.centerY - image.getHeight() / 2, XMain.LEFT_TOP);
    }

    /**
     * Reloads the title image when a state change has dropped it.
     */
    private void drawTitleImage(Graphics graphics) {
        game.view.setClipToScreen(graphics);
        if (titleImage == null) {
            loadTitleImage();
        }
        graphics.drawImage(titleImage, game.view.centerX - titleImage.getWidth() / 2, -9, XMain.LEFT_TOP);
    }

    /**
     * Draws up to rowsPerPage enabled rows from pageIndex, centred; disabled rows take no space.
     * The colour is the list's fontSize field, or its width field for the cursor row; fontStyle 0
     * sets it on the Graphics, other styles pass it to drawText.
     */
    private void drawMenu(Graphics graphics) {
        SelectableList list = menu;
        int centerX = game.view.centerX;
        int y = list.x;
        int row = 0;
        int index = list.pageIndex;
        while (index < list.count && row < list.rowsPerPage && row < list.count) {
            if (list.itemEnabled[index]) {
                int color = list.fontSize;
                if (index == list.cursorIndex) {
                    color = list.width;
                }
                if (list.fontStyle == 0) {
                    graphics.setColor(color);
                    GraphicsUtil.drawText(graphics, list.items[index], centerX, y, 1, -1);
                } else {
                    GraphicsUtil.drawText(graphics, list.items[index], centerX, y, 1, color);
                }
                y += list.lineHeight;
                ++row;
            }
            ++index;
        }
    }

    private void drawMenuFrames(Graphics graphics) {
        for (int i = 0; i < frames.length; ++i) {
            graphics.drawImage(frames[i], XMain.getInstance().width - frames[i].getWidth() >> 1, menu.x + menu.lineHeight * i, 0);
        }
    }

    private void drawScrollArrows(Graphics graphics) {
        if (menu.pageIndex > 0) {
            setMotion(4, 0);
            FairiesGame.resources.paintSprite(graphics, 3, this, 0, game.view.centerX, game.view.centerY - margin + 2);
        }
        if (menu.pageIndex < menu.count - menu.rowsPerPage) {
            setMotion(4, 1);
            FairiesGame.resources.paintSprite(graphics, 3, this, 0, game.view.centerX, game.view.centerY - margin + 90 - 2);
        }
    }

    /**
     * The row comes from countEnabledItems() minus the page start, times the line height, plus
     * half a glyph and the list's top.
     */
    private int getMenuCursorY() {
        int rowOffset = (menu.countEnabledItems() - menu.pageIndex) * menu.lineHeight;
        return rowOffset + BitmapFont.getGlyphAdvance(0) / 2 + menu.x + 2;
    }

    /**
     * In the language list a full-width bar marks the row. needsRedraw selects the cursor's second
     * motion for one frame.
     */
    private void drawMenuCursor(Graphics graphics) {
        if (state == 28) {
            graphics.setColor(464431);
            graphics.fillRect(0, getMenuCursorY() - 6, XMain.getInstance().width, BitmapFont.getGlyphAdvance(0));
        }
        if (needsRedraw) {
            setMotion(5, 1);
            needsRedraw = false;
        } else {
            setMotion(5, 0);
        }
        FairiesGame.resources.paintSprite(graphics, 3, this, game.currentFrame(3, this), game.view.centerX - BitmapFont.measureText(0, menu.items[menu.countEnabledItems()]) / 2, getMenuCursorY());
    }

    /**
     * A box with a one-pixel border in a darker colour around the fill.
     */
    private void drawFrameBox(Graphics graphics, int x, int y, int width, int height) {
        game.view.fillRect(graphics, 1212160, x - 1, y - 1, width + 2, height + 2);
        game.view.fillRect(graphics, 3801165, x, y, width, height);
    }

    /**
     * Four rows 20 pixels apart; locked extras show the locked label in place of their title.
     */
    private void drawTipLabels(Graphics graphics) {
        for (int i = 0; i < tipTitles.length; ++i) {
            if (game.world.extrasUnlocked[i]) {
                GraphicsUtil.drawText(graphics, tipTitles[i], game.view.centerX - BitmapFont.measureText(2, tipTitles[i]) / 2, game.view.centerY - BitmapFont.getGlyphAdvance(2) + i * 20 - 23, XMain.LEFT_TOP, 2);
                continue;
            }
            GraphicsUtil.drawText(graphics, lockedLabel, game.view.centerX - BitmapFont.measureText(2, lockedLabel) / 2, game.view.centerY - BitmapFont.getGlyphAdvance(2) + i * 20 - 23, XMain.LEFT_TOP, 2);
        }
    }

    /**
     * Modes 1, 2 and 3 make the screen busy and any other mode ready; inputReady is always the
     * opposite of busy. Menu entry uses 2, and handing over to update uses 4.
     */
    public final void setSelectMode(int mode) {
        if (mode == 1 || mode == 3 || mode == 2) {
            busy = true;
        } else {
            busy = false;
        }
        inputReady = !busy;
    }

    /**
     * busy2 is set as given and fullscreen as its opposite. The two soft keys' visibility and
     * labels are stored for drawSoftKeys.
     */
    public final void setSoftKeys(boolean secondBusy, boolean showLeft, boolean showRight, String leftLabel, String rightLabel) {
        this.busy2 = secondBusy;
        fullscreen = !busy2;
        if (softKeyShown != null) {
            softKeyShown = null;
            softKeyLabels = null;
        }
        softKeyShown = new boolean[2];
        softKeyLabels = new String[2];
        softKeyShown[0] = showLeft;
        softKeyShown[1] = showRight;
        softKeyLabels[0] = leftLabel;
        softKeyLabels[1] = rightLabel;
    }

    public final void drawSoftKeysOutsideDialog(Graphics graphics) {
        if (this.game.world.isDialogOpen()) return;
        drawLabels(graphics, this.softKeyShown[0], this.softKeyShown[1], this.softKeyLabels[0], this.softKeyLabels[1]);
    }

    /**
     * Soft keys are hidden while the world is ready and the game runs unpaused; drawLabelsIfReady
     * draws in exactly that case, in game states 1 and 2 only.
     */
    public final void drawLabels(Graphics graphics, boolean leftGuide, boolean rightGuide, String leftLabel, String rightLabel) {
        if (game.world.isReady && !game.paused) return;
        drawLabelPair(graphics, leftGuide, rightGuide, leftLabel, rightLabel);
    }

    public final void drawLabelsIfReady(Graphics graphics) {
        if (!game.world.isReady || game.paused) {
            return;
        }
        if (game.state != 2 && game.state != 1) {
            return;
        }
        drawLabelPair(graphics, false, true, "", footer);
    }

    /**
     * The left label is centred half its width plus softKeyMarginX from the left edge, the right
     * label likewise from the right, both offset up from the bottom.
     */
    private void drawLabelPair(Graphics graphics, boolean drawLeftGuide, boolean drawRightGuide, String leftLabel, String rightLabel) {
        if (drawLeftGuide) {
            drawCenteredLabel(graphics, leftLabel, BitmapFont.measureText(2, leftLabel) / 2 + softKeyMarginX, game.view.height + leftLabelOffsetY);
        }
        if (drawRightGuide) {
            drawCenteredLabel(graphics, rightLabel, game.view.width - (BitmapFont.measureText(2, rightLabel) / 2 + softKeyMarginX), game.view.height + rightLabelOffsetY);
        }
    }

    /**
     * Clears all four hand-over flags, so update acts on no menu row until setSelectMode is called
     * again.
     */
    public final void resetFlags() {
        clearBusy();
        busy = false;
        inputReady = false;
    }

    private void clearBusy() {
        busy2 = false;
        fullscreen = false;
    }

    private void drawBuiltMessage(Graphics graphics) {
        drawLines(graphics, breakStringTo(XMain.getInstance().width, builtText, 2));
    }

    /**
     * A 21-pixel square behind an icon; centred boxes shift 10 pixels up and left.
     */
    private void fillIconBox(Graphics graphics, int x, int y, boolean centered) {
        if (centered) {
            game.view.fillRect(graphics, 6129063, x - 2 - 10, y - 2 - 10, 21, 21);
            return;
        }
        game.view.fillRect(graphics, 6129063, x - 2, y - 2, 21, 21);
    }

    public final void drawButton(Graphics graphics, int frame, int x, int y, boolean boxed) {
        setMotion(7, frame);
        FairiesGame.resources.paintSprite(graphics, 3, this, 0, x, y);

        if (boxed) {
            fillIconBox(graphics, x, y, false);
        }
    }

    /**
     * A 20-pixel outline, in a lighter colour when highlighted.
     */
    public final void drawSelectIcon(Graphics graphics, int x, int y, boolean highlight) {
        game.view.setClipToScreen(graphics);
        if (highlight) {
            game.view.drawRect(graphics, 8585407, x - 1, y - 1, 20, 20);
            return;
        }
        game.view.drawRect(graphics, 7237230, x - 1, y - 1, 20, 20);
    }

    public static void drawNumber(Graphics graphics, int x, int y, int value) {
        GraphicsUtil.drawText(graphics, "" + value, x + 12, y + 4, XMain.LEFT_TOP, 2);
    }

    /**
     * Opens the chapter dialog text for the world phase; phase 3 and unlisted phases open none, 7
     * and 9 share one text, as do 8 and 10.
     */
    public final void showLevelDialog() {
        switch (game.world.phase) {
            case 0:
                game.world.showDialogText(32);
                return;
            case 2:
                game.world.showDialogText(13);
                return;
            case 1:
                game.world.showDialogText(54);
                return;
            case 4:
                game.world.showDialogText(68);
                return;
            case 5:
                game.world.showDialogText(107);
                return;
            case 6:
                game.world.showDialogText(42);
                return;
            case 9:
                game.world.showDialogText(121);
                return;
            case 10:
                game.world.showDialogText(122);
                return;
            case 7:
                game.world.showDialogText(121);
                return;
            case 8:
                game.world.showDialogText(122);
                return;
        }
    }

    /**
     * Wraps each page to the dialog box width and joins its lines with '/', replacing the entries
     * of the given array, then starts typing at page 0.
     */
    public final void setDialogPages(String[] pages) {
        if (dialogPages != null) {
            dialogPages = null;
        }

        dialogPages = pages;
        StringBuffer result = new StringBuffer("");

        for (int i = 0; i < dialogPages.length; ++i) {
            String[] currentLines = GraphicsUtil.splitWords(dialogPages[i], 158 - dialogBox.paddingLeft - dialogBox.paddingRight, 2, true);

            for (int j = 0; j < currentLines.length; ++j) {
                result = result.append(currentLines[j]).append("/");
            }

            dialogPages[i] = result.toString();
            result = result.delete(0, result.length());
        }

        lastPageReached = false;
        dialogPageIndex = 0;
        dialogPageCount = pages.length;
        resetText();
    }

    /**
     * Loads the page at dialogPageIndex for typing, together with its speaker codes from the table
     * of the current text id.
     */
    private void resetText() {
        shownChars = 0;
        pageShown = false;

        pageText = dialogPages[dialogPageIndex];  // текст
        pageTextLength = pageText.length();  // количество букв
        subLine = "";

        pageSpeaker = speakerCodes[game.world.dialogTextId][dialogPageIndex];  // кадры анимации помощника
    }

    /**
     * Shows the rest of the current page at once and steps the index to the next page. shownChars
     * stops one short of the length, which leaves off the trailing '/' that setDialogPages adds.
     * Past the last page the index stays on it and the dialog is done.
     */
    private void advanceText() {
        shownChars = pageTextLength - 1;
        pageShown = true;
        dialogPageIndex++;

        if (dialogPageIndex >= dialogPageCount) {
            dialogPageIndex = dialogPageCount - 1;
            lastPageReached = true;
        }
    }

    /**
     * One key press: a page still typing is completed, and a completed page gives way to the next.
     * With three pages the presses go: complete 0, show 1, complete 1, show 2, complete 2 and
     * finish.
     */
    public final void updateText() {
        if (!lastPageReached) {
            if (pageShown) {
                resetText();
            } else {
                advanceText();
            }
        }
    }

    public final boolean isTextDone() {
        return lastPageReached;
    }

    public final void setButtonText(String value) {
        if (value == null || value.length() == 0) {
            dialogBox.setText("", 0, 2);
            return;
        }

        dialogBox.setText(value, 0, 2);
    }

    /**
     * Paints the dialog and types three more characters per call, so typing speed follows the
     * paint rate. subLine is cut before the step, and advanceText pulls shownChars back below the
     * length, so the substring stays in range. Speaker code [1] picks the pose group and code [0]
     * the speaker's frame, side and name; with either at -1 no speaker is drawn.
     */
    public final void drawTypewriter(Graphics graphics) {
        if (game.paused) {
            return;
        }

        subLine = pageText.substring(0, shownChars);

        if (!lastPageReached && !pageShown) {
            shownChars += 3;
            if (shownChars >= pageTextLength) {
                advanceText();
            }
        }

        setButtonText(subLine);
        drawFrameBox(graphics);

        int phase = pageSpeaker[1];
        int dir = pageSpeaker[0];
        int frameState;
        switch (phase) {
            case 0:
                frameState = 9;
                break;
            case 1:
                frameState = 11;
                break;
            case 2:
                frameState = 12;
                break;
            default:
                frameState = 9;
                break;
        }

        int frameIndex;
        switch (dir) {
            case 0:
                frameIndex = 3;
                break;
            case 1:
                frameIndex = 2;
                break;
            case 2:
                frameIndex = 5;
                break;
            case 3:
                frameIndex = 6;
                break;
            case 4:
                frameIndex = 1;
                break;
            case 5:
                frameIndex = 4;
                break;
            case 6:
                frameIndex = 0;
                break;
            case 7:
                frameIndex = 8;
                break;
            case 8:
                frameIndex = 7;
                break;
            case 9:
                frameIndex = 9;
                break;
            case 10:
                frameIndex = 10;
                break;
            default:
                frameIndex = 3;
                break;
        }

        // While the page is still typing, group 10 replaces the chosen pose group.
        if (phase != -1 && dir != -1) {
            if (!pageShown) {
                frameState = 10;
            }

            setMotion(frameState, frameIndex);

            int buttonY = game.view.height - 76;
            int buttonX;
            // Speaker 0 stands on the left, every other speaker on the right.
            if (dir == 0) {
                buttonX = game.view.centerX - 72;
            } else {
                buttonX = game.view.centerX + 76;
            }

            if (dir != 0) {
                nameOffsetX = -30;
                nameBoxOffsetX = -25;
            } else {
                nameOffsetX = 23;
                nameBoxOffsetX = 23;
            }

            FairiesGame.resources.paintSprite(graphics, 3, this, 0, buttonX + (dir == 0 ? 15 : -15), buttonY - 13);

            int textWidth = BitmapFont.measureText(2, speakerNames[dir]);

            int wrapAmount = 0;
            int forcedOffset = 0;
            int fixedButtonWidth = 76;

            // Names wider than 76 pixels widen the name box by the excess plus a small margin; on
            // the right side the box is also shifted left by about the same amount.
            if (textWidth > fixedButtonWidth) {
                if (dir != 0) {
                    wrapAmount = fixedButtonWidth - textWidth - 4;
                    forcedOffset = textWidth - fixedButtonWidth + 2;
                } else {
                    forcedOffset = textWidth - fixedButtonWidth + 4;
                }
            }

            int boxWidth = forcedOffset + fixedButtonWidth;  // расширение поля подсказки

            drawFrameBox(graphics,
                    (buttonX + nameBoxOffsetX - 38 + wrapAmount - (dir == 0 ? 0 : 30)),
                    (buttonY - 9 - 5),
                    (boxWidth + 30),
                    18);

            GraphicsUtil.drawText(graphics,   // подсказка
                    speakerNames[dir],
                    (buttonX + nameBoxOffsetX - 38 + wrapAmount - (dir == 0 ? 0 : 30) + (boxWidth + 30) / 2 - BitmapFont.measureText(2, speakerNames[dir]) / 2),
                    (buttonY - 13) + 2,
                    XMain.LEFT_TOP,
                    2);
        }

        speakerFrameState = frameState;
        speakerFrameIndex = frameIndex;

        dialogBox.paintDefault(graphics, XMain.LEFT_TOP);
        drawDialogArrow(graphics);
    }

    /**
     * Exit code for every state change: clears any open world dialog and marks the typewriter
     * finished.
     */
    public final void onExit() {
        if (game.world != null && game.world.isReady) {
            game.world.clearDialogText();
        }
        if (flagS3) {
            flagS3 = false;
        }

        if (dialogBox != null) {
            pageShown = true;
            lastPageReached = true;
        }
    }

    /**
     * Arrow motion 5 once the page is complete, motion 4 while it is typing.
     */
    private void drawDialogArrow(Graphics graphics) {  // еще одна кнопка
        if (pageShown) {
            setMotion(4, 5);
        } else {
            setMotion(4, 4);
        }

        FairiesGame.resources.paintSprite(graphics, 3, this, game.currentFrame(3, this), game.view.centerX + 79 + 2, game.view.height - 60 - 5 + 60 - 12);
    }

    private void drawNextPageArrow(Graphics graphics) {
        setMotion(4, 5);
        FairiesGame.resources.paintSprite(graphics, 3, this, game.currentFrame(3, this), game.view.centerX + 79 + 2, game.view.height - 60 - 5 + 60 - 12);
    }

    /**
     * Dialog frame, 170 pixels wide; for the ru locale one pixel higher and two pixels taller.
     */
    public final void drawFrameBox(Graphics graphics) {  // кадр в чат игре
        int offset = 0;
        int adjustY = 0;

        if (BitmapFont.locales[BitmapFont.localeIndex].toLowerCase().equals("ru")) {
            adjustY = -1;
            offset = 2;
        }

        drawFrameBox(graphics, game.view.centerX - 85, game.view.height - 30 - 40 + adjustY - 1, 170, 59 + offset);
    }

    public final void clearModes() {
        pauseHelpShown = false;
        pauseOptionsShown = false;
        leaveQuestionShown = false;
        restartQuestionShown = false;
    }

    /**
     * Pause input, in priority order: the interrupted screen, the restart question, the leave
     * question, options, help, then the base pause menu. Only the first one shown handles the key.
     */
    public final void processPauseInput() {
        if (pausedScreenShown) {
            switch (game.inputPressed) {
                case XMain.INPUT_OK:
                case XMain.INPUT_FIRE:
                case XMain.INPUT_NUM5:
                case XMain.INPUT_KEY_C:
                    resumeMusic();
                    game.paused = false;
                    pausedScreenShown = false;
                    break;
            }
            return;
        }

        if (restartQuestionShown) {
            switch (game.inputPressed) {
                case XMain.INPUT_OK:
                case XMain.INPUT_FIRE:
                case XMain.INPUT_NUM5:
                    // An empty energy bar is refilled to levelStartEnergy before choosing where to
                    // go.
                    if (game.world.energy == 0) {
                        game.world.energy = levelStartEnergy;
                    }

                    // With energy left on a won puzzle, the found item counts outside a challenge,
                    // the energy is remembered, the stage is closed and the game goes to state 888
                    // through showIntro; at a scene end the same happens without counting;
                    // otherwise it returns to the menu.
                    if (game.world.energy != 0 && isLevelWon()) {
                        if (isOutsideChallenge()) {
                            game.levelScreen.countSelection();
                        }
                        rememberEnergy();
                        checkLastStage();
                        resetSelection();
                        showIntro();
                    } else if (game.world.energy != 0 && isSceneEndShown()) {
                        checkLastStage();
                        resetSelection();
                        showIntro();
                    } else {
                        returnToMenu();
                    }

                    game.clearInput();
                    break;

                case XMain.INPUT_KEY_C:
                case XMain.INPUT_CANCEL:
                    restartQuestionShown = false;
                    game.clearInput();
                    break;
            }
            return;
        }

        if (leaveQuestionShown) {
            switch (game.inputPressed) {
                case XMain.INPUT_OK:
                case XMain.INPUT_FIRE:
                case XMain.INPUT_NUM5:
                    // Leaving asks for a save on pause only when the level was neither won nor at
                    // a scene end with energy left; then the game goes to state 8888.
                    if (game.state == 1 && game.world.energy == 0) {
                        game.world.energy = levelStartEnergy;
                    }

                    if (game.world.energy != 0 && isLevelWon()) {
                        if (isOutsideChallenge()) {
                            game.levelScreen.countSelection();
                        }
                        game.needsSaveOnPause = false;
                    } else if (game.world.energy != 0 && isSceneEndShown()) {
                        game.needsSaveOnPause = false;
                    } else {
                        game.needsSaveOnPause = true;
                    }

                    game.setState(8888);
                    game.clearInput();
                    return;

                case XMain.INPUT_CANCEL:
                case XMain.INPUT_KEY_C:
                    leaveQuestionShown = false;
                    game.clearInput();
                    break;
            }
            return;
        }

        if (pauseOptionsShown) {
            switch (game.inputPressed) {
                case XMain.INPUT_OK:
                case XMain.INPUT_FIRE:
                case XMain.INPUT_NUM5:
                    selectOption();
                    return;

                case XMain.INPUT_CANCEL:
                case XMain.INPUT_KEY_C:
                    // Closing options turns the music off and has the puzzle screen reopen its
                    // pause menu.
                    pauseOptionsShown = false;
                    game.clearInput();
                    game.turnMusicOff();
                    XMain.addDebugInfo("inputPauseMenu():initPauseMenu()");
                    game.levelScreen.openPauseMenu();
                    return;

                case XMain.INPUT_UP:
                case XMain.INPUT_NUM2:
                    moveUp();
                    return;

                case XMain.INPUT_DOWN:
                case XMain.INPUT_NUM8:
                    moveDown();
                    return;
            }
            return;
        }

        if (pauseHelpShown) {
            switch (game.inputPressed) {
                case XMain.INPUT_OK:
                    return;

                case XMain.INPUT_CANCEL:
                case XMain.INPUT_KEY_C:
                    pauseHelpShown = false;
                    game.clearInput();
                    return;

                case XMain.INPUT_UP:
                case XMain.INPUT_NUM2:
                    listView.scrollBy(-1);
                    if (menuScroll > 0)
                        menuScroll--;
                    return;

                case XMain.INPUT_DOWN:
                case XMain.INPUT_NUM8:
                    listView.scrollBy(1);
                    if (menuScroll < listView.getMaxScrollIndex())
                        menuScroll++;
                    return;
            }
            return;
        }

        // Base pause menu: moves and cancel here; the row actions are handled afterwards in
        // handleInput with the same key.
        switch (game.inputPressed) {
            case XMain.INPUT_OK:
            case XMain.INPUT_FIRE:
            case XMain.INPUT_NUM5:
                if (menu.countEnabledItems() == 0) {
                    resumeMusic();
                }
                break;

            case XMain.INPUT_CANCEL:
            case XMain.INPUT_KEY_C:
                resumeMusic();
                break;

            case XMain.INPUT_UP:
            case XMain.INPUT_NUM2:
                moveUp();
                game.clearInput();
                break;

            case XMain.INPUT_DOWN:
            case XMain.INPUT_NUM8:
                moveDown();
                game.clearInput();
                break;
        }
    }

    /**
     * Resumes the music that pausing stopped: the saved looping track if any, else the saved
     * pending track, else the level track in puzzle state 0 or map states 0 and 2. Nothing plays
     * with sound off or in stage screens 11 and 13 under game state 3.
     */
    private void resumeMusic() {
        if (!game.view.soundEnabled || game.state == 3 && state == 11 || game.state == 3 && state == 13) {
            return;
        }

        if (savedMusicTrack != -1) {
            game.loopMusic2(savedMusicTrack);
        } else if (savedPendingMusic != -1) {
            game.setMusicOn(true);
            game.startMusic(savedPendingMusic);
        } else if (game.state == 1 && game.levelScreen.currentState == 0 || game.state == 2 && game.mapScreen.state == 2 || game.state == 2 && game.mapScreen.state == 0) {
            game.loopMusic2(getLevelMusicTrack());
        }
    }

    public final void saveMusicState() {
        savedMusicTrack = game.musicTrack;
        savedPendingMusic = game.pendingMusic;
    }

    /**
     * Pause painting follows the same priority as processPauseInput; the interrupted screen is
     * drawn without repainting the background.
     */
    public final void drawPauseScreen(Graphics graphics) {
        if (pausedScreenShown) {
            drawWrappedText(graphics, menuTitle, game.view.centerY - BitmapFont.getGlyphAdvance(0) / 2);
            drawTypewriterLine(graphics, retryLabel);
            return;
        }

        game.paintBackground(graphics);

        if (restartQuestionShown) {
            drawLines(graphics, restartQuestionLines);
            drawLabels(graphics, true, true, okLabel, backCaption);
            return;
        }

        if (leaveQuestionShown) {
            drawLines(graphics, leaveQuestionLines);
            drawLabels(graphics, true, true, okLabel, backCaption);
            return;
        }

        if (pauseOptionsShown) {
            drawSparkles(graphics);
            drawMenu(graphics);
            drawMenuCursor(graphics);
            drawLabels(graphics, true, true, FairiesGame.getCommonText(3), backCaption);
            return;
        }

        if (pauseHelpShown) {
            drawHelpScreen(graphics);
            drawLabels(graphics, false, true, "", backCaption);
            return;
        }

        drawWrappedText(graphics, menuTitle, 30);
        drawSparkles(graphics);
        drawMenu(graphics);
        drawMenuCursor(graphics);
        drawLabels(graphics, true, true, okLabel, backCaption);
    }

    /**
     * Starts the next challenge level. On a new run the energy is set to 20 and the challenge
     * level ids are shuffled in three blocks, first 20, next 20 and the rest, so early levels come
     * from the first block: with 50 levels, blocks of 20, 20 and 10. The level comes from
     * levelNumber, the palette from a random seen world, and control passes to the puzzle.
     */
    private void startChallengeLevel() {
        prepareChallenge();
        loadVisitedWorldResources();

        int i;

        if (newRunPending) {
            newRunPending = false;
            game.world.challengeEnergy = 20;
            challengeOrder = new int[game.world.countChallengeLevels()];

            int[] levelIds = new int[game.world.countChallengeLevels()];
            int pos = 0;
            for (i = 0; i < game.world.records.length; ++i) {
                if (game.world.isChallengeLevel(i)) {
                    levelIds[pos++] = i;
                }
            }

            int[] firstTwenty = new int[20];
            int[] secondTwenty = new int[20];
            // Needs at least 40 challenge levels; with fewer the array size would be negative.
            int[] rest = new int[levelIds.length - 40];

            for (i = 0; i < 20; i++) {
                firstTwenty[i] = levelIds[i];
            }

            int[] shuffledFirst = game.view.shuffle(firstTwenty);

            for (i = 20; i < 40; i++) {
                secondTwenty[i - 20] = levelIds[i];
            }

            int[] shuffledSecond = game.view.shuffle(secondTwenty);

            for (i = 40; i < levelIds.length; i++) {
                rest[i - 40] = levelIds[i];
            }

            int[] shuffledRest = game.view.shuffle(rest);

            for (i = 0; i < 20; i++) {
                challengeOrder[i] = shuffledFirst[i];
            }

            for (i = 20; i < 40; i++) {
                challengeOrder[i] = shuffledSecond[i - 20];
            }

            for (i = 40; i < challengeOrder.length; i++) {
                challengeOrder[i] = shuffledRest[i - 40];
            }
        }

        game.levelScreen.setEnergyLimit(getChallengeLevel(), carriedEnergy);

        int seenCount = 0;

        for (i = 0; i < game.world.seenFlags.length; ++i) {
            if (game.world.seenFlags[i]) {
                seenCount++;
            }
        }

        int[] seenWorlds = new int[seenCount];

        int pos = 0;
        for (i = 0; i < game.world.seenFlags.length; ++i) {
            if (game.world.seenFlags[i]) {
                seenWorlds[pos] = i;
                pos++;
            }
        }

        game.world.phase = 0;

        // levelNumber counts from 1, so level 1 reads entry 0.
        int levelId = challengeOrder[levelNumber - 1];

        loadDataTable(levelId);

        game.levelScreen.startLevel(levelId);
        game.levelScreen.setPalette(seenWorlds[game.view.randomInRange(0, seenWorlds.length)]);

        isLocked = true;
        challengeScreenPending = false;

        game.setState(1);
        game.loopMusic2(5);
    }

    /**
     * Empty or blank names are shown and stored as AAA. Each row draws the name, a colon at a
     * fixed offset and the score 85 pixels to the right.
     */
    private void drawHighScores(Graphics graphics) {
        GraphicsUtil.drawText(graphics, headerText, game.view.centerX - BitmapFont.measureText(0, headerText) / 2, 20, XMain.LEFT_TOP, 0);

        for (int i = 0; i < highScoreNames.length; i++) {

            if (highScoreNames[i] == null || "".equals(highScoreNames[i]) || " ".equals(highScoreNames[i])
                    || "  ".equals(highScoreNames[i]) || "  ".equals(highScoreNames[i])) {
                highScoreNames[i] = "AAA";
            }

            GraphicsUtil.drawText(graphics, highScoreNames[i] + " ", game.view.centerX - scoreTableOffsetX, game.view.height / 2 - scoreTableHeight / 2 + i * scoreRowHeight, 0, 2);
            GraphicsUtil.drawText(graphics, "       :", game.view.centerX - scoreTableOffsetX, game.view.height / 2 - scoreTableHeight / 2 + i * scoreRowHeight, 0, 2);

            GraphicsUtil.drawText(graphics, highScores[i] + "", game.view.centerX - scoreTableOffsetX + 85, game.view.height / 2 - scoreTableHeight / 2 + i * scoreRowHeight + 13, 40, 2);
        }
    }

    /**
     * Tutorial for the level about to start: 0, 1 or 2 for stages 0 to 2 of the first scene of
     * phase 2 when each is due, 3 for phase 3 while the house tutorial is due, and -1 otherwise
     * and always in a challenge. It also resets the tutorial step.
     */
    public final int chooseTutorialType() {
        if (!isLocked) {
            tutorialStep = 0;
            tutorialShowing = false;

            if (game.world.phase == 2) {

                if (game.world.sceneIndex == 0 && game.world.hitCount == 0 && game.world.firstTutorialDue) {
                    return 0;
                }

                if (game.world.sceneIndex == 0 && game.world.hitCount == 1 && game.world.secondTutorialDue) {
                    return 1;
                }

                if (game.world.sceneIndex == 0 && game.world.hitCount == 2 && game.world.thirdTutorialDue) {
                    return 2;
                }

            } else if (game.world.phase == 3 && game.world.houseTutorialDue) {
                return 3;
            }
        }

        return -1;
    }

    /**
     * Writes names to record 1, scores to 2, world state to 3, flags to 4 and the trial time to 5,
     * each with its own open and close; failures are only logged and the next record is still
     * tried. Records 1, 2, 3 and 5 are opened without creating the store, while the flags write
     * creates it when missing.
     */
    public final void saveGame()
    {
    	XMain.repaintAll();
        try {
        	XMain.addDebugInfo("saveGame");
        	{	//заносим имя
	            RecordStore rStore = null;
	            final String names[] = highScoreNames;
	            try {
	                rStore = RecordStore.openRecordStore("fairies", false);
	                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
	                final DataOutputStream dataStream = new DataOutputStream(stream);
	                
	                for (int j = 0; j < names.length; j++) {
	                    // Null names are written as AAA and also set in the array.
	                    if (names[j] == null)
	                        names[j] = "AAA";
	                    dataStream.writeUTF(names[j]);
	                }
	                
	                dataStream.flush();
	                final byte[] bytes = stream.toByteArray();
	                rStore.setRecord(1, bytes, 0, bytes.length);
	                stream.reset();
	                dataStream.close();
	                stream.close();
	            } catch (Exception ex2) {
	            	XMain.addDebugInfo(ex2);
	            } finally {
	                try {
	                    if (rStore != null)
	                        rStore.closeRecordStore();
	                } catch (Exception ex3) {
	                	XMain.addDebugInfo(ex3);
	                }
	            }
	        }
        	{	//заносим время
        		saveInts(highScores, 2);
        	}
        	{
        		saveInts(game.world.saveState(), 3);
        	}
			{
	            saveFlags(game.world.saveFlags());
			}
            {
            	long dateleft = game.timeLeft;
	            RecordStore rStore = null;
	            try {
	                rStore = RecordStore.openRecordStore("fairies", false);
	                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
	                final DataOutputStream dataStream = new DataOutputStream(stream);
	                dataStream.writeLong(dateleft);
	                
	                dataStream.flush();
	                final byte[] bytes = stream.toByteArray();
	                rStore.setRecord(5, bytes, 0, bytes.length);
	                stream.reset();
	                dataStream.close();
	                stream.close();
	            } catch (Exception ex2) {
	            	XMain.addDebugInfo(ex2);
	            } finally {
	                try {
	                    if (rStore != null)
	                        rStore.closeRecordStore();
	                } catch (Exception ex3) {
	                	XMain.addDebugInfo(ex3);
	                }
	            }
            }
            game.persistSettings();
        } catch (Exception e) {
        	XMain.addDebugInfo("saveGame:"+e);
        }
    }

	/**
	 * Writes one boolean per flag to record 4, creating the store when it is missing.
	 */
	private static void saveFlags(boolean[] inflags)
	{
		RecordStore rStore = null;
		try {
			rStore = RecordStore.openRecordStore("fairies", true);
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        final DataOutputStream dataStream = new DataOutputStream(stream);
	        for (int i = 0; i < inflags.length; i++)
	        {
	        	dataStream.writeBoolean(inflags[i]);
	        }
	        
	        dataStream.flush();
	        final byte[] bytes = stream.toByteArray();
	        rStore.setRecord(4, bytes, 0, bytes.length);
	        stream.reset();
	        dataStream.close();
	        stream.close();
		} catch (Exception ex2) {
			XMain.addDebugInfo(ex2);
		} finally {
			try {
		        if (rStore != null)
		            rStore.closeRecordStore();
			} catch (Exception ex3) {
				XMain.addDebugInfo(ex3);
			}
		}		
	}
	
	
	
	/**
	 * Writes the ints as four-byte values into the given record.
	 */
	private static void saveInts(int[] ints, int recNum)
	{
		RecordStore rStore = null;
		try {
			rStore = RecordStore.openRecordStore("fairies", false);
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
	        final DataOutputStream dataStream = new DataOutputStream(stream);
	        for (int i = 0; i < ints.length; i++)
	        {
	        	dataStream.writeInt(ints[i]);
	        }
	        
	        dataStream.flush();
	        final byte[] bytes = stream.toByteArray();
	        rStore.setRecord(recNum, bytes, 0, bytes.length);
	        stream.reset();
	        dataStream.close();
	        stream.close();
	        
		} catch (Exception ex2) {
			XMain.addDebugInfo(ex2);
		} finally {
			try {
		        if (rStore != null)
		            rStore.closeRecordStore();
			} catch (Exception ex3) {
				XMain.addDebugInfo(ex3);
			}
		}
	}
	
	/**
	 * Reads up to length ints from a record. A short record or any store error rewrites all
	 * records with defaults through initRecords; the values read so far are returned and the rest
	 * stay 0.
	 */
	private int[] loadInts(int recNum, int length)
	{
		int[] ret = new int[length];
		RecordStore rStore = null;
		try {
			rStore = RecordStore.openRecordStore("fairies", false);
			final byte[] r = rStore.getRecord(recNum);
			final DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(r));
			for (int i = 0; i < ret.length; i++)
			{
				try {
					ret[i] = dataStream.readInt();
				} catch (IOException e) {
					initRecords();
					break;
				}
			}
		} catch (RecordStoreNotFoundException ex) {
			initRecords();
			XMain.addDebugInfo(ex);
		} catch (RecordStoreException ex) {
			initRecords();
			XMain.addDebugInfo(ex);
		} catch (Exception ex) {
			initRecords();
			XMain.addDebugInfo("1EEEException!");
			XMain.addDebugInfo(ex);
		} finally {
			try {
				if (rStore != null)
					rStore.closeRecordStore();
			} catch (Exception ex) {
				XMain.addDebugInfo(ex);
			}
		}
		return ret;
	}
	
	/**
	 * Reads up to 131 flags from record 4; on error the same reset as loadInts runs, and unread
	 * flags stay false.
	 */
	private boolean[] loadFlags(int recNum)
	{
		boolean[] ret = new boolean[131];
		RecordStore rStore = null;
		try {
			rStore = RecordStore.openRecordStore("fairies", false);
			final byte[] r = rStore.getRecord(4);
			final DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(r));
			for (int i = 0; i < ret.length; i++)
			{
				try {
					ret[i] = dataStream.readBoolean();
				} catch (IOException e) {
					initRecords();
					break;
				}
			}
		} catch (RecordStoreNotFoundException ex) {
			initRecords();
			XMain.addDebugInfo(ex);
		} catch (RecordStoreException ex) {
			initRecords();
			XMain.addDebugInfo(ex);
		} catch (Exception ex) {
			initRecords();
			XMain.addDebugInfo("1EEEException!");
			XMain.addDebugInfo(ex);
		} finally {
			try {
				if (rStore != null)
					rStore.closeRecordStore();
			} catch (Exception ex) {
				XMain.addDebugInfo(ex);
			}
		}	
		return ret;
	}
	
	/**
	 * Reads up to five names from record 1; names not read stay null, which saveGame and
	 * drawHighScores turn into AAA.
	 */
	private String[] loadNames(int recNum)
	{
		String[] ret = new String[5];
        RecordStore rStore = null;
		try {
			rStore = RecordStore.openRecordStore("fairies", false);
			final byte[] r = rStore.getRecord(1);
			final DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(r));
			for (int i = 0; i < ret.length; i++)
			{
				try {
					ret[i] = dataStream.readUTF();
				} catch (IOException e) {
					XMain.addDebugInfo("1IOException!");
					initRecords();
					break;
				}
			}
		} catch (RecordStoreNotFoundException ex) {
			initRecords();
			XMain.addDebugInfo("1RecordStoreNotFoundException!");
			XMain.addDebugInfo(ex);
		} catch (RecordStoreException ex) {
			initRecords();
			XMain.addDebugInfo("1RecordStoreException!");
			XMain.addDebugInfo(ex);
		} catch (Exception ex) {
			initRecords();
			XMain.addDebugInfo("1EEEException!");
			XMain.addDebugInfo(ex);
		} finally {
			try {
				if (rStore != null)
					rStore.closeRecordStore();
			} catch (Exception ex) {
				XMain.addDebugInfo("1Exception!");
				XMain.addDebugInfo(ex);
			}
		}
		return ret;
	}
    /**
     * Rewrites all five records with defaults: zero scores, AAA names, the state and flags of a
     * freshly reset world and the full trial time, using one stream reset between records. It then
     * calls saveGame, which writes the current fields again.
     */
    private void initRecords()
    {
    	XMain.addDebugInfo("GameMenu.initRMS");
        RecordStore rStore = null;
        try {
            rStore = RecordStore.openRecordStore("fairies", false);
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            final DataOutputStream dataStream = new DataOutputStream(stream);
            // highScores
            highScores = null;
            highScores = new int[5];
            for (int j = 0; j < highScores.length; j++) {
                highScores[j] = 0;
                dataStream.writeInt(highScores[j]);
            }
            final byte[] bytes = stream.toByteArray();
            rStore.setRecord(2, bytes, 0, bytes.length);
            stream.reset();

            for (int j = 0; j < highScoreNames.length; j++) {
                highScoreNames[j] = "AAA";
                dataStream.writeUTF(highScoreNames[j]);
            }
            final byte[] bytes2 = stream.toByteArray();
            rStore.setRecord(1, bytes2, 0, bytes2.length);
            stream.reset();

            game.world.reset();
            for (int j = 0; j < game.world.saveState().length; j++) {
	            dataStream.writeInt(game.world.saveState()[j]);
            }
            final byte[] bytes3 = stream.toByteArray();
            rStore.setRecord(3, bytes3, 0, bytes3.length);
            stream.reset();
            
            game.world.reset();
            boolean flags[] =  game.world.saveFlags();
            for (int j = 0; j < flags.length; j++)
            {
            	dataStream.writeBoolean(flags[j]);
            }
            final byte[] bytes4 = stream.toByteArray();
            rStore.setRecord(4, bytes4, 0, bytes4.length);
            stream.reset();
            
            game.timeLeft  = game.timeLimit;
            dataStream.writeLong(game.timeLeft);
            final byte[] bytes5 = stream.toByteArray();
            rStore.setRecord(5, bytes5, 0, bytes5.length);
            
            dataStream.close();
            stream.close();
        } catch (Exception ex3) {
            XMain.addDebugInfo("initRMS:"+ex3);
        } finally {
            try {
                if (rStore != null)
                    rStore.closeRecordStore();
            } catch (Exception ex2) {
            	XMain.addDebugInfo("finally initRMS:"+ex2);
            }
        }
        saveGame();
    }
    

    /**
     * Stops sound, asks the platform to open the link, ignores any failure and ends the game
     * either way; a null link does nothing.
     */
    private void openLink(String url)
    {
        if (url == null)
            return;
        
        SoundPlayer.stopSound();
        try
        {
        	XMain.midlet.platformRequest(url);
        }
        catch (Exception exception) {
		}
        game.destroy();
    }
    
    /**
     * The title image path ends in the code of the current locale.
     */
    private final void loadTitleImage()
    {
        titleImage = GraphicsUtil.loadImage("/title__" + BitmapFont.locales[BitmapFont.localeIndex]);
    }
    
    private final void loadLoadingImage()
    {
    	XMain.imgLoading = GraphicsUtil.loadImage("/loading__" + BitmapFont.locales[BitmapFont.localeIndex]);
    }

    /**
     * Opens a tutorial text when a tutorial is active; the level tutorials (0 to 2) pause the
     * level timer while it shows.
     */
    public final void showTutorial(int textId) {
        if (tutorialType != -1) {
            if (tutorialType == 0 || tutorialType == 1 || tutorialType == 2) {
                game.levelScreen.timer.pause();
            }
            game.world.showDialogText(textId);
            tutorialShowing = true;
        }
    }

    /**
     * DOWN, FIRE, 5 and 8 step the tutorial dialog. On a finished dialog it closes, resumes the
     * level timer, runs the step's effect and counts the step. Before that, tutorial 1 at step 2
     * turns blinking on at page 1 and off at page 3.
     */
    public final void updateTutorial() {
        if (tutorialType != -1 && tutorialShowing) {
            switch (game.inputPressed) {
                case XMain.INPUT_DOWN:
                case XMain.INPUT_FIRE:
                case XMain.INPUT_NUM5:
                case XMain.INPUT_NUM8:
                    if (isTextDone()) {
                        tutorialShowing = false;
                        if (tutorialType == 0 || tutorialType == 1 || tutorialType == 2) {
                            game.levelScreen.timer.resume();
                            game.levelScreen.finishTutorial();
                        }
                        if (tutorialType == 1 && tutorialStep == 2) {
                            game.levelScreen.blinking = false;
                        }
                        if (tutorialType == 2 && tutorialStep == 1) {
                            beginPlay();
                        }
                        // In the house, the item text is put back into the dialog box.
                        if (state == 14) {
                            setButtonText(texts[textIndex][0]);
                        }
                        if (tutorialType == 3 && tutorialStep == 5) {
                            game.world.houseTutorialDue = false;
                        }
                        tutorialStep++;
                        // House tutorial step 3 releases the block and returns at once.
                        if (tutorialType == 3 && tutorialStep == 3) {
                            tutorialBlocking = false;
                            return;
                        }
                        break;
                    }
                    if (tutorialType == 1 && tutorialStep == 2 && dialogPageIndex == 1) {
                        game.levelScreen.blinking = true;
                    } else if (tutorialType == 1 && tutorialStep == 2 && dialogPageIndex == 3) {
                        game.levelScreen.blinking = false;
                    }
                    updateText();
                    break;
                default:
                    break;
            }
        }
    }

    public final void paintTutorial(Graphics graphics) {
        if (tutorialType != -1 && tutorialShowing) {
            drawTypewriter(graphics);
        }
    }

    /**
     * House tutorial script by step: 0 and 1 on the house screen while pending, 2 and 3 on
     * entering the build screen, 4 on the build screen after a build, 5 on the house screen once
     * item 1 is built. Nothing new starts while a page is shown.
     */
    private void checkTutorialTriggers() {
        if (!tutorialShowing) {
            switch (tutorialStep) {
                case 0:
                    if (state == 14 && tutorialPending) {
                        showTutorial(78);
                        return;
                    }
                    break;
                case 1:
                    if (state == 14 && tutorialPending) {
                        showTutorial(124);
                        return;
                    }
                    break;
                case 2:
                    if (state == 15) {
                        showTutorial(79);
                        tutorialBlocking = true;
                        tutorialPending = false;
                        return;
                    }
                    break;
                case 3:
                    if (state == 15) {
                        showTutorial(80);
                        tutorialPending = false;
                        return;
                    }
                    break;
                case 4:
                    if (state == 15 && builtTutorialDue) {
                        showTutorial(81);
                        tutorialPending = false;
                        return;
                    }
                    break;
                case 5:
                    if (state == 14 && game.world.houseItemsBuilt[1]) {
                        showTutorial(82);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // Wraps every text of the group and joins its lines with '/' separators.
    private void wrapTexts(int index) {
        // Uses the text box's padding for the width and replaces the group's entries in place.
        StringBuffer buffer = new StringBuffer("");
        for (int i = 0; i < wrappedTexts[index].length; i++) {
            String text = wrappedTexts[index][i];
            int width = 158 - textBox.paddingLeft - textBox.paddingRight;
            String[] lines = GraphicsUtil.splitWords(text, width, 2, true);
            for (int j = 0; j < lines.length; j++) {
                buffer = buffer.append(lines[j]).append("/");
            }
            wrappedTexts[index][i] = buffer.toString();
            buffer = buffer.delete(0, buffer.length());
        }
    }

    /**
     * Formats the remaining time as minutes:seconds with seconds padded to two digits: 125000 ms
     * gives 2:05.
     */
    public static void drawTime(Graphics graphics, CountdownTimer timer, int x, int y, int anchor) {
        long millis = timer.remaining;
        String minutes = "" + millis / 1000L / 60L;
        String seconds = "" + millis / 1000L % 60L;
        if (millis / 1000L % 60L < 10L) {
            seconds = "0" + seconds;
        }
        GraphicsUtil.drawText(graphics, minutes + ":" + seconds, x, y, anchor, 2);
    }

    /**
     * Scrollers are created once with the width set by layoutTextBox and the screen height minus
     * 120, and refilled on every call, as after a language change.
     */
    private void initScrollers() {
        boxHeight = XMain.getInstance().height - 120;
        if (helpScroller == null) {
            helpScroller = new ScrollableTextList(game.view.centerX - boxWidth / 2, game.view.centerY - boxHeight / 2, boxWidth, boxHeight, false);
            demoScroller = new ScrollableTextList(game.view.centerX - boxWidth / 2, game.view.centerY - boxHeight / 2, boxWidth, boxHeight, false);
        }
        demoScroller.setText(BitmapFont.localeTag, 1, 2);
        helpScroller.setText(helpText, 1, 2);
        resetScrollers();
    }

    /**
     * Puts both scrollers back at the top and resets the demo scroller's visible window to start
     * at 0.
     */
    public final void resetScrollers() {
        scrollPos = 0;
        helpScroller.reset();
        demoScroller.reset();
        demoScroller.topIndex = 0;
        demoScroller.endIndex = demoScroller.topIndex + demoScroller.visibleCount;
    }

    /**
     * Key C pauses: sub-screens are closed and a pause list built, without the restart row in
     * tutorial mode.
     */
    private void handlePauseKey() {
        switch (game.inputPressed) {
            case XMain.INPUT_KEY_C:
                XMain.addDebugInfo("true:toPauseMenu()");
                game.paused = true;
                resetMenu();
                if (tutorialMode) {
                    createMenu(135, 100, 22, 1, 0, 0, 4);
                } else {
                    createMenu(135, 100, 22, 1, 0, 0, 5);
                }
                menu.addItem(continueLabel, true);
                menu.addItem(creditsLabel, true);
                menu.addItem(helpLabel, true);
                if (!tutorialMode) {
                    menu.addItem(restartLabel, true);
                }
                menu.addItem(exitLabel, true);
                game.stopMusic();
                break;
            default:
                break;
        }
    }

    /**
     * Clears all marks and loads only sprites 0 and 4.
     */
    public final void loadMenuResources() {
        FairiesGame.resources.clearNeeded();
        FairiesGame.resources.markSpriteNeeded(0);
        FairiesGame.resources.markSpriteNeeded(4);
        FairiesGame.resources.reloadNeeded();
    }

    private void loadPauseResources() {
        loadRange(1, 3);
        loadRange(44, 45);
        loadRange(55, 67);
        FairiesGame.resources.reloadNeeded();
    }

    public final void loadCommonResources() {
        loadSingle(45);
        loadRange(64, 67);
        loadRange(1, 3);
        loadSingle(49);
        loadRange(50, 53);
        loadRange(56, 63);
        loadRange(71, 73);
        loadRange(76, 86);
        loadRange(98, 100);
        loadRange(103, 105);
        FairiesGame.resources.reloadNeeded();
    }

    /**
     * Marks level sprites. With loadAllResources set, as in a challenge, it marks the shared set
     * plus each seen world's sprites and loads at once. Otherwise it marks the set for the world
     * phase, with phase 5 following mapped phase 3, adds sprites for creature types 1 and 0 when
     * the level has them, and loads everything marked in one pass.
     */
    private void loadLevelResources() {
        if (loadAllResources) {
            loadSingle(41);
            loadRange(17, 19);
            if (game.world.seenFlags[1]) {
                loadRange(32, 33);
                loadRange(20, 22);
            }
            if (game.world.seenFlags[6]) {
                loadSingle(39);
                loadRange(14, 16);
            }
            if (game.world.seenFlags[4]) {
                loadRange(34, 35);
                loadRange(5, 7);
            }
            if (game.world.seenFlags[5]) {
                loadSingle(38);
                loadRange(11, 13);
            }
            FairiesGame.resources.reloadNeeded();
            return;
        }
        switch (game.world.phase) {
            case 0:
                loadSingle(83);
                loadSingle(36);
                loadRange(8, 10);
                break;
            case 1:
                loadSingle(79);
                loadRange(32, 33);
                loadRange(20, 22);
                break;
            case 2:
                loadSingle(76);
                loadSingle(41);
                loadRange(17, 19);
                break;
            case 4:
                loadSingle(80);
                loadRange(34, 35);
                loadRange(5, 7);
                break;
            case 5:
                loadSingle(77);
                if (game.world.getMappedPhase() == 3) {
                    loadSingle(41);
                    loadRange(17, 19);
                    break;
                }
                loadSingle(38);
                loadRange(11, 13);
                break;
            case 6:
                loadSingle(78);
                loadSingle(81);
                loadSingle(82);
                loadSingle(39);
                loadRange(14, 16);
                break;
            case 7:
                loadSingle(85);
                loadSingle(41);
                loadRange(17, 19);
                break;
            case 8:
                loadRange(76, 86);
                loadSingle(41);
                loadRange(17, 19);
                break;
            case 9:
                loadSingle(85);
                loadSingle(41);
                loadRange(17, 19);
                break;
            case 10:
                loadSingle(86);
                loadSingle(41);
                loadRange(17, 19);
                break;
            default:
                loadRange(76, 86);
                loadSingle(41);
                loadRange(17, 19);
                break;
        }
        if (game.world.levelHasCreatureType(1)) {
            loadRange(88, 89);
        }
        if (game.world.levelHasCreatureType(0)) {
            loadRange(90, 91);
        }
        loadRange(52, 53);
        FairiesGame.resources.reloadNeeded();
    }

    /**
     * Marks the base sprite set; the caller does the reload.
     */
    private void loadBaseResources() {
        loadRange(0, 3);
        loadRange(23, 30);
        loadSingle(44);
        loadSingle(45);
        loadRange(47, 48);
        loadRange(55, 63);
        loadRange(64, 69);
        loadSingle(73);
        loadRange(74, 75);
        loadRange(97, 98);
        loadSingle(103);
        loadSingle(106);
    }

    /**
     * Marks ids first to last inclusive: (1, 3) marks 1, 2 and 3.
     */
    private void loadRange(int first, int last) {
        for (int id = first; id <= last; id++) {
            FairiesGame.resources.markSpriteNeeded(id);
        }
    }

    /**
     * Marks the single id.
     */
    private void loadSingle(int id) {
        for (int i = id; i <= id; i++) {
            FairiesGame.resources.markSpriteNeeded(i);
        }
    }

    /**
     * Reads the trial time from record 5. A missing store or record gives 0; a short record resets
     * all records and still gives 0; other errors reset them and give game.timeLeft, which
     * initRecords has set to the full limit.
     */
    private long loadSavedTime() {
        long time = 0L;
        RecordStore store = null;
        try {
            byte[] record = (store = RecordStore.openRecordStore("fairies", false)).getRecord(5);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
            try {
                time = stream.readLong();
            } catch (IOException e) {
                initRecords();
            }
        } catch (RecordStoreNotFoundException e) {
            XMain.addDebugInfo(e);
        } catch (RecordStoreException e) {
            XMain.addDebugInfo(e);
        } catch (Exception e) {
            initRecords();
            time = game.timeLeft;
            XMain.addDebugInfo("1EEEException!");
            XMain.addDebugInfo(e);
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
                XMain.addDebugInfo(e);
            }
        }
        return time;
    }

    /**
     * Paints the background buffer as two gradients meeting at centerY; both use the same two
     * colour triples, in swapped order, so the lower half mirrors the upper.
     */
    public final void initFadeBuffers() {
        game.ensureBuffer();
        XMain.addDebugInfo(">initBuff");
        game.view.drawInterpolatedLines(game.getBufferGraphics(), 7, 22, 47, 0, 92, 140, 0, game.view.centerY);
        XMain.addDebugInfo(">fillFadeOutColorBG");
        game.view.drawInterpolatedLines(game.getBufferGraphics(), 0, 92, 140, 7, 22, 47, game.view.centerY, game.view.height);
    }

    /**
     * Row 0 toggles sound: turned on, it plays track 7 in the game or loops track 4 in the menus;
     * turned off, it stops or turns off the music. Row 1, only outside the game, switches to the
     * next language and reloads every text, image and scroller while the loading flag is set.
     */
    private void selectOption() {
        if (menu.cursorIndex == 0) {
            // Toggles the sound setting
            game.view.soundEnabled = !game.view.soundEnabled;
            menu.items[0] = FairiesGame.pickSoundLabel(soundLabels);
            if (game.view.soundEnabled) {
                game.view.musicLooping = false;
                if (inGame) {
                    game.setMusicOn(true);
                    game.playMusic(7);
                    return;
                }
                game.loopMusic2(4);
                return;
            }
            if (inGame) {
                game.stopMusic();
                return;
            }
            game.turnMusicOff();
            return;
        }
        if (!inGame) {
            XMain.isLoading = true;
            XMain.repaintAll();
            FairiesGame.nextLanguage();
            XMain.loadCommonTexts(BitmapFont.localeIndex);
            loadLoadingImage();
            loadTitleImage();
            FairiesGame.loadDemoMessage();
            game.reloadResources();
            initScrollers();
            initStrings();
            menu.items[0] = FairiesGame.pickSoundLabel(soundLabels);
            menu.items[1] = FairiesGame.getCommonText(0);
            softKeyLabels[0] = FairiesGame.getCommonText(3);
            softKeyLabels[1] = backLabel;
            XMain.isLoading = false;
        }
    }

    /**
     * Wraps to the text box width, 158 minus its padding, or to 150 before the box exists; null is
     * wrapped as the word null.
     */
    public final String[] breakString(String s) {
        if (s == null) {
            XMain.addDebugInfo("breakString str=null");
            s = "null";
        }
        if (textBox == null) {
            return GraphicsUtil.splitWords(s, 150, 2, true);
        }
        int width = 158 - textBox.paddingLeft - textBox.paddingRight;
        return GraphicsUtil.splitWords(s, width, 2, true);
    }

    public static String[] breakStringTo(int width, String s, int spacing) {
        if (s == null) {
            XMain.addDebugInfo("breakString str=null");
            s = "null";
        }
        return GraphicsUtil.splitWords(s, width, spacing, true);
    }

    /**
     * Wraps each string in turn and returns all the lines in one array.
     */
    private String[] breakStrings(String[] strings) {
        Vector vector = new Vector();
        if (strings == null) {
            XMain.addDebugInfo("breakString str[]=null");
        }
        for (int i = 0; i < strings.length; i++) {
            String[] lines;
            if (textBox == null) {
                lines = GraphicsUtil.splitWords(strings[i], 150, 2, true);
            } else {
                lines = GraphicsUtil.splitWords(strings[i], 158 - textBox.paddingLeft - textBox.paddingRight, 2, true);
            }
            for (int j = 0; j < lines.length; j++) {
                vector.addElement(lines[j]);
            }
        }
        String[] result = new String[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            result[i] = (String) vector.elementAt(i);
        }
        return result;
    }

    // Splits a text longer than four wrapped lines into two parts.
    private static String[] splitInTwo(String s, int limit) {
        // Texts of four wrapped lines or fewer come back as one unchanged entry; longer ones as
        // the first four lines and the rest, each line followed by a space.
        Vector vector = new Vector();
        if (s == null) {
            XMain.addDebugInfo("breakString str[]=null");
        }
        String[] lines;
        if ((lines = GraphicsUtil.splitWords(s, 150, 2, true)).length > 4) {
            String first = "";
            String second = "";
            for (int i = 0; i < 4; i++) {
                first = first + lines[i] + " ";
            }
            vector.addElement(first);
            for (int i = 4; i < lines.length; i++) {
                second = second + lines[i] + " ";
            }
            vector.addElement(second);
        } else {
            vector.addElement(s);
        }
        String[] result = new String[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            result[i] = (String) vector.elementAt(i);
        }
        return result;
    }

    /**
     * Reads names, scores, progress and flags. Record 3 holds 73 ints: 999 in slot 0 marks saved
     * progress, then scene, stage, phase, tool power, energy, dialog text, two event ids and
     * level, then the per-item resources, scene indexes, stock and stage counters in that order.
     * The order must match what saveGame writes from world.saveState.
     */
    private void loadGame() {
        try {
            XMain.addDebugInfo("x1");
            highScoreNames = loadNames(5);
            highScores = loadInts(2, 5);
            InputController progress = game.world;
            int[] values = loadInts(3, 73);
            progress.noSavedGame = values[0] != 999;
            // 999 in the first slot marks a valid saved record
            if (values[0] == 999) {
                int readIndex = 1;
                progress.sceneIndex = values[readIndex++];
                progress.hitCount = values[readIndex++];
                progress.phase = values[readIndex++];
                progress.toolPower = values[readIndex++];
                progress.energy = values[readIndex++];
                progress.dialogTextId = values[readIndex++];
                progress.eventId = values[readIndex++];
                progress.fallbackEventId = values[readIndex++];
                progress.level = values[readIndex++];
                for (int i = 0; i < progress.houseItemResources.length; i++) {
                    progress.houseItemResources[i] = values[readIndex++];
                }
                for (int i = 0; i < progress.sceneIndexes.length; i++) {
                    progress.sceneIndexes[i] = values[readIndex++];
                }
                for (int i = 0; i < progress.resourceStock.length; i++) {
                    progress.resourceStock[i] = values[readIndex++];
                }
                for (int i = 0; i < progress.hitCounts.length; i++) {
                    progress.hitCounts[i] = values[readIndex++];
                }
            }
            InputController flagsProgress = game.world;
            boolean[] flags = loadFlags(131);
            // Flag 0 marks the rest of record 4 as valid; the order after it must match
            // world.saveFlags.
            if (flags[0]) {
                int flagIndex = 1;
                flagsProgress.firstTutorialDue = flags[flagIndex++];
                flagsProgress.typeOneCreatureMet = flags[flagIndex++];
                flagsProgress.typeZeroCreatureMet = flags[flagIndex++];
                flagsProgress.mapIntroDue = flags[flagIndex++];
                flagsProgress.secondTutorialDue = flags[flagIndex++];
                flagsProgress.thirdTutorialDue = flags[flagIndex++];
                flagsProgress.houseTutorialDue = flags[flagIndex++];
                flagsProgress.isLocked = flags[flagIndex++];
                flagsProgress.isBlocked = flags[flagIndex++];
                flagsProgress.isReady = flags[flagIndex++];
                for (int i = 0; i < flagsProgress.extrasUnlocked.length; i++) {
                    flagsProgress.extrasUnlocked[i] = flags[flagIndex++];
                }
                for (int i = 0; i < flagsProgress.houseItemsBuilt.length; i++) {
                    flagsProgress.houseItemsBuilt[i] = flags[flagIndex++];
                }
                for (int i = 0; i < flagsProgress.houseItemsOffered.length; i++) {
                    flagsProgress.houseItemsOffered[i] = flags[flagIndex++];
                }
                for (int i = 0; i < flagsProgress.phaseOpen.length; i++) {
                    flagsProgress.phaseOpen[i] = flags[flagIndex++];
                }
                for (int i = 0; i < flagsProgress.pendingFlags.length; i++) {
                    flagsProgress.pendingFlags[i] = flags[flagIndex++];
                }
                for (int i = 0; i < flagsProgress.activeFlags.length; i++) {
                    flagsProgress.activeFlags[i] = flags[flagIndex++];
                }
                for (int i = 0; i < flagsProgress.unlockedFlags.length; i++) {
                    flagsProgress.unlockedFlags[i] = flags[flagIndex++];
                }
                for (int i = 0; i < flagsProgress.groupFinished.length; i++) {
                    flagsProgress.groupFinished[i] = flags[flagIndex++];
                }
                for (int i = 0; i < flagsProgress.seenFlags.length; i++) {
                    flagsProgress.seenFlags[i] = flags[flagIndex++];
                }
                for (int i = 0; i < flagsProgress.resetFlags.length; i++) {
                    flagsProgress.resetFlags[i] = flags[flagIndex++];
                }
            }
            game.timeLeft = loadSavedTime();
            return;
        } catch (Exception e) {
            XMain.addDebugInfo("loadGame:" + e);
            return;
        }
    }

    /** Frame of the splash animation (state 1, slot 22 = sprite 102) and whether it has started. */
    private int introFrame;
    private boolean introStarted;

    /** Per-state painter of XMain state 3; while the game is paused it paints the pause screen. */
    public final void paintScreen(Graphics graphics) {
        if (game.paused) {
            drawPauseScreen(graphics);
            return;
        }
        game.view.setClipToScreen(graphics);
        switch (state) {
        case 1:
            if (disneyLogo != null) {
                drawImageCentered(graphics, disneyLogo);
            }
            setMotion(22, 0);
            FairiesGame.resources.paintSprite(graphics, 3, this, introFrame, game.view.centerX, game.view.centerY);
            break;
        case 2:
            if (enorbusImage != null) {
                drawImageCentered(graphics, enorbusImage);
            }
            break;
        case 16:
            if (logoSplashImage != null) {
                drawImageCentered(graphics, logoSplashImage);
            }
            break;
        case 3:
            drawLines(graphics, breakString(soundQuestion));
            drawLabels(graphics, true, true, soundYesLabel, soundNoLabel);
            break;
        case 4:
            if (splashImage != null) {
                drawImageCentered(graphics, splashImage);
            }
            drawTitleImage(graphics);
            if (game.frameCounter % 10 < 6) {
                drawWrappedText(graphics, pressKeyText, game.view.height - 30);
            }
            break;
        case 28:
            drawMenuCursor(graphics);
            // Each language row draws its image over the placeholder text at the row's centre.
            for (int i = menu.pageIndex, row = 0; i < menu.count && row < menu.rowsPerPage; i++, row++) {
                if (languageImages != null && languageImages[i] != null) {
                    graphics.drawImage(languageImages[i], game.view.centerX, menu.x + row * menu.lineHeight + BitmapFont.getGlyphAdvance(0) / 2 + 2, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            if (languageOkImage != null) {
                graphics.drawImage(languageOkImage, 2, game.view.height - 2, Graphics.LEFT | Graphics.BOTTOM);
            }
            break;
        case 5:
            drawSparkles(graphics);
            drawTitleImage(graphics);
            if (quitDialog) {
                drawLines(graphics, armed ? helpLines : quitQuestionLines);
                drawLabels(graphics, !armed || game.hasDemoUrl, true, okLabel, backCaption);
                break;
            }
            drawMenu(graphics);
            drawMenuCursor(graphics);
            drawScrollArrows(graphics);
            drawSoftKeys(graphics);
            break;
        case 6:
            drawHelpScreen(graphics);
            drawSoftKeys(graphics);
            break;
        case 7:
            creditsScroller.paintScrolling(graphics, 1, 0);
            drawSoftKeys(graphics);
            break;
        case 8:
        case 99:
            drawMenu(graphics);
            drawMenuCursor(graphics);
            drawSoftKeys(graphics);
            break;
        case 21:
        case 22:
            if (newGameAsked) {
                drawLines(graphics, restartQuestionLines);
                drawLabels(graphics, true, true, okLabel, backCaption);
                break;
            }
            drawMenu(graphics);
            drawMenuCursor(graphics);
            drawSoftKeys(graphics);
            break;
        case 18: {
            drawTipLabels(graphics);
            // The cursor sprite sits just left of the selected row's text.
            String selected = game.world.extrasUnlocked[tipCursorY / 20] ? tipTitles[tipCursorY / 20] : lockedLabel;
            setMotion(5, 0);
            FairiesGame.resources.paintSprite(graphics, 3, this, game.currentFrame(3, this), game.view.centerX - BitmapFont.measureText(2, selected) / 2 - 4, game.view.centerY - BitmapFont.getGlyphAdvance(2) + (tipCursorY / 20) * 20 - 23 + BitmapFont.getGlyphAdvance(2) / 2);
            drawLabels(graphics, true, true, okLabel, backCaption);
            break;
        }
        case 19:
        case 20:
        case 201:
            drawWrappedText(graphics, tipTitles[tipCursorY / 20], 5);
            textBox.paintDefault(graphics, XMain.LEFT_TOP);
            if (state != 19) {
                setMotion(4, 0);
                FairiesGame.resources.paintSprite(graphics, 3, this, 0, game.view.centerX, 22);
            }
            if (state != 201) {
                setMotion(4, 1);
                FairiesGame.resources.paintSprite(graphics, 3, this, 0, game.view.centerX, game.view.height - 22);
            }
            drawLabels(graphics, false, true, "", backCaption);
            break;
        case 23:
            drawLines(graphics, quitConfirm ? quitQuestionLines : helpLines);
            drawLabels(graphics, true, true, okLabel, backCaption);
            break;
        case 24:
            drawLines(graphics, messageLines);
            drawLabels(graphics, game.hasDemoUrl, true, okLabel, backCaption);
            break;
        case 9:
        case 10:
            drawWrappedText(graphics, getCurrentPlaceName(), 20);
            if (state == 10 && levelLeaveQuestionShown) {
                drawLines(graphics, leaveQuestionLines);
            } else {
                drawDots(graphics, game.view.centerY, state == 10 && game.frameCounter % 10 < 5);
            }
            drawLabels(graphics, true, true, okLabel, backCaption);
            break;
        case 11:
        case 12:
        case 13:
            drawWrappedText(graphics, getCurrentPlaceName(), 20);
            drawDots(graphics, game.view.centerY, true);
            drawLabels(graphics, !game.running, false, okLabel, "");
            break;
        case 17:
            drawLines(graphics, breakString(retryQuestion));
            drawLabels(graphics, true, true, okLabel, backCaption);
            break;
        case 14:
        case 114:
            drawHouseItems(graphics);
            drawCursor(graphics);
            drawHouseItemText(graphics);
            paintTutorial(graphics);
            drawLabels(graphics, true, true, okLabel, backCaption);
            break;
        case 15:
            drawRequiredItems(graphics);
            drawResourceStock(graphics);
            if (itemTween != null) {
                drawResource(graphics, movingItem, itemTween.getX(), itemTween.getY());
            }
            drawSelectIcon(graphics, game.view.centerX - 45 + (selectedResource - firstShownResource) * 30 - 10, game.view.centerY + 59 - 10, true);
            if (builtStoryShown) {
                textBox.paintDefault(graphics, XMain.LEFT_TOP);
            } else if (builtMessageShown) {
                drawBuiltMessage(graphics);
            }
            paintTutorial(graphics);
            drawLabels(graphics, true, true, okLabel, backCaption);
            break;
        case 100:
            drawHighScores(graphics);
            drawLabels(graphics, false, true, "", highScoresFromMenu ? backCaption : menuKeyLabel);
            break;
        case 999:
            drawWrappedText(graphics, headerText, 20);
            drawLines(graphics, new String[]{"" + score});
            drawLabels(graphics, true, false, okLabel, "");
            break;
        case 102:
            drawWrappedText(graphics, headerText, 20);
            for (int i = 0; i < 3; i++) {
                // Committed letters first, then the current letter, then '_' for slots still
                // empty.
                int letter = i < charCount ? charBuffer[i] : (i == charCount ? charCode : '_');
                String s = "" + (char) letter;
                GraphicsUtil.drawText(graphics, s, game.view.centerX - 20 + i * 20 - BitmapFont.measureText(0, s) / 2, game.view.centerY, XMain.LEFT_TOP, 0);
            }
            drawLabels(graphics, true, true, okLabel, backCaption);
            break;
        case 101:
            drawWrappedText(graphics, bannerLine, 20);
            if (confirmExit) {
                drawLines(graphics, leaveQuestionLines);
            }
            drawLabels(graphics, true, true, okLabel, backCaption);
            break;
        case 88:
        case 89:
        case 25:
        case 26:
        case 888:
        case 8888:
        case 88888:
        case 888888:
        case 8888888:
            drawLoading(graphics);
            break;
        default:
            break;
        }
    }

    /** Soft keys set up by setSoftKeys (the entry code of the menu states). */
    private void drawSoftKeys(Graphics graphics) {
        if (softKeyLabels != null) {
            drawLabels(graphics, softKeyShown[0], softKeyShown[1], softKeyLabels[0], softKeyLabels[1]);
        }
    }

    /** Drops every packed resource and the screen images, then loads the loading screen. */
    public final void unloadResourcesForLoading() {
        FairiesGame.resources.clearNeeded();
        FairiesGame.resources.reloadNeeded();
        releaseScreenImages();
        ensureLoadingImages();
    }

    /** On leaving an XMain state: releases the images only the GameScreen start-up screens draw. */
    public final void releaseScreenImages() {
        enorbusImage = null;
        splashImage = null;
        logoSplashImage = null;
        disneyLogo = null;
        titleImage = null;
        languageImages = null;
        languageOkImage = null;
    }

    /** Loads the images the loading screen draws, if they are not loaded. */
    public final void ensureLoadingImages() {
        if (game.loadingBackground == null) {
            game.loadingBackground = GraphicsUtil.loadImage("/loadingBG.png");
        }
        if (XMain.imgLoading == null) {
            loadLoadingImage();
        }
    }

    /** Marks the puzzle resources of the current level (state 25). */
    private void loadCurrentLevelResources() {
        loadAllResources = false;
        loadBaseResources();
        loadLevelResources();
    }

    /** Loads the main menu's sprites (entering state 5 builds its list and soft keys). */
    private void loadMainMenuResources() {
        FairiesGame.resources.markSpriteNeeded(4);
        FairiesGame.resources.markSpriteNeeded(45);
        FairiesGame.resources.markSpriteNeeded(64);
        FairiesGame.resources.markSpriteNeeded(65);
        FairiesGame.resources.reloadNeeded();
    }

    private void setEnergyBonus(int amount) {
        energyBonus = amount;
    }

    /** On Home (mapped phase 0) the prepared levels are the shuffled homeLevelOrder built by shuffleHomeLevelOrder. */
    private void prepareHomeLevels() {
        if (game.world.getMappedPhase() == 0) {
            preparedHomeLevels = homeLevelOrder;
        }
        cursorPos = -1;
    }

    /** Entering state 13 (save after the last stage of an episode): the next episode starts at its first stage. */
    private void resetLevel() {
        checkLastStage();
        setStepIndex(0);
        scrollPos = 0;
        energyBonus = 0;
        pendingRefresh = true;
    }

    /** Entering the house (14/114): the items shown and the first one selected. */
    private void resetHouseScreen() {
        buildChoiceOrder();
        itemIndex = choiceOrder[0];
        energyInfoShown = false;
        energyInfoLine = 0;
        captionIndex = 0;
        builtStoryShown = false;
        builtStoryDone = false;
    }

    /** After the data load (89) started by OK: the main menu is live, act on the chosen item. */
    private void confirmAfterLoad() {
        mainMenuShown = true;
        confirmSelection();
    }

    /** Main menu OK: the portal item opens the portal, any other item closes the menu for update(). */
    private void confirmSelection() {
        if (game.hasPortal && menu.items[menu.cursorIndex].equals(game.portalLabel)) {
            openLink(game.portalUrl);
            return;
        }
        resetFlags();
        setSoftKeys(true, true, true, okLabel, backCaption);
        setSelectMode(4);
        backToMainMenu = false;
    }

    /** Starts the animation of a slot on the first call, then steps it; isAnimating is false once it has played. */
    private void startAnim(int slot, int motion) {
        setMotion(slot, motion);
        if (!introStarted) {
            introStarted = true;
            isAnimating = true;
            introFrame = 0;
            return;
        }
        if (isAnimating) {
            introFrame++;
            // The animation counts as played once the frame reaches one less than the motion's
            // frame count.
            if (introFrame >= FairiesGame.resources.motionFrameCount(3, this) - 1) {
                isAnimating = false;
            }
        }
    }

    /** Help screen (state 6, pause help): the help text in a scrolling list, scrolled to the top. */
    public final void openHelp() {
        helpListHeight = game.view.height - 80;
        listView = new ScrollableTextList(game.view.centerX - 79, game.view.centerY - helpListHeight / 2, 158, helpListHeight, false);
        listView.setText(helpText, 0, 2);
        choiceIndex = 0;
        menuScroll = 0;
        listIndex = 0;
    }

    /** Before the pause menu is built: all pause sub-screens closed. */
    private void resetMenu() {
        clearModes();
        pausedScreenShown = false;
        showingHelp = false;
        showingOptions = false;
        showingAbout = false;
        restartRequested = false;
        showingSubScreen = false;
    }

    /** Start of the splash sequence. */
    private void resetIntro() {
        elapsed = 0;
        introFrame = 0;
        introStarted = false;
        isAnimating = false;
        quitPromptShown = false;
    }

    /** Text box the texts are wrapped for (the dialog box size). */
    private void layoutTextBox() {
        boxWidth = 158;
        textBox = new ScrollableTextList(game.view.centerX - 79, game.view.height - 60 - 5, 158, 60, false);
    }

    /** Sizes of the high-score table (state 100). */
    private void initScoreTableLayout() {
        scoreRowHeight = BitmapFont.getGlyphAdvance(2) + 10;
        scoreTableHeight = scoreRowHeight * 5;
        scoreTableOffsetX = 50;
    }

    /** Menu texts 130..216 and the labels, pages and lists made from them. */
    private void initStrings() {
        loadMenuTexts();
        newGameLabel = newGameText;
        continueLabel = continueText;
        resumeLabel = playLabel;
        restartLabel = restartText;
        exitLabel = quitText;
        skipLabel = skipText;
        bannerLine = playLabel;
        menuKeyLabel = FairiesGame.getCommonText(6);
        menuLabel = FairiesGame.getCommonText(6);
        backLabel = FairiesGame.getCommonText(4);
        creditsLabel = creditsText;
        soundYesLabel = yesCaption;
        newFieldNotice = resultLabel = newFieldText;
        messageText = builtText;
        footerText = pressFireText;
        messageLines = breakStrings(XMain.joinStrings(itemLines));
        soundLabels = soundOnOffTexts;
        choiceTexts = itemLabels;
        texts = itemLabels;
        tips = hints;
        notices = noticeTexts;
        openHelp();
        // The credits text is the version line followed by the body lines, joined with '/'.
        StringBuffer credits = new StringBuffer(versionLine);
        for (int i = 0; i < bodyLines.length; i++) {
            credits.append("/").append(bodyLines[i]);
        }
        creditsScroller = new ScrollableTextList(game.view.centerX - 79, 25, 158, game.view.height - 50, false);
        creditsScroller.setText(credits.toString(), 1, 2);
    }

    /** End of the tutorial dialog that waits for the player. */
    private void beginPlay() {
        tutorialBlocking = false;
        tutorialPending = false;
    }

    /** Sparkles around the centre (positions from initRandomPositions, slot 21). */
    private void drawSparkles(Graphics graphics) {
        setMotion(21, 0);
        int frames = FairiesGame.resources.motionFrameCount(3, this);
        for (int i = 0; i < sparkles.length; i++) {
            FairiesGame.resources.paintSprite(graphics, 3, this, sparkles[i][2], sparkles[i][0], sparkles[i][1]);
            sparkles[i][2]++;
            // A sparkle that has played all its frames moves to a random spot within 60 pixels of
            // the centre horizontally and 20 vertically and starts over.
            if (frames > 0 && sparkles[i][2] >= frames) {
                sparkles[i][0] = game.view.randomInRange(game.view.centerX - 60, game.view.centerX + 60);
                sparkles[i][1] = game.view.randomInRange(game.view.centerY - 20, game.view.centerY + 20);
                sparkles[i][2] = 0;
            }
        }
    }

    /** House HUD: the energy the items are paid with. */
    private void drawHud(Graphics graphics) {
        setMotion(7, 0);
        FairiesGame.resources.paintSprite(graphics, 3, this, 0, 10, 10);
        drawNumber(graphics, 10, 10, game.world.energy);
    }

    /** Prompt under the "not enough" pages of the house. */
    private void drawFooterText(Graphics graphics) {
        drawCenteredLabel(graphics, footerText, game.view.centerX, game.view.height - 60 - 5 - BitmapFont.getGlyphAdvance(2) - 2);
    }

    /** A centred line typed out letter by letter, again and again (interrupted screen). */
    private void drawTypewriterLine(Graphics graphics, String text) {
        // The line grows by one letter per frame and holds complete for ten frames before starting
        // over: a 5-letter text shows 0 to 5 letters over frames 0 to 5 and stays full through
        // frame 14.
        int shown = game.frameCounter % (text.length() + 10);
        if (shown > text.length()) {
            shown = text.length();
        }
        GraphicsUtil.drawText(graphics, text.substring(0, shown), game.view.centerX - BitmapFont.measureText(2, text) / 2, game.view.centerY + BitmapFont.getGlyphAdvance(0) + 10, XMain.LEFT_TOP, 2);
    }

    /** Challenge start: the buffer the puzzle draws on, a new run when one is pending, the base sprites. */
    private void prepareChallenge() {
        game.ensureBuffer();
        if (newRunPending) {
            levelNumber = 1;
            score = 0;
        }
        FairiesGame.resources.clearNeeded();
        loadBaseResources();
    }

    /** Challenge start: the sprites of every visited world, then loads. */
    private void loadVisitedWorldResources() {
        loadAllResources = true;
        loadLevelResources();
    }

    /** The challenge level being started (its row in levelSettings). */
    private int getChallengeLevel() {
        return challengeOrder[levelNumber - 1];
    }

    /** Restart from the pause menu: the energy to come back to. */
    private void rememberEnergy() {
        levelStartEnergy = game.world.energy;
    }

    /** The puzzle's found item counts only outside the challenge. */
    private boolean isOutsideChallenge() {
        return !isLocked;
    }

    /**
     * Handshake of the episode-progress dot animation: PuzzleScreen.drawStep sets stepDone, clears
     * stepVisible and stepCounter and drops awaitingStep when its grow animation ends, if
     * awaitingStep was set.
     */
    boolean awaitingStep;
    boolean stepDone;
    boolean stepVisible;
    int stepCounter;

    /**
     * Empties the typewriter box for PuzzleScreen state 41: no text and already on its last page,
     * so the next DOWN/FIRE there goes on to the continue screen.
     */
    public final void clearDialog() {
        pageText = "";
        pageTextLength = 0;
        shownChars = 0;
        subLine = "";
        pageSpeaker = new int[]{-1, -1};
        pageShown = true;
        lastPageReached = true;
    }

    /**
     * While set, InputController.checkEvents produces no event code and clears any running event
     * ids.
     */
    public boolean eventsPaused;

    /**
     * Change detector read by InputController.handleStateChange.
     */
    public int dialogState, lastDialogState;

    /**
     * State saved by the map (Sprite) before it enters the house (state 888888), and the flag that
     * asks for it to be restored.
     */
    public int savedState;
    public boolean restoreState;

    /**
     * Ends the typewriter dialog: the current page counts as fully shown and the last page as
     * reached, as onExit does when the state changes.
     */
    public final void closeDialog() {
        if (dialogBox != null) {
            pageShown = true;
            lastPageReached = true;
        }
    }
}
