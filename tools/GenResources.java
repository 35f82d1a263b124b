/*
 * Generates the game's data files as placeholders in the resources folder: two text tables per
 * language plus a language list, a three-face bitmap font, the level and table archive r.x, the
 * sprite archive d.x with one solid-colour PNG per image slot, a sound table, and flat-colour
 * screen images. main must call levels before sprites, because sprites stores the grid and table
 * offsets that levels returns. piece, box and frame share the static pieces list and the imgW/imgH
 * size arrays, which fill up during sprites and are written out at its end. Every binary file is
 * written big-endian through DataOutputStream, and most of d.x and r.x goes through cs.
 */
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes the game's data files into src/main/resources (plain placeholders).
 * Run from the repository root: java tools/GenResources.java
 * Formats: see SpriteData.load/reloadNeeded, FairiesGame.readLanguageDefinition,
 * BitmapFont.readGlyphs, SoundPlayer.loadSounds, FairiesGame.loadLangImage.
 */
public class GenResources {
    /**
     * Names are appended straight to this relative path, so the tool must run from the repository
     * root or the files land somewhere else.
     */
    static final String OUT = "src/main/resources/";
    // motions per sprite id 0..106 ('a' = 0), from EventCodeMapper; at least 4 are written
    static final String MOTIONS = "bbbbcqpqqpqspqrpqqpqrprddddddddcgefefdfgggefccbidbhhccbbbbbccdcdbbbbmidedbcbeceeeedddccbfeddbiqssqbdbfbcjjc";
    /**
     * Image slots run to SPRITES + 11: the extra 11 hold the map shapes. MAPW and MAPH size both
     * the map piece and table 18.
     */
    static final int SPRITES = 107, MAPW = 320, MAPH = 288;
    // shape centres on the map (x, y); each shape is 44x36
    static final int[] SHAPES = {60, 240, 140, 230, 60, 160, 160, 150, 250, 220, 250, 140, 140, 70, 50, 70, 230, 60, 290, 40, 296, 100};
    // stages per episode for chapters 0..10 (hex digits)
    static final String[] EPISODES = {"a", "33355", "33355", "3556633333", "33366", "3556633333", "33335", "333", "3333", "3", "3"};
    // reward items (resources 0..16), mixed so that every stretch of play brings what the house needs next; handed out in the story's order of chapters
    static final int[] REWARDS = {2, 0, 2, 1, 2, 0, 2, 3, 0, 1, 2, 0, 5, 7, 0, 6, 0, 1, 2, 12, 13, 4, 5, 7, 0, 1, 8, 9, 10, 11, 6, 0, 3, 5, 7, 12, 13, 14, 15, 1};
    /**
     * Order in which chapters are played. levels walks it to find where each chapter's reward
     * items start. Chapter 0 is not listed, so its start stays 0, which is harmless because
     * challenge boards get no item.
     */
    static final int[] STORY = {2, 3, 6, 1, 4, 5, 7, 8, 9, 10};
    // the tutorial boards (chapter 2, episode 0), 5 x 4, row by row. Only PuzzleScreen.tick's highlighted cell can be fed:
    // (3,2) in the first, fed till it bursts; (3,3) to size 3, then (3,2) in the second, whose burst sets off a chain
    // that clears the board. In the third, a stone (6) in the top left corner must be broken by the skill before feeding.
    static final String[] TUTORIALS = {"00000" + "00000" + "00020" + "00000", "00000" + "00040" + "00030" + "00020",
        "64300" + "00000" + "00420" + "00000"};

    /**
     * Each generator writes its own files. levels runs before sprites so that d.x can hold the r.x
     * offsets.
     */
    public static void main(String[] a) throws Exception {
        // The result is ignored; if the folder can't be made, the first write throws instead.
        new File(OUT).mkdirs();
        texts();
        font();
        int[] offsets = levels();
        sprites(offsets);
        sounds();
        // Each language gets its own loading and title images and an lp__ file.
        for (String l : new String[]{"en", "de"}) {
            write("loading__" + l, png(120, 16, 0x2A5D8F));
            write("title__" + l, png(160, 60, 0x7A3E9D));
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] p = png(32, 20, l.equals("en") ? 0x2050A0 : 0xD0A020);
            // The DataOutputStream writes straight into b, so the 2-byte length comes before the
            // PNG bytes. writeShort keeps only 16 bits, so a PNG of 65536 bytes or more would get
            // a wrong length.
            new DataOutputStream(b).writeShort(p.length);
            b.write(p);
            write("lp__" + l, b.toByteArray());
        }
        // Four 176x208 full-screen images; the colour array is indexed in step with these names.
        String[] named = {"loadingBG.png", "enorbus.png", "splash.png", "End.png"};
        for (int i = 0; i < named.length; i++) write(named[i], png(176, 208, new int[]{0x10243A, 0x1C3F1C, 0x3A1C3F, 0x0A2A10}[i]));
        write("lpok.png", png(12, 12, 0x40C040));
        write("logo001.png", png(80, 40, 0x806030));
        // The maker-logo name that GameScreen loads.
        write("DisneyLogo.png", png(80, 40, 0x304080)); // the maker-logo name GameScreen loads
    }

    /**
     * Files.write replaces any existing file of that name.
     */
    static void write(String name, byte[] data) throws IOException {
        Files.write(Paths.get(OUT + name), data);
    }

    /** SpriteData.readCompactShort: one byte for 0..127, else two bytes. */
    static void cs(DataOutputStream o, int v) throws IOException {
        // 0..127 takes one byte. A non-negative value of 128 or more sets bit 15 as a marker, so
        // 200 is written as 0x80C8. A negative value already has bit 15 set and is written
        // unchanged, so -6 becomes 0xFFFA. A value of 32768 or more keeps no room for the marker.
        if (v >= 0 && v < 128) o.writeByte(v);
        else o.writeShort(v >= 0 ? 0x8000 | v : v);
    }

    /**
     * Encodes the image as PNG in memory so callers can write it or add a length prefix first.
     */
    static byte[] png(BufferedImage i) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(i, "png", b);
        return b.toByteArray();
    }

    /**
     * Solid-colour image without alpha, used wherever only the size and a colour matter.
     */
    static byte[] png(int w, int h, int rgb) throws IOException {
        BufferedImage i = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = i.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        return png(i);
    }

    // ------------------------------------------------------------ texts
    static final String[][] CODES = {
        {"Language: English", "en", "English", "Select", "Back", "Exit", "Menu", "Yes", "More games", "Do you really want to quit?"},
        {"Sprache: Deutsch", "de", "Deutsch", "Wählen", "Zurück", "Ende", "Menü", "Ja", "Mehr Spiele", "Willst du das Spiel wirklich beenden?"}};
    // texts 130..216, one per line (the id of each line's first text in the comment), entries split by '|';
    // "-" = not read. 136/181 stand for code 6, 205 for the demo message. Menu entries compared as strings:
    // 152 = 144 (challenge) and 197 = code 6 (the main menu's item for the extras list, state 18).
    static final String[] LABELS = {
        "OK\n-\nEnable sound?\nYes\nNo\nBack\n-\n" // 130
        + "Move the cursor with the arrow keys. Press 5 to feed a plant: it grows one size./A full plant bursts and throws "
        + "seeds four ways. Seeds make the plants they hit grow./Clear every plant before the energy runs out./"
        + "Build things for your house with the energy you save.\n" // 137
        + "-\nContinue\n-\n-\nPress 5\nPlay\nChallenge\nTake\nTime is up!\nOut of energy!\n" // 138
        + "Home|Meadow|Garden|House|River|Hills|Forest|Lake|Cliffs|Cave|Tower\nWell done!\nCancel\nSound: on|Sound: off\nChallenge\n" // 148
        + "The valley was full of flowers.|One night all the colour was gone.|Only the old seeds were left.|Help the fairies bring the colour back!\n" // 153
        + "-\nVersion |\n-\n-\nCredits\n-\n-\n-\nA new field is open!\n-\n" // 154
        + "Plants grow faster in a chain.|A stone needs your skill.|Beetles make plants small again.|Chase the mole away with *.\n" // 164
        + "A flower bed for the front door.|A small pond for the frogs.|A house for the birds.|A stone path to the gate.|"
        + "A sun dial for the lawn.|A hive for the bees.|An arch for the roses.|A table for tea with friends.\n" // 165
        + "Combo\nYou found:|!|Beetles make plants small again.|Chase the mole away with *.\n" // 166
        + "The whole valley is in bloom again. Thank you for playing!\n"  // 168
        + "Every field you clear gives you energy.|Build all the things and the house is done.\n" // 169
        + "-\nLeave now? Your progress here will be lost.\n-\n" // 170
        + "The pond is full of water.|Frogs sing there at night.\nBirds move into the little house.|They wake you each morning.\n" // 173
        + "The stone path leads to the gate.|No more muddy feet.\nThe sun dial tells the time.|Only when the sun shines.\n"
        + "The bees make sweet honey.|They love the flower bed.\nRoses climb up the arch.|It smells lovely.\n"
        + "Tea is ready on the table.|Friends come to visit.\n"
        + "Well done, it is built!\n-\nTry this field again?\nHelp\n" // 180
        + "Flower bed: you need 25 energy.|Pond: you need 25 energy.|Bird house: you need 25 energy.|Stone path: you need 25 energy.|"
        + "Sun dial: you need 25 energy.|Bee hive: you need 25 energy.|Rose arch: you need 25 energy.|Tea table: you need 25 energy.\n" // 184
        + "Seed|Leaf|Petal|Pebble|Feather|Acorn|Shell|Moss|Honey|Dew drop|Reed|Clay|Twig|Berry|Pine cone|Wool|Sand|Energy\n" // 185
        + "High scores\nTansy|Sorrel|Moss|Lily|Fern|Reed|Quince|Elder|Violet|Bramble|Clover\nHow to play\nLocked\n" // 186
        + "Garden tip 1|Garden tip 2|Garden tip 3|Garden tip 4\nOptions\nStart again? Your progress will be lost.\n" // 190
        + "You need|energy. You have| energy.|Play more fields to earn energy.\nNew game\nContinue\n-\nMenu\n-\n" // 193
        + "Fairy Garden|A puzzle game about|a valley in bloom.||Thank you for playing!\nBonus +\n-\nLocked\n-\n" // 199
        + "The demo time is over.|Get the full game to play on.\n-\nPress 5\nRestart\nQuit\nSkip\n-\nScore: \n-\nHigh scores\n-\n-\n-", // 204
        "OK\n-\nTon einschalten?\nJa\nNein\nZurück\n-\n"
        + "Bewege den Cursor mit den Pfeiltasten. Mit 5 gießt du eine Pflanze: sie wächst eine Stufe./Eine volle Pflanze platzt "
        + "und wirft Samen in vier Richtungen. Samen lassen die Pflanzen wachsen, die sie treffen./Entferne alle Pflanzen, "
        + "bevor die Energie aufgebraucht ist./Mit der gesparten Energie baust du Dinge für dein Haus.\n"
        + "-\nWeiter\n-\n-\nDrücke 5\nSpielen\nWettkampf\nNehmen\nDie Zeit ist um!\nKeine Energie mehr!\n"
        + "Heim|Wiese|Garten|Haus|Fluss|Hügel|Wald|See|Klippen|Höhle|Turm\nGut gemacht!\nAbbrechen\nTon: an|Ton: aus\nWettkampf\n"
        + "Das Tal war voller Blumen.|Eines Nachts war alle Farbe fort.|Nur die alten Samen blieben.|Hilf den Feen, die Farbe zurückzubringen!\n"
        + "-\nVersion |\n-\n-\nCredits\n-\n-\n-\nEin neues Feld ist offen!\n-\n"
        + "In einer Kette wachsen Pflanzen schneller.|Ein Stein braucht dein Können.|Käfer machen Pflanzen wieder klein.|Verjage den Maulwurf mit *.\n"
        + "Ein Blumenbeet für die Haustür.|Ein kleiner Teich für die Frösche.|Ein Haus für die Vögel.|Ein Steinweg zum Tor.|"
        + "Eine Sonnenuhr für den Rasen.|Ein Stock für die Bienen.|Ein Bogen für die Rosen.|Ein Tisch für den Tee mit Freunden.\n"
        + "Kombo\nGefunden:|!|Käfer machen Pflanzen wieder klein.|Verjage den Maulwurf mit *.\n"
        + "Das ganze Tal blüht wieder. Danke fürs Spielen!\n"
        + "Jedes geschaffte Feld gibt dir Energie.|Bau alle Dinge, dann ist das Haus fertig.\n"
        + "-\nJetzt aufhören? Dein Fortschritt hier geht verloren.\n-\n"
        + "Der Teich ist voll Wasser.|Nachts singen dort Frösche.\nVögel ziehen ins kleine Haus.|Sie wecken dich jeden Morgen.\n"
        + "Der Steinweg führt zum Tor.|Keine nassen Füße mehr.\nDie Sonnenuhr zeigt die Zeit.|Nur wenn die Sonne scheint.\n"
        + "Die Bienen machen Honig.|Sie lieben das Blumenbeet.\nRosen klettern am Bogen.|Es duftet herrlich.\n"
        + "Der Tee steht auf dem Tisch.|Freunde kommen zu Besuch.\n"
        + "Geschafft, es ist gebaut!\n-\nDieses Feld noch einmal versuchen?\nHilfe\n"
        + "Blumenbeet: Du brauchst 25 Energie.|Teich: Du brauchst 25 Energie.|Vogelhaus: Du brauchst 25 Energie.|Steinweg: Du brauchst 25 Energie.|"
        + "Sonnenuhr: Du brauchst 25 Energie.|Bienenstock: Du brauchst 25 Energie.|Rosenbogen: Du brauchst 25 Energie.|Teetisch: Du brauchst 25 Energie.\n"
        + "Samen|Blatt|Blüte|Kiesel|Feder|Eichel|Muschel|Moos|Honig|Tautropfen|Schilf|Lehm|Zweig|Beere|Zapfen|Wolle|Sand|Energie\n"
        + "Bestenliste\nTansy|Sorrel|Moss|Lily|Fern|Reed|Quince|Elder|Violet|Bramble|Clover\nSo wird gespielt\nGesperrt\n"
        + "Gartentipp 1|Gartentipp 2|Gartentipp 3|Gartentipp 4\nOptionen\nNeu beginnen? Dein Fortschritt geht verloren.\n"
        + "Du brauchst|Energie. Du hast| Energie.|Spiele mehr Felder, um Energie zu sammeln.\nNeues Spiel\nWeiter\n-\nMenü\n-\n"
        + "Feengarten|Ein Puzzlespiel über|ein blühendes Tal.||Danke fürs Spielen!\nBonus +\n-\nGesperrt\n-\n"
        + "Die Demo-Zeit ist um.|Hol dir das ganze Spiel, um weiterzuspielen.\n-\nDrücke 5\nNeustart\nVerlassen\nÜberspringen\n-\nPunkte: \n-\nBestenliste\n-\n-\n-"};
    // dialog records: id, then lines; each line starts with its 4-character speaker/expression code
    static final String[][] DIALOG = {{
        "0|#t#nWhat a quiet morning in the valley.|#s#uTansy! The garden turned grey overnight!",
        "1|#t#uThe flowers have lost their colour.|#s#nThe old seeds are still here. Help them grow!",
        "2|#t#hThen let us start with the first field.",
        "128|#m#nEvery field in bloom brings colour back to the valley.",
        "83|#t#hThe whole valley is in bloom again!|#s#hThank you, Tansy.",
        "84|#o#oThis is your own little house. Build something nice!",
        "17|#s#nMove the cursor with the arrow keys onto the blinking plant.|#s#nPress 5 to feed it: it grows one size. Feed it until it is full.",
        "18|#s#hIt is full! Press 5 once more to make it burst.", "19|#s#hNo plant is left, so the field is clear. That is how you win a field!",
        "20|#s#nSeeds make the plants they hit grow.|#s#nA full plant that a seed hits bursts too.|#s#nFirst press 5 to feed the blinking plant once.",
        "21|#s#nNow feed the new blinking plant until it bursts.|#s#nIts seeds start a chain that clears the field.",
        "22|#s#hWell done, one chain cleared the whole field!|#s#nThe number in the top left is your energy. Each press of 5 costs one.|"
            + "#s#nIf it runs out before the field is clear, you lose. Chains save energy!",
        "23|#s#nThe block in the top left corner is a stone. Seeds stop at it.|#s#nOnly your skill breaks stones. Press # to use your skill.",
        "24|#s#nThe skill needs 50 power, and you have none yet.|#s#nWhile the stone stands, this field can't be fed.|"
            + "#s#nOpen the menu with the right soft key and leave the field.|#s#nThen choose the garden on the map.",
        "5|#s#nYou need 50 power for the skill.|#s#nPlay the fields at Home: each plant that bursts there gives one power.",
        "125|#s#hYou have the power for the skill now!|#s#nGo back to the garden.",
        "6|#s#hWith this power you can break the stone. On to the last field!",
        "78|#s#nWelcome to your house! Choose what to build with LEFT and RIGHT.", "124|#s#nPress 5 to build it. Each thing costs 25 energy from your fields.",
        "79|#s#nAt the top is what it needs, below is your stock from the fields.",
        "80|#s#nChoose a thing with LEFT and RIGHT and press 5 to add it.|#s#nAdd everything it needs.",
        "81|#s#hAll there! Press 5 to close this, then Back to finish building it.", "82|#s#hIt is built and in your house! Play more fields to build the rest.",
        "45|#r#uA beetle is coming! It makes plants small again.", "57|#q#uA mole digs under the field!",
        "126|#t#nPress * to chase the beetle away.", "127|#t#nPress * to chase the mole away.",
        "129|#s#nPress #, go onto the stone and press 5 to break it.|#s#nThen feed the plants until the field is clear."},
        {"This field looks thirsty.", "The path to the next field is open.", "Well done, the flowers are back!",
        "Have you seen the river bank?", "Let us rest, then go on.", "The hill is covered in mist.",
        "Listen, the birds sing again.", "A new field waits for you.", "Come back when you are ready.",
        "The bridge is mended now.", "Something moves in the grass.", "Thank you for your help!"}};
    static final String[][] DIALOG_DE = {{
        "0|#t#nWas für ein stiller Morgen im Tal.|#s#uTansy! Der Garten ist über Nacht grau geworden!",
        "1|#t#uDie Blumen haben ihre Farbe verloren.|#s#nDie alten Samen sind noch da. Hilf ihnen zu wachsen!",
        "2|#t#hDann fangen wir mit dem ersten Feld an.",
        "128|#m#nJedes blühende Feld bringt dem Tal Farbe zurück.",
        "83|#t#hDas ganze Tal blüht wieder!|#s#hDanke, Tansy.",
        "84|#o#oDas ist dein eigenes kleines Haus. Bau etwas Schönes!",
        "17|#s#nBewege den Cursor mit den Pfeiltasten auf die blinkende Pflanze.|#s#nMit 5 gießt du sie, dann wächst sie eine Stufe.|#s#nGieß sie, bis sie voll ist.",
        "18|#s#hSie ist voll! Drück noch einmal 5, dann platzt sie.", "19|#s#hKeine Pflanze ist mehr da, das Feld ist frei.|#s#hSo gewinnst du ein Feld!",
        "20|#s#nSamen lassen Pflanzen wachsen, die sie treffen.|#s#nVolle Pflanzen platzen davon.|#s#nGieß zuerst die blinkende Pflanze einmal mit 5.",
        "21|#s#nGieß jetzt die neue blinkende Pflanze, bis sie platzt.|#s#nIhre Samen lösen eine Kette aus, die das Feld leert.",
        "22|#s#hGut gemacht, eine Kette hat das ganze Feld geleert!|#s#nDie Zahl oben links ist deine Energie. Gießen mit 5 kostet eine.|"
            + "#s#nIst sie alle, bevor das Feld frei ist, verlierst du. Ketten sparen Energie!",
        "23|#s#nDer Block oben links ist ein Stein. Samen halten an ihm an.|#s#nNur dein Können bricht Steine. Drück #, um es einzusetzen.",
        "24|#s#nDein Können braucht 50 Kraft, und du hast noch keine.|#s#nSolange der Stein steht, kannst du hier nicht gießen.|"
            + "#s#nÖffne das Menü mit der rechten Softtaste und verlass das Feld.|#s#nWähl dann den Garten auf der Karte.",
        "5|#s#nDein Können braucht 50 Kraft.|#s#nSpiel die Felder im Heim.|#s#nJede Pflanze, die dort platzt, gibt dir eine Kraft.",
        "125|#s#hJetzt hast du die Kraft für dein Können!|#s#nGeh zurück in den Garten.",
        "6|#s#hMit dieser Kraft brichst du den Stein. Auf zum letzten Feld!",
        "78|#s#nWillkommen in deinem Haus!|#s#nWähle mit LINKS und RECHTS, was du baust.", "124|#s#nMit 5 baust du es. Jedes Ding kostet 25 Energie aus deinen Feldern.",
        "79|#s#nOben steht, was es braucht, unten dein Vorrat aus den Feldern.",
        "80|#s#nWähle mit LINKS und RECHTS ein Ding und füge es mit 5 hinzu.|#s#nFüge alles hinzu, was es braucht.",
        "81|#s#hAlles da! Drück 5 zum Schließen, dann Zurück, um es fertig zu bauen.", "82|#s#hEs ist gebaut und steht in deinem Haus!|#s#nSpiel mehr Felder, um den Rest zu bauen.",
        "45|#r#uEin Käfer kommt! Er macht Pflanzen wieder klein.", "57|#q#uEin Maulwurf gräbt unter dem Feld!",
        "126|#t#nMit * verjagst du den Käfer.", "127|#t#nMit * verjagst du den Maulwurf.",
        "129|#s#nDrück #, geh auf den Stein und drück 5, um ihn zu brechen.|#s#nDann gieß die Pflanzen, bis das Feld frei ist."},
        {"Dieses Feld sieht durstig aus.", "Der Weg zum nächsten Feld ist frei.", "Gut gemacht, die Blumen sind zurück!",
        "Hast du das Flussufer gesehen?", "Lass uns rasten, dann geht es weiter.", "Der Hügel liegt im Nebel.",
        "Hör mal, die Vögel singen wieder.", "Ein neues Feld wartet auf dich.", "Komm wieder, wenn du bereit bist.",
        "Die Brücke ist jetzt repariert.", "Etwas bewegt sich im Gras.", "Danke für deine Hilfe!"}};

    /**
     * Writes the lang file first, then one text__<code>.txt per language. Each text file holds the
     * code strings from CODES followed by 217 records: dialog ids 0..129 and labels 130..216. Each
     * record is a count followed by that many UTF strings.
     */
    static void texts() throws IOException {
        String[] langs = {"en", "de"};
        DataOutputStream o = new DataOutputStream(new FileOutputStream(OUT + "lang"));
        // The language count must match the codes written on the next line.
        o.writeShort(2);
        for (String l : langs) o.writeUTF(l);
        // The strings after the codes are written in this fixed order, and the reader must expect
        // the same order.
        o.writeUTF("demo");
        o.writeUTF("portalURL");
        o.writeUTF("http://localhost/games");
        o.writeUTF("demoMsg__en");
        o.writeUTF("This is the demo. Get the full game to play on.");
        o.writeUTF("demoURL__en");
        o.writeUTF("http://localhost/buy");
        o.writeUTF("demoMsg__de");
        o.writeUTF("Das ist die Demo. Hol dir das ganze Spiel, um weiterzuspielen.");
        o.writeUTF("demoURL__de");
        o.writeUTF("http://localhost/buy");
        // The lang file is closed before o is reused for the text files.
        o.close();
        // l indexes langs, CODES, LABELS and the dialog arrays together, so all of them must list
        // English first and German second.
        for (int l = 0; l < 2; l++) {
            String[][] dlg = l == 0 ? DIALOG : DIALOG_DE;
            // 217 = 130 dialog ids + 87 labels.
            String[][] rec = new String[217][];
            // Every id from 0 to 129 first gets a one-line filler record. The speaker letter
            // cycles through 11 characters, the expression letter through 3, and the sentence
            // through the pool. For example, i = 13 gives speaker 'm' (13 % 11 = 2), expression
            // 'h' (13 % 3 = 1) and sentence 1 (13 % 12).
            for (int i = 0; i < 130; i++)
                rec[i] = new String[]{"#" + "tsmlfrqevbc".charAt(i % 11) + "#" + "nhu".charAt(i % 3) + dlg[1][i % dlg[1].length]};
            // Scripted dialogs replace fillers by id: the part before the first '|' is the id and
            // the rest are the lines. The default split drops trailing empty parts. If an id
            // appears twice, the later one wins; an id of 217 or more throws.
            for (String d : dlg[0]) {
                String[] p = d.split("\\|");
                rec[Integer.parseInt(p[0])] = Arrays.copyOfRange(p, 1, p.length);
            }
            // The -1 limit keeps the trailing "-" entries, so the count check is exact. Adding or
            // removing a line shifts every later label id, which is why the count is enforced.
            String[] lab = LABELS[l].split("\n", -1);
            if (lab.length != 87) throw new IllegalStateException(langs[l] + ": " + lab.length + " texts, not 87");
            for (int i = 0; i < 87; i++) rec[130 + i] = lab[i].split("\\|", -1);
            o = new DataOutputStream(new FileOutputStream(OUT + "text__" + langs[l] + ".txt"));
            o.writeShort(CODES[l].length);
            for (String s : CODES[l]) o.writeUTF(s);
            // No slot is null, because fillers cover 0..129 and labels cover 130..216. Records go
            // out in id order.
            for (String[] r : rec) {
                o.writeShort(r.length);
                for (String s : r) o.writeUTF(s);
            }
            o.close();
        }
    }

    // ------------------------------------------------------------ font: 0 and 2 white, 1 yellow (selected menu item)
    static final String EXTRA = "0123456789.,:;!?'\"-+/()%&*#_<>=@[]äöüÄÖÜßéèêàâçôîûëïùÉÀ";

    /**
     * Renders the letters, then EXTRA, onto a 256-pixel-wide sheet per face, storing a 5-byte
     * rectangle per glyph. The three PNG sheets are written first, then per-face tables with those
     * rectangles and the space width. Faces 0 and 1 share the same font and differ only in colour.
     */
    static void font() throws IOException {
        Font[] fonts = {new Font("SansSerif", Font.BOLD, 11), new Font("SansSerif", Font.BOLD, 11), new Font("SansSerif", Font.PLAIN, 10)};
        int[] colours = {0xFFFFFF, 0xFFE040, 0xFFFFFF};
        StringBuilder chars = new StringBuilder();
        for (char c = 'A'; c <= 'Z'; c++) chars.append(c);
        for (char c = 'a'; c <= 'z'; c++) chars.append(c);
        chars.append(EXTRA);
        DataOutputStream o = new DataOutputStream(new FileOutputStream(OUT + "font"));
        o.writeShort(3);
        byte[][] rects = new byte[3][];
        int[] space = new int[3];
        for (int f = 0; f < 3; f++) {
            BufferedImage tmp = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            FontMetrics fm = tmp.createGraphics().getFontMetrics(fonts[f]);
            // The row height adds 2 for the one-pixel outline above and below. x starts at 2 to
            // leave room for the left outline.
            int h = fm.getAscent() + fm.getDescent() + 2, x = 2, y = 0;
            // Six rows are reserved and cropped later; all glyphs must fit in those rows, or
            // getSubimage fails once y + h passes the sheet height.
            BufferedImage sheet = new BufferedImage(256, 6 * h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = sheet.createGraphics();
            g.setFont(fonts[f]);
            ByteArrayOutputStream r = new ByteArrayOutputStream();
            for (int i = 0; i < chars.length(); i++) {
                String s = chars.substring(i, i + 1);
                // 2 extra pixels cover the outline on both sides.
                int w = fm.stringWidth(s) + 2;
                // A glyph that would cross the 256-pixel edge starts a new row at x = 2.
                if (x + w > 256) { x = 2; y += h; }
                g.setColor(Color.BLACK);
                // Java's remainder keeps the sign, so d = 0..3 gives x shifts -1, 0, 1, 0 and y
                // shifts 0, -1, 0, 1. The four black copies left, up, right and down form an
                // outline under the coloured glyph.
                for (int d = 0; d < 4; d++) g.drawString(s, x + 1 + (d - 1) % 2, y + 1 + fm.getAscent() + (d - 2) % 2);
                g.setColor(new Color(colours[f]));
                g.drawString(s, x + 1, y + 1 + fm.getAscent());
                // Each value is stored in one byte, so x, y, w and h must stay below 256; the
                // fifth byte is always 0.
                r.write(new byte[]{(byte) x, (byte) y, (byte) w, (byte) h, 0});
                x += w;
            }
            // These ten rectangles point at the sheet's corner, left of where glyph drawing starts
            // at x = 2.
            for (int i = 0; i < 10; i++) r.write(new byte[]{0, 0, 1, 1, 0}); // accent slots: a clear pixel
            rects[f] = r.toByteArray();
            // Face 2 takes the width of a digit as its space width, so padding with spaces lines
            // up like the digits do.
            space[f] = f == 2 ? fm.stringWidth("0") : fm.charWidth(' '); // font 2: the high-score table pads a name with seven spaces
            // Cropped to the rows actually used: y is the top of the last row.
            byte[] p = png(sheet.getSubimage(0, 0, 256, y + h));
            // Each sheet is written as a 0 byte, a 2-byte length and the PNG bytes.
            o.writeByte(0);
            o.writeShort(p.length);
            o.write(p);
        }
        o.writeUTF("");
        o.writeUTF("");
        o.writeShort(0);
        o.writeShort(0);
        o.writeShort(0);
        // After the header fields, each face gets EXTRA and a block of four tag bytes (1, 2, 3 and
        // 8), each followed by its data; the 4 equals that count. Tag 1 carries the rectangle
        // table and tag 8 the space width.
        for (int f = 0; f < 3; f++) {
            o.writeUTF(EXTRA);
            o.writeShort(4);
            o.writeByte(1);
            // The length is 5 bytes per glyph, including the ten accent slots.
            o.writeShort(rects[f].length);
            o.write(rects[f]);
            o.writeByte(2);
            o.writeByte(-1);
            o.writeByte(3);
            o.writeByte(1);
            o.writeByte(8);
            o.writeByte(space[f]);
        }
        o.close();
    }

    // ------------------------------------------------------------ d.x and the sprite images
    static List<int[]> pieces = new ArrayList<>();
    /**
     * Each image's size is the largest piece ever cut from it. Every piece starts at (0,0), so the
     * solid PNG written later covers all of them.
     */
    static int[] imgW = new int[SPRITES + 11], imgH = new int[SPRITES + 11];

    /**
     * Returns the index of an identical piece record (image, source x, source y, w, h) if one
     * exists, otherwise adds a new one. Two 8x8 boxes from image 5 therefore share one index.
     * Source x and y are always 0.
     */
    static int piece(int img, int w, int h) {
        imgW[img] = Math.max(imgW[img], w);
        imgH[img] = Math.max(imgH[img], h);
        for (int i = 0; i < pieces.size(); i++)
            if (Arrays.equals(pieces.get(i), new int[]{img, 0, 0, w, h})) return i;
        pieces.add(new int[]{img, 0, 0, w, h});
        return pieces.size() - 1;
    }

    /** A w x h box centred on the sprite position, filled or as an outline. */
    static void box(List<int[]> parts, int img, int w, int h, boolean hollow) {
        // A minimum of 2 keeps a box that shrinks to 0 drawable, and lets the outline strips,
        // which are 2 thick, fit.
        w = Math.max(w, 2);
        h = Math.max(h, 2);
        // The offsets centre the box: w = 21 gives -10, so it spans -10..10.
        if (!hollow) { parts.add(new int[]{piece(img, w, h), -w / 2, -h / 2}); return; }
        // The outline is four 2-pixel strips. For w = h = 22, the top strip is at y = -11, the
        // bottom at 22 - 2 - 11 = 9, the left at x = -11 and the right at x = 9.
        parts.add(new int[]{piece(img, w, 2), -w / 2, -h / 2});
        parts.add(new int[]{piece(img, w, 2), -w / 2, h - 2 - h / 2});
        parts.add(new int[]{piece(img, 2, h), -w / 2, -h / 2});
        parts.add(new int[]{piece(img, 2, h), w - 2 - w / 2, -h / 2});
    }

    /** The parts of frame f (of n) of motion m of sprite s. */
    static List<int[]> frame(int s, int m, int f, int n) {
        // Each part is {piece index, x offset, y offset}. Every branch below adds at least one
        // part, so no frame is empty.
        List<int[]> p = new ArrayList<>();
        // A percentage that falls across the frames: n = 4 gives 100, 75, 50 and 25 for f = 0..3.
        // A single frame keeps 100.
        int shrink = n > 1 ? (n - f) * 100 / n : 100;
        // Sprites 5..22: every motion number is covered by one of the conditions below, from m < 8
        // up to m >= 16. Later branches: cursors shrink by 2 per motion and 6 over the frames,
        // stones grow in motions 0..2 and then shrink, and any other sprite gets a 16x16 box.
        if (s >= 5 && s <= 22) { // board cells (types 1-4 grow from 8 to 20 px) and seeds
            // Motions 0..7 show the four sizes through m % 4: m = 0 gives 8 and m = 3 gives 20.
            if (m < 8) box(p, s, 8 + 4 * (m % 4), 8 + 4 * (m % 4), false);
            // Motions 4..7 add a hollow 22x22 frame around the same cell.
            if (m >= 4 && m < 8) box(p, s, 22, 22, true);
            // Growth between sizes: m = 9, f = 2, n = 4 gives 8 + 4 + 2 = 14.
            if (m >= 8 && m < 11) box(p, s, 8 + 4 * (m - 8) + 4 * f / n, 8 + 4 * (m - 8) + 4 * f / n, false);
            // Bursting and removal shrink a 20-pixel box with the shrink percentage.
            if (m == 11 || m >= 16) box(p, s, 20 * shrink / 100, 20 * shrink / 100, false);
            if (m == 12 || m == 13) box(p, s, 6, 6, false);
            // Motions 14 and 15 draw a shrinking hollow ring.
            if (m == 14 || m == 15) box(p, s, 10 * shrink / 100, 10 * shrink / 100, true);
        } else if (s == 47) box(p, s, m < 3 ? 12 + 4 * m : 20 * shrink / 100, m < 3 ? 12 + 4 * m : 20 * shrink / 100, false); // stones
        else if (s == 44 || s == 48) box(p, s, 22 - 2 * m - 6 * f / n, 22 - 2 * m - 6 * f / n, true); // cursors
        else if (s == 49) { // the map with its 11 shapes
            // The map piece sits at (0,0) with no centring, so map coordinates equal piece
            // coordinates.
            p.add(new int[]{piece(s, MAPW, MAPH), 0, 0});
            // Shape i uses image slot SPRITES + i, placed so that its centre is on SHAPES: shape 0
            // at (60, 240) goes to (38, 222).
            for (int i = 0; i < 11; i++) p.add(new int[]{piece(SPRITES + i, 44, 36), SHAPES[2 * i] - 22, SHAPES[2 * i + 1] - 18});
        } else if (s == 50 || s == 51) box(p, s, 44, 36, false); // locked shapes
        else if (s == 52 || s == 53) box(p, s, 10, 14 - m % 2 * 2 * f, false); // the fairy
        else if (s >= 64 && s <= 67 || s == 103) box(p, s, 9, 6, false); // arrows
        else if (s == 45 || s == 71) box(p, s, 8, 8, false);
        else if (s == 69) box(p, s, 14 * shrink / 100, 14 * shrink / 100, false); // sparkle
        else if (s >= 76 && s <= 86) { box(p, s, 32, 40, false); box(p, s, 10 + 4 * (m % 4), 4, false); } // portraits
        else if (s >= 88 && s <= 91) box(p, s, 24, 24 - 4 * (f % 2), false); // creatures
        else if (s >= 93 && s <= 97) box(p, s, 20, 20, false); // house items and resources
        else if (s == 99 || s == 100) box(p, s, 60 * (f + 1) / n, 60 * (f + 1) / n, false); // intro slide
        else box(p, s, 16, 16, false);
        return p;
    }

    /**
     * Frame counts per motion must match the n that frame() receives. Sprites 5..22 animate
     * motions 8..11 and 14 upward with 4 frames, sprite 47 from motion 3, and sprite 99 animates
     * motion 0 with 8.
     */
    static int frames(int s, int m) {
        if (s >= 5 && s <= 22) return m >= 8 && m <= 11 || m >= 14 ? 4 : 1;
        if (s == 47) return m >= 3 ? 4 : 1;
        if (s == 48 || s == 69 || s >= 88 && s <= 91) return 4;
        if (s == 52 || s == 53) return 2;
        return s == 99 && m == 0 ? 8 : 1;
    }

    /**
     * Builds d.x in memory. It writes sprites with their motions, then the frames, the part lists,
     * the pieces and the counts, then the r.x offsets, and finally writes one PNG per image slot.
     */
    static void sprites(int[] offsets) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        List<List<int[]>> all = new ArrayList<>();
        o.writeInt(1);
        cs(o, SPRITES);
        for (int s = 0; s < SPRITES; s++) {
            // At least 4 motions; 'q' gives 16.
            int n = Math.max(4, MOTIONS.charAt(s) - 'a');
            cs(o, 0); // no mirroring
            cs(o, 0);
            cs(o, n);
            for (int m = 0; m < n; m++) {
                // A motion is stored as the index of its first frame. Frames are appended in
                // motion order, so each motion's frames run up to the next motion's start.
                cs(o, all.size());
                for (int f = 0, k = frames(s, m); f < k; f++) all.add(frame(s, m, f, k));
            }
        }
        // Frame indices are the identity, since each frame has its own part list.
        cs(o, all.size()); // frame indices: frame i is part list i
        for (int i = 0; i < all.size(); i++) cs(o, i);
        // After the count, exactly all.size() values follow: running totals after each list except
        // the last, then the grand total on the next line. List sizes 1, 4 and 1 give 3, then 1
        // and 5, then 6.
        cs(o, all.size()); // part list starts (the first is 0 and not stored)
        int parts = 0;
        for (int i = 0; i < all.size(); i++) {
            if (i > 0) cs(o, parts);
            parts += all.get(i).size();
        }
        // Also the number of part records written next.
        cs(o, parts);
        for (List<int[]> fr : all)
            for (int[] p : fr) { cs(o, p[0]); cs(o, p[1] + 64); cs(o, p[2] + 64); }
        cs(o, pieces.size());
        // Five values per piece, in the order piece() builds them.
        for (int[] p : pieces) for (int v : p) cs(o, v);
        cs(o, 0); // type data
        cs(o, 0); // extra data
        // 118 image slots: the sprites plus the 11 shapes.
        cs(o, imgW.length);
        // levels appends the 22 table offsets after the grid offsets, so the grids are all the
        // offsets except the last 22.
        cs(o, offsets.length - 22); // object grids
        // Must equal the number of tables built in levels.
        cs(o, 22); // short tables
        cs(o, 0);
        for (int i = 0; i < imgW.length; i++) o.writeInt(0); // images are the /<n+10>.png files
        for (int v : offsets) o.writeInt(v);
        write("d.x", b.toByteArray());
        for (int i = 0; i < imgW.length; i++) {
            // Hues step by 0.618 of the circle per sprite so neighbouring sprites differ. The 11
            // shapes are spread evenly at softer saturation. The map and the locked shapes get
            // fixed colours.
            int rgb = i == 49 ? 0x3A6B35 : i == 50 || i == 51 ? 0x383838
                : Color.HSBtoRGB(i >= SPRITES ? (i - SPRITES) / 11f : i * 0.618f % 1, i >= SPRITES ? 0.45f : 0.6f, i >= SPRITES ? 0.75f : 0.95f);
            // Image slot i is saved as i + 10, so slot 0 is 10.png. Every slot received at least
            // one piece, so no width is 0.
            write((i + 10) + ".png", png(imgW[i], imgH[i], rgb));
        }
    }

    // ------------------------------------------------------------ r.x: levels (object grids) and short tables
    static int[] levels() throws IOException {
        // Writes a board for each stage, then 22 tables, into r.x. It records each block's offset,
        // measured from after the 4-byte header, and returns the grid offsets followed by the
        // table offsets.
        List<short[]> records = new ArrayList<>(), rows = new ArrayList<>();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        List<Integer> offsets = new ArrayList<>();
        o.writeInt(1);
        int id = 0;
        // Each chapter's first reward index is where the chapter before it in STORY stopped.
        // Chapter 2's episodes after the tutorial hold 3 + 3 + 5 + 5 = 16 stages, so chapter 3
        // starts at 16. Chapter 3's 40 stages put chapter 6 at 56, used as 56 % 40 = 16.
        int[] reward = new int[11]; // the first reward of each chapter, by STORY
        for (int i = 1; i < STORY.length; i++) {
            int prev = STORY[i - 1];
            reward[STORY[i]] = reward[prev];
            for (int e = prev == 2 ? 1 : 0; e < EPISODES[prev].length(); e++) // the tutorial episode gives none
                reward[STORY[i]] += Character.digit(EPISODES[prev].charAt(e), 16);
        }
        // Each hex digit is an episode's stage count, so 'a' gives chapter 0 ten stages. id
        // numbers every stage in this loop order, which is also the order of table 0 and table 11.
        for (int g = 0; g < 11; g++)
            for (int e = 0; e < EPISODES[g].length(); e++)
                for (int st = 0; st < Character.digit(EPISODES[g].charAt(e), 16); st++, id++) {
                    // Offset relative to after the header int.
                    offsets.add(b.size() - 4);
                    // Seeded by id, so each run rebuilds the same boards.
                    Random r = new Random(id * 7919L + 17);
                    boolean tutorial = g == 2 && e == 0, event = g == 1 && e >= 3 || g == 6 && e == 4 || g == 4 && e >= 2 || g == 5 && e >= 5 || g == 8 && e >= 2;
                    // Columns range from 4 to 7: the bound 2 + g/3 + e/2 grows with chapter and
                    // episode, and the result is capped at 7. Rows range from 4 to 6. Tutorial
                    // boards are 5x4.
                    int cols = tutorial ? 5 : 4 + Math.min(3, r.nextInt(2 + g / 3 + e / 2)), rows2 = tutorial ? 4 : 4 + r.nextInt(3);
                    int[][] t = new int[cols][rows2];
                    int need = 0, cells = 0;
                    for (int x = 0; x < cols; x++)
                        for (int y = 0; y < rows2; y++) {
                            int v = r.nextInt(100);
                            // Out of 100 draws, 0..7 make a hole (not in tutorials) and 0..21
                            // otherwise an empty cell. The rest pick from "443321": type 4 or 3
                            // two times in six, type 2 or 1 once.
                            t[x][y] = !tutorial && v < 8 ? -1 : v < 22 ? 0 : "443321".charAt(r.nextInt(6)) - '0';
                            // From chapter 3 on, about 4 in 100 cells become stone 5 or 6,
                            // replacing whatever was drawn.
                            if (g >= 3 && v >= 96) t[x][y] = 5 + r.nextInt(2); // stones
                            // Tutorial cells replace the random ones, read row by row from stage
                            // st's string (index y * 5 + x).
                            if (tutorial) t[x][y] = TUTORIALS[st].charAt(y * cols + x) - '0';
                        }
                    // The centre is made a plant so the flood fill starts on a non-hole.
                    if (!tutorial) t[cols / 2][rows2 / 2] = 4; // at least one plant
                    boolean[][] joined = new boolean[cols][rows2]; // cells cut off from that plant become holes: the cursor crosses none (PuzzleScreen.isBlocked)
                    join(t, joined, cols / 2, rows2 / 2);
                    // Any cell not reached from the centre becomes a hole.
                    for (int x = 0; x < cols; x++) for (int y = 0; y < rows2; y++) if (!joined[x][y]) t[x][y] = -1;
                    // cells counts every non-hole. need adds 5 - type for each plant: a type-4
                    // plant adds 1 and a type-1 plant adds 4. Stones and empty cells add nothing.
                    for (int[] c : t) for (int v : c) { if (v >= 0) cells++; if (v >= 1 && v <= 4) need += 5 - v; }
                    int layers = g == 0 ? 1 : 2; // the challenge boards are filled at random from table 0
                    cs(o, layers); cs(o, cols); cs(o, rows2);
                    for (int l = 0; l < layers; l++)
                        for (int x = 0; x < cols; x++)
                            for (int y = 0; y < rows2; y++) {
                                int v = t[x][y];
                                // Holes, and empty cells on layer 1, get a 0.
                                if (v < 0 || l == 1 && v == 0) { cs(o, 0); continue; }
                                cs(o, 1); // a Frame: field 0 state, field 1 step (the cell type)
                                // Layer 0 stores 127 for every non-hole cell; layer 1 stores the
                                // cell type.
                                cs(o, 2); cs(o, l); cs(o, l == 0 ? 127 : v);
                            }
                    cs(o, 0);
                    // energy: enough to feed every plant until it bursts, plus what the creature undoes
                    int energy = g == 0 ? 4 * cells : need + 2 + (event ? 6 : 0);
                    // Table 0 row: column 10 holds the energy and column 11 grows by 4 per cell.
                    rows.add(new short[]{20, 20, 25, 25, 0, 0, (short) (g == 0 ? 2 : 0), 50, 8, 500, (short) energy, (short) (90 + 4 * cells), 1000});
                    // Challenge and tutorial stages get -1 and leave the counter alone. Other
                    // stages take consecutive items in their chapter, wrapping past the 40
                    // entries.
                    int item = g == 0 || tutorial ? -1 : REWARDS[reward[g]++ % REWARDS.length];
                    // Columns 0..3 are chapter, episode, stage and id. Column 10 is 1 only for
                    // story stages that are neither tutorial nor event.
                    records.add(new short[]{(short) g, (short) e, (short) st, (short) id, (short) (event ? 20000 : 0), (short) (event ? 1 : 0),
                        (short) (g == 6 || g == 8 ? 0 : 1), 1, (short) (event ? 2 : 1), (short) item, (short) (g > 0 && !tutorial && !event ? 1 : 0)}); // column 10: a challenge level
                }
        short[][][] tables = new short[22][][];
        // The same {{0}} array fills every slot, so any table not set below is one row holding 0.
        Arrays.fill(tables, new short[][]{{0}});
        // One row per stage, in id order.
        tables[0] = rows.toArray(new short[0][]);
        tables[5] = new short[][]{{60}};             // map cursor speed, px/s
        tables[9] = new short[][]{{3}};              // pops in one chain before a combo starts
        tables[10] = new short[][]{{30, 50}};        // tool cost, skill cost (power 0-100)
        tables[11] = records.toArray(new short[0][]);
        tables[12] = new short[11][];               // shapes on the map: x, y, width, height
        tables[20] = new short[11][];
        for (int i = 0; i < 11; i++) {
            tables[12][i] = new short[]{(short) SHAPES[2 * i], (short) SHAPES[2 * i + 1], 44, 36};
            // One row per shape: its index followed by eight 1s.
            tables[20][i] = new short[]{(short) i, 1, 1, 1, 1, 1, 1, 1, 1};
        }
        tables[14] = new short[][]{{8, 12, 16, 20, 20}, {8, 12, 16, 20, 20}}; // hit boxes of types 1-4 and 15
        tables[15] = new short[][]{{110}};           // seed speed, px/s
        tables[16] = new short[][]{{-6, -6, 12, 12}}; // map cursor hit box
        tables[18] = new short[][]{{MAPW, MAPH}};    // map size
        tables[21] = new short[][]{{60}};            // tick, ms
        // Each table is written as its row count, the width of its first row, then all the values.
        // Every row must be as wide as the first, or the reader falls out of step.
        for (short[][] t : tables) {
            offsets.add(b.size() - 4);
            cs(o, t.length);
            cs(o, t[0].length);
            for (short[] row : t) for (short v : row) cs(o, v);
        }
        write("r.x", b.toByteArray());
        // Grid offsets come first, then the 22 table offsets; sprites relies on that order.
        return offsets.stream().mapToInt(Integer::intValue).toArray();
    }

    /** Marks (x, y) and every cell joined to it through cells that are not holes. */
    static void join(int[][] t, boolean[][] joined, int x, int y) {
        if (x < 0 || y < 0 || x >= t.length || y >= t[0].length || t[x][y] < 0 || joined[x][y]) return;
        joined[x][y] = true;
        join(t, joined, x - 1, y); join(t, joined, x + 1, y); join(t, joined, x, y - 1); join(t, joined, x, y + 1);
    }

    // ------------------------------------------------------------ /snd: one tone per track 1-7
    static void sounds() throws IOException {
        // Each pair supplies the second and third fields of one sound record.
        int[][] tones = {{72, 300}, {55, 400}, {76, 500}, {60, 300}, {64, 300}, {48, 300}, {67, 150}};
        DataOutputStream o = new DataOutputStream(new FileOutputStream(OUT + "snd"));
        o.writeShort(tones.length);
        // Every record is 10 bytes: a byte, a byte, a short, a byte, a short, a byte and a short.
        // The record number i counts from 0.
        for (int i = 0; i < tones.length; i++) {
            o.writeByte(5);
            o.writeByte(tones[i][0]);
            o.writeShort(tones[i][1]);
            o.writeByte(60);
            o.writeShort(1);
            o.writeByte(i);
            o.writeShort(0);
        }
        o.close();
    }
}
