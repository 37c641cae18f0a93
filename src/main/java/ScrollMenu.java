/*
 * Static, single-instance vertical menu that draws either selectable item ids (each mapped to a
 * label) or lines of plain text. Call setup, then setBounds, then one of setItemIds, setTextItems
 * or setText; after that, handleKey and paint run on the shared static state. An id with the
 * 0x8000000 bit set marks an item that also responds to left and right; 0xF7FFFFFF clears that
 * bit, giving the index into labels. paint also advances the slide-in, cursor pulse and
 * highlight-blink counters, so it must run every frame for them to animate.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollMenu
{

	public static int guard18 = 33076;
	public static int guard19 = 59895;
	/**
	 * Set by handleKey: 0 for a normal choice, or Canvas.LEFT or RIGHT when a special item was
	 * changed sideways.
	 */
	public static int selected = 0;
	private static Image[] icons = null;
	private static String[] labels = null;
	private static int[] itemIds = null;
	private static String[] textItems = null;
	public static int cursor = 0;
	/**
	 * setItemIds and setTextItems set focusLimit to 1000 and focusIndex to -1; paint draws rows at
	 * or past focusLimit, or the row at focusIndex, in selectedFont.
	 */
	public static int focusLimit = 0;
	public static int focusIndex = -1;
	private static boolean textMode = false;
	private static TextFont font;
	private static TextFont selectedFont;
	private static int top = 0;
	private static int bottom = 0;
	private static int originY = 0;
	private static int visibleRows = 0;
	private static int drawCount = 0;
	private static int width = 0;
	/**
	 * Horizontal slide-in distance; starts at width and is halved on each paint until it reaches
	 * 0.
	 */
	private static int slideOffset = 0;
	private static int pulse = 0;
	private static int cursorY = 0;
	private static int cursorHalfWidth = 0;
	private static int blinkPhase = 0;
	private static int scrollOffset = 0;


	// Init
	public static final void setup(TextFont font, TextFont selectedFont, int width, Image[] arrows, String[] labels)
	{
		if( guard19 != GuardTable.values[19] ) return;
		ScrollMenu.font = font;
		ScrollMenu.selectedFont = selectedFont;
		ScrollMenu.width = width;
		ScrollMenu.icons = arrows;
		ScrollMenu.labels = labels;
	}


	// Set the drawing zone for the next menu drawn
	public static final void setBounds(int top, int bottom)
	{
		if( guard18 != GuardTable.values[18] ) return;
		ScrollMenu.top = top;
		ScrollMenu.bottom = bottom;
		// Needs font, so call it after setup. Example: top 40, bottom 199 and lineHeight 16 give
		// 160/16 = 10 rows.
		visibleRows = ( bottom - top + 1) / font.lineHeight;
	}


	public static final void setTextItems(String[] items)
	{
		if( guard19 != GuardTable.values[19] ) return;
		textItems = items;
		
		// At most visibleRows lines are drawn, and originY centres them between top and bottom.
		// Example: 4 lines of 16 with top 40 and bottom 199 give (239 - 64) / 2 = 87.
		drawCount = visibleRows > textItems.length ? textItems.length : visibleRows;
		originY = ( top + bottom - drawCount * font.lineHeight ) / 2;
		focusLimit = 1000;
		focusIndex = -1;
		textMode = true;
		slideOffset = width;
		scrollOffset = 0;
	}


    // Wrap a text to the menu width and show it as text items
    public static final void setText(String text)
    {
		if( guard18 != GuardTable.values[18] ) return;
		// The 4-pixel margin keeps wrapped lines inside the menu width.
		Vector vector = font.wrap(text, width - 4);
		String[] lines = new String[ vector.size() ];
		for( int i = 0; i < vector.size(); i++ )
			lines[ i ] = (String) vector.elementAt( i );
		setTextItems( lines );
    }


	// Option selector
	public static final void setItemIds(int[] choices)
	{
		if( guard19 != GuardTable.values[19] ) return;
		itemIds = choices;
		
		drawCount = visibleRows > itemIds.length ? itemIds.length : visibleRows;
		originY = ( top + bottom - drawCount * font.lineHeight ) / 2;
		cursor = 0;
		cursorY = originY;
		focusLimit = 1000;
		focusIndex = -1;
		textMode = false;
		slideOffset = width;
		cursorHalfWidth = width / 2;
		scrollOffset = 0;
		
		// Clearing the text switches the menu fully to item mode; isAtBottom and paint read
		// whichever array textMode selects.
		textItems = null;
	}


	// Change a label on the fly
	public static final void setLabel(int id, String text)
	{
		if( guard18 != GuardTable.values[18] ) return;
		// The mask strips the special-item bit, so a special id and its plain form share one label
		// slot.
		labels[ id & 0xF7FFFFFF ] = text;
	}


	/**
	 * Ids that are not found leave the cursor and scroll unchanged. When the list scrolls and the
	 * item is off screen, it is roughly centred and clamped. Example: 20 items, 8 rows, cursor 15
	 * gives 15 - 4 = 11, within 0 to 12.
	 */
	public static final void selectItem(int target)
	{
		if( guard18 != GuardTable.values[18] ) return;
		for( int i = 0; i < itemIds.length; i++ )
		{
			if( itemIds[ i ] == target )
			{
				cursor = i;
				if( itemIds.length > visibleRows )
				{
					// Try to leave some room so that it scrolls cleanly
					if( cursor < scrollOffset || cursor >= scrollOffset + visibleRows )
					{
						scrollOffset = cursor - visibleRows / 2;
						// Safety check
						scrollOffset = Math.max( 0, Math.min( itemIds.length - visibleRows, scrollOffset ));
					}
				}
				cursorY = originY + ( cursor - scrollOffset ) * font.lineHeight;
				return;
			}
		}
	}
	
	
	public static final int getSelectedItem()
	{
		if( guard18 != GuardTable.values[18] ) return 0;
		return itemIds[ cursor ];
	}


	// Scroll up or down
	public static final void moveFocus(int pageDirection)
	{
		if( guard19 != GuardTable.values[19] ) return;
		// Pages by a full screen; the new offset is not clamped to the list length.
		if( pageDirection == Canvas.UP && !isAtTop() )
			scrollOffset -= visibleRows;
		if( pageDirection == Canvas.DOWN && !isAtBottom() )
			scrollOffset += visibleRows;
	}


	// Returns the chosen item id, -2 for the back key, or -1 if nothing was chosen
	public static final int handleKey(int keyCode, int gameAction)
	{
		if( guard19 != GuardTable.values[19] ) return 0;
		// Key codes -7 and -6 are compared directly alongside the game action FIRE.
		if( keyCode == -7 ) return -2;

		if( keyCode == -6 || gameAction == Canvas.FIRE )
		{
			selected = 0;
			return itemIds[ cursor ];
		}
		else if( gameAction == Canvas.UP )
		{
			// Loop up to bottom
			cursor--;
			if( cursor < 0 )
			{
				cursor = itemIds.length - 1;
				scrollOffset = itemIds.length - drawCount;
			}
			else if( cursor < scrollOffset + 1 )
			{
				if( !isAtTop() )
					scrollOffset--;
			}
			return -1;
		}
		else if( gameAction == Canvas.DOWN )
		{
			// Loop down to top
			cursor++;
			if( cursor >= itemIds.length )
			{
				cursor = 0;
				scrollOffset = 0;
			}
			else if( cursor >= scrollOffset + visibleRows - 1 )
			{
				if( !isAtBottom() )
					scrollOffset++;
			}
			return -1;
		}
		// Special keys for game menus
		else if( ( itemIds[ cursor] & 0x8000000 ) != 0 )
		{
			if( gameAction == Canvas.LEFT )
			{
				selected = Canvas.LEFT;
				return itemIds[ cursor ];
			}
			else if( gameAction == Canvas.RIGHT )
			{
				selected = Canvas.RIGHT;
				return itemIds[ cursor ];
			}
		}
		return -1;
	}


  	// Is scrollOffset 0?
	public static final boolean isAtTop()
	{
		if( guard19 != GuardTable.values[19] ) return false;
		if( scrollOffset == 0 ) return true;
		else return false;
	}


	// Is offset at end of list?
	public static final boolean isAtBottom()
	{
		if( guard19 != GuardTable.values[19] ) return false;
		// Compares against the length of whichever array is active, so it depends on textMode
		// being set correctly.
		if( scrollOffset + visibleRows >= (textMode ? textItems.length : itemIds.length) )
			return true;
		else
			return false;
	}


	public static final void paint(Graphics g)
	{
		if( guard18 != GuardTable.values[18] ) return;
		int i;
		int xOrig = width / 2;

		// The cursor is drawn only in item mode and once the slide-in has finished.
		if( slideOffset == 0 && !textMode )
		{	
			// Cursor graphic
			g.setColor(0);
			int toY = originY + ( cursor - scrollOffset ) * font.lineHeight;
			// Ease toward the target row, snapping once the step stops moving
			int midY = ( cursorY + toY ) >> 1;
			cursorY = midY != cursorY ? midY : toY;
			String label = labels[ itemIds[ cursor ] & 0xF7FFFFFF ];
			int toCursorWidth = ( font.stringWidth(label) >> 1) + 4;
			// pulse runs 0 to 7, adding 0, 1, 2, 3, 4, 3, 2, 1 to the width for a breathing
			// effect. The half-width then eases halfway toward that target each frame.
			if( pulse / 4 == 0)
				toCursorWidth += pulse;
			else
				toCursorWidth += 8 - pulse;
			cursorHalfWidth = ( cursorHalfWidth + toCursorWidth ) >> 1;
			boolean showSpecial = ( itemIds[ cursor ] & 0x8000000 ) != 0;
			// Icons 2 and 3 bracket special items, and 4 and 5 bracket the rest.
			g.drawImage(icons[ showSpecial ? 2 : 4 ], xOrig - cursorHalfWidth, cursorY + ( font.lineHeight >> 1), Graphics.RIGHT | Graphics.VCENTER );
			g.drawImage(icons[ showSpecial ? 3 : 5 ], xOrig + cursorHalfWidth, cursorY + ( font.lineHeight >> 1), Graphics.LEFT | Graphics.VCENTER );
		}

		// Text items
		int yOrig = originY;
		String item;
		int limit = drawCount;
		// In text mode the last page can hold fewer lines than drawCount, so the loop is shortened
		// to avoid reading past textItems.
		if( textMode && ( scrollOffset + drawCount ) > textItems.length )
			limit = textItems.length - scrollOffset;

		for( int l = 0; l < limit; l++ )
		{
			TextFont currentFont = font;
			i = l + scrollOffset;
			// selectedFont is used only after the slide ends, during the negative half of
			// blinkPhase, and for focused rows, so focused rows blink.
			if( i < focusLimit && focusIndex != i || slideOffset != 0 || blinkPhase >= 0)
				currentFont = font;
			else
				currentFont = selectedFont;
			item = ( textMode ? textItems[ i ] : labels[ itemIds[ i ] & 0xF7FFFFFF ] );
			if( item != null )
				currentFont.drawString(g, item, xOrig + ( l % 2 == 0 ? -1 : 1 ) * (slideOffset), yOrig, Graphics.HCENTER );
			yOrig += font.lineHeight;
		}

		// Arrows
		paintArrows(g, !isAtTop(), !isAtBottom());

		// Animate
		blinkPhase++;
		// blinkPhase cycles from -8 to 7, half the cycle negative and half not.
		if( blinkPhase == 8 )
			blinkPhase = -8;
		if( slideOffset > 0 ) slideOffset = slideOffset >> 1;
		pulse++;
		if( pulse == 8) pulse = 0;
	}


	/**
	 * Up and down arrows are drawn at fixed screen positions, not relative to width or the menu
	 * bounds.
	 */
	public static final void paintArrows(Graphics g, boolean top, boolean bottom)
	{
		if( guard19 != GuardTable.values[19] ) return;
		if( top )
			g.drawImage(icons[0], 87, 207, Graphics.BOTTOM | Graphics.RIGHT);
		if( bottom )
			g.drawImage(icons[1], 89, 207, Graphics.BOTTOM | Graphics.LEFT);
	}
}
