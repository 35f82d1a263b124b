/**
 * Holds a fixed-capacity list of text items, each with an enabled flag, plus a cursor and a page
 * index. Line height comes from the override when it is positive, otherwise from the owner's font
 * height for font 0, otherwise from the bitmap font's glyph advance. rowsPerPage is derived from
 * the page length.
 */
public final class SelectableList
{
    public int x;
    public int lineHeight;
    public int fontStyle;
    public int fontSize;
    public int width;
    private FairiesGame owner;
    public int rowsPerPage;
    public int pageIndex;
    public String[] items;
    public boolean[] itemEnabled;
    public int count;
    public int cursorIndex;
    private int capacity;

    public SelectableList(int startX, int pageLength, int lineHeightOverride, int fontId, int fontSizeIndex, int w, int itemCapacity)
    {
        this.x = startX;
        this.fontSize = fontSizeIndex;
        this.width = w;
        this.fontStyle = fontId;
        this.owner = XMain.getInstance();

        if(lineHeightOverride <= 0)
        {
            if(fontId == 0)
                this.lineHeight = this.owner.fontHeight;
            else
                this.lineHeight = BitmapFont.getGlyphAdvance(fontSizeIndex);
        }
        else
            this.lineHeight = lineHeightOverride;

        // Integer division: a page length of 100 with 14-pixel lines gives 7 rows.
        this.rowsPerPage = pageLength / this.lineHeight;

        this.capacity = itemCapacity;
        // With a capacity of zero or less the arrays stay null, and addItem returns before
        // touching them.
        if(this.capacity > 0)
        {
            this.items = new String[capacity];
            this.itemEnabled = new boolean[capacity];
        }

        this.count = 0;
    }

    public final void addItem(String item, boolean enabled)
    {
        // Items beyond capacity are dropped without any signal.
        if(this.count >= this.capacity)
            return;

        this.items[this.count] = item;
        this.itemEnabled[this.count] = enabled;
        this.count++;
    }

    public final int countEnabledItems()
    {
        int result = 0;
        // The loop stops at cursorIndex, so only enabled items before the cursor are counted.
        // Example: cursor 3 and flags true, false, true, true give 2.
        for(int i=0; i<this.count && i != this.cursorIndex; i++)
            if(this.itemEnabled[i])
                result++;
        return result;
    }
}
