/*
 * Runs one grid puzzle board. A level layout from game.playScreen.getMenuData() becomes per-cell
 * int records, and the player taps a cell to raise its type. A cell of type 4 pops into four items
 * that fly up, down, left and right and raise any cell they hit. FairiesGame calls handleInput,
 * tick and render, and each one dispatches on currentState; changeState moves between play,
 * aiming, result, dialog and failure states and applies their music and timer effects. tick drives
 * simulate, which moves items, runs a timed creature event, tracks combos and checks for a win or
 * a loss. Several draw methods also advance animations and finish pops, so render must keep
 * running for the board to move on, and startLevel must run first because it builds every array
 * and the CountdownTimer.
 */
import javax.microedition.lcdui.Graphics;

public final class PuzzleScreen {
    /**
     * Drives the switch in handleInput, tick and render. Change it only through changeState so
     * that the exit and entry actions run.
     */
    public int currentState;
    /**
     * Set by selectMotion just before each paintSprite or motionFrameCount call that passes this
     * screen, so each such call sees the motion chosen for it.
     */
    public int motionGroup;
    public int motionIndex;
    /**
     * Level layout indexed [column][row]. A null entry is a hole with no cell; the array sizes
     * give gridW and gridH.
     */
    private Object[][] tiles;
    /**
     * Optional second layer, read only when getMenuData returns more than one grid. The Frame step
     * of each entry fixes the starting cell type instead of the random fill.
     */
    private Object[][] tileObjects;
    // per cell: [0..1] position, [2] type, [3..5] highlight animation, [6..7] pop animation,
    // [8..9] grow animation, [10] hit marker
    private int[][] cells;
    // per item: [0..1] position, [2..3] fixed-point position, [4..5] velocity, [6] direction,
    // [7..8] end animation, [9] active
    private int[][] items;
    /**
     * Screen centre of the view, used to centre the grid.
     */
    private int centerX;
    private int centerY;
    /**
     * Grid size in cells; pixelW and pixelH are these times the 22-pixel cell size.
     */
    private int gridW;
    private int gridH;
    private int pixelW;
    private int pixelH;
    /**
     * Pixel centre of cell (0,0). Cell (i,j) is centred at originX + 22 * i and its left edge is
     * originX - 11 + 22 * i.
     */
    private int originX;
    private int originY;
    /**
     * Number of non-null tiles. It sizes cells, and items at four per cell.
     */
    private int filledCount;
    private int holeCount;
    /**
     * Cursor cell; isEdge and isBlocked keep it on non-null tiles.
     */
    private int cursorCol;
    private int cursorRow;
    private int cursorPixelX;
    private int cursorPixelY;
    /**
     * Lowered by one each time a hold action finishes in drawCursor.
     */
    private int remaining = 999;
    /**
     * Maps a [column][row] position to its row in cells.
     */
    private int[][] cellIndex;
    /**
     * Indices of cells created with type 13 or 15; the periodic spawn step in simulate looks only
     * at these.
     */
    private int[] specialCells;
    /**
     * True while the hold animation of state 3 plays; it blocks cursor moves and makes checkIdle
     * report busy.
     */
    private boolean holding = false;
    private int frame = 0;
    public CountdownTimer timer;
    /**
     * Milliseconds counted toward delayLimit before the creature event starts.
     */
    private int delayElapsed;
    /**
     * Pops counted since the board was last idle; it feeds the combo check in simulate.
     */
    private int chainLength;
    /**
     * Energy owed from the finished combo, paid out when the sprite in drawEnergy ends.
     */
    private int bonus;
    private int bonusFrame;
    private boolean bonusShowing;
    /**
     * Milliseconds the bonus text has shown; the pay-out sprite starts at 800.
     */
    private int bonusTimer;
    private boolean comboRunning;
    private int resultTimer;
    /**
     * Resource index returned for this level, or -1 when there is none; on entering state 36 in
     * normal mode it is added to resourceStock.
     */
    private int selectedItem;
    /**
     * True when this level has a creature event that has not started yet; simulate clears it once
     * the event begins.
     */
    private boolean timedEvent;
    private int delayLimit;
    /**
     * Number of cells the creature resets to type 1 before it leaves.
     */
    private int maxSpawns;
    /**
     * Creature type for this level, or -1. Type 1 uses motion group 25 and any other value uses
     * group 12.
     */
    private int spawnType;
    /**
     * Cell index that blinks and, during tutorials, must be under the cursor for checkIdle to
     * pass; -1 means none.
     */
    private int activeCell;
    private FairiesGame game;
    private boolean hintPending;
    private int transitionTimer;
    private boolean skillTextDue;
    private boolean skillTextShowing;
    /**
     * Whether the level timer was running when the pause menu opened, so that closing the menu
     * resumes it only in that case.
     */
    private boolean timerEnabled = true;
    private int buttonOffset = 25;
    private boolean eventRunning;
    /**
     * First tool: -1 for none, 2 for creature type 0 and 1 for creature type 1. It also picks the
     * button sprites in drawFrame.
     */
    private int toolType;
    private int secondaryTool;
    private int minStones;
    private int maxStones;
    /**
     * Percentage of the randomly placed special cells that start as type 13; the rest start as
     * type 15.
     */
    private int rareChance;
    /**
     * Spawn period in milliseconds. simulate fires the spawn step only when spawnTimer, which
     * grows by game.interval, lands exactly on a multiple of this value.
     */
    private int ticksPerSpawn;
    private long timeLimit;
    private boolean hasTileLayer;
    private boolean hasSpawns;
    /**
     * Fill percentages for random layouts. pctEmpty is taken from all normal cells and the other
     * three from the cells left after that.
     */
    private int pctType3;
    private int pctType2;
    private int pctType1;
    private int pctEmpty;
    private boolean resultDismissed = false;
    private boolean exitPending = false;
    /**
     * Cleared while a combo runs and set again when the bonus pay-out ends in drawEnergy; canAct
     * needs it to be true.
     */
    private boolean canMove;
    /**
     * When set, drawEnergy skips every odd frame so that the energy display flashes.
     */
    public boolean blinking;
    private int spawnTimer;
    private boolean canUseTool;
    private boolean canUseSecond;
    private boolean flashRed;
    private int[] palette;
    /**
     * Vertical insets of the six background bands that redrawGrid paints, one per palette entry
     * before the last.
     */
    private int[] borderInsets = {0, 20, 27, 34, 41, 48, 55};
    private int backgroundColor = 0;
    /**
     * Set when tool power rises from a pop; drawFrame then plays motion (11,0) once over the tool
     * power number.
     */
    private boolean scorePopup = false;
    private int popupFrame = 0;
    /**
     * Side of the tool button animation: 0 for left, 1 for right, -1 for none.
     */
    private int toolAnimSide;
    private int toolAnimFrame;
    /**
     * Progress of the four-stage drawStep animation; stepStage stays at 3 once it is done.
     */
    private int stepFrame = 0;
    private int stepStage = 0;
    /**
     * Distance in pixels beyond each side of the screen where the creature path starts and ends.
     */
    private static final int RAIL_MARGIN = 50;
    /**
     * Cells the creature has reset in this event; compared against maxSpawns.
     */
    private int dropCount;
    /**
     * Random-cell visits made while pickPending is set; after two, the creature starts targeting
     * grown cells.
     */
    private int passCount;
    /**
     * Creature goal in pixels, the grid column and row of that goal, and the goal's index in
     * cells.
     */
    private int[] targetPos;
    private int[] targetCell;
    private int targetIndex;
    /**
     * Creature position. It is assigned the pathStart array itself, so each write here also
     * changes pathStart.
     */
    private int[] pathPos;
    private int[] pathStart;
    private int[] pathEnd;
    /**
     * Creature facing from DrawUtil.horizontalDirection; a value of 2 picks the first motion of
     * each pair in drawFrame.
     */
    private int pathFacing;
    private Mover mover;
    private int flashCount = 0;
    private boolean flashActive = false;
    /**
     * Half-height in pixels of the light bar drawGauge paints around the creature. It grows to at
     * most 20 while the first tool acts.
     */
    private int gauge = 0;
    private int gaugeRate = 50;
    /**
     * Frame of the creature's working motion during event 2.
     */
    private int iconIndex = 0;
    /**
     * Milliseconds spent in event 5; at 1500 the creature switches to event 4.
     */
    private int holdTimer;
    private int stepTimer;
    private int stepIndex;
    /**
     * Creature phase: 0 arrive, 1 leave, 2 act on a cell, 3 travel to a target, 4 flee after the
     * tool, 5 react to the tool.
     */
    private int eventType;
    /**
     * Set by event 0. While true the creature wanders to random cells and the first tool is
     * refused in two scenes.
     */
    private boolean pickPending;
    /**
     * Motion groups for cell and item sprites, chosen per board by startLevel or setPalette.
     */
    private int typeSpriteBase = 13;
    private int itemSpriteBase = 14;
    private int paletteIndex;
    /**
     * One row per board palette with seven colours each. redrawGrid fills bands with entries 0 to
     * 5 and outlines cells with entry 6.
     */
    private static final int TILE_PALETTES[][] = {
        {
            278, 7220, 13133, 18017, 21617, 23931, 24953
        }, {
            4604945, 6116612, 8944642, 10720513, 12167169, 13482496, 8542208
        }, {
            6500933, 9122132, 11747949, 13848449, 15489681, 16736926, 13102723
        }, {
            788767, 1511998, 2169175, 2563686, 2892404, 3089533, 8412671
        }, {
            1713167, 4474658, 6973235, 8616766, 9734213, 10720588, 11184971
        }, {
            791, 5665, 10027, 12592, 14644, 16440, 1134080
        }, {
            659241, 2564162, 4271961, 5454184, 6439541, 7359105, 12628470
        }, {
            594218, 1978184, 3427686, 4416123, 5272973, 6129567, 8507887
        }
    };
    /**
     * Challenge energy saved when state 36 moves on; setEnergyLimit restores it for later
     * challenge boards.
     */
    private int savedEnergy = 20;
    /**
     * Scratch tables for redrawGrid, cleared for every cell it draws.
     */
    private int visitedA[] = new int[42];
    private int visitedB[] = new int[42];
    private int visitedC[] = new int[42];

    public PuzzleScreen(FairiesGame owner) {
        game = owner;
    }

    public PuzzleScreen() {
    }

    /**
     * Does nothing when state equals currentState. Otherwise it runs the exit action of the old
     * state, notifies playScreen.onExit, and then runs the entry action of the new state, which
     * sets music, pauses or resumes the timer, and opens dialog text.
     */
    public final void changeState(int state) {
        if (currentState != state) {
            switch (currentState) {
            // Leaving the aim state cancels any hold still in progress.
            case 3:
                holding = false;
                break;

            case 38:
                // Leaving the win state on the last challenge level sends the game to the
                // high-score entry (setState2(999)) when the score beats the fifth-best entry, and
                // otherwise to the score list (setState2(100)).
                if (game.playScreen.isLocked && game.playScreen.levelNumber == game.playScreen.challengeOrder.length) {
                    game.playScreen.challengeScreenPending = true;
                    game.setState(3);
                    if (game.playScreen.score > game.playScreen.highScores[4]) {
                        game.playScreen.setState2(999);
                        game.playScreen.fromMenu = true;
                    } else {
                        game.playScreen.highScoresFromMenu = false;
                        game.playScreen.setState2(100);
                    }
                }
                break;
            }
            if (game.playScreen != null) {
                game.playScreen.onExit();
            }
            currentState = state;
            switch (currentState) {
            // Entering play starts the timer on first use by marking it started with pauseEnd set
            // to now, and resumes it after any dialog that paused it.
            case 0:
                if (game.state == 1) {
                    game.loopMusic2(game.playScreen.getLevelMusicTrack());
                }
                if (!timer.started) {
                    timer.pauseEnd = System.currentTimeMillis();
                    timer.started = true;
                    timer.update();
                }
                if (timer.paused) {
                    timer.resume();
                }
                break;

            case 3:
                if (game.state == 1) {
                    game.loopMusic2(game.playScreen.getLevelMusicTrack());
                }
                holding = false;
                frame = 0;
                break;

            // Entering the reward state stores the found resource and its message in normal mode;
            // in challenge mode it only moves to the next level number.
            case 36:
                game.turnMusicOff();
                if (!game.playScreen.isLocked) {
                    if (selectedItem != -1) {
                        game.world.resourceStock[selectedItem]++;
                        game.playScreen.setButtonText(new StringBuffer().append(game.playScreen.foundItemTexts[0]).append(" ").append(game.playScreen.itemNames[selectedItem]).append(game.playScreen.foundItemTexts[1]).toString());
                    }
                } else {
                    game.playScreen.levelNumber++;
                }
                break;

            case 37:
                if (game.view.soundEnabled) {
                    game.setMusicOn(true);
                    game.playMusic(2);
                }
                break;

            // Entering the win state pauses the timer and restarts the result delay. A creature
            // that is still arriving, working or travelling is sent away through event 4 so that
            // it leaves the screen.
            case 38:
                resultDismissed = false;
                if (game.view.soundEnabled) {
                    game.setMusicOn(true);
                    game.startMusic(3);
                }
                timer.pause();
                hintPending = true;
                resultTimer = 0;
                if (eventRunning && eventType != 4 && eventType != 5 && eventType != 1) {
                    setEvent(4);
                    return;
                }
                break;

            case 39:
                if (game.state == 1) {
                    game.loopMusic2(game.playScreen.getLevelMusicTrack());
                }
                break;

            case 40:
                game.turnMusicOff();
                break;

            case 41:
                game.turnMusicOff();
                game.playScreen.clearDialog();
                break;

            // States 42, 43, 46 and 47 show a creature dialog over the board with the timer
            // paused. Closing it returns to state 0, whose entry resumes the timer.
            case 42:
                if (game.state == 1) {
                    game.loopMusic2(game.playScreen.getLevelMusicTrack());
                }
                game.world.showDialogText(45);
                timer.pause();
                break;

            case 43:
                if (game.state == 1) {
                    game.loopMusic2(game.playScreen.getLevelMusicTrack());
                }
                game.world.showDialogText(57);
                timer.pause();
                break;

            // Time-up and no-energy states both clear exitPending and restart transitionTimer,
            // which tick uses to move on to state 41.
            case 44:
                exitPending = false;
                if (game.view.soundEnabled) {
                    game.playMusic(2);
                }
                transitionTimer = 0;
                break;

            case 45:
                exitPending = false;
                if (game.view.soundEnabled) {
                    game.playMusic(2);
                }
                transitionTimer = 0;
                break;

            case 46:
                if (game.state == 1) {
                    game.loopMusic2(game.playScreen.getLevelMusicTrack());
                }
                game.world.showDialogText(126);
                timer.pause();
                break;

            case 47:
                if (game.state == 1) {
                    game.loopMusic2(game.playScreen.getLevelMusicTrack());
                }
                game.world.showDialogText(127);
                timer.pause();
                break;
            }
        }
    }

    /**
     * Handles one key press per call. While the game is not paused it dispatches on currentState;
     * while paused it drives the pause menu. Every state except the paused path ends with
     * handleMenuKey, so Cancel always opens the pause menu.
     */
    public final void handleInput() {
        if (!game.paused) {
            switch (currentState) {
            case 0:
                // While a tutorial panel is showing, keys only move the tutorial on and the board
                // ignores them.
                if (game.playScreen.tutorialType != -1 && game.playScreen.tutorialShowing) {
                    game.playScreen.updateTutorial();
                    handleMenuKey();
                    return;
                }
                switch (game.inputPressed) {
                case XMain.INPUT_UP:
                case XMain.INPUT_NUM2:
                    moveCursor(0);
                    break;

                case XMain.INPUT_DOWN:
                case XMain.INPUT_NUM8:
                    moveCursor(1);
                    // In the skill-text scene the down key also moves the typewriter text on, and
                    // closing the text resumes the paused timer.
                    if (game.world.getMappedPhase() == 2 && game.world.sceneIndex == 0 && game.world.hitCount == 2 && game.world.firstTwoTutorialsDone() && game.world.toolPower >= game.playScreen.secondToolCost && skillTextShowing) {
                        if (game.playScreen.isTextDone()) {
                            game.world.clearDialogText();
                            skillTextShowing = false;
                            timer.resume();
                        } else {
                            game.playScreen.updateText();
                        }
                    }
                    break;

                case XMain.INPUT_LEFT:
                case XMain.INPUT_NUM4:
                    moveCursor(2);
                    break;

                case XMain.INPUT_RIGHT:
                case XMain.INPUT_NUM6:
                    moveCursor(3);
                    break;

                case XMain.INPUT_FIRE:
                case XMain.INPUT_NUM5:
                    if (game.world.getMappedPhase() == 2 && game.world.sceneIndex == 0 && game.world.hitCount == 2 && game.world.firstTwoTutorialsDone() && game.world.toolPower >= game.playScreen.secondToolCost && skillTextShowing) {
                        if (game.playScreen.isTextDone()) {
                            game.world.clearDialogText();
                            skillTextShowing = false;
                            timer.resume();
                        } else {
                            game.playScreen.updateText();
                        }
                    } else if (canAct() && (game.world.getMappedPhase() != 2 || game.world.sceneIndex != 0 || game.world.hitCount != 2 || (!game.world.firstTutorialDue && !game.world.secondTutorialDue && !game.world.thirdTutorialDue && hasBonusTiles() ? false : true))) {
                        int col = cursorCol;
                        int row = cursorRow;
                        // Normal mode spends world.energy and challenge mode spends
                        // challengeEnergy. Taps on empty or special cells cost nothing, and a cell
                        // stays unchanged when the pool is at 0.
                        if (!game.playScreen.isLocked) {
                            if (game.world.energy > 0) {
                                // Types 1 to 3 go up one type with the grow animation, so a cell
                                // of type 2 becomes 3 and energy drops from 5 to 4. Type 4 starts
                                // the pop animation, which drawCells finishes.
                                switch (cells[cellIndex[col][row]][2]) {
                                case 1:
                                case 2:
                                case 3:
                                    cells[cellIndex[col][row]][2]++;
                                    cells[cellIndex[col][row]][8] = 1;
                                    cells[cellIndex[col][row]][9] = 0;
                                    game.world.energy--;
                                    break;

                                case 4:
                                    cells[cellIndex[col][row]][6] = 1;
                                    cells[cellIndex[col][row]][7] = 0;
                                    game.world.energy--;
                                    break;
                                }
                            }
                        } else if (game.world.challengeEnergy > 0) {
                            switch (cells[cellIndex[col][row]][2]) {
                            case 1:
                            case 2:
                            case 3:
                                cells[cellIndex[col][row]][2]++;
                                cells[cellIndex[col][row]][8] = 1;
                                cells[cellIndex[col][row]][9] = 0;
                                game.world.challengeEnergy--;
                                break;

                            case 4:
                                cells[cellIndex[col][row]][6] = 1;
                                cells[cellIndex[col][row]][7] = 0;
                                game.world.challengeEnergy--;
                                break;
                            }
                        }
                        // Flashes the cursor red once for any non-empty cell, even when no energy
                        // was spent.
                        if (cells[cellIndex[cursorCol][cursorRow]][2] != 0) {
                            flashRed = true;
                        }
                    }
                    break;

                case XMain.INPUT_STAR:
                    // The first tool needs enough tool power, a creature that is arriving, working
                    // or travelling, and toolAllowed. It spends toolCost and moves the creature to
                    // event 5.
                    if (canUseTool && eventRunning && eventType != 5 && eventType != 4 && eventType != 1 && toolAllowed()) {
                        if (toolType != -1) {
                            game.world.toolPower -= game.playScreen.toolCost;
                            setEvent(5);
                        }
                        toolAnimSide = 0;
                        toolAnimFrame = 0;
                    }
                    break;

                case XMain.INPUT_POUND:
                    if (game.playScreen.tutorialType == 2 && game.playScreen.tutorialStep == 1) {
                        game.playScreen.showTutorial(24);
                        break;
                    }
                    // The second tool enters aim state 3 only when bonus tiles exist. In the
                    // skill-text scene it waits until that text has closed.
                    if (canUseSecond && hasBonusTiles()) {
                        if (secondaryTool != -1 && (game.world.getMappedPhase() != 2 || game.world.sceneIndex != 0 || game.world.hitCount != 2 || !game.world.firstTwoTutorialsDone() || game.world.toolPower < game.playScreen.secondToolCost || !skillTextShowing)) {
                            changeState(3);
                        }
                        toolAnimSide = 1;
                        toolAnimFrame = 0;
                    }
                    break;

                // Cheat keys, active only when game.cheatsEnabled is set: 0 makes every growing
                // cell type 4, 1 sets energy to 99, 3 fills tool power and 9 wins the level.
                case XMain.INPUT_NUM0:
                    if (game.cheatsEnabled) {
                        for (int k = 0; k < cells.length; k++) {
                            if (cells[k][2] == 1 || cells[k][2] == 2 || cells[k][2] == 3) {
                                cells[k][2] = 4;
                            }
                        }
                    }
                    break;

                case XMain.INPUT_NUM1:
                    if (game.cheatsEnabled) {
                        game.world.energy = 99;
                    }
                    break;

                case XMain.INPUT_NUM3:
                    if (game.cheatsEnabled) {
                        game.world.toolPower = 100;
                    }
                    break;

                case XMain.INPUT_NUM9:
                    if (game.cheatsEnabled) {
                        changeState(38);
                    }
                    break;

                default:
                    break;
                }
                handleMenuKey();
                break;

            // Aim state: the cursor still moves, OK returns to play unless a hold has started, and
            // Fire starts a hold on a special cell.
            case 3:
                switch (game.inputPressed) {
                case XMain.INPUT_OK:
                    if (!holding) {
                        changeState(0);
                    }
                    break;

                case XMain.INPUT_UP:
                case XMain.INPUT_NUM2:
                    moveCursor(0);
                    break;

                case XMain.INPUT_DOWN:
                case XMain.INPUT_NUM8:
                    moveCursor(1);
                    break;

                case XMain.INPUT_LEFT:
                case XMain.INPUT_NUM4:
                    moveCursor(2);
                    break;

                case XMain.INPUT_RIGHT:
                case XMain.INPUT_NUM6:
                    moveCursor(3);
                    break;

                case XMain.INPUT_FIRE:
                case XMain.INPUT_NUM5:
                    if (canAct()) {
                        // A hold needs the cursor on a type 13, 14 or 15 cell and no special cell
                        // already popping. It spends secondToolCost at once, and drawCursor plays
                        // the hold animation and then pops the cell.
                        boolean canHold;
                        if (!canAct()) {
                            canHold = false;
                        } else if (holding) {
                            canHold = false;
                        } else {
                            canHold = cells[cellIndex[cursorCol][cursorRow]][2] == 13 || cells[cellIndex[cursorCol][cursorRow]][2] == 14 || cells[cellIndex[cursorCol][cursorRow]][2] == 15;
                            for (int i = 0; i < cells.length; i++) {
                                if ((cells[i][2] == 13 || cells[i][2] == 14 || cells[i][2] == 15) && cells[i][7] != 0) {
                                    canHold = false;
                                    break;
                                }
                            }
                        }
                        if (canHold) {
                            holding = true;
                            game.world.toolPower -= game.playScreen.secondToolCost;
                            frame = 0;
                        }
                    }
                    break;

                case XMain.INPUT_STAR:
                    if (canUseTool && eventRunning && eventType != 5 && eventType != 4 && eventType != 1 && toolAllowed()) {
                        if (toolType != -1) {
                            game.world.toolPower -= game.playScreen.toolCost;
                            setEvent(5);
                        }
                        toolAnimSide = 0;
                        toolAnimFrame = 0;
                    }
                    break;

                case XMain.INPUT_POUND:
                    if (game.playScreen.tutorialType == 2 && game.playScreen.tutorialStep == 1) {
                        game.playScreen.showTutorial(24);
                        break;
                    }
                    if (canUseSecond && hasBonusTiles()) {
                        if (secondaryTool != -1) {
                            changeState(3);
                        }
                        toolAnimSide = 1;
                        toolAnimFrame = 0;
                    }
                    break;

                case XMain.INPUT_NUM0:
                    if (game.cheatsEnabled) {
                        for (int i = 0; i < cells.length; i++) {
                            if (cells[i][2] == 1 || cells[i][2] == 2 || cells[i][2] == 3) {
                                cells[i][2] = 4;
                            }
                        }
                    }
                    break;

                case XMain.INPUT_NUM1:
                    if (game.cheatsEnabled) {
                        game.world.energy = 99;
                    }
                    break;

                case XMain.INPUT_NUM3:
                    if (game.cheatsEnabled) {
                        game.world.toolPower = 100;
                    }
                    break;

                default:
                    break;
                }
                handleMenuKey();
                break;

            // With a found resource, Fire or OK leaves the board for the next stage. Without one,
            // tick moves on by itself.
            case 36:
                switch (game.inputPressed) {
                case XMain.INPUT_OK:
                case XMain.INPUT_FIRE:
                case XMain.INPUT_NUM5:
                    if (selectedItem != -1) {
                        game.setState(3);
                        game.playScreen.advanceStage();
                    }
                    break;

                default:
                    break;
                }
                handleMenuKey();
                break;

            case 37:
                handleMenuKey();
                break;

            // The win result can be dismissed only after the combo and bonus display have
            // finished.
            case 38:
                switch (game.inputPressed) {
                case XMain.INPUT_FIRE:
                case XMain.INPUT_NUM5:
                    if (!comboRunning && !bonusShowing) {
                        game.turnMusicOff();
                        resultDismissed = true;
                    }
                    break;
                }
                handleMenuKey();
                break;

            case 39:
                handleMenuKey();
                break;

            case 40:
                handleMenuKey();
                break;

            // Moves the text on, or when it is complete returns to the outer screen at playScreen
            // state 17.
            case 41:
                switch (game.inputPressed) {
                case XMain.INPUT_DOWN:
                case XMain.INPUT_NUM8:
                    if (game.playScreen.isTextDone()) {
                        game.world.clearDialogText();
                        game.setState(3);
                        game.playScreen.setState2(17);
                        game.playScreen.onStateEntered();
                    } else {
                        game.playScreen.updateText();
                    }
                    break;

                case XMain.INPUT_FIRE:
                case XMain.INPUT_NUM5:
                    if (game.playScreen.isTextDone()) {
                        game.world.clearDialogText();
                        game.setState(3);
                        game.playScreen.setState2(17);
                        game.playScreen.onStateEntered();
                    } else {
                        game.playScreen.updateText();
                    }
                    break;

                default:
                    break;
                }
                handleMenuKey();
                break;

            // Closing this dialog records that the type-1 creature was met, so later meetings use
            // state 46 instead of 42.
            case 42:
                switch (game.inputPressed) {
                case XMain.INPUT_DOWN:
                case XMain.INPUT_NUM8:
                    if (game.playScreen.isTextDone()) {
                        game.world.typeOneCreatureMet = true;
                        game.world.clearDialogText();
                        changeState(0);
                    } else {
                        game.playScreen.updateText();
                    }
                    break;

                case XMain.INPUT_FIRE:
                case XMain.INPUT_NUM5:
                    if (game.playScreen.isTextDone()) {
                        game.world.typeOneCreatureMet = true;
                        game.world.clearDialogText();
                        changeState(0);
                    } else {
                        game.playScreen.updateText();
                    }
                    break;

                default:
                    break;
                }
                handleMenuKey();
                break;

            // Closing this dialog records that the type-0 creature was met, so later meetings use
            // state 47 instead of 43.
            case 43:
                switch (game.inputPressed) {
                case XMain.INPUT_DOWN:
                case XMain.INPUT_NUM8:
                    if (game.playScreen.isTextDone()) {
                        game.world.typeZeroCreatureMet = true;
                        game.world.clearDialogText();
                        changeState(0);
                    } else {
                        game.playScreen.updateText();
                    }
                    break;

                case XMain.INPUT_FIRE:
                case XMain.INPUT_NUM5:
                    if (game.playScreen.isTextDone()) {
                        game.world.typeZeroCreatureMet = true;
                        game.world.clearDialogText();
                        changeState(0);
                    } else {
                        game.playScreen.updateText();
                    }
                    break;

                default:
                    break;
                }
                handleMenuKey();
                break;

            case 44:
                handleExitInput();
                handleMenuKey();
                break;

            case 45:
                handleExitInput();
                handleMenuKey();
                break;

            case 46:
                handleFinishInput();
                handleMenuKey();
                break;

            case 47:
                handleFinishInput();
                handleMenuKey();
                break;

            default:
                break;
            }
            return;
        }
        // Paused path. playScreen first handles its own pause sub-screens, and while any of them
        // is open the menu keys below are ignored.
        game.playScreen.processPauseInput();
        if (game.playScreen.leaveQuestionShown || game.playScreen.pauseHelpShown || game.playScreen.pauseOptionsShown) {
            return;
        }
        switch (game.inputPressed) {
        default:
            return;

        case XMain.INPUT_OK:
        case XMain.INPUT_FIRE:
        case XMain.INPUT_NUM5:
            // The value of countEnabledItems is matched against the positions openPauseMenu adds:
            // continue, options and help, then leave at 3 in challenge mode, or restart at 3 and
            // leave at 4 otherwise.
            if (game.playScreen.isLocked) {
                switch (game.playScreen.menu.countEnabledItems()) {
                default:
                    break;

                case 0:
                    game.paused = false;
                    // Resuming repaints the board background into the game buffer before play
                    // continues.
                    redrawGrid();
                    if (timerEnabled) {
                        timer.resume();
                    }
                    break;

                case 1:
                    game.playScreen.pauseOptionsShown = true;
                    game.playScreen.setupMenu();
                    break;

                case 2:
                    game.playScreen.pauseHelpShown = true;
                    game.playScreen.openHelp();
                    break;

                case 3:
                    game.playScreen.leaveQuestionShown = true;
                    break;
                }
            } else {
                switch (game.playScreen.menu.countEnabledItems()) {
                default:
                    break;

                case 0:
                    game.paused = false;
                    redrawGrid();
                    if (timerEnabled) {
                        timer.resume();
                    }
                    break;

                case 1:
                    game.playScreen.pauseOptionsShown = true;
                    game.playScreen.setupMenu();
                    break;

                case 2:
                    game.playScreen.pauseHelpShown = true;
                    game.playScreen.openHelp();
                    break;

                case 3:
                    game.playScreen.restartQuestionShown = true;
                    break;

                case 4:
                    game.playScreen.leaveQuestionShown = true;
                    break;
                }
            }
            break;

        // Cancel also resumes, and restarts the timer only if it was running when the menu opened.
        case XMain.INPUT_CANCEL:
        case XMain.INPUT_KEY_C:
            game.paused = false;
            redrawGrid();
            if (timerEnabled) {
                timer.resume();
            }
            break;
        }
    }

    /**
     * Runs once per game tick while the game is not paused. Play and aim states run simulate;
     * result and failure states count milliseconds of game.interval to time their transitions.
     */
    public final void tick() {
        if (!game.paused) {
            switch (currentState) {
            case 0:
                // In normal mode, while no tutorial panel is up, checks whether the current
                // tutorial step is met and then opens the next panel.
                if (!game.playScreen.isLocked && game.playScreen.tutorialType != -1 && !game.playScreen.tutorialShowing) {
                    switch (game.playScreen.tutorialType) {
                    case 0:
                        stepCheck:
                        switch (game.playScreen.tutorialStep) {
                        case 0:
                            game.playScreen.showTutorial(17);
                            setActiveCell(3, 2);
                            break;

                        case 1:
                            // Step 1 of tutorial 0 waits until any cell reaches type 4.
                            for (int i = 0; i < cells.length; i++) {
                                if (cells[i][2] == 4) {
                                    game.playScreen.showTutorial(18);
                                    setActiveCell(3, 2);
                                    break stepCheck;
                                }
                            }
                            break;

                        case 2:
                            // Cleared means no cell of type 1 to 4 and no active item is left.
                            // Each loop stops at the first failing entry.
                            boolean cleared = true;
                            int i;
                            for (i = 0; i < cells.length && cleared; i++) {
                                cleared = cells[i][2] != 1 && cells[i][2] != 2 && cells[i][2] != 3 && cells[i][2] != 4;
                            }
                            for (i = 0; i < items.length && cleared; i++) {
                                cleared = items[i][9] != 1;
                            }
                            if (cleared) {
                                game.playScreen.showTutorial(19);
                            }
                            break;
                        }
                        break;

                    case 1:
                        switch (game.playScreen.tutorialStep) {
                        case 0:
                            game.playScreen.showTutorial(20);
                            setActiveCell(3, 3);
                            break;

                        case 1:
                            // Step 1 of tutorial 1 waits until the highlighted cell reaches type
                            // 3.
                            if (cells[activeCell][2] == 3) {
                                game.playScreen.showTutorial(21);
                                setActiveCell(3, 2);
                            }
                            break;

                        case 2:
                            boolean cleared = true;
                            int i;
                            for (i = 0; i < cells.length && cleared; i++) {
                                cleared = cells[i][2] != 1 && cells[i][2] != 2 && cells[i][2] != 3 && cells[i][2] != 4;
                            }
                            for (i = 0; i < items.length && cleared; i++) {
                                cleared = items[i][9] != 1;
                            }
                            if (cleared) {
                                if (!comboRunning && !bonusShowing) {
                                    game.playScreen.showTutorial(22);
                                }
                                activeCell = -1;
                            }
                            break;
                        }
                        break;

                    case 2:
                        switch (game.playScreen.tutorialStep) {
                        case 0:
                            game.playScreen.showTutorial(23);
                            break;
                        }
                        break;
                    }
                }
                // The board freezes while a tutorial panel shows in normal mode; challenge mode
                // always simulates.
                if (game.playScreen.isLocked || !game.playScreen.tutorialShowing) {
                    simulate();
                }
                // In the phase 2, scene 0, hitCount 2 scene, once tool power reaches
                // secondToolCost the skill text opens a single time, because skillTextDue is
                // cleared, and the timer pauses until the player closes it.
                if (game.world.getMappedPhase() == 2 && game.world.sceneIndex == 0 && game.world.hitCount == 2 && game.world.firstTwoTutorialsDone() && game.world.toolPower >= game.playScreen.secondToolCost && skillTextDue) {
                    timer.pause();
                    game.world.showDialogText(129);
                    skillTextDue = false;
                    skillTextShowing = true;
                }
                break;

            case 3:
                simulate();
                break;

            case 36:
                // Waits for input only when a resource was found in normal mode; otherwise it
                // moves on at once and saves challenge energy for the next board.
                if (selectedItem != -1 && !game.playScreen.isLocked) {
                    break;
                }
                game.setState(3);
                game.playScreen.advanceStage();
                savedEnergy = game.world.challengeEnergy;
                break;

            case 37:
                break;

            case 38:
                // While a combo or bonus is still showing, simulation continues so that the energy
                // gets paid. After that the result moves on when dismissed or after 5000 ms with
                // sound (2500 ms without).
                if (!comboRunning && !bonusShowing) {
                    if (resultDismissed) {
                        changeState(40);
                    }
                    resultTimer += game.interval;
                    if (game.view.soundEnabled) {
                        if (resultTimer >= 5000) {
                            changeState(40);
                        }
                    } else if (resultTimer >= 2500) {
                        changeState(40);
                    }
                } else {
                    simulate();
                }
                break;

            case 39:
                if (!game.world.isDialogOpen()) {
                    changeState(0);
                }
                break;

            case 40:
                if (!game.world.isDialogOpen()) {
                    changeState(36);
                }
                break;

            case 41:
                break;

            // Time-up and no-energy messages move on to state 41 on Fire, or after 2500 ms with
            // sound (1500 ms without).
            case 44:
            case 45:
                if (exitPending) {
                    changeState(41);
                } else {
                    transitionTimer += game.interval;
                    if (game.view.soundEnabled) {
                        if (transitionTimer >= 2500) {
                            changeState(41);
                        }
                    } else if (transitionTimer >= 1500) {
                        changeState(41);
                    }
                }
                break;
            }
        }
    }

    /**
     * Paints the current state. States on the board draw it through drawFrame before their
     * overlays, and the paused path paints only the playScreen menu.
     */
    public final void render(Graphics g) {
        if (!game.paused) {
            switch (currentState) {
            case 0:
                drawFrame(g);
                if (game.playScreen.tutorialType != -1 && game.playScreen.tutorialShowing) {
                    game.playScreen.paintTutorial(g);
                }
                if (game.world.getMappedPhase() == 2 && game.world.sceneIndex == 0 && game.world.hitCount == 2 && game.world.firstTwoTutorialsDone() && game.world.toolPower >= game.playScreen.secondToolCost && skillTextShowing) {
                    game.playScreen.drawTypewriter(g);
                }
                drawOverlay(g);
                break;

            case 3:
                drawFrame(g);
                drawOverlay(g);
                break;

            case 36:
                drawFrame(g);
                if (selectedItem != -1 && !game.playScreen.isLocked) {
                    game.playScreen.drawCenteredFrame(g, game.view.centerX, game.view.centerY - 18);
                    game.playScreen.drawResource(g, selectedItem, game.view.centerX, game.view.centerY);
                    game.playScreen.drawFrameBox(g);
                    game.playScreen.dialogBox.paintDefault(g, XMain.LEFT_TOP);
                    game.playScreen.drawLabels(g, true, true, game.playScreen.takeLabel, game.playScreen.footer);
                }
                break;

            case 37:
                break;

            case 38:
                drawFrame(g);
                // The win text appears only after the combo, the bonus and its timer have all
                // finished.
                if (!comboRunning && !bonusShowing && bonusTimer == 0) {
                    if (hintPending) {
                        hintPending = false;
                    }
                    // Text wider than the screen is split by GameScreen.breakStringTo, and the
                    // first two lines are drawn centred inside a taller frame.
                    if (BitmapFont.measureText(0, game.playScreen.levelWonText) > XMain.getInstance().width) {
                        game.playScreen.drawTallCenteredFrame(g, game.view.centerX, game.view.centerY - 18);
                        String[] lines = GameScreen.breakStringTo(XMain.getInstance().width, game.playScreen.levelWonText, 0);
                        GraphicsUtil.drawText(g, lines[0], game.view.centerX - BitmapFont.measureText(0, lines[0]) / 2, game.view.centerY - BitmapFont.getGlyphAdvance(0), XMain.LEFT_TOP, 0);
                        GraphicsUtil.drawText(g, lines[1], game.view.centerX - BitmapFont.measureText(0, lines[1]) / 2, game.view.centerY + 5, XMain.LEFT_TOP, 0);
                    } else {
                        game.playScreen.drawCenteredFrame(g, game.view.centerX, game.view.centerY - 18);
                        GraphicsUtil.drawText(g, game.playScreen.levelWonText, game.view.centerX - BitmapFont.measureText(0, game.playScreen.levelWonText) / 2, game.view.centerY - BitmapFont.getGlyphAdvance(0) / 2, XMain.LEFT_TOP, 0);
                    }
                }
                game.playScreen.drawLabels(g, false, true, "", game.playScreen.footer);
                break;

            case 39:
                if (game.world.isDialogOpen()) {
                    drawFrame(g);
                    game.playScreen.drawTypewriter(g);
                    game.playScreen.drawLabels(g, false, true, "", game.playScreen.footer);
                }
                break;

            case 40:
                drawFrame(g);
                if (game.world.isDialogOpen()) {
                    game.playScreen.drawTypewriter(g);
                    game.playScreen.drawLabels(g, false, true, "", game.playScreen.footer);
                }
                break;

            case 41:
            case 42:
            case 43:
                drawFrame(g);
                game.playScreen.drawTypewriter(g);
                game.playScreen.drawLabels(g, false, true, "", game.playScreen.footer);
                break;

            case 44:
                drawFrame(g);
                game.playScreen.drawCenteredFrame(g, game.view.centerX, game.view.centerY - 18);
                GraphicsUtil.drawText(g, game.playScreen.timeUpText, game.view.centerX - BitmapFont.measureText(0, game.playScreen.timeUpText) / 2, game.view.centerY - BitmapFont.getGlyphAdvance(0) / 2, XMain.LEFT_TOP, 0);
                game.playScreen.drawLabels(g, false, true, "", game.playScreen.footer);
                break;

            case 45:
                drawFrame(g);
                game.playScreen.drawCenteredFrame(g, game.view.centerX, game.view.centerY - 18);
                GraphicsUtil.drawText(g, game.playScreen.noEnergyText, game.view.centerX - BitmapFont.measureText(0, game.playScreen.noEnergyText) / 2, game.view.centerY - BitmapFont.getGlyphAdvance(0) / 2, XMain.LEFT_TOP, 0);
                game.playScreen.drawLabels(g, false, true, "", game.playScreen.footer);
                break;

            case 46:
                drawFrame(g);
                game.playScreen.drawTypewriter(g);
                game.playScreen.drawLabels(g, false, true, "", game.playScreen.footer);
                break;

            case 47:
                drawFrame(g);
                game.playScreen.drawTypewriter(g);
                game.playScreen.drawLabels(g, false, true, "", game.playScreen.footer);
                break;
            }
        } else {
            game.playScreen.paintScreen(g);
        }
    }

    /**
     * Pauses the board. It records whether the level timer was running so that resuming restores
     * it, pauses the demo timer in demo mode, and builds the menu in the order handleInput
     * expects, with restart only in normal mode outside game state 2.
     */
    public final void openPauseMenu() {
        game.playScreen.closeDialog();
        timerEnabled = timer != null && !timer.paused;
        if (timerEnabled) {
            timer.pause();
        }
        if (game.timer != null && FairiesGame.demoMode && !game.timer.paused) {
            game.timer.pause();
        }
        game.paused = true;
        game.playScreen.clearModes();
        if (game.playScreen.isLocked) {
            game.playScreen.createMenu(game.view.centerY - buttonOffset, 100, 22, 1, 0, 0, 4);
        } else {
            game.playScreen.createMenu(game.view.centerY - buttonOffset, 100, 22, 1, 0, 0, 5);
        }
        game.playScreen.menu.addItem(game.playScreen.continueLabel, true);
        game.playScreen.menu.addItem(game.playScreen.optionsMenuLabel, true);
        game.playScreen.menu.addItem(game.playScreen.helpLabel, true);
        if (!game.playScreen.isLocked && game.state != 2) {
            game.playScreen.menu.addItem(game.playScreen.restartLabel, true);
        }
        game.playScreen.menu.addItem(game.playScreen.exitLabel, true);
        game.turnMusicOff();
    }

    /**
     * Prepares a level from scratch: palette and sprite groups, creature event settings, tools,
     * grid layout and cell types, cursor and timer. It must run before tick, render or
     * handleInput, because they read the arrays, palette and timer it creates.
     */
    public final void startLevel(int levelIndex) {
        game.paused = false;
        game.playScreen.restartQuestionShown = false;
        bonusFrame = 0;
        activeCell = -1;
        blinking = false;
        canMove = true;
        bonusShowing = false;
        bonusTimer = 0;
        comboRunning = false;
        chainLength = 0;
        resultTimer = 0;
        skillTextDue = true;
        skillTextShowing = false;
        XMain.addDebugInfo("1");
        // The board id picks a row of TILE_PALETTES and a pair of sprite groups. Id 0 uses palette
        // 3, while setPalette sends every unlisted id to palette 7.
        int chapter = game.world.getMappedPhase();
        int boardId = game.world.mapPhaseOf(chapter);
        if (boardId == 0) {
            paletteIndex = 3;
            typeSpriteBase = 17;
            itemSpriteBase = 18;
        } else if (boardId == 1) {
            paletteIndex = 1;
            typeSpriteBase = 13;
            itemSpriteBase = 14;
        } else if (boardId == 6) {
            paletteIndex = 5;
            typeSpriteBase = 21;
            itemSpriteBase = 22;
        } else if (boardId == 4) {
            paletteIndex = 2;
            typeSpriteBase = 15;
            itemSpriteBase = 16;
        } else if (boardId == 5) {
            paletteIndex = 4;
            typeSpriteBase = 19;
            itemSpriteBase = 20;
        } else {
            paletteIndex = 7;
            typeSpriteBase = 0;
            itemSpriteBase = 1;
        }
        palette = TILE_PALETTES[paletteIndex];
        XMain.addDebugInfo("2");
        eventRunning = false;
        delayElapsed = 0;
        selectedItem = game.world.getLevelResource(levelIndex);
        timedEvent = game.world.hasTimedEvent(levelIndex);
        XMain.addDebugInfo("3");
        if (timedEvent) {
            // The creature arrives after a random delay drawn by randomInRange from 5000 up to the
            // level's record delay.
            delayLimit = game.view.randomInRange(5000, game.world.getRecordDelay(levelIndex));
            maxSpawns = game.world.getMaxSpawns(levelIndex);
            spawnType = game.world.getCreatureType(levelIndex);
        } else {
            spawnType = -1;
        }
        // Challenge mode has no tools. Otherwise the second tool exists outside mapped phases 0,
        // 3, 7, 8, 9 and 10. The first tool also needs a creature event, a phase other than 2, and
        // the matching unlock flag (3 for creature 0, 2 for creature 1).
        if (game.playScreen.isLocked) {
            toolType = -1;
            secondaryTool = -1;
        } else {
            if (game.world.getMappedPhase() != 0 && game.world.getMappedPhase() != 3 && game.world.getMappedPhase() != 9 && game.world.getMappedPhase() != 8 && game.world.getMappedPhase() != 7 && game.world.getMappedPhase() != 10) {
                secondaryTool = 0;
            } else {
                secondaryTool = -1;
            }
            if (timedEvent) {
                if (game.world.getMappedPhase() != 0 && game.world.getMappedPhase() != 3 && game.world.getMappedPhase() != 9 && game.world.getMappedPhase() != 8 && game.world.getMappedPhase() != 7 && game.world.getMappedPhase() != 10 && game.world.getMappedPhase() != 2
                        && (game.world.getCreatureType(levelIndex) != 0 || game.world.unlockedFlags[3])
                        && (game.world.getCreatureType(levelIndex) != 1 || game.world.unlockedFlags[2])) {
                    if (game.world.getCreatureType(levelIndex) == 0) {
                        toolType = 2;
                    } else if (game.world.getCreatureType(levelIndex) == 1) {
                        toolType = 1;
                    }
                } else {
                    toolType = -1;
                }
            } else {
                toolType = -1;
            }
        }
        XMain.addDebugInfo("4");
        toolAnimSide = -1;
        bonusFrame = 0;
        bonus = 0;
        flashRed = false;
        centerX = game.view.width / 2;
        centerY = game.view.height / 2;
        XMain.addDebugInfo("5");
        // Forcing -1 makes the final changeState(0) a real transition, so the timer-start entry
        // action runs even when the previous level ended in state 0.
        currentState = -1;
        XMain.dbg2 = "5";
        Object[][][] menuData = game.playScreen.getMenuData();

        if (menuData.length == 1) {
            hasTileLayer = false;
        } else {
            hasTileLayer = true;
        }

        tiles = menuData[0];
        if (hasTileLayer) {
            tileObjects = menuData[1];
        }

        gridW = tiles.length;
        gridH = tiles[0].length;
        // Example: a 7-by-6 grid on a 176-pixel-wide view gives pixelW 154, so originX = 88 - 77 +
        // 11 = 22 and column 0 spans pixels 11 to 33.
        pixelW = gridW * 22;
        pixelH = gridH * 22;
        originX = centerX - pixelW / 2 + 11;
        originY = centerY - pixelH / 2 + 11;
        XMain.dbg2 = "0";
        // Columns 0 to 3 of levelSettings are fill percentages, 5 to 7 are the special-cell range
        // and rare chance, 8 and 9 multiply to the spawn period, 10 is starting energy, and 11 and
        // 12 multiply to the time limit.
        pctEmpty = game.playScreen.levelSettings[levelIndex][0];
        pctType1 = game.playScreen.levelSettings[levelIndex][1];
        pctType2 = game.playScreen.levelSettings[levelIndex][2];
        pctType3 = game.playScreen.levelSettings[levelIndex][3];
        minStones = game.playScreen.levelSettings[levelIndex][5];
        maxStones = game.playScreen.levelSettings[levelIndex][6];
        rareChance = game.playScreen.levelSettings[levelIndex][7];
        ticksPerSpawn = game.playScreen.levelSettings[levelIndex][8] * game.playScreen.levelSettings[levelIndex][9];
        timeLimit = game.playScreen.levelSettings[levelIndex][11] * game.playScreen.levelSettings[levelIndex][12];
        XMain.dbg3 = "tl=" + timeLimit;
        // Without a tile layer, random special cells exist only when maxStones is above 0. With a
        // layer, buildGrid decides hasSpawns from the layer itself.
        if (!hasTileLayer) {
            if (maxStones == 0) {
                hasSpawns = false;
            } else {
                hasSpawns = true;
                spawnTimer = 0;
            }
        }
        XMain.dbg2 = "1";
        // buildGrid must follow the origin and settings above because it places cells by originX
        // and originY and fills them by the percentages.
        buildGrid();
        XMain.dbg2 = "2";
        centerCursor();
        XMain.dbg2 = "inti tl=" + timeLimit;
        long tl = timeLimit;
        // A fresh timer is reset to the level limit. It stays unstarted until the entry action of
        // state 0 starts it.
        timer = new CountdownTimer();
        XMain.addDebugInfo("setLimit=" + tl);
        timer.reset(tl);
        changeState(-1);
        redrawGrid();
        changeState(0);
    }

    /**
     * Normal mode sets energy to the level's base amount plus the given extra. Challenge mode
     * restores the saved challenge energy only once some score exists.
     */
    public final void setEnergyLimit(int levelIndex, int amount) {
        if (!game.playScreen.isLocked) {
            game.world.energy = game.playScreen.levelSettings[levelIndex][10];
            game.world.energy += amount;
        } else if (game.playScreen.score != 0) {
            game.world.challengeEnergy = savedEnergy;
        }
    }

    public final void setEnergy(int value) {
        game.world.energy = value;
    }

    /**
     * Puts the cursor on a real cell near the middle. Even sizes round the middle down, so a width
     * of 6 starts at column 2 and a width of 7 at column 3. It searches back from there, then
     * falls back to the first non-null tile in row order.
     */
    private void centerCursor() {
        int midCol = gridW / 2;
        int midRow = gridH / 2;
        if (gridW % 2 == 0) {
            midCol--;
        }
        if (gridH % 2 == 0) {
            midRow--;
        }
        for (int j = midRow; j > 0; j--) {
            for (int i = midCol; i > 0; i--) {
                if (tiles[i][j] != null) {
                    cursorCol = i;
                    cursorRow = j;
                    updateCursorPixel();
                    return;
                }
            }
        }
        for (int j = 0; j < gridH; j++) {
            for (int i = 0; i < gridW; i++) {
                if (tiles[i][j] != null) {
                    cursorCol = i;
                    cursorRow = j;
                    updateCursorPixel();
                    return;
                }
            }
        }
    }

    /**
     * Builds cellIndex and the cell and item arrays from tiles, then assigns types. A tile layer
     * gives fixed types; otherwise a random set of special cells is placed and the rest are
     * shuffled into types 0 to 4 by the level percentages. All animation slots start cleared.
     */
    private void buildGrid() {
        filledCount = 0;
        holeCount = 0;
        int specialCount = 0;
        cellIndex = new int[gridW][gridH];
        for (int i = 0; i < gridW; i++) {
            for (int j = 0; j < gridH; j++) {
                cellIndex[i][j] = -1;
                if (tiles[i][j] != null) {
                    filledCount++;
                } else {
                    holeCount++;
                }
            }
        }

        int coords[][] = new int[filledCount][2];
        int types[] = new int[filledCount];
        cells = new int[filledCount][12];
        // Four item slots per cell. The pop of cell i writes slots i*4 to i*4+3, one per
        // direction.
        items = new int[filledCount << 2][10];
        int idx = 0;
        for (int i = 0; i < gridW; i++) {
            for (int j = 0; j < gridH; j++) {
                // Holes also receive the current idx, but moveCursor never enters a hole because
                // isBlocked rejects null tiles.
                cellIndex[i][j] = idx;
                if (tiles[i][j] != null) {
                    coords[idx][0] = originX + i * 22;
                    coords[idx][1] = originY + j * 22;
                    if (hasTileLayer) {
                        if (tileObjects[i][j] == null) {
                            types[idx] = 0;
                        } else if (((Frame) tileObjects[i][j]).step == 5) {
                            types[idx] = 13;
                        } else if (((Frame) tileObjects[i][j]).step == 6) {
                            types[idx] = 15;
                        } else {
                            types[idx] = ((Frame) tileObjects[i][j]).step;
                        }
                    }
                    idx++;
                }
            }
        }

        if (hasTileLayer) {
            int stoneCount = 0;
            for (int k = 0; k < types.length; k++) {
                if (types[k] == 13 || types[k] == 15) {
                    stoneCount++;
                }
            }
            if (stoneCount != 0) {
                specialCells = new int[stoneCount];
                int sIdx = 0;
                for (int k = 0; k < types.length; k++) {
                    if (types[k] == 13 || types[k] == 15) {
                        specialCells[sIdx] = k;
                        sIdx++;
                    }
                }
                hasSpawns = true;
            } else {
                hasSpawns = false;
            }
        } else if (hasSpawns) {
            // randomInRange is given maxStones + 1, so for example min 1 and max 3 yield 1 to 3
            // special cells, and each is placed on a random cell index.
            specialCount = game.view.randomInRange(minStones, maxStones + 1);
            if (specialCount > 0) {
                specialCells = new int[specialCount];
                for (int k = 0; k < specialCount; k++) {
                    specialCells[k] = game.view.randomInRange(0, filledCount);
                    if (k > 0 && specialCells[k] == specialCells[k - 1]) {
                        k--;
                    }
                }
                // Example: 3 special cells with a rareChance of 40 give 3 * 40 / 100 = 1, so the
                // first shuffled cell becomes type 13 and the other two become type 15.
                int bonusCount = specialCount * rareChance / 100;
                int shuffled[] = game.view.shuffle(specialCells);
                for (int k = 0; k < specialCount; k++) {
                    if (k < bonusCount) {
                        cells[shuffled[k]][2] = 13;
                    } else {
                        cells[shuffled[k]][2] = 15;
                    }
                }
                specialCells = shuffled;
            } else {
                hasSpawns = false;
            }
        } else {
            hasSpawns = false;
        }

        for (int i = 0; i < cells.length; i++) {
            cells[i][0] = coords[i][0];
            cells[i][1] = coords[i][1];
        }

        if (hasTileLayer) {
            for (int i = 0; i < cells.length; i++) {
                cells[i][2] = types[i];
            }
        } else {
            // Example: 30 cells with 2 special ones leave 28. pctEmpty 20 gives 5 empty cells, and
            // of the 23 left, 30/20/10 percent give 6, 4 and 2 cells of types 3, 2 and 1. The
            // remaining 11 become type 4.
            int normalCount = cells.length - specialCount;
            int emptyCount = normalCount * pctEmpty / 100;
            int plantCount = (normalCount - emptyCount) * pctType3 / 100;
            int babyCount = (normalCount - emptyCount) * pctType2 / 100;
            int beanCount = (normalCount - emptyCount) * pctType1 / 100;
            int typeCount = (normalCount - emptyCount) - beanCount - plantCount - babyCount;
            int pool[] = new int[cells.length];
            int poolIdx = 0;
            for (int i = 0; i < cells.length; i++) {
                // Only cells that are not special go into the pool, so the random fill never
                // overwrites types 13 and 15.
                if (specialCount == 0 || (cells[i][2] != 13 && cells[i][2] != 15)) {
                    pool[poolIdx] = i;
                    poolIdx++;
                }
            }

            int filled[] = new int[poolIdx];
            System.arraycopy(pool, 0, filled, 0, poolIdx);
            int shuffledPool[] = game.view.shuffle(filled);
            for (int i = 0; i < shuffledPool.length; i++) {
                if (i < typeCount) {
                    cells[shuffledPool[i]][2] = 4;
                } else if (i < typeCount + plantCount) {
                    cells[shuffledPool[i]][2] = 3;
                } else if (i < typeCount + plantCount + babyCount) {
                    cells[shuffledPool[i]][2] = 2;
                } else if (i < typeCount + plantCount + babyCount + beanCount) {
                    cells[shuffledPool[i]][2] = 1;
                } else {
                    cells[shuffledPool[i]][2] = 0;
                }
            }
        }

        for (int i = 0; i < cells.length; i++) {
            cells[i][3] = 0;
            cells[i][4] = 0;
            cells[i][5] = 0;
            cells[i][6] = 0;
            cells[i][7] = 0;
            cells[i][8] = 0;
            cells[i][9] = 0;
            cells[i][10] = -1;
        }
    }

    /**
     * In two creature-introduction scenes the first tool is refused while the creature is still
     * wandering, so that its dialog can play first.
     */
    private boolean toolAllowed() {
        if (game.world.getMappedPhase() == 6 && game.world.sceneIndex == 4 && game.world.hitCount == 0) {
            if (spawnType == 1 && pickPending) {
                return false;
            }
        }
        if (game.world.getMappedPhase() == 1 && game.world.sceneIndex == 3 && game.world.hitCount == 0) {
            if (spawnType == 0 && pickPending) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fire in the time-up or no-energy state stops the music and sets exitPending, which tick
     * turns into state 41.
     */
    private void handleExitInput() {
        switch (game.inputPressed) {
        case XMain.INPUT_OK:
            return;

        case XMain.INPUT_FIRE:
        case XMain.INPUT_NUM5:
            game.turnMusicOff();
            exitPending = true;
            break;
        }
    }

    /**
     * Moves the creature dialog text on, or returns to play when the text is complete.
     */
    private void handleFinishInput() {
        switch (game.inputPressed) {
        case XMain.INPUT_DOWN:
        case XMain.INPUT_NUM8:
            if (game.playScreen.isTextDone()) {
                changeState(0);
                timer.resume();
            } else {
                game.playScreen.updateText();
            }
            break;

        case XMain.INPUT_FIRE:
        case XMain.INPUT_NUM5:
            if (game.playScreen.isTextDone()) {
                changeState(0);
                timer.resume();
            } else {
                game.playScreen.updateText();
            }
            break;
        }
    }

    private void handleMenuKey() {
        switch (game.inputPressed) {
        case XMain.INPUT_CANCEL:
        case XMain.INPUT_KEY_C:
            openPauseMenu();
            break;
        }
    }

    /**
     * Moves the cursor one cell; direction 0 is up, 1 down, 2 left and 3 right. The move is
     * ignored while the skill text is open or a hold runs. The cell reached starts its highlight
     * animation unless it is special.
     */
    private void moveCursor(int direction) {
        if (game.world.getMappedPhase() == 2 && game.world.sceneIndex == 0 && game.world.hitCount == 2 && game.world.firstTwoTutorialsDone() && game.world.toolPower >= game.playScreen.secondToolCost && skillTextShowing) {
            return;
        }
        if (holding) {
            return;
        }
        switch (direction) {
        case 0:
            // isEdge must pass before isBlocked, because isBlocked reads the neighbouring tile and
            // would index outside the grid at an edge.
            if (isEdge(0, cursorCol, cursorRow) || isBlocked(0, cursorCol, cursorRow)) {
                break;
            }
            cursorRow--;
            if (cells[cellIndex[cursorCol][cursorRow]][2] == 13 || cells[cellIndex[cursorCol][cursorRow]][2] == 14 || cells[cellIndex[cursorCol][cursorRow]][2] == 15) {
                break;
            }
            cells[cellIndex[cursorCol][cursorRow]][3] = 1;
            cells[cellIndex[cursorCol][cursorRow]][4] = 0;
            cells[cellIndex[cursorCol][cursorRow]][5] = 0;
            break;

        case 1:
            if (isEdge(1, cursorCol, cursorRow) || isBlocked(1, cursorCol, cursorRow)) {
                break;
            }
            cursorRow++;
            if (cells[cellIndex[cursorCol][cursorRow]][2] == 13 || cells[cellIndex[cursorCol][cursorRow]][2] == 14 || cells[cellIndex[cursorCol][cursorRow]][2] == 15) {
                break;
            }
            cells[cellIndex[cursorCol][cursorRow]][3] = 1;
            cells[cellIndex[cursorCol][cursorRow]][4] = 0;
            cells[cellIndex[cursorCol][cursorRow]][5] = 0;
            break;

        case 2:
            if (isEdge(2, cursorCol, cursorRow) || isBlocked(2, cursorCol, cursorRow)) {
                break;
            }
            cursorCol--;
            if (cells[cellIndex[cursorCol][cursorRow]][2] == 13 || cells[cellIndex[cursorCol][cursorRow]][2] == 14 || cells[cellIndex[cursorCol][cursorRow]][2] == 15) {
                break;
            }
            cells[cellIndex[cursorCol][cursorRow]][3] = 1;
            cells[cellIndex[cursorCol][cursorRow]][4] = 0;
            cells[cellIndex[cursorCol][cursorRow]][5] = 0;
            break;

        case 3:
            if (isEdge(3, cursorCol, cursorRow) || isBlocked(3, cursorCol, cursorRow)) {
                break;
            }
            cursorCol++;
            if (cells[cellIndex[cursorCol][cursorRow]][2] == 13 || cells[cellIndex[cursorCol][cursorRow]][2] == 14 || cells[cellIndex[cursorCol][cursorRow]][2] == 15) {
                break;
            }
            cells[cellIndex[cursorCol][cursorRow]][3] = 1;
            cells[cellIndex[cursorCol][cursorRow]][4] = 0;
            cells[cellIndex[cursorCol][cursorRow]][5] = 0;
            break;
        }
    }

    /**
     * True when the cursor is on the grid border in the given direction: row 0 for up, the last
     * row for down, column 0 for left and the last column for right.
     */
    private boolean isEdge(int direction, int col, int row) {
        switch (direction) {
        case 0:
            if (row <= 0) {
                return true;
            }
            break;

        case 1:
            if (row >= gridH - 1) {
                return true;
            }
            break;

        case 2:
            if (col <= 0) {
                return true;
            }
            break;

        case 3:
            if (col >= gridW - 1) {
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * True when the neighbouring tile in the given direction is a hole. Callers check isEdge first
     * so that the neighbour exists.
     */
    private boolean isBlocked(int direction, int col, int row) {
        switch (direction) {
        case 0:
            if (tiles[col][row - 1] == null) {
                return true;
            }
            break;

        case 1:
            if (tiles[col][row + 1] == null) {
                return true;
            }
            break;

        case 2:
            if (tiles[col - 1][row] == null) {
                return true;
            }
            break;

        case 3:
            if (tiles[col + 1][row] == null) {
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * Clears the world flag of the tutorial just completed: tutorial 0 and 1 at step 2, tutorial 2
     * at step 1. Tutorial 0 also sets tutorialDone.
     */
    public final void finishTutorial() {
        if (game.playScreen.tutorialType == 0) {
            if (game.playScreen.tutorialStep == 2) {
                game.world.firstTutorialDue = false;
                game.world.tutorialDone = true;
            }
        } else if (game.playScreen.tutorialType == 1) {
            if (game.playScreen.tutorialStep == 2) {
                game.world.secondTutorialDue = false;
            }
        } else if (game.playScreen.tutorialType == 2 && game.playScreen.tutorialStep == 1) {
            game.world.thirdTutorialDue = false;
        }
    }

    /**
     * Marks a tutorial cell; drawCells makes it blink and checkIdle then requires the cursor to
     * sit on it.
     */
    private void setActiveCell(int col, int row) {
        activeCell = cellIndex[3][row];
    }

    /**
     * One step of board logic: start and run the creature event, move the cursor pixel, advance
     * special cells, move items and resolve their hits, update the combo, refresh tool
     * availability, then check for time-up, a win and running out of energy.
     */
    private void simulate() {
        if (!game.playScreen.isLocked && timedEvent && !eventRunning) {
            delayElapsed += game.interval;
            if (delayElapsed >= delayLimit) {
                eventRunning = true;
                timedEvent = false;
                eventType = -1;
                dropCount = 0;
                if (pathStart != null) {
                    pathStart = null;
                }
                if (pathEnd != null) {
                    pathEnd = null;
                }

                // The creature path runs across the screen centre line, from RAIL_MARGIN pixels
                // left of the screen to the same distance past its right edge.
                pathStart = new int[2];
                pathEnd = new int[2];
                pathStart[0] = -RAIL_MARGIN;
                pathStart[1] = game.view.centerY;
                pathEnd[0] = game.view.width + RAIL_MARGIN;
                pathEnd[1] = game.view.centerY;
                pathPos = pathStart;
                pathFacing = 3;
                // eventType was just set to -1, so setEvent(-1) returns at once and setEvent(0)
                // performs the real start: music track 6, an empty gauge and pickPending.
                setEvent(-1);
                setEvent(0);
            }
        }
        if (eventRunning) {
            // The flash counts down 30 ticks from the moment event 0 starts.
            if (flashActive) {
                flashCount--;
                if (flashCount < 0) {
                    flashActive = false;
                }
            }
            switch (eventType) {
            // Arrival: with no cell of type 2 to 4 the creature simply leaves; otherwise it starts
            // travelling to targets.
            case 0:
                if (!flashActive) {
                    flashActive = true;
                    flashCount = 30;
                    passCount = 0;
                }
                if (countGrownCells() == 0) {
                    setEvent(1);
                    break;
                }
                setEvent(3);
                break;

            // Leaving: when the mover arrives at pathEnd the event ends and the level music
            // returns.
            case 1:
                mover.move();
                pathPos[0] = mover.getX();
                pathPos[1] = mover.getY();
                pathFacing = DrawUtil.horizontalDirection(mover.getDirection(), pathFacing);
                if (mover.isArrived()) {
                    eventRunning = false;
                    game.turnMusicOff();
                    game.loopMusic2(game.playScreen.getLevelMusicTrack());
                }
                break;

            case 3:
                mover.move();
                pathPos[0] = mover.getX();
                pathPos[1] = mover.getY();
                pathFacing = DrawUtil.horizontalDirection(mover.getDirection(), pathFacing);
                // While wandering, each arrival counts a pass. After two passes the creature's
                // dialog opens in its introduction scene and wandering ends. pickTarget then picks
                // the next goal, which is a grown cell once pickPending is false.
                if (pickPending) {
                    if (mover.isArrived()) {
                        passCount++;
                        if (passCount >= 2) {
                            if (game.world.getMappedPhase() == 6 && game.world.sceneIndex == 4 && game.world.hitCount == 0) {
                                if (spawnType == 1) {
                                    if (!game.world.typeOneCreatureMet) {
                                        changeState(42);
                                    } else {
                                        changeState(46);
                                    }
                                }
                            } else if (game.world.getMappedPhase() == 1 && game.world.sceneIndex == 3 && game.world.hitCount == 0 && spawnType == 0) {
                                if (!game.world.typeZeroCreatureMet) {
                                    changeState(43);
                                } else {
                                    changeState(47);
                                }
                            }
                            pickPending = false;
                        }
                        pickTarget();
                    }
                    break;
                }
                // Reaching a grown target starts event 2, which drawFrame plays out.
                if (mover.isArrived()) {
                    setEvent(2);
                }
                // If the target cell stopped being type 2 to 4 before arrival, for example because
                // it popped, the creature picks a new target or leaves when none remain.
                if (!eventRunning || cells[targetIndex][2] == 2 || cells[targetIndex][2] == 3 || cells[targetIndex][2] == 4) {
                    break;
                }
                if (countGrownCells() != 0) {
                    setEvent(3);
                } else {
                    setEvent(1);
                }
                break;

            // Fleeing after the tool: creature 1 ends the event on arrival, while creature 0 first
            // drains the gauge.
            case 4:
                mover.move();
                pathPos[0] = mover.getX();
                pathPos[1] = mover.getY();
                pathFacing = DrawUtil.horizontalDirection(mover.getDirection(), pathFacing);
                if (mover.isArrived()) {
                    if (spawnType != 0) {
                        eventRunning = false;
                        game.turnMusicOff();
                        game.loopMusic2(game.playScreen.getLevelMusicTrack());
                        break;
                    }
                    // The gauge loses gaugeRate per second. With interval 50 that is 50 / (1000 /
                    // 50) = 2 per tick, so a full gauge of 20 drains in 10 ticks.
                    gauge -= gaugeRate / (1000L / game.interval);
                    if (gauge <= 0) {
                        gauge = 0;
                        eventRunning = false;
                        game.turnMusicOff();
                        game.loopMusic2(game.playScreen.getLevelMusicTrack());
                    }
                }
                break;
            }
        }
        updateCursorPixel();
        // Every ticksPerSpawn milliseconds each special cell of type 13, and each type 14 cell
        // that is not popping, moves up one type with the grow animation. spawnTimer starts at 0,
        // so nothing happens on the first tick.
        if (hasSpawns) {
            if (spawnTimer != 0 && spawnTimer % ticksPerSpawn == 0) {
                for (int i = 0; i < specialCells.length; i++) {
                    if (cells[specialCells[i]][2] == 13 || cells[specialCells[i]][2] == 14 && cells[specialCells[i]][6] == 0) {
                        cells[specialCells[i]][2]++;
                        cells[specialCells[i]][8] = 1;
                        cells[specialCells[i]][9] = 0;
                    }
                }
            }
            spawnTimer += game.interval;
        }
        // Items keep positions as fixed point scaled by 64. Each tick adds the velocity on the
        // item's axis only, and the pixel position is the fixed value shifted right by 6.
        for (int i = 0; i < items.length; i++) {
            if (items[i][9] == 1 && items[i][7] != 1) {
                switch (items[i][6]) {
                case 0:
                case 1:
                    items[i][3] += items[i][5];
                    items[i][1] = items[i][3] >> 6;
                    break;

                case 2:
                case 3:
                    items[i][2] += items[i][4];
                    items[i][0] = items[i][2] >> 6;
                    break;
                }
            }
        }

        for (int i = 0; i < items.length; i++) {
            if (items[i][9] != 1 || items[i][7] == 1) {
                continue;
            }
            // An item past the grid's outer border is snapped onto that border in its direction of
            // travel and starts its end animation.
            if (items[i][0] < originX - 11 || items[i][0] > originX + pixelW - 11 || items[i][1] < originY - 11 || items[i][1] > originY + pixelH - 11) {
                switch (items[i][6]) {
                case 0:
                    items[i][1] = originY - 11;
                    items[i][3] = items[i][1] << 6;
                    break;

                case 1:
                    items[i][1] = (originY - 11) + gridH * 22;
                    items[i][3] = items[i][1] << 6;
                    break;

                case 2:
                    items[i][0] = originX - 11;
                    items[i][2] = items[i][0] << 6;
                    break;

                case 3:
                    items[i][0] = (originX - 11) + gridW * 22;
                    items[i][2] = items[i][0] << 6;
                    break;
                }
                items[i][7] = 1;
                items[i][8] = 0;
            } else if (toColumn(items[i][0]) >= 0 && toColumn(items[i][0]) < gridW && toRow(items[i][1]) >= 0 && toRow(items[i][1]) < gridH && tiles[toColumn(items[i][0])][toRow(items[i][1])] == null) {
                switch (items[i][6]) {
                case 0:
                    items[i][1] = (originY - 11) + (toRow(items[i][1]) + 1) * 22;
                    items[i][3] = items[i][1] << 6;
                    break;

                case 1:
                    items[i][1] = (originY - 11) + toRow(items[i][1]) * 22;
                    items[i][3] = items[i][1] << 6;
                    break;

                case 2:
                    items[i][0] = (originX - 11) + (toColumn(items[i][0]) + 1) * 22;
                    items[i][2] = items[i][0] << 6;
                    break;

                case 3:
                    items[i][0] = (originX - 11) + toColumn(items[i][0]) * 22;
                    items[i][2] = items[i][0] << 6;
                    break;
                }
                items[i][7] = 1;
                items[i][8] = 0;
            } else if (toColumn(items[i][0]) >= 0 && toColumn(items[i][0]) < gridW && toRow(items[i][1]) >= 0 && toRow(items[i][1]) < gridH) {
                int ci = cellIndex[toColumn(items[i][0])][toRow(items[i][1])];
                short sz[] = cellSize(ci);
                // Items pass over empty cells and popping cells, and they count as a hit only
                // inside the cell's sprite rectangle from cellSize, centred on the cell.
                if (cells[ci][6] != 0 || cells[ci][2] == 0 || !DrawUtil.isPointInRect(cells[ci][0] - sz[0] / 2, cells[ci][1] - sz[1] / 2, sz[0], sz[1], items[i][0], items[i][1], 0, 0)) {
                    continue;
                }
                // A hit raises the cell's type like a tap does but costs no energy, so a type-4
                // cell starts its own pop and chains. Type 15 cells and the cell the creature is
                // working on stop the item at their edge instead.
                if (cells[cellIndex[toColumn(items[i][0])][toRow(items[i][1])]][2] != 15 && (!eventRunning || eventType != 2 || cellIndex[targetCell[0]][targetCell[1]] != ci)) {
                    switch (cells[cellIndex[toColumn(items[i][0])][toRow(items[i][1])]][2]) {
                    case 1:
                    case 2:
                    case 3:
                        cells[cellIndex[toColumn(items[i][0])][toRow(items[i][1])]][2]++;
                        cells[cellIndex[toColumn(items[i][0])][toRow(items[i][1])]][8] = 1;
                        cells[cellIndex[toColumn(items[i][0])][toRow(items[i][1])]][9] = 0;
                        break;

                    case 4:
                        cells[cellIndex[toColumn(items[i][0])][toRow(items[i][1])]][6] = 1;
                        cells[cellIndex[toColumn(items[i][0])][toRow(items[i][1])]][7] = 0;
                        break;
                    }
                    cells[cellIndex[toColumn(items[i][0])][toRow(items[i][1])]][10] = 0;
                    items[i][9] = 0;
                } else {
                    switch (items[i][6]) {
                    case 0:
                        items[i][1] = originY + toRow(items[i][1]) * 22 + cellSize(15)[1] / 2;
                        items[i][3] = items[i][1] << 6;
                        break;

                    case 1:
                        items[i][1] = originY + toRow(items[i][1]) * 22 - cellSize(15)[1] / 2;
                        items[i][3] = items[i][1] << 6;
                        break;

                    case 2:
                        items[i][0] = originX + toColumn(items[i][0]) * 22 + cellSize(15)[0] / 2;
                        items[i][2] = items[i][0] << 6;
                        break;

                    case 3:
                        items[i][0] = originX + toColumn(items[i][0]) * 22 - cellSize(15)[0] / 2;
                        items[i][2] = items[i][0] << 6;
                        break;
                    }
                    items[i][7] = 1;
                    items[i][8] = 0;
                }
            }
        }

        // A running combo blocks taps until the board is idle. It then converts the pops above
        // comboThreshold into bonus; for example, a threshold of 3 and a chain of 5 add 2.
        if (comboRunning) {
            canMove = false;
            if (checkIdle()) {
                comboRunning = false;
                bonusShowing = true;
                bonusFrame = 0;
                bonus += chainLength - game.playScreen.comboThreshold;
                chainLength = 0;
            }
        } else if (chainLength > game.playScreen.comboThreshold && !comboRunning) {
            comboRunning = true;
            if (bonusShowing) {
                if (game.playScreen.isLocked) {
                    game.world.challengeEnergy += bonus;
                } else {
                    game.world.energy += bonus;
                }
            }
            bonusTimer = 0;
            bonusShowing = false;
        }
        // An idle board resets the chain after the combo check, so a chain must pass the threshold
        // before the board settles.
        if (checkIdle()) {
            chainLength = 0;
        }
        canUseTool = toolType != -1 && game.world.toolPower >= game.playScreen.toolCost;
        canUseSecond = currentState != 3 && game.world.toolPower >= game.playScreen.secondToolCost;
        timer.update();
        // Time-up applies only in normal mode while the board is idle and movable. It is skipped
        // in phase 2, scene 0 with hitCount 0 to 2, where drawFrame also hides the clock.
        if ((game.playScreen.isLocked || game.world.phase != 2 || game.world.sceneIndex != 0
                || game.world.hitCount != 0 && game.world.hitCount != 1 && game.world.hitCount != 2) && canAct()
                && !game.playScreen.isLocked && timer.isExpired()) {
            changeState(44);
        }
        // Challenge boards and normal stages before the last one check for a win before the energy
        // check. On the last normal stage the win check runs after it, so a board cleared on that
        // tick still ends in state 38.
        if (game.playScreen.isLocked || !game.playScreen.isLocked && !game.playScreen.isAtLastStage()) {
            checkCleared();
        }
        // Energy runs out only while the board is idle, so items and pops already in flight can
        // still clear the board. Challenge mode leaves for the high-score screens, and normal mode
        // shows state 45.
        if (canAct()) {
            if (game.playScreen.isLocked) {
                if (game.world.challengeEnergy <= 0 && game.playScreen.isLocked) {
                    game.playScreen.challengeScreenPending = true;
                    game.setState(3);
                    if (game.playScreen.score > game.playScreen.highScores[4]) {
                        game.playScreen.setState2(102);
                        game.playScreen.fromMenu = true;
                    } else {
                        game.playScreen.highScoresFromMenu = false;
                        game.playScreen.setState2(100);
                    }
                }
            } else if (game.world.energy <= 0) {
                changeState(45);
            }
        }
        if (!game.playScreen.isLocked && game.playScreen.isAtLastStage()) {
            checkCleared();
        }
    }

    /**
     * True when random or layer special cells exist and at least one cell still has type 13, 14 or
     * 15.
     */
    private boolean hasBonusTiles() {
        if (hasSpawns) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i][2] == 13 || cells[i][2] == 14 || cells[i][2] == 15) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Wins when no cell of type 1 to 4 and no active item remain. Step 2 of tutorial 1 is
     * excluded, so that its final panel shows first.
     */
    private void checkCleared() {
        boolean clear = true;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i][2] == 1 || cells[i][2] == 2 || cells[i][2] == 3 || cells[i][2] == 4) {
                clear = false;
                break;
            }
        }

        for (int i = 0; i < items.length && clear; i++) {
            if (items[i][9] == 1) {
                clear = false;
                break;
            }
        }

        if (clear && (game.playScreen.tutorialType != 1 || game.playScreen.tutorialStep != 2)) {
            changeState(38);
        }
    }

    /**
     * Idle means no item flying, no cell popping, no creature working on the cursor cell, no hold
     * running, and in tutorials the cursor on the marked cell and tutorial 2 past step 1.
     */
    private boolean checkIdle() {
        for (int i = 0; i < items.length; i++) {
            if (items[i][9] == 1) {
                return false;
            }
        }

        for (int i = 0; i < cells.length; i++) {
            if (cells[i][6] == 1) {
                return false;
            }
        }

        if (eventRunning && eventType == 2 && targetCell[0] == cursorCol && targetCell[1] == cursorRow) {
            return false;
        }
        if (holding) {
            return false;
        }
        if (game.playScreen.tutorialType == 0 || game.playScreen.tutorialType == 1 || game.playScreen.tutorialType == 2) {
            if (activeCell != -1 && activeCell != cellIndex[cursorCol][cursorRow]) {
                return false;
            }
        }
        if (game.playScreen.tutorialType == 2 && game.playScreen.tutorialStep == 1) {
            return false;
        }
        return true;
    }

    /**
     * Gate for taps, holds, time-up and the energy check: the board is idle and not held by a
     * running combo.
     */
    private boolean canAct() {
        if (checkIdle() && canMove) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Example: with originX 22, pixel 60 gives (60 - 11) / 22 = 2, the third column. Pixels left
     * of the grid give negative columns, which callers check for.
     */
    private int toColumn(int px) {
        return (px - (originX - 11)) / 22;
    }

    private int toRow(int py) {
        return (py - (originY - 11)) / 22;
    }

    /**
     * Sprite size of a cell by its type: types 1 to 4 and 15 read their columns of
     * playScreen.cellSizes, and any other type yields 0 by 0.
     */
    private short[] cellSize(int idx) {
        short w = 0;
        short h = 0;
        switch (cells[idx][2]) {
        case 1:
            w = game.playScreen.cellSizes[0][0];
            h = game.playScreen.cellSizes[1][0];
            break;

        case 2:
            w = game.playScreen.cellSizes[0][1];
            h = game.playScreen.cellSizes[1][1];
            break;

        case 3:
            w = game.playScreen.cellSizes[0][2];
            h = game.playScreen.cellSizes[1][2];
            break;

        case 4:
            w = game.playScreen.cellSizes[0][3];
            h = game.playScreen.cellSizes[1][3];
            break;

        case 15:
            w = game.playScreen.cellSizes[0][4];
            h = game.playScreen.cellSizes[1][4];
            break;
        }
        return (new short[]{
            w, h
        });
    }

    private void updateCursorPixel() {
        cursorPixelX = originX + 22 * cursorCol;
        cursorPixelY = originY + 22 * cursorRow;
    }

    /**
     * Sets the motion that the next sprite call reads from this screen.
     */
    private void selectMotion(int group, int motion) {
        motionGroup = group;
        motionIndex = motion;
    }

    /**
     * Adds the found resource to the stock again in normal mode; challenge mode adds nothing.
     */
    public final void countSelection() {
        if (!game.playScreen.isLocked && selectedItem != -1) {
            game.world.resourceStock[selectedItem]++;
        }
    }

    /**
     * Draws the board and its interface, and also advances animation state: popping cells finish
     * here, and creature events 2 and 5 change phase here. It must therefore be called once per
     * frame.
     */
    private void drawFrame(Graphics g) {
        // Challenge layout: energy at the top left, the score right-aligned at the top, and no
        // clock or tool buttons.
        if (game.playScreen.isLocked) {
            drawCells(g);
            drawItems(g);
            drawCursor(g);
            drawEnergy(g, 8, 10, XMain.LEFT_TOP);
            GraphicsUtil.drawText(g, new StringBuffer().append(game.playScreen.scorePrefix).append(game.playScreen.score).toString(), game.view.width - 10 - BitmapFont.measureText(2, new StringBuffer().append(game.playScreen.scorePrefix).append(game.playScreen.score).toString()), 14, XMain.LEFT_TOP, 2);
            drawComboText(g);
            game.playScreen.drawLabels(g, false, true, "", game.playScreen.footer);
            return;
        }
        drawCells(g);
        drawItems(g);
        drawCursor(g);
        // The clock is hidden in the same phase 2, scene 0, hitCount 0 to 2 scene where time-up is
        // disabled.
        if (game.world.phase != 2 || game.world.sceneIndex != 0 || game.world.hitCount != 0 && game.world.hitCount != 1 && game.world.hitCount != 2) {
            game.playScreen.drawButton(g, 2, (game.view.width - 65) + 17, 0, false);
            GameScreen.drawTime(g, timer, (game.view.width - 65) + 17 + 22, 4, XMain.LEFT_TOP);
        }
        drawEnergy(g, 0, 0, XMain.LEFT_TOP);
        int baseX = (game.view.centerX - 30) + 5;
        game.playScreen.drawButton(g, 1, baseX, 0, false);
        String scoreText = new StringBuffer().append("").append(game.world.toolPower).toString();
        int scoreX = baseX + 25;
        GraphicsUtil.drawText(g, scoreText, scoreX, 4, XMain.LEFT_TOP, 0);
        // The popup over the tool power number plays motion (11,0) once, then clears itself.
        if (scorePopup) {
            selectMotion(11, 0);
            int popupX = scoreX + BitmapFont.measureText(0, scoreText) / 2;
            int popupY = 4 + BitmapFont.getGlyphAdvance(0) / 2;
            FairiesGame.resources.paintSprite(g, 1, this, popupFrame, popupX, popupY);
            popupFrame++;
            if (popupFrame >= FairiesGame.resources.motionFrameCount(1, this)) {
                popupFrame = 0;
                scorePopup = false;
            }
        }
        // Tool buttons appear only in mapped phases outside 0, 3, 7, 8, 9 and 10, with a lit or
        // dim sprite depending on whether the tool is affordable right now.
        if (game.world.getMappedPhase() != 0 && game.world.getMappedPhase() != 3 && game.world.getMappedPhase() != 9 && game.world.getMappedPhase() != 8 && game.world.getMappedPhase() != 7 && game.world.getMappedPhase() != 10) {
            int toolY = XMain.getInstance().height - 55 + 22;
            if (toolType != -1) {
                if (toolType == 1) {
                    if (canUseTool) {
                        game.playScreen.drawSelectIcon(g, game.view.centerX - 48, toolY, true);
                        game.playScreen.drawButton(g, 9, game.view.centerX - 48, toolY, true);
                    } else {
                        game.playScreen.drawSelectIcon(g, game.view.centerX - 48, toolY, false);
                        game.playScreen.drawButton(g, 10, game.view.centerX - 48, toolY, true);
                    }
                } else if (toolType == 2) {
                    if (canUseTool) {
                        game.playScreen.drawSelectIcon(g, game.view.centerX - 48, toolY, true);
                        game.playScreen.drawButton(g, 7, game.view.centerX - 48, toolY, true);
                    } else {
                        game.playScreen.drawSelectIcon(g, game.view.centerX - 48, toolY, false);
                        game.playScreen.drawButton(g, 8, game.view.centerX - 48, toolY, true);
                    }
                }
                GameScreen.drawNumber(g, (game.view.centerX - 48) + 10, toolY, game.playScreen.toolCost);
            }
            if (secondaryTool != -1) {
                if (canUseSecond) {
                    game.playScreen.drawSelectIcon(g, game.view.centerX + 30, toolY, true);
                    game.playScreen.drawButton(g, 5, game.view.centerX + 30, toolY, true);
                } else {
                    game.playScreen.drawSelectIcon(g, game.view.centerX + 30 + 1, toolY, false);
                    game.playScreen.drawButton(g, 6, game.view.centerX + 30 + 1, toolY, true);
                }
                GameScreen.drawNumber(g, (game.view.centerX + 30) + 10, toolY, game.playScreen.secondToolCost);
            }
            // Feedback for a tool key: motion (11,0) plays once, 36 pixels left or 42 pixels right
            // of centre, just above the button row.
            if (toolAnimSide != -1) {
                int ax = game.view.centerX;
                int ay = XMain.getInstance().height - 55;
                switch (toolAnimSide) {
                case 0:
                    ax -= 36;
                    break;

                case 1:
                    ax += 42;
                    break;
                }
                selectMotion(11, 0);
                FairiesGame.resources.paintSprite(g, 1, this, toolAnimFrame, ax, ay);
                toolAnimFrame++;
                if (toolAnimFrame >= FairiesGame.resources.motionFrameCount(1, this)) {
                    toolAnimSide = -1;
                    toolAnimFrame = 0;
                }
            }
        }
        drawComboText(g);
        if (eventRunning) {
            switch (eventType) {
            default:
                break;

            case 0:
            case 1:
            case 3:
            case 4:
                // Creature 0 shows the draining gauge while fleeing; the sprite motion follows
                // pathFacing and creature type.
                if (eventType == 4 && spawnType == 0) {
                    drawGauge(g, pathPos[1]);
                }
                if (pathFacing == 2) {
                    if (spawnType == 1) {
                        selectMotion(25, 0);
                    } else {
                        selectMotion(12, 0);
                    }
                } else if (spawnType == 1) {
                    selectMotion(25, 1);
                } else {
                    selectMotion(12, 1);
                }
                FairiesGame.resources.paintSprite(g, 1, this, game.currentFrame(1, this), pathPos[0], pathPos[1]);
                break;

            // The creature waits 500 ms at the target, then a step effect plays once below it.
            // When the effect ends the target cell is reset to type 1, and the creature leaves
            // after maxSpawns resets or when no grown cell remains.
            case 2:
                if (stepTimer >= 500) {
                    if (spawnType == 1) {
                        selectMotion(25, 0);
                    } else {
                        selectMotion(12, 0);
                    }
                    FairiesGame.resources.paintSprite(g, 1, this, toolAnimFrame, targetPos[0], targetPos[1]);
                }
                if (spawnType == 1) {
                    selectMotion(25, 4);
                } else {
                    selectMotion(12, 4);
                }
                FairiesGame.resources.paintSprite(g, 1, this, iconIndex, pathPos[0], pathPos[1]);
                // Creature 1 plays its working motion once and holds the last frame; creature 0
                // follows the shared frame clock.
                if (spawnType == 1) {
                    iconIndex++;
                    if (iconIndex >= FairiesGame.resources.motionFrameCount(1, this)) {
                        iconIndex = SpriteData.getInstance().motionFrameCount(1, this) - 1;
                    }
                } else {
                    iconIndex = game.currentFrame(1, this);
                }
                if (stepTimer < 500) {
                    stepTimer += game.interval;
                    break;
                }
                selectMotion(11, 1);
                FairiesGame.resources.paintSprite(g, 1, this, stepIndex, pathPos[0], pathPos[1] + 11);
                stepIndex++;
                if (stepIndex >= FairiesGame.resources.motionFrameCount(1, this)) {
                    cells[targetIndex][2] = 1;
                    stepIndex = 0;
                    stepTimer = 0;
                    dropCount++;
                    if (dropCount >= maxSpawns) {
                        setEvent(1);
                        break;
                    }
                    if (countGrownCells() == 0) {
                        setEvent(1);
                    } else {
                        setEvent(3);
                    }
                }
                break;

            // Reaction to the first tool: creature 0 fills the gauge by 2 per tick at interval 50,
            // up to 20. After 1500 ms the creature flees through event 4.
            case 5:
                if (spawnType == 1) {
                    selectMotion(25, 5);
                    FairiesGame.resources.paintSprite(g, 1, this, game.currentFrame(1, this), pathPos[0], pathPos[1]);
                } else {
                    gauge += gaugeRate / (1000L / game.interval);
                    if (gauge > 20) {
                        gauge = 20;
                    }
                    drawGauge(g, pathPos[1]);
                }
                if (pathFacing == 2) {
                    if (spawnType == 1) {
                        selectMotion(25, 2);
                    } else {
                        selectMotion(12, 2);
                    }
                } else if (spawnType == 1) {
                    selectMotion(25, 3);
                } else {
                    selectMotion(12, 3);
                }
                FairiesGame.resources.paintSprite(g, 1, this, game.currentFrame(1, this), pathPos[0], pathPos[1]);
                holdTimer += game.interval;
                if (holdTimer >= 1500) {
                    holdTimer = 0;
                    setEvent(4);
                }
                break;
            }
        }
    }

    /**
     * In aim state the cursor plays motion (8,2), frozen on frame 0 until a hold starts. At the
     * end of the hold animation the special cell under the cursor starts popping. Otherwise it
     * plays motion (3,0), or (3,1) for one frame after a tap.
     */
    private void drawCursor(Graphics g) {
        int cx = cursorPixelX;
        int cy = cursorPixelY;
        if (currentState == 3) {
            if (!holding) {
                selectMotion(8, 2);
                FairiesGame.resources.paintSprite(g, 1, this, 0, cx, cy);
            } else {
                selectMotion(8, 2);
                FairiesGame.resources.paintSprite(g, 1, this, frame, cx, cy);
                frame++;
                if (frame >= FairiesGame.resources.motionFrameCount(1, this)) {
                    int col = cursorCol;
                    int row = cursorRow;
                    switch (cells[cellIndex[col][row]][2]) {
                    case 13:
                        cells[cellIndex[col][row]][6] = 1;
                        cells[cellIndex[col][row]][7] = 0;
                        break;

                    case 14:
                        cells[cellIndex[col][row]][6] = 1;
                        cells[cellIndex[col][row]][7] = 0;
                        break;

                    case 15:
                        cells[cellIndex[col][row]][6] = 1;
                        cells[cellIndex[col][row]][7] = 0;
                        break;
                    }
                    remaining--;
                    frame = 0;
                    holding = false;
                }
            }
        } else {
            if (flashRed) {
                selectMotion(3, 1);
                flashRed = false;
            } else {
                selectMotion(3, 0);
            }
            FairiesGame.resources.paintSprite(g, 1, this, game.currentFrame(1, this), cx, cy);
        }
    }

    /**
     * Draws the soft-key labels except in states that draw their own. Aim state shows the cancel
     * label.
     */
    private void drawOverlay(Graphics g) {
        if (currentState != 36 && currentState != 37 && currentState != 41 && currentState != 40 && currentState != 42 && currentState != 47 && currentState != 46) {
            if (currentState == 3) {
                game.playScreen.drawLabels(g, true, true, game.playScreen.cancelText, game.playScreen.footer);
                return;
            }
            game.playScreen.drawLabels(g, false, true, "", game.playScreen.footer);
        }
    }

    /**
     * Draws each non-empty cell and advances its animation. The pop animation comes first, then
     * grow, then either the idle pose or the highlight cycle. Finishing a pop here launches items,
     * scores and empties the cell, so the game depends on render for progress.
     */
    private void drawCells(Graphics g) {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i][2] == 0) {
                continue;
            }
            if (cells[i][6] == 1) {
                if (cells[i][2] == 13) {
                    selectMotion(typeSpriteBase, 18);
                } else if (cells[i][2] == 14) {
                    selectMotion(typeSpriteBase, 19);
                } else if (cells[i][2] == 15) {
                    selectMotion(typeSpriteBase, 20);
                } else {
                    selectMotion(typeSpriteBase, 12);
                }
                FairiesGame.resources.paintSprite(g, 1, this, cells[i][7], cells[i][0], cells[i][1]);
                cells[i][7]++;
                if (cells[i][7] >= FairiesGame.resources.motionFrameCount(1, this)) {
                    cells[i][7] = 0;
                    cells[i][6] = 0;
                    if (cells[i][2] == 4) {
                        // A popped type-4 cell launches four items 11 pixels from its centre, one
                        // per direction. Example: seedSpeed 60 at interval 50 gives 60 * 64 * 50 /
                        // 1000 = 192 fixed units, that is 3 pixels per tick.
                        items[(i << 2) + 0][0] = cells[i][0];
                        items[(i << 2) + 0][1] = cells[i][1] - 11;
                        items[(i << 2) + 0][2] = items[(i << 2) + 0][0] << 6;
                        items[(i << 2) + 0][3] = items[(i << 2) + 0][1] << 6;
                        items[(i << 2) + 0][4] = 0;
                        items[(i << 2) + 0][5] = -(game.playScreen.seedSpeed << 6) * (int) game.interval / 1000;
                        items[(i << 2) + 0][6] = 0;
                        items[(i << 2) + 0][7] = 0;
                        items[(i << 2) + 0][8] = 0;
                        items[(i << 2) + 0][9] = 1;
                        items[(i << 2) + 1][0] = cells[i][0];
                        items[(i << 2) + 1][1] = cells[i][1] + 11;
                        items[(i << 2) + 1][2] = items[(i << 2) + 1][0] << 6;
                        items[(i << 2) + 1][3] = items[(i << 2) + 1][1] << 6;
                        items[(i << 2) + 1][4] = 0;
                        items[(i << 2) + 1][5] = (game.playScreen.seedSpeed << 6) * (int) game.interval / 1000;
                        items[(i << 2) + 1][6] = 1;
                        items[(i << 2) + 1][7] = 0;
                        items[(i << 2) + 1][8] = 0;
                        items[(i << 2) + 1][9] = 1;
                        items[(i << 2) + 2][0] = cells[i][0] - 11;
                        items[(i << 2) + 2][1] = cells[i][1];
                        items[(i << 2) + 2][2] = items[(i << 2) + 2][0] << 6;
                        items[(i << 2) + 2][3] = items[(i << 2) + 2][1] << 6;
                        items[(i << 2) + 2][4] = -(game.playScreen.seedSpeed << 6) * (int) game.interval / 1000;
                        items[(i << 2) + 2][5] = 0;
                        items[(i << 2) + 2][6] = 2;
                        items[(i << 2) + 2][7] = 0;
                        items[(i << 2) + 2][8] = 0;
                        items[(i << 2) + 2][9] = 1;
                        items[(i << 2) + 3][0] = cells[i][0] + 11;
                        items[(i << 2) + 3][1] = cells[i][1];
                        items[(i << 2) + 3][2] = items[(i << 2) + 3][0] << 6;
                        items[(i << 2) + 3][3] = items[(i << 2) + 3][1] << 6;
                        items[(i << 2) + 3][4] = (game.playScreen.seedSpeed << 6) * (int) game.interval / 1000;
                        items[(i << 2) + 3][5] = 0;
                        items[(i << 2) + 3][6] = 3;
                        items[(i << 2) + 3][7] = 0;
                        items[(i << 2) + 3][8] = 0;
                        items[(i << 2) + 3][9] = 1;
                    }
                    // Each finished pop adds one to the chain and 10 to the score. In mapped phase
                    // 0 normal mode it also adds 1 to tool power, up to 100.
                    chainLength++;
                    game.playScreen.score += 10;
                    if (game.world.getMappedPhase() == 0 && game.world.toolPower < 100 && !game.playScreen.isLocked) {
                        game.world.toolPower++;
                        scorePopup = true;
                        popupFrame = 0;
                    }
                    bonusFrame = 0;
                    // A pop that finishes a hold leaves aim state and returns to play.
                    if (currentState == 3) {
                        changeState(0);
                    }
                    cells[i][2] = 0;
                }
                continue;
            }
            // The grow animation plays once, then the cell falls back to its idle pose with its
            // new type.
            if (cells[i][8] == 1) {
                switch (cells[i][2]) {
                case 2:
                    selectMotion(typeSpriteBase, 9);
                    break;

                case 3:
                    selectMotion(typeSpriteBase, 10);
                    break;

                case 4:
                    selectMotion(typeSpriteBase, 11);
                    break;

                case 14:
                    selectMotion(typeSpriteBase, 16);
                    break;

                case 15:
                    selectMotion(typeSpriteBase, 17);
                    break;
                }
                FairiesGame.resources.paintSprite(g, 1, this, cells[i][9], cells[i][0], cells[i][1]);
                cells[i][9]++;
                if (cells[i][9] >= FairiesGame.resources.motionFrameCount(1, this)) {
                    cells[i][8] = 0;
                    cells[i][9] = 0;
                }
                continue;
            }
            // Idle cells use their type as the motion index. Special cells animate in 6 of every
            // 24 frames, and board group 21 picks a frame at random each time it draws.
            if (cells[i][3] != 1 && activeCell != i) {
                int shownFrame = 0;
                selectMotion(typeSpriteBase, cells[i][2]);
                if ((cells[i][2] == 13 || cells[i][2] == 14 || cells[i][2] == 15) && game.frameCounter % 24 < 6) {
                    shownFrame = game.currentFrame(1, this);
                }
                if (typeSpriteBase != 21) {
                    FairiesGame.resources.paintSprite(g, 1, this, shownFrame, cells[i][0], cells[i][1]);
                } else if (game.view.randomInRange(0, 100) > 50) {
                    FairiesGame.resources.paintSprite(g, 1, this, shownFrame, cells[i][0], cells[i][1]);
                } else {
                    FairiesGame.resources.paintSprite(g, 1, this, game.currentFrame(1, this), cells[i][0], cells[i][1]);
                }
                continue;
            }
            // The highlight loops three times, counted in slot 4, before the highlight flag
            // clears. A marked tutorial cell blinks by drawing only in 4 of every 8 frames.
            if (activeCell != i || activeCell == i && game.frameCounter % 8 < 4) {
                switch (cells[i][2]) {
                case 1:
                    selectMotion(typeSpriteBase, 5);
                    break;

                case 2:
                    selectMotion(typeSpriteBase, 6);
                    break;

                case 3:
                    selectMotion(typeSpriteBase, 7);
                    break;

                case 4:
                    selectMotion(typeSpriteBase, 8);
                    break;
                }
                FairiesGame.resources.paintSprite(g, 1, this, cells[i][5], cells[i][0], cells[i][1]);
                cells[i][5]++;
                if (cells[i][5] >= FairiesGame.resources.motionFrameCount(1, this)) {
                    cells[i][5] = 0;
                    cells[i][4]++;
                    if (cells[i][4] >= 3) {
                        cells[i][4] = 0;
                        cells[i][3] = 0;
                    }
                }
            }
        }
    }

    /**
     * Flying items use motions 0 to 3 by direction. An ending item plays motions 4 to 7 once and
     * then frees its slot.
     */
    private void drawItems(Graphics g) {
        for (int i = 0; i < items.length; i++) {
            if (items[i][9] != 1) {
                continue;
            }
            if (items[i][7] == 1) {
                switch (items[i][6]) {
                case 0:
                    selectMotion(itemSpriteBase, 4);
                    break;

                case 1:
                    selectMotion(itemSpriteBase, 5);
                    break;

                case 2:
                    selectMotion(itemSpriteBase, 6);
                    break;

                case 3:
                    selectMotion(itemSpriteBase, 7);
                    break;
                }
                FairiesGame.resources.paintSprite(g, 1, this, items[i][8], items[i][0], items[i][1]);
                items[i][8]++;
                if (items[i][8] >= FairiesGame.resources.motionFrameCount(1, this)) {
                    items[i][8] = 0;
                    items[i][9] = 0;
                }
                continue;
            }
            switch (items[i][6]) {
            case 0:
                selectMotion(itemSpriteBase, 0);
                break;

            case 1:
                selectMotion(itemSpriteBase, 1);
                break;

            case 2:
                selectMotion(itemSpriteBase, 2);
                break;

            case 3:
                selectMotion(itemSpriteBase, 3);
                break;
            }
            FairiesGame.resources.paintSprite(g, 1, this, game.currentFrame(1, this), items[i][0], items[i][1]);
        }
    }

    /**
     * Draws the energy count for the current mode. A showing bonus appears as text for 800 ms,
     * then a sprite plays, and only when that sprite ends is the bonus added and tapping allowed
     * again.
     */
    private void drawEnergy(Graphics g, int x, int y, int align) {
        if (blinking && game.frameCounter % 2 > 0) {
            return;
        }
        if (game.playScreen.isLocked) {
            game.playScreen.drawButton(g, 0, x, y, false);
            String txt = new StringBuffer().append("").append(game.world.challengeEnergy).toString();
            GraphicsUtil.drawText(g, txt, x + 27, y + 4, XMain.LEFT_TOP, 0);
            if (bonusShowing) {
                if (bonusTimer >= 800) {
                    selectMotion(11, 0);
                    int textMidX = x + 27 + BitmapFont.measureText(0, txt) / 2;
                    int textMidY = y + 4 + BitmapFont.getGlyphAdvance(0) / 2;
                    FairiesGame.resources.paintSprite(g, 1, this, bonusFrame, textMidX, textMidY);
                    bonusFrame++;
                    if (bonusFrame >= SpriteData.getInstance().motionFrameCount(1, this)) {
                        bonusShowing = false;
                        bonusFrame = 0;
                        game.world.challengeEnergy += bonus;
                        canMove = true;
                        bonus = 0;
                        bonusTimer = 0;
                    }
                } else {
                    drawBonusText(g);
                    bonusTimer += game.interval;
                }
            }
            return;
        }
        game.playScreen.drawButton(g, 0, x, y, false);
        String txt = new StringBuffer().append("").append(game.world.energy).toString();
        GraphicsUtil.drawText(g, txt, x + 27, y + 4, XMain.LEFT_TOP, 0);
        if (bonusShowing) {
            if (bonusTimer >= 800) {
                selectMotion(11, 0);
                int textMidX = x + 27 + BitmapFont.measureText(0, txt) / 2;
                int textMidY = y + 4 + BitmapFont.getGlyphAdvance(0) / 2;
                FairiesGame.resources.paintSprite(g, 1, this, bonusFrame, textMidX, textMidY);
                bonusFrame++;
                if (bonusFrame >= SpriteData.getInstance().motionFrameCount(1, this)) {
                    bonusShowing = false;
                    bonusFrame = 0;
                    game.world.energy += bonus;
                    canMove = true;
                    bonus = 0;
                    bonusTimer = 0;
                }
            } else {
                drawBonusText(g);
                bonusTimer += game.interval;
            }
        }
    }

    /**
     * Paints frame number frame of motion (11,0) at the given point for other screens.
     */
    public final void drawSprite(Graphics g, int frame, int x, int y) {
        selectMotion(11, 0);
        FairiesGame.resources.paintSprite(g, 1, this, frame, x, y);
    }

    /**
     * Frame count of motion (11,0), for callers stepping drawSprite.
     */
    public final int spriteFrameCount() {
        selectMotion(11, 0);
        return FairiesGame.resources.motionFrameCount(1, this);
    }

    /**
     * Centred combo label plus the pops beyond comboThreshold, shown while a combo runs.
     */
    private void drawComboText(Graphics g) {
        if (comboRunning) {
            String txt = new StringBuffer().append(game.playScreen.comboLabel).append(" ").append(chainLength - game.playScreen.comboThreshold).toString();
            GraphicsUtil.drawText(g, txt, (XMain.getInstance().width - BitmapFont.measureText(0, txt)) / 2, game.view.centerY - BitmapFont.getGlyphAdvance(0) / 2, XMain.LEFT_TOP, 0);
        }
    }

    private void drawBonusText(Graphics g) {
        String txt = new StringBuffer().append(game.playScreen.bonusLabel).append(bonus).toString();
        GraphicsUtil.drawText(g, txt, (XMain.getInstance().width - BitmapFont.measureText(0, txt)) / 2, game.view.centerY - BitmapFont.getGlyphAdvance(0) / 2, XMain.LEFT_TOP, 0);
    }

    /**
     * Paints cell type type in the current board's sprite group, on the shared frame clock.
     */
    public final void drawToolIcon(Graphics g, int x, int y, int type) {
        selectMotion(typeSpriteBase, type);
        FairiesGame.resources.paintSprite(g, 1, this, game.currentFrame(1, this), x, y);
    }

    /**
     * Restarts drawStep from its first stage.
     */
    public final void resetStep() {
        stepFrame = 0;
        stepStage = 0;
    }

    /**
     * Plays the grow motions 9, 10 and 11 in turn and then holds motion 4 on its last frame. On
     * that final stage it tells playScreen the step is done if playScreen is waiting for it.
     */
    public final void drawStep(Graphics g, int x, int y) {
        if (stepStage > 2) {
            selectMotion(typeSpriteBase, 4);
        } else {
            selectMotion(typeSpriteBase, 9 + stepStage);
        }
        FairiesGame.resources.paintSprite(g, 1, this, stepFrame, x, y);
        stepFrame++;
        if (stepFrame >= FairiesGame.resources.motionFrameCount(1, this)) {
            stepStage++;
            if (stepStage >= 4) {
                stepStage = 3;
                stepFrame = FairiesGame.resources.motionFrameCount(1, this) - 1;
                if (game.playScreen.awaitingStep) {
                    game.playScreen.stepDone = true;
                    game.playScreen.stepVisible = false;
                    game.playScreen.stepCounter = 0;
                    game.playScreen.awaitingStep = false;
                }
            } else {
                stepFrame = 0;
            }
        }
    }

    /**
     * Counts cells of type 2 to 4, the cells the creature can target.
     */
    private int countGrownCells() {
        int count = 0;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i][2] == 2 || cells[i][2] == 3 || cells[i][2] == 4) {
                count++;
            }
        }
        return count;
    }

    /**
     * Chooses the creature's next goal and builds a Mover from its current position. While
     * wandering, the goal is any cell centre; otherwise it is 11 pixels above a random grown cell,
     * and when none exist the creature leaves instead.
     */
    private void pickTarget() {
        if (pickPending) {
            if (targetPos != null) {
                targetPos = null;
            }
            if (targetCell != null) {
                targetCell = null;
            }
            targetPos = new int[2];
            targetCell = new int[2];
            targetIndex = game.view.randomInRange(0, cells.length);
            targetPos[0] = cells[targetIndex][0];
            targetPos[1] = cells[targetIndex][1];
            // Converts the pixel goal back to grid coordinates; for example, x 66 with originX 22
            // gives (66 - 22) / 22 = column 2.
            targetCell[0] = (targetPos[0] - originX) / 22;
            targetCell[1] = (targetPos[1] - originY) / 22;
        } else {
            if (targetPos != null) {
                targetPos = null;
            }
            if (targetCell != null) {
                targetCell = null;
            }
            targetPos = new int[2];
            targetCell = new int[2];
            int grownCount = countGrownCells();
            if (grownCount == 0) {
                setEvent(1);
            } else {
                int grownCells[] = new int[grownCount];
                int n = 0;
                for (int i = 0; i < cells.length; i++) {
                    if (cells[i][2] == 2 || cells[i][2] == 3 || cells[i][2] == 4) {
                        grownCells[n] = i;
                        n++;
                    }
                }

                targetIndex = grownCells[game.view.randomInRange(0, grownCount)];
                targetPos[0] = cells[targetIndex][0];
                targetPos[1] = cells[targetIndex][1] - 11;
                targetCell[0] = (targetPos[0] - originX) / 22;
                targetCell[1] = (targetPos[1] + 11 - originY) / 22;
            }
        }
        if (mover != null) {
            mover = null;
        }
        mover = new Mover(game, targetPos[0], targetPos[1], pathPos[0], pathPos[1], 100);
    }

    /**
     * Two gradient line runs meeting at y, each gauge pixels tall, so the bar is 2 * gauge pixels
     * high.
     */
    private void drawGauge(Graphics g, int y) {
        game.view.drawInterpolatedLines(g, 250, 228, 53, 255, 255, 255, y - gauge, y);
        game.view.drawInterpolatedLines(g, 255, 255, 255, 250, 228, 53, y, y + gauge);
    }

    /**
     * Moves the creature event to a new phase and runs that phase's setup. It does nothing when no
     * event runs or the phase is unchanged, which is why repeated calls from simulate and
     * drawFrame are harmless.
     */
    private void setEvent(int type) {
        if (!eventRunning || eventType == type) {
            return;
        }
        eventType = type;
        if (eventRunning) {
            switch (eventType) {
            case 0:
                game.turnMusicOff();
                game.loopMusic2(6);
                gauge = 0;
                pickPending = true;
                break;

            // Leaving heads to pathEnd at speed 100. Fleeing keeps the current height and uses
            // speed 180.
            case 1:
                if (mover != null) {
                    mover = null;
                }
                mover = new Mover(game, pathEnd[0], pathEnd[1], pathPos[0], pathPos[1], 100);
                break;

            case 2:
                stepTimer = 0;
                stepIndex = 0;
                iconIndex = 0;
                break;

            case 3:
                pickTarget();
                break;

            case 4:
                if (mover != null) {
                    mover = null;
                }
                mover = new Mover(game, pathEnd[0], pathPos[1], pathPos[0], pathPos[1], 180);
                break;

            case 5:
                holdTimer = 0;
                break;
            }
        }
    }

    /**
     * Picks the palette and sprite groups for a board id without starting a level. Unlisted ids,
     * including 0, get palette 7.
     */
    public final void setPalette(int type) {
        if (type == 1) {
            paletteIndex = 1;
            typeSpriteBase = 13;
            itemSpriteBase = 14;
        } else if (type == 6) {
            paletteIndex = 5;
            typeSpriteBase = 21;
            itemSpriteBase = 22;
        } else if (type == 4) {
            paletteIndex = 2;
            typeSpriteBase = 15;
            itemSpriteBase = 16;
        } else if (type == 5) {
            paletteIndex = 4;
            typeSpriteBase = 19;
            itemSpriteBase = 20;
        } else {
            paletteIndex = 7;
            typeSpriteBase = 0;
            itemSpriteBase = 1;
        }
        palette = TILE_PALETTES[paletteIndex];
    }

    /**
     * Paints the static board background into the game buffer: six full-width bands, a centre
     * rectangle in the palette's background colour, a palette[6] outline for each cell, and black
     * edge lines around holes and the grid border. It needs palette and tiles, so it runs after
     * startLevel or setPalette.
     */
    private void redrawGrid() {
        game.ensureBuffer();
        for (int i = 0; i < palette.length - 1; i++) {
            // Each band is inset vertically by its borderInsets entry. For example, inset 20 on a
            // 208-pixel view fills from y 20 with a height of 168.
            game.view.fillRect(game.getBufferGraphics(), palette[i], 0, borderInsets[i], game.view.width, game.view.height - (borderInsets[i] << 1));
        }

        Graphics g = game.getBufferGraphics();
        switch (paletteIndex) {
        case 1:
            backgroundColor = 2313984;
            break;

        case 2:
            backgroundColor = 6094955;
            break;

        case 3:
            backgroundColor = 5117185;
            break;

        case 4:
            backgroundColor = 4925975;
            break;

        case 5:
            backgroundColor = 80156;
            break;

        case 7:
            backgroundColor = 75859;
            break;
        }
        game.view.fillRect(g, backgroundColor, game.view.centerX - 78, game.view.centerY - 67, 157, 135);
        for (int i = 0; i < gridW; i++) {
            for (int j = 0; j < gridH; j++) {
                if (tiles[i][j] == null) {
                    continue;
                }
                game.view.drawRect(game.getBufferGraphics(), palette[6], (originX - 11) + i * 22, (originY - 11) + j * 22, 22, 22);
                // visitedC is cleared for each cell and read at this cell's slot j * 7 + i, which
                // fits the 42-entry table only while gridW is at most 7 and gridH at most 6.
                for (int k = 0; k < visitedA.length; k++) {
                    visitedA[k] = 0;
                }

                for (int k = 0; k < visitedB.length; k++) {
                    visitedB[k] = 0;
                }

                for (int k = 0; k < visitedC.length; k++) {
                    visitedC[k] = 0;
                }

                // k walks the sides left, top, right and bottom. A side with no neighbour, or on
                // the grid border, gets a black line one pixel outside the cell, one pixel shorter
                // at each end.
                for (int k = 0; k < 4; k++) {
                    boolean processed = false;
                    // outer edge of the cell
                    switch (k) {
                    case 0:
                        if (i == 0) {
                            processed = true;
                        } else if (tiles[i - 1][j] == null) {
                            processed = true;
                        }
                        break;

                    case 1:
                        if (j == 0) {
                            processed = true;
                        } else if (tiles[i][j - 1] == null) {
                            processed = true;
                        }
                        break;

                    case 2:
                        if (i == gridW - 1) {
                            processed = true;
                        } else if (tiles[i + 1][j] == null) {
                            processed = true;
                        }
                        break;

                    case 3:
                        if (j == gridH - 1) {
                            processed = true;
                        } else if (tiles[i][j + 1] == null) {
                            processed = true;
                        }
                        break;
                    }
                    if (processed) {
                        switch (k) {
                        case 0:
                            game.view.drawLine(game.getBufferGraphics(), 0, originX - 11 + i * 22 - 1, originY - 11 + j * 22 + 1, originX - 11 + i * 22 - 1, originY - 11 + 22 * (j + 1) - 1);
                            break;

                        case 1:
                            game.view.drawLine(game.getBufferGraphics(), 0, originX - 11 + i * 22 + 1, originY - 11 + j * 22 - 1, originX - 11 + 22 * (i + 1) - 1, originY - 11 + j * 22 - 1);
                            break;

                        case 2:
                            game.view.drawLine(game.getBufferGraphics(), 0, originX - 11 + 22 * (i + 1) + 1, originY - 11 + 22 * (j + 1) - 1, originX - 11 + 22 * (i + 1) + 1, originY - 11 + j * 22 + 1);
                            break;

                        case 3:
                            game.view.drawLine(game.getBufferGraphics(), 0, originX - 11 + 22 * (i + 1) - 1, originY - 11 + 22 * (j + 1) + 1, originX - 11 + i * 22 + 1, originY - 11 + 22 * (j + 1) + 1);
                            break;
                        }
                    }
                    // corner of the cell
                    processed = false;
                    // The same k then names the corners top-left, top-right, bottom-right and
                    // bottom-left. A corner is treated when it is on the grid border or any of the
                    // three other cells meeting there is a hole.
                    switch (k) {
                    case 0:
                        if ((i == 0) || (j == 0)) {
                            processed = true;
                        } else if ((tiles[i - 1][j] != null) && (tiles[i][j - 1] != null) && (tiles[i - 1][j - 1] != null)) {
                            processed = false;
                        } else {
                            processed = true;
                        }
                        break;

                    case 1:
                        if ((j == 0) || (i == gridW - 1)) {
                            processed = true;
                        } else if ((tiles[i][j - 1] != null) && (tiles[i + 1][j] != null) && (tiles[i + 1][j - 1] != null)) {
                            processed = false;
                        } else {
                            processed = true;
                        }
                        break;

                    case 2:
                        if ((i == gridW - 1) || (j == gridH - 1)) {
                            processed = true;
                        } else if ((tiles[i + 1][j] != null) && (tiles[i][j + 1] != null) && (tiles[i + 1][j + 1] != null)) {
                            processed = false;
                        } else {
                            processed = true;
                        }
                        break;

                    case 3:
                        if ((i == 0) || (j == gridH - 1)) {
                            processed = true;
                        } else if ((tiles[i][j + 1] != null) && (tiles[i - 1][j] != null) && (tiles[i - 1][j + 1] != null)) {
                            processed = false;
                        } else {
                            processed = true;
                        }
                        break;
                    }
                    // l picks one of three single pixels around the corner, namely beside it,
                    // diagonal to it and above or below it. Each is plotted only when the cells on
                    // that side are missing, which closes the gap the shortened edge lines leave.
                    if (processed) {
                        for (int l = 0; l < 3; l++) {
                            processed = false;
                            switch (k) {
                            case 0:
                                if (l == 0) {
                                    if (i == 0) {
                                        processed = true;
                                    } else if ((j == 0) && (tiles[i - 1][j] == null)) {
                                        processed = true;
                                    } else if ((j != 0) && (tiles[i - 1][j - 1] == null) && (tiles[i - 1][j] == null)) {
                                        processed = true;
                                    }
                                } else if (l == 1) {
                                    if ((i == 0) && (j == 0)) {
                                        processed = true;
                                    } else if ((i == 0) && (tiles[i][j - 1] == null)) {
                                        processed = true;
                                    } else if ((j == 0) && (tiles[i - 1][j] == null)) {
                                        processed = true;
                                    } else if ((i != 0) && (j != 0)) {
                                        if (tiles[i - 1][j - 1] == null) {
                                            processed = true;
                                        }
                                    }
                                } else if (l == 2) {
                                    if (j == 0) {
                                        processed = true;
                                    } else if ((i == 0) && (tiles[i][j - 1] == null)) {
                                        processed = true;
                                    } else if (i != 0) {
                                        if ((tiles[i - 1][j - 1] == null) && (tiles[i][j - 1] == null)) {
                                            processed = true;
                                        }
                                    }
                                }
                                break;

                            case 1:
                                if (l == 0) {
                                    if (j == 0) {
                                        processed = true;
                                    } else if ((i == gridW - 1) && (tiles[i][j - 1] == null)) {
                                        processed = true;
                                    } else if (i != gridW - 1) {
                                        if ((tiles[i][j - 1] == null) && (tiles[i + 1][j - 1] == null)) {
                                            processed = true;
                                        }
                                    }
                                } else if (l == 1) {
                                    if ((i == gridW - 1) && (j == 0)) {
                                        processed = true;
                                    } else if ((i == gridW - 1) && (tiles[i][j - 1] == null)) {
                                        processed = true;
                                    } else if ((j == 0) && (tiles[i + 1][j] == null)) {
                                        processed = true;
                                    } else if ((i != gridW - 1) && (j != 0) && (tiles[i + 1][j - 1] == null)) {
                                        processed = true;
                                    }
                                } else if (l == 2) {
                                    if (i == gridW - 1) {
                                        processed = true;
                                    } else if ((j == 0) && (tiles[i + 1][j] == null)) {
                                        processed = true;
                                    } else if (j != 0) {
                                        if ((tiles[i + 1][j] == null) && (tiles[i + 1][j - 1] == null)) {
                                            processed = true;
                                        }
                                    }
                                }
                                break;

                            case 2:
                                if (l == 0) {
                                    if (i == gridW - 1) {
                                        processed = true;
                                    } else if ((j == gridH - 1) && (tiles[i + 1][j] == null)) {
                                        processed = true;
                                    } else if (j != gridH - 1) {
                                        if ((tiles[i + 1][j] == null) && (tiles[i + 1][j + 1] == null)) {
                                            processed = true;
                                        }
                                    }
                                } else if (l == 1) {
                                    if ((i == gridW - 1) && (j == gridH - 1)) {
                                        processed = true;
                                    } else if ((i == gridW - 1) && (tiles[i][j + 1] == null)) {
                                        processed = true;
                                    } else if ((j == gridH - 1) && (tiles[i + 1][j] == null)) {
                                        processed = true;
                                    } else if ((i != gridW - 1) && (j != gridH - 1) && (tiles[i + 1][j + 1] == null)) {
                                        processed = true;
                                    }
                                } else if (l == 2) {
                                    if (j == gridH - 1) {
                                        processed = true;
                                    } else if ((i == gridW - 1) && (tiles[i][j + 1] == null)) {
                                        processed = true;
                                    } else if (i != gridW - 1) {
                                        if ((tiles[i][j + 1] == null) && (tiles[i + 1][j + 1] == null)) {
                                            processed = true;
                                        }
                                    }
                                }
                                break;

                            case 3:
                                if (l == 0) {
                                    if (j == gridH - 1) {
                                        processed = true;
                                    } else if ((i == 0) && (tiles[i][j + 1] == null)) {
                                        processed = true;
                                    } else if (i != 0) {
                                        if ((tiles[i - 1][j + 1] == null) && (tiles[i][j + 1] == null)) {
                                            processed = true;
                                        }
                                    }
                                } else if (l == 1) {
                                    if ((i == 0) && (j == gridH - 1)) {
                                        processed = true;
                                    } else if ((i == 0) && (tiles[i][j + 1] == null)) {
                                        processed = true;
                                    } else if ((j == gridH - 1) && (tiles[i - 1][j] == null)) {
                                        processed = true;
                                    } else if ((i != 0) && (j != gridH - 1) && (tiles[i - 1][j + 1] == null)) {
                                        processed = true;
                                    }
                                } else if (l == 2) {
                                    if (i == 0) {
                                        processed = true;
                                    } else if ((j == gridH - 1) && (tiles[i - 1][j] == null)) {
                                        processed = true;
                                    } else if (j != gridH - 1) {
                                        if ((tiles[i - 1][j] == null) && (tiles[i - 1][j + 1] == null)) {
                                            processed = true;
                                        }
                                    }
                                }
                                break;
                            }
                            if (!processed) {
                                continue;
                            }
                            // After one pixel is plotted for this cell, the first processed pixel
                            // of any later check leaves its l loop without drawing.
                            if (visitedC[j * 7 + i] > 0) {
                                break;
                            }
                            visitedC[j * 7 + i]++;
                            switch (k) {
                            case 0:
                                if (l == 0) {
                                    game.view.drawLine(g, 0, originX - 11 + i * 22 - 1, originY - 11 + j * 22, originX - 11 + i * 22 - 1, originY - 11 + j * 22);
                                } else if (l == 1) {
                                    game.view.drawLine(g, 0, originX - 11 + i * 22 - 1, originY - 11 + j * 22 - 1, originX - 11 + i * 22 - 1, originY - 11 + j * 22 - 1);
                                } else if (l == 2) {
                                    game.view.drawLine(g, 0, originX - 11 + i * 22, originY - 11 + j * 22 - 1, originX - 11 + i * 22, originY - 11 + j * 22 - 1);
                                }
                                break;

                            case 1:
                                if (l == 0) {
                                    game.view.drawLine(g, 0, originX - 11 + 22 * (i + 1), originY - 11 + j * 22 - 1, originX - 11 + 22 * (i + 1), originY - 11 + j * 22 - 1);
                                } else if (l == 1) {
                                    game.view.drawLine(g, 0, originX - 11 + 22 * (i + 1) + 1, originY - 11 + j * 22 - 1, originX - 11 + 22 * (i + 1) + 1, originY - 11 + j * 22 - 1);
                                } else if (l == 2) {
                                    game.view.drawLine(g, 0, originX - 11 + 22 * (i + 1) + 1, originY - 11 + j * 22, originX - 11 + 22 * (i + 1) + 1, originY - 11 + j * 22);
                                }
                                break;

                            case 2:
                                if (l == 0) {
                                    game.view.drawLine(g, 0, originX - 11 + 22 * (i + 1) + 1, originY - 11 + 22 * (j + 1), originX - 11 + 22 * (i + 1) + 1, originY - 11 + 22 * (j + 1));
                                } else if (l == 1) {
                                    game.view.drawLine(g, 0, originX - 11 + 22 * (i + 1) + 1, originY - 11 + 22 * (j + 1) + 1, originX - 11 + 22 * (i + 1) + 1, originY - 11 + 22 * (j + 1) + 1);
                                } else if (l == 2) {
                                    game.view.drawLine(g, 0, originX - 11 + 22 * (i + 1), originY - 11 + 22 * (j + 1) + 1, originX - 11 + 22 * (i + 1), originY - 11 + 22 * (j + 1) + 1);
                                }
                                break;

                            case 3:
                                if (l == 0) {
                                    game.view.drawLine(g, 0, originX - 11 + i * 22, originY - 11 + 22 * (j + 1) + 1, originX - 11 + i * 22, originY - 11 + 22 * (j + 1) + 1);
                                } else if (l == 1) {
                                    game.view.drawLine(g, 0, originX - 11 + i * 22 - 1, originY - 11 + 22 * (j + 1) + 1, originX - 11 + i * 22 - 1, originY - 11 + 22 * (j + 1) + 1);
                                } else if (l == 2) {
                                    game.view.drawLine(g, 0, originX - 11 + i * 22 - 1, originY - 11 + 22 * (j + 1), originX - 11 + i * 22 - 1, originY - 11 + 22 * (j + 1));
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

        XMain.addDebugInfo("initGameCoreBuff");
    }
}
