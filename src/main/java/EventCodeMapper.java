/**
 * Maps the state of an object of one of four known types to a
 * (code, subcode) pair.
 *
 * The variant is the index of the type in the prototype table; a negative
 * variant passed to {@link #map(int, Object)} is looked up from the object's
 * class. Combinations without an entry leave code and subcode unchanged.
 */
public final class EventCodeMapper {

    public int code;
    public int subcode;

    // One prototype per variant; only their classes are compared.
    private Object[] variants = new Object[4];

    public EventCodeMapper() {
        variants[0] = new Frame();
        variants[1] = new PuzzleScreen();
        variants[2] = new Sprite();
        variants[3] = new GameScreen();
    }

    public final int variantOf(Object obj) {
        for (int i = 0; i < variants.length; i++) {
            if (variants[i].getClass() == obj.getClass()) return i;
        }
        return -1;
    }

    public final void map(int variant, Object obj) {
        switch (variant >= 0 ? variant : variantOf(obj)) {

        // =====================================================================
        // Variant 0: Frame
        // =====================================================================
        case 0: {
            Frame f = (Frame) obj;
            switch (f.state) {
                case 0:
                    code = 0x17; subcode = 0; break;
                case 1:
                    switch (f.step) {
                        case 1:  code = 0x11; subcode = 0; break;
                        case 2:  code = 0x11; subcode = 1; break;
                        case 3:  code = 0x11; subcode = 2; break;
                        case 4:  code = 0x11; subcode = 3; break;
                        case 5:  code = 0x2f; subcode = 0; break;
                        case 6:  code = 0x2f; subcode = 2; break;
                        default: break;
                    }
                    break;
                default: break;
            }
            break;
        }

        // =====================================================================
        // Variant 1: PuzzleScreen
        // =====================================================================
        case 1: {
            PuzzleScreen p = (PuzzleScreen) obj;
            switch (p.motionGroup) {
                case 0:
                    switch (p.motionIndex) {
                        case 1: code = 0x11; subcode = 0; break;
                        case 2: code = 0x11; subcode = 1; break;
                        case 3: code = 0x11; subcode = 2; break;
                        case 4: code = 0x11; subcode = 3; break;
                        case 5: code = 0x11; subcode = 4; break;
                        case 6: code = 0x11; subcode = 5; break;
                        case 7: code = 0x11; subcode = 6; break;
                        case 8: code = 0x11; subcode = 7; break;
                        case 9: code = 0x11; subcode = 8; break;
                        case 10: code = 0x11; subcode = 9; break;
                        case 11: code = 0x11; subcode = 10; break;
                        case 12: code = 0x11; subcode = 11; break;
                        case 13: code = 0x2f; subcode = 0; break;
                        case 14: code = 0x2f; subcode = 1; break;
                        case 15: code = 0x2f; subcode = 2; break;
                        case 16: code = 0x2f; subcode = 3; break;
                        case 17: code = 0x2f; subcode = 4; break;
                        case 18: code = 0x2f; subcode = 5; break;
                        case 19: code = 0x2f; subcode = 6; break;
                        case 20: code = 0x2f; subcode = 7; break;
                        default: break;
                    }
                    break;
                case 1:
                    switch (p.motionIndex) {
                        case 0: code = 0x11; subcode = 0x0c; break;
                        case 1: code = 0x12; subcode = 0x0c; break;
                        case 2: code = 0x11; subcode = 0x0d; break;
                        case 3: code = 0x13; subcode = 0x0d; break;
                        case 4: code = 0x11; subcode = 0x0e; break;
                        case 5: code = 0x12; subcode = 0x0e; break;
                        case 6: code = 0x11; subcode = 0x0f; break;
                        case 7: code = 0x13; subcode = 0x0f; break;
                        default: break;
                    }
                    break;
                case 2:
                    switch (p.motionIndex) {
                        case 0: code = 0x1f; subcode = 0; break;
                        case 1: code = 0x1f; subcode = 1; break;
                        case 2: code = 0x20; subcode = 0; break;
                        case 3: code = 0x20; subcode = 1; break;
                        case 4: code = 0x22; subcode = 0; break;
                        case 5: code = 0x22; subcode = 1; break;
                        case 6: code = 0x24; subcode = 0; break;
                        case 7: code = 0x24; subcode = 1; break;
                        case 8: code = 0x26; subcode = 0; break;
                        case 9: code = 0x26; subcode = 1; break;
                        case 10: code = 0x27; subcode = 0; break;
                        case 11: code = 0x27; subcode = 1; break;
                        case 12: code = 0x28; subcode = 0; break;
                        case 13: code = 0x28; subcode = 1; break;
                        case 14: code = 0x29; subcode = 0; break;
                        case 15: code = 0x29; subcode = 1; break;
                        default: break;
                    }
                    break;
                case 3:
                    switch (p.motionIndex) {
                        case 0: code = 0x2c; subcode = 0; break;
                        case 1: code = 0x2c; subcode = 1; break;
                        default: break;
                    }
                    break;
                case 4:
                    switch (p.motionIndex) {
                        case 0: code = 0x17; subcode = 1; break;
                        case 1: code = 0x17; subcode = 2; break;
                        case 2: code = 0x18; subcode = 1; break;
                        case 3: code = 0x18; subcode = 2; break;
                        case 4: code = 0x19; subcode = 1; break;
                        case 5: code = 0x19; subcode = 2; break;
                        case 6: code = 0x1a; subcode = 1; break;
                        case 7: code = 0x1a; subcode = 2; break;
                        case 8: code = 0x1b; subcode = 1; break;
                        case 9: code = 0x1b; subcode = 2; break;
                        case 10: code = 0x1c; subcode = 1; break;
                        case 11: code = 0x1c; subcode = 2; break;
                        case 12: code = 0x1d; subcode = 1; break;
                        case 13: code = 0x1d; subcode = 2; break;
                        case 14: code = 0x1e; subcode = 1; break;
                        case 15: code = 0x1e; subcode = 2; break;
                        default: break;
                    }
                    break;
                case 8:
                    switch (p.motionIndex) {
                        case 0: code = 0x30; subcode = 0; break;
                        case 1: code = 0x30; subcode = 1; break;
                        case 2: code = 0x30; subcode = 2; break;
                        default: break;
                    }
                    break;
                case 10:
                    switch (p.motionIndex) {
                        case 0: code = 0x46; subcode = 0; break;
                        case 1: code = 0x46; subcode = 1; break;
                        case 2: code = 0x46; subcode = 2; break;
                        default: break;
                    }
                    break;
                case 11:
                    switch (p.motionIndex) {
                        case 0: code = 0x45; subcode = 6; break;
                        case 1: code = 0x45; subcode = 7; break;
                        default: break;
                    }
                    break;
                case 12:
                    switch (p.motionIndex) {
                        case 0: code = 0x5b; subcode = 0; break;
                        case 1: code = 0x5a; subcode = 0; break;
                        case 2: code = 0x5b; subcode = 2; break;
                        case 3: code = 0x5a; subcode = 2; break;
                        case 4: code = 0x5a; subcode = 1; break;
                        default: break;
                    }
                    break;
                case 13:
                    switch (p.motionIndex) {
                        case 1: code = 0x14; subcode = 0; break;
                        case 2: code = 0x14; subcode = 1; break;
                        case 3: code = 0x14; subcode = 2; break;
                        case 4: code = 0x14; subcode = 3; break;
                        case 5: code = 0x14; subcode = 4; break;
                        case 6: code = 0x14; subcode = 5; break;
                        case 7: code = 0x14; subcode = 6; break;
                        case 8: code = 0x14; subcode = 7; break;
                        case 9: code = 0x14; subcode = 8; break;
                        case 10: code = 0x14; subcode = 9; break;
                        case 11: code = 0x14; subcode = 10; break;
                        case 12: code = 0x14; subcode = 11; break;
                        case 13: code = 0x2f; subcode = 0; break;
                        case 14: code = 0x2f; subcode = 1; break;
                        case 15: code = 0x2f; subcode = 2; break;
                        case 16: code = 0x2f; subcode = 3; break;
                        case 17: code = 0x2f; subcode = 4; break;
                        case 18: code = 0x2f; subcode = 5; break;
                        case 19: code = 0x2f; subcode = 6; break;
                        case 20: code = 0x2f; subcode = 7; break;
                        case 21: code = 0x14; subcode = 0x10; break;
                        case 22: code = 0x16; subcode = 0x10; break;
                        default: break;
                    }
                    break;
                case 14:
                    switch (p.motionIndex) {
                        case 0: code = 0x14; subcode = 0x0c; break;
                        case 1: code = 0x15; subcode = 0x0c; break;
                        case 2: code = 0x14; subcode = 0x0d; break;
                        case 3: code = 0x16; subcode = 0x0d; break;
                        case 4: code = 0x14; subcode = 0x0e; break;
                        case 5: code = 0x15; subcode = 0x0e; break;
                        case 6: code = 0x14; subcode = 0x0f; break;
                        case 7: code = 0x16; subcode = 0x0f; break;
                        default: break;
                    }
                    break;
                case 15:
                    switch (p.motionIndex) {
                        case 1: code = 0x05; subcode = 0; break;
                        case 2: code = 0x05; subcode = 1; break;
                        case 3: code = 0x05; subcode = 2; break;
                        case 4: code = 0x05; subcode = 3; break;
                        case 5: code = 0x05; subcode = 4; break;
                        case 6: code = 0x05; subcode = 5; break;
                        case 7: code = 0x05; subcode = 6; break;
                        case 8: code = 0x05; subcode = 7; break;
                        case 9: code = 0x05; subcode = 8; break;
                        case 10: code = 0x05; subcode = 9; break;
                        case 11: code = 0x05; subcode = 10; break;
                        case 12: code = 0x05; subcode = 11; break;
                        case 13: code = 0x2f; subcode = 0; break;
                        case 14: code = 0x2f; subcode = 1; break;
                        case 15: code = 0x2f; subcode = 2; break;
                        case 16: code = 0x2f; subcode = 3; break;
                        case 17: code = 0x2f; subcode = 4; break;
                        case 18: code = 0x2f; subcode = 5; break;
                        case 19: code = 0x2f; subcode = 6; break;
                        case 20: code = 0x2f; subcode = 7; break;
                        default: break;
                    }
                    break;
                case 16:
                    switch (p.motionIndex) {
                        case 0: code = 0x05; subcode = 0x0c; break;
                        case 1: code = 0x06; subcode = 0x0c; break;
                        case 2: code = 0x05; subcode = 0x0d; break;
                        case 3: code = 0x07; subcode = 0x0d; break;
                        case 4: code = 0x05; subcode = 0x0e; break;
                        case 5: code = 0x06; subcode = 0x0e; break;
                        case 6: code = 0x05; subcode = 0x0f; break;
                        case 7: code = 0x07; subcode = 0x0f; break;
                        default: break;
                    }
                    break;
                case 17:
                    switch (p.motionIndex) {
                        case 1: code = 0x08; subcode = 0; break;
                        case 2: code = 0x08; subcode = 1; break;
                        case 3: code = 0x08; subcode = 2; break;
                        case 4: code = 0x08; subcode = 3; break;
                        case 5: code = 0x08; subcode = 4; break;
                        case 6: code = 0x08; subcode = 5; break;
                        case 7: code = 0x08; subcode = 6; break;
                        case 8: code = 0x08; subcode = 7; break;
                        case 9: code = 0x08; subcode = 8; break;
                        case 10: code = 0x08; subcode = 9; break;
                        case 11: code = 0x08; subcode = 10; break;
                        case 12: code = 0x08; subcode = 11; break;
                        case 13: code = 0x2f; subcode = 0; break;
                        case 14: code = 0x2f; subcode = 1; break;
                        case 15: code = 0x2f; subcode = 2; break;
                        case 16: code = 0x2f; subcode = 3; break;
                        case 17: code = 0x2f; subcode = 4; break;
                        case 18: code = 0x2f; subcode = 5; break;
                        case 19: code = 0x2f; subcode = 6; break;
                        case 20: code = 0x2f; subcode = 7; break;
                        default: break;
                    }
                    break;
                case 18:
                    switch (p.motionIndex) {
                        case 0: code = 0x08; subcode = 0x0c; break;
                        case 1: code = 0x09; subcode = 0x0c; break;
                        case 2: code = 0x08; subcode = 0x0d; break;
                        case 3: code = 0x0a; subcode = 0x0d; break;
                        case 4: code = 0x08; subcode = 0x0e; break;
                        case 5: code = 0x09; subcode = 0x0e; break;
                        case 6: code = 0x08; subcode = 0x0f; break;
                        case 7: code = 0x0a; subcode = 0x0f; break;
                        default: break;
                    }
                    break;
                case 19:
                    switch (p.motionIndex) {
                        case 1: code = 0x0b; subcode = 0; break;
                        case 2: code = 0x0b; subcode = 1; break;
                        case 3: code = 0x0b; subcode = 2; break;
                        case 4: code = 0x0b; subcode = 3; break;
                        case 5: code = 0x0b; subcode = 4; break;
                        case 6: code = 0x0b; subcode = 5; break;
                        case 7: code = 0x0b; subcode = 6; break;
                        case 8: code = 0x0b; subcode = 7; break;
                        case 9: code = 0x0b; subcode = 8; break;
                        case 10: code = 0x0b; subcode = 9; break;
                        case 11: code = 0x0b; subcode = 10; break;
                        case 12: code = 0x0b; subcode = 11; break;
                        case 13: code = 0x2f; subcode = 0; break;
                        case 14: code = 0x2f; subcode = 1; break;
                        case 15: code = 0x2f; subcode = 2; break;
                        case 16: code = 0x2f; subcode = 3; break;
                        case 17: code = 0x2f; subcode = 4; break;
                        case 18: code = 0x2f; subcode = 5; break;
                        case 19: code = 0x2f; subcode = 6; break;
                        case 20: code = 0x2f; subcode = 7; break;
                        case 21: code = 0x0b; subcode = 0x11; break;
                        default: break;
                    }
                    break;
                case 20:
                    switch (p.motionIndex) {
                        case 0: code = 0x0b; subcode = 0x0c; break;
                        case 1: code = 0x0c; subcode = 0x0c; break;
                        case 2: code = 0x0b; subcode = 0x0d; break;
                        case 3: code = 0x0d; subcode = 0x0d; break;
                        case 4: code = 0x0b; subcode = 0x0e; break;
                        case 5: code = 0x0c; subcode = 0x0e; break;
                        case 6: code = 0x0b; subcode = 0x0f; break;
                        case 7: code = 0x0d; subcode = 0x0f; break;
                        default: break;
                    }
                    break;
                case 21:
                    switch (p.motionIndex) {
                        case 1: code = 0x0e; subcode = 0; break;
                        case 2: code = 0x0e; subcode = 1; break;
                        case 3: code = 0x0e; subcode = 2; break;
                        case 4: code = 0x0e; subcode = 3; break;
                        case 5: code = 0x0e; subcode = 0; break;
                        case 6: code = 0x0e; subcode = 1; break;
                        case 7: code = 0x0e; subcode = 2; break;
                        case 8: code = 0x0e; subcode = 3; break;
                        case 9: code = 0x0e; subcode = 1; break;
                        case 10: code = 0x0e; subcode = 2; break;
                        case 11: code = 0x0e; subcode = 3; break;
                        case 12: code = 0x0e; subcode = 0x0b; break;
                        case 13: code = 0x2f; subcode = 0; break;
                        case 14: code = 0x2f; subcode = 1; break;
                        case 15: code = 0x2f; subcode = 2; break;
                        case 16: code = 0x2f; subcode = 3; break;
                        case 17: code = 0x2f; subcode = 4; break;
                        case 18: code = 0x2f; subcode = 5; break;
                        case 19: code = 0x2f; subcode = 6; break;
                        case 20: code = 0x2f; subcode = 7; break;
                        case 21: code = 0x0e; subcode = 0x10; break;
                        default: break;
                    }
                    break;
                case 22:
                    switch (p.motionIndex) {
                        case 0: code = 0x0e; subcode = 0x0c; break;
                        case 1: code = 0x0f; subcode = 0x0c; break;
                        case 2: code = 0x0e; subcode = 0x0d; break;
                        case 3: code = 0x10; subcode = 0x0d; break;
                        case 4: code = 0x0e; subcode = 0x0e; break;
                        case 5: code = 0x0f; subcode = 0x0e; break;
                        case 6: code = 0x0e; subcode = 0x0f; break;
                        case 7: code = 0x10; subcode = 0x0f; break;
                        default: break;
                    }
                    break;
                case 25:
                    switch (p.motionIndex) {
                        case 0: code = 0x59; subcode = 0; break;
                        case 1: code = 0x58; subcode = 0; break;
                        case 2: code = 0x59; subcode = 3; break;
                        case 3: code = 0x58; subcode = 3; break;
                        case 4: code = 0x58; subcode = 1; break;
                        case 5: code = 0x58; subcode = 4; break;
                        case 6: code = 0x59; subcode = 2; break;
                        case 7: code = 0x58; subcode = 2; break;
                        default: break;
                    }
                    break;
                case 26:
                    switch (p.motionIndex) {
                        case 0: code = 0x20; subcode = 2; break;
                        case 1: code = 0x21; subcode = 3; break;
                        case 2: code = 0x20; subcode = 4; break;
                        case 3: code = 0x20; subcode = 5; break;
                        case 4: code = 0x23; subcode = 2; break;
                        case 5: code = 0x23; subcode = 3; break;
                        case 6: code = 0x22; subcode = 4; break;
                        case 8: code = 0x25; subcode = 2; break;
                        case 9: code = 0x24; subcode = 3; break;
                        case 10: code = 0x24; subcode = 4; break;
                        case 12: code = 0x26; subcode = 2; break;
                        case 13: code = 0x26; subcode = 3; break;
                        case 14: code = 0x26; subcode = 4; break;
                        default: break;
                    }
                    break;
                case 27:
                    switch (p.motionIndex) {
                        case 0: code = 0x27; subcode = 2; break;
                        case 1: code = 0x27; subcode = 3; break;
                        case 2: code = 0x27; subcode = 4; break;
                        case 3: code = 0x27; subcode = 5; break;
                        case 4: code = 0x28; subcode = 2; break;
                        case 5: code = 0x28; subcode = 3; break;
                        case 6: code = 0x28; subcode = 4; break;
                        case 7: code = 0x28; subcode = 5; break;
                        case 8: code = 0x2a; subcode = 2; break;
                        case 9: code = 0x2a; subcode = 3; break;
                        case 10: code = 0x2b; subcode = 4; break;
                        case 11: code = 0x29; subcode = 5; break;
                        default: break;
                    }
                    break;
                default: break;
            }
            break;
        }

        // =====================================================================
        // Variant 2: Sprite
        // =====================================================================
        case 2: {
            Sprite s = (Sprite) obj;
            switch (s.animGroup) {
                case 0:
                    code = 0x31; subcode = 0; break;
                case 1:
                    switch (s.animAction) {
                        case 0: code = 0x34; subcode = 0; break;
                        case 1: code = 0x35; subcode = 0; break;
                        case 2: code = 0x34; subcode = 1; break;
                        case 3: code = 0x35; subcode = 1; break;
                        default: break;
                    }
                    break;
                case 2:
                    switch (s.animAction) {
                        case 1: code = 0x32; subcode = 1; break;
                        case 2: code = 0x32; subcode = 2; break;
                        case 3: code = 0x32; subcode = 3; break;
                        case 4: code = 0x32; subcode = 4; break;
                        case 5: code = 0x32; subcode = 5; break;
                        case 6: code = 0x32; subcode = 6; break;
                        default: break;
                    }
                    break;
                case 3:
                    switch (s.animAction) {
                        case 1: code = 0x33; subcode = 1; break;
                        case 2: code = 0x33; subcode = 2; break;
                        case 3: code = 0x33; subcode = 3; break;
                        case 4: code = 0x33; subcode = 4; break;
                        case 5: code = 0x33; subcode = 5; break;
                        case 6: code = 0x33; subcode = 6; break;
                        default: break;
                    }
                    break;
                case 4:
                    code = 0x47; subcode = 3; break;
                case 5:
                    switch (s.animAction) {
                        case 0: code = 0x48; subcode = 0; break;
                        case 1: code = 0x48; subcode = 1; break;
                        case 2: code = 0x48; subcode = 2; break;
                        default: break;
                    }
                    break;
                case 6:
                    switch (s.animAction) {
                        case 0: code = 0x63; subcode = 0; break;
                        case 1: code = 0x63; subcode = 2; break;
                        case 2: code = 0x63; subcode = 1; break;
                        case 3: code = 0x64; subcode = 0; break;
                        default: break;
                    }
                    break;
                case 7:
                    switch (s.animAction) {
                        case 0: code = 0x68; subcode = 0; break;
                        case 1: code = 0x69; subcode = 0; break;
                        default: break;
                    }
                    break;
                case 8:
                    switch (s.animAction) {
                        case 0: code = 0x68; subcode = 1; break;
                        case 1: code = 0x69; subcode = 1; break;
                        default: break;
                    }
                    break;
                case 9:
                    switch (s.animAction) {
                        case 0: code = 0x68; subcode = 2; break;
                        case 1: code = 0x69; subcode = 2; break;
                        default: break;
                    }
                    break;
                case 10:
                    switch (s.animAction) {
                        case 0: code = 0x68; subcode = 3; break;
                        case 1: code = 0x69; subcode = 3; break;
                        default: break;
                    }
                    break;
                case 11:
                    switch (s.animAction) {
                        case 0: code = 0x68; subcode = 4; break;
                        case 1: code = 0x69; subcode = 4; break;
                        default: break;
                    }
                    break;
                case 12:
                    switch (s.animAction) {
                        case 0: code = 0x68; subcode = 5; break;
                        case 1: code = 0x69; subcode = 5; break;
                        default: break;
                    }
                    break;
                case 13:
                    switch (s.animAction) {
                        case 0: code = 0x68; subcode = 6; break;
                        case 1: code = 0x69; subcode = 6; break;
                        default: break;
                    }
                    break;
                case 14:
                    switch (s.animAction) {
                        case 0: code = 0x68; subcode = 7; break;
                        case 1: code = 0x69; subcode = 7; break;
                        default: break;
                    }
                    break;
                case 15:
                    switch (s.animAction) {
                        case 0: code = 0x68; subcode = 8; break;
                        case 1: code = 0x69; subcode = 8; break;
                        default: break;
                    }
                    break;
                default: break;
            }
            break;
        }

        // =====================================================================
        // Variant 3: GameScreen
        // =====================================================================
        case 3: {
            GameScreen g = (GameScreen) obj;
            switch (g.currentSlot) {
                case 0:
                    code = 0x36; subcode = 0; break;
                case 1:
                    switch (g.currentMotion) {
                        case 0: code = 0x3b; subcode = 0; break;
                        case 1: code = 0x37; subcode = 0; break;
                        case 2: code = 0x3b; subcode = 1; break;
                        case 3: code = 0x3a; subcode = 0; break;
                        case 4: code = 0x3c; subcode = 1; break;
                        case 5: code = 0x38; subcode = 0; break;
                        case 6: code = 0x3c; subcode = 0; break;
                        case 7: code = 0x39; subcode = 0; break;
                        default: break;
                    }
                    break;
                case 2:
                    switch (g.currentMotion) {
                        case 0: code = 0x3d; subcode = 0; break;
                        case 1: code = 0x3e; subcode = 1; break;
                        case 2: code = 0x3d; subcode = 2; break;
                        default: break;
                    }
                    break;
                case 3:
                    switch (g.currentMotion) {
                        case 0: code = 0x3f; subcode = 1; break;
                        case 1: code = 0x3f; subcode = 0; break;
                        case 3: code = 0x3f; subcode = 2; break;
                        default: break;
                    }
                    break;
                case 4:
                    switch (g.currentMotion) {
                        case 0: code = 0x40; subcode = 0; break;
                        case 1: code = 0x41; subcode = 0; break;
                        case 2: code = 0x43; subcode = 0; break;
                        case 3: code = 0x42; subcode = 0; break;
                        case 4: code = 0x67; subcode = 0; break;
                        case 5: code = 0x67; subcode = 1; break;
                        default: break;
                    }
                    break;
                case 5:
                    switch (g.currentMotion) {
                        case 0: code = 0x2d; subcode = 0; break;
                        case 1: code = 0x2d; subcode = 1; break;
                        default: break;
                    }
                    break;
                case 6:
                    switch (g.currentMotion) {
                        case 0: code = 0x45; subcode = 0; break;
                        case 1: code = 0x45; subcode = 1; break;
                        case 2: code = 0x45; subcode = 2; break;
                        case 3: code = 0x45; subcode = 3; break;
                        case 4: code = 0x45; subcode = 4; break;
                        default: break;
                    }
                    break;
                case 7:
                    switch (g.currentMotion) {
                        case 0: code = 0x44; subcode = 2; break;
                        case 1: code = 0x44; subcode = 0; break;
                        case 2: code = 0x44; subcode = 1; break;
                        case 5: code = 0x44; subcode = 3; break;
                        case 6: code = 0x44; subcode = 4; break;
                        case 7: code = 0x44; subcode = 5; break;
                        case 8: code = 0x44; subcode = 6; break;
                        case 9: code = 0x44; subcode = 7; break;
                        case 10: code = 0x44; subcode = 8; break;
                        case 11: code = 0x44; subcode = 9; break;
                        case 12: code = 0x44; subcode = 0xa; break;
                        case 13: code = 0x44; subcode = 0xb; break;
                        case 16: code = 0x6a; subcode = 1; break;
                        case 17: code = 0x6a; subcode = 0; break;
                        default: break;
                    }
                    break;
                case 8:
                    switch (g.currentMotion) {
                        case 0: code = 0x4a; subcode = 0; break;
                        case 1: code = 0x4b; subcode = 0; break;
                        case 2: code = 0x4a; subcode = 1; break;
                        default: break;
                    }
                    break;
                case 9:
                    switch (g.currentMotion) {
                        case 0: code = 0x54; subcode = 0; break;
                        case 1: code = 0x4f; subcode = 0; break;
                        case 2: code = 0x4c; subcode = 0; break;
                        case 3: code = 0x51; subcode = 0; break;
                        case 4: code = 0x50; subcode = 0; break;
                        case 5: code = 0x4d; subcode = 0; break;
                        case 6: code = 0x4e; subcode = 0; break;
                        case 7: code = 0x52; subcode = 0; break;
                        case 8: code = 0x53; subcode = 0; break;
                        case 9: code = 0x55; subcode = 0; break;
                        case 10: code = 0x56; subcode = 0; break;
                        default: break;
                    }
                    break;
                case 10:
                    switch (g.currentMotion) {
                        case 0: code = 0x54; subcode = 1; break;
                        case 1: code = 0x4f; subcode = 1; break;
                        case 2: code = 0x4c; subcode = 1; break;
                        case 3: code = 0x51; subcode = 1; break;
                        case 4: code = 0x50; subcode = 1; break;
                        case 5: code = 0x4d; subcode = 1; break;
                        case 6: code = 0x4e; subcode = 1; break;
                        case 7: code = 0x52; subcode = 1; break;
                        case 8: code = 0x53; subcode = 1; break;
                        case 9: code = 0x55; subcode = 1; break;
                        case 10: code = 0x56; subcode = 1; break;
                        default: break;
                    }
                    break;
                case 11:
                    switch (g.currentMotion) {
                        case 0: code = 0x54; subcode = 2; break;
                        case 1: code = 0x4f; subcode = 2; break;
                        case 2: code = 0x4c; subcode = 2; break;
                        case 3: code = 0x51; subcode = 2; break;
                        case 4: code = 0x50; subcode = 2; break;
                        case 6: code = 0x4e; subcode = 2; break;
                        case 8: code = 0x53; subcode = 2; break;
                        default: break;
                    }
                    break;
                case 12:
                    switch (g.currentMotion) {
                        case 1: code = 0x4f; subcode = 3; break;
                        case 2: code = 0x4c; subcode = 3; break;
                        case 3: code = 0x51; subcode = 3; break;
                        case 4: code = 0x50; subcode = 3; break;
                        case 6: code = 0x4e; subcode = 3; break;
                        case 7: code = 0x52; subcode = 2; break;
                        default: break;
                    }
                    break;
                case 13:
                    switch (g.currentMotion) {
                        case 0: code = 0x5d; subcode = 0; break;
                        case 1: code = 0x5d; subcode = 1; break;
                        case 2: code = 0x5d; subcode = 2; break;
                        case 3: code = 0x5d; subcode = 3; break;
                        case 4: code = 0x5d; subcode = 4; break;
                        case 5: code = 0x5d; subcode = 5; break;
                        case 6: code = 0x5d; subcode = 6; break;
                        case 7: code = 0x5d; subcode = 7; break;
                        default: break;
                    }
                    break;
                case 14:
                    switch (g.currentMotion) {
                        case 0: code = 0x5f; subcode = 0; break;
                        case 1: code = 0x5f; subcode = 1; break;
                        case 2: code = 0x5f; subcode = 2; break;
                        case 3: code = 0x5f; subcode = 3; break;
                        case 4: code = 0x5f; subcode = 4; break;
                        case 5: code = 0x5f; subcode = 5; break;
                        case 6: code = 0x5f; subcode = 6; break;
                        case 7: code = 0x5f; subcode = 7; break;
                        case 8: code = 0x5f; subcode = 8; break;
                        case 9: code = 0x5f; subcode = 9; break;
                        case 10: code = 0x5f; subcode = 0xa; break;
                        case 11: code = 0x5f; subcode = 0xb; break;
                        case 12: code = 0x5f; subcode = 0xc; break;
                        case 13: code = 0x5f; subcode = 0xd; break;
                        case 14: code = 0x5f; subcode = 0xe; break;
                        case 15: code = 0x5f; subcode = 0xf; break;
                        case 16: code = 0x5f; subcode = 0x10; break;
                        case 17: code = 0x5f; subcode = 0x11; break;
                        default: break;
                    }
                    break;
                case 15:
                    switch (g.currentMotion) {
                        case 0: code = 0x65; subcode = 0; break;
                        case 1: code = 0x65; subcode = 1; break;
                        case 2: code = 0x65; subcode = 2; break;
                        case 3: code = 0x65; subcode = 3; break;
                        case 4: code = 0x65; subcode = 4; break;
                        default: break;
                    }
                    break;
                case 16:
                    switch (g.currentMotion) {
                        case 0: code = 0x5e; subcode = 0; break;
                        case 1: code = 0x5e; subcode = 1; break;
                        case 2: code = 0x5e; subcode = 2; break;
                        case 3: code = 0x5e; subcode = 3; break;
                        case 4: code = 0x5e; subcode = 4; break;
                        case 5: code = 0x5e; subcode = 5; break;
                        case 6: code = 0x5e; subcode = 6; break;
                        case 7: code = 0x5e; subcode = 7; break;
                        case 8: code = 0x5e; subcode = 8; break;
                        case 9: code = 0x5e; subcode = 9; break;
                        case 10: code = 0x5e; subcode = 0xa; break;
                        case 11: code = 0x5e; subcode = 0xb; break;
                        case 12: code = 0x5e; subcode = 0xc; break;
                        case 13: code = 0x5e; subcode = 0xd; break;
                        case 14: code = 0x5e; subcode = 0xe; break;
                        case 15: code = 0x5e; subcode = 0xf; break;
                        default: break;
                    }
                    break;
                case 17:
                    switch (g.currentMotion) {
                        case 0: code = 0x60; subcode = 0; break;
                        case 1: code = 0x60; subcode = 1; break;
                        case 2: code = 0x60; subcode = 2; break;
                        case 3: code = 0x60; subcode = 3; break;
                        case 4: code = 0x60; subcode = 4; break;
                        case 5: code = 0x60; subcode = 5; break;
                        case 6: code = 0x60; subcode = 6; break;
                        case 7: code = 0x60; subcode = 7; break;
                        case 8: code = 0x60; subcode = 8; break;
                        case 9: code = 0x60; subcode = 9; break;
                        case 10: code = 0x60; subcode = 0xa; break;
                        case 11: code = 0x60; subcode = 0xb; break;
                        case 12: code = 0x60; subcode = 0xc; break;
                        case 13: code = 0x60; subcode = 0xd; break;
                        case 14: code = 0x60; subcode = 0xe; break;
                        case 15: code = 0x60; subcode = 0xf; break;
                        case 16: code = 0x60; subcode = 0x10; break;
                        case 17: code = 0x60; subcode = 0x11; break;
                        default: break;
                    }
                    break;
                case 19:
                    switch (g.currentMotion) {
                        case 0: code = 0x49; subcode = 0; break;
                        case 1: code = 0x62; subcode = 0; break;
                        default: break;
                    }
                    break;
                case 20:
                    switch (g.currentMotion) {
                        case 0: code = 0x61; subcode = 0; break;
                        case 1: code = 0x61; subcode = 1; break;
                        case 2: code = 0x61; subcode = 2; break;
                        case 3: code = 0x61; subcode = 3; break;
                        case 4: code = 0x61; subcode = 4; break;
                        case 5: code = 0x61; subcode = 5; break;
                        case 6: code = 0x61; subcode = 6; break;
                        case 7: code = 0x61; subcode = 7; break;
                        case 8: code = 0x61; subcode = 8; break;
                        case 9: code = 0x61; subcode = 9; break;
                        case 10: code = 0x61; subcode = 0xa; break;
                        case 11: code = 0x61; subcode = 0xb; break;
                        case 12: code = 0x61; subcode = 0xc; break;
                        case 13: code = 0x61; subcode = 0xd; break;
                        case 14: code = 0x61; subcode = 0xe; break;
                        case 15: code = 0x61; subcode = 0xf; break;
                        default: break;
                    }
                    break;
                case 21:
                    switch (g.currentMotion) {
                        case 0: code = 0x04; subcode = 0; break;
                        case 1: code = 0x04; subcode = 1; break;
                        default: break;
                    }
                    break;
                case 22:
                    code = 0x66; subcode = 0; break;
                default: break;
            }
            break;
        }

        default: break;
        }
    }
}
