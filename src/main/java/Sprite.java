/*
 * Runs the world-map screen: free cursor roaming over a scrollable map, per-shape selection,
 * scripted camera and walking sequences, story slides and the ending screens. The public methods
 * handleInput, updateAnimation and paint each branch on state, and in state 3 on subState, and
 * they share all the position fields below. setSubState performs a sub-state's entry work, usually
 * building a new Mover tween. updateAnimation advances that tween each tick and chooses the next
 * sub-state when it arrives. Some sub-states only pass through, and paint advances those chains.
 * Positions are kept twice: in whole pixels for drawing and in a fixed-point copy that collects
 * fractional steps.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One instance draws both the map and its cursor character, and it hands itself to the sprite
 * renderer, so animGroup and animAction must be set right before each draw call.
 */
public final class Sprite {
   /**
    * Screen mode: 0 is map roaming, 1 and 2 show the current dialog record over the map, and 3
    * runs the scripted sequence chosen by subState.
    */
   public int state;
   /**
    * Set by setAnimation just before every drawSpriteOffset call that passes this object, so each
    * draw picks up the pair set last.
    */
   public int animGroup;
   public int animAction;
   public FairiesGame owner;
   /**
    * Screen position of the map's top-left corner. moveCamera keeps it between view size minus map
    * size and 0, and reset centers a map that is smaller than the view.
    */
   private int offsetX;
   private int offsetY;
   /**
    * Fixed-point shadows of offsetX/offsetY, so that scroll steps smaller than one pixel still add
    * up.
    */
   private int scrollX;
   private int scrollY;
   /**
    * Extra shift added to every map, tile and cursor draw; the camera-pan Movers animate it. 0
    * means no pan.
    */
   private int panX;
   public int panY;
   /**
    * On-screen position of the cursor character, used both for drawing and for hit-testing in
    * updateSelection.
    */
   private int baseX;
   private int baseY;
   /**
    * Fixed-point shadows of baseX/baseY, kept in step whenever the cursor is clamped.
    */
   private int baseXFixed;
   private int baseYFixed;
   /**
    * Per-tick movement in fixed point, derived in reset from mapSpeed and the tick interval.
    */
   private int stepSize;
   /**
    * Facing used when choosing cursor animations: 2 selects one set of actions and any other value
    * selects the other. Only left (2) and right (3) input change it.
    */
   private int phase;
   /**
    * True after reset. While set, entering state 0 resets the soft-key labels, and
    * selectModeOnEntry sets select mode 1. closeMenu, the fallback in openMenu and the back key in
    * state 1 clear both.
    */
   public boolean resetSoftKeysOnEntry;
   public boolean selectModeOnEntry;
   /**
    * Set on ticks where a move key was held. drawPlayer shows one walking frame and then clears
    * it, so walking frames last only as long as the key is held.
    */
   private boolean walkKeyHeld;
   /**
    * When set while shape 3 is hovered, state 0 jumps straight into the dialog sub-state 150.
    */
   public boolean pendingJump;
   /**
    * Read only by sub-state 354, where the exit height is -8 * 10 / 2 = -40 pixels above the map
    * top.
    */
   private int spacing = 10;
   /**
    * Index of the shape whose pending flag started the unlock sequence 100 to 105. It is read when
    * unlocking, when drawing the icon and when clearing the flag.
    */
   private int selectedIndex;
   /**
    * Last shape under the cursor that drawShapes accepted; drawTitle shows its name.
    */
   private int hoverIndex;
   /**
    * 1 slides the title banner into view and 0 slides it out; updateTextDirection sets it from
    * whether anything is hovered.
    */
   private int textDir;
   /**
    * Vertical position of the title banner, moving between -57 (hidden) and 0 (fully shown).
    */
   private int titleOffset;
   private int[][] positionHistory;
   /**
    * Scripted step inside state 3. -1 is used as a blank value so the next setSubState call always
    * runs its entry actions.
    */
   private int subState;
   /**
    * Tween for the current scripted step. setSubState replaces it, and updateAnimation calls
    * move() and copies getX()/getY() into whichever position pair that step animates.
    */
   private Mover effect;
   /**
    * Pixel distance each slide line moves away from the view center when the slide opens.
    */
   private int scrollRange = 20;
   /**
    * Upper and lower edges passed to drawSlide. They start at centerY, move apart to centerY - 20
    * and centerY + 20, then close back to centerY.
    */
   private int slideTop;
   private int slideBottom;
   /**
    * Position of the sprite that slides across during sub-states 7 to 9.
    */
   private int slideX;
   private int slideY;
   /**
    * Frame counter for the sub-state 8 animation, advanced once per paint rather than by elapsed
    * time.
    */
   private int blinkFrame;
   /**
    * True while a scripted walk is running, which makes paint use walking frames in state 3.
    */
   private boolean moving;
   /**
    * Negated map top-left that would center the chosen shape, as computed by centerCamera.
    * Sub-states 100 and 207 pan toward it.
    */
   private int cameraX;
   private int cameraY;
   /**
    * Milliseconds summed from the owner's tick interval. Each timed sub-state resets it to 0 on
    * entry.
    */
   private int timer;
   /**
    * Scrolling text box for the ending screens. createBanner builds it, and it is set to null
    * again when the game restarts from sub-state 357.
    */
   private ScrollableTextList endBanner;

   /**
    * Clears the screen and draws frame 0 of animation (0, 0), the map image, at its top-left plus
    * any pan shift. Every other layer is painted on top of it.
    */
   private void drawMap(Graphics graphics) {
      this.owner.view.fillScreen(graphics);
      this.setAnimation(0, 0);
      FairiesGame.resources.paintSprite(graphics, 2, this, 0, this.offsetX + this.panX, this.offsetY + this.panY);
   }

   public Sprite() {
   }

   /**
    * reset reads owner.world, owner.playScreen and owner.view, so owner must be assigned first.
    * The banner starts hidden at -57, and changeState(0) runs the map entry actions.
    */
   public Sprite(FairiesGame owner) {
      this.owner = owner;
      this.reset();
      this.titleOffset = -57;
      this.textDir = 0;
      this.hoverIndex = 0;
      this.state = -1;
      this.changeState(0);
   }

   /**
    * Every mode change resets the play screen first and then runs the entry actions for the new
    * mode.
    */
   public final void changeState(int newState) {
      this.owner.playScreen.onExit();
      this.state = newState;
      this.enterState();
   }

   /**
    * Runs once per mode change. State 3 also sets subState to -1, so the first setSubState call
    * after it is never skipped as a repeat.
    */
   public final void enterState() {
      switch(this.state) {
      case 0:
         this.owner.paused = false;
         // Runs only while resetSoftKeysOnEntry is true. If the world can move, the dialog is shown
         // with no soft-key text; otherwise the footer appears on the right soft key.
         if(this.resetSoftKeysOnEntry) {
            this.owner.playScreen.resetFlags();
            if(this.owner.world.mapIntroDue) {
               this.owner.playScreen.setSoftKeys(false, false, false, "", "");
            } else {
               this.owner.playScreen.setSoftKeys(false, false, true, "", this.owner.playScreen.footer);
            }
         }

         if(this.selectModeOnEntry) {
            this.owner.playScreen.setSelectMode(1);
         }

         // Sets resetFlags[5] once, the first time the map is entered with everything cleared. The
         // same flag is the default target in unlockLevel.
         if(!this.owner.world.resetFlags[5] && this.owner.world.fieldTutorialsDone()) {
            this.owner.world.resetFlags[5] = true;
         }

         this.owner.loopMusic2(4);
         return;
      case 1:
         this.owner.loopMusic2(4);
         return;
      case 2:
         return;
      case 3:
         this.owner.loopMusic2(4);
         // Forces the next setSubState to perform its entry work even if its value matches the
         // previous sequence's last sub-state.
         this.subState = -1;
      }

   }

   /**
    * Reads the edge-triggered inputPressed code. When not paused it dispatches by mode; when
    * paused it falls through to the pause-menu handling at the end.
    */
   public final void handleInput() {
      if(!this.owner.paused) {
         switch(this.state) {
         case 0:
            // In state 0, input is ignored while the world can move, because updateAnimation is
            // about to start the intro sequence.
            if(!this.owner.world.mapIntroDue) {
               switch(this.owner.inputPressed) {
               case XMain.INPUT_OK:
               case XMain.INPUT_FIRE:
               case XMain.INPUT_NUM5:
                  // phase is the hovered shape index, or -1 for none. Confirm keys 1, 7 and 15 act
                  // only on an unlocked shape, and paint uses the same test to show the select
                  // label.
                  if(this.owner.world.phase != -1 && this.owner.world.unlockedFlags[this.owner.world.phase]) {
                     if(this.owner.world.phase == 3) {
                        // Shape 3 hands control to the owner's game menu in state 888888 and saves
                        // the current play state so it can be restored later. The other shapes
                        // open dialog mode 1, but shape 0 does so only once isStartUnlocked()
                        // allows it.
                        this.switchTo(888888);
                        this.owner.playScreen.savedState = this.owner.playScreen.state;
                        this.owner.playScreen.restoreState = true;
                     } else if(this.owner.world.phase != 0 || this.owner.world.firstTwoTutorialsDone()) {
                        this.changeState(1);
                     }

                     this.owner.paused = false;
                  }
               }

               // Whatever else happened, the back keys 2 and 21 still open the pause menu.
               this.handlePauseInput();
               return;
            }
            break;
         case 1:
            // Back keys leave dialog mode for the map, with resetSoftKeysOnEntry and
            // selectModeOnEntry cleared so the first-entry effects are not repeated.
            switch(this.owner.inputPressed) {
            case XMain.INPUT_CANCEL:
            case XMain.INPUT_KEY_C:
               this.resetSoftKeysOnEntry = false;
               this.selectModeOnEntry = false;
               this.changeState(0);
            }

            this.handlePauseInput();
            return;
         case 2:
            this.handlePauseInput();
            return;
         case 3:
            // Dialog sub-states 5, 11, 16, 150, 205 and 353 share one pattern: keys 4, 7, 15 and
            // 18 turn the page, and after the last page the record is cleared and the sequence
            // moves on.
            switch(this.subState) {
            case 5:
               switch(this.owner.inputPressed) {
               case XMain.INPUT_DOWN:
               case XMain.INPUT_FIRE:
               case XMain.INPUT_NUM5:
               case XMain.INPUT_NUM8:
                  if(this.owner.playScreen.isTextDone()) {
                     this.owner.world.clearDialogText();
                     this.setSubState(6);
                  } else {
                     this.owner.playScreen.updateText();
                  }
                  break;
               case XMain.INPUT_NUM7:
                  // flatten all dialog pages into a single page
                  if(this.owner.cheatsEnabled) {
                     // Only the debug key 17 reaches this. It gathers every page's lines in
                     // row-major order into one array and then rebuilds dialogCodes as a single
                     // page holding the same code pairs in the same order.
                     Vector lines = new Vector();

                     for(int row = 0; row < this.owner.playScreen.textPages.length; ++row) {
                        for(int column = 0; column < this.owner.playScreen.textPages[row].length; ++column) {
                           lines.addElement(this.owner.playScreen.textPages[row][column]);
                        }
                     }

                     String[] allLines = new String[lines.size()];

                     for(int index = 0; index < lines.size(); ++index) {
                        allLines[index] = (String)lines.elementAt(index);
                     }

                     this.owner.playScreen.setDialogPages(allLines);
                     Vector codes = new Vector();

                     for(int row = 0; row < this.owner.playScreen.speakerCodes.length; ++row) {
                        for(int column = 0; column < this.owner.playScreen.speakerCodes[row].length; ++column) {
                           codes.addElement(this.owner.playScreen.speakerCodes[row][column]);
                        }
                     }

                     this.owner.playScreen.speakerCodes = new int[1][codes.size()][2];

                     for(int index = 0; index < codes.size(); ++index) {
                        this.owner.playScreen.speakerCodes[0][index] = (int[])codes.elementAt(index);
                     }
                  }
               }
               break;
            case 11:
               switch(this.owner.inputPressed) {
               case XMain.INPUT_DOWN:
               case XMain.INPUT_FIRE:
               case XMain.INPUT_NUM5:
               case XMain.INPUT_NUM8:
                  if(this.owner.playScreen.isTextDone()) {
                     this.owner.world.clearDialogText();
                     this.setSubState(12);
                  } else {
                     this.owner.playScreen.updateText();
                  }
               }
               break;
            case 13:
               // Sub-states 13, 18, 19, 20 and 23 each show one screen of text and wait for a
               // confirm key. The story screens run 18, 19, 20, 23 and then 21, which closes the
               // slide.
               switch(this.owner.inputPressed) {
               case XMain.INPUT_OK:
               case XMain.INPUT_FIRE:
               case XMain.INPUT_NUM5:
                  this.setSubState(14);
               }
               break;
            case 16:
               switch(this.owner.inputPressed) {
               case XMain.INPUT_DOWN:
               case XMain.INPUT_FIRE:
               case XMain.INPUT_NUM5:
               case XMain.INPUT_NUM8:
                  if(this.owner.playScreen.isTextDone()) {
                     this.owner.world.clearDialogText();
                     this.setSubState(203);
                  } else {
                     this.owner.playScreen.updateText();
                  }
               }
               break;
            case 18:
               switch(this.owner.inputPressed) {
               case XMain.INPUT_OK:
               case XMain.INPUT_FIRE:
               case XMain.INPUT_NUM5:
                  this.setSubState(19);
               }
               break;
            case 19:
               switch(this.owner.inputPressed) {
               case XMain.INPUT_OK:
               case XMain.INPUT_FIRE:
               case XMain.INPUT_NUM5:
                  this.setSubState(20);
               }
               break;
            case 20:
               switch(this.owner.inputPressed) {
               case XMain.INPUT_OK:
               case XMain.INPUT_FIRE:
               case XMain.INPUT_NUM5:
                  this.setSubState(23);
               }
               break;
            case 23:
               switch(this.owner.inputPressed) {
               case XMain.INPUT_OK:
               case XMain.INPUT_FIRE:
               case XMain.INPUT_NUM5:
                  this.setSubState(21);
               }
               break;
            case 150:
               switch(this.owner.inputPressed) {
               case XMain.INPUT_DOWN:
               case XMain.INPUT_FIRE:
               case XMain.INPUT_NUM5:
               case XMain.INPUT_NUM8:
                  if(this.owner.playScreen.isTextDone()) {
                     this.owner.world.clearDialogText();
                     this.changeState(0);
                  } else {
                     this.owner.playScreen.updateText();
                  }
               }
               break;
            case 205:
               switch(this.owner.inputPressed) {
               case XMain.INPUT_DOWN:
               case XMain.INPUT_FIRE:
               case XMain.INPUT_NUM5:
               case XMain.INPUT_NUM8:
                  if(this.owner.playScreen.isTextDone()) {
                     this.owner.world.clearDialogText();
                     this.setSubState(206);
                  } else {
                     this.owner.playScreen.updateText();
                  }
               }
               break;
            case 353:
               switch(this.owner.inputPressed) {
               case XMain.INPUT_DOWN:
               case XMain.INPUT_FIRE:
               case XMain.INPUT_NUM5:
               case XMain.INPUT_NUM8:
                  if(this.owner.playScreen.isTextDone()) {
                     this.owner.world.clearDialogText();
                     this.setSubState(354);
                  } else {
                     this.owner.playScreen.updateText();
                  }
               }
               break;
            case 357:
               // On the final end screen, the back key restarts the whole game. It drops the
               // cached end image and banner, so drawEnd and createBanner rebuild them on the next
               // ending.
               switch(this.owner.inputPressed) {
               case XMain.INPUT_CANCEL:
               case XMain.INPUT_KEY_C:
                  this.owner.paused = false;
                  this.owner.playScreen.challengeScreenPending = false;
                  this.owner.playScreen.isLocked = false;
                  this.owner.setState(3);
                  this.owner.resetMusic();
                  this.owner.playScreen.setState2(-1);
                  this.owner.playScreen.setState2(5);
                  this.owner.playScreen.menu.cursorIndex = 0;
                  this.owner.playScreen.endImage = null;
                  this.endBanner = null;
               }
            }

            // The pause menu cannot be opened during the ending sub-states 355 to 357.
            if(this.subState != 355 && this.subState != 356 && this.subState != 357) {
               this.handlePauseInput();
            }
         }

         return;
      }

      // Paused: once no sub-panel (exit confirm, help or options) is open, confirm keys act on the
      // pause menu item. 0 resumes, 1 opens options, 2 opens help and 3 asks to exit. The back
      // keys also resume.
      this.owner.playScreen.processPauseInput();
      if(!this.owner.playScreen.leaveQuestionShown && !this.owner.playScreen.pauseHelpShown && !this.owner.playScreen.pauseOptionsShown) {
         switch(this.owner.inputPressed) {
         case XMain.INPUT_OK:
         case XMain.INPUT_FIRE:
         case XMain.INPUT_NUM5:
            switch(this.owner.playScreen.menu.countEnabledItems()) {
            case 0:
               this.owner.paused = false;
               return;
            case 1:
               this.owner.playScreen.pauseOptionsShown = true;
               this.owner.playScreen.setupMenu();
               return;
            case 2:
               this.owner.playScreen.pauseHelpShown = true;
               this.owner.playScreen.openHelp();
               return;
            case 3:
               this.owner.playScreen.leaveQuestionShown = true;
            }
            break;
         case XMain.INPUT_CANCEL:
         case XMain.INPUT_KEY_C:
            this.owner.paused = false;
            return;
         }
      }

   }

   /**
    * Per-tick logic. In state 0 it reads inputRepeated (held keys) so the cursor keeps moving
    * while a key is down. In state 3 it advances the active tween or timer and picks the next
    * sub-state.
    */
   public final void updateAnimation() {
      if(!this.owner.paused) {
         switch(this.state) {
         case 0:
            // Direction codes for moveCamera: 0 is up (keys 3 and 12), 1 is down (4 and 18), 2 is
            // left (5 and 14) and 3 is right (6 and 16). Only horizontal moves change facing.
            switch(this.owner.inputRepeated) {
            case XMain.INPUT_UP:
            case XMain.INPUT_NUM2:
               this.moveCamera(0);
               this.walkKeyHeld = true;
               break;
            case XMain.INPUT_DOWN:
            case XMain.INPUT_NUM8:
               this.moveCamera(1);
               this.walkKeyHeld = true;
               break;
            case XMain.INPUT_LEFT:
            case XMain.INPUT_NUM4:
               this.moveCamera(2);
               this.phase = 2;
               this.walkKeyHeld = true;
               break;
            case XMain.INPUT_RIGHT:
            case XMain.INPUT_NUM6:
               this.moveCamera(3);
               this.phase = 3;
               this.walkKeyHeld = true;
            }

            this.updateSelection();
            this.updateTextDirection();
            // changeState(3) has already set subState to -1, so setSubState(0) always builds the
            // first pan tween of the intro.
            if(this.owner.world.mapIntroDue) {
               this.changeState(3);
               this.setSubState(0);
            } else if(this.owner.playScreen.completed) {
               this.owner.mapScreen.changeState(3);
               this.owner.mapScreen.setSubState(350);
               this.owner.playScreen.completed = false;
            }

            // Returns right away so the rest of this tick does not run after the mode switch.
            if(this.owner.world.phase == 3 && this.pendingJump) {
               this.changeState(3);
               this.setSubState(150);
               this.pendingJump = false;
               return;
            }
            break;
         case 1:
            return;
         case 2:
            if(this.owner.world.isDialogOpen()) {
               this.owner.loopMusic2(4);
               return;
            }
            break;
         case 3:
            // Sub-states 0 to 3 pan the whole map: to its right edge, then the bottom-right, then
            // the bottom-left, then back to (0, 0). Each leg is skipped when the map fits the view
            // on that axis. For example, a 400-wide map in a 240-wide view pans panX to -160.
            switch(this.subState) {
            case 0:
               if(this.owner.playScreen.worldMapWidth > this.owner.view.width) {
                  this.effect.move();
                  this.panX = this.effect.getX();
                  this.panY = this.effect.getY();
                  if(this.effect.isArrived()) {
                     this.setSubState(1);
                  }
               } else {
                  this.setSubState(1);
               }
               break;
            case 1:
               if(this.owner.playScreen.worldMapHeight > this.owner.view.height) {
                  this.effect.move();
                  this.panX = this.effect.getX();
                  this.panY = this.effect.getY();
                  if(this.effect.isArrived()) {
                     this.setSubState(2);
                  }
               } else {
                  this.setSubState(2);
               }
               break;
            case 2:
               if(this.owner.playScreen.worldMapWidth > this.owner.view.width) {
                  this.effect.move();
                  this.panX = this.effect.getX();
                  this.panY = this.effect.getY();
                  if(this.effect.isArrived()) {
                     this.setSubState(3);
                  }
               } else {
                  this.setSubState(3);
               }
               break;
            case 3:
               if(this.owner.playScreen.worldMapHeight > this.owner.view.height) {
                  this.effect.move();
                  this.panX = this.effect.getX();
                  this.panY = this.effect.getY();
                  if(this.effect.isArrived()) {
                     this.setSubState(4);
                  }
               } else {
                  this.setSubState(4);
               }
               break;
            // Walks the cursor to shape 0. While walking, facing follows the tween's direction. On
            // arrival it faces 3 and sub-state 300 pans the camera.
            case 4:
               this.effect.move();
               this.baseX = this.effect.getX();
               this.baseY = this.effect.getY();
               if(this.effect.isArrived()) {
                  this.setSubState(300);
                  this.phase = 3;
                  this.moving = false;
               } else {
                  this.phase = DrawUtil.horizontalDirection(this.effect.getDirection(), this.phase);
               }
               break;
            case 6:
               // Opens the slide at 50 pixels per second, truncated per tick. With a 50 ms
               // interval that is 2 pixels a tick, so the 20-pixel opening takes 10 ticks. Both
               // edges are clamped, and the step ends only when both have reached their limits.
               this.slideTop = (int)(this.slideTop - 50L * this.owner.interval / 1000L);
               if(this.slideTop < this.owner.view.centerY - this.scrollRange) {
                  this.slideTop = this.owner.view.centerY - this.scrollRange;
               }

               this.slideBottom = (int)(this.slideBottom + 50L * this.owner.interval / 1000L);
               if(this.slideBottom > this.owner.view.centerY + this.scrollRange) {
                  this.slideBottom = this.owner.view.centerY + this.scrollRange;
               }

               if(this.slideBottom == this.owner.view.centerY + this.scrollRange && this.slideTop == this.owner.view.centerY - this.scrollRange) {
                  this.setSubState(7);
               }
               break;
            case 7:
               // Slides the sprite from the left edge to the view center; sub-state 8 then plays
               // its animation in paint.
               this.effect.move();
               this.slideX = this.effect.getX();
               this.slideY = this.effect.getY();
               if(this.effect.isArrived()) {
                  this.setSubState(8);
               }
               break;
            case 9:
               this.effect.move();
               this.slideX = this.effect.getX();
               this.slideY = this.effect.getY();
               if(this.effect.isArrived()) {
                  this.setSubState(10);
               }
               break;
            case 10:
               // Closes the slide back onto centerY at the same rate, clamping each edge so it
               // cannot overshoot the center.
               this.slideTop = (int)(this.slideTop + 50L * this.owner.interval / 1000L);
               if(this.slideTop > this.owner.view.centerY) {
                  this.slideTop = this.owner.view.centerY;
               }

               this.slideBottom = (int)(this.slideBottom - 50L * this.owner.interval / 1000L);
               if(this.slideBottom < this.owner.view.centerY) {
                  this.slideBottom = this.owner.view.centerY;
               }

               if(this.slideBottom == this.owner.view.centerY && this.slideTop == this.owner.view.centerY) {
                  this.setSubState(11);
               }
               break;
            case 12:
               this.slideTop = (int)(this.slideTop - 50L * this.owner.interval / 1000L);
               if(this.slideTop < this.owner.view.centerY - this.scrollRange) {
                  this.slideTop = this.owner.view.centerY - this.scrollRange;
               }

               this.slideBottom = (int)(this.slideBottom + 50L * this.owner.interval / 1000L);
               if(this.slideBottom > this.owner.view.centerY + this.scrollRange) {
                  this.slideBottom = this.owner.view.centerY + this.scrollRange;
               }

               if(this.slideBottom == this.owner.view.centerY + this.scrollRange && this.slideTop == this.owner.view.centerY - this.scrollRange) {
                  this.setSubState(13);
               }
               break;
            case 14:
               this.slideTop = (int)(this.slideTop + 50L * this.owner.interval / 1000L);
               if(this.slideTop > this.owner.view.centerY) {
                  this.slideTop = this.owner.view.centerY;
               }

               this.slideBottom = (int)(this.slideBottom - 50L * this.owner.interval / 1000L);
               if(this.slideBottom < this.owner.view.centerY) {
                  this.slideBottom = this.owner.view.centerY;
               }

               if(this.slideBottom == this.owner.view.centerY && this.slideTop == this.owner.view.centerY) {
                  this.setSubState(201);
               }
               break;
            case 15:
               // Walks the cursor to the view center facing 2, then hands off through 202 to
               // dialog 16.
               this.effect.move();
               this.baseX = this.effect.getX();
               this.baseY = this.effect.getY();
               if(this.effect.isArrived()) {
                  this.setSubState(202);
                  this.phase = 2;
               }
               break;
            case 17:
               this.slideTop = (int)(this.slideTop - 50L * this.owner.interval / 1000L);
               if(this.slideTop < this.owner.view.centerY - this.scrollRange) {
                  this.slideTop = this.owner.view.centerY - this.scrollRange;
               }

               this.slideBottom = (int)(this.slideBottom + 50L * this.owner.interval / 1000L);
               if(this.slideBottom > this.owner.view.centerY + this.scrollRange) {
                  this.slideBottom = this.owner.view.centerY + this.scrollRange;
               }

               if(this.slideBottom == this.owner.view.centerY + this.scrollRange && this.slideTop == this.owner.view.centerY - this.scrollRange) {
                  this.setSubState(18);
               }
               break;
            case 21:
               this.slideTop = (int)(this.slideTop + 50L * this.owner.interval / 1000L);
               if(this.slideTop > this.owner.view.centerY) {
                  this.slideTop = this.owner.view.centerY;
               }

               this.slideBottom = (int)(this.slideBottom - 50L * this.owner.interval / 1000L);
               if(this.slideBottom < this.owner.view.centerY) {
                  this.slideBottom = this.owner.view.centerY;
               }

               if(this.slideBottom == this.owner.view.centerY && this.slideTop == this.owner.view.centerY) {
                  this.setSubState(207);
               }
               break;
            // Unlock sequence for the pending shape: pan to it (100), wait 300 ms (101), show its
            // icon for 1000 ms and then unlock it (102), wait 300 ms (103), pan back (104), and
            // finally clear its pending flag and return to the map (105).
            case 100:
               this.effect.move();
               this.panX = this.effect.getX();
               this.panY = this.effect.getY();
               if(this.effect.isArrived()) {
                  this.setSubState(101);
               }
               break;
            case 101:
               // timer counts real milliseconds from 0, set on entry. At 50 ms per tick, the 300
               // ms wait lasts 6 ticks.
               this.timer = (int)(this.timer + this.owner.interval);
               if(this.timer >= 300) {
                  this.setSubState(102);
               }
               break;
            case 102:
               this.timer = (int)(this.timer + this.owner.interval);
               if(this.timer >= 1000) {
                  this.unlockLevel(this.selectedIndex);
                  this.setSubState(103);
               }
               break;
            case 103:
               this.timer = (int)(this.timer + this.owner.interval);
               if(this.timer >= 300) {
                  this.setSubState(104);
               }
               break;
            case 104:
               this.effect.move();
               this.panX = this.effect.getX();
               this.panY = this.effect.getY();
               if(this.effect.isArrived()) {
                  this.setSubState(105);
               }
               break;
            case 105:
               // Clearing the flag first matters: otherwise drawShapes would find the same pending
               // shape again and restart the sequence.
               this.owner.world.pendingFlags[this.selectedIndex] = false;
               this.closeMenu();
               break;
            // Same sequence as 100 to 105, but fixed on shape 2. It ends by clearing mapIntroDue, so
            // state 0 does not restart the intro.
            case 207:
               this.effect.move();
               this.panX = this.effect.getX();
               this.panY = this.effect.getY();
               if(this.effect.isArrived()) {
                  this.setSubState(208);
               }
               break;
            case 208:
               this.timer = (int)(this.timer + this.owner.interval);
               if(this.timer >= 300) {
                  this.setSubState(209);
               }
               break;
            case 209:
               this.timer = (int)(this.timer + this.owner.interval);
               if(this.timer >= 1000) {
                  this.unlockLevel(2);
                  this.setSubState(210);
               }
               break;
            case 210:
               this.timer = (int)(this.timer + this.owner.interval);
               if(this.timer >= 300) {
                  this.setSubState(211);
               }
               break;
            case 211:
               this.effect.move();
               this.panX = this.effect.getX();
               this.panY = this.effect.getY();
               if(this.effect.isArrived()) {
                  this.setSubState(212);
               }
               break;
            case 212:
               this.owner.world.mapIntroDue = false;
               this.closeMenu();
               break;
            // After the intro walk, pans so shape 0 sits near the middle of the view; the passes
            // through 200 lead to dialog 5.
            case 300:
               this.effect.move();
               this.panX = this.effect.getX();
               this.panY = this.effect.getY();
               if(this.effect.isArrived()) {
                  this.setSubState(200);
               }
               break;
            case 301:
               this.effect.move();
               this.panX = this.effect.getX();
               this.panY = this.effect.getY();
               if(this.effect.isArrived()) {
                  this.setSubState(15);
               }
               break;
            // Ending: pan toward shape 0 (350), walk the cursor there (351), run dialog 353, then
            // walk off the right edge (354). The check that the walk has arrived lives in paint.
            case 350:
               this.effect.move();
               this.panX = this.effect.getX();
               this.panY = this.effect.getY();
               if(this.effect.isArrived()) {
                  this.setSubState(351);
               }
               break;
            case 351:
               this.effect.move();
               this.baseX = this.effect.getX();
               this.baseY = this.effect.getY();
               this.phase = DrawUtil.horizontalDirection(this.effect.getDirection(), this.phase);
               if(this.effect.isArrived()) {
                  this.setSubState(352);
               }
               break;
            case 354:
               this.effect.move();
               this.baseX = this.effect.getX();
               this.baseY = this.effect.getY();
               this.phase = DrawUtil.horizontalDirection(this.effect.getDirection(), 3);
               break;
            // 355 and 356 each last a single tick, so their entry actions and one paint run before
            // the final screen 357.
            case 355:
               this.setSubState(356);
               break;
            case 356:
               this.setSubState(357);
            }

            // The hovered shape and the title banner keep updating during sequences too, because
            // the cursor moves.
            this.updateSelection();
            this.updateTextDirection();
         }
      }

   }

   /**
    * Draws by mode. In state 0 the layers, from bottom to top, are map, tiles, sparkle, cursor and
    * title. drawShapes can switch the mode to 3 in the middle of this paint when a shape is pending
    * unlock.
    */
   public final void paint(Graphics graphics) {
      if(!this.owner.paused) {
         switch(this.state) {
         case 0:
            this.drawMap(graphics);
            this.drawShapes(graphics);
            this.drawSparkle(graphics);
            this.drawPlayer(graphics);
            this.drawTitle(graphics);
            if(this.owner.world.phase != -1) {
               // The select label appears under the same conditions that let handleInput act on
               // the hovered shape. Keep the two checks matching.
               if(this.owner.world.unlockedFlags[this.owner.world.phase] && (this.owner.world.phase != 0 || this.owner.world.firstTwoTutorialsDone())) {
                  this.owner.playScreen.drawLabels(graphics, true, true, FairiesGame.getCommonText(3), this.owner.playScreen.footer);
                  return;
               }

               this.owner.playScreen.drawLabels(graphics, false, true, "", this.owner.playScreen.footer);
               return;
            }

            this.owner.playScreen.drawLabels(graphics, false, true, "", this.owner.playScreen.footer);
            return;
         case 1:
            if(this.owner.world.isDialogOpen()) {
               this.drawMap(graphics);
               this.drawShapes(graphics);
               this.drawPlayer(graphics);
               this.drawTitle(graphics);
               this.owner.playScreen.drawTypewriter(graphics);
               this.owner.playScreen.drawLabels(graphics, false, true, "", this.owner.playScreen.footer);
               return;
            }
            break;
         case 2:
            if(this.owner.world.isDialogOpen()) {
               this.drawMap(graphics);
               this.drawShapes(graphics);
               this.drawPlayer(graphics);
               this.drawTitle(graphics);
               this.owner.playScreen.drawTypewriter(graphics);
               this.owner.playScreen.drawLabels(graphics, false, true, "", this.owner.playScreen.footer);
               return;
            }
            break;
         case 3:
            // Sub-state 357 skips the map because drawEnd paints its own full background.
            if(this.subState != 357) {
               this.drawMap(graphics);
            }

            this.drawShapes(graphics);
            this.drawSparkle(graphics);
            // walking frames while an automatic move is running
            if(this.moving) {
               if(this.phase == 2) {
                  this.setAnimation(1, 2);
               } else {
                  this.setAnimation(1, 3);
               }

               this.walkKeyHeld = false;
            } else if(this.phase == 2) {
               this.setAnimation(1, 0);
            } else {
               this.setAnimation(1, 1);
            }

            // The cursor is drawn at its screen position plus the pan shift, so it moves with the
            // map during camera pans.
            FairiesGame.resources.paintSprite(graphics, 2, this, this.owner.currentFrame(2, this), this.baseX + this.panX, this.baseY + this.panY);
            this.drawTitle(graphics);
            this.owner.playScreen.drawLabels(graphics, false, true, "", this.owner.playScreen.footer);
            switch(this.subState) {
            case 5:
               this.owner.playScreen.drawTypewriter(graphics);
               this.owner.playScreen.drawLabels(graphics, false, true, "", this.owner.playScreen.footer);
               return;
            case 6:
               this.drawSlide(graphics);
               return;
            case 7:
               this.drawSlide(graphics);
               this.setAnimation(6, 1);
               FairiesGame.resources.paintSprite(graphics, 2, this, 0, this.slideX, this.slideY);
               return;
            case 8:
               this.drawSlide(graphics);
               this.setAnimation(6, 0);
               // Plays each frame of the animation once, one frame per paint, and moves to
               // sub-state 9 after the renderer's last frame.
               FairiesGame.resources.paintSprite(graphics, 2, this, this.blinkFrame, this.slideX, this.slideY);
               ++this.blinkFrame;
               if(this.blinkFrame >= FairiesGame.resources.motionFrameCount(2, this)) {
                  this.setSubState(9);
               }

               if(this.blinkFrame > 6 && this.blinkFrame < 24 && this.blinkFrame % 6 < 3) {
                  return;
               }

               return;
            case 9:
               this.drawSlide(graphics);
               this.setAnimation(6, 2);
               FairiesGame.resources.paintSprite(graphics, 2, this, 0, this.slideX, this.slideY);
               return;
            case 10:
               this.drawSlide(graphics);
               return;
            case 11:
               this.owner.playScreen.drawTypewriter(graphics);
               this.owner.playScreen.drawLabels(graphics, false, true, "", this.owner.playScreen.footer);
               return;
            case 12:
               this.drawSlide(graphics);
               return;
            case 13:
               this.drawSlide(graphics);
               // Centers the text horizontally and places its top half a glyph above the center
               // line. For example, text 100 wide with centerX 120 starts at x 70.
               GraphicsUtil.drawText(graphics, this.owner.playScreen.newFieldNotice, this.owner.view.centerX - BitmapFont.measureText(2, this.owner.playScreen.newFieldNotice) / 2, this.owner.view.centerY - BitmapFont.getGlyphAdvance(2) / 2, XMain.LEFT_TOP, 2);
               this.owner.playScreen.drawLabels(graphics, true, true, FairiesGame.getCommonText(3), this.owner.playScreen.footer);
               return;
            case 14:
               this.drawSlide(graphics);
               return;
            case 15:
            case 22:
               return;
            case 16:
               this.owner.playScreen.drawTypewriter(graphics);
               this.owner.playScreen.drawLabels(graphics, false, true, "", this.owner.playScreen.footer);
               return;
            case 17:
               this.drawSlide(graphics);
               return;
            case 18:
               this.drawSlide(graphics);
               // Text wider than the screen is drawn as two lines by drawWrappedText; otherwise it
               // is drawn as one centered line.
               if(!this.drawWrappedText(graphics, this.owner.playScreen.introLines[0])) {
                  GraphicsUtil.drawText(graphics, this.owner.playScreen.introLines[0], this.owner.view.centerX - BitmapFont.measureText(2, this.owner.playScreen.introLines[0]) / 2, this.owner.view.centerY - BitmapFont.getGlyphAdvance(2) / 2, XMain.LEFT_TOP, 2);
               }

               this.owner.playScreen.drawLabels(graphics, true, true, FairiesGame.getCommonText(3), this.owner.playScreen.footer);
               return;
            case 19:
               this.drawSlide(graphics);
               if(!this.drawWrappedText(graphics, this.owner.playScreen.introLines[1])) {
                  GraphicsUtil.drawText(graphics, this.owner.playScreen.introLines[1], this.owner.view.centerX - BitmapFont.measureText(2, this.owner.playScreen.introLines[1]) / 2, this.owner.view.centerY - BitmapFont.getGlyphAdvance(2) / 2, XMain.LEFT_TOP, 2);
               }

               this.owner.playScreen.drawLabels(graphics, true, true, FairiesGame.getCommonText(3), this.owner.playScreen.footer);
               return;
            case 20:
               this.drawSlide(graphics);
               if(!this.drawWrappedText(graphics, this.owner.playScreen.introLines[2])) {
                  GraphicsUtil.drawText(graphics, this.owner.playScreen.introLines[2], this.owner.view.centerX - BitmapFont.measureText(2, this.owner.playScreen.introLines[2]) / 2, this.owner.view.centerY - BitmapFont.getGlyphAdvance(2) / 2, XMain.LEFT_TOP, 2);
               }

               this.owner.playScreen.drawLabels(graphics, true, true, FairiesGame.getCommonText(3), this.owner.playScreen.footer);
               return;
            case 21:
               this.drawSlide(graphics);
               return;
            case 23:
               this.drawSlide(graphics);
               if(!this.drawWrappedText(graphics, this.owner.playScreen.introLines[3])) {
                  GraphicsUtil.drawText(graphics, this.owner.playScreen.introLines[3], this.owner.view.centerX - BitmapFont.measureText(2, this.owner.playScreen.introLines[3]) / 2, this.owner.view.centerY - BitmapFont.getGlyphAdvance(2) / 2, XMain.LEFT_TOP, 2);
               }

               this.owner.playScreen.drawLabels(graphics, true, true, FairiesGame.getCommonText(3), this.owner.playScreen.footer);
               return;
            // Shows the cycling icon over the selected shape while the 1000 ms timer in sub-state
            // 102 runs.
            case 102:
               this.drawIcon(graphics, this.selectedIndex);
               return;
            case 150:
               this.owner.playScreen.drawTypewriter(graphics);
               this.owner.playScreen.drawLabels(graphics, false, true, "", this.owner.playScreen.footer);
               return;
            // Pass-through sub-states, advanced one step per painted frame: 200 to 5, 201 to 301,
            // 202 to 16, 203 to 204 to 205, 206 to 17, and 352 to 353. Their entry actions, if
            // any, run in between.
            case 200:
               this.setSubState(5);
               return;
            case 201:
               this.setSubState(301);
               return;
            case 202:
               this.setSubState(16);
               return;
            case 203:
               this.setSubState(204);
               return;
            case 204:
               this.setSubState(205);
               return;
            case 205:
               this.owner.playScreen.drawTypewriter(graphics);
               this.owner.playScreen.drawLabels(graphics, false, true, "", this.owner.playScreen.footer);
               return;
            case 206:
               this.setSubState(17);
               return;
            case 209:
               this.drawIcon(graphics, 2);
               return;
            case 352:
               this.setSubState(353);
               return;
            case 353:
               this.owner.playScreen.drawTypewriter(graphics);
               this.owner.playScreen.drawLabels(graphics, false, true, "", this.owner.playScreen.footer);
               return;
            case 354:
               // Arrival of the exit walk is checked here rather than in updateAnimation, so the
               // end screen starts on the paint after the tween arrives.
               if(this.effect.isArrived()) {
                  this.setSubState(355);
                  return;
               }

               return;
            case 355:
               this.owner.playScreen.drawFrameBox(graphics);
               return;
            case 356:
               this.drawEnd(graphics);
               this.owner.playScreen.drawFrameBox(graphics);
               return;
            case 357:
               this.drawEnd(graphics);
               this.owner.playScreen.drawLabels(graphics, false, true, "", this.owner.playScreen.continueCaption);
               return;
            default:
               return;
            }
         }

         return;
      }

      // While paused, only the pause menu is drawn; the map is not painted underneath.
      this.owner.playScreen.drawPauseScreen(graphics);
   }

   public final void setAnimation(int group, int action) {
      this.animGroup = group;
      this.animAction = action;
   }

   /**
    * Restores the roaming start: the map is centered when it is smaller than the view and
    * otherwise aligned top-left, and the cursor starts at the view center facing 3. Selection and
    * event indices are set to -1, meaning none.
    */
   public final void reset() {
      this.panX = 0;
      this.panY = 0;
      this.pendingJump = false;
      this.walkKeyHeld = false;
      this.resetSoftKeysOnEntry = true;
      this.selectModeOnEntry = true;
      this.owner.world.clearDialogText();
      this.owner.world.phase = -1;
      this.owner.world.eventId = -1;
      this.owner.world.fallbackEventId = -1;
      if(this.owner.playScreen.worldMapWidth >= this.owner.view.width) {
         this.offsetX = 0;
      } else {
         // Centers a narrow map: with a 240-wide view and a 200-wide map the offset is 20. A map
         // at least as wide as the view starts at 0 and scrolls into negative offsets.
         this.offsetX = (this.owner.view.width - this.owner.playScreen.worldMapWidth) / 2;
      }

      if(this.owner.playScreen.worldMapHeight >= this.owner.view.height) {
         this.offsetY = 0;
      } else {
         this.offsetY = (this.owner.view.height - this.owner.playScreen.worldMapHeight) / 2;
      }

      this.panX = 0;
      this.panY = 0;
      // positions below are kept in fixed point with 6 fraction bits
      this.scrollX = this.offsetX << 6;
      this.scrollY = this.offsetY << 6;
      // Turns mapSpeed into a per-tick fixed-point step. With mapSpeed 60 and a 50 ms interval
      // there are 20 ticks a second, so 60 * 64 / 20 = 192, which is 3 pixels a tick. The interval
      // must be at most 1000 ms, because otherwise 1000 / interval is 0 and the division throws.
      this.stepSize = (this.owner.playScreen.mapSpeed << 6) / (1000 / (int)this.owner.interval);
      this.baseX = this.owner.view.centerX;
      this.baseY = this.owner.view.centerY;
      int startX = this.baseX - this.offsetX;
      int startY = this.baseY - this.offsetY;
      // Ten rows, each seeded with the cursor's start position measured from the map's top-left.
      this.positionHistory = new int[10][3];

      for(int index = 0; index < this.positionHistory.length; ++index) {
         this.positionHistory[index][0] = startX;
         this.positionHistory[index][1] = startY;
      }

      this.baseXFixed = this.baseX << 6;
      this.baseYFixed = this.baseY << 6;
      this.phase = 3;
   }

   /**
    * Hit-tests the cursor box against every shape and stores the first overlapping index in
    * world.phase, or -1. Edges count as overlapping because the comparisons are inclusive.
    */
   private void updateSelection() {
      int hit = -1;

      for(int index = 0; index < this.owner.playScreen.shapeMap.length; ++index) {
         // The cursor box is the cursor position shifted by playScreen.cursorBoxX and cursorBoxY, with
         // size cursorBoxWidth by cursorBoxHeight.
         int cursorLeft = this.baseX + this.owner.playScreen.cursorBoxX;
         int cursorTop = this.baseY + this.owner.playScreen.cursorBoxY;
         int cursorWidth = this.owner.playScreen.cursorBoxWidth;
         int cursorHeight = this.owner.playScreen.cursorBoxHeight;
         // Shapes are stored by center point and size. A shape centered at (100, 50), 40 by 20,
         // with zero offset covers x 80 to 120 and y 40 to 60.
         int shapeLeft = this.offsetX + this.owner.playScreen.shapeMap[index][0] - this.owner.playScreen.shapeMap[index][2] / 2;
         int shapeTop = this.offsetY + this.owner.playScreen.shapeMap[index][1] - this.owner.playScreen.shapeMap[index][3] / 2;
         short shapeWidth = this.owner.playScreen.shapeMap[index][2];
         short shapeHeight = this.owner.playScreen.shapeMap[index][3];
         boolean overlaps = cursorLeft + cursorWidth >= shapeLeft && cursorLeft <= shapeLeft + shapeWidth && cursorTop + cursorHeight >= shapeTop && cursorTop <= shapeTop + shapeHeight;
         if(overlaps) {
            hit = index;
            // Locked shapes 7 to 10 cannot be selected. The loop still stops at them, so a locked
            // one blocks any later shape it overlaps.
            if(!this.owner.world.unlockedFlags[index]) {
               if(index == 8 || index == 9 || index == 7 || index == 10) {
                  hit = -1;
               }
            }
            break;
         }
      }

      this.owner.world.phase = hit;
   }

   /**
    * Moves either the map or the cursor. When the cursor is in the half of the screen it is
    * heading toward and the map still has hidden area on that side, the map scrolls and the cursor
    * stays put; otherwise the cursor moves. After either, the cursor is clamped to the map.
    */
   private void moveCamera(int direction) {
      switch(direction) {
      case 0:
         // Moving up scrolls the map down until its top reaches 0. The fixed-point value is
         // rebuilt from the clamped pixel value so no leftover fraction carries over.
         if(this.baseY <= this.owner.view.height / 2 && this.offsetY < 0) {
            this.scrollY += this.stepSize;
            this.offsetY = this.scrollY >> 6;
            if(this.offsetY > 0) {
               this.offsetY = 0;
               this.scrollY = this.offsetY << 6;
            }
         } else {
            this.baseYFixed -= this.stepSize;
            this.baseY = this.baseYFixed >> 6;
         }

         this.clampCursor(0);
         break;
      case 1:
         // Moving down scrolls until the map's bottom edge meets the view bottom, which makes the
         // lowest offset height - worldMapHeight.
         if(this.baseY >= this.owner.view.height / 2 && this.offsetY + this.owner.playScreen.worldMapHeight > this.owner.view.height) {
            this.scrollY -= this.stepSize;
            this.offsetY = this.scrollY >> 6;
            if(this.offsetY + this.owner.playScreen.worldMapHeight < this.owner.view.height) {
               this.offsetY = this.owner.view.height - this.owner.playScreen.worldMapHeight;
               // The shift binds more loosely than the subtraction, so this is (height - worldMapHeight)
               // << 6, the fixed-point form of the clamped offset.
               this.scrollY = this.owner.view.height - this.owner.playScreen.worldMapHeight << 6;
            }
         } else {
            this.baseYFixed += this.stepSize;
            this.baseY = this.baseYFixed >> 6;
         }

         this.clampCursor(1);
         break;
      case 2:
         if(this.baseX <= this.owner.view.width / 2 && this.offsetX < 0) {
            this.scrollX += this.stepSize;
            this.offsetX = this.scrollX >> 6;
            if(this.offsetX > 0) {
               this.offsetX = 0;
               this.scrollX = this.offsetX << 6;
            }
         } else {
            this.baseXFixed -= this.stepSize;
            this.baseX = this.baseXFixed >> 6;
         }

         this.clampCursor(2);
         break;
      case 3:
         if(this.baseX >= this.owner.view.width / 2 && this.offsetX + this.owner.playScreen.worldMapWidth > this.owner.view.width) {
            this.scrollX -= this.stepSize;
            this.offsetX = this.scrollX >> 6;
            if(this.offsetX + this.owner.playScreen.worldMapWidth < this.owner.view.width) {
               this.offsetX = this.owner.view.width - this.owner.playScreen.worldMapWidth;
               this.scrollX = this.offsetX << 6;
            }
         } else {
            this.baseXFixed += this.stepSize;
            this.baseX = this.baseXFixed >> 6;
         }

         this.clampCursor(3);
      }

   }

   /**
    * Clamps only the side being moved toward, keeping at least half the cursor size inside the map
    * edge. For example, with offsetY -30 and cursorBoxHeight 16, baseY cannot go below -22. It also
    * resynchronizes the fixed-point copy.
    */
   private void clampCursor(int direction) {
      switch(direction) {
      case 0:
         if(this.baseY < this.offsetY + this.owner.playScreen.cursorBoxHeight / 2) {
            this.baseY = this.offsetY + this.owner.playScreen.cursorBoxHeight / 2;
            this.baseYFixed = this.baseY << 6;
         }
         break;
      case 1:
         if(this.baseY > this.offsetY + this.owner.playScreen.worldMapHeight - this.owner.playScreen.cursorBoxHeight / 2) {
            this.baseY = this.offsetY + this.owner.playScreen.worldMapHeight - this.owner.playScreen.cursorBoxHeight / 2;
            this.baseYFixed = this.baseY << 6;
         }
         break;
      case 2:
         if(this.baseX < this.offsetX + this.owner.playScreen.cursorBoxWidth / 2) {
            this.baseX = this.offsetX + this.owner.playScreen.cursorBoxWidth / 2;
            this.baseXFixed = this.baseX << 6;
         }
         break;
      case 3:
         if(this.baseX > this.offsetX + this.owner.playScreen.worldMapWidth - this.owner.playScreen.cursorBoxWidth / 2) {
            this.baseX = this.offsetX + this.owner.playScreen.worldMapWidth - this.owner.playScreen.cursorBoxWidth / 2;
            this.baseXFixed = this.baseX << 6;
         }
      }

   }

   /**
    * The back keys 2 and 21 open the owner's menu; every other key is ignored.
    */
   private void handlePauseInput() {
      switch(this.owner.inputPressed) {
      case XMain.INPUT_CANCEL:
      case XMain.INPUT_KEY_C:
         XMain.addDebugInfo("inputToPauseMenu():initPauseMenu()");
         this.owner.levelScreen.openPauseMenu();
      default:
      }
   }

   /**
    * world.phase must be a valid shape index here, because indexing activeFlags with -1 throws. An
    * active shape opens the game menu in state 8888; otherwise the screen returns to the map.
    */
   public final void openMenu() {
      if(this.owner.world.activeFlags[this.owner.world.phase]) {
         XMain.addDebugInfo("intoGameMenu");
         this.switchTo(8888);
         XMain.addDebugInfo("aft intoGameMenu");
      } else {
         this.resetSoftKeysOnEntry = false;
         this.selectModeOnEntry = false;
         this.changeState(0);
      }
   }

   /**
    * Returns to the map with resetSoftKeysOnEntry and selectModeOnEntry cleared, so enterState does
    * not reset the soft keys or the select mode again.
    */
   public final void closeMenu() {
      this.resetSoftKeysOnEntry = false;
      this.selectModeOnEntry = false;
      this.changeState(0);
   }

   /**
    * Switches the owner to its state 3 and then tells the play screen which menu state to show.
    */
   private void switchTo(int menuState) {
      this.owner.setState(3);
      XMain.addDebugInfo("gameMenu.setState");
      this.owner.playScreen.setState2(menuState);
   }

   private void drawShapes(Graphics graphics) {
      // Outside sequences, the first shape with a pending flag starts the unlock sequence.
      // centerCamera must run before setSubState(100), because the sub-state 100 tween targets
      // cameraX and cameraY. The -1 makes sure 100's entry actions run.
      if(this.state != 3) {
         for(int index = 0; index < this.owner.playScreen.shapeMap.length; ++index) {
            if(this.owner.world.pendingFlags[index]) {
               this.changeState(3);
               this.centerCamera(index);
               this.setSubState(-1);
               this.setSubState(100);
               this.selectedIndex = index;
               break;
            }
         }
      }

      for(int index = 0; index < this.owner.playScreen.shapeMap.length; ++index) {
         // Shapes 7 to 10 get a marker (group 4) only when unlocked. Every other shape gets its
         // own group-2 overlay (action = index) only while locked; unlocked ones draw nothing
         // here, though drawSparkle may mark them.
         if(this.owner.world.unlockedFlags[index]) {
            if(index == 8 || index == 9 || index == 10 || index == 7) {
               this.setAnimation(4, 0);
               FairiesGame.resources.paintSprite(graphics, 2, this, this.owner.currentFrame(2, this), this.offsetX + this.owner.playScreen.shapeMap[index][0] + this.panX, this.offsetY + this.owner.playScreen.shapeMap[index][1] + this.panY);
            }
         } else if(index != 8 && index != 9 && index != 10 && index != 7 && !this.owner.world.unlockedFlags[index]) {
            this.setAnimation(2, index);
            FairiesGame.resources.paintSprite(graphics, 2, this, 0, this.offsetX + this.owner.playScreen.shapeMap[index][0] + this.panX, this.offsetY + this.owner.playScreen.shapeMap[index][1] + this.panY);
         }

         // The hovered shape becomes the title subject only if it would be drawn, so locked shapes
         // 7 to 10 never take over the title.
         if(index == this.owner.world.phase && (this.owner.world.unlockedFlags[index] || index != 8 && index != 9 && index != 10 && index != 7)) {
            this.hoverIndex = index;
         }
      }

   }

   /**
    * Draws an item from the owner's menu at the shape's screen position. The item index is
    * frameCounter modulo levelScreen.spriteFrameCount(), so it cycles every frame.
    */
   private void drawIcon(Graphics graphics, int index) {
      this.owner.levelScreen.drawSprite(graphics, this.owner.frameCounter % this.owner.levelScreen.spriteFrameCount(), this.offsetX + this.owner.playScreen.shapeMap[index][0] + this.panX, this.offsetY + this.owner.playScreen.shapeMap[index][1] + this.panY);
   }

   /**
    * Picks the map top-left that puts the shape at the view center, limited so no area outside the
    * map shows. With a 240 view and a 600 map, shape x 300 gives left 180 and shape x 500 gives
    * 360. A map that fits keeps its current offset.
    */
   private void centerCamera(int index) {
      short shapeX = this.owner.playScreen.shapeMap[index][0];
      short shapeY = this.owner.playScreen.shapeMap[index][1];
      int left;
      if(this.owner.view.width >= this.owner.playScreen.worldMapWidth) {
         left = this.offsetX;
      } else if(shapeX < this.owner.view.width / 2) {
         left = 0;
      } else if(shapeX > this.owner.playScreen.worldMapWidth - this.owner.view.width / 2) {
         left = this.owner.playScreen.worldMapWidth - this.owner.view.width;
      } else {
         left = shapeX - this.owner.view.width / 2;
      }

      int top;
      if(this.owner.view.height >= this.owner.playScreen.worldMapHeight) {
         top = this.offsetY;
      } else if(shapeY < this.owner.view.height / 2) {
         top = 0;
      } else if(shapeY > this.owner.playScreen.worldMapHeight - this.owner.view.height / 2) {
         top = this.owner.playScreen.worldMapHeight - this.owner.view.height;
      } else {
         top = shapeY - this.owner.view.height / 2;
      }

      // Stored negated so it can be used as a target offset; the pan tweens aim panX at cameraX -
      // offsetX, making offsetX + panX equal cameraX.
      this.cameraX = -left;
      this.cameraY = -top;
   }

   /**
    * Marks the level unlocked and active, and sets one resetFlags entry through a fixed table:
    * 1→3, 2→0, 3→5, 4→4, 5→1, 6→2, 7→6, 8→7, 9→8, 10→9. Any other level falls to 5.
    */
   private void unlockLevel(int level) {
      this.owner.world.unlockedFlags[level] = true;
      this.owner.world.activeFlags[level] = true;
      int flagIndex;
      switch(level) {
      case 1:
         flagIndex = 3;
         break;
      case 2:
         flagIndex = 0;
         break;
      case 3:
      default:
         flagIndex = 5;
         break;
      case 4:
         flagIndex = 4;
         break;
      case 5:
         flagIndex = 1;
         break;
      case 6:
         flagIndex = 2;
         break;
      case 7:
         flagIndex = 6;
         break;
      case 8:
         flagIndex = 7;
         break;
      case 9:
         flagIndex = 8;
         break;
      case 10:
         flagIndex = 9;
      }

      this.owner.world.resetFlags[flagIndex] = true;
   }

   /**
    * The banner slides in whenever any shape is hovered and slides out when none is.
    */
   private void updateTextDirection() {
      if(this.owner.world.phase == -1) {
         this.textDir = 0;
      } else {
         this.textDir = 1;
      }

   }

   /**
    * Visits shapes 0 to 6 in turn, each for 10 frames. At frameCounter 137, 137 % 70 = 67 and 67 /
    * 10 = 6, so shape 6 is checked. Only unlocked shapes get the marker drawn.
    */
   private void drawSparkle(Graphics graphics) {
      int index = this.owner.frameCounter % 70 / 10;
      if(this.owner.world.unlockedFlags[index]) {
         this.setAnimation(4, 0);
         FairiesGame.resources.paintSprite(graphics, 2, this, this.owner.currentFrame(2, this), this.offsetX + this.owner.playScreen.shapeMap[index][0] + this.panX, this.offsetY + this.owner.playScreen.shapeMap[index][1] + this.panY);
      }

   }

   /**
    * Walking frames (actions 2 and 3) on ticks where a move key was held, standing frames (0 and
    * 1) otherwise; facing 2 picks the first of each pair. Clearing walkKeyHeld here means paint must
    * follow updateAnimation for walking to show.
    */
   private void drawPlayer(Graphics graphics) {
      if(this.walkKeyHeld) {
         if(this.phase == 2) {
            this.setAnimation(1, 2);
         } else {
            this.setAnimation(1, 3);
         }

         this.walkKeyHeld = false;
      } else if(this.phase == 2) {
         this.setAnimation(1, 0);
      } else {
         this.setAnimation(1, 1);
      }

      FairiesGame.resources.paintSprite(graphics, 2, this, this.owner.currentFrame(2, this), this.baseX + this.panX, this.baseY + this.panY);
   }

   /**
    * Draws the standing cursor frame at a caller-chosen position plus the pan shift.
    */
   public final void drawAt(Graphics graphics, int x, int y) {
      this.setAnimation(1, 1);
      FairiesGame.resources.paintSprite(graphics, 2, this, this.owner.currentFrame(2, this), x + this.panX, y + this.panY);
   }

   /**
    * A locked hovered shape shows playScreen.lockedTitle instead of its own name.
    */
   private void drawTitle(Graphics graphics) {
      String title = this.owner.playScreen.getPlaceName(this.hoverIndex);
      if(!this.owner.world.unlockedFlags[this.hoverIndex]) {
         title = this.owner.playScreen.lockedTitle;
      }

      if(this.textDir == 1) {
         // Moves at 150 pixels per second, truncated per tick. At 50 ms that is 7 pixels a tick,
         // so the full 57-pixel slide takes about 9 ticks.
         this.titleOffset = (int)(this.titleOffset + 150L * this.owner.interval / 1000L);
         if(this.titleOffset > 0) {
            this.titleOffset = 0;
         }
      } else {
         this.titleOffset = (int)(this.titleOffset - 150L * this.owner.interval / 1000L);
         if(this.titleOffset < -57) {
            this.titleOffset = -57;
         }
      }

      this.owner.playScreen.drawCenteredFrame(graphics, this.owner.view.centerX, this.titleOffset);
      // Text sits 12 pixels below the banner position. Text wider than the screen is split, and
      // the two lines sit half a glyph above and below that point.
      int textY = this.titleOffset + 12;
      if(BitmapFont.measureText(2, title) > XMain.getInstance().width) {
         String[] lines = GameScreen.breakStringTo(XMain.getInstance().width, title, 2);
         GraphicsUtil.drawText(graphics, lines[0], this.owner.view.centerX - BitmapFont.measureText(2, lines[0]) / 2, textY - BitmapFont.getGlyphAdvance(2) / 2, XMain.LEFT_TOP, 2);
         GraphicsUtil.drawText(graphics, lines[1], this.owner.view.centerX - BitmapFont.measureText(2, lines[1]) / 2, textY + BitmapFont.getGlyphAdvance(2) / 2, XMain.LEFT_TOP, 2);
      } else {
         GraphicsUtil.drawText(graphics, title, this.owner.view.centerX - BitmapFont.measureText(2, title) / 2, textY, XMain.LEFT_TOP, 2);
      }

   }

   /**
    * Paints the ending background. The first band is 96 tall with its top at centerY - 98; the
    * second is 92 tall with its top at centerY - 96. Both are centered on centerY - 50, which
    * leaves a 2-pixel edge of the first band showing above and below. endBanner must already
    * exist, and entering 356 and 357 makes sure it does.
    */
   private void drawEnd(Graphics graphics) {
      this.owner.paintBackground(graphics);
      this.owner.view.fillRect(graphics, 16777215, 0, this.owner.view.centerY - 50 - 48, this.owner.view.width, 96);
      this.owner.view.fillRect(graphics, 572, 0, this.owner.view.centerY - 50 - 46, this.owner.view.width, 92);
      // The end image is loaded once and cached on the play screen. Restarting from 357 sets it to
      // null so it is loaded again.
      if(this.owner.playScreen.endImage == null) {
         this.owner.playScreen.endImage = GraphicsUtil.loadImage("/End.png");
      }

      // The anchor is LEFT_TOP, so half the image size is subtracted to center the image on
      // (centerX, centerY - 50).
      graphics.drawImage(this.owner.playScreen.endImage, this.owner.view.centerX - this.owner.playScreen.endImage.getWidth() / 2, this.owner.view.centerY - 50 - this.owner.playScreen.endImage.getHeight() / 2, XMain.LEFT_TOP);
      this.endBanner.paintDefault(graphics, 20);
      XMain.isGameFinished = true;
   }

   private void createBanner() {
      // A 158-wide box at centerX - 79 is horizontally centered, and it starts 15 pixels below the
      // view center.
      this.endBanner = new ScrollableTextList(this.owner.view.centerX - 79, this.owner.view.centerY + 15, 158, 100, false);
   }

   /**
    * Repeated calls with the same value are ignored, so entry actions run once per change. Most
    * cases drop the old tween and build a Mover starting from the current position that the
    * matching updateAnimation case animates.
    */
   private void setSubState(int newSubState) {
      if(this.subState != newSubState) {
         this.subState = newSubState;
         switch(this.subState) {
         case 0:
            this.moving = false;
            // Each pan leg is built only when the map overflows the view on that axis. Otherwise
            // updateAnimation skips the leg and never touches the old tween.
            if(this.owner.playScreen.worldMapWidth > this.owner.view.width) {
               if(this.effect != null) {
                  this.effect = null;
               }

               this.effect = new Mover(this.owner, -(this.owner.playScreen.worldMapWidth - this.owner.view.width), 0, this.panX, this.panY, 50);
            }
            break;
         case 1:
            if(this.owner.playScreen.worldMapHeight > this.owner.view.height) {
               if(this.effect != null) {
                  this.effect = null;
               }

               this.effect = new Mover(this.owner, -(this.owner.playScreen.worldMapWidth - this.owner.view.width), -(this.owner.playScreen.worldMapHeight - this.owner.view.height), this.panX, this.panY, 50);
            }
            break;
         case 2:
            if(this.owner.playScreen.worldMapWidth > this.owner.view.width) {
               if(this.effect != null) {
                  this.effect = null;
               }

               this.effect = new Mover(this.owner, 0, -(this.owner.playScreen.worldMapHeight - this.owner.view.height), this.panX, this.panY, 50);
            }
            break;
         case 3:
            if(this.owner.playScreen.worldMapHeight > this.owner.view.height) {
               if(this.effect != null) {
                  this.effect = null;
               }

               this.effect = new Mover(this.owner, 0, 0, this.panX, this.panY, 50);
            }
            break;
         case 4:
            // The walk needs the pan shift back at zero, since the target is shape 0's unshifted
            // screen position. mapSpeed sets its speed, as it does for the cursor.
            this.moving = true;
            this.panX = 0;
            this.panY = 0;
            if(this.effect != null) {
               this.effect = null;
            }

            this.effect = new Mover(this.owner, this.offsetX + this.owner.playScreen.shapeMap[0][0], this.offsetY + this.owner.playScreen.shapeMap[0][1], this.baseX, this.baseY, this.owner.playScreen.mapSpeed);
            return;
         case 5:
            // Sub-states 5, 11, 16, 150, 205 and 353 load dialog records 0, 1, 2, 84, 128 and 83;
            // the dialog handling in handleInput then pages through them.
            this.owner.world.showDialogText(0);
            return;
         case 6:
            // Both slide edges start closed at the view center, and sub-states 6, 12 and 17 then
            // open them.
            this.slideTop = this.owner.view.centerY;
            this.slideBottom = this.owner.view.centerY;
            return;
         case 7:
            this.slideX = 0;
            this.slideY = this.owner.view.centerY;
            if(this.effect != null) {
               this.effect = null;
            }

            // Slides from the left edge to the view center at speed 200, faster than the 50 used
            // for the camera pans.
            this.effect = new Mover(this.owner, this.owner.view.centerX, this.owner.view.centerY, this.slideX, this.slideY, 200);
            return;
         case 8:
            this.blinkFrame = 0;
            return;
         case 9:
            if(this.effect != null) {
               this.effect = null;
            }

            this.effect = new Mover(this.owner, this.owner.view.width, this.owner.view.centerY, this.slideX, this.slideY, 200);
            return;
         case 11:
            this.owner.world.showDialogText(1);
            return;
         case 12:
            this.slideTop = this.owner.view.centerY;
            this.slideBottom = this.owner.view.centerY;
            return;
         case 15:
            this.moving = true;
            if(this.effect != null) {
               this.effect = null;
            }

            this.effect = new Mover(this.owner, this.owner.view.centerX, this.owner.view.centerY, this.baseX, this.baseY, this.owner.playScreen.mapSpeed);
            this.phase = 2;
            return;
         case 16:
            this.owner.world.showDialogText(2);
            return;
         case 17:
            this.slideTop = this.owner.view.centerY;
            this.slideBottom = this.owner.view.centerY;
            return;
         case 18:
            return;
         case 100:
            this.panX = 0;
            this.panY = 0;
            if(this.effect != null) {
               this.effect = null;
            }

            // Pans to the offsets centerCamera found for the selected shape, starting from no
            // shift.
            this.effect = new Mover(this.owner, this.cameraX - this.offsetX, this.cameraY - this.offsetY, this.panX, this.panY, 50);
            return;
         case 101:
            this.timer = 0;
            return;
         case 102:
            this.timer = 0;
            return;
         case 103:
            this.timer = 0;
            return;
         case 104:
            if(this.effect != null) {
               this.effect = null;
            }

            this.effect = new Mover(this.owner, 0, 0, this.panX, this.panY, 50);
            return;
         case 150:
            this.moving = false;
            this.owner.world.showDialogText(84);
            return;
         case 200:
            return;
         case 201:
            return;
         case 202:
            this.moving = false;
            return;
         case 203:
            return;
         case 204:
            return;
         case 205:
            this.owner.world.showDialogText(128);
            return;
         case 206:
            return;
         case 207:
            this.panX = 0;
            this.panY = 0;
            if(this.effect != null) {
               this.effect = null;
            }

            this.centerCamera(2);
            this.effect = new Mover(this.owner, this.cameraX - this.offsetX, this.cameraY - this.offsetY, this.panX, this.panY, 50);
            return;
         case 208:
            this.timer = 0;
            return;
         case 209:
            this.timer = 0;
            return;
         case 210:
            this.timer = 0;
            return;
         case 211:
            if(this.effect != null) {
               this.effect = null;
            }

            this.effect = new Mover(this.owner, 0, 0, this.panX, this.panY, 50);
            return;
         case 300:
            int targetX = 0;
            int targetY = 0;
            // Shape 0 is pulled toward the view middle only on an axis where it lies past the
            // halfway point; otherwise that axis returns to 0.
            if(this.owner.playScreen.shapeMap[0][0] > this.owner.view.width / 2) {
               targetX = this.owner.view.width / 2 - this.owner.playScreen.shapeMap[0][0];
            }

            if(this.owner.playScreen.shapeMap[0][1] > this.owner.view.height / 2) {
               targetY = this.owner.view.height / 2 - this.owner.playScreen.shapeMap[0][1];
            }

            this.effect = null;
            this.effect = new Mover(this.owner, targetX, targetY, this.panX, this.panY, 50);
            return;
         case 301:
            this.effect = null;
            this.effect = new Mover(this.owner, 0, 0, this.panX, this.panY, 50);
            return;
         case 350:
            this.moving = false;
            int endPanX = 0;
            int endPanY;
            // Subtracts the current offsets so that the pan, added to offsetX/offsetY, brings
            // shape 0 toward the view middle. On the vertical axis it otherwise cancels the offset
            // completely.
            if(this.owner.playScreen.shapeMap[0][0] > this.owner.view.width / 2) {
               endPanX = this.owner.view.width / 2 - this.owner.playScreen.shapeMap[0][0] - this.offsetX;
            }

            if(this.owner.playScreen.shapeMap[0][1] > this.owner.view.height / 2) {
               endPanY = this.owner.view.height / 2 - this.owner.playScreen.shapeMap[0][1] - this.offsetY;
            } else if(this.owner.playScreen.shapeMap[0][1] > this.owner.view.height / 2) {
               endPanY = this.owner.view.centerY - this.owner.playScreen.shapeMap[0][1] - this.offsetY;
            } else {
               endPanY = -this.offsetY;
            }

            this.effect = null;
            this.effect = new Mover(this.owner, endPanX, endPanY, this.panX, this.panY, 50);
            return;
         case 351:
            this.effect = null;
            // Walks the cursor to shape 0's screen position at cursor speed, with walking frames
            // turned on.
            this.effect = new Mover(this.owner, this.offsetX + this.owner.playScreen.shapeMap[0][0], this.offsetY + this.owner.playScreen.shapeMap[0][1], this.baseX, this.baseY, this.owner.playScreen.mapSpeed);
            this.moving = true;
            return;
         case 352:
            this.phase = 3;
            this.moving = false;
            return;
         case 353:
            this.owner.world.showDialogText(83);
            return;
         case 354:
            int exitX;
            // The exit point lies 25 pixels past the visible right edge, or past the map's right
            // edge when the map fits the view, and 40 pixels above the map top.
            if(this.owner.view.width < this.owner.playScreen.worldMapWidth) {
               exitX = this.owner.view.width - this.offsetX - this.panX + 25;
            } else {
               exitX = this.owner.playScreen.worldMapWidth + 25;
            }

            int exitY = -8 * this.spacing / 2;
            this.effect = null;
            this.effect = new Mover(this.owner, this.offsetX + exitX, this.offsetY + exitY, this.baseX, this.baseY, this.owner.playScreen.mapSpeed);
            return;
         case 355:
            // First end screen: background 6 plus a dialog box. It lasts one tick.
            this.owner.playScreen.setSelectMode(6);
            this.owner.playScreen.setSoftKeys(true, false, true, "", this.owner.playScreen.footer);
            return;
         case 356:
            this.owner.playScreen.initFadeBuffers();
            this.createBanner();
            // The banner is filled with the current dialog text, and the dialog box now shows
            // continueCaption.
            this.endBanner.setText(this.owner.playScreen.dialogText, 0, 2);
            this.owner.playScreen.setSelectMode(1);
            this.owner.playScreen.setSoftKeys(false, false, true, "", this.owner.playScreen.continueCaption);
            return;
         case 357:
            // Releases sprites 49 and 50 (the map and its locked overlays, not drawn on the end
            // screen) and rebuilds the banner for the final screen. With sound on it starts
            // track 3.
            FairiesGame.resources.releaseSprite(49);
            FairiesGame.resources.releaseSprite(50);
            this.createBanner();
            this.endBanner.setText(this.owner.playScreen.dialogText, 0, 2);
            if(this.owner.view.soundEnabled) {
               this.owner.startMusic(3);
            }
         }
      }

   }

   /**
    * Returns true only when the text was too wide and has been drawn as two lines. With glyph
    * advance 12 and centerY 160, the lines start at y 148 and 160.
    */
   private boolean drawWrappedText(Graphics graphics, String text) {
      if(BitmapFont.measureText(2, text) > XMain.getInstance().width) {
         String[] lines = this.owner.playScreen.breakString(text);
         GraphicsUtil.drawText(graphics, lines[0], this.owner.view.centerX - BitmapFont.measureText(2, lines[0]) / 2, this.owner.view.centerY - BitmapFont.getGlyphAdvance(2) / 2 - BitmapFont.getGlyphAdvance(2) / 2, XMain.LEFT_TOP, 2);
         GraphicsUtil.drawText(graphics, lines[1], this.owner.view.centerX - BitmapFont.measureText(2, lines[1]) / 2, this.owner.view.centerY - BitmapFont.getGlyphAdvance(2) / 2 + BitmapFont.getGlyphAdvance(2) / 2, XMain.LEFT_TOP, 2);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Draws two line bands meeting at the view center: the upper one from slideTop down to
    * centerY, the lower one from centerY to slideBottom. The two constant triples are passed in
    * swapped order, so the lower band mirrors the upper.
    */
   private void drawSlide(Graphics graphics) {
      this.owner.view.drawInterpolatedLines(graphics, 51, 8, 106, 119, 47, 198, this.slideTop, this.owner.view.centerY);
      this.owner.view.drawInterpolatedLines(graphics, 119, 47, 198, 51, 8, 106, this.owner.view.centerY, this.slideBottom);
   }
}
