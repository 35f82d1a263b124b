/**
 * Maps the state of an object of one of four known types to a sprite and
 * motion pair (mappedSprite, mappedMotion).
 *
 * The variant is the index of the type in the prototype table; a negative
 * variant passed to {@link #map(int, Object)} is looked up from the object's
 * class. Combinations without an entry leave mappedSprite and mappedMotion
 * unchanged.
 */
public final class EventCodeMapper {

    /**
     * First half of the result pair; it is written only inside map. Before any successful map call
     * it holds Java's default of 0. A call that finds no entry leaves the value from the previous
     * match in place. A caller can therefore see a miss only by comparing the field with what it
     * held before the call.
     */
    public int mappedSprite;
    /**
     * Second half of the result pair. Every entry in map assigns this field in the same statement
     * pair as mappedSprite. The two fields therefore change together or not at all, and they never
     * mix values from two different entries.
     */
    public int mappedMotion;

    // One prototype per variant; only their classes are compared.
    private Object[] variants = new Object[4];

    /**
     * Creates one instance of each handled type just to obtain its runtime class, so each of these
     * types must be constructible with no arguments. The slot each instance lands in fixes its
     * variant number, and that number must match the case label in map that casts to the same
     * type. If two slots were swapped, variantOf would return the wrong index and map's cast would
     * throw ClassCastException.
     */
    public EventCodeMapper() {
        // Slot 0 pairs with map's case 0, which casts to Frame and reads state and step.
        variants[0] = new Frame();
        // Slot 1 pairs with map's case 1, which casts to PuzzleScreen and reads motionGroup and
        // motionIndex.
        variants[1] = new PuzzleScreen();
        // Slot 2 pairs with map's case 2, which casts to Sprite and reads animGroup and
        // animAction.
        variants[2] = new Sprite();
        // Slot 3 pairs with map's case 3, which casts to GameScreen and reads currentSlot and
        // currentMotion.
        variants[3] = new GameScreen();
    }

    /**
     * Finds the variant number by a linear scan that compares runtime classes exactly. An instance
     * of a subclass of one of the four types therefore matches nothing and yields -1. A null obj
     * throws NullPointerException at the first getClass call. Worked example: for a GameScreen
     * instance the scan rejects slots 0, 1 and 2, then returns 3 on the fourth pass.
     */
    public final int variantOf(Object obj) {
        // The scan runs over all four slots in index order. Because the four prototype classes are
        // distinct, at most one slot can match, so the first hit is also the only hit.
        for (int i = 0; i < variants.length; i++) {
            // Uses == on Class objects instead of instanceof. Only an object whose class is
            // exactly the prototype's class matches, so the cast in map's matching case cannot
            // fail for an index returned here.
            if (variants[i].getClass() == obj.getClass()) return i;
        }
        // -1 has no case label in map's outer switch, so an unrecognised class falls to the
        // default branch and the result fields stay as they were.
        return -1;
    }

    /**
     * Produces a sprite and motion pair through a two-level switch. The variant picks the type. A
     * group-like field of that type picks a sub-table. In most sub-tables a second field then
     * picks the entry. Results go into the public fields instead of a return value. A non-negative
     * variant skips the class check: obj is cast directly, so a mismatched type throws
     * ClassCastException. A variant above 3 reaches the default branch without reading obj at all.
     */
    public final void map(int variant, Object obj) {
        // A negative variant triggers the class scan, and any value from 0 upward is trusted as
        // given. Worked example: map(-1, aSprite) calls variantOf, which returns 2, and the Sprite
        // branch runs. map(2, aSprite) reaches the same branch without the scan. A null obj with a
        // negative variant throws in variantOf. With variant 0 to 3, the cast of null succeeds and
        // the first field read throws NullPointerException.
        switch (variant >= 0 ? variant : variantOf(obj)) {

        // =====================================================================
        // Variant 0: Frame
        // =====================================================================
        case 0: {
            // Reached only when obj is a Frame or the caller passed 0 explicitly. In the second
            // case any other type makes this cast throw ClassCastException.
            Frame f = (Frame) obj;
            // Only states 0 and 1 have entries. State 0 gives one fixed pair, and state 1 hands
            // off to step; any other state leaves the fields unchanged.
            switch (f.state) {
                case 0:
                    // In state 0 the step field is not read, so any step value gives the same
                    // pair.
                    mappedSprite = 0x17; mappedMotion = 0; break;
                case 1:
                    // Steps 1 to 4 give sprite 0x11 with motion equal to step minus one; for
                    // example step 3 gives motion 2. Steps 5 and 6 switch to sprite 0x2f with
                    // motions 0 and 2, so motion 1 of that sprite is not reachable from a Frame.
                    // Step 0 and steps above 6 have no entry.
                    switch (f.step) {
                        case 1:  mappedSprite = 0x11; mappedMotion = 0; break;
                        case 2:  mappedSprite = 0x11; mappedMotion = 1; break;
                        case 3:  mappedSprite = 0x11; mappedMotion = 2; break;
                        case 4:  mappedSprite = 0x11; mappedMotion = 3; break;
                        case 5:  mappedSprite = 0x2f; mappedMotion = 0; break;
                        case 6:  mappedSprite = 0x2f; mappedMotion = 2; break;
                        default: break;
                    }
                    // Ends the state switch after a step lookup. Without it, state 1 would fall
                    // into the default label, which does nothing, so this break only keeps the
                    // layout uniform.
                    break;
                default: break;
            }
            // Required. Without it a Frame would fall through into case 1 and the PuzzleScreen
            // cast there would throw ClassCastException.
            break;
        }

        // =====================================================================
        // Variant 1: PuzzleScreen
        // =====================================================================
        case 1: {
            // Reached for a PuzzleScreen, or for any object when the caller passes variant 1; a
            // non-PuzzleScreen object makes this cast throw.
            PuzzleScreen p = (PuzzleScreen) obj;
            // Groups with entries are 0 to 4, 8, 10 to 22 and 25 to 27. Groups 5, 6, 7, 9, 23 and
            // 24, negative groups and groups above 27 fall to default and change nothing. Most
            // groups come in pairs that share a base sprite: an even-numbered layout indexed from
            // 1 and an odd-numbered layout indexed from 0 (0 and 1, 13 and 14, 15 and 16, 17 and
            // 18, 19 and 20, 21 and 22).
            switch (p.motionGroup) {
                case 0:
                    // Indices 1 to 12 give sprite 0x11 with motion equal to index minus one, and
                    // indices 13 to 20 give sprite 0x2f with motion equal to index minus 13.
                    // Worked examples: index 9 gives 0x11 and 8; index 17 gives 0x2f and 4. Index
                    // 0 and indices above 20 have no entry. Groups 13, 15, 17 and 19 repeat this
                    // layout with a different first sprite.
                    switch (p.motionIndex) {
                        case 1: mappedSprite = 0x11; mappedMotion = 0; break;
                        case 2: mappedSprite = 0x11; mappedMotion = 1; break;
                        case 3: mappedSprite = 0x11; mappedMotion = 2; break;
                        case 4: mappedSprite = 0x11; mappedMotion = 3; break;
                        case 5: mappedSprite = 0x11; mappedMotion = 4; break;
                        case 6: mappedSprite = 0x11; mappedMotion = 5; break;
                        case 7: mappedSprite = 0x11; mappedMotion = 6; break;
                        case 8: mappedSprite = 0x11; mappedMotion = 7; break;
                        case 9: mappedSprite = 0x11; mappedMotion = 8; break;
                        case 10: mappedSprite = 0x11; mappedMotion = 9; break;
                        case 11: mappedSprite = 0x11; mappedMotion = 10; break;
                        case 12: mappedSprite = 0x11; mappedMotion = 11; break;
                        // From index 13 onward every group using this layout shares sprite 0x2f,
                        // so indices 13 to 20 give the same eight pairs whichever base sprite the
                        // group uses.
                        case 13: mappedSprite = 0x2f; mappedMotion = 0; break;
                        case 14: mappedSprite = 0x2f; mappedMotion = 1; break;
                        case 15: mappedSprite = 0x2f; mappedMotion = 2; break;
                        case 16: mappedSprite = 0x2f; mappedMotion = 3; break;
                        case 17: mappedSprite = 0x2f; mappedMotion = 4; break;
                        case 18: mappedSprite = 0x2f; mappedMotion = 5; break;
                        case 19: mappedSprite = 0x2f; mappedMotion = 6; break;
                        case 20: mappedSprite = 0x2f; mappedMotion = 7; break;
                        default: break;
                    }
                    // Required. Without it group 0 would fall into group 1's lookup with the same
                    // motionIndex and overwrite the pair. For example, index 3 would first set
                    // 0x11 and 2, then be replaced by 0x13 and 0x0d.
                    break;
                case 1:
                    // Indices 0 to 7 give motion 0x0c plus index divided by two (integer
                    // division). Even indices keep sprite 0x11, while odd indices alternate
                    // between 0x12 (at 1 and 5) and 0x13 (at 3 and 7). Worked example: index 5
                    // gives 5 / 2 = 2, so motion 0x0e with sprite 0x12. Groups 14, 16, 18, 20 and
                    // 22 follow the same layout with their own three sprites.
                    switch (p.motionIndex) {
                        case 0: mappedSprite = 0x11; mappedMotion = 0x0c; break;
                        case 1: mappedSprite = 0x12; mappedMotion = 0x0c; break;
                        case 2: mappedSprite = 0x11; mappedMotion = 0x0d; break;
                        case 3: mappedSprite = 0x13; mappedMotion = 0x0d; break;
                        case 4: mappedSprite = 0x11; mappedMotion = 0x0e; break;
                        case 5: mappedSprite = 0x12; mappedMotion = 0x0e; break;
                        case 6: mappedSprite = 0x11; mappedMotion = 0x0f; break;
                        case 7: mappedSprite = 0x13; mappedMotion = 0x0f; break;
                        default: break;
                    }
                    break;
                case 2:
                    // Indices 0 to 15 give motion equal to index modulo 2, with the sprite
                    // changing every two indices through 0x1f, 0x20, 0x22, 0x24, 0x26, 0x27, 0x28
                    // and 0x29. The steps are uneven, so the sprite cannot be computed as base
                    // plus index / 2. Worked example: index 7 gives sprite 0x24 and motion 1.
                    switch (p.motionIndex) {
                        case 0: mappedSprite = 0x1f; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x1f; mappedMotion = 1; break;
                        case 2: mappedSprite = 0x20; mappedMotion = 0; break;
                        case 3: mappedSprite = 0x20; mappedMotion = 1; break;
                        case 4: mappedSprite = 0x22; mappedMotion = 0; break;
                        case 5: mappedSprite = 0x22; mappedMotion = 1; break;
                        case 6: mappedSprite = 0x24; mappedMotion = 0; break;
                        case 7: mappedSprite = 0x24; mappedMotion = 1; break;
                        case 8: mappedSprite = 0x26; mappedMotion = 0; break;
                        case 9: mappedSprite = 0x26; mappedMotion = 1; break;
                        case 10: mappedSprite = 0x27; mappedMotion = 0; break;
                        case 11: mappedSprite = 0x27; mappedMotion = 1; break;
                        case 12: mappedSprite = 0x28; mappedMotion = 0; break;
                        case 13: mappedSprite = 0x28; mappedMotion = 1; break;
                        case 14: mappedSprite = 0x29; mappedMotion = 0; break;
                        case 15: mappedSprite = 0x29; mappedMotion = 1; break;
                        default: break;
                    }
                    break;
                case 3:
                    // Only indices 0 and 1 have entries, and both use sprite 0x2c with motion
                    // equal to the index.
                    switch (p.motionIndex) {
                        case 0: mappedSprite = 0x2c; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x2c; mappedMotion = 1; break;
                        default: break;
                    }
                    break;
                case 4:
                    // Follows a formula: sprite is 0x17 plus index / 2 and motion is 1 plus index
                    // modulo 2. Worked example: index 9 gives 0x17 + 4 = 0x1b and motion 1 + 1 =
                    // 2. Index 15 gives 0x1e and 2. Indices above 15 have no entry.
                    switch (p.motionIndex) {
                        case 0: mappedSprite = 0x17; mappedMotion = 1; break;
                        case 1: mappedSprite = 0x17; mappedMotion = 2; break;
                        case 2: mappedSprite = 0x18; mappedMotion = 1; break;
                        case 3: mappedSprite = 0x18; mappedMotion = 2; break;
                        case 4: mappedSprite = 0x19; mappedMotion = 1; break;
                        case 5: mappedSprite = 0x19; mappedMotion = 2; break;
                        case 6: mappedSprite = 0x1a; mappedMotion = 1; break;
                        case 7: mappedSprite = 0x1a; mappedMotion = 2; break;
                        case 8: mappedSprite = 0x1b; mappedMotion = 1; break;
                        case 9: mappedSprite = 0x1b; mappedMotion = 2; break;
                        case 10: mappedSprite = 0x1c; mappedMotion = 1; break;
                        case 11: mappedSprite = 0x1c; mappedMotion = 2; break;
                        case 12: mappedSprite = 0x1d; mappedMotion = 1; break;
                        case 13: mappedSprite = 0x1d; mappedMotion = 2; break;
                        case 14: mappedSprite = 0x1e; mappedMotion = 1; break;
                        case 15: mappedSprite = 0x1e; mappedMotion = 2; break;
                        default: break;
                    }
                    break;
                case 8:
                    // Indices 0 to 2 give sprite 0x30 with motion equal to the index.
                    switch (p.motionIndex) {
                        case 0: mappedSprite = 0x30; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x30; mappedMotion = 1; break;
                        case 2: mappedSprite = 0x30; mappedMotion = 2; break;
                        default: break;
                    }
                    break;
                case 10:
                    // Same shape as group 8 but with sprite 0x46: indices 0 to 2 give motions 0 to
                    // 2.
                    switch (p.motionIndex) {
                        case 0: mappedSprite = 0x46; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x46; mappedMotion = 1; break;
                        case 2: mappedSprite = 0x46; mappedMotion = 2; break;
                        default: break;
                    }
                    break;
                case 11:
                    // Indices 0 and 1 give sprite 0x45 with motion index plus 6. Slot 6 of the
                    // GameScreen branch covers motions 0 to 4 of the same sprite.
                    switch (p.motionIndex) {
                        case 0: mappedSprite = 0x45; mappedMotion = 6; break;
                        case 1: mappedSprite = 0x45; mappedMotion = 7; break;
                        default: break;
                    }
                    break;
                case 12:
                    // This group has no arithmetic rule. Sprites alternate 0x5b and 0x5a for
                    // indices 0 to 3, with motion 0 for the first two and 2 for the next two.
                    // Index 4 gives 0x5a with motion 1, so motion 1 of 0x5b is not reachable here.
                    switch (p.motionIndex) {
                        case 0: mappedSprite = 0x5b; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x5a; mappedMotion = 0; break;
                        case 2: mappedSprite = 0x5b; mappedMotion = 2; break;
                        case 3: mappedSprite = 0x5a; mappedMotion = 2; break;
                        case 4: mappedSprite = 0x5a; mappedMotion = 1; break;
                        default: break;
                    }
                    break;
                case 13:
                    // Same layout as group 0 with base sprite 0x14: indices 1 to 12 give motion
                    // index minus one, and 13 to 20 move to 0x2f. This group also adds two extra
                    // indices beyond 20.
                    switch (p.motionIndex) {
                        case 1: mappedSprite = 0x14; mappedMotion = 0; break;
                        case 2: mappedSprite = 0x14; mappedMotion = 1; break;
                        case 3: mappedSprite = 0x14; mappedMotion = 2; break;
                        case 4: mappedSprite = 0x14; mappedMotion = 3; break;
                        case 5: mappedSprite = 0x14; mappedMotion = 4; break;
                        case 6: mappedSprite = 0x14; mappedMotion = 5; break;
                        case 7: mappedSprite = 0x14; mappedMotion = 6; break;
                        case 8: mappedSprite = 0x14; mappedMotion = 7; break;
                        case 9: mappedSprite = 0x14; mappedMotion = 8; break;
                        case 10: mappedSprite = 0x14; mappedMotion = 9; break;
                        case 11: mappedSprite = 0x14; mappedMotion = 10; break;
                        case 12: mappedSprite = 0x14; mappedMotion = 11; break;
                        case 13: mappedSprite = 0x2f; mappedMotion = 0; break;
                        case 14: mappedSprite = 0x2f; mappedMotion = 1; break;
                        case 15: mappedSprite = 0x2f; mappedMotion = 2; break;
                        case 16: mappedSprite = 0x2f; mappedMotion = 3; break;
                        case 17: mappedSprite = 0x2f; mappedMotion = 4; break;
                        case 18: mappedSprite = 0x2f; mappedMotion = 5; break;
                        case 19: mappedSprite = 0x2f; mappedMotion = 6; break;
                        case 20: mappedSprite = 0x2f; mappedMotion = 7; break;
                        // Indices 21 and 22 both give motion 0x10 but use different sprites, 0x14
                        // and 0x16. Group 14 uses 0x16 as its odd-index alternate as well.
                        case 21: mappedSprite = 0x14; mappedMotion = 0x10; break;
                        case 22: mappedSprite = 0x16; mappedMotion = 0x10; break;
                        default: break;
                    }
                    break;
                case 14:
                    // Same layout as group 1 with sprites 0x14, 0x15 and 0x16. Motion is 0x0c plus
                    // index / 2, and odd indices alternate 0x15 and 0x16.
                    switch (p.motionIndex) {
                        case 0: mappedSprite = 0x14; mappedMotion = 0x0c; break;
                        case 1: mappedSprite = 0x15; mappedMotion = 0x0c; break;
                        case 2: mappedSprite = 0x14; mappedMotion = 0x0d; break;
                        case 3: mappedSprite = 0x16; mappedMotion = 0x0d; break;
                        case 4: mappedSprite = 0x14; mappedMotion = 0x0e; break;
                        case 5: mappedSprite = 0x15; mappedMotion = 0x0e; break;
                        case 6: mappedSprite = 0x14; mappedMotion = 0x0f; break;
                        case 7: mappedSprite = 0x16; mappedMotion = 0x0f; break;
                        default: break;
                    }
                    break;
                case 15:
                    // Same layout as group 0 with base sprite 0x05. Worked example: index 12 gives
                    // 0x05 and 11, and index 13 gives 0x2f and 0.
                    switch (p.motionIndex) {
                        case 1: mappedSprite = 0x05; mappedMotion = 0; break;
                        case 2: mappedSprite = 0x05; mappedMotion = 1; break;
                        case 3: mappedSprite = 0x05; mappedMotion = 2; break;
                        case 4: mappedSprite = 0x05; mappedMotion = 3; break;
                        case 5: mappedSprite = 0x05; mappedMotion = 4; break;
                        case 6: mappedSprite = 0x05; mappedMotion = 5; break;
                        case 7: mappedSprite = 0x05; mappedMotion = 6; break;
                        case 8: mappedSprite = 0x05; mappedMotion = 7; break;
                        case 9: mappedSprite = 0x05; mappedMotion = 8; break;
                        case 10: mappedSprite = 0x05; mappedMotion = 9; break;
                        case 11: mappedSprite = 0x05; mappedMotion = 10; break;
                        case 12: mappedSprite = 0x05; mappedMotion = 11; break;
                        case 13: mappedSprite = 0x2f; mappedMotion = 0; break;
                        case 14: mappedSprite = 0x2f; mappedMotion = 1; break;
                        case 15: mappedSprite = 0x2f; mappedMotion = 2; break;
                        case 16: mappedSprite = 0x2f; mappedMotion = 3; break;
                        case 17: mappedSprite = 0x2f; mappedMotion = 4; break;
                        case 18: mappedSprite = 0x2f; mappedMotion = 5; break;
                        case 19: mappedSprite = 0x2f; mappedMotion = 6; break;
                        case 20: mappedSprite = 0x2f; mappedMotion = 7; break;
                        default: break;
                    }
                    break;
                case 16:
                    switch (p.motionIndex) {
                        // Same layout as group 1 with sprites 0x05, 0x06 and 0x07. Worked example:
                        // index 3 gives 3 / 2 = 1, so motion 0x0d with the second alternate, 0x07.
                        case 0: mappedSprite = 0x05; mappedMotion = 0x0c; break;
                        case 1: mappedSprite = 0x06; mappedMotion = 0x0c; break;
                        case 2: mappedSprite = 0x05; mappedMotion = 0x0d; break;
                        case 3: mappedSprite = 0x07; mappedMotion = 0x0d; break;
                        case 4: mappedSprite = 0x05; mappedMotion = 0x0e; break;
                        case 5: mappedSprite = 0x06; mappedMotion = 0x0e; break;
                        case 6: mappedSprite = 0x05; mappedMotion = 0x0f; break;
                        case 7: mappedSprite = 0x07; mappedMotion = 0x0f; break;
                        default: break;
                    }
                    break;
                case 17:
                    switch (p.motionIndex) {
                        // Same layout as group 0 with base sprite 0x08; index 0 has no entry.
                        case 1: mappedSprite = 0x08; mappedMotion = 0; break;
                        case 2: mappedSprite = 0x08; mappedMotion = 1; break;
                        case 3: mappedSprite = 0x08; mappedMotion = 2; break;
                        case 4: mappedSprite = 0x08; mappedMotion = 3; break;
                        case 5: mappedSprite = 0x08; mappedMotion = 4; break;
                        case 6: mappedSprite = 0x08; mappedMotion = 5; break;
                        case 7: mappedSprite = 0x08; mappedMotion = 6; break;
                        case 8: mappedSprite = 0x08; mappedMotion = 7; break;
                        case 9: mappedSprite = 0x08; mappedMotion = 8; break;
                        case 10: mappedSprite = 0x08; mappedMotion = 9; break;
                        case 11: mappedSprite = 0x08; mappedMotion = 10; break;
                        case 12: mappedSprite = 0x08; mappedMotion = 11; break;
                        case 13: mappedSprite = 0x2f; mappedMotion = 0; break;
                        case 14: mappedSprite = 0x2f; mappedMotion = 1; break;
                        case 15: mappedSprite = 0x2f; mappedMotion = 2; break;
                        case 16: mappedSprite = 0x2f; mappedMotion = 3; break;
                        case 17: mappedSprite = 0x2f; mappedMotion = 4; break;
                        case 18: mappedSprite = 0x2f; mappedMotion = 5; break;
                        case 19: mappedSprite = 0x2f; mappedMotion = 6; break;
                        case 20: mappedSprite = 0x2f; mappedMotion = 7; break;
                        default: break;
                    }
                    break;
                case 18:
                    switch (p.motionIndex) {
                        // Same layout as group 1 with sprites 0x08, 0x09 and 0x0a.
                        case 0: mappedSprite = 0x08; mappedMotion = 0x0c; break;
                        case 1: mappedSprite = 0x09; mappedMotion = 0x0c; break;
                        case 2: mappedSprite = 0x08; mappedMotion = 0x0d; break;
                        case 3: mappedSprite = 0x0a; mappedMotion = 0x0d; break;
                        case 4: mappedSprite = 0x08; mappedMotion = 0x0e; break;
                        case 5: mappedSprite = 0x09; mappedMotion = 0x0e; break;
                        case 6: mappedSprite = 0x08; mappedMotion = 0x0f; break;
                        case 7: mappedSprite = 0x0a; mappedMotion = 0x0f; break;
                        default: break;
                    }
                    break;
                case 19:
                    switch (p.motionIndex) {
                        // Same layout as group 0 with base sprite 0x0b, plus one extra index at
                        // 21.
                        case 1: mappedSprite = 0x0b; mappedMotion = 0; break;
                        case 2: mappedSprite = 0x0b; mappedMotion = 1; break;
                        case 3: mappedSprite = 0x0b; mappedMotion = 2; break;
                        case 4: mappedSprite = 0x0b; mappedMotion = 3; break;
                        case 5: mappedSprite = 0x0b; mappedMotion = 4; break;
                        case 6: mappedSprite = 0x0b; mappedMotion = 5; break;
                        case 7: mappedSprite = 0x0b; mappedMotion = 6; break;
                        case 8: mappedSprite = 0x0b; mappedMotion = 7; break;
                        case 9: mappedSprite = 0x0b; mappedMotion = 8; break;
                        case 10: mappedSprite = 0x0b; mappedMotion = 9; break;
                        case 11: mappedSprite = 0x0b; mappedMotion = 10; break;
                        case 12: mappedSprite = 0x0b; mappedMotion = 11; break;
                        case 13: mappedSprite = 0x2f; mappedMotion = 0; break;
                        case 14: mappedSprite = 0x2f; mappedMotion = 1; break;
                        case 15: mappedSprite = 0x2f; mappedMotion = 2; break;
                        case 16: mappedSprite = 0x2f; mappedMotion = 3; break;
                        case 17: mappedSprite = 0x2f; mappedMotion = 4; break;
                        case 18: mappedSprite = 0x2f; mappedMotion = 5; break;
                        case 19: mappedSprite = 0x2f; mappedMotion = 6; break;
                        case 20: mappedSprite = 0x2f; mappedMotion = 7; break;
                        // The only index above 20 in this group gives motion 0x11 on the base
                        // sprite. Group 13 uses 0x10 at the same index, so the extra motion
                        // differs between groups.
                        case 21: mappedSprite = 0x0b; mappedMotion = 0x11; break;
                        default: break;
                    }
                    break;
                case 20:
                    switch (p.motionIndex) {
                        // Same layout as group 1 with sprites 0x0b, 0x0c and 0x0d.
                        case 0: mappedSprite = 0x0b; mappedMotion = 0x0c; break;
                        case 1: mappedSprite = 0x0c; mappedMotion = 0x0c; break;
                        case 2: mappedSprite = 0x0b; mappedMotion = 0x0d; break;
                        case 3: mappedSprite = 0x0d; mappedMotion = 0x0d; break;
                        case 4: mappedSprite = 0x0b; mappedMotion = 0x0e; break;
                        case 5: mappedSprite = 0x0c; mappedMotion = 0x0e; break;
                        case 6: mappedSprite = 0x0b; mappedMotion = 0x0f; break;
                        case 7: mappedSprite = 0x0d; mappedMotion = 0x0f; break;
                        default: break;
                    }
                    break;
                case 21:
                    switch (p.motionIndex) {
                        // Unlike group 0, motion is not index minus one across 1 to 12. Indices 1
                        // to 4 and 5 to 8 both give motions 0 to 3, indices 9 to 11 give 1 to 3,
                        // and index 12 gives 0x0b. Several indices therefore produce identical
                        // pairs. Indices 13 to 20 move to 0x2f as in the other groups of this
                        // layout.
                        case 1: mappedSprite = 0x0e; mappedMotion = 0; break;
                        case 2: mappedSprite = 0x0e; mappedMotion = 1; break;
                        case 3: mappedSprite = 0x0e; mappedMotion = 2; break;
                        case 4: mappedSprite = 0x0e; mappedMotion = 3; break;
                        case 5: mappedSprite = 0x0e; mappedMotion = 0; break;
                        case 6: mappedSprite = 0x0e; mappedMotion = 1; break;
                        case 7: mappedSprite = 0x0e; mappedMotion = 2; break;
                        case 8: mappedSprite = 0x0e; mappedMotion = 3; break;
                        case 9: mappedSprite = 0x0e; mappedMotion = 1; break;
                        case 10: mappedSprite = 0x0e; mappedMotion = 2; break;
                        case 11: mappedSprite = 0x0e; mappedMotion = 3; break;
                        case 12: mappedSprite = 0x0e; mappedMotion = 0x0b; break;
                        case 13: mappedSprite = 0x2f; mappedMotion = 0; break;
                        case 14: mappedSprite = 0x2f; mappedMotion = 1; break;
                        case 15: mappedSprite = 0x2f; mappedMotion = 2; break;
                        case 16: mappedSprite = 0x2f; mappedMotion = 3; break;
                        case 17: mappedSprite = 0x2f; mappedMotion = 4; break;
                        case 18: mappedSprite = 0x2f; mappedMotion = 5; break;
                        case 19: mappedSprite = 0x2f; mappedMotion = 6; break;
                        case 20: mappedSprite = 0x2f; mappedMotion = 7; break;
                        // As in group 19, index 21 gives one extra motion on the base sprite, here
                        // 0x10.
                        case 21: mappedSprite = 0x0e; mappedMotion = 0x10; break;
                        default: break;
                    }
                    break;
                case 22:
                    switch (p.motionIndex) {
                        // Same layout as group 1 with sprites 0x0e, 0x0f and 0x10.
                        case 0: mappedSprite = 0x0e; mappedMotion = 0x0c; break;
                        case 1: mappedSprite = 0x0f; mappedMotion = 0x0c; break;
                        case 2: mappedSprite = 0x0e; mappedMotion = 0x0d; break;
                        case 3: mappedSprite = 0x10; mappedMotion = 0x0d; break;
                        case 4: mappedSprite = 0x0e; mappedMotion = 0x0e; break;
                        case 5: mappedSprite = 0x0f; mappedMotion = 0x0e; break;
                        case 6: mappedSprite = 0x0e; mappedMotion = 0x0f; break;
                        case 7: mappedSprite = 0x10; mappedMotion = 0x0f; break;
                        default: break;
                    }
                    break;
                case 25:
                    switch (p.motionIndex) {
                        // This group has no arithmetic rule: 0x59 appears at indices 0, 2 and 6
                        // and 0x58 everywhere else, with motions listed individually. Any change
                        // has to be made entry by entry.
                        case 0: mappedSprite = 0x59; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x58; mappedMotion = 0; break;
                        case 2: mappedSprite = 0x59; mappedMotion = 3; break;
                        case 3: mappedSprite = 0x58; mappedMotion = 3; break;
                        case 4: mappedSprite = 0x58; mappedMotion = 1; break;
                        case 5: mappedSprite = 0x58; mappedMotion = 4; break;
                        case 6: mappedSprite = 0x59; mappedMotion = 2; break;
                        case 7: mappedSprite = 0x58; mappedMotion = 2; break;
                        default: break;
                    }
                    break;
                case 26:
                    switch (p.motionIndex) {
                        // Indices 7 and 11 are absent, along with anything above 14, so those
                        // values leave the fields unchanged. Motions run 2 to 5 within each run of
                        // four indices, but the sprite changes inside some runs. For example,
                        // index 1 uses 0x21 while 0, 2 and 3 use 0x20.
                        case 0: mappedSprite = 0x20; mappedMotion = 2; break;
                        case 1: mappedSprite = 0x21; mappedMotion = 3; break;
                        case 2: mappedSprite = 0x20; mappedMotion = 4; break;
                        case 3: mappedSprite = 0x20; mappedMotion = 5; break;
                        case 4: mappedSprite = 0x23; mappedMotion = 2; break;
                        case 5: mappedSprite = 0x23; mappedMotion = 3; break;
                        case 6: mappedSprite = 0x22; mappedMotion = 4; break;
                        case 8: mappedSprite = 0x25; mappedMotion = 2; break;
                        case 9: mappedSprite = 0x24; mappedMotion = 3; break;
                        case 10: mappedSprite = 0x24; mappedMotion = 4; break;
                        case 12: mappedSprite = 0x26; mappedMotion = 2; break;
                        case 13: mappedSprite = 0x26; mappedMotion = 3; break;
                        case 14: mappedSprite = 0x26; mappedMotion = 4; break;
                        default: break;
                    }
                    break;
                case 27:
                    switch (p.motionIndex) {
                        // Motion is 2 plus index modulo 4 for all twelve entries. The sprite is
                        // 0x27 for indices 0 to 3 and 0x28 for 4 to 7, then 0x2a, 0x2a, 0x2b and
                        // 0x29 for 8 to 11. Worked example: index 10 gives motion 2 + 2 = 4 with
                        // sprite 0x2b.
                        case 0: mappedSprite = 0x27; mappedMotion = 2; break;
                        case 1: mappedSprite = 0x27; mappedMotion = 3; break;
                        case 2: mappedSprite = 0x27; mappedMotion = 4; break;
                        case 3: mappedSprite = 0x27; mappedMotion = 5; break;
                        case 4: mappedSprite = 0x28; mappedMotion = 2; break;
                        case 5: mappedSprite = 0x28; mappedMotion = 3; break;
                        case 6: mappedSprite = 0x28; mappedMotion = 4; break;
                        case 7: mappedSprite = 0x28; mappedMotion = 5; break;
                        case 8: mappedSprite = 0x2a; mappedMotion = 2; break;
                        case 9: mappedSprite = 0x2a; mappedMotion = 3; break;
                        case 10: mappedSprite = 0x2b; mappedMotion = 4; break;
                        case 11: mappedSprite = 0x29; mappedMotion = 5; break;
                        default: break;
                    }
                    break;
                default: break;
            }
            // Required. Without it the PuzzleScreen branch would fall into case 2 and the Sprite
            // cast there would throw ClassCastException.
            break;
        }

        // =====================================================================
        // Variant 2: Sprite
        // =====================================================================
        case 2: {
            // Reached for a Sprite or an explicit variant 2; this cast throws for any other type.
            Sprite s = (Sprite) obj;
            // Groups 0 to 15 have entries. Groups 0 and 4 ignore animAction, and every other group
            // looks it up; groups outside 0 to 15 change nothing.
            switch (s.animGroup) {
                case 0:
                    // A single pair for the whole group; animAction is not read here.
                    mappedSprite = 0x31; mappedMotion = 0; break;
                case 1:
                    switch (s.animAction) {
                        // Sprite alternates 0x34 and 0x35 by action parity, and motion is action /
                        // 2. Worked example: action 3 gives 0x35 and 3 / 2 = 1. Actions outside 0
                        // to 3 have no entry.
                        case 0: mappedSprite = 0x34; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x35; mappedMotion = 0; break;
                        case 2: mappedSprite = 0x34; mappedMotion = 1; break;
                        case 3: mappedSprite = 0x35; mappedMotion = 1; break;
                        default: break;
                    }
                    break;
                case 2:
                    switch (s.animAction) {
                        // Actions 1 to 6 give sprite 0x32 with motion equal to the action. Action
                        // 0 has no entry, so motion 0 of this sprite is not reachable from a
                        // Sprite. Group 3 mirrors this with sprite 0x33.
                        case 1: mappedSprite = 0x32; mappedMotion = 1; break;
                        case 2: mappedSprite = 0x32; mappedMotion = 2; break;
                        case 3: mappedSprite = 0x32; mappedMotion = 3; break;
                        case 4: mappedSprite = 0x32; mappedMotion = 4; break;
                        case 5: mappedSprite = 0x32; mappedMotion = 5; break;
                        case 6: mappedSprite = 0x32; mappedMotion = 6; break;
                        default: break;
                    }
                    break;
                case 3:
                    switch (s.animAction) {
                        // Same as group 2 with sprite 0x33; action 0 and actions above 6 leave the
                        // fields unchanged.
                        case 1: mappedSprite = 0x33; mappedMotion = 1; break;
                        case 2: mappedSprite = 0x33; mappedMotion = 2; break;
                        case 3: mappedSprite = 0x33; mappedMotion = 3; break;
                        case 4: mappedSprite = 0x33; mappedMotion = 4; break;
                        case 5: mappedSprite = 0x33; mappedMotion = 5; break;
                        case 6: mappedSprite = 0x33; mappedMotion = 6; break;
                        default: break;
                    }
                    break;
                case 4:
                    // A single pair regardless of animAction.
                    mappedSprite = 0x47; mappedMotion = 3; break;
                case 5:
                    switch (s.animAction) {
                        // Actions 0 to 2 give sprite 0x48 with motion equal to the action.
                        case 0: mappedSprite = 0x48; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x48; mappedMotion = 1; break;
                        case 2: mappedSprite = 0x48; mappedMotion = 2; break;
                        default: break;
                    }
                    break;
                case 6:
                    switch (s.animAction) {
                        // Actions 1 and 2 swap the obvious order: action 1 gives motion 2 and
                        // action 2 gives motion 1. Action 3 switches to sprite 0x64.
                        case 0: mappedSprite = 0x63; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x63; mappedMotion = 2; break;
                        case 2: mappedSprite = 0x63; mappedMotion = 1; break;
                        case 3: mappedSprite = 0x64; mappedMotion = 0; break;
                        default: break;
                    }
                    break;
                case 7:
                    switch (s.animAction) {
                        // Groups 7 to 15 share one layout: action 0 selects 0x68, action 1 selects
                        // 0x69, and motion is the group minus 7. Worked example: group 11 with
                        // action 1 gives 0x69 and 11 - 7 = 4. Group 15 reaches motion 8, and other
                        // actions have no entry.
                        case 0: mappedSprite = 0x68; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x69; mappedMotion = 0; break;
                        default: break;
                    }
                    break;
                case 8:
                    switch (s.animAction) {
                        case 0: mappedSprite = 0x68; mappedMotion = 1; break;
                        case 1: mappedSprite = 0x69; mappedMotion = 1; break;
                        default: break;
                    }
                    break;
                case 9:
                    switch (s.animAction) {
                        case 0: mappedSprite = 0x68; mappedMotion = 2; break;
                        case 1: mappedSprite = 0x69; mappedMotion = 2; break;
                        default: break;
                    }
                    break;
                case 10:
                    switch (s.animAction) {
                        case 0: mappedSprite = 0x68; mappedMotion = 3; break;
                        case 1: mappedSprite = 0x69; mappedMotion = 3; break;
                        default: break;
                    }
                    break;
                case 11:
                    switch (s.animAction) {
                        case 0: mappedSprite = 0x68; mappedMotion = 4; break;
                        case 1: mappedSprite = 0x69; mappedMotion = 4; break;
                        default: break;
                    }
                    break;
                case 12:
                    switch (s.animAction) {
                        case 0: mappedSprite = 0x68; mappedMotion = 5; break;
                        case 1: mappedSprite = 0x69; mappedMotion = 5; break;
                        default: break;
                    }
                    break;
                case 13:
                    switch (s.animAction) {
                        case 0: mappedSprite = 0x68; mappedMotion = 6; break;
                        case 1: mappedSprite = 0x69; mappedMotion = 6; break;
                        default: break;
                    }
                    break;
                case 14:
                    switch (s.animAction) {
                        case 0: mappedSprite = 0x68; mappedMotion = 7; break;
                        case 1: mappedSprite = 0x69; mappedMotion = 7; break;
                        default: break;
                    }
                    break;
                case 15:
                    switch (s.animAction) {
                        case 0: mappedSprite = 0x68; mappedMotion = 8; break;
                        case 1: mappedSprite = 0x69; mappedMotion = 8; break;
                        default: break;
                    }
                    break;
                default: break;
            }
            // Required. Without it the Sprite branch would fall into case 3 and the GameScreen
            // cast there would throw ClassCastException.
            break;
        }

        // =====================================================================
        // Variant 3: GameScreen
        // =====================================================================
        case 3: {
            // Reached for a GameScreen or an explicit variant 3; this cast throws for any other
            // type.
            GameScreen g = (GameScreen) obj;
            // Slots 0 to 17 and 19 to 22 have entries, while slot 18 and anything outside those
            // values change nothing. Slots 0 and 22 give fixed pairs without reading
            // currentMotion.
            switch (g.currentSlot) {
                case 0:
                    mappedSprite = 0x36; mappedMotion = 0; break;
                case 1:
                    switch (g.currentMotion) {
                        // Motions 0 to 7 map to sprites 0x37 to 0x3c in no arithmetic order. Only
                        // 0x3b and 0x3c use two motions each, so each entry has to be edited on
                        // its own.
                        case 0: mappedSprite = 0x3b; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x37; mappedMotion = 0; break;
                        case 2: mappedSprite = 0x3b; mappedMotion = 1; break;
                        case 3: mappedSprite = 0x3a; mappedMotion = 0; break;
                        case 4: mappedSprite = 0x3c; mappedMotion = 1; break;
                        case 5: mappedSprite = 0x38; mappedMotion = 0; break;
                        case 6: mappedSprite = 0x3c; mappedMotion = 0; break;
                        case 7: mappedSprite = 0x39; mappedMotion = 0; break;
                        default: break;
                    }
                    break;
                case 2:
                    switch (g.currentMotion) {
                        // Motions 0 to 2 alternate between sprites 0x3d and 0x3e, with motion
                        // values that are not equal to currentMotion for index 1.
                        case 0: mappedSprite = 0x3d; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x3e; mappedMotion = 1; break;
                        case 2: mappedSprite = 0x3d; mappedMotion = 2; break;
                        default: break;
                    }
                    break;
                case 3:
                    switch (g.currentMotion) {
                        // Motion 2 is absent, and motion 3 fills the third pair of 0x3f; motions 0
                        // and 1 swap, giving 1 and 0.
                        case 0: mappedSprite = 0x3f; mappedMotion = 1; break;
                        case 1: mappedSprite = 0x3f; mappedMotion = 0; break;
                        case 3: mappedSprite = 0x3f; mappedMotion = 2; break;
                        default: break;
                    }
                    break;
                case 4:
                    switch (g.currentMotion) {
                        // Motions 0 to 3 pick four different sprites with motion 0, and 4 and 5
                        // give 0x67 with motions 0 and 1.
                        case 0: mappedSprite = 0x40; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x41; mappedMotion = 0; break;
                        case 2: mappedSprite = 0x43; mappedMotion = 0; break;
                        case 3: mappedSprite = 0x42; mappedMotion = 0; break;
                        case 4: mappedSprite = 0x67; mappedMotion = 0; break;
                        case 5: mappedSprite = 0x67; mappedMotion = 1; break;
                        default: break;
                    }
                    break;
                case 5:
                    switch (g.currentMotion) {
                        // Motions 0 and 1 give sprite 0x2d with the same motion number.
                        case 0: mappedSprite = 0x2d; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x2d; mappedMotion = 1; break;
                        default: break;
                    }
                    break;
                case 6:
                    switch (g.currentMotion) {
                        // Motions 0 to 4 give sprite 0x45 with the same motion number. Group 11 of
                        // the PuzzleScreen branch reaches motions 6 and 7 of this sprite.
                        case 0: mappedSprite = 0x45; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x45; mappedMotion = 1; break;
                        case 2: mappedSprite = 0x45; mappedMotion = 2; break;
                        case 3: mappedSprite = 0x45; mappedMotion = 3; break;
                        case 4: mappedSprite = 0x45; mappedMotion = 4; break;
                        default: break;
                    }
                    break;
                case 7:
                    switch (g.currentMotion) {
                        // Motions 0 to 2 give 0x44 with the order permuted to 2, 0, 1. Motions 5
                        // to 13 give motion currentMotion minus 2; for example, 9 gives 7. Motions
                        // 3, 4, 14 and 15 have no entry, and 16 and 17 switch to sprite 0x6a with
                        // motions 1 and 0.
                        case 0: mappedSprite = 0x44; mappedMotion = 2; break;
                        case 1: mappedSprite = 0x44; mappedMotion = 0; break;
                        case 2: mappedSprite = 0x44; mappedMotion = 1; break;
                        case 5: mappedSprite = 0x44; mappedMotion = 3; break;
                        case 6: mappedSprite = 0x44; mappedMotion = 4; break;
                        case 7: mappedSprite = 0x44; mappedMotion = 5; break;
                        case 8: mappedSprite = 0x44; mappedMotion = 6; break;
                        case 9: mappedSprite = 0x44; mappedMotion = 7; break;
                        case 10: mappedSprite = 0x44; mappedMotion = 8; break;
                        case 11: mappedSprite = 0x44; mappedMotion = 9; break;
                        case 12: mappedSprite = 0x44; mappedMotion = 0xa; break;
                        case 13: mappedSprite = 0x44; mappedMotion = 0xb; break;
                        case 16: mappedSprite = 0x6a; mappedMotion = 1; break;
                        case 17: mappedSprite = 0x6a; mappedMotion = 0; break;
                        default: break;
                    }
                    break;
                case 8:
                    switch (g.currentMotion) {
                        case 0: mappedSprite = 0x4a; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x4b; mappedMotion = 0; break;
                        case 2: mappedSprite = 0x4a; mappedMotion = 1; break;
                        default: break;
                    }
                    break;
                case 9:
                    switch (g.currentMotion) {
                        // Slots 9 to 12 share one order of sprites by currentMotion: 0x54, 0x4f,
                        // 0x4c, 0x51, 0x50, 0x4d, 0x4e, 0x52, 0x53, 0x55 and 0x56 for 0 to 10. The
                        // slot picks the motion, with slot 9 giving motion 0. All eleven entries
                        // exist here.
                        case 0: mappedSprite = 0x54; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x4f; mappedMotion = 0; break;
                        case 2: mappedSprite = 0x4c; mappedMotion = 0; break;
                        case 3: mappedSprite = 0x51; mappedMotion = 0; break;
                        case 4: mappedSprite = 0x50; mappedMotion = 0; break;
                        case 5: mappedSprite = 0x4d; mappedMotion = 0; break;
                        case 6: mappedSprite = 0x4e; mappedMotion = 0; break;
                        case 7: mappedSprite = 0x52; mappedMotion = 0; break;
                        case 8: mappedSprite = 0x53; mappedMotion = 0; break;
                        case 9: mappedSprite = 0x55; mappedMotion = 0; break;
                        case 10: mappedSprite = 0x56; mappedMotion = 0; break;
                        default: break;
                    }
                    break;
                case 10:
                    switch (g.currentMotion) {
                        // Same sprite order as slot 9 with motion 1 for all eleven values of
                        // currentMotion.
                        case 0: mappedSprite = 0x54; mappedMotion = 1; break;
                        case 1: mappedSprite = 0x4f; mappedMotion = 1; break;
                        case 2: mappedSprite = 0x4c; mappedMotion = 1; break;
                        case 3: mappedSprite = 0x51; mappedMotion = 1; break;
                        case 4: mappedSprite = 0x50; mappedMotion = 1; break;
                        case 5: mappedSprite = 0x4d; mappedMotion = 1; break;
                        case 6: mappedSprite = 0x4e; mappedMotion = 1; break;
                        case 7: mappedSprite = 0x52; mappedMotion = 1; break;
                        case 8: mappedSprite = 0x53; mappedMotion = 1; break;
                        case 9: mappedSprite = 0x55; mappedMotion = 1; break;
                        case 10: mappedSprite = 0x56; mappedMotion = 1; break;
                        default: break;
                    }
                    break;
                case 11:
                    switch (g.currentMotion) {
                        // Same sprite order with motion 2, but only for currentMotion 0 to 4, 6
                        // and 8. Values 5, 7, 9 and 10 have no entry.
                        case 0: mappedSprite = 0x54; mappedMotion = 2; break;
                        case 1: mappedSprite = 0x4f; mappedMotion = 2; break;
                        case 2: mappedSprite = 0x4c; mappedMotion = 2; break;
                        case 3: mappedSprite = 0x51; mappedMotion = 2; break;
                        case 4: mappedSprite = 0x50; mappedMotion = 2; break;
                        case 6: mappedSprite = 0x4e; mappedMotion = 2; break;
                        case 8: mappedSprite = 0x53; mappedMotion = 2; break;
                        default: break;
                    }
                    break;
                case 12:
                    switch (g.currentMotion) {
                        // Motion 3 for currentMotion 1 to 4 and 6. currentMotion 7 gives 0x52 with
                        // motion 2, because 0x52 has no entry in slot 11 and this slot supplies
                        // it.
                        case 1: mappedSprite = 0x4f; mappedMotion = 3; break;
                        case 2: mappedSprite = 0x4c; mappedMotion = 3; break;
                        case 3: mappedSprite = 0x51; mappedMotion = 3; break;
                        case 4: mappedSprite = 0x50; mappedMotion = 3; break;
                        case 6: mappedSprite = 0x4e; mappedMotion = 3; break;
                        case 7: mappedSprite = 0x52; mappedMotion = 2; break;
                        default: break;
                    }
                    break;
                case 13:
                    switch (g.currentMotion) {
                        // Motions 0 to 7 give sprite 0x5d with motion equal to currentMotion.
                        case 0: mappedSprite = 0x5d; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x5d; mappedMotion = 1; break;
                        case 2: mappedSprite = 0x5d; mappedMotion = 2; break;
                        case 3: mappedSprite = 0x5d; mappedMotion = 3; break;
                        case 4: mappedSprite = 0x5d; mappedMotion = 4; break;
                        case 5: mappedSprite = 0x5d; mappedMotion = 5; break;
                        case 6: mappedSprite = 0x5d; mappedMotion = 6; break;
                        case 7: mappedSprite = 0x5d; mappedMotion = 7; break;
                        default: break;
                    }
                    break;
                case 14:
                    switch (g.currentMotion) {
                        // Motions 0 to 17 give sprite 0x5f with motion equal to currentMotion; for
                        // example, 12 gives 0x0c.
                        case 0: mappedSprite = 0x5f; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x5f; mappedMotion = 1; break;
                        case 2: mappedSprite = 0x5f; mappedMotion = 2; break;
                        case 3: mappedSprite = 0x5f; mappedMotion = 3; break;
                        case 4: mappedSprite = 0x5f; mappedMotion = 4; break;
                        case 5: mappedSprite = 0x5f; mappedMotion = 5; break;
                        case 6: mappedSprite = 0x5f; mappedMotion = 6; break;
                        case 7: mappedSprite = 0x5f; mappedMotion = 7; break;
                        case 8: mappedSprite = 0x5f; mappedMotion = 8; break;
                        case 9: mappedSprite = 0x5f; mappedMotion = 9; break;
                        case 10: mappedSprite = 0x5f; mappedMotion = 0xa; break;
                        case 11: mappedSprite = 0x5f; mappedMotion = 0xb; break;
                        case 12: mappedSprite = 0x5f; mappedMotion = 0xc; break;
                        case 13: mappedSprite = 0x5f; mappedMotion = 0xd; break;
                        case 14: mappedSprite = 0x5f; mappedMotion = 0xe; break;
                        case 15: mappedSprite = 0x5f; mappedMotion = 0xf; break;
                        case 16: mappedSprite = 0x5f; mappedMotion = 0x10; break;
                        case 17: mappedSprite = 0x5f; mappedMotion = 0x11; break;
                        default: break;
                    }
                    break;
                case 15:
                    switch (g.currentMotion) {
                        // Motions 0 to 4 give sprite 0x65 with motion equal to currentMotion.
                        case 0: mappedSprite = 0x65; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x65; mappedMotion = 1; break;
                        case 2: mappedSprite = 0x65; mappedMotion = 2; break;
                        case 3: mappedSprite = 0x65; mappedMotion = 3; break;
                        case 4: mappedSprite = 0x65; mappedMotion = 4; break;
                        default: break;
                    }
                    break;
                case 16:
                    switch (g.currentMotion) {
                        // Motions 0 to 15 give sprite 0x5e with motion equal to currentMotion.
                        case 0: mappedSprite = 0x5e; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x5e; mappedMotion = 1; break;
                        case 2: mappedSprite = 0x5e; mappedMotion = 2; break;
                        case 3: mappedSprite = 0x5e; mappedMotion = 3; break;
                        case 4: mappedSprite = 0x5e; mappedMotion = 4; break;
                        case 5: mappedSprite = 0x5e; mappedMotion = 5; break;
                        case 6: mappedSprite = 0x5e; mappedMotion = 6; break;
                        case 7: mappedSprite = 0x5e; mappedMotion = 7; break;
                        case 8: mappedSprite = 0x5e; mappedMotion = 8; break;
                        case 9: mappedSprite = 0x5e; mappedMotion = 9; break;
                        case 10: mappedSprite = 0x5e; mappedMotion = 0xa; break;
                        case 11: mappedSprite = 0x5e; mappedMotion = 0xb; break;
                        case 12: mappedSprite = 0x5e; mappedMotion = 0xc; break;
                        case 13: mappedSprite = 0x5e; mappedMotion = 0xd; break;
                        case 14: mappedSprite = 0x5e; mappedMotion = 0xe; break;
                        case 15: mappedSprite = 0x5e; mappedMotion = 0xf; break;
                        default: break;
                    }
                    break;
                case 17:
                    switch (g.currentMotion) {
                        // Motions 0 to 17 give sprite 0x60 with motion equal to currentMotion, the
                        // same range as slot 14.
                        case 0: mappedSprite = 0x60; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x60; mappedMotion = 1; break;
                        case 2: mappedSprite = 0x60; mappedMotion = 2; break;
                        case 3: mappedSprite = 0x60; mappedMotion = 3; break;
                        case 4: mappedSprite = 0x60; mappedMotion = 4; break;
                        case 5: mappedSprite = 0x60; mappedMotion = 5; break;
                        case 6: mappedSprite = 0x60; mappedMotion = 6; break;
                        case 7: mappedSprite = 0x60; mappedMotion = 7; break;
                        case 8: mappedSprite = 0x60; mappedMotion = 8; break;
                        case 9: mappedSprite = 0x60; mappedMotion = 9; break;
                        case 10: mappedSprite = 0x60; mappedMotion = 0xa; break;
                        case 11: mappedSprite = 0x60; mappedMotion = 0xb; break;
                        case 12: mappedSprite = 0x60; mappedMotion = 0xc; break;
                        case 13: mappedSprite = 0x60; mappedMotion = 0xd; break;
                        case 14: mappedSprite = 0x60; mappedMotion = 0xe; break;
                        case 15: mappedSprite = 0x60; mappedMotion = 0xf; break;
                        case 16: mappedSprite = 0x60; mappedMotion = 0x10; break;
                        case 17: mappedSprite = 0x60; mappedMotion = 0x11; break;
                        default: break;
                    }
                    break;
                case 19:
                    switch (g.currentMotion) {
                        // Two unrelated sprites, 0x49 and 0x62, each with motion 0.
                        case 0: mappedSprite = 0x49; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x62; mappedMotion = 0; break;
                        default: break;
                    }
                    break;
                case 20:
                    switch (g.currentMotion) {
                        // Motions 0 to 15 give sprite 0x61 with motion equal to currentMotion.
                        case 0: mappedSprite = 0x61; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x61; mappedMotion = 1; break;
                        case 2: mappedSprite = 0x61; mappedMotion = 2; break;
                        case 3: mappedSprite = 0x61; mappedMotion = 3; break;
                        case 4: mappedSprite = 0x61; mappedMotion = 4; break;
                        case 5: mappedSprite = 0x61; mappedMotion = 5; break;
                        case 6: mappedSprite = 0x61; mappedMotion = 6; break;
                        case 7: mappedSprite = 0x61; mappedMotion = 7; break;
                        case 8: mappedSprite = 0x61; mappedMotion = 8; break;
                        case 9: mappedSprite = 0x61; mappedMotion = 9; break;
                        case 10: mappedSprite = 0x61; mappedMotion = 0xa; break;
                        case 11: mappedSprite = 0x61; mappedMotion = 0xb; break;
                        case 12: mappedSprite = 0x61; mappedMotion = 0xc; break;
                        case 13: mappedSprite = 0x61; mappedMotion = 0xd; break;
                        case 14: mappedSprite = 0x61; mappedMotion = 0xe; break;
                        case 15: mappedSprite = 0x61; mappedMotion = 0xf; break;
                        default: break;
                    }
                    break;
                case 21:
                    switch (g.currentMotion) {
                        // Motions 0 and 1 give sprite 0x04 with the same motion number.
                        case 0: mappedSprite = 0x04; mappedMotion = 0; break;
                        case 1: mappedSprite = 0x04; mappedMotion = 1; break;
                        default: break;
                    }
                    break;
                case 22:
                    // A single pair for the whole slot; currentMotion is not read.
                    mappedSprite = 0x66; mappedMotion = 0; break;
                default: break;
            }
            break;
        }

        // Reached for a variant above 3, or for -1 from variantOf when obj's class matches no
        // prototype. Nothing is written in either case.
        default: break;
        }
    }
}
