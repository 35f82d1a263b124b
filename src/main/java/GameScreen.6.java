import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    private FairiesGame game;
    public int currentSlot;
    public int state;
    private Image logoImage;
    private Image titleImage;
    public Image frameImage;
    private Image overlayImage;
    public String title;
    public String labelB;
    private String hint;
    private String caption3;
    private String caption4;
    public String footer;
    private String helpText;
    public String altText;
    public String caption2;
    private String label;
    private String extra;
    private String caption;
    private int savedDepth;
    private boolean active = false;
    private boolean confirmed;
    private Image[] frames;
    private Image background;
    public SelectableList menu;
    String statusText;
    String statusLabel;
    short[][] gridData;
    public int counterM;
    public int colCount2;
    public int counterO;
    private int ticks = 0;
    private boolean visible = true;
    private boolean flagG = false;
    private boolean flagK = false;
    private boolean armed = false;
    private boolean animating;
    private boolean animActive;
    private int cursorRow;
    private int listIndex = 0;
    private int speed = 109;
    private int bonus;
    private String[] buttonLabels2;
    private int tick;
    private int height2;
    public boolean busy;
    public boolean inputReady;
    public boolean busy2;
    public boolean fullscreen;
    private int lastX;
    private int offY;
    private int contentY;
    private String[] labelsF;
    private String captionB;
    private String[] labelsI;
    private String subLine;
    private String footLine;
    private boolean flagP;
    private boolean flagQ;
    public int scoreA;
    public int scoreB;
    private int count;
    private int sizeAa;
    public ScrollableTextList button;
    public int[][][] frameData;
    private int lenAb;
    private int lenAc;
    private int[] stepArr;
    private String[] namesA;
    private String[] namesB;
    private String bannerText2;
    private int posAd;
    private int posAe;
    public boolean blocked;
    public boolean isNormal;
    public boolean isEasy;
    public boolean isBonus;
    boolean hasPending;
    public int[] weights;
    private String headerText;
    private String[] highNames;
    int[] highScores;
    private int spriteW;
    private int spriteH;
    private int hudY;
    int levelNumber;
    boolean isLocked;
    public boolean isRunning;
    private String[] menuIcons;
    private int hintX;
    private int hintY;
    public boolean flagS3;
    public int scrollSpeed;
    private ScrollableTextList listView;
    String retryLabel;
    boolean exitFlag;

    public final void drawLabels(Graphics graphics, boolean leftGuide, boolean rightGuide, String leftLabel, String rightLabel) {
        if (game.world.isReady() && !game.paused) return;
        drawLabelPair(graphics, leftGuide, rightGuide, leftLabel, rightLabel);
    }

    public final void drawLabelsIfReady(Graphics graphics) {
        if (!game.world.isReady() || game.paused) {
            return;
        }
        if (((XMain) game).state != 2 && ((XMain) game).state != 1) {
            return;
        }
        drawLabelPair(graphics, false, true, "", footer);
    }

    private void drawLabelPair(Graphics graphics, boolean drawLeftGuide, boolean drawRightGuide, String leftLabel, String rightLabel) {
        if (drawLeftGuide) {
            drawTextCentered(graphics, leftLabel, 0 + BitmapFont.measureText(2, leftLabel) / 2 + contentY, game.view.height + lastX);
        }
        if (drawRightGuide) {
            drawTextCentered(graphics, rightLabel, game.view.width - (BitmapFont.measureText(2, rightLabel) / 2 + contentY), game.view.height + offY);
        }
    }

    public final void resetFlags() {
        clearBusy();
        busy = false;
        inputReady = false;
    }

    private void clearBusy() {
        busy2 = false;
        fullscreen = false;
    }

    private void buildCloseButton(Graphics graphics) {
        int width = ((XMain) XMain.getInstance()).width;
        String text = captionB;
        drawStrings(graphics, breakTextLines(width, text, 2));
    }

    private void drawCloseIcon(Graphics graphics, int x, int y, boolean outline) {
        if (outline) {
            game.view.fillRect(graphics, 6129063, x - 2 - 10, y - 2 - 10, 21, 21);
            return;
        }
        game.view.fillRect(graphics, 6129063, x - 2, y - 2, 21, 21);
    }

    public final void drawButton(Graphics graphics, int frame, int x, int y, boolean outline) {
        setState2(7, frame);
        FairiesGame.spriteRenderer.drawSprite(graphics, 3, this, 0, x, y);

        if (outline) {
            drawCloseIcon(graphics, x, y, false);
        }
    }

    public final void drawSelectIcon(Graphics graphics, int x, int y, boolean highlight) {
        game.view.resetClip(graphics);
        if (highlight) {
            game.view.drawRect(graphics, 8585407, x - 1, y - 1, 20, 20);
            return;
        }
        game.view.drawRect(graphics, 7237230, x - 1, y - 1, 20, 20);
    }

    public static void drawNumber(Graphics graphics, int x, int y, int value) {
        GraphicsUtil.drawString(graphics, "" + value, x + 12, y + 4, 20, 2);
    }

    public final void playLevelSound() {
        switch (game.world.stage) {
            case 0:
                game.world.playCue(32);
                return;
            case 2:
                game.world.playCue(13);
                return;
            case 1:
                game.world.playCue(54);
                return;
            case 4:
                game.world.playCue(68);
                return;
            case 5:
                game.world.playCue(107);
                return;
            case 6:
                game.world.playCue(42);
                return;
            case 9:
                game.world.playCue(121);
                return;
            case 10:
                game.world.playCue(122);
                return;
            case 7:
                game.world.playCue(121);
                return;
            case 8:
                game.world.playCue(122);
                return;
        }
    }

    public final void setLabels(String[] values) {
        if (labelsI != null) {
            labelsI = null;
        }

        labelsI = values;
        String temp = "";
        StringBuffer result = new StringBuffer(temp);

        for (int i = 0; i < labelsI.length; ++i) {
            String currentString = labelsI[i];

            String[] currentLines = GraphicsUtil.splitWords(currentString, 158 - button.marginLeft - button.marginRight, 2, true);

            for (int j = 0; j < currentLines.length; ++j) {
                result = result.append(currentLines[j]).append("/");
            }

            labelsI[i] = result.toString();
            result = result.delete(0, result.length());
        }

        flagP = false;
        scoreA = 0;
        scoreB = values.length;
        resetText();
    }

    private void resetText() {
        count = 0;
        flagQ = false;

        footLine = labelsI[scoreA];  // текст
        sizeAa = footLine.length();  // количество букв
        subLine = "";

        stepArr = frameData[game.world.variant][scoreA];  // кадры анимации помощника
    }

    private void advanceText() {
        count = sizeAa - 1;
        flagQ = true;
        scoreA++;

        if (scoreA >= scoreB) {
            scoreA = scoreB - 1;
            flagP = true;
        }
    }

    public final void updateText() {
        if (!flagP) {
            if (flagQ) {
                resetText();
            } else {
                advanceText();
            }
        }
    }

    public final boolean isTextDone() {
        return flagP;
    }

    public final void setButtonText(String value) {
        if (value == null || value.length() == 0) {
            button.setText("", 0, 2);
            return;
        }

        button.setText(value, 0, 2);
    }

    public final void drawTypewriter(Graphics graphics) {
        if (game.paused) {
            return;
        }

        subLine = footLine.substring(0, count);

        if (!flagP && !flagQ) {
            count += 3;
            if (count >= sizeAa) {
                advanceText();
            }
        }

        setButtonText(subLine);
        drawFrameBox(graphics);

        int phase = stepArr[1];
        int dir = stepArr[0];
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

        if (phase != -1 && dir != -1) {
            if (!flagQ) {
                frameState = 10;
            }

            setState2(frameState, frameIndex);

            int buttonY = game.view.height - 76;
            int buttonX;
            if (dir == 0) {
                buttonX = game.view.centerX - 72;
            } else {
                buttonX = game.view.centerX + 76;
            }

            if (dir != 0) {
                hintX = -30;
                hintY = -25;
            } else {
                hintX = 23;
                hintY = 23;
            }

            FairiesGame.spriteRenderer.drawSprite(graphics, 3, this, 0, buttonX + (dir == 0 ? 15 : -15), buttonY - 13);

            int textWidth = BitmapFont.measureText(2, menuIcons[dir]);

            int wrapAmount = 0;
            int forcedOffset = 0;
            int fixedButtonWidth = 76;

            if (textWidth > fixedButtonWidth) {
                if (dir != 0) {
                    wrapAmount = fixedButtonWidth - textWidth - 4;
                    forcedOffset = textWidth - fixedButtonWidth + 2;
                } else {
                    forcedOffset = textWidth - fixedButtonWidth + 4;
                }
            }

            int boxWidth = forcedOffset + fixedButtonWidth;  // расширение поля подсказки
            int shiftX = wrapAmount;

            drawBox(graphics,
                    (buttonX + hintY - 38 + shiftX - (dir == 0 ? 0 : 30)),
                    (buttonY - 9 - 5),
                    (boxWidth + 30),
                    18);

            GraphicsUtil.drawString(graphics,   // подсказка
                    menuIcons[dir],
                    (buttonX + hintY - 38 + shiftX - (dir == 0 ? 0 : 30) + (boxWidth + 30) / 2 - BitmapFont.measureText(2, menuIcons[dir]) / 2),
                    (buttonY - 13) + 2,
                    20,
                    2);

            int i = buttonX - textWidth / 2 + hintX;
            if (i < 0) {
                i = 0;
            }

            if (i + textWidth > ((XMain) XMain.getInstance()).width) {
                XMain.getInstance();
            }
        }

        lenAb = frameState;
        lenAc = frameIndex;

        button.draw(graphics, 20);
        labelSeventh(graphics);
    }

    public final void onExit() {
        if (game.world != null && game.world.isReady()) {
            game.world.resetWorld();
        }
        if (flagS3) {
            flagS3 = false;
        }

        if (button != null) {
            flagQ = true;
            flagP = true;
        }
    }

    private void labelSeventh(Graphics graphics) {  // еще одна кнопка
        if (flagQ) {
            setState2(4, 5);
        } else {
            setState2(4, 4);
        }

        FairiesGame.spriteRenderer.drawSprite(graphics, 3, this, game.getAnimationFrame(3, this), game.view.centerX + 79 + 2, game.view.height - 60 - 5 + 60 - 12);
    }

    private void labelEighth(Graphics graphics) {
        setState2(4, 5);
        FairiesGame.spriteRenderer.drawSprite(graphics, 3, this, game.getAnimationFrame(3, this), game.view.centerX + 79 + 2, game.view.height - 60 - 5 + 60 - 12);
    }

    public final void drawFrameBox(Graphics graphics) {  // кадр в чат игре
        int offset = 0;
        int adjustY = 0;

        if (BitmapFont.locales[BitmapFont.localeIndex].toLowerCase().equals("ru")) {
            adjustY = -1;
            offset = 2;
        }

        drawBox(graphics, game.view.centerX - 85, game.view.height - 30 - 40 + adjustY - 1, 170, 59 + offset);
    }

    public final void clearModes() {
        isNormal = false;
        isEasy = false;
        isBonus = false;
        isRunning = false;
    }

    public final void processInput() {
        if (blocked) {
            switch (((XMain) game).inputPressed) {
                case 1:
                case 7:
                case 15:
                case 21:
                    applyPendingState();
                    game.paused = false;
                    break;
            }
            return;
        }

        if (isRunning) {
            switch (((XMain) game).inputPressed) {
                case 1:
                case 7:
                case 15:
                    if (game.world.countDepth() == 0) {
                        game.world.depth = savedDepth;
                    }

                    if (game.world.countDepth() != 0 && isBackPressed()) {
                        if (isSaveNeeded()) {
                            game.menu.countSelection();
                        }
                        applySelection();
                        checkLastPage();
                        resetSelection();
                        onMenuSelect();
                    } else if (game.world.countDepth() != 0 && isPauseState()) {
                        checkLastPage();
                        resetSelection();
                        onMenuSelect();
                    } else {
                        returnToMenu();
                    }

                    game.clearInput();
                    break;

                case 21:
                case 2:
                    isRunning = false;
                    game.clearInput();
                    break;
            }
            return;
        }

        if (isBonus) {
            switch (((XMain) game).inputPressed) {
                case 1:
                case 7:
                case 15:
                    if (((XMain) game).state == 1 && game.world.countDepth() == 0) {
                        game.world.depth = savedDepth;
                    }

                    if (game.world.countDepth() != 0 && isBackPressed()) {
                        if (isSaveNeeded()) {
                            game.menu.countSelection();
                        }
                        game.needsSaveOnPause = false;
                    } else if (game.world.countDepth() != 0 && isPauseState()) {
                        game.needsSaveOnPause = false;
                    } else {
                        game.needsSaveOnPause = true;
                    }

                    ((XMain) game).setState(8888);
                    game.clearInput();
                    return;

                case 2:
                case 21:
                    isBonus = false;
                    game.clearInput();
                    break;
            }
            return;
        }

        if (isEasy) {
            switch (((XMain) game).inputPressed) {
                case 1:
                case 7:
                case 15:
                    selectPauseItem();
                    return;

                case 2:
                case 21:
                    isEasy = false;
                    game.clearInput();
                    game.stopMusic2();
                    XMain.addDebugInfo("inputPauseMenu():initPauseMenu()");
                    game.menu.resume();
                    return;

                case 3:
                case 12:
                    labelTenth();
                    return;

                case 4:
                case 18:
                    isFinished();
                    return;
            }
            return;
        }

        if (isNormal) {
            switch (((XMain) game).inputPressed) {
                case 1:
                    return;

                case 2:
                case 21:
                    isNormal = false;
                    game.clearInput();
                    return;

                case 3:
                case 12:
                    listView.scrollBy(-1);
                    if (listIndex > 0)
                        listIndex--;
                    return;

                case 4:
                case 18:
                    listView.scrollBy(1);
                    if (listIndex < speed - 1)
                        listIndex++;
                    return;
            }
            return;
        }

        switch (((XMain) game).inputPressed) {
            case 1:
            case 7:
            case 15:
                if (menu.countEnabledItems() == 0) {
                    applyPendingState();
                }
                break;

            case 2:
            case 21:
                applyPendingState();
                break;

            case 3:
            case 12:
                labelTenth();
                game.clearInput();
                break;

            case 4:
            case 18:
                isFinished();
                game.clearInput();
                break;
        }
    }

    private void applyPendingState() {
        if (!game.view.soundOn || ((XMain) game).state == 3 && state == 11 || ((XMain) game).state == 3 && state == 13) {
            return;
        }

        if (posAd != -1) {
            game.loopMusic2(posAd);
        } else if (posAe != -1) {
            ((XMain) game).setMusicOn(true);
            game.startMusic(posAe);
        } else if (((XMain) game).state == 1 && game.menu.mode == 0 || ((XMain) game).state == 2 && game.titleScreen.mode == 2 || ((XMain) game).state == 2 && game.titleScreen.mode == 0) {
            game.loopMusic2(getVisibleRows());
        }
    }

    public final void captureSettings() {
        posAd = game.musicTrack;
        posAe = game.pendingMusic;
    }

    public final void drawScreen(Graphics graphics) {
        if (blocked) {
            drawText(graphics, bannerText2, game.view.centerY - BitmapFont.getGlyphAdvance(0) / 2);
            drawTypewriterLine(graphics, retryLabel);
            return;
        }

        game.paintBackground(graphics);

        if (isRunning) {
            drawStrings(graphics, namesA);
            drawLabels(graphics, true, true, title, caption4);
            return;
        }

        if (isBonus) {
            drawStrings(graphics, namesB);
            drawLabels(graphics, true, true, title, caption4);
            return;
        }

        if (isEasy) {
            drawHeader(graphics);
            labelFourth(graphics);
            labelThird(graphics);
            drawLabels(graphics, true, true, FairiesGame.getLangCode(3), caption4);
            return;
        }

        if (isNormal) {
            drawMenuList(graphics);
            drawLabels(graphics, false, true, "", caption4);
            return;
        }

        drawText(graphics, bannerText2, 30);
        drawHeader(graphics);
        labelFourth(graphics);
        labelThird(graphics);
        drawLabels(graphics, true, true, title, caption4);
    }

    private void startGame() {
        drawBackground();
        drawSomething();

        int i;

        if (hasPending) {
            hasPending = false;
            game.world.ticksLeft = 20;
            weights = new int[game.world.slotCount()];

            int[] ownedItemIds = new int[game.world.slotCount()];
            int pos = 0;
            for (i = 0; i < game.world.slots.length; ++i) {
                if (game.world.isUnlocked(i)) {
                    ownedItemIds[pos++] = i;
                }
            }

            int[] vals1 = new int[20];
            int[] vals2 = new int[20];
            int[] vals3 = new int[ownedItemIds.length - 40];

            for (i = 0; i < 20; i++) {
                vals1[i] = ownedItemIds[i];
            }

            int[] shuffled = game.view.shuffle(vals1);

            for (i = 20; i < 40; i++) {
                vals2[i - 20] = ownedItemIds[i];
            }

            int[] shuffled2 = game.view.shuffle(vals2);

            for (i = 40; i < ownedItemIds.length; i++) {
                vals3[i - 40] = ownedItemIds[i];
            }

            int[] shuffled3 = game.view.shuffle(vals3);

            for (i = 0; i < 20; i++) {
                weights[i] = shuffled[i];
            }

            for (i = 20; i < 40; i++) {
                weights[i] = shuffled2[i - 20];
            }

            for (i = 40; i < weights.length; i++) {
                weights[i] = shuffled3[i - 40];
            }
        }

        game.menu.setEnergyLimit(getBaseRate(), ticks);

        int count = 0;

        for (i = 0; i < game.world.visited.length; ++i) {
            if (game.world.visited[i]) {
                count++;
            }
        }

        int[] availableIds = new int[count];

        int pos = 0;
        for (i = 0; i < game.world.visited.length; ++i) {
            if (game.world.visited[i]) {
                availableIds[pos] = i;
                pos++;
            }
        }

        game.world.phase = 0;

        int targetItemId = weights[levelNumber - 1];

        setPalette(targetItemId);

        game.menu.startLevel(targetItemId);
        game.menu.setPalette(availableIds[game.view.randomInRange(0, availableIds.length)]);

        isLocked = true;
        exitFlag = false;

        ((XMain) game).setState(1);
        game.loopMusic2(5);
    }

    private void drawHighScores(Graphics graphics) {
        GraphicsUtil.drawString(graphics, headerText, game.view.centerX - BitmapFont.measureText(0, headerText) / 2, 20, 20, 0);

        for (int i = 0; i < highNames.length; i++) {

            if (highNames[i] == null || "".equals(highNames[i]) || " ".equals(highNames[i])
                    || "  ".equals(highNames[i]) || "  ".equals(highNames[i])) {
                highNames[i] = "AAA";
            }

            GraphicsUtil.drawString(graphics, highNames[i] + " ", game.view.centerX - hudY, game.view.height / 2 - spriteH / 2 + i * spriteW, 0, 2);
            GraphicsUtil.drawString(graphics, "       :", game.view.centerX - hudY, game.view.height / 2 - spriteH / 2 + i * spriteW, 0, 2);

            GraphicsUtil.drawString(graphics, highScores[i] + "", game.view.centerX - hudY + 85, game.view.height / 2 - spriteH / 2 + i * spriteW + 13, 40, 2);
        }
    }

    public final int getStartLevelIndex() {
        if (!isLocked) {
            scrollSpeed = 0;

            if (game.world.stage == 2) {

                if (game.world.sceneIndex == 0 && game.world.phase == 0 && game.world.hasFirst) {
                    return 0;
                }

                if (game.world.sceneIndex == 0 && game.world.phase == 1 && game.world.hasSecond) {
                    return 1;
                }

                if (game.world.sceneIndex == 0 && game.world.phase == 2 && game.world.hasThird) {
                    return 2;
                }

            } else if (game.world.stage == 3 && game.world.bonusReady) {
                return 3;
            }
        }

        return -1;
    }
}
