import javax.microedition.lcdui.Image;

public final class GameScreen {
    private FairiesGame game;
    public int offset;
    public int state;
    private Image bgImage;
    private Image iconImage;
    private Image titleImage;
    public Image frameImage;
    private Image overlayImage;
    public String title;
    private String subtitle;
    private String caption4;
    public String footer;
    private String hint;
    public String[] lines;
    private String message;
    private int itemIndex;
    private boolean confirming;
    private boolean finished;
    private boolean expanded;
    private boolean quitPromptShown;
    private String[][] itemLabels;
    private boolean initialized = false;
    private String[] helpLines;
    private String[] infoLines;
    private boolean confirmed;
    private Image[] icons;
    private Image cursorImage;
    public SelectableList menu;
    public String[][] bestTime;
    String leftLabel;
    String rightLabel;
    String centerLabel;
    String statusLabel;
    public int originX;
    public int originY;
    private boolean mainMenuShown = false;
    private int entryMode;
    private boolean quitDialog = false;
    private boolean subMenuOpen = false;
    private boolean quitConfirm = false;
    private boolean armed = false;
    boolean isExiting = false;
    private int cursorPos;
    private int frameCounter;
    private int[] choiceOrder;
    private int choiceIndex;
    private boolean animating;
    private int savedValue;
    private boolean animActive;
    private int slot;
    private int[] bannerOffsets;
    private int[] bannerWidths;
    private Tween bonusBitMovement;
    private int cursorRow;
    private int currentValue;
    private int scrollTop = 0;
    private int menuScroll = 0;
    private int bonus;
    private String[] buttonLabels;
    private String[] buttonLabels2;
    private ScrollableTextList textBox;
    private int counter;
    public boolean busy;
    public boolean inputReady;
    private int delay;
    private boolean[] unlockedFlags;
    private int ticks;
    public boolean showingSubScreen;
    public boolean showingHelp;
    public boolean showingOptions;
    public boolean showingAbout;
    private int charCode;
    private int[] charBuffer;
    private int charCount;
    private boolean confirmExit;
    private boolean canExit;
    boolean fromMenu;
    boolean resumePending;
    public boolean restartRequested;
    public int choice;
    public boolean tutorialActive;
    private boolean animStarted;
    private boolean animFinished;
    private boolean worldChanged;
    private String[][] captions;
    private int captionIndex;
    private ScrollableTextList listView;
    boolean leaving;

    public final void handleInput() {
        XMain xMain = (XMain) game;
        if (!game.paused) {
            switch (state) {
                case 1: // '\001'
                case 2: // '\002'
                case 4: // '\004'
                    if (xMain.inputPressed == 21) {
                        quitPromptShown = !quitPromptShown;
                        return;
                    }
                    if (xMain.inputPressed == -1) {
                        return;
                    }
                    if (quitPromptShown) {
                        if (xMain.inputPressed == 1 || xMain.inputPressed == 15 || xMain.inputPressed == 7) {
                            game.destroy();
                            return;
                        }
                        if (xMain.inputPressed == 2) {
                            quitPromptShown = !quitPromptShown;
                            return;
                        }
                        return;
                    }
                    if (state == 1) {
                        changeState(2);
                        return;
                    }
                    if (state == 2) {
                        changeState(16);
                        return;
                    }
                    if (xMain.inputPressed != 7 && xMain.inputPressed != 15) {
                        return;
                    }
                    if (FairiesGame.isDemo) {
                        if (game.timeLeft <= 0L) {
                            changeState(24);
                            return;
                        }
                        changeState(23);
                        game.timer.reset(game.timeLeft);
                        // start the trial timer
                        GameTimer timer = game.timer;
                        timer.startTime = System.currentTimeMillis();
                        timer.running = true;
                        timer.remaining = timer.duration;
                        timer.started = true;
                        timer.lastTick = timer.startTime;
                        return;
                    }
                    changeState(5);
                    return;
                case 3: // '\003'
                    switch (xMain.inputPressed) {
                        case 1: // '\001'
                        case 7: // '\007'
                        case 15: // '\017'
                            if (quitPromptShown) {
                                game.destroy();
                                return;
                            }
                            game.settings.soundEnabled = true;
                            changeState(1);
                            return;
                        case 2: // '\002'
                            if (quitPromptShown) {
                                quitPromptShown = !quitPromptShown;
                                return;
                            }
                            game.settings.soundEnabled = false;
                            changeState(1);
                            return;
                        case 21: // '\025'
                            quitPromptShown = !quitPromptShown;
                            return;
                    }
                    return;
                case 5: // '\005'
                    if (mainMenuShown) {
                        if (!quitDialog) {
                            switch (xMain.inputPressed) {
                                case 1: // '\001'
                                case 7: // '\007'
                                case 15: // '\017'
                                    confirmSelection();
                                    return;
                                case 2: // '\002'
                                case 21: // '\025'
                                    if (subMenuOpen) {
                                        subMenuOpen = false;
                                        return;
                                    } else {
                                        quitDialog = true;
                                        return;
                                    }
                                case 3: // '\003'
                                case 12: // '\f'
                                    moveUp();
                                    return;
                                case 4: // '\004'
                                case 18: // '\022'
                                    moveDown();
                                    return;
                            }
                            return;
                        } else {
                            switch (xMain.inputPressed) {
                                case 1: // '\001'
                                case 7: // '\007'
                                case 15: // '\017'
                                    if (FairiesGame.isDemo) {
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
                                case 2: // '\002'
                                case 21: // '\025'
                                    if (FairiesGame.isDemo) {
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
                    switch (xMain.inputPressed) {
                        case 1: // '\001'
                        case 7: // '\007'
                        case 15: // '\017'
                            entryMode = 1;
                            changeState(89);
                            return;
                        case 2: // '\002'
                        case 21: // '\025'
                            entryMode = 2;
                            changeState(89);
                            return;
                        case 3: // '\003'
                        case 12: // '\f'
                            moveUp();
                            return;
                        case 4: // '\004'
                        case 18: // '\022'
                            moveDown();
                            return;
                    }
                    return;
                case 6: // '\006'
                    switch (xMain.inputPressed) {
                        case 1: // '\001'
                            return;
                        case 2: // '\002'
                        case 21: // '\025'
                            clearSelection();
                            restartLevel(true, false, true, "", caption4);
                            setScreen(4);
                            return;
                        case 3: // '\003'
                        case 12: // '\f'
                            listView.scrollBy(-1);
                            if (menuScroll > 0) {
                                menuScroll--;
                                return;
                            }
                            return;
                        case 4: // '\004'
                        case 18: // '\022'
                            listView.scrollBy(1);
                            if (menuScroll < listView.getMaxScrollIndex()) {
                                menuScroll++;
                                return;
                            }
                            return;
                    }
                    return;
                case 21: // '\025'
                    switch (xMain.inputPressed) {
                        case 1: // '\001'
                        case 7: // '\007'
                        case 15: // '\017'
                            if (finished) {
                                game.world.reset();
                                clearSelection();
                                restartLevel(true, true, true, title, caption4);
                                setScreen(4);
                                confirmed = false;
                                XMain.isGameFinished = false;
                                return;
                            }
                            if (menu.stopIndex == 0) {
                                finished = true;
                                return;
                            }
                            if (menu.stopIndex == 1) {
                                clearSelection();
                                restartLevel(true, true, true, title, caption4);
                                setScreen(4);
                                confirmed = false;
                                return;
                            }
                            return;
                        case 2: // '\002'
                        case 21: // '\025'
                            if (finished) {
                                finished = false;
                                return;
                            }
                            clearSelection();
                            restartLevel(true, true, true, title, caption4);
                            setScreen(4);
                            confirmed = true;
                            return;
                        case 3: // '\003'
                        case 12: // '\f'
                            if (!finished) {
                                moveUp();
                                return;
                            }
                            return;
                        case 4: // '\004'
                        case 18: // '\022'
                            if (!finished) {
                                moveDown();
                                return;
                            }
                            return;
                    }
                    return;
                case 22: // '\026'
                    switch (xMain.inputPressed) {
                        case 1: // '\001'
                        case 7: // '\007'
                        case 15: // '\017'
                            clearSelection();
                            restartLevel(true, true, true, title, caption4);
                            setScreen(4);
                            confirmed = false;
                            return;
                        case 2: // '\002'
                        case 21: // '\025'
                            clearSelection();
                            restartLevel(true, true, true, title, caption4);
                            setScreen(4);
                            confirmed = true;
                            return;
                    }
                    return;
                case 7: // '\007'
                    switch (xMain.inputPressed) {
                        case 2: // '\002'
                        case 21: // '\025'
                            clearSelection();
                            restartLevel(true, false, true, "", caption4);
                            setScreen(4);
                            return;
                    }
                    return;
                case 8: // '\b'
                    switch (xMain.inputPressed) {
                        case 1: // '\001'
                        case 7: // '\007'
                        case 15: // '\017'
                            onMenuSelect();
                            return;
                        case 2: // '\002'
                        case 21: // '\025'
                            clearSelection();
                            restartLevel(true, false, true, "", caption4);
                            setScreen(4);
                            return;
                        case 3: // '\003'
                        case 12: // '\f'
                            moveUp();
                            return;
                        case 4: // '\004'
                        case 18: // '\022'
                            moveDown();
                            return;
                    }
                    return;
                case 28: // '\034'
                    switch (xMain.inputPressed) {
                        case 1: // '\001'
                        case 7: // '\007'
                        case 15: // '\017'
                            BitmapFont.localeIndex = menu.stopIndex;
                            game.tutorialSeen = true;
                            game.reloadTexts();
                            prepareLevel();
                            game.reloadContent();
                            FairiesGame.reloadStatics();
                            readyAll();
                            loadLoadingImage();
                            loadTitleImage();
                            changeState(3);
                            return;
                        case 3: // '\003'
                        case 12: // '\f'
                            moveUp();
                            return;
                        case 4: // '\004'
                        case 18: // '\022'
                            moveDown();
                            return;
                    }
                    return;
                case 9: // '\t'
                    switch (xMain.inputPressed) {
                        case 1: // '\001'
                        case 7: // '\007'
                        case 15: // '\017'
                            changeState(10);
                            cursorPos = 9;
                            return;
                        case 2: // '\002'
                        case 21: // '\025'
                            returnToMenu();
                            return;
                    }
                    return;
                case 11: // '\013'
                    switch (xMain.inputPressed) {
                        case 1: // '\001'
                        case 7: // '\007'
                        case 15: // '\017'
                            if (game.world.getChapter() == 5 && game.world.tiles == game.world.bonusShowing[5] - 1) {
                                isExiting = true;
                                returnToMenu();
                            } else {
                                changeState(13);
                            }
                            break;
                    }
                    refreshState();
                    return;
                case 14: // '\016'
                case 114: // 'r'
                    if (tutorialActive) {
                        processInput();
                        if (choice != -1 && tutorialActive) {
                            switch (xMain.inputPressed) {
                                case 2: // '\002'
                                case 21: // '\025'
                                    if (game.world.cells[1]) {
                                        game.world.pathStart = false;
                                    }
                                    returnToMenu();
                                    return;
                            }
                            return;
                        }
                        return;
                    }
                    switch (xMain.inputPressed) {
                        case 2: // '\002'
                        case 21: // '\025'
                            returnToMenu();
                            return;
                        case 6: // '\006'
                        case 16: // '\020'
                            if (!animating) {
                                if (choiceIndex >= choiceOrder.length - 1) {
                                    choiceIndex = 0;
                                } else {
                                    choiceIndex++;
                                }
                                itemIndex = choiceOrder[choiceIndex];
                            }
                            state = 14;
                            return;
                        case 4: // '\004'
                        case 18: // '\022'
                            if (game.world.tileObjects[itemIndex] && animating) {
                                frameCounter++;
                                if (frameCounter >= buildInfoLines().length) {
                                    animating = false;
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
                        case 5: // '\005'
                        case 14: // '\016'
                            if (!animating) {
                                if (choiceIndex <= 0) {
                                    choiceIndex = choiceOrder.length - 1;
                                } else {
                                    choiceIndex--;
                                }
                                itemIndex = choiceOrder[choiceIndex];
                                state = 14;
                            }
                            return;
                        case 1: // '\001'
                            if (game.world.tileObjects[itemIndex] && !animating) {
                                if (game.world.points < 25) {
                                    animating = true;
                                    frameCounter = 0;
                                } else {
                                    changeState(15);
                                }
                            }
                            return;
                        case 7: // '\007'
                        case 15: // '\017'
                            if (game.world.tileObjects[itemIndex]) {
                                if (animating) {
                                    frameCounter++;
                                    if (frameCounter >= buildInfoLines().length) {
                                        animating = false;
                                    }
                                } else if (game.world.points < 25) {
                                    animating = true;
                                    frameCounter = 0;
                                } else {
                                    changeState(15);
                                }
                                return;
                            }
                            return;
                    }
                    return;
                case 15: // '\017'
                    if (tutorialActive) {
                        processInput();
                        return;
                    }
                    if (animStarted) {
                        switch (xMain.inputPressed) {
                            case 1: // '\001'
                                if (captionIndex >= captions[itemIndex - 1].length - 1) {
                                    animFinished = true;
                                    if (animStarted) {
                                        animStarted = false;
                                        animActive = false;
                                        worldChanged = true;
                                    }
                                    changeState(14);
                                    if (worldChanged) {
                                        game.world.applyChanges();
                                        return;
                                    }
                                }
                                return;
                            case 2: // '\002'
                            case 21: // '\025'
                                animFinished = true;
                                return;
                            case 4: // '\004'
                            case 7: // '\007'
                            case 15: // '\017'
                            case 18: // '\022'
                                if (captionIndex < captions[itemIndex - 1].length - 1) {
                                    captionIndex++;
                                    textBox.setText(captions[itemIndex - 1][captionIndex], 0, 2);
                                    return;
                                } else {
                                    animFinished = true;
                                    if (animStarted) {
                                        animStarted = false;
                                        animActive = false;
                                        worldChanged = true;
                                    }
                                    changeState(14);
                                    if (worldChanged) {
                                        game.world.applyChanges();
                                        return;
                                    }
                                    return;
                                }
                        }
                        return;
                    } else {
                        switch (xMain.inputPressed) {
                            case 2: // '\002'
                            case 21: // '\025'
                                if (animActive) {
                                    game.world.tileObjects[itemIndex] = false;
                                    game.world.cells[itemIndex] = true;
                                    if (itemIndex == 1) {
                                        game.world.bonusUnlocked[0] = true;
                                        game.world.timerEnabled = true;
                                    } else if (itemIndex == 4) {
                                        game.world.bonusUnlocked[1] = true;
                                    } else if (itemIndex == 5) {
                                        game.world.bonusUnlocked[2] = true;
                                    } else if (itemIndex == 7) {
                                        game.world.bonusUnlocked[3] = true;
                                    }
                                }
                                changeState(14);
                                if (worldChanged) {
                                    game.world.applyChanges();
                                    return;
                                }
                                return;
                            case 5: // '\005'
                            case 14: // '\016'
                                if (cursorRow > 0) {
                                    cursorRow--;
                                }
                                if (cursorRow < currentValue) {
                                    currentValue--;
                                    return;
                                }
                                return;
                            case 6: // '\006'
                            case 16: // '\020'
                                if (cursorRow < 15) {
                                    cursorRow++;
                                }
                                if (cursorRow - currentValue >= 4) {
                                    currentValue++;
                                    return;
                                }
                                return;
                            case 1: // '\001'
                            case 7: // '\007'
                            case 15: // '\017'
                                if (canPlace()) {
                                    if (bonusBitMovement != null) {
                                        bonusBitMovement = null;
                                    }
                                    bonusBitMovement = new Tween(game, bannerWidths[0], bannerWidths[1], bannerOffsets[0], bannerOffsets[1], 120);
                                    if (cursorRow != 16) {
                                        selectOption(cursorRow, game.world.specialCells[cursorRow]);
                                        return;
                                    }
                                    return;
                                }
                                return;
                        }
                        return;
                    }
                case 16: // '\020'
                    if (xMain.inputPressed == 21) {
                        quitPromptShown = !quitPromptShown;
                        return;
                    }
                    if (xMain.inputPressed == -1) {
                        return;
                    }
                    if (quitPromptShown) {
                        if (xMain.inputPressed == 1 || xMain.inputPressed == 15 || xMain.inputPressed == 7) {
                            game.destroy();
                        } else if (xMain.inputPressed == 2) {
                            quitPromptShown = !quitPromptShown;
                        }
                        return;
                    }
                    if (!inputReady && !busy) {
                        setScreen(6);
                        return;
                    }
                    return;
                case 17: // '\021'
                    switch (xMain.inputPressed) {
                        case 1: // '\001'
                        case 7: // '\007'
                        case 15: // '\017'
                            if (game.world.gameMode != 0) {
                                game.world.points = savedValue;
                            }
                            changeState(9);
                            return;
                        case 2: // '\002'
                        case 21: // '\025'
                            returnToMenu();
                            return;
                    }
                    return;
                case 18: // '\022'
                    switch (xMain.inputPressed) {
                        case 1: // '\001'
                        case 7: // '\007'
                        case 15: // '\017'
                            if (game.world.bonusUnlocked[bonus / 20]) {
                                changeState(19);
                                slot = bonus / 20;
                                return;
                            }
                            return;
                        case 2: // '\002'
                        case 21: // '\025'
                            clearSelection();
                            restartLevel(true, false, true, "", caption4);
                            setScreen(4);
                            return;
                        case 3: // '\003'
                        case 12: // '\f'
                            if (bonus > 0) {
                                bonus -= 20;
                            } else {
                                bonus = 60;
                            }
                            BitmapFont.measureText(2, buttonLabels2[bonus / 20]);
                            BitmapFont.measureText(2, buttonLabels2[bonus / 20]);
                            return;
                        case 4: // '\004'
                        case 18: // '\022'
                            if (bonus < 60) {
                                bonus += 20;
                            } else {
                                bonus = 0;
                            }
                            BitmapFont.measureText(2, buttonLabels2[bonus / 20]);
                            BitmapFont.measureText(2, buttonLabels2[bonus / 20]);
                            return;
                    }
                    return;
                case 19: // '\023'
                    switch (xMain.inputPressed) {
                        case 2: // '\002'
                        case 21: // '\025'
                            clearSelection();
                            confirming = false;
                            changeState(18);
                            return;
                        case 4: // '\004'
                        case 18: // '\022'
                            changeState(20);
                            return;
                    }
                    return;
                case 20: // '\024'
                case 201: // 'ɉ'
                    switch (xMain.inputPressed) {
                        case 2: // '\002'
                        case 21: // '\025'
                            clearSelection();
                            confirming = false;
                            changeState(18);
                            return;
                        case 3: // '\003'
                        case 12: // '\f'
                            if (state == 20) {
                                changeState(19);
                                return;
                            }
                            if (state == 201) {
                                changeState(20);
                                return;
                            }
                            return;
                        case 4: // '\004'
                        case 18: // '\022'
                            if (state == 20) {
                                changeState(201);
                                return;
                            }
                            return;
                    }
                    return;
                case 10: // '\n'
                    switch (xMain.inputPressed) {
                        case 1: // '\001'
                        case 7: // '\007'
                        case 15: // '\017'
                            if (!expanded) {
                                changeState(25);
                                return;
                            }
                            returnToMenu();
                            return;
                        case 2: // '\002'
                        case 21: // '\025'
                            expanded = !expanded;
                            return;
                    }
                    return;
                case 13: // '\r'
                    switch (xMain.inputPressed) {
                        case 1: // '\001'
                        case 7: // '\007'
                        case 15: // '\017'
                            if (!game.inputDone) {
                                enterMenu();
                            }
                            break;
                    }
                    refreshState();
                    return;
                case 26: // '\032'
                case 25: // '\031'
                case 12: // '\f'
                    return;
                case 23: // '\027'
                    switch (xMain.inputPressed) {
                        case 1: // '\001'
                        case 7: // '\007'
                        case 15: // '\017'
                            if (quitConfirm) {
                                game.destroy();
                                return;
                            }
                            changeState(5);
                            return;
                        case 2: // '\002'
                        case 21: // '\025'
                            quitConfirm = !quitConfirm;
                            return;
                    }
                    return;
                case 24: // '\030'
                    switch (xMain.inputPressed) {
                        case 1: // '\001'
                        case 7: // '\007'
                        case 15: // '\017'
                            if (game.hasDemoUrl) {
                                openLink(game.demoUrlText);
                                return;
                            }
                            return;
                        case 2: // '\002'
                        case 21: // '\025'
                            game.destroy();
                            return;
                    }
                    return;
                case 100: // 'd'
                    switch (xMain.inputPressed) {
                        case 2: // '\002'
                        case 21: // '\025'
                            clearSelection();
                            restartLevel(true, false, true, "", caption4);
                            setScreen(4);
                            return;
                    }
                    return;
                case 102: // 'f'
                    XMain.addDebugInfo(new StringBuffer().append("i:").append(xMain.inputPressed).toString());
                    switch (xMain.inputPressed) {
                        case 3: // '\003'
                        case 12: // '\f'
                            if (charCode > 'A') {
                                charCode--;
                                return;
                            }
                            return;
                        case 5: // '\005'
                        case 14: // '\016'
                            return;
                        case 6: // '\006'
                        case 16: // '\020'
                            if (charCount < 2) {
                                charBuffer[charCount] = charCode;
                                charCount++;
                                return;
                            }
                            return;
                        case 4: // '\004'
                        case 18: // '\022'
                            if (charCode < 'Z') {
                                charCode++;
                                return;
                            }
                            return;
                        case 21: // '\025'
                        case 20: // '\024'
                        case 2: // '\002'
                            XMain.addDebugInfo("clear");
                            if (charCount > 0) {
                                charCount--;
                                charCode = charBuffer[charCount];
                                charBuffer[charCount] = 32;
                                return;
                            }
                            return;
                        case 1: // '\001'
                        case 7: // '\007'
                        case 15: // '\017'
                            game.inputDone = true;
                            return;
                        default:
                            return;
                    }
                case 99: // 'c'
                    switch (xMain.inputPressed) {
                        case 1: // '\001'
                        case 7: // '\007'
                        case 15: // '\017'
                            clearSelection();
                            restartLevel(true, true, true, title, caption4);
                            setScreen(4);
                            confirmed = false;
                            return;
                        case 2: // '\002'
                        case 21: // '\025'
                            resumePending = false;
                            leaving = false;
                            clearSelection();
                            restartLevel(true, true, true, title, caption4);
                            setScreen(4);
                            confirmed = true;
                            return;
                        case 3: // '\003'
                        case 12: // '\f'
                            moveUp();
                            game.clearInput();
                            fromMenu = !fromMenu;
                            return;
                        case 4: // '\004'
                        case 18: // '\022'
                            moveDown();
                            game.clearInput();
                            fromMenu = !fromMenu;
                            return;
                    }
                    return;
                case 999: // 'Ϸ'
                    switch (xMain.inputPressed) {
                        case 1: // '\001'
                        case 7: // '\007'
                        case 15: // '\017'
                            changeState(102);
                            return;
                        case 2: // '\002'
                        case 21: // '\025'
                            break;
                        default:
                            return;
                    }
                    break;
                case 101: // 'e'
                    switch (xMain.inputPressed) {
                        case 1: // '\001'
                        case 7: // '\007'
                        case 15: // '\017'
                            if (!confirmExit) {
                                changeState(26);
                                return;
                            }
                            break;
                        case 2: // '\002'
                        case 21: // '\025'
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
                    clearSelection();
                    restartLevel(true, true, true, title, caption4);
                    setScreen(4);
                    menu.stopIndex = 0;
                    return;
            }
            return;
        }
        // pause menu
        updatePauseMenu();
        if (!showingSubScreen && !showingAbout && !showingHelp && !showingOptions) {
            switch (xMain.inputPressed) {
                case 1: // '\001'
                case 7: // '\007'
                case 15: // '\017'
                    switch (menu.getSelection()) {
                        case 0:
                            game.paused = false;
                            return;
                        case 1:
                            showingOptions = true;
                            game.optionsScreen.show();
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
                case 2: // '\002'
                case 21: // '\025'
                    game.paused = false;
                    resumeGame();
                    return;
            }
        }
    }
}
