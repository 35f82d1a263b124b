import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    private FairiesGame game;
    
    public int currentSlot;
    public int state;
    private int elapsed;
    private Image bgImage;
    private Image iconImage;
    private Image titleImage;
    public Image frameImage;
    private Image overlayImage;
    private String hint;
    private String caption3;
    private String hintText;
    private String caption4;
    private String helpText;
    private String label;
    private int itemIndex;
    private String[][] itemLabels;
    private String[] buttonLabels;
    public int animOffset;
    private String[] hints;
    private Image[] frames;
    private Image background;
    private int margin = 25;
    public SelectableList menu;
    String keyword;
    String dialogText;
    short[][] tileMap;
    public int counterM;
    public int colCount2;
    public int counterO;
    private boolean flagH = false;
    private boolean flagI = false;
    private boolean flagJ = false;
    private int frameCounter;
    private int[] choiceOrder;
    private boolean animating;
    private int storedLives;
    private final int screenWidth = ((XMain) XMain.getInstance()).width;
    private int[][] bannerTable;
    private int[] bannerOffsets;
    private int bannerCount;
    private int[] bannerWidths;
    private Tween gameState;
    private int cursorRow;
    private int currentValue;
    // Icon positions relative to the view centre, one pair per slot
    private int[][] offsets = new int[][]{{-60, -28}, {-40, -28}, {0, -28}, {40, -28}, {-60, 10}, {-20, 12}, {20, 8}, {60, 8}};
    private String message;
    private int choiceIndex = 0;
    private boolean needsRedraw;
    private String[] bodyLines;
    private String[] buttonLabels2;
    private String labelF;
    public boolean busy;
    public boolean inputReady;
    public boolean busy2;
    public boolean fullscreen;
    private int contentY;
    private boolean[] flags;
    private String[] labelsF;
    public ScrollableTextList button;
    private int fadeMax;
    private ScrollableTextList listView;

    private void buildBannerTable() {
        if (bannerTable != null) {
            bannerTable = null;
        }
        bannerTable = new int[levelTable[itemIndex].length - 1][2];
        for (int i1 = 0; i1 < bannerTable.length; ++i1) {
            bannerTable[i1][0] = levelTable[itemIndex][i1 + 1][0];
            bannerTable[i1][1] = levelTable[itemIndex][i1 + 1][1];
        }
    }

    private void buildChoiceOrder() {
        if (choiceOrder != null) {
            choiceOrder = null;
        }
        int i1 = 0;
        for (int i2 = 0; i2 < 8; ++i2) {
            if (!game.world.cells[i2] && !game.world.tileObjects[i2]) continue;
            ++i1;
        }
        int i2 = 0;
        if (i1 == 0) {
            choiceOrder = new int[1];
            choiceOrder[0] = 0;
            return;
        }
        choiceOrder = new int[i1];
        for (int i3 = 0; i3 < 8; ++i3) {
            if (!game.world.cells[i3] && !game.world.tileObjects[i3]) continue;
            choiceOrder[i2] = i3;
            ++i2;
        }
    }

    private void setBannerLimit(int i1, int i2) {
        for (int i3 = 0; i3 < bannerTable.length; ++i3) {
            if (bannerTable[i3][0] != i1) continue;
            int i4 = bannerTable[i3][1] - game.world.palettes[i1];
            int i5 = i2;
            storedLives = i4 < i5 ? i4 : i5;
            return;
        }
        storedLives = 0;
    }

    private boolean bannersFilled() {
        for (int i1 = 0; i1 < bannerTable.length; ++i1) {
            if (game.world.palettes[bannerTable[i1][0]] >= bannerTable[i1][1]) continue;
            return false;
        }
        return true;
    }

    private void chargeFee() {
        game.world.energy -= 25;
    }

    private boolean checkBannerReady() {
        if (this.gameState != null && !this.gameState.isFinished()) {
            return false;
        }
        for (int i1 = 0; i1 < bannerTable.length; ++i1) {
            if (cursorRow != bannerTable[i1][0] || game.world.palettes[bannerTable[i1][0]] >= bannerTable[i1][1] || game.world.specialCells[cursorRow] <= 0) continue;
            bannerOffsets[0] = game.view.centerX - 45 + (cursorRow - currentValue) * 30;
            bannerOffsets[1] = game.view.centerY + 59;
            bannerWidths[0] = game.view.centerX - (bannerTable.length - 1) * 30 / 2 + i1 * 30;
            bannerWidths[1] = game.view.centerY - 65;
            bannerCount = cursorRow;
            return true;
        }
        return false;
    }

    public final void drawCenteredFrame(Graphics graphics, int i1, int i2) {
        drawFrameBox(graphics, i1 - screenWidth / 2, i2, screenWidth, 0 + 35);
    }

    public final void drawCenteredFrameSized(Graphics graphics, int i1, int i2) {
        int i3 = i1 - screenWidth / 2;
        int i4 = 0;
        int i5 = i2 - BitmapFont.getGlyphAdvance(0) / 2;
        int i6 = screenWidth;
        int i7 = 0;
        drawFrameBox(graphics, i3, i5, i6, (0 + BitmapFont.getGlyphAdvance(0)) + 35);
    }

    private void drawBannerCosts(Graphics graphics) {
        int i2 = -((bannerTable.length - 1) * 30) / 2;
        if (game.frameCounter % 4 < 2) {
            for (int i3 = 0; i3 < bannerTable.length; ++i3) {
                drawTileDim(graphics, bannerTable[i3][0], game.view.centerX + i2 + i3 * 30, game.view.centerY - 65);
                String string = game.world.palettes[bannerTable[i3][0]] + "/" + bannerTable[i3][1];
                GraphicsUtil.drawText(graphics, string, game.view.centerX + i2 + i3 * 30 - BitmapFont.measureText(2, string) / 2, game.view.centerY - 65 + 14, 20, 2);
            }
        }
    }

    private void drawBannerRows(Graphics graphics) {
        int i2 = -((bannerTable.length - 1) * 30) / 2;
        for (int i3 = 0; i3 < bannerTable.length; ++i3) {
            if (game.world.palettes[bannerTable[i3][0]] >= bannerTable[i3][1]) {
                drawTile(graphics, bannerTable[i3][0], game.view.centerX + i2 + i3 * 30, game.view.centerY - 65);
            } else {
                drawTileDim(graphics, bannerTable[i3][0], game.view.centerX + i2 + i3 * 30, game.view.centerY - 65);
            }
            String string = game.world.palettes[bannerTable[i3][0]] + "/" + bannerTable[i3][1];
            GraphicsUtil.drawText(graphics, string, game.view.centerX + i2 + i3 * 30 - BitmapFont.measureText(2, string) / 2, game.view.centerY - 65 + 14, 20, 2);
        }
    }

    private void drawBannerFooters(Graphics graphics) {
        for (int i1 = 0; i1 < 16; ++i1) {
            if (i1 >= currentValue && i1 < currentValue + 4) {
                if (game.world.specialCells[i1] > 0) {
                    drawTile(graphics, i1, game.view.centerX - 45 + (i1 - currentValue) * 30, game.view.centerY + 59);
                } else {
                    drawTileDim(graphics, i1, game.view.centerX - 45 + (i1 - currentValue) * 30, game.view.centerY + 59);
                }
                GraphicsUtil.drawText(graphics, "" + game.world.specialCells[i1], game.view.centerX - 45 + (i1 - currentValue) * 30 - BitmapFont.measureText(2, "" + game.world.specialCells[i1]) / 2, game.view.centerY + 59 + 14, 20, 2);
            }
        }
    }

    public final void drawTile(Graphics graphics, int i1, int i2, int i3) {
        selectSprite(14, i1);
        FairiesGame.resources.paintSprite(graphics, 3, this, 0, i2, i3);
    }

    private void drawTileDim(Graphics graphics, int i1, int i2, int i3) {
        selectSprite(17, i1);
        FairiesGame.resources.paintSprite(graphics, 3, this, 0, i2, i3);
    }

    private void drawChoiceButton(Graphics graphics) {
        drawHud(graphics);
        if (!animating) {
            if (game.world.tileObjects[itemIndex] || game.world.cells[itemIndex]) {
                if (game.world.energy < 25 && !game.world.cells[itemIndex]) {
                    setText(buttonLabels[itemIndex]);
                    button.paintDefault(graphics, 20);
                    return;
                }
                if (state == 14) {
                    setText(itemLabels[itemIndex][0]);
                    if (itemLabels[itemIndex].length > 1) {
                        drawPaging(graphics);
                    }
                } else if (itemLabels[itemIndex].length > 1) {
                    setText(itemLabels[itemIndex][1]);
                    if (itemLabels[itemIndex].length > 1) {
                        drawPaging(graphics);
                    }
                } else {
                    setText(itemLabels[itemIndex][0]);
                }
                button.paintDefault(graphics, 20);
                return;
            }
        } else {
            setText(menuTexts()[frameCounter]);
            button.paintDefault(graphics, 20);
            drawFooterText(graphics);
        }
    }

    private void drawIconSprite(Graphics graphics, int i1, int i2, int i3) {
        selectSprite(13, i1);
        FairiesGame.resources.paintSprite(graphics, 3, this, game.pickIndex(3, this), i2, i3);
    }

    private void drawIcons(Graphics graphics) {
        for (int i1 = 0; i1 < 8; ++i1) {
            if (game.world.cells[i1]) {
                drawIconSprite(graphics, i1, game.view.centerX + offsets[i1][0], game.view.centerY + offsets[i1][1]);
                continue;
            }
            if (!game.world.tileObjects[i1]) continue;
            drawIconDim(graphics, i1, game.view.centerX + offsets[i1][0], game.view.centerY + offsets[i1][1]);
        }
    }

    private void drawIconDim(Graphics graphics, int i1, int i2, int i3) {
        selectSprite(16, i1);
        FairiesGame.resources.paintSprite(graphics, 3, this, 0, i2, i3);
    }

    private void drawCursor(Graphics graphics) {
        drawDotsAt(graphics, game.view.centerX + offsets[itemIndex][0], game.view.centerY + offsets[itemIndex][1], true);
    }

    private void drawLines(Graphics graphics, String[] stringArr) {
        int d1 = game.view.centerY;
        int i1 = stringArr.length / 2;
        int i2 = 2;
        int i3 = i1 * (BitmapFont.getGlyphAdvance(i2) + 3);
        int i4 = stringArr.length % 2;
        int i5 = 2;
        int i6 = d1 - (i3 + i4 * (BitmapFont.getGlyphAdvance(i5) + 3) / 2);
        for (int i7 = 0; i7 < stringArr.length; ++i7) {
            String string = stringArr[i7];
            int i8 = game.view.centerX - BitmapFont.measureText(2, stringArr[i7]) / 2;
            int i9 = 2;
            GraphicsUtil.drawText(graphics, string, i8, i6 + i7 * (BitmapFont.getGlyphAdvance(i9) + 3), 20, i9);
        }
    }

    private void drawWrappedText(Graphics graphics, String string, int i1) {
        if (BitmapFont.measureText(0, string) > ((XMain) XMain.getInstance()).width) {
            String[] stringArr = breakTextLines(((XMain) XMain.getInstance()).width, string, 0);
            GraphicsUtil.drawText(graphics, stringArr[0], (((XMain) XMain.getInstance()).width - BitmapFont.measureText(0, stringArr[0])) / 2, i1, 20, 0);
            GraphicsUtil.drawText(graphics, stringArr[1], (((XMain) XMain.getInstance()).width - BitmapFont.measureText(0, stringArr[1])) / 2, i1 + BitmapFont.getGlyphAdvance(0) + 5, 20, 0);
            return;
        }
        GraphicsUtil.drawText(graphics, string, game.view.centerX - BitmapFont.measureText(0, string) / 2, i1, 20, 0);
    }

    private void drawCenteredText(Graphics graphics, String string, int i1) {
        GraphicsUtil.drawText(graphics, string, game.view.centerX - BitmapFont.measureText(2, string) / 2, 77, 20, 2);
    }

    private void drawRow(Graphics graphics, String string, int i1, int i2, int i3, int i4, int i5) {
        int i6 = game.view.centerY - 20 + 10 + i5 * 20;
        String string2 = "" + string;
        int i7 = i6 + 20;
        String string3 = string2 + ":";
        String string4 = "" + i1;
        selectSprite(7, i3);
        FairiesGame.resources.paintSprite(graphics, 3, this, 0, game.view.centerX - 60 - 25, i7 - 13);
        int i11 = game.view.centerX - 60 - 35 + 30;
        int i12 = 2;
        GraphicsUtil.drawText(graphics, string3, i11, i7 - BitmapFont.getGlyphAdvance(i12) / 2, 20, i12);
        int i13 = game.view.centerX + 38 + 10;
        int i14 = 0;
        GraphicsUtil.drawText(graphics, string4, i13, i7 - BitmapFont.getGlyphAdvance(i14) / 2 - 4, 20, i14);
    }

    private void drawDot(Graphics graphics, int i1, boolean z) {
        if (z) {
            game.menu.drawDotOn(graphics, game.view.centerX, i1);
            return;
        }
        game.menu.drawDotOff(graphics, game.view.centerX, i1, 5);
    }

    private void drawDots(Graphics graphics, int i1, boolean z) {
        for (int i2 = 0; i2 < game.world.bonusShowing[game.world.countSelection()]; ++i2) {
            if (i2 < game.world.tiles) {
                game.menu.drawDotOff(graphics, game.view.centerX - (game.world.bonusShowing[game.world.countSelection()] - 1) * 28 / 2 + i2 * 28, i1, 4);
                continue;
            }
            if (i2 == game.world.tiles) {
                if (z) {
                    game.menu.drawDotOn(graphics, game.view.centerX - (game.world.bonusShowing[game.world.countSelection()] - 1) * 28 / 2 + i2 * 28, i1);
                    continue;
                }
                game.menu.drawDotOff(graphics, game.view.centerX - (game.world.bonusShowing[game.world.countSelection()] - 1) * 28 / 2 + i2 * 28, i1, 5);
                continue;
            }
            game.menu.drawDotOff(graphics, game.view.centerX - (game.world.bonusShowing[game.world.countSelection()] - 1) * 28 / 2 + i2 * 28, i1, 1);
        }
    }

    private void drawNavigation(Graphics graphics) {
        drawWrappedText(graphics, message, 5);
        listView.paintDefault(graphics, 20);
        int i1 = 10;
        if (BitmapFont.locales[BitmapFont.localeIndex].toLowerCase().equals("ru")) {
            i1 = 17;
        }
        if (choiceIndex == 0) {
            selectSprite(4, 1);
            FairiesGame.resources.paintSprite(graphics, 3, this, 0, game.view.centerX, game.view.centerY + fadeMax / 2 + i1);
            return;
        }
        if (choiceIndex < listView.getMaxScrollIndex()) {
            selectSprite(4, 0);
            FairiesGame.resources.paintSprite(graphics, 3, this, 0, game.view.centerX, game.view.centerY - fadeMax / 2 - 15);
            selectSprite(4, 1);
            FairiesGame.resources.paintSprite(graphics, 3, this, 0, game.view.centerX, game.view.centerY + fadeMax / 2 + i1);
            return;
        }
        selectSprite(4, 0);
        FairiesGame.resources.paintSprite(graphics, 3, this, 0, game.view.centerX, game.view.centerY - fadeMax / 2 - 15);
    }

    private void drawLeftLabel(Graphics graphics, String string) {
        int i1 = 0;
        if (BitmapFont.locales[BitmapFont.localeIndex].toLowerCase().equals("ru")) {
            i1 = -7;
        }
        int b1 = game.view.height;
        int i2 = 2;
        GraphicsUtil.drawText(graphics, string, 2, b1 - BitmapFont.getGlyphAdvance(i2) + i1, 20, i2);
    }

    private void drawRightLabel(Graphics graphics, String string) {
        int i1 = 0;
        if (BitmapFont.locales[BitmapFont.localeIndex].toLowerCase().equals("ru")) {
            i1 = -7;
        }
        int i2 = game.view.width - 2 * 1 - BitmapFont.measureText(2, string);
        int b1 = game.view.height;
        int i3 = 2;
        GraphicsUtil.drawText(graphics, string, i2, b1 - BitmapFont.getGlyphAdvance(i3) + i1, 20, i3);
    }

    private static void drawLeftLabelOf(Graphics graphics, String string, int i1, int i2) {
        int i3 = 0;
        if (BitmapFont.locales[BitmapFont.localeIndex].toLowerCase().equals("ru")) {
            i3 = -4;
        }
        GraphicsUtil.drawText(graphics, string, i1 - BitmapFont.measureText(2, string) / 2, i2 + i3, 20, 2);
    }

    public final void clearAssets() {
        game.loadingBackground = null;
        game.clearInput();
        game.leaveLoading2();
    }

    public final void drawLoading(Graphics graphics) {
        game.paintBackground(graphics);
        if (game.loadingBackground == null) {
            game.loadingBackground = GraphicsUtil.loadImage("/loadingBG.png");
        }
        game.view.setClipToScreen(graphics);
        graphics.drawImage(game.loadingBackground, game.view.centerX - game.loadingBackground.getWidth() / 2, game.view.centerY - game.loadingBackground.getHeight() / 2, 20);
        XMain.paintLoading(graphics);
    }

    private void drawImageCentered(Graphics graphics, Image image) {
        game.view.setClipToScreen(graphics);
        graphics.drawImage(image, game.view.centerX - image.getWidth() / 2, game.view.centerY - image.getHeight() / 2, 20);
    }

    private void drawHeader(Graphics graphics) {
        drawAnimatedBody(graphics);
        drawLeftLabel(graphics, caption3);
        drawRightLabel(graphics, hintText);
    }

    private void drawTitleImage(Graphics graphics) {
        game.view.setClipToScreen(graphics);
        if (titleImage == null) {
            loadTitleImage();
        }
        graphics.drawImage(titleImage, game.view.centerX - titleImage.getWidth() / 2, -9, 20);
    }

    private void drawMenu(Graphics graphics) {
        SelectableList list = menu;
        int c1 = game.view.centerX;
        int i3 = c1;
        int a1 = list.x;
        int i4 = 0;
        int i5 = list.pageIndex;
        while (i5 < list.count && i4 < list.rowsPerPage && i4 < list.count) {
            if (list.itemEnabled[i5]) {
                int i6 = 1;
                int i7 = a1;
                int i8 = i3;
                int i9 = i5;
                int color = list.fontSize;
                if (i9 == list.stopIndex) {
                    color = list.width;
                }
                if (list.fontStyle == 0) {
                    graphics.setColor(color);
                    GraphicsUtil.drawText(graphics, list.items[i9], i8, i7, i6, -1);
                } else {
                    GraphicsUtil.drawText(graphics, list.items[i9], i8, i7, i6, color);
                }
                a1 += list.lineHeight;
                ++i4;
            }
            ++i5;
        }
    }

    private void drawMenuFrames(Graphics graphics) {
        for (int i1 = 0; i1 < frames.length; ++i1) {
            graphics.drawImage(frames[i1], ((XMain) XMain.getInstance()).width - frames[i1].getWidth() >> 1, menu.x + menu.lineHeight * i1, 0);
        }
    }

    private void drawScrollArrows(Graphics graphics) {
        if (menu.pageIndex > 0) {
            selectSprite(4, 0);
            FairiesGame.resources.paintSprite(graphics, 3, this, 0, game.view.centerX, game.view.centerY - margin + 2);
        }
        if (menu.pageIndex < menu.count - menu.rowsPerPage) {
            selectSprite(4, 1);
            FairiesGame.resources.paintSprite(graphics, 3, this, 0, game.view.centerX, game.view.centerY - margin + 90 - 2);
        }
    }

    private int getMenuCursorY() {
        int i1 = (menu.countEnabledItems() - menu.pageIndex) * menu.lineHeight;
        int i2 = 0;
        return i1 + BitmapFont.getGlyphAdvance(0) / 2 + menu.x + 2;
    }

    private void drawMenuItems(Graphics graphics) {
        if (state == 28) {
            graphics.setColor(464431);
            graphics.fillRect(0, getMenuCursorY() - 6, ((XMain) XMain.getInstance()).width, BitmapFont.getGlyphAdvance(0));
        }
        if (needsRedraw) {
            selectSprite(5, 1);
            needsRedraw = false;
        } else {
            selectSprite(5, 0);
        }
        SpriteData sprites = FairiesGame.resources;
        int a1 = game.pickIndex(3, this);
        int c1 = game.view.centerX;
        SelectableList menuList = menu;
        int a2 = menu.countEnabledItems();
        sprites.paintSprite(graphics, 3, this, a1, c1 - BitmapFont.measureText(0, menuList.items[a2]) / 2, getMenuCursorY());
    }

    private void drawFrameBox(Graphics graphics, int i1, int i2, int i3, int i4) {
        game.view.fillRect(graphics, 1212160, i1 - 1, i2 - 1, i3 + 2, i4 + 2);
        game.view.fillRect(graphics, 3801165, i1, i2, i3, i4);
    }

    private void drawLabels(Graphics graphics) {
        for (int i1 = 0; i1 < buttonLabels2.length; ++i1) {
            if (game.world.hintShown[i1]) {
                String string = buttonLabels2[i1];
                int i2 = game.view.centerX - BitmapFont.measureText(2, buttonLabels2[i1]) / 2;
                int d1 = game.view.centerY;
                int i3 = 2;
                GraphicsUtil.drawText(graphics, string, i2, d1 - BitmapFont.getGlyphAdvance(i3) + i1 * 20 - 23, 20, i3);
                continue;
            }
            String string = labelF;
            int i2 = game.view.centerX - BitmapFont.measureText(2, labelF) / 2;
            int d1 = game.view.centerY;
            int i3 = 2;
            GraphicsUtil.drawText(graphics, string, i2, d1 - BitmapFont.getGlyphAdvance(i3) + i1 * 20 - 23, 20, i3);
        }
    }

    public final void setSelectMode(int i1) {
        if (i1 == 1 || i1 == 3 || i1 == 2) {
            busy = true;
        } else {
            busy = false;
        }
        inputReady = !busy;
    }

    public final void setChoices(boolean flagH, boolean flag, boolean flag2, String s, String s2) {
        this.busy2 = flagH;
        fullscreen = !busy2;
        if (flags != null) {
            flags = null;
            labelsF = null;
        }
        flags = new boolean[2];
        labelsF = new String[2];
        flags[0] = flag;
        flags[1] = flag2;
        labelsF[0] = s;
        labelsF[1] = s2;
    }

    public final void drawChoices(Graphics graphics) {
        if (this.game.world.isSpecialVisible()) return;
        drawChoiceFrame(graphics, this.flags[0], this.flags[1], this.labelsF[0], this.labelsF[1]);
    }

}
