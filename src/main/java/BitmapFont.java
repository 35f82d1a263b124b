/*
 * Renders text with bitmap fonts read from a binary resource chosen by locale, and measures it.
 * loadFont calls selectLocale, which sets the static letter ranges and picks the resource name;
 * readGlyphs then fills the shared static tables, one image slot per index, and each slot acts as
 * a font with its own rects, gaps, spacing and accent offsets. drawText and measureText look each
 * character up in the same order: letter ranges, then the substitution table, then the font's
 * extra characters. The index layout used by drawChars and measureChar must therefore agree. All
 * state is static, so every caller shares one loaded font set and drawText reuses one buffer.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapFont
{
  public static String localeOverride = null;
  static boolean ready;
  static String localeTag;
  static String label;
  /**
   * Index into locales that selectLocale reads; it must stay below locales.length or selectLocale
   * throws.
   */
  public static int localeIndex;
  public static String locales[] = {"en"};
  public static int localeCount;
  
  private static int glyphCount;
  private static Image[] glyphImages;         // 1 to n images if animations are used
  private static byte[] glyphFlags;           // frame count; 0x80 if a mirrored image follows
  /**
   * Inclusive code point bounds of the capital and small letters of the current locale. Each count
   * is end minus start, one less than the letters it covers, so for English capCount is 25 for 26
   * capitals and letterCount is 50.
   */
  private static int capStart = 'A', capEnd = 'Z', smallStart = 'a', smallEnd = 'z', capCount = capEnd - capStart, smallCount = smallEnd - smallStart, letterCount = capCount + smallCount;
  /**
   * Parallel tables: a character found in substituteFrom is drawn as substituteTo at the same
   * index, and substituteAdvance at that index chooses the accent drawn over it, with 0 meaning
   * none.
   */
  private static char[] substituteFrom, substituteTo;
  private static byte[] substituteAdvance;
  private static char[][] glyphCharSets;      // extra chars of each font, in glyph order
  private static byte[] glyphOffset;
  private static byte[] glyphAdvance;         // custom glyph advance
  /**
   * Per-font accent placement: accentX shifts every accent right, accentY is the accent line for
   * small letters and baseY the one for other glyphs; baseY is also subtracted in two vertical
   * alignment modes.
   */
  private static byte[] accentX, accentY, baseY;
  private static byte[][] glyphRects;             // 5 bytes per glyph: x, y, width, height, y offset
  /**
   * Compact fonts hold capitals only: small letters are drawn with the capital glyph, and the
   * extra characters start right after the capitals.
   */
  private static boolean[] compactMode;
  private static boolean[] italic;
  /**
   * Width of a space per font; readGlyphs defaults it to the width of the font's first rect when
   * the resource gives none or a non-positive value.
   */
  private static byte[] glyphSpace;
  /**
   * Pixels added after every glyph and space; measuring subtracts one gap so the result has no
   * trailing gap.
   */
  private static byte[] glyphGap;
  private static String fontResource;
  
  /**
   * Scratch buffer shared by all drawText calls, grown to the longest string seen and never
   * shrunk.
   */
  private static char[] charBuffer = new char[64];

  /**
   * Loads the font resource of the current locale, unless it is already the loaded one.
   */
  protected static void loadFont(Class resourceClass)
  {
    // selectLocale returns false when this locale's resource is the one already loaded, so
    // repeated calls read nothing.
    if(selectLocale())
    {
      InputStream fStream = resourceClass.getResourceAsStream(fontResource);
      DataInputStream r = new DataInputStream(fStream);
      // Any failure, including a missing resource (getResourceAsStream then yields null and the
      // first read throws), clears fontResource so the next call retries. It also clears
      // glyphRects, so drawing does nothing and measuring returns -1.
      try{readGlyphs(r);} catch(Exception ex){fontResource = null; glyphRects = null;}
      finally{try{fStream.close();} catch(Exception ex){}}
    }
  }
  
  /**
   * Sets the letter ranges and resource name for locales[localeIndex] and reports whether that
   * name differs from the loaded one. Any tag other than el or ru, compared lower-cased, gets the
   * English ranges. On a switch the old images are dropped before fontResource is overwritten; the
   * ranges are rewritten on every call, switch or not.
   */
  private static boolean selectLocale()
  {
    boolean fontSwitch;
    String newResource;
    String locale = locales[localeIndex].toLowerCase();
    if(locale.equals("el")) //Greek
    {
      newResource = "/font__el";
      capStart = 0x391;
      capEnd = 0x03A9;
      smallStart = 0x03B1;
      smallEnd = 0x03C9;
    }
    else if(locale.equals("ru"))  //Russian
      {
        newResource = "/font__ru";
        capStart = 0x0410;
        capEnd = 0x042F;
        smallStart = 0x0430;
        smallEnd = 0x044F;
      }
      else  //English
      {
        newResource = "/font";
        capStart = 'A';
        capEnd = 'Z';
        smallStart = 'a';
        smallEnd = 'z';
      }

    capCount = capEnd - capStart;
    smallCount = smallEnd - smallStart;
    letterCount = capCount + smallCount;
    fontSwitch = !newResource.equals(fontResource);

    if(fontSwitch && glyphImages != null && glyphImages.length > 0)
    {
      int len = glyphImages.length-1;
      for(int i = len; i > -1; i--)
      {
        glyphImages[i] = null;
      }
    }

    fontResource = newResource;
    return fontSwitch;
  }
  
  private static void readGlyphs(DataInputStream r) throws IOException
  {
    // Coming from loadFont, the resource name already matches, so this call only rewrites the
    // ranges and clears nothing.
    selectLocale();
    int glyphLen;
    int len;
    // Stream layout: a slot count, image records, the substitution tables, two shorts that are
    // read and dropped, then one metrics record per font.
    glyphCount = r.readShort();
    glyphImages = new Image[glyphCount];
    glyphFlags = new byte[glyphCount];

    // Each record fills slot i plus following slots for extra frames and the mirror. The step
    // reads back the stored frame count plus one for a mirror, so a record with 3 frames and a
    // mirror sends the next one to i+4. A zero-length record leaves glyphFlags[i] at 0, so the
    // step is 0 and the next record goes into the same slot.
    for(int i = 0; i < glyphCount; i += (glyphFlags[i] & 0x7F) + (glyphFlags[i] < 0 ? 1 : 0))   //each glyph image
    {
      int imageFlags = r.readByte();
      // Bit value 2 marks an animated image whose frame count follows the data; bit value 4 asks
      // for a mirrored copy in a following slot.
      boolean mono = (imageFlags & 2) == 0;
      glyphLen = r.readShort();

      if(glyphLen == 0)
        continue;

      byte[] data = new byte[glyphLen];
      r.readFully(data);
      int frames = 1;
      if(!mono)
      {
        frames = r.readShort();
      }
      boolean hasMirror = (imageFlags & 4) != 0;
      short addOnFlags = 0;
      Image img = null;

      if(!mono)
      {
        int slot = i;
        byte[] frame = new byte[glyphLen];
        for(int j = 0; j < frames; j++)
        {
          addOnFlags |= 1 << j + 8;
          System.arraycopy(data, 0, frame, 0, data.length);
          if(j > 0) // later frames are stored as changes to the first one
          {
            // The change count is an unsigned byte, and 0 means the real count follows as a short.
            // Each change is an index into the image bytes and a new byte value, applied to a
            // fresh copy of the first frame, so frames never build on each other.
            int d = r.readByte() & 255;
            if(d == 0) //for values up to 255
              d = r.readShort(); // for larger values
            short id;
            byte color;
            while(--d >= 0)
            {
              id = r.readShort();
              color = r.readByte();
              frame[id] = color;
            }
          }
          if(glyphImages[slot] == null)
          {
            img = Image.createImage(frame, 0, frame.length);
            glyphImages[slot] = img;
            try{Thread.sleep(50);} catch(InterruptedException ex){}
          }
          slot++;
          if(hasMirror && glyphImages[slot] == null)
          {
            glyphImages[slot] = Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR);
            try{Thread.sleep(50);} catch(InterruptedException ex){}
          }
        } //frames
      }
      else
      {
        addOnFlags = 256;
        if(glyphImages[i] == null)
        {
          img = Image.createImage(data, 0, data.length);
          try{Thread.sleep(50);} catch(InterruptedException ex){}
          glyphImages[i] = img;
          if(hasMirror)
          {
            glyphImages[i+1] = Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR);
            try{Thread.sleep(50);} catch(InterruptedException ex){}
          }
        }
      }
      // The stored byte is the frame count, with 0x80 set when a mirror follows; the loop step
      // above and tileCount below read it back.
      glyphFlags[i] = (byte) frames;
      glyphFlags[i] |= addOnFlags;
      if(hasMirror)
      {
        glyphFlags[i] |= 0x80;
      }
    } //glyph images (UI font)

    // The two strings become parallel arrays; the accent bytes carry their own count and may be
    // empty.
    substituteFrom = r.readUTF().toCharArray();
    substituteTo = r.readUTF().toCharArray();
    substituteAdvance = new byte[r.readShort()];
    if(substituteAdvance.length > 0)
      r.readFully(substituteAdvance, 0, substituteAdvance.length);

    r.readShort();
    glyphCharSets = new char[glyphCount][];
    glyphAdvance = new byte[glyphCount];
    glyphOffset = new byte[glyphCount];
    accentX = new byte[glyphCount];
    accentY = new byte[glyphCount];
    baseY = new byte[glyphCount];
    compactMode = new boolean[glyphCount];
    italic = new boolean[glyphCount];
    glyphRects = new byte[glyphCount][];
    glyphGap = new byte[glyphCount];
    glyphSpace = new byte[glyphCount];
    r.readShort();

    // Metrics come per font, not per slot: i is advanced again below over the slots of that font's
    // extra frames and mirror.
    for(int i = 0; i < glyphCount; i++)     //each font
    {
      // Same count as the image loop's step, so each metrics record covers exactly the slots its
      // image record filled.
      int tileCount = (glyphFlags[i] & 0x7F) + (glyphFlags[i] < 0 ? 1 : 0);
      String gSet = r.readUTF();     //extra chars of this font, in glyph order
      glyphCharSets[i] = gSet.toCharArray();
      glyphRects[i] = null;
      compactMode[i] = false;
      glyphGap[i] = 0;

      // Tagged properties, fCount of them, in any order; a tag outside 0 to 8 reads no value here.
      int fCount = r.readShort();
      while(--fCount >= 0)
      {
        switch(r.readByte())
        {
          case 0x00:
            compactMode[i] = r.readBoolean();
            break;
          case 0x01: //glyph rects
            len = r.readShort();
            glyphRects[i] = new byte[len];
            if(len > 0)
              r.readFully(glyphRects[i]);
            // The advance becomes the first rect's height plus its y offset, e.g. 9 + 2 = 11. A
            // tag 4 read later overrides it, and a tag 1 read later overrides a tag 4.
            glyphAdvance[i] = (byte)(glyphRects[i][3] + glyphRects[i][4]);
            break;
          case 0x02:
            glyphGap[i] = r.readByte();
            break;
          case 0x03:
            baseY[i] = r.readByte();
            break;
          case 0x04:
            glyphAdvance[i] = r.readByte();
            break;
          case 0x05:
            accentX[i] = r.readByte();
            break;
          case 0x06:
            accentY[i] = r.readByte();
            break;
          case 0x07:
            italic[i] = r.readByte()!=0;
            break;
          case 0x08:
            glyphSpace[i] = r.readByte();
            break;
        }
      }
      // Without tag 8, the space width is the first rect's width. If tag 1 was missing too, this
      // throws and loadFont discards the whole font set.
      if(glyphSpace[i] <= 0)
        glyphSpace[i] = glyphRects[i][2];
      while(--tileCount > 0) // further images of the same font share its metrics
      {
        i++;
        glyphCharSets[i] = glyphCharSets[i-1];
        glyphAdvance[i] = glyphAdvance[i-1];
        glyphOffset[i] = glyphOffset[i-1];
        compactMode[i] = compactMode[i-1];
        glyphRects[i] = glyphRects[i-1];
        glyphGap[i] = glyphGap[i-1];
        glyphSpace[i] = glyphSpace[i-1];
        accentX[i] = accentX[i-1];
        accentY[i] = accentY[i-1];
        baseY[i] = baseY[i-1];
        italic[i] = italic[i-1];
      }
    } //font metrics
  }
  
  /**
   * Copies str into the shared buffer and draws it from index 0 with the same option bits
   * drawChars reads.
   */
  public static void drawText(Graphics g, int fontIndex, String str, int x, int y, int options)
  {
    int len = str.length();
    if(charBuffer.length < len)
      charBuffer = new char[len];
    str.getChars(0, len, charBuffer, 0);
    drawChars(g, fontIndex, charBuffer, 0, x, y, len, options);
  }  
  
  /**
   * Draws left to right from x, placing each glyph at y plus its rect's y offset and advancing the
   * pen by glyph width plus the font gap. Does nothing when no font is loaded or fontIndex is past
   * the last slot.
   */
  private static void drawChars(Graphics g, int fontIndex, char[] text, int offset, int x, int y, int length, int options)
  {
    if(glyphRects == null || fontIndex >= glyphRects.length)
    {
      return;
    }
    Image glyphSrc = glyphImages[fontIndex];
    byte aX = accentX[fontIndex], aY = accentY[fontIndex], baseAccentY = baseY[fontIndex];
    boolean cMode = compactMode[fontIndex];
    // Rect count of this font; the accent rects and the rect used for vertical alignment are
    // counted back from its end.
    int glyphCount = glyphRects[fontIndex].length / 5;
    // Bit 8 moves x left by the full text width and bit 1 by half of it, so a 40-pixel text drawn
    // with bit 1 at x 100 starts at 80.
    if((options&8) != 0) // right aligned
    {
      x -= measureChars(fontIndex, text, offset, length);
    }
    else if((options&1) != 0) // horizontally centered
    {
      x -= measureChars(fontIndex, text, offset, length) >> 1;
    }
    // Bit 0x20 lifts the text by the font advance. Bits 2 and 0x10 add the height of the last rect
    // minus baseY, and bit 2 also lifts by half the advance; only the first matching bit in this
    // order applies.
    if((options&0x20) != 0)
    {
      y -= glyphAdvance[fontIndex];
    }
    else if((options&2) != 0)
    {
      y = y - (glyphAdvance[fontIndex] >> 1) + (glyphRects[fontIndex][(glyphCount-10+9)*5+3] - baseAccentY);
    }
    else if((options&0x10) != 0)
    {
      y += glyphRects[fontIndex][(glyphCount-10+9)*5+3] - baseAccentY;
    }
    int next, rX=0, rY=0, rW=0, rH=0, accW, accH;
    byte rYOff=0;
    int spaceWd = glyphSpace[fontIndex];
    next = x;
    int  ca, ga = 0, gi = 0, acc, aOffX, aOffY;
    int glyphGapVal = glyphGap[fontIndex];
    // With English ranges the extras start at 52, after 26 capitals and 26 small letters; in
    // compact fonts they start right after the capitals, as smallCount + 1 is 26. measureChar
    // computes the same start and must stay in step.
    int lowStart = letterCount + 2; // extra chars follow capitals, small letters and space
    if(cMode)
      lowStart = smallCount + 1;
    int len = offset + length;
    for(int i = offset; i < len; i++)
    {
      ca = text[i];
      // Compact fonts fold every letter to its capital. Other locales fold Latin a to z to Latin
      // capitals: in ru, 'b' (98) plus capStart minus smallStart (-32) gives 'B' (66), which is
      // then looked up among the substitutes or extras.
      if(cMode && ((ca >= capStart && ca <= capEnd) || (ca >= smallStart && ca <= smallEnd) || (smallStart != 'a' && ca >= 'a' && ca <= 'z')))
      {
        ca = mapCase((char)ca);
      }
      else if(smallStart != 'a' && ca >= 'a' && ca <= 'z')
      {
        ca = mapCase((char)ca);
      }

      acc = 0;
      gi = 0;
      boolean upperCase = ca >= capStart && ca <= capEnd;
      boolean lowerCase = false; // compact fonts have no small letters
      if(!cMode)
      {
        lowerCase = ca >= smallStart && ca <= smallEnd;
      }
      // A character outside the letter ranges may be replaced by a font character plus an accent
      // code, and the letter test is redone on the replacement.
      if(!upperCase && !lowerCase) //substitute char with a font one
      {
        int subLen = substituteFrom.length;
        for(int k = 0; k < subLen; k++)
        {
          if(substituteFrom[k] == ca)
          {
            ca = substituteTo[k];
            acc = substituteAdvance[k];
            if(cMode)
              ca = mapCase((char)ca);
            break;
          }
        }

        upperCase = ca >= capStart && ca <= capEnd;
        lowerCase = false;
        if(!cMode)
          lowerCase = ca >= smallStart && ca <= smallEnd;
      }
      if(upperCase)
      {
        gi = ca - capStart;
      }
      else if(lowerCase)
      {
        gi = ca - smallStart + capCount + 1; //1 for space 
        // Accent code 10 selects the last rect of the font.
        if(ca == 'i' && acc == 0)
        {
          acc = 10; // dot of the i
        }
      }
      else if(ca == ' ' || ca == 160)
      {
        // Plain and no-break spaces draw nothing and only advance the pen by the space width plus
        // gap.
        next += spaceWd + glyphGapVal;
        continue;
      }
      else       //something else
      {
        int len2 = glyphCharSets[fontIndex].length;
        char capital = (char)ca;
        // Compact fonts also match these four code points against the paired code point given
        // here, so one glyph serves both.
        if(cMode)
        {
          if(ca == 231)
            capital = 199;
          else if(ca == 261)
            capital = 260;
          else if(ca == 281)
            capital = 280;
          else if(ca == 322)
            capital = 321;
        }
        // A character found nowhere leaves gi at 0 and is drawn with the first rect.
        for(int j = 0; j < len2; j++)
        {
          char cs = glyphCharSets[fontIndex][j];
          if(cs == ca || cMode && cs == capital)
          {
            gi = j + lowStart;
            break;
          }
        }
      }
      // Five bytes per rect; x and y are read unsigned, so a rect may start anywhere up to 255 in
      // the image, while width, height and y offset stay signed.
      ga = gi*5;
      rX = glyphRects[fontIndex][ga++]&255;
      rY = glyphRects[fontIndex][ga++]&255;
      rW = glyphRects[fontIndex][ga++];
      rH = glyphRects[fontIndex][ga++];
      rYOff = glyphRects[fontIndex][ga];
      g.drawRegion(glyphSrc, rX, rY, rW, rH, Sprite.TRANS_NONE, next, y + rYOff, Graphics.LEFT|Graphics.TOP);
      if(acc > 0)
      {
        // accent glyphs sit among the last ten rects of the font
        int diacGa = (glyphCount - 10 + (acc > 1 ? acc - 1 : 1))*5; //accent glyph index
        rX = glyphRects[fontIndex][diacGa++]&255;
        rY = glyphRects[fontIndex][diacGa++]&255;
        accW = glyphRects[fontIndex][diacGa++];
        accH = glyphRects[fontIndex][diacGa];
        int diacYOff = rYOff;
        // Example with a 7-pixel glyph and a 3-pixel accent: code 1 gives (7-3+2)>>1 = 3, code 2
        // gives 4, and other codes give (7-3+1)>>1 = 2, each then shifted by accentX.
        if(acc == 1)
          aOffX = (rW - accW + 2) >> 1; //center
        else if(acc == 2)
          aOffX = (rW - accW); // right side;
        else
          aOffX = (rW - accW + 1) >> 1; // center, right up to 1
        aOffX += aX;
        // accH is subtracted from the top below, so the accent's bottom edge sits on the chosen
        // line.
        if(lowerCase) //render accent at lower position
          aOffY = diacYOff + aY;
        else
          aOffY = diacYOff + baseAccentY;
        g.drawRegion(glyphSrc, rX, rY, accW, accH, Sprite.TRANS_NONE, next + aOffX, y + aOffY - accH, Graphics.LEFT|Graphics.TOP);
      }
      // The pen moves by the base glyph's width only; accents never widen a character.
      next += rW + glyphGapVal;
    }
  }
  
  /**
   * Sums measureChar over str and drops one trailing gap; returns -1 when no font is loaded. An
   * empty string gives minus the gap.
   */
  public static int measureText(int fontIndex, String str)
  {
    if(glyphRects == null || fontIndex >= glyphRects.length)
    {
      return -1;
    }
    int width = 0;
    int len = str.length();
    for(int i = 0; i < len; i++)
    {
      width += measureChar(fontIndex, str.charAt(i));
    }
    return width - glyphGap[fontIndex];
  }  
  
  /**
   * Sums text[0] to text[length-1]; drawText passes offset 0, so these are the characters drawn.
   */
  private static int measureChars(int fontIndex, char[] text, int offset, int length)
  {
    int next = 0;
    if(offset > text.length)
      return next;
    for(int i = 0; i < length; i++)
    {
      next += measureChar(fontIndex, text[i]);
    }
    return next - glyphGap[fontIndex];
  }
  
  /**
   * Width of one character plus the font gap, found by the same lookup as drawChars but with
   * substitution before case folding and no accents. In compact fonts, extras start at letterCount
   * - smallCount + 1, i.e. capCount + 1. That equals drawChars' smallCount + 1 because each
   * locale's two ranges have the same size.
   */
  private static int measureChar(int fontIndex, char ca)
  {
    if(glyphRects == null || fontIndex >= glyphRects.length)
    {
      return -1;
    }
    int gi = 0;
    boolean cMode = compactMode[fontIndex];
    boolean upperCase = ca >= capStart && ca <= capEnd;
    boolean lowerCase = false; // compact fonts have no small letters
    if(!cMode)
    {
      lowerCase = ca >= smallStart && ca <= smallEnd;
    }
    if(!upperCase && !lowerCase) //sub
    {
      int subLen = substituteFrom.length;
      for(int k = 0; k < subLen; k++)
      {
        if(substituteFrom[k] == ca)
        {
          ca = substituteTo[k];
          break;
        }
      }
    }
    if(cMode && ((ca >= capStart && ca <= capEnd) || (ca >= smallStart && ca <= smallEnd) || (smallStart != 'a' && ca >= 'a' && ca <= 'z')))
    {
      ca = mapCase((char)ca);
    }
    else if(smallStart != 'a' && ca >= 'a' && ca <= 'z')
    {
      ca = mapCase((char)ca);
    }

    if(ca >= capStart && ca <= capEnd)
    {
      gi = ca - capStart;
    }
    else if(ca >= smallStart && ca <= smallEnd)
    {
      gi = ca - smallStart + capCount + 1; //plus 1 for space
      if(cMode)
        gi -= capCount + 1;
    }
    else if(ca == ' ' || ca == 160)
      return glyphSpace[fontIndex] + glyphGap[fontIndex];
    else       //something else
    {
      int len2 = glyphCharSets[fontIndex].length;
      for(int j = 0; j < len2; j++)
      {
        if(glyphCharSets[fontIndex][j] == ca)
        {
          if(cMode)
          {
            gi = j + letterCount - smallCount + 1; // + 1 for space
          }
          else
          {
            gi = j + letterCount + 2;
          }
          break;
        }
      }
    }
    return glyphRects[fontIndex][gi*5+2] + glyphGap[fontIndex];
  }
  
  
  /**
   * Shifts a character by capStart minus smallStart, 32 down in all three locales, e.g. 'q' (113)
   * to 'Q' (81); capitals come back unchanged. In el and ru, callers also pass Latin small
   * letters, which land on Latin capitals.
   */
  private static char mapCase(char cp)
  {
    if(cp >= capStart && cp <= capEnd) //capital
      return cp;
    if(cp == 962) //final sigma -> sigma
      return 931;
    return (char)(cp + capStart - smallStart);
  } //small to capital letters, for compact fonts
  
  /**
   * Per-font advance from tag 1 or tag 4, also the lift drawChars applies for option bit 0x20; -1
   * before any font is loaded or for an index past the last slot.
   */
  public static int getGlyphAdvance(int fontIndex)
  {
    if(glyphAdvance == null || fontIndex >= glyphAdvance.length)
    {
      return -1;  
    }
    return glyphAdvance[fontIndex];
  }
  
  public BitmapFont()
  {
  }
}
