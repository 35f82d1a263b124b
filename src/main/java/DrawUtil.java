/*
 * Shared drawing and helper routines: the screen size is read once from the XMain instance when
 * the object is built, and every primitive draw method resets the clip to the full screen first,
 * so any clip set earlier by a caller is discarded. Besides rectangles, lines and a vertical
 * colour gradient, it gives random ranges and shuffling from one Random, parsing of four-character
 * type codes, and a mapping from direction codes to one of two horizontal values.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class DrawUtil
{
    public int width = XMain.getInstance().getWidth();
    public int height = XMain.getInstance().getHeight();
    /**
     * The centre is fixed at construction with integer division, so a width of 176 gives 88 and a
     * width of 175 gives 87.
     */
    public int centerX = this.width / 2;
    public int centerY = this.height / 2;
    private Random random = new Random();
    public boolean soundEnabled = false;
    public boolean musicLooping = false;
    
    public final void setClipToScreen(Graphics g)
    {
        g.setClip(0, 0, this.width, this.height);
    }

    public final void fillScreen(Graphics g)
    {
        fillRect(g, 0x000000, 0, 0, this.width, this.height);
    }
    
    public final void drawRect(Graphics g, int col, int x, int y, int w, int h)
    {
        setClipToScreen(g);

        g.setColor(col);
        g.drawRect(x, y, w, h);
    }
    
    public final void drawLine(Graphics g, int col, int x1, int y1, int x2, int y2)
    {
        setClipToScreen(g);

        g.setColor(col);
        g.drawLine(x1, y1, x2, y2);
    }
    
    public final void fillRect(Graphics g, int col, int x, int y, int w, int h)
    {
        setClipToScreen(g);

        g.setColor(col);
        g.fillRect(x, y, w, h);
    }
    
    public static boolean isPointInRect(int x, int y, int w, int h, int px, int py, int obx, int oby)
    {
        // Edges are exclusive: a point on any border of the rectangle counts as outside.
        return (px > x && py > y && px < (x + w) && py < (y + h));
    }
    
    public static int abs(int n)
    {
        // Negating Integer.MIN_VALUE overflows back to itself, so that one input returns a
        // negative value.
        return n < 0 ? -n : n;
    }
    
    public final int randomInRange(int start, int end)
    {
        // nextInt() can be negative and % keeps the sign, so abs folds the remainder into
        // 0..span-1. Example: start 3 and end 7 give span 4; nextInt -9 gives -1, then 1, so the
        // result is 4. The result is never end, and end equal to start throws ArithmeticException.
        return start + abs(random.nextInt() % (end - start));
    }
    
    public final int[] shuffle(int input[])
    {
        if(input == null)
            return null;
        
        int output[] = new int[input.length];
        int remain = input.length;
        int pool[] = new int[remain];
        System.arraycopy(input, 0, pool, 0, remain);
        
        for(int i=0; i<input.length; i++)
        {
            // The picked slot is refilled with the last unpicked value and the pool shrinks, so
            // each input element appears exactly once in the output and the caller's array is left
            // unchanged. Empty input gives an empty array without calling randomInRange.
            int j = randomInRange(0, remain);
            output[i] = pool[j];
            pool[j] = pool[remain - 1];
            remain--;
        }
        
        return output;
    }
    
    public static String[] stripPrefix(String items[])
    {
        String stripped[] = new String[items.length];
        for (int i = 0; i < items.length; i++)
            stripped[i] = items[i].substring(4);
        return stripped;
    }
    
    public final int[][] parseTypeCodes(String types[])
    {
        int typeData[][] = new int[types.length][2];
        for(int i=0; i<types.length; i++)
        {
            int c;
            // Only the characters at index 1 and 3 are read, so each string needs at least four
            // characters. Example: 'm' at index 1 and 'h' at index 3 give {2, 1}. Unlisted letters
            // give 0.
            switch(types[i].charAt(1))
            {
                case 's': c = 1; break;
                case 'm': c = 2; break;
                case 'l': c = 3; break;
                case 'f': c = 4; break;
                case 'r': c = 5; break;
                case 'q': c = 6; break;
                case 'e': c = 7; break;
                case 'v': c = 8; break;
                case 'b': c = 9; break;
                case 'c': c = 10; break;
                case 'o': c = -1; break;
                case 't': default: c = 0; break;
            }
            typeData[i][0] = c;
            
            switch(types[i].charAt(3))
            {
                case 'h': c = 1; break;
                case 'u': c = 2; break;
                case 'o': c = -1; break;
                case 'n': default: c = 0; break;
            }
            typeData[i][1] = c;
        }
        return typeData;
    }
    
    // draws one horizontal line per row, interpolating the colour from start to end
    public final void drawInterpolatedLines(Graphics g, int fromR, int fromG, int fromB, int toR, int toG, int toB, int fromY, int toY)
    {
        int lineWidth = this.width;
        setClipToScreen(g);
        for(int line = 0; line < toY - fromY; line++)
        {
            int lineY = fromY + line;
            // The colour is interpolated linearly per row. Example: red from 0 to 255 with fromY
            // 10 and toY 20 gives 255*5/10 = 127 on row 15. The last row drawn is toY-1, so the
            // end colour itself is not reached, and toY <= fromY draws nothing, which also avoids
            // a divide by zero.
            int red = (toR - fromR) * line / (toY - fromY) + fromR;
            int green = (toG - fromG) * line / (toY - fromY) + fromG;
            int blue = (toB - fromB) * line / (toY - fromY) + fromB;
            g.setColor(red, green, blue);
            g.drawLine(0, lineY, lineWidth, lineY);
        }
    }
    
    public static int horizontalDirection(int direction, int fallback)
    {
        // Codes 2, 4 and 6 collapse to 2, codes 3, 5 and 7 collapse to 3, and any other code
        // returns the fallback unchanged.
        switch(direction)
        {
            case 2:
            case 4:
            case 6:
                return 2;
            case 3:
            case 5:
            case 7:
                return 3;
        }
        
        return fallback;
    }
}
