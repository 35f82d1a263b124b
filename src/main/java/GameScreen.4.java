import javax.microedition.lcdui.Image;

public final class GameScreen {

   private FairiesGame game;
   public int currentSlot;
   public int scrollY;
   public int state;
   private int elapsed;
   private Image bgImage;
   private Image logoImage;
   private Image titleImage;
   public Image frameImage;
   private Image overlayImage;
   public String title;
   public String labelB;
   private String hint;
   private String caption3;
   private String hintText;
   private String caption4;
   public String footer;
   private String helpText;
   public String altText;
   public String caption2;
   private String label;
   private String extra;
   private String[] itemLines;
   public String[] helpLines;
   private String caption;
   private String[][] itemLabels;
   private String[] buttonLabels;
   private String[] optionLabels;
   public String[] menuItems;
   private boolean exiting;
   private boolean active = false;
   public boolean active2;
   private String[] lines;
   private String[] hints;
   private boolean confirmed;
   private String keyA;
   private String cancelLabel;
   private Image[] frames;
   private int marginX = 25;
   public SelectableList menu;
   String lineOne;
   String lineTwo;
   String lineThree;
   String lastKey;
   String keyword;
   String lineSix;
   String[] rowsA;
   String[] rowsB;
   String dialogText;
   short[][] tileMap;
   private Object[][][] dataTable;
   public int counterM;
   public int colCount2;
   public int counterO;
   private int[] xs;
   private int[] ys;
   private int[] widths;
   private int[] heights;
   private int[] speeds;
   public short[][] shapeMap;
   private String[] dialogLines;
   public String titleText;
   private String pendingText;
   private int[] slots;
   private int[][] levelData;
   private boolean flagE = false;
   private int counter;
   private int phase;
   private int ticks = 0;
   private boolean flagF = false;
   private boolean visible = true;
   private boolean flagG = false;
   private boolean flagH = false;
   boolean drawEnabled = true;
   boolean completed = false;
   private int cursorPos;
   private String[] choices;
   private String bannerText;
   private String hintA;
   private String hintB;
   private String[] introLines;
   private String[] levelLabels;
   private String[] scoreLabels;
   private String[] textsD;
   private String message;
   private String keyC;
   private String keyD;
   private boolean flagO;
   private String keyE;
   private String[] endingLines;
   private String[] bodyLines;
   private String[] buttonLabels2;
   private String labelF;
   private ScrollableTextList textBox;
   private int tick;
   private String[] altLines;
   private String[] altHelp;
   private String captionB;
   public int scoreA;
   public int scoreB;
   private String[] namesA;
   private String[] namesB;
   private String bannerText2;
   public boolean isEasy;
   private String levelName;
   private String levelNameB;
   private String codeLabel;
   private String scoreLabelText;
   private String labelU;
   private String labelV;
   private String labelW;
   private String labelX;
   String moveLabel;
   private String labelY;
   private String headerText;
   boolean flagQ3;
   public boolean isRunning;
   private String[] finalLines;
   private String[] menuIcons;
   private String[][] captions;
   private String[] subLabels;
   private String subText2;
   private String footText2;
   String retryLabel;
   String quitLabel;
   String helpLabel;
   String textR;
   String textS2;

   private void buildCloseButton() {
      this.textBox = new ScrollableTextList(this.game.view.centerX - 82, this.game.view.screenHeight - 75 + this.tick, 164, 150, false);
   }

   public final void setupMenu() {
      int extraRows = 0;
      if(BitmapFont.loadCount > 1) {
         ++extraRows;
      }

      this.createMenu(this.game.view.screenHeight - this.marginX, 100, 22, 1, 0, 1, extraRows + 1);
      this.menu.addItem(FairiesGame.pickLocalized(this.textsD), true);
      if(!this.isEasy && BitmapFont.loadCount > 1) {
         this.menu.addItem(FairiesGame.getLangCode(0), true);
      }

   }

   public final void createMenu(int y, int width, int itemHeight, int columns, int spacing, int style, int itemCount) {
      if(this.menu != null) {
         this.menu = null;
      }

      // columns and spacing are ignored; fixed values are passed instead
      this.menu = new SelectableList(y, width, itemHeight, 1, 0, style, itemCount);
   }

   private void loadDataTable(int objectId) {
      if(this.dataTable != null) {
         this.dataTable = null;
      }

      FairiesGame.resources.markObjectNeeded(objectId);
      FairiesGame.resources.reloadNeeded();
      this.dataTable = FairiesGame.resources.getObjectGrid(objectId);
   }

   public final Object[][][] getMenuData() {
      return this.dataTable;
   }

   private void loadMenuTexts() {
      XMain.addDebugInfo("loadGameMenuTextRes");

      for(int textId = '\u0082'; textId < 217; ++textId) {
         FairiesGame.resources.markTextNeeded(textId);
      }

      FairiesGame.resources.reloadNeeded();
      int textId = 130;
      this.title = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.labelB = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.hint = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.caption3 = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.hintText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.caption4 = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      XMain.getInstance();
      this.footer = FairiesGame.getLangCode(6);
      ++textId;
      this.helpText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.label = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.altText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.extra = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.caption2 = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.caption = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.keyA = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.cancelLabel = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.lineOne = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.lineTwo = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.lineThree = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.dialogLines = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.lastKey = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.keyword = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.textsD = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.retryLabel = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.introLines = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.footText2 = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.subLabels = FairiesGame.resources.getTexts(textId);
      if(FairiesGame.demoMode) {
         this.subLabels[0] = new StringBuffer().append("DEMO ").append(this.subLabels[0]).toString();
      }

      ++textId;
      this.scoreLabels = FairiesGame.resources.getTexts(textId);
      ++textId;
      ++textId;
      this.keyC = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.codeLabel = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.scoreLabelText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.lines = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.keyD = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.levelNameB = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.hints = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.optionLabels = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.lineSix = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.rowsA = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.dialogText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.rowsB = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.finalLines = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.namesB = this.breakText(FairiesGame.resources.getTexts(textId)[0]);
      ++textId;
      this.levelName = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.captions = new String[7][];

      for(int index = 0; index < this.captions.length; ++index) {
         this.captions[index] = FairiesGame.resources.getTexts(textId);
         ++textId;
      }

      this.captionB = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.bannerText2 = FairiesGame.getLangCode(6);
      ++textId;
      this.textS2 = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.helpLabel = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.buttonLabels = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.menuItems = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.bannerText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.menuIcons = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.message = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.labelF = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.buttonLabels2 = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.quitLabel = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.namesA = this.breakText(FairiesGame.resources.getTexts(textId)[0]);
      ++textId;
      this.choices = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.hintA = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.hintB = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      ++textId;
      this.keyE = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.levelLabels = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.bodyLines = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.textR = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.endingLines = this.breakAllLines(FairiesGame.resources.getTexts(textId));
      ++textId;
      this.titleText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      ++textId;
      this.itemLines = FairiesGame.resources.getTexts(textId);
      ++textId;
      this.helpLines = this.breakText(BitmapFont.helpText);
      ++textId;
      this.pendingText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.labelU = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.labelV = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.labelW = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.labelX = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.moveLabel = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.labelY = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.headerText = FairiesGame.resources.getTexts(textId)[0];
      ++textId;
      this.altHelp = FairiesGame.resources.getTexts(textId);
      this.altLines = this.breakText(FairiesGame.getLangCode(9));
      this.game.portalError = FairiesGame.getLangCode(8);

      for(int releaseId = 0; releaseId < 217; ++releaseId) {
         FairiesGame.resources.releaseTexts(releaseId);
      }

      this.itemLabels = new String[this.optionLabels.length][];

      for(int index = 0; index < this.optionLabels.length; ++index) {
         this.itemLabels[index] = this.breakShortText(this.optionLabels[index], 4);
      }

      this.subText2 = new StringBuffer().append(this.subLabels[0]).append(((XMain)this.game).strAppVersion).append(this.subLabels[1]).toString();
   }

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

   private void copyShapeMap(short[][] source) {
      this.shapeMap = new short[11][4];

      for(int row = 0; row < source.length; ++row) {
         for(int col = 0; col < source[0].length; ++col) {
            this.shapeMap[row][col] = source[row][col];
         }
      }

   }

   private void setSlot(int slot, int scroll) {
      this.currentSlot = slot;
      this.scrollY = scroll;
   }

   private boolean hasCellState(int wantedState) {
      boolean found = false;
      if(this.game.world.selectedGroup != -1 && this.game.world.selectedGroup != 0) {
         int page;
         if(this.game.world.selectedGroup == 0) {
            page = 0;
         } else {
            page = this.game.world.groupIndex[this.game.world.currentGroup()];
         }

         for(int item = 0; item < this.game.world.groupCounts[this.game.world.currentGroup()][page]; ++item) {
            if(wantedState == 1) {
               if(this.game.world.cellState(this.game.world.cellAt(this.game.world.currentGroup(), page, item)) == 1) {
                  found = true;
               }
            } else if(wantedState == 0 && this.game.world.cellState(this.game.world.cellAt(this.game.world.currentGroup(), page, item)) == 0) {
               found = true;
            }
         }

         return found;
      } else {
         return false;
      }
   }

   private void buildSlots() {
      if(this.slots != null) {
         this.slots = null;
      }

      this.slots = new int[this.game.world.groupCounts[0][0]];
      int[] order = new int[this.slots.length];

      for(int index = 0; index < this.slots.length; ++index) {
         order[index] = index;
      }

      int[] shuffled = this.game.view.shuffle(order);

      for(int index = 0; index < this.slots.length; ++index) {
         this.slots[index] = this.game.world.cellData[this.game.world.cellAt(0, 0, shuffled[index])][3];
      }

   }

   private void initRandomPositions() {
      this.levelData = new int[10][3];

      for(int index = 0; index < this.levelData.length; ++index) {
         int x = this.game.view.randomInt(this.game.view.centerX - 60, this.game.view.centerX + 60);
         int y = this.game.view.randomInt(this.game.view.screenHeight - 20, this.game.view.screenHeight + 20);
         this.levelData[index] = new int[]{x, y, 0};
         this.levelData[index][2] = this.game.view.randomInt(0, 7);
      }

   }

   public final void advanceFrame() {
      if(this.flagQ3) {
         this.flagE = false;
         this.exiting = false;
         this.setState2(101);
      } else {
         this.ticks = this.game.world.tickCount;
         ++this.game.world.frameStep;
         if(this.game.world.frameStep >= this.game.world.groupCounts[this.game.world.currentGroup()][this.game.world.subIndex]) {
            this.game.world.frameStep = this.game.world.groupCounts[this.game.world.currentGroup()][this.game.world.subIndex] - 1;
            this.active = true;
            this.setState2(12);
         } else {
            this.setState2(10);
            this.cursorPos = -1;
         }
      }
   }

   private void moveUp() {
      if(this.menu.count <= 4 || this.menu.count > 4 && this.menu.countEnabledItems() != 0) {
         int target = this.menu.stopIndex;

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

         while(!this.menu.itemEnabled[(target + this.menu.count) % this.menu.count]) {
            target = (target - 1 + this.menu.count) % this.menu.count;
         }

         this.menu.stopIndex = target;
         if(this.menu.stopIndex < this.menu.pageIndex) {
            this.menu.pageIndex = this.menu.stopIndex;
         }

         this.flagO = true;
      }

      this.counter = this.menu.pageIndex;
      this.phase = this.menu.stopIndex;
   }

   private void moveDown() {
      if(this.menu.count <= 4 || this.menu.count > 4 && this.menu.countEnabledItems() < this.menu.count - 1) {
         int target = this.menu.stopIndex;
         ++target;

         while(!this.menu.itemEnabled[target % this.menu.count]) {
            ++target;
         }

         this.menu.stopIndex = target % this.menu.count;
         int enabledBefore = 0;

         for(int index = 0; index < this.menu.stopIndex; ++index) {
            if(this.menu.itemEnabled[index]) {
               ++enabledBefore;
            }
         }

         if(enabledBefore == 0) {
            this.menu.pageIndex = this.menu.stopIndex;
         }

         int enabledFromSelection = 0;

         for(int index = this.menu.stopIndex; index < this.menu.count; ++index) {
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

         this.flagO = true;
      }

      this.counter = this.menu.pageIndex;
      this.phase = this.menu.stopIndex;
   }

   private int selectedIndex() {
      return this.game.world.currentItemIndex();
   }

   private String lookupString(int index) {
      return index >= 0 && index < this.dialogLines.length ? this.dialogLines[index] : "";
   }

   private String getCurrentString() {
      return this.lookupString(this.game.world.selectedGroup);
   }

   public final String getString(int index) {
      return this.lookupString(index);
   }

   private void setStepIndex(int index) {
      this.game.world.frameStep = index;
   }

   private boolean isDownPressed() {
      if(((XMain)this.game).state == 1 && this.game.menu.keyCode == '(') {
         if(this.scoreA != this.scoreB) {
            this.game.world.resetState();
         }

         return true;
      } else {
         return false;
      }
   }

   private boolean isBackPressed() {
      return ((XMain)this.game).state == 1 && (this.game.menu.keyCode == '(' || this.game.menu.keyCode == 36);
   }

   private boolean isPauseState() {
      return ((XMain)this.game).state == 3 && (this.game.playScreen.stateCode == 12 || this.game.playScreen.stateCode == 11);
   }

   private void checkLastPage() {
      if(!this.flagQ3 && this.game.world.frameStep >= this.game.world.groupCounts[this.game.world.currentGroup()][this.game.world.subIndex] - 1) {
         this.nextPage();
      }

   }

   private void nextPage() {
      if(this.game.world.selectedGroup != 0) {
         this.game.world.subIndex++;
         this.game.world.groupIndex[this.game.world.currentGroup()] = this.game.world.subIndex;
         if(this.game.world.subIndex >= this.game.world.groupLengths[this.game.world.currentGroup()]) {
            this.game.world.groupDone[this.game.world.currentGroup()] = true;
         }
      } else {
         this.game.world.groupIndex[this.game.world.currentGroup()] = 0;
         this.game.world.groupDone[this.game.world.currentGroup()] = false;
      }

   }

   public final boolean isAtLastFrame() {
      if(!this.flagQ3) {
         return this.game.world.frameStep >= this.game.world.groupCounts[this.game.world.currentGroup()][this.game.world.subIndex] - 1;
      } else {
         return false;
      }
   }

   private void handleMenuInput() {
      if(this.flagH) {
         this.lookupString(this.game.portalUrl);
      } else if(this.menu.items[this.menu.countEnabledItems()].equals(this.hint)) {
         this.flagG = true;
         this.visible = false;
      } else if(this.game.hasPortal && this.menu.items[this.menu.countEnabledItems()].equals(this.game.portalError)) {
         if(!this.flagH) {
            this.flagH = true;
         }

         this.visible = true;
      } else {
         this.clearSelection();
         this.setMenuItems(true, true, true, this.title, this.hint);
         this.setFrame(4);
         this.visible = false;
      }
   }

   private void resetSelection() {
      this.game.world.hoverIndex = -1;
      this.game.world.selectedIndex = -1;
      this.game.paused = false;
      this.game.titleScreen.changeState(-1);
   }

   public final void showIntro() {
      this.game.deleteBuffer();
      this.completed = false;
      this.drawEnabled = true;
      ((XMain)this.game).setState(888);
   }

   public final void openMenu() {
      this.game.deleteBuffer();
      this.completed = false;
      this.isRunning = false;
      ((XMain)this.game).setState(2);
      this.game.repaintNow2();
      this.game.titleScreen.changeState(-1);
      this.game.titleScreen.changeState(2);
      this.game.titleScreen.bannerVisible = false;
      this.game.titleScreen.hintVisible = false;
   }

   private void returnToMenu() {
      this.game.deleteBuffer();
      this.drawEnabled = false;
      ((XMain)this.game).setState(888);
   }

   public final void leaveGame() {
      this.game.deleteBuffer();
      this.isRunning = false;
      if(!this.completed) {
         this.saveGame();
      }

      ((XMain)this.game).setState(2);
      this.game.titleScreen.changeState(-1);
      this.game.titleScreen.changeState(0);
      this.game.repaintNow2();
      this.game.titleScreen.bannerVisible = false;
      this.game.titleScreen.hintVisible = false;
   }

   public final int getVisibleRows() {
      return !this.flagQ3 && (this.game.world.currentGroup() == 8 || this.game.world.currentGroup() == 9 || this.game.world.currentGroup() == 10 || this.game.world.currentGroup() == 7 || this.game.world.currentGroup() == 3)?8:5;
   }

   private String[] buildInfoLines() {
      String infoLine = new StringBuffer().append(this.choices[0]).append(" ").append(25).append(" ").append(this.choices[1]).append(" ").append(this.game.world.remaining).append(this.choices[2]).toString();
      return new String[]{infoLine, this.choices[3]};
   }
}
