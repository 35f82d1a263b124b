import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameScreen {
    private FairiesGame game;
    public int randomLocation;
    public int state;
    private Image image_eye;
    public Image conversationImage;
    private Image backgroundImage;
    private String helpText;
    private String helpCaption;
    private String backLabel;
    private String moreLabel;
    private int textIndex;
    private String[][] texts;
    private String[] instructions;
    private String[] instructions2;
    private Image[] itemImages;
    public Menu menu;
    public String[][] bestTime;
    String statusText;
    String hintText;
    short[][] animList;
    private Object[][][] dataTable;
    public int offsetX;
    public int offsetY;
    private int[][] data;
    private boolean loaded = false;
    private boolean bonusHintReady;
    private Panel panel;
    private int pageIndex;
    private String[] soundLabels;
    private int scrollOffset = 0;
    private int scrollPos = 0;
    private int highlightSpeed = 109;
    private int tick;
    private String[] storyLines;
    private String[] creditLines;
    private int arrowX;
    private int arrowY;
    private int buttonIndex;
    private int enterIndex;
    private int exitIndex;
    private boolean[] optionFlags;
    private String[] optionLabels;
    private boolean dialogFinished;
    public int dialogPage;
    private int worldIndex;
    public TextBox textBox;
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
    private int boxHeight;
    private int boxWidth;
    private TextBox storyScroller;
    private TextBox demoScroller;
    String continueLabel;
    String optionsLabel;
    String helpLabel;
    String restartLabel;
    String exitLabel;
    boolean loadAllResources;

    public final void showTutorial(int textId) {
        if (tutorialType != -1) {
            if (tutorialType == 0 || tutorialType == 1 || tutorialType == 2) {
                game.scene.animator.stop();
            }
            game.progress.showMessage(textId);
            tutorialShowing = true;
        }
    }

    public final void updateTutorial() {
        if (tutorialType != -1 && tutorialShowing) {
            switch (((XMain) game).inputPressed) {
                case 4:
                case 7:
                case 15:
                case 18:
                    if (dialogFinished) {
                        tutorialShowing = false;
                        if (tutorialType == 0 || tutorialType == 1 || tutorialType == 2) {
                            game.scene.resume();
                        }
                        if (tutorialType == 1 && tutorialStep == 2) {
                            game.scene.showArrow = false;
                        }
                        if (tutorialType == 2 && tutorialStep == 1) {
                            beginPlay();
                        }
                        if (state == 14) {
                            showText(texts[textIndex][0]);
                        }
                        if (tutorialType == 3 && tutorialStep == 5) {
                            game.progress.hintPending = false;
                        }
                        tutorialStep++;
                        if (tutorialType == 3 && tutorialStep == 3) {
                            tutorialBlocking = false;
                            return;
                        }
                        break;
                    }
                    if (tutorialType == 1 && tutorialStep == 2 && dialogPage == 1) {
                        game.scene.showArrow = true;
                    } else if (tutorialType == 1 && tutorialStep == 2 && dialogPage == 3) {
                        game.scene.showArrow = false;
                    }
                    nextDialogPage();
                    break;
                default:
                    break;
            }
        }
    }

    public final void paintTutorial(Graphics graphics) {
        if (tutorialType != -1 && tutorialShowing) {
            paintDialog(graphics);
        }
    }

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
                    if (state == 15 && bonusHintReady) {
                        showTutorial(81);
                        tutorialPending = false;
                        return;
                    }
                    break;
                case 5:
                    if (state == 14 && game.progress.itemsFound[1]) {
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
        StringBuffer buffer = new StringBuffer("");
        for (int i = 0; i < wrappedTexts[index].length; i++) {
            String text = wrappedTexts[index][i];
            int width = 158 - textBox.leftMargin - textBox.rightMargin;
            String[] lines = TextUtil.wrap(text, width, 2, true);
            for (int j = 0; j < lines.length; j++) {
                buffer = buffer.append(lines[j]).append("/");
            }
            wrappedTexts[index][i] = buffer.toString();
            buffer = buffer.delete(0, buffer.length());
        }
    }

    public static void drawTime(Graphics graphics, GameTimer timer, int x, int y, int anchor) {
        long millis = timer.elapsed;
        String minutes = "" + millis / 1000L / 60L;
        String seconds = "" + millis / 1000L % 60L;
        if (millis / 1000L % 60L < 10L) {
            seconds = "0" + seconds;
        }
        TextUtil.drawString(graphics, minutes + ":" + seconds, x, y, anchor, 2);
    }

    private void initScrollers() {
        boxHeight = ((XMain) XMain.getInstance()).height - 120;
        if (storyScroller == null) {
            storyScroller = new TextBox(game.view.centerX - boxWidth / 2, game.view.centerY - boxHeight / 2, boxWidth, boxHeight, false);
            demoScroller = new TextBox(game.view.centerX - boxWidth / 2, game.view.centerY - boxHeight / 2, boxWidth, boxHeight, false);
        }
        demoScroller.setContent(game.textData.demoText, 1, 2);
        storyScroller.setContent(game.textData.storyText, 1, 2);
        resetScrollers();
    }

    public final void resetScrollers() {
        scrollPos = 0;
        storyScroller.reset();
        demoScroller.reset();
        demoScroller.scrollY = 0;
        demoScroller.scrollEnd = demoScroller.scrollY + demoScroller.visibleHeight;
    }

    private void handlePauseKey() {
        switch (((XMain) game).inputPressed) {
            case 21:
                if (!tutorialMode) {
                    XMain.addDebugInfo("true:toPauseMenu()");
                    game.paused = true;
                    resetMenu();
                    if (tutorialMode) {
                        createMenu(135, 100, 22, 1, 0, 0, 4);
                    } else {
                        createMenu(135, 100, 22, 1, 0, 0, 5);
                    }
                    menu.addItem(continueLabel, true);
                    menu.addItem(optionsLabel, true);
                    menu.addItem(helpLabel, true);
                    if (!tutorialMode) {
                        menu.addItem(restartLabel, true);
                    }
                    menu.addItem(exitLabel, true);
                    game.stopMusic();
                }
                break;
            default:
                break;
        }
    }

    public final void loadMenuResources() {
        FairiesGame.resources.clear();
        FairiesGame.resources.request(0);
        FairiesGame.resources.request(4);
        FairiesGame.resources.load();
    }

    private void loadPauseResources() {
        loadRange(1, 3);
        loadRange(44, 45);
        loadRange(55, 67);
        FairiesGame.resources.releaseUnused();
        FairiesGame.resources.load();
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
        FairiesGame.resources.releaseUnused();
        FairiesGame.resources.load();
    }

    private void loadLevelResources() {
        if (loadAllResources) {
            loadSingle(41);
            loadRange(17, 19);
            if (game.progress.worldsVisited[1]) {
                loadRange(32, 33);
                loadRange(20, 22);
            }
            if (game.progress.worldsVisited[6]) {
                loadSingle(39);
                loadRange(14, 16);
            }
            if (game.progress.worldsVisited[4]) {
                loadRange(34, 35);
                loadRange(5, 7);
            }
            if (game.progress.worldsVisited[5]) {
                loadSingle(38);
                loadRange(11, 13);
            }
            FairiesGame.resources.releaseUnused();
            FairiesGame.resources.load();
            return;
        }
        switch (game.progress.currentWorld) {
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
                if (game.progress.getStage() == 3) {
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
        if (isUnlocked(1)) {
            loadRange(88, 89);
        }
        if (isUnlocked(0)) {
            loadRange(90, 91);
        }
        loadRange(52, 53);
        FairiesGame.resources.releaseUnused();
        FairiesGame.resources.load();
    }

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

    private void loadRange(int first, int last) {
        for (int id = first; id <= last; id++) {
            FairiesGame.resources.request(id);
        }
    }

    private void loadSingle(int id) {
        for (int i = id; i <= id; i++) {
            FairiesGame.resources.request(i);
        }
    }

    private long loadSavedTime() {
        long time = 0L;
        RecordStore store = null;
        try {
            byte[] record = (store = RecordStore.openRecordStore("fairies", false)).getRecord(5);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
            try {
                time = stream.readLong();
            } catch (IOException e) {
                clearSave();
            }
        } catch (RecordStoreNotFoundException e) {
            XMain.addDebugInfo(e);
        } catch (RecordStoreException e) {
            XMain.addDebugInfo(e);
        } catch (Exception e) {
            clearSave();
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

    public final void initFadeBuffers() {
        game.initBuffer();
        XMain.addDebugInfo(">initBuff");
        game.view.fillGradient(game.getBufferGraphics(), 7, 22, 47, 0, 92, 140, 0, game.view.centerY);
        XMain.addDebugInfo(">fillFadeOutColorBG");
        game.view.fillGradient(game.getBufferGraphics(), 0, 92, 140, 7, 22, 47, game.view.centerY, game.view.bottom);
    }

    private void selectOption() {
        if (menu.selectedIndex == 0) {
            // Toggles the sound setting
            game.view.soundEnabled = !game.view.soundEnabled;
            menu.items[0] = FairiesGame.soundLabel(soundLabels);
            if (game.view.soundEnabled) {
                game.view.soundSuspended = false;
                if (inGame) {
                    ((XMain) game).setMusicOn(true);
                    game.playMusic(7);
                    return;
                }
                game.playSound(4);
                return;
            }
            if (inGame) {
                game.stopMusic();
                return;
            }
            game.stopSound();
            return;
        }
        if (!inGame) {
            XMain.isLoading = true;
            XMain.repaintAll();
            FairiesGame.unloadResources();
            resetData();
            initLevel();
            game.initLevelAssets();
            FairiesGame.reloadResources();
            initScrollers();
            initLabels();
            menu.items[0] = FairiesGame.soundLabel(soundLabels);
            menu.items[1] = FairiesGame.getText(0);
            optionLabels[0] = FairiesGame.getText(3);
            optionLabels[1] = backLabel;
            XMain.isLoading = false;
        }
    }

    public final String[] breakString(String s) {
        if (s == null) {
            XMain.addDebugInfo("breakString str=null");
            s = "null";
        }
        if (textBox == null) {
            return TextUtil.wrap(s, 150, 2, true);
        }
        int width = 158 - textBox.leftMargin - textBox.rightMargin;
        return TextUtil.wrap(s, width, 2, true);
    }

    public static String[] breakStringTo(int width, String s, int spacing) {
        if (s == null) {
            XMain.addDebugInfo("breakString str=null");
            s = "null";
        }
        return TextUtil.wrap(s, width, spacing, true);
    }

    private String[] breakStrings(String[] strings) {
        Vector vector = new Vector();
        if (strings == null) {
            XMain.addDebugInfo("breakString str[]=null");
        }
        for (int i = 0; i < strings.length; i++) {
            String[] lines;
            if (textBox == null) {
                lines = TextUtil.wrap(strings[i], 150, 2, true);
            } else {
                lines = TextUtil.wrap(strings[i], 158 - textBox.leftMargin - textBox.rightMargin, 2, true);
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
        Vector vector = new Vector();
        if (s == null) {
            XMain.addDebugInfo("breakString str[]=null");
        }
        String[] lines;
        if ((lines = TextUtil.wrap(s, 150, 2, true)).length > 4) {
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

    private void loadGame() {
        try {
            XMain.addDebugInfo("x1");
            savedNames = loadStrings(5);
            savedValues = loadInts(2, 5);
            Progress progress = game.progress;
            int[] values = loadInts(3, 73);
            // 999 in the first slot marks a valid saved record
            if (values[0] == 999) {
                progress.readIndex = 1;
                progress.world = values[progress.readIndex++];
                progress.level = values[progress.readIndex++];
                progress.currentWorld = values[progress.readIndex++];
                progress.currentLevel = values[progress.readIndex++];
                progress.score = values[progress.readIndex++];
                progress.lives = values[progress.readIndex++];
                progress.coins = values[progress.readIndex++];
                progress.gems = values[progress.readIndex++];
                progress.playTime = values[progress.readIndex++];
                for (int i = 0; i < progress.levelScores.length; i++) {
                    progress.levelScores[i] = values[progress.readIndex++];
                }
                for (int i = 0; i < progress.levelTimes.length; i++) {
                    progress.levelTimes[i] = values[progress.readIndex++];
                }
                for (int i = 0; i < progress.levelStars.length; i++) {
                    progress.levelStars[i] = values[progress.readIndex++];
                }
            }
            Progress flagsProgress = game.progress;
            boolean[] flags = loadBooleans(131);
            if (flags[0]) {
                flagsProgress.flagIndex = 1;
                flagsProgress.gameStarted = flags[flagsProgress.flagIndex++];
                flagsProgress.gameFinished = flags[flagsProgress.flagIndex++];
                flagsProgress.bonusUnlocked = flags[flagsProgress.flagIndex++];
                flagsProgress.secretFound = flags[flagsProgress.flagIndex++];
                flagsProgress.cheatsUsed = flags[flagsProgress.flagIndex++];
                flagsProgress.creditsSeen = flags[flagsProgress.flagIndex++];
                flagsProgress.hintPending = flags[flagsProgress.flagIndex++];
                flagsProgress.bossDefeated = flags[flagsProgress.flagIndex++];
                flagsProgress.mapSeen = flags[flagsProgress.flagIndex++];
                flagsProgress.helpSeen = flags[flagsProgress.flagIndex++];
                for (int i = 0; i < flagsProgress.levelsUnlocked.length; i++) {
                    flagsProgress.levelsUnlocked[i] = flags[flagsProgress.flagIndex++];
                }
                for (int i = 0; i < flagsProgress.itemsFound.length; i++) {
                    flagsProgress.itemsFound[i] = flags[flagsProgress.flagIndex++];
                }
                for (int i = 0; i < flagsProgress.levelsCompleted.length; i++) {
                    flagsProgress.levelsCompleted[i] = flags[flagsProgress.flagIndex++];
                }
                for (int i = 0; i < flagsProgress.fairiesFreed.length; i++) {
                    flagsProgress.fairiesFreed[i] = flags[flagsProgress.flagIndex++];
                }
                for (int i = 0; i < flagsProgress.childrenRescued.length; i++) {
                    flagsProgress.childrenRescued[i] = flags[flagsProgress.flagIndex++];
                }
                for (int i = 0; i < flagsProgress.bonusCollected.length; i++) {
                    flagsProgress.bonusCollected[i] = flags[flagsProgress.flagIndex++];
                }
                for (int i = 0; i < flagsProgress.secretsFound.length; i++) {
                    flagsProgress.secretsFound[i] = flags[flagsProgress.flagIndex++];
                }
                for (int i = 0; i < flagsProgress.tutorialsShown.length; i++) {
                    flagsProgress.tutorialsShown[i] = flags[flagsProgress.flagIndex++];
                }
                for (int i = 0; i < flagsProgress.worldsVisited.length; i++) {
                    flagsProgress.worldsVisited[i] = flags[flagsProgress.flagIndex++];
                }
                for (int i = 0; i < flagsProgress.achievements.length; i++) {
                    flagsProgress.achievements[i] = flags[flagsProgress.flagIndex++];
                }
            }
            game.savedTime = loadSavedTime();
            return;
        } catch (Exception e) {
            XMain.addDebugInfo("loadGame:" + e);
            return;
        }
    }
}
