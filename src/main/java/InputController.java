/*
 * Runs a table-driven event system that opens dialogs and updates progress flags according to the
 * current menu or title screen. checkEvents works out which screen-based event is active, builds
 * two boolean condition tables from the current state, and hands the first row that is fully true
 * to applyEvent or applyFallbackEvent. Each event runs in two passes: the first call opens a
 * dialog and skips side effects, and the second call, reached through handleInput or
 * handleStateChange, closes the dialog, applies the flag changes, and lets finishEvent move the
 * screen on. Record lookups read a short table loaded by buildTables, and saveState and saveFlags
 * pack the mutable state into flat arrays.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Owns the event, dialog and progress state for one FairiesGame context. The array sizes chosen in
 * reset feed directly into the layouts written by saveState and saveFlags, so resizing one array
 * shifts every later offset there.
 */
public final class InputController {
    /**
     * Screen-derived event code set by checkEvents: 0 and 1 for title screens 1 and 2, 2 and 3 for
     * menu screens 39 and 40, and -1 when no screen applies or events are paused.
     */
    private int currentEvent;
    /**
     * Dialog text of the open dialog, or the noDialogText sentinel when no dialog is open; every
     * side-effect helper checks this to decide whether it runs.
     */
    private String[] openDialogText;
    private FairiesGame context;
    /**
     * Sentinel that isDialogOpen compares by reference, because array equals is identity; a
     * different array with the same content would count as an open dialog.
     */
    private String[] noDialogText;
    /**
     * Primary condition rows, rebuilt on every checkEvents pass; if row i is all true, it selects
     * eventId i.
     */
    private boolean[][] eventConditions;
    /**
     * Second-priority condition rows, consulted only when no eventConditions row matched; row i
     * selects fallbackEventId i.
     */
    private boolean[][] fallbackConditions;
    /**
     * For each group and scene, the number of records that share that group and scene; filled by
     * buildTables.
     */
    public int[][] stageCounts;
    /**
     * Write cursor for saveState, reset to 0 on each call.
     */
    private int writeIndex;
    /**
     * Write cursor for saveFlags, reset to 0 on each call.
     */
    private int flagWriteIndex;
    int timer;
    int delay;
    /**
     * Compared with column 1 of a record in findCurrentRecord and used as the slot index in
     * isFinalHit.
     */
    public int sceneIndex;
    /**
     * Compared with column 2 of a record in findCurrentRecord and checked against the slot size in
     * isFinalHit.
     */
    public int hitCount;
    /**
     * Raw phase. phaseOpen, unlockedFlags and activeFlags use it directly as an index, while
     * sceneIndexes goes through getMappedPhase.
     */
    public int phase;
    public int toolPower;
    public int energy;
    public int level;
    public int dialogTextId;
    /**
     * Index of the matched eventConditions row, or -1. While this or fallbackEventId is set,
     * checkEvents starts no new event.
     */
    public int eventId;
    /**
     * Index of the matched fallbackConditions row, or -1; otherwise the same rules as eventId.
     */
    public int fallbackEventId;
    /**
     * Per-group scene reached, which the condition helpers read through the phase mappings.
     */
    public int[] sceneIndexes;
    /**
     * The stage (hitCount) each group was left at, kept as sceneIndexes keeps its scene.
     */
    public int[] hitCounts;
    /**
     * Number of scene slots per group: one more than the highest scene number found in records, or
     * 0 for a group with no rows.
     */
    public int[] sceneCounts;
    public int[] houseItemResources;
    public int[] resourceStock;
    public boolean typeOneCreatureMet;
    public boolean typeZeroCreatureMet;
    public boolean mapIntroDue;
    public boolean firstTutorialDue;
    public boolean secondTutorialDue;
    public boolean thirdTutorialDue;
    public boolean houseTutorialDue;
    public boolean isLocked;
    public boolean isBlocked;
    public boolean isReady;
    public boolean[] houseItemsBuilt;
    public boolean[] houseItemsOffered;
    /**
     * True until completePhase runs for that phase; isPhaseOpen and isPhaseClosed read it.
     */
    public boolean[] phaseOpen;
    /**
     * Set by unlockItem when the item is not yet unlocked.
     */
    public boolean[] pendingFlags;
    /**
     * Set by unlockItem for an item that is already unlocked and cleared by clearItem; item 0
     * starts active.
     */
    public boolean[] activeFlags;
    public boolean[] groupFinished;
    /**
     * Item 0 starts unlocked; clearItem locks items 7 to 10 again.
     */
    public boolean[] unlockedFlags;
    public boolean[] seenFlags;
    /**
     * For n in 7 to 10, clearItem clears index n-1 when it locks item n.
     */
    public boolean[] resetFlags;
    public boolean[] extrasUnlocked;
    /**
     * Rows of short table 11. Column 0 is a group, column 1 a scene, column 2 a hit count and
     * column 3 the id that findRecordIndex searches.
     */
    public short[][] records;

    /**
     * Sets only the cursors, timers and sentinel; context and all state arrays stay null until
     * they are assigned.
     */
    public InputController() {
        this.writeIndex = 0;
        this.flagWriteIndex = 0;
        this.timer = 0;
        this.delay = 0;
        this.noDialogText = new String[]{""};
    }

    /**
     * Binds the game context and runs reset, so every state array exists before checkEvents or the
     * save methods read it.
     */
    public InputController(FairiesGame game) {
        this.writeIndex = 0;
        this.flagWriteIndex = 0;
        this.timer = 0;
        this.delay = 0;
        this.noDialogText = new String[]{""};
        this.context = game;
        this.reset();
    }

    public final void buildTables() {
        // Loading sequence for table 11: mark it as needed, reload, take the array, then release
        // the table entry; records keeps the returned array.
        SpriteData.getInstance().markShortTableNeeded(11);
        SpriteData.getInstance().reloadNeeded();
        this.records = SpriteData.getInstance().getShortTable(11);
        SpriteData.getInstance().releaseShortTable(11);
        // Each of the 11 group maxima starts at -1, so a group with no rows ends at 0 slots after
        // the increment below.
        this.sceneCounts = new int[11];

        int i;
        for(i = 0; i < this.sceneCounts.length; ++i) {
            this.sceneCounts[i] = -1;
        }

        for(i = 0; i < this.records.length; ++i) {
            if (this.records[i] != null) {
                // Keeps the larger of the running maximum and column 1 for the row's group; column
                // 0 must lie in 0 to 10 to index sceneCounts. Example: rows for group 2 with column
                // 1 values 0, 1 and 3 leave sceneCounts[2] at 3.
                this.sceneCounts[this.records[i][0]] = this.sceneCounts[this.records[i][0]] >= this.records[i][1] ? this.sceneCounts[this.records[i][0]] : this.records[i][1];
            }
        }

        for(i = 0; i < this.sceneCounts.length; ++i) {
            // Turns the highest scene number into a slot count, so the maximum of 3 in the example
            // above becomes 4.
            ++this.sceneCounts[i];
        }

        this.stageCounts = new int[11][];

        for(i = 0; i < this.stageCounts.length; ++i) {
            // Counts, for each slot, the rows with this group and scene. With scenes 0, 1 and 3
            // occurring once each, group 2 gets {1, 1, 0, 1}. Every slot rescans all rows, so the
            // cost is groups times slots times rows.
            int[] rowsPerScene = new int[this.sceneCounts[i]];

            for(int scene = 0; scene < rowsPerScene.length; ++scene) {
                for(int row = 0; row < this.records.length; ++row) {
                    if (this.records[row] != null && this.records[row][0] == i && this.records[row][1] == scene) {
                        ++rowsPerScene[scene];
                    }
                }
            }

            this.stageCounts[i] = rowsPerScene;
        }

    }

    /**
     * Restores the starting state: no event, no open dialog, all three field tutorials due, zero
     * tool power, and fresh arrays. Item 0 starts unlocked and active, every phase starts open in
     * phaseOpen, and seenFlags[2] starts true.
     */
    public final void reset() {
        this.eventId = -1;
        this.currentEvent = -1;
        this.fallbackEventId = -1;
        // Restores the sentinel, so isDialogOpen is false after a reset and the first
        // toggleDialog call opens a dialog.
        this.openDialogText = this.noDialogText;
        this.thirdTutorialDue = this.secondTutorialDue = this.firstTutorialDue = true;
        this.mapIntroDue = true;
        this.typeZeroCreatureMet = this.typeOneCreatureMet = false;
        this.isReady = false;
        this.isBlocked = false;
        this.isLocked = true;
        this.houseTutorialDue = true;
        this.toolPower = 0;
        this.sceneIndex = 0;
        this.hitCount = 0;
        this.houseItemsBuilt = null;
        this.houseItemsBuilt = new boolean[8];

        int i;
        for(i = 0; i < this.houseItemsBuilt.length; ++i) {
            this.houseItemsBuilt[i] = false;
        }

        this.houseItemsOffered = null;
        this.houseItemsOffered = new boolean[8];

        for(i = 0; i < this.houseItemsOffered.length; ++i) {
            this.houseItemsOffered[i] = false;
        }

        this.houseItemsOffered[0] = this.houseItemsBuilt[0] = false;
        this.houseItemResources = null;
        this.houseItemResources = new int[18];

        for(i = 0; i < this.houseItemResources.length; ++i) {
            this.houseItemResources[i] = 0;
        }

        this.unlockedFlags = null;
        this.unlockedFlags = new boolean[11];

        for(i = 0; i < this.unlockedFlags.length; ++i) {
            this.unlockedFlags[i] = false;
        }

        this.unlockedFlags[0] = true;
        this.groupFinished = null;
        this.groupFinished = new boolean[11];

        for(i = 0; i < this.groupFinished.length; ++i) {
            this.groupFinished[i] = false;
        }

        this.phaseOpen = null;
        this.phaseOpen = new boolean[11];

        for(i = 0; i < this.phaseOpen.length; ++i) {
            // Every phase starts open; completePhase later sets its entry to false.
            this.phaseOpen[i] = true;
        }

        this.pendingFlags = null;
        this.pendingFlags = new boolean[11];

        for(i = 0; i < this.pendingFlags.length; ++i) {
            this.pendingFlags[i] = false;
        }

        this.activeFlags = null;
        this.activeFlags = new boolean[11];

        for(i = 0; i < this.activeFlags.length; ++i) {
            this.activeFlags[i] = false;
        }

        this.activeFlags[0] = true;
        this.extrasUnlocked = null;
        this.extrasUnlocked = new boolean[17];

        for(i = 0; i < this.extrasUnlocked.length; ++i) {
            this.extrasUnlocked[i] = false;
        }

        this.seenFlags = null;
        this.seenFlags = new boolean[11];

        for(i = 0; i < this.seenFlags.length; ++i) {
            this.seenFlags[i] = false;
        }

        this.seenFlags[2] = true;
        this.unlockedFlags[7] = false;
        this.unlockedFlags[8] = false;
        this.unlockedFlags[9] = false;
        this.unlockedFlags[10] = false;
        this.sceneIndexes = null;
        this.sceneIndexes = new int[11];

        for(i = 0; i < this.sceneIndexes.length; ++i) {
            this.sceneIndexes[i] = 0;
        }

        this.hitCounts = new int[11];
        // Rebuilds resourceStock as 18 zeros; saveState writes this array right after sceneIndexes.
        this.resetResourceStock();
        this.resetFlags = null;
        this.resetFlags = new boolean[11];

        for(i = 0; i < this.resetFlags.length; ++i) {
            this.resetFlags[i] = false;
        }

    }

    /**
     * Linear search of column 3 for the given id. When nothing matches, it returns row 0, so every
     * getter built on it returns row 0's data for an unknown id.
     */
    private int findRecordIndex(int id) {
        for(int row = 0; row < this.records.length; ++row) {
            if (this.records[row][3] == id) {
                return row;
            }
        }

        return 0;
    }

    public final boolean hasTimedEvent(int id) {
        // True when column 5 of the row with this id is 1.
        return this.records[this.findRecordIndex(id)][5] == 1;
    }

    public final boolean isChallengeLevel(int id) {
        // True when column 10 of the row with this id is 1.
        return this.records[this.findRecordIndex(id)][10] == 1;
    }

    /**
     * Passes each loop index from 0 to records.length-1 to isChallengeLevel, which treats that
     * index as a record id in column 3.
     */
    public final int countChallengeLevels() {
        int total = 0;

        for(int id = 0; id < this.records.length; ++id) {
            if (this.isChallengeLevel(id)) {
                ++total;
            }
        }

        return total;
    }

    /**
     * Maps column 6 of the record: 1 gives 0, 0 gives 1, and any other value gives -1. For
     * example, a stored 2 yields -1.
     */
    public final int getCreatureType(int id) {
        if (this.records[this.findRecordIndex(id)][6] == 1) {
            return 0;
        } else {
            return this.records[this.findRecordIndex(id)][6] == 0 ? 1 : -1;
        }
    }

    /**
     * Same mapping as getCreatureType, but the argument is a row position, so no id search takes
     * place.
     */
    public final int getCreatureTypeAt(int row) {
        if (this.records[row][6] == 1) {
            return 0;
        } else {
            return this.records[row][6] == 0 ? 1 : -1;
        }
    }

    public final int getMaxSpawns(int id) {
        // Product of columns 7 and 8; stored values of 3 and 4 give 12. Both factors are shorts,
        // so the product fits in an int.
        return this.records[this.findRecordIndex(id)][7] * this.records[this.findRecordIndex(id)][8];
    }

    public final int getLevelResource(int id) {
        return this.records[this.findRecordIndex(id)][9];
    }

    /**
     * Finds the first row whose columns 0, 1 and 2 equal the mapped phase, sceneIndex and
     * hitCount, and returns that row's column 3 id. Without a match it returns the id of row 0, so
     * callers cannot tell a miss from a match on row 0.
     */
    public final int findCurrentRecord() {
        int match = 0;

        for(int row = 0; row < this.records.length; ++row) {
            if (this.records[row][0] == this.getMappedPhase() && this.records[row][1] == this.sceneIndex && this.records[row][2] == this.hitCount) {
                match = row;
                break;
            }
        }

        return this.records[match][3];
    }

    public final int getRecordDelay(int id) {
        // Column 4 of the row with this id.
        return this.records[this.findRecordIndex(id)][4];
    }

    /**
     * Same triple match with explicit arguments, but it returns the row position instead of the
     * id; on no match it also returns 0.
     */
    public final int findRecord(int group, int scene, int stage) {
        for(int row = 0; row < this.records.length; ++row) {
            if (this.records[row][0] == group && this.records[row][1] == scene && this.records[row][2] == stage) {
                return row;
            }
        }

        return 0;
    }

    /**
     * Maps the raw phase to a record group. Phase 3 and any out-of-range value share group 0.
     * Phase 5 uses group 5 only when groupFinished[3] is set, otherwise group 3; so phase 5 with
     * that flag clear makes isCounterEqual read sceneIndexes[3].
     */
    public final int getMappedPhase() {
        switch(this.phase) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
            default:
                return 0;
            case 4:
                return 4;
            case 5:
                return this.groupFinished[3] ? 5 : 3;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            case 9:
                return 9;
            case 10:
                return 10;
        }
    }

    /**
     * Same mapping for an explicit phase, except that 3 and out-of-range values go to group 2
     * instead of 0. The condition helpers that take a phase argument use this version.
     */
    public final int mapPhaseOf(int rawPhase) {
        switch(rawPhase) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
            default:
                return 2;
            case 4:
                return 4;
            case 5:
                return this.groupFinished[3] ? 5 : 3;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            case 9:
                return 9;
            case 10:
                return 10;
        }
    }

    /**
     * Reference comparison with the sentinel, true only while toggleDialog has stored a dialog text
     * array.
     */
    public final boolean isDialogOpen() {
        return !this.openDialogText.equals(this.noDialogText);
    }

    public final void clearDialogText() {
        this.openDialogText = this.noDialogText;
    }

    /**
     * Replaces resourceStock with a new array of 18 zeros. The old array is dropped rather than
     * cleared, so any other holder of it keeps the old values.
     */
    public final void resetResourceStock() {
        if (this.resourceStock != null) {
            this.resourceStock = null;
        }

        this.resourceStock = new int[18];

        for(int i = 0; i < this.resourceStock.length; ++i) {
            this.resourceStock[i] = 0;
        }

    }

    /**
     * First derives currentEvent from the active screen. Then, if no event is already running, it
     * evaluates both condition tables and starts the first row that matches.
     */
    public final void checkEvents() {
        // While eventsPaused is set on the play screen, no event code is produced, and that also
        // clears any running ids below.
        if (!this.context.playScreen.eventsPaused) {
            findEvent: {
                // State 1 uses menu screens 39 and 40, and state 2 uses title screens 1 and 2;
                // every other combination falls through to the -1 assignment after the switch.
                switch(this.context.state) {
                    case 1:
                        switch(this.context.levelScreen.currentState) {
                            case 39:
                                this.currentEvent = 2;
                                break findEvent;
                            case 40:
                                this.currentEvent = 3;
                                break findEvent;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch(this.context.mapScreen.state) {
                            case 1:
                                this.currentEvent = 0;
                                break findEvent;
                            case 2:
                                this.currentEvent = 1;
                                break findEvent;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }

                // no screen that raises events is active
                this.currentEvent = -1;
            }
        } else {
            this.currentEvent = -1;
        }

        // With no event code, both ids are cleared, so handleInput ignores keys until an event
        // starts.
        if (this.currentEvent == -1) {
            this.eventId = -1;
            this.fallbackEventId = -1;
        } else {
            // Only one event runs at a time: while either id is set, no row is evaluated until
            // toggleDialog or finishEvent clears the ids.
            if (this.eventId != -1 || this.fallbackEventId != -1) {
                return;
            }

            if (this.eventConditions != null) {
                this.eventConditions = null;
            }

            // Each row is a conjunction evaluated eagerly from the current state, which is why the
            // tables are rebuilt on every call. A row's position is the eventId passed to
            // applyEvent, so inserting or reordering rows changes which case runs and which row
            // wins when several are true. For example, row 5 fires when currentEvent is 0, phase
            // is 2 and the mapped counter equals 2, and applyEvent case 5 then opens dialog text 8.
            this.eventConditions = new boolean[][]{new boolean[]{this.isCurrentEvent(0), this.isPhase(2), this.isCounterEqual(0), this.fieldTutorialsDone(), this.toolPower < this.context.playScreen.secondToolCost}, new boolean[]{this.isCurrentEvent(3), this.isPhase(0), this.isToolPowerFull(), this.isCounterAbove(2, 0)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(0), this.isCounterEqual(0), this.isToolPowerFull()}, new boolean[]{this.isCurrentEvent(0), this.isPhase(0), this.isCounterEqual(0), this.toolPower < 100, this.isCounterAbove(2, 0)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(2), this.isCounterEqual(0), this.fieldTutorialsDone(), this.hasSecondToolPower()}, new boolean[]{this.isCurrentEvent(0), this.isPhase(2), this.isCounterEqual(2)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(2), this.isCounterEqual(3)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(2), this.isCounterEqual(4), this.isCounterAbove(5, 2), this.isGroupThreeUnfinished()}, new boolean[]{this.isCurrentEvent(0), this.isPhase(6), this.isCounterEqual(0), this.isHouseItemNotBuilt(1), this.isPhaseOpen()}, new boolean[]{this.isCurrentEvent(0), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(0)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(0), this.isHitCountEqual(0)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(6), this.isCounterEqual(0), this.houseItemsBuilt[1]}, new boolean[]{this.isCurrentEvent(0), this.isPhase(6), this.isCounterEqual(0), this.isHouseItemNotBuilt(1)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(6), this.isCounterEqual(4), this.isHitCountEqual(4)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(1), this.isCounterAbove(6, 3), this.typeOneCreatureMet}, new boolean[]{this.isCurrentEvent(3), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(1), this.isHitCountEqual(0)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(2)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(9), this.houseItemsBuilt[5]}, new boolean[]{this.isCurrentEvent(0), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(3), this.isCounterAbove(1, 2), this.typeZeroCreatureMet}, new boolean[]{this.isCurrentEvent(3), this.isPhase(2), this.isGroupThreeUnfinished(), this.isCounterEqual(4), this.isHitCountEqual(4)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(6), this.isCounterEqual(4), this.isHouseItemNotBuilt(2), this.typeOneCreatureMet}, new boolean[]{this.isCurrentEvent(0), this.isPhase(6), this.isCounterEqual(4), this.houseItemsBuilt[2]}, new boolean[]{this.isCurrentEvent(1), this.isPhase(0), this.hasSecondToolPower(), this.isGroupTwoAtFirstScene(2, 0)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(1), this.isCounterEqual(3), this.isHouseItemNotBuilt(3), this.typeZeroCreatureMet}, new boolean[]{this.isCurrentEvent(0), this.isPhase(1), this.isCounterEqual(3), this.houseItemsBuilt[3]}, new boolean[]{this.isCurrentEvent(3), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(2)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(3), this.isHitCountEqual(0)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(5), this.unlockedFlags[4] && !this.activeFlags[4]}, new boolean[]{this.isCurrentEvent(3), this.isPhase(7), this.isCounterEqual(0), this.isHitCountEqual(0)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(7), this.isCounterEqual(1), this.isHitCountEqual(0)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(7), this.isCounterEqual(2), this.isHitCountEqual(0)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(7), this.isCounterEqual(0)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(1), this.isCounterEqual(3), this.isHitCountEqual(4)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(4), this.isPhaseClosed(), this.isCounterEqual(0), this.isHouseItemNotBuilt(4)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(4), this.isCounterEqual(0), this.houseItemsBuilt[4]}, new boolean[]{this.isCurrentEvent(3), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(4), this.isHitCountEqual(0)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(5), this.isHitCountEqual(0)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(6)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(6), this.isHitCountEqual(0)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(1), this.isCounterEqual(4), this.isCounterAbove(5, 6), this.isGroupThreeUnfinished()}, new boolean[]{this.isCurrentEvent(3), this.isPhase(1), this.isCounterEqual(4), this.isHitCountEqual(4)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(4)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(4), this.isCounterEqual(3), this.isHitCountEqual(5)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(7), this.isCounterAbove(4, 3)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(7), this.isHitCountEqual(0)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(8)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(8), this.isHitCountEqual(0)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(8), this.isCounterEqual(0)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(8), this.isCounterEqual(0), this.isHitCountEqual(0)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(8), this.isCounterEqual(1)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(8), this.isCounterEqual(1), this.isHitCountEqual(0)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(8), this.isCounterEqual(2)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(8), this.isCounterEqual(2), this.isHitCountEqual(0)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(8), this.isCounterEqual(3)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(8), this.isCounterEqual(3), this.isHitCountEqual(0)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(5), this.isCounterEqual(0), this.houseItemsBuilt[5], this.isHouseItemNotBuilt(6)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(9), this.isHitCountEqual(0)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(4), this.isCounterEqual(4), this.groupFinished[3]}, new boolean[]{this.isCurrentEvent(0), this.isPhase(5), this.isCounterEqual(0), this.houseItemsBuilt[6]}, new boolean[]{this.isCurrentEvent(0), this.isPhase(5), this.isCounterEqual(9), this.isHouseItemNotBuilt(6), this.isHouseItemNotBuilt(5), this.isCounterAbove(5, 8), this.isGroupThreeUnfinished()}, new boolean[]{this.isCurrentEvent(3), this.isPhase(5), this.isCounterEqual(1), this.isHitCountEqual(4)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(5), this.isCounterEqual(2), this.isHitCountEqual(4)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(5), this.isCounterEqual(3), this.isHitCountEqual(5)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(10), this.isCounterEqual(0), this.isHitCountEqual(0)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(9), this.isCounterEqual(0), this.isHitCountEqual(0)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(10), this.isCounterEqual(0)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(9), this.isCounterEqual(0)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(7), this.isCounterEqual(1)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(7), this.isCounterEqual(2)}, new boolean[]{this.isCurrentEvent(3), this.isPhase(2), this.isCounterEqual(3), this.isHitCountEqual(4)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(2), this.isCounterAbove(5, 1)}, new boolean[]{this.isCurrentEvent(1), this.isPhase(6), this.isCounterEqual(4), this.typeOneCreatureMet, this.isHouseItemNotBuilt(2)}, new boolean[]{this.isCurrentEvent(1), this.isPhase(1), this.isCounterEqual(3), this.typeZeroCreatureMet, this.isHouseItemNotBuilt(3)}, new boolean[]{this.isCurrentEvent(1), this.isPhase(3), this.houseItemsBuilt[7]}, new boolean[]{this.isCurrentEvent(3), this.isPhase(4), this.isCounterEqual(4), this.isHitCountEqual(5)}, new boolean[]{this.isCurrentEvent(3), this.isCurrentPhase(5), this.isCounterEqual(4), this.isHitCountEqual(5)}, new boolean[]{this.isCurrentEvent(0), this.isPhase(5), this.isCounterEqual(9), this.isHouseItemNotBuilt(6), this.isCounterAbove(4, 4), this.isGroupThreeUnfinished()}, new boolean[]{this.isCurrentEvent(3), this.isPhase(5), this.isCounterEqual(4), this.isHitCountEqual(5)}, new boolean[]{this.isCurrentEvent(2), this.isPhase(2), this.isCounterEqual(0), this.isHitCountEqual(2), this.fieldTutorialsDone()}, new boolean[]{this.isCurrentEvent(3), this.isPhase(0), this.isToolPowerFull(), this.isGroupTwoAtFirstScene(2, 0)}, new boolean[]{this.isCurrentEvent(0), this.isCurrentPhase(3), this.isCounterEqual(1), !this.typeOneCreatureMet}, new boolean[]{this.isCurrentEvent(0), this.isCurrentPhase(3), this.isCounterEqual(3), !this.typeZeroCreatureMet}, new boolean[]{this.isCurrentEvent(0), this.isPhase(5), this.isGroupThreeUnfinished(), this.isCounterEqual(5), !this.unlockedFlags[4]}};
            this.fallbackConditions = null;
            // Fallback rows built by the same rules; a row's position is the fallbackEventId
            // handled by applyFallbackEvent. Many rows pair isPhaseOpen or isPhaseClosed with
            // isPhaseCompleted, so the same phase matches different rows before and after
            // completePhase runs.
            this.fallbackConditions = new boolean[][]{{this.isCurrentEvent(0), this.isPhase(0), this.isPhaseOpen(), this.isPhaseCompleted()}, {this.isCurrentEvent(0), this.isPhase(0), this.isPhaseClosed(), this.isPhaseCompleted()}, {this.isCurrentEvent(0), this.isPhase(0), this.isGroupFinished(0)}, {this.isCurrentEvent(0), this.isPhase(0), this.isPhaseIncomplete()}, {this.isCurrentEvent(3), this.isPhase(0), this.isFinalHit()}, {this.isCurrentEvent(0), this.isPhase(2), this.isGroupFinished(2)}, {this.isCurrentEvent(0), this.isPhase(2), this.isPhaseOpen(), this.isPhaseCompleted()}, {this.isCurrentEvent(0), this.isPhase(2), this.isPhaseClosed(), this.isPhaseCompleted()}, {this.isCurrentEvent(0), this.isPhase(2), this.isPhaseIncomplete()}, {this.isCurrentEvent(3), this.isPhase(2), this.isFinalHit()}, {this.isCurrentEvent(0), this.isPhase(6), this.isGroupFinished(6)}, {this.isCurrentEvent(0), this.isPhase(6), this.isPhaseOpen(), this.isPhaseCompleted()}, {this.isCurrentEvent(0), this.isPhase(6), this.isPhaseClosed(), this.isPhaseCompleted()}, {this.isCurrentEvent(0), this.isPhase(6), this.isPhaseIncomplete()}, {this.isCurrentEvent(3), this.isPhase(6), this.isFinalHit()}, {this.isCurrentEvent(0), this.isPhase(5), this.isPhaseClosed(), this.isPhaseCompleted()}, {this.isCurrentEvent(0), this.isPhase(1), this.isGroupFinished(1)}, {this.isCurrentEvent(0), this.isPhase(1), this.isPhaseOpen(), this.isPhaseCompleted()}, {this.isCurrentEvent(0), this.isPhase(1), this.isPhaseClosed(), this.isPhaseCompleted()}, {this.isCurrentEvent(0), this.isPhase(1), this.isPhaseIncomplete()}, {this.isCurrentEvent(3), this.isPhase(1), this.isFinalHit()}, {this.isCurrentEvent(0), this.isPhase(4), this.isGroupFinished(4)}, {this.isCurrentEvent(0), this.isPhase(4), this.isPhaseOpen(), this.isPhaseCompleted()}, {this.isCurrentEvent(0), this.isPhase(4), this.isPhaseClosed(), this.isPhaseCompleted()}, {this.isCurrentEvent(0), this.isPhase(4), this.isPhaseIncomplete()}, {this.isCurrentEvent(3), this.isPhase(4), this.isFinalHit()}, {this.isCurrentEvent(3), this.isPhase(5), this.isFinalHit()}, {this.isCurrentEvent(0), this.isPhase(5), this.isGroupThreeUnfinished(), this.isPhaseIncomplete()}};
            XMain.addDebugInfo("GameLogic::checkEvent");

            int row;
            boolean allTrue;
            // The first row whose entries are all true wins, so earlier rows take priority over
            // later ones.
            for(row = 0; row < this.eventConditions.length; ++row) {
                allTrue = true;

                for(int column = 0; column < this.eventConditions[row].length; ++column) {
                    if (!this.eventConditions[row][column]) {
                        allTrue = false;
                        break;
                    }
                }

                // Starts the first pass of the event, which opens its dialog if it has one.
                if (allTrue) {
                    this.eventId = row;
                    XMain.addDebugInfo("EventID: " + this.eventId);
                    this.applyEvent();
                    return;
                }
            }

            // Reached only when no primary row matched.
            for(row = 0; row < this.fallbackConditions.length; ++row) {
                if (this.isConditionMet(row)) {
                    this.fallbackEventId = row;
                    this.applyFallbackEvent();
                    return;
                }
            }

            // An active screen event matched no row, so finishEvent moves the screen on at once.
            this.fallbackEventId = -1;
            if (this.currentEvent != -1) {
                this.finishEvent();
            }

        }
    }

    /**
     * Drives the second pass of a running event from key presses. Down, fire, 5 and 8 turn the
     * dialog page; once the last page is shown, they re-run both appliers, so toggleDialog closes
     * the dialog, the guarded side effects apply, and the applier's finishEvent advances the
     * screen. Other keys, and any key while no dialog is open, do nothing.
     */
    public final void handleInput() {
        if (this.eventId != -1 || this.fallbackEventId != -1) {
            switch(this.context.inputPressed) {
                case XMain.INPUT_DOWN:
                case XMain.INPUT_FIRE:
                case XMain.INPUT_NUM5:
                case XMain.INPUT_NUM8:
                    if (this.isDialogOpen()) {
                        if (this.context.playScreen.isTextDone()) {
                            this.applyEvent();
                            // After its second pass, applyEvent has set both ids to -1, so this
                            // call acts only for an event from the fallback table, and the reverse
                            // holds for applyEvent. The applier that ran has called finishEvent.
                            this.applyFallbackEvent();
                        } else {
                            this.context.playScreen.updateText();
                        }
                    }
                default:
            }
        }
    }

    /**
     * When the play screen reports a change in dialog state, runs the same second pass as a
     * confirm key; the appliers call finishEvent themselves once the dialog is closed.
     */
    public final void handleStateChange() {
        if (this.context.playScreen.dialogState != this.context.playScreen.lastDialogState) {
            this.applyEvent();
            this.applyFallbackEvent();
        }

    }

    /**
     * Draws the frame and then the text only while a dialog is open; the frame goes first so the
     * text sits on top of it.
     */
    public final void render(Graphics graphics) {
        if (this.isDialogOpen()) {
            this.context.playScreen.drawFrameBox(graphics);
            this.context.playScreen.drawTypewriter(graphics);
        }
    }

    /**
     * Runs the actions for eventId. On the first call, toggleDialog opens the dialog, and because a
     * dialog is then open, unlockItem, clearItem, offerHouseItem, endLoading and completePhase all
     * do nothing. On the second call, toggleDialog closes the dialog and sets both ids to -1, the
     * rest of the same case now runs, and finishEvent follows. Cases with no toggleDialog apply
     * their actions and finish in a single call.
     */
    private void applyEvent() {
        if (this.eventId != -1) {
            switch(this.eventId) {
                case 0:
                    // Example: the first pass only opens dialog text 5. The second pass closes it, then
                    // activates or queues item 0 and deactivates item 2.
                    this.toggleDialog(5);
                    this.unlockItem(0);
                    this.clearItem(2);
                    break;
                case 1:
                    this.toggleDialog(30);
                    this.endLoading();
                    break;
                case 2:
                    this.toggleDialog(30);
                    this.clearItem(0);
                    break;
                case 3:
                    this.toggleDialog(28);
                    this.unlockItem(0);
                    break;
                case 4:
                    this.toggleDialog(6);
                    this.unlockItem(2);
                    break;
                case 5:
                    this.toggleDialog(8);
                    break;
                case 6:
                    this.toggleDialog(9);
                    this.unlockItem(2);
                    break;
                case 7:
                    this.toggleDialog(10);
                    this.unlockItem(2);
                    break;
                case 8:
                    this.toggleDialog(33);
                    this.clearItem(6);
                    this.unlockItem(5);
                    // On the second pass this marks the current phase done, which turns
                    // isPhaseOpen false for later checks.
                    this.completePhase();
                    break;
                case 9:
                    this.toggleDialog(87);
                    this.completePhase();
                    break;
                case 10:
                    this.toggleDialog(88);
                    this.clearItem(5);
                    this.unlockItem(3);
                    this.offerHouseItem(1);
                    break;
                case 11:
                    this.toggleDialog(37);
                    this.unlockItem(6);
                    break;
                case 12:
                    this.toggleDialog(38);
                    break;
                case 13:
                    this.toggleDialog(43);
                    this.clearItem(6);
                    this.unlockItem(1);
                    break;
                case 14:
                    this.toggleDialog(89);
                    this.unlockItem(5);
                    break;
                case 15:
                    this.toggleDialog(90);
                    this.offerHouseItem(2);
                    this.clearItem(5);
                    break;
                case 16:
                    this.toggleDialog(91);
                    this.unlockItem(5);
                    break;
                case 17:
                    this.toggleDialog(105);
                    this.unlockItem(5);
                    break;
                case 18:
                    this.toggleDialog(93);
                    this.unlockItem(5);
                    break;
                case 19:
                    this.toggleDialog(25);
                    this.clearItem(2);
                    break;
                case 20:
                    this.toggleDialog(40);
                    this.clearItem(6);
                    break;
                case 21:
                    this.toggleDialog(39);
                    this.unlockItem(6);
                    break;
                case 22:
                    this.toggleDialog(125);
                    break;
                case 23:
                    this.toggleDialog(51);
                    this.clearItem(1);
                    this.unlockItem(5);
                    break;
                case 24:
                    this.toggleDialog(50);
                    this.unlockItem(1);
                    break;
                case 25:
                    this.toggleDialog(92);
                    this.clearItem(5);
                    this.unlockItem(2);
                    break;
                case 26:
                    this.toggleDialog(94);
                    this.offerHouseItem(3);
                    break;
                case 27:
                    this.toggleDialog(97);
                    this.unlockItem(5);
                    break;
                case 28:
                    this.toggleDialog(110);
                    break;
                case 29:
                    this.toggleDialog(112);
                    break;
                case 30:
                    this.toggleDialog(112);
                    this.clearItem(7);
                    break;
                case 31:
                    this.toggleDialog(109);
                    this.unlockItem(7);
                    break;
                case 32:
                    this.toggleDialog(56);
                    this.clearItem(1);
                    this.unlockItem(4);
                    break;
                case 33:
                    this.toggleDialog(65);
                    this.clearItem(4);
                    break;
                case 34:
                    this.toggleDialog(64);
                    this.unlockItem(4);
                    break;
                case 35:
                    this.toggleDialog(96);
                    this.unlockItem(7);
                    this.clearItem(5);
                    break;
                case 36:
                    this.toggleDialog(98);
                    this.unlockItem(5);
                    this.offerHouseItem(4);
                    break;
                case 37:
                    this.toggleDialog(99);
                    break;
                case 38:
                    this.toggleDialog(100);
                    this.unlockItem(1);
                    this.clearItem(5);
                    break;
                case 39:
                    this.toggleDialog(52);
                    this.unlockItem(1);
                    break;
                case 40:
                    this.toggleDialog(60);
                    this.clearItem(1);
                    break;
                case 41:
                    this.toggleDialog(95);
                    break;
                case 42:
                    this.toggleDialog(70);
                    this.unlockItem(5);
                    this.clearItem(4);
                    break;
                case 43:
                    this.toggleDialog(101);
                    this.unlockItem(5);
                    break;
                case 44:
                    this.toggleDialog(102);
                    this.offerHouseItem(5);
                    break;
                case 45:
                    this.toggleDialog(103);
                    break;
                case 46:
                    this.toggleDialog(104);
                    this.unlockItem(8);
                    this.clearItem(5);
                    break;
                case 47:
                    this.toggleDialog(113);
                    break;
                case 48:
                    this.toggleDialog(114);
                    break;
                case 49:
                    this.toggleDialog(115);
                    break;
                case 50:
                    this.toggleDialog(116);
                    break;
                case 51:
                    this.toggleDialog(115);
                    break;
                case 52:
                    this.toggleDialog(116);
                    break;
                case 53:
                    this.toggleDialog(115);
                    break;
                case 54:
                    this.toggleDialog(116);
                    this.clearItem(8);
                    break;
                case 55:
                    this.toggleDialog(74);
                    this.clearItem(5);
                    break;
                case 56:
                    this.toggleDialog(106);
                    this.clearItem(5);
                    this.unlockItem(4);
                    this.offerHouseItem(6);
                    break;
                case 57:
                    this.toggleDialog(66);
                    break;
                case 58:
                    this.toggleDialog(73);
                    this.unlockItem(5);
                    break;
                case 59:
                    this.toggleDialog(74);
                    break;
                case 60:
                    // Events 60, 61, 62 and 79 open no dialog, so their action applies on the
                    // first call and the event finishes immediately.
                    this.offerHouseItem(7);
                    break;
                case 61:
                    this.unlockItem(10);
                    break;
                case 62:
                    this.unlockItem(9);
                    break;
                case 63:
                    this.toggleDialog(120);
                    this.clearItem(10);
                    break;
                case 64:
                    this.toggleDialog(118);
                    this.clearItem(9);
                    break;
                case 65:
                    this.toggleDialog(119);
                    break;
                case 66:
                    this.toggleDialog(117);
                    break;
                case 67:
                    this.toggleDialog(111);
                    break;
                case 68:
                    this.toggleDialog(111);
                    break;
                case 69:
                    this.toggleDialog(16);
                    this.clearItem(2);
                    this.unlockItem(6);
                    break;
                case 70:
                    this.toggleDialog(91);
                    this.unlockItem(5);
                    break;
                case 71:
                    this.toggleDialog(123);
                    this.clearItem(6);
                    break;
                case 72:
                    this.toggleDialog(58);
                    this.clearItem(1);
                    break;
                case 73:
                    this.toggleDialog(84);
                    break;
                case 74:
                    this.toggleDialog(69);
                    this.clearItem(4);
                    break;
                case 75:
                // Event 75 and any unknown id change nothing; with no dialog opened, they end at
                // once in finishEvent.
                default:
                    break;
                case 76:
                    this.toggleDialog(74);
                    break;
                case 77:
                    this.toggleDialog(77);
                    break;
                case 78:
                    this.toggleDialog(129);
                    break;
                case 79:
                    this.endLoading();
                    break;
                case 80:
                    this.toggleDialog(108);
                    this.clearItem(5);
                    break;
                case 81:
                    this.toggleDialog(108);
                    this.clearItem(5);
                    break;
                case 82:
                    this.toggleDialog(108);
                    this.clearItem(5);
            }

            // Ends the event when no dialog is open after the case, either because none was
            // started or because toggleDialog has just closed one.
            if (!this.isDialogOpen()) {
                this.finishEvent();
            }

        }
    }

    /**
     * Counterpart of applyEvent for fallbackEventId rows, with the same two-pass behaviour:
     * toggleDialog opens the dialog first and the actions run when it closes.
     */
    private void applyFallbackEvent() {
        if (this.fallbackEventId != -1) {
            switch(this.fallbackEventId) {
                case 0:
                    this.toggleDialog(27);
                    this.completePhase();
                    break;
                case 1:
                    this.toggleDialog(28);
                    break;
                case 2:
                    // Rows 2 and 3 open no dialog: item 0 is cleared and the event ends on the
                    // first call.
                    this.clearItem(0);
                    break;
                case 3:
                    this.clearItem(0);
                    break;
                case 4:
                    this.toggleDialog(31);
                    break;
                case 5:
                    this.toggleDialog(15);
                    this.clearItem(2);
                    break;
                case 6:
                    this.toggleDialog(3);
                    this.completePhase();
                    break;
                case 7:
                    this.toggleDialog(4);
                    break;
                case 8:
                    this.toggleDialog(16);
                    break;
                case 9:
                    this.toggleDialog(11);
                    break;
                case 10:
                    this.toggleDialog(43);
                    this.clearItem(6);
                    break;
                case 11:
                    this.toggleDialog(33);
                    this.completePhase();
                    break;
                case 12:
                    this.toggleDialog(34);
                    break;
                case 13:
                    this.toggleDialog(40);
                    break;
                case 14:
                    this.toggleDialog(41);
                    break;
                case 15:
                    this.toggleDialog(71);
                    break;
                case 16:
                    this.toggleDialog(55);
                    this.clearItem(1);
                    break;
                case 17:
                    this.toggleDialog(47);
                    this.completePhase();
                    break;
                case 18:
                    this.toggleDialog(48);
                    break;
                case 19:
                    this.toggleDialog(56);
                    break;
                case 20:
                    this.toggleDialog(53);
                    break;
                case 21:
                    this.toggleDialog(69);
                    this.clearItem(4);
                    break;
                case 22:
                    this.toggleDialog(61);
                    this.clearItem(4);
                    this.completePhase();
                    break;
                case 23:
                    this.toggleDialog(62);
                    break;
                case 24:
                    this.toggleDialog(70);
                    break;
                case 25:
                    this.toggleDialog(67);
                    break;
                case 26:
                    this.toggleDialog(75);
                    break;
                case 27:
                    this.toggleDialog(108);
            }

            if (!this.isDialogOpen()) {
                this.finishEvent();
            }

        }
    }

    /**
     * Moves the screen that raised the event onward and clears both ids. The screens match the
     * codes from checkEvents: menu 39 returns to screen 0, menu 40 goes to screen 36, title screen
     * 1 advances, and title screen 2 closes the dialog and finishes. In any other state, only the
     * ids are cleared.
     */
    private void finishEvent() {
        switch(this.context.state) {
            case 1:
                switch(this.context.levelScreen.currentState) {
                    case 39:
                        this.context.levelScreen.changeState(0);
                        break;
                    case 40:
                        this.context.levelScreen.changeState(36);
                }
                break;
            case 2:
                switch(this.context.mapScreen.state) {
                    case 1:
                        this.context.mapScreen.openMenu();
                        break;
                    case 2:
                        this.context.playScreen.closeDialog();
                        this.context.mapScreen.closeMenu();
                }
        }

        this.eventId = -1;
        this.fallbackEventId = -1;
    }

    /**
     * Same all-true test as the primary loop, applied to one fallbackConditions row.
     */
    private boolean isConditionMet(int row) {
        for(int column = 0; column < this.fallbackConditions[row].length; ++column) {
            if (!this.fallbackConditions[row][column]) {
                return false;
            }
        }

        return true;
    }

    private boolean isCurrentEvent(int event) {
        return this.currentEvent == event;
    }

    private boolean isCurrentPhase(int group) {
        return this.getMappedPhase() == group;
    }

    /**
     * Compares the counter of the mapped group, not of the raw phase; see getMappedPhase.
     */
    private boolean isCounterEqual(int value) {
        return this.sceneIndexes[this.getMappedPhase()] == value;
    }

    private boolean isHitCountEqual(int value) {
        return this.hitCount == value;
    }

    private boolean isPhase(int rawPhase) {
        return this.phase == rawPhase;
    }

    /**
     * True only when firstTutorialDue, secondTutorialDue and thirdTutorialDue are all false; reset
     * sets all three to true.
     */
    public final boolean fieldTutorialsDone() {
        return !this.firstTutorialDue && !this.secondTutorialDue && !this.thirdTutorialDue;
    }

    /**
     * Like fieldTutorialsDone, but ignores thirdTutorialDue.
     */
    public final boolean firstTwoTutorialsDone() {
        return !this.firstTutorialDue && !this.secondTutorialDue;
    }

    private boolean isHouseItemNotBuilt(int item) {
        return !this.houseItemsBuilt[item];
    }

    private boolean isGroupFinished(int rawPhase) {
        // Maps the phase argument with mapPhaseOf first, so isGroupFinished(5) reads
        // groupFinished[5] or groupFinished[3] depending on groupFinished[3].
        return this.groupFinished[this.mapPhaseOf(rawPhase)];
    }

    private boolean isGroupThreeUnfinished() {
        return !this.groupFinished[3];
    }

    /**
     * True when the mapped group's counter is greater than value, since value <= count - 1. With
     * rawPhase 5, groupFinished[3] clear and sceneIndexes[3] equal to 3, value = 2 gives true and
     * value = 3 gives false.
     */
    private boolean isCounterAbove(int rawPhase, int value) {
        return value <= this.sceneIndexes[this.mapPhaseOf(rawPhase)] - 1;
    }

    private boolean isGroupTwoAtFirstScene(int rawPhase, int value) {
        // Reads sceneIndexes[2], since mapPhaseOf(2) is 2, and is true when that index is 0 or
        // negative.
        return 0 > this.sceneIndexes[this.mapPhaseOf(2)] - 1;
    }

    private boolean isPhaseOpen() {
        // Uses the raw phase as an index, so phase must lie in 0 to 10; true until completePhase
        // runs for that phase.
        return this.phaseOpen[this.phase];
    }

    private boolean isPhaseClosed() {
        return !this.phaseOpen[this.phase];
    }

    /**
     * Fixed threshold of 100, independent of the play screen's secondToolCost, which
     * hasSecondToolPower uses.
     */
    private boolean isToolPowerFull() {
        return this.toolPower >= 100;
    }

    private boolean hasSecondToolPower() {
        return this.toolPower >= this.context.playScreen.secondToolCost;
    }

    /**
     * True when hitCount has reached the last record of the current group and scene. For a slot
     * that holds 3 records, a hitCount of 2 or more gives true. A slot count of 0 makes the
     * threshold -1, so any non-negative hitCount counts as final. A sceneIndex past the group's
     * slots gives false.
     */
    private boolean isFinalHit() {
        if (this.sceneIndex >= this.stageCounts[this.getMappedPhase()].length) {
            return false;
        } else {
            return this.hitCount >= this.stageCounts[this.getMappedPhase()][this.sceneIndex] - 1;
        }
    }

    private boolean isPhaseCompleted() {
        // Unlocked and active; isPhaseIncomplete below is the same test with active false.
        return this.unlockedFlags[this.phase] && this.activeFlags[this.phase];
    }

    private boolean isPhaseIncomplete() {
        return this.unlockedFlags[this.phase] && !this.activeFlags[this.phase];
    }

    /**
     * Toggles the dialog. With none open, it stores the index, fetches textPages[textId] and shows
     * it. With one open, it closes it and clears both ids instead of opening the new text. This
     * toggle separates the first and second passes of applyEvent and applyFallbackEvent.
     */
    private void toggleDialog(int textId) {
        if (!this.isDialogOpen()) {
            this.dialogTextId = textId;
            this.openDialogText = this.context.playScreen.textPages[textId];
            this.context.playScreen.setDialogPages(this.openDialogText);
        } else {
            this.clearDialogText();
            this.eventId = -1;
            this.fallbackEventId = -1;
        }

    }

    /**
     * Shows a dialog text directly without changing openDialogText, so isDialogOpen, render and
     * the guarded actions do not treat it as open.
     */
    public final void showDialogText(int textId) {
        this.dialogTextId = textId;
        this.context.playScreen.setDialogPages(this.context.playScreen.textPages[textId]);
    }

    private void offerHouseItem(int item) {
        // Like the other actions, this runs only on a pass with no dialog open.
        if (!this.isDialogOpen()) {
            this.houseItemsOffered[item] = true;
        }

    }

    /**
     * An item that is already unlocked becomes active; a locked item is only queued in
     * pendingFlags. Nothing happens while a dialog is open.
     */
    private void unlockItem(int item) {
        if (!this.isDialogOpen()) {
            if (this.unlockedFlags[item]) {
                this.activeFlags[item] = true;
            } else {
                this.pendingFlags[item] = true;
            }
        }

    }

    private void clearItem(int item) {
        if (!this.isDialogOpen()) {
            // Items 7 to 10 are also locked again, and the resetFlags entry one below is cleared.
            // For example, clearItem(8) sets unlockedFlags[8], resetFlags[7] and activeFlags[8] to
            // false. Other items only lose their active flag.
            if (item == 8 || item == 9 || item == 10 || item == 7) {
                this.unlockedFlags[item] = false;
                if (item == 8) {
                    this.resetFlags[7] = false;
                }

                if (item == 9) {
                    this.resetFlags[8] = false;
                }

                if (item == 10) {
                    this.resetFlags[9] = false;
                }

                if (item == 7) {
                    this.resetFlags[6] = false;
                }
            }

            this.activeFlags[item] = false;
        }

    }

    private void endLoading() {
        if (!this.isDialogOpen()) {
            this.context.playScreen.finishLoading();
        }

    }

    private void completePhase() {
        // Marks the current raw phase done, so isPhaseOpen turns false and isPhaseClosed true.
        if (!this.isDialogOpen()) {
            this.phaseOpen[this.phase] = false;
        }

    }

    /**
     * Packs numeric state into 73 ints: a 999 marker and nine scalars, then 18
     * houseItemResources, 11 sceneIndexes, 18 resourceStock and 11 hitCounts, filling offsets 0 to
     * 67; the last 5 slots stay 0. The block order is the layout, so adding a field or resizing an
     * array in reset shifts every later offset.
     */
    public final int[] saveState() {
        this.writeIndex = 0;
        int[] packed = new int[73];
        // eventId and fallbackEventId are saved as they are, so a save taken mid-event records
        // the running ids; openDialogText is not part of this array.
        int[] scalars = new int[]{999, this.sceneIndex, this.hitCount, this.phase, this.toolPower, this.energy, this.dialogTextId, this.eventId, this.fallbackEventId, this.level};

        int i;
        for(i = 0; i < scalars.length; ++i) {
            packed[this.writeIndex++] = scalars[i];
        }

        for(i = 0; i < this.houseItemResources.length; ++i) {
            packed[this.writeIndex++] = this.houseItemResources[i];
        }

        // Offsets: houseItemResources fill 10 to 27, sceneIndexes 28 to 38, resourceStock 39 to
        // 56, and hitCounts 57 to 67.
        for(i = 0; i < this.sceneIndexes.length; ++i) {
            packed[this.writeIndex++] = this.sceneIndexes[i];
        }

        for(i = 0; i < this.resourceStock.length; ++i) {
            packed[this.writeIndex++] = this.resourceStock[i];
        }

        for(i = 0; i < this.hitCounts.length; ++i) {
            packed[this.writeIndex++] = this.hitCounts[i];
        }

        return packed;
    }

    /**
     * Packs boolean state into 131 entries: a true marker and ten scalars, 17 extrasUnlocked, 8
     * houseItemsBuilt and 8 houseItemsOffered, then seven 11-entry arrays (phase open, pending,
     * active, unlocked, group finished, seen, reset), filling offsets 0 to 120; the last 10 stay
     * false.
     */
    public final boolean[] saveFlags() {
        this.flagWriteIndex = 0;
        boolean[] packed = new boolean[131];
        // The scalar order here differs from the field declarations: firstTutorialDue comes
        // before typeOneCreatureMet, and secondTutorialDue comes after mapIntroDue. Matching a saved
        // entry to a field must follow this list.
        boolean[] scalars = new boolean[]{true, this.firstTutorialDue, this.typeOneCreatureMet, this.typeZeroCreatureMet, this.mapIntroDue, this.secondTutorialDue, this.thirdTutorialDue, this.houseTutorialDue, this.isLocked, this.isBlocked, this.isReady};

        int i;
        for(i = 0; i < scalars.length; ++i) {
            packed[this.flagWriteIndex++] = scalars[i];
        }

        for(i = 0; i < this.extrasUnlocked.length; ++i) {
            packed[this.flagWriteIndex++] = this.extrasUnlocked[i];
        }

        for(i = 0; i < this.houseItemsBuilt.length; ++i) {
            packed[this.flagWriteIndex++] = this.houseItemsBuilt[i];
        }

        for(i = 0; i < this.houseItemsOffered.length; ++i) {
            packed[this.flagWriteIndex++] = this.houseItemsOffered[i];
        }

        // phaseOpen starts at offset 44 (11 + 17 + 8 + 8), and each later 11-entry block starts 11
        // further on, so resetFlags occupies 110 to 120.
        for(i = 0; i < this.phaseOpen.length; ++i) {
            packed[this.flagWriteIndex++] = this.phaseOpen[i];
        }

        for(i = 0; i < this.pendingFlags.length; ++i) {
            packed[this.flagWriteIndex++] = this.pendingFlags[i];
        }

        for(i = 0; i < this.activeFlags.length; ++i) {
            packed[this.flagWriteIndex++] = this.activeFlags[i];
        }

        for(i = 0; i < this.unlockedFlags.length; ++i) {
            packed[this.flagWriteIndex++] = this.unlockedFlags[i];
        }

        for(i = 0; i < this.groupFinished.length; ++i) {
            packed[this.flagWriteIndex++] = this.groupFinished[i];
        }

        for(i = 0; i < this.seenFlags.length; ++i) {
            packed[this.flagWriteIndex++] = this.seenFlags[i];
        }

        for(i = 0; i < this.resetFlags.length; ++i) {
            packed[this.flagWriteIndex++] = this.resetFlags[i];
        }

        return packed;
    }

    /**
     * Energy of challenge mode, carried from level to level (PuzzleScreen.setEnergyLimit,
     * savedEnergy); spent per press and raised by combo bonuses like energy in normal mode.
     */
    public int challengeEnergy;
    /**
     * Set by PuzzleScreen.finishTutorial when the first tutorial ends.
     */
    public boolean tutorialDone;

    /**
     * True when no saved progress was found on the last load (GameScreen.loadGame); the main
     * menu then offers only a new game (state 22) instead of new game / continue (state 21).
     */
    public boolean noSavedGame;
    /**
     * Items "retry" (the challenge) and "skip" of the menu GameScreen builds on entering state 5.
     */
    public boolean canRetry = true;
    public boolean canSkip;
    /**
     * Cleared when GameScreen leaves the challenge start screen (state 101); nothing reads it.
     */
    public int scrollOffset;
    /**
     * Set when the house completes item 1 (GameScreen state 15); nothing reads it.
     */
    public boolean houseItemOneBuilt;

    /**
     * Whether the level being played has the given creature type (PuzzleScreen's spawnType: the
     * timed event of the record, typed by getCreatureType); GameScreen loads that creature's
     * sprites (type 1: 88-89, type 0: 90-91) only then.
     */
    public final boolean levelHasCreatureType(int type) {
        int levelId = this.findCurrentRecord();
        return this.hasTimedEvent(levelId) && this.getCreatureType(levelId) == type;
    }

    /**
     * Called by the house once an item is complete: the resources put into it
     * (houseItemResources, per resource type) are used up, so the next item starts from zero.
     */
    public final void clearHouseItemResources() {
        for(int i = 0; i < this.houseItemResources.length; ++i) {
            this.houseItemResources[i] = 0;
        }

    }
}
