/*
 * Wraps text into lines that fit a rectangular box and paints them in one of two ways. One is a
 * static page: scrollBy moves topIndex and endIndex, and paintLines draws that window with an
 * optional bevelled scrollbar. The other is a ticker: each scroll() call moves textY upward,
 * paintScrolling draws every line from there and clipped to the box, and the text loops back once
 * it has passed the top. setText must run with non-null text before scrollBy or getMaxScrollIndex,
 * which read lines directly. The constructor calls reset to start the ticker at the bottom edge.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollableTextList
{
    private int x;
    private int y;
    private int width;
    private int height;
    private int scrollOffset;
    private int scrollReset;
    /**
     * Set once the last line is reached, either by scrolling or by the ticker; reset clears it.
     */
    private boolean finished;
    private int scrollbarTrackHeight;
    private int thumbHeight;
    private int thumbOffset;
    private int scrollSpeed;
    private int scrollbarWidth;
    private int scrollbarX;
    private boolean scrollable;
    private String text;
    private String[] lines;
    public int topIndex;
    public int endIndex;
    public int visibleCount;
    private int lineHeight;
    private int lineSpacing;
    private int backgroundColor;
    private int textColor;
    private int highlightIndex;
    /**
     * Top y of the first line in ticker mode; it starts at the box's bottom edge and decreases.
     */
    private int textY;
    private int fontId;
    private int spareY;
    private byte alignment;
    private int spacingX;
    private int spacingY;
    public int paddingLeft;
    public int paddingRight;

    public ScrollableTextList(int x, int y, int width, int height, boolean flag)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        highlightIndex = -1;
        fontId = -1;
        spareY = -1;
        text = null;
        lines = null;
        scrollOffset = 0;
        scrollReset = 0;
        // -1 means no background; both paint methods fill only when this is >= 0 and no line is
        // highlighted.
        backgroundColor = -1;
        textColor = 0xFFFFFF;
        scrollable = false;
        scrollSpeed = 2;
        alignment = 0;
        spacingX = 0;
        spacingY = 0;
        textY = this.y + this.height;
        paddingLeft = 4;
        paddingRight = 4;
        reset();
    }

    public final void setText(String text, int spacing, int arg2)
    {
        // The font is fixed at index 2 whatever the caller passes; lineHeight is that font's glyph
        // advance.
        int fontIndex = 2;
        this.fontId = fontIndex;

        lineHeight = BitmapFont.getGlyphAdvance(fontIndex);
        this.lineSpacing = spacing;

        // Null text clears lines and returns before any layout field is updated, so topIndex,
        // visibleCount and the scrollbar keep their earlier values.
        if (text == null || text == "") {
            lines = null;
            return;
        }

        if (scrollable) {
            scrollbarWidth = 10;
        } else {
            scrollbarWidth = 0;
        }

        // Wrap width example: width 120, paddings 4 and 4 and no scrollbar give 112 pixels.
        lines = GraphicsUtil.splitWords(text, width - paddingLeft - paddingRight - scrollbarWidth, fontIndex, true);

        topIndex = 0;
        // Each line takes lineHeight plus lineSpacing, but the last one needs no trailing gap,
        // hence the spacing added to height. Example: height 100, lineHeight 12 and spacing 2 give
        // 102/14 = 7 lines.
        visibleCount = (height + lineSpacing) / (lineHeight + lineSpacing);
        // This clamps topIndex and sets endIndex; the thumbOffset it computes comes from stale
        // scrollbar sizes and is overwritten with 0 below.
        scrollBy(0);
        scrollbarTrackHeight = height;
        // The thumb is proportional to the visible share: a 100-pixel track showing 7 of 20 lines
        // gives a 35-pixel thumb.
        thumbHeight = scrollbarTrackHeight * visibleCount / lines.length;
        scrollbarX = x + width - scrollbarWidth - paddingRight;
        thumbOffset = 0;
    }

    public final void reset()
    {
        this.textY = this.y + this.height;
        this.finished = false;
        this.thumbOffset = 0;
    }

    public final void scroll()
    {
        // The ticker only moves when the text overflows the box.
        if (lines == null || visibleCount >= lines.length) {
            return;
        }

        // This holds once the block has risen by its own height, which brings the last line into
        // view. Example: y 0, height 100 and 20 lines of 14 pixels give a threshold of 100 - 280 =
        // -180.
        if (!finished && textY <= y + height - lines.length * (lineHeight + lineSpacing)) {
            finished = true;
        }

        // Once the whole block is above the box (textY <= -280 in the same example), reset returns
        // it to the bottom, which makes the ticker loop.
        if (textY <= y - lines.length * (lineHeight + lineSpacing)) {
            reset();
            return;
        }

        textY -= scrollSpeed;
    }

    public final void paintScrolling(Graphics g, int flags, int minX)
    {
        if(highlightIndex < 0 && backgroundColor >= 0)
        {
            g.setColor(backgroundColor);
            g.fillRect(x, y, width, height);
        }
        
        // When all lines fit, the static layout is used with the caller's alignment flags and a
        // left offset of 2.
        if (lines == null || visibleCount >= lines.length)
        {
            paintLines(g, flags, 2);
            return;
        }
        
        g.setColor(textColor);
        
        int positionY = textY;
        int clipX, clipY, clipWidth, clipHeight;
        int positionX;

        if(lines == null)
            return;

        // The caller's clip is saved here and restored after the loop, so the lines are cut to the
        // box without affecting later drawing.
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        g.setClip(x, y, width, height);
        for(int i = 0; i < lines.length; positionY += lineHeight + lineSpacing, i++)
        {
            // A line whose top lies on or outside either edge is skipped entirely; a line that
            // starts inside near the bottom is cut by the clip.
            if(positionY <= y || positionY >= y + height)
                continue;

            // Only bits 1, 4 and 8 are examined: 1 alone centres, 8 alone right-aligns, and any
            // other value, including 9, draws at x + 2.
            switch(flags & 0xd)
            {
                case 1:
                    positionX = (x + width / 2) - (BitmapFont.measureText(fontId, lines[i]) / 2);
                    break;
                case 8:
                    positionX = (x + width) - BitmapFont.measureText(fontId, lines[i]);
                    break;
                default:
                    positionX = x + 2;
            }
            GraphicsUtil.drawText(g, lines[i], positionX, positionY, XMain.LEFT_TOP, fontId);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void scrollBy(int direction)
    {
        int lineCount = lines.length;
        int visibleCount = this.visibleCount;

        if(lineCount > visibleCount)
        {
            // direction is a line delta clamped to 0..lines.length - visibleCount; with 20 lines
            // and 7 visible, topIndex stops at 13.
            this.topIndex = this.topIndex + direction;
            if(this.topIndex < 0)
                this.topIndex = 0;
            else if(this.topIndex > lines.length - visibleCount)
                this.topIndex = lines.length - visibleCount;
            this.endIndex = this.topIndex + visibleCount;
        }
        else
            this.endIndex = lines.length;
        
        // finished is set when the last line becomes visible and is not cleared when scrolling
        // back up.
        if(this.endIndex == lines.length)
            this.finished = true;

        if(lineCount > visibleCount)
            this.thumbOffset = (this.scrollbarTrackHeight - this.thumbHeight)
            * this.topIndex
            / (lines.length - visibleCount);
    }

    public final void paintDefault(Graphics g, int flags)
    {
        // flags is not used; the text is always top-left aligned with an offset of 2.
        paintLines(g, XMain.LEFT_TOP, 2);
    }
    
    public final void paintLines(Graphics g, int alignmentFlags, int defaultTextOffset)
    {
        int positionY = this.y;
        
        if(highlightIndex < 0 && backgroundColor >= 0)
        {
            g.setColor(backgroundColor);
            g.fillRect(x, positionY, width, height);
        }
        
        int currentLine = 0;
        
        g.setColor(textColor);

        // By default the first line starts 4 pixels above the box top.
        positionY -= 4;

        if(lines == null)
            return;

        // vertical alignment only applies when all lines fit
        if (visibleCount >= lines.length)
        {
            // Bits 2 and 32 are tested: 2 centres the block vertically and 32 bottom-aligns it.
            // Example for centring: height 100 and 3 lines of 14 give (100 - 42 + 2) / 2 = 30, so
            // the first line is at y + 30.
            switch(alignmentFlags & 0x32)
            {
                case 2:
                    positionY = y + (height - (lines.length * (lineHeight + lineSpacing)) + lineSpacing) / 2;
                    break;
                case 32:
                    positionY = y + height - (lines.length * (lineHeight + lineSpacing)) - lineSpacing;
                    break;
            }
        }

        int drawX;
        
        // Only lines topIndex to endIndex - 1, as set by scrollBy, are drawn.
        for(currentLine = topIndex; currentLine < endIndex; positionY += lineHeight + lineSpacing, currentLine++)
        {
            switch(alignmentFlags & 0xd)
            {
                case 1:
                    drawX = (x + width / 2) - (BitmapFont.measureText(fontId, lines[currentLine]) / 2);
                    break;
                case 8:
                    drawX = (x + width) - BitmapFont.measureText(fontId, lines[currentLine]);
                    break;
                default:
                    drawX = x + defaultTextOffset;
            }
            // Clamps to the screen's left edge, not the box's, so a wide centred or right-aligned
            // line starts at 0.
            if(drawX < 0)
                drawX = 0;
            
            GraphicsUtil.drawText(g, lines[currentLine], drawX, positionY, XMain.LEFT_TOP, fontId);
        }
        
        // The track is framed one pixel outside with dark top and left edges and light right and
        // bottom edges; the thumb gets the opposite bevel, placed thumbOffset pixels down the
        // track.
        if (lines.length > visibleCount && scrollable)
        {
            int currentY = this.y;

            int limit = 1;
            int negativeLimit = -limit;
            
            g.setColor(125, 125, 125);
            
            g.fillRect(scrollbarX, currentY, scrollbarWidth, scrollbarTrackHeight);
            
            g.setColor(0, 0, 0);
            g.drawLine(scrollbarX + negativeLimit, currentY + negativeLimit, scrollbarX + negativeLimit, currentY + negativeLimit + scrollbarTrackHeight + 1);
            g.drawLine(scrollbarX + negativeLimit, currentY + negativeLimit, scrollbarX + negativeLimit + scrollbarWidth + 1, currentY + negativeLimit);
            
            g.setColor(255, 255, 255);
            g.drawLine(scrollbarX + negativeLimit + scrollbarWidth + 1, currentY + negativeLimit, scrollbarX + negativeLimit + scrollbarWidth + 1, currentY + negativeLimit + scrollbarTrackHeight + 1);
            g.drawLine(scrollbarX + negativeLimit + scrollbarWidth + 1, currentY + negativeLimit + scrollbarTrackHeight + 1, scrollbarX, currentY + negativeLimit + scrollbarTrackHeight + 1);
            
            g.setColor(200, 200, 200);
            g.fillRect(scrollbarX + limit, currentY + thumbOffset, scrollbarWidth - 2, thumbHeight);
            
            g.setColor(255, 255, 255);
            g.drawLine(scrollbarX + limit, currentY + thumbOffset, scrollbarX + limit, currentY + thumbOffset + thumbHeight - 1);
            g.drawLine(scrollbarX + limit, currentY + thumbOffset, scrollbarX + 1 + scrollbarWidth - 2, currentY + thumbOffset);
            
            g.setColor(0, 0, 0);
            g.drawLine(scrollbarX + scrollbarWidth, currentY + thumbOffset, scrollbarX + scrollbarWidth, currentY + thumbOffset + thumbHeight);
            g.drawLine(scrollbarX + scrollbarWidth, currentY + thumbOffset + thumbHeight - 1, scrollbarX + 1, currentY + thumbOffset + thumbHeight - 1);
        }
    }

    public final int getMaxScrollIndex()
    {
        // Negative when all lines fit.
        return lines.length - visibleCount;
    }
}
