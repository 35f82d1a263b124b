/*
 * Draws image regions only when they touch the clip, wraps text into lines by measured BitmapFont
 * width with '/' forcing a break, draws text with per-font vertical offsets, and loads images.
 * splitWords calls findWordBreak once per output line.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil
{
	private GraphicsUtil ()
	{
	}


    public static final void drawClippedRegion (Graphics g, Image img, int x, int y,
                                                int srcX, int srcY, int width, int height,
                                                int transform)
    {
	if (img == null)
	    return;

	int clipX = g.getClipX ();
	int clipY = g.getClipY ();
	int clipWidth  = g.getClipWidth ();
	int clipHeight = g.getClipHeight ();

	// Nothing is drawn when the target rectangle misses the clip; touching edges count as a miss.
	if (x + width  <= clipX || x >= clipX + clipWidth ||
	    y + height <= clipY || y >= clipY + clipHeight) // clipped
	    return;


      // Cases 1 to 3 mirror the source rectangle from the right and/or bottom image edge, still
      // drawing with transform 0; a 100-wide image with srcX 10 and width 20 reads from x 70.
      // Other values draw nothing.
      switch (transform)
      {
        case 0:
            g.drawRegion (img, srcX, srcY, width, height, 0, x, y, Graphics.LEFT|Graphics.TOP);
            break;

        case 1:
            g.drawRegion (img, img.getWidth ()-(srcX+width), srcY, width, height, 0, x, y, Graphics.LEFT|Graphics.TOP);
            break;

        case 2:
            g.drawRegion (img, srcX, img.getHeight ()-(srcY+height), width, height, 0, x, y, Graphics.LEFT|Graphics.TOP);
            break;

        case 3:
            g.drawRegion (img, img.getWidth ()-(srcX+width), img.getHeight ()-(srcY+height), width, height, 0, x, y, Graphics.LEFT|Graphics.TOP);
            break;
      }

	  g.setClip (clipX, clipY, clipWidth, clipHeight);
    }



	// @return the text split into lines that fit the given width; '/' forces a break
	public static final String[] splitWords (String text, int width, int fontID, boolean useNewline)
	{
		Vector vec = new Vector ();
		int i = 0;
		int start = 0;

		text = text.trim ();
		while (start < text.length ())
		{
			// Skips the spaces before the next line; with useNewline, a '/' right after a space is
			// skipped as well.
			for (i = start ; text.charAt (i) == ' ' ; ++i)
				if (useNewline && text.charAt (i+1) == '/')
					++i;

			// The returned exclusive end of this line is where the next pass starts.
			start = findWordBreak (text, i, width, fontID);
			vec.addElement (text.substring (i, start));

			// skip '/'
			if (start < text.length() && text.charAt (start) == '/')
				++start;
		}

		String words[] = new String [vec.size()];
		for (int j = 0 ; j < words.length ; ++j)
		{
			words[j] = (String) vec.elementAt (j);
		}
		return words;
	}

	// Returns the end index of the line starting at start: the next '/' or
	// the last space before the text grows wider than lineWidth.
	private static int findWordBreak (String text, int start, int lineWidth, int fontID)
	{
		XMain.getInstance ();


		int slash = text.indexOf ('/', start);
		int space = text.indexOf (' ', start);
		// A '/' before the first space ends the line there, whatever its width.
		if (slash != -1 && (slash < space || space == -1))
			return slash;

		if (space == -1)
			return text.length ();


		int nextSpace = space;
		String substr = text.substring (start, space);
		// Adds one word at a time while the line measures narrower than lineWidth; space keeps the
		// last end that fit, so an overlong first word still gets a line of its own.
		while (BitmapFont.measureText (fontID, substr) < lineWidth)
		{
			space = nextSpace;
			if (space == slash || space == text.length ())
				break;


			nextSpace = text.indexOf (' ', nextSpace + 1);
			if (slash != -1 && (slash < nextSpace || nextSpace == -1))
				nextSpace = slash;
			else
				if (nextSpace == -1)
					nextSpace = text.length ();

			substr = text.substring (start, nextSpace);
		}
		return space;
	}


      public static void drawText (Graphics g, String text, int x, int y, int anchor, int fontID)
      {
	if (text.equals ("."))
		return;

	// '~' lets text show a literal slash, since '/' is a break marker for splitWords.
	text = text.replace ('~', '/');

	// Fonts 0 and 1 move up 6 pixels in some paint states; font 2 always moves up 4.
	switch (fontID) {
		case 0:
		case 1:
			switch (XMain.getInstance ().statePaint)
			{
				case 1:
					if (!XMain.getInstance ().paused)
						y -= 6;
				break;

				case 2:
					y -= 6;
				break;


				case 3:
					if (XMain.getInstance ().playScreen.state != 5)
						y -= 6;
				break;
			}

		break;

		case 2:
			y -= 4;
		break;
	}

	BitmapFont.drawText (g, fontID, text, x, y, anchor);
      }


	public static Image loadImage (String filename)
	{
		Image img = null;
		// Any failure yields null, which drawClippedRegion treats as nothing to draw.
		try
		{
			img = Image.createImage (filename);
		}
		catch (Exception ex)
		{
		}
		return img;
	}
}
