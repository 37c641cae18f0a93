/*
 * Wraps an LCDUI Font with a fixed colour to draw outlined text and to break text into lines that
 * fit a width. drawString resolves the anchor to a top-left point itself because the outline is
 * drawn as four offset copies. wrap measures with the same font, so its lines match what
 * drawString renders.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextFont {

    public int lineHeight = 0;
    private Font font = null;
    private int color = 0;

    public TextFont(int face, int style, int size, int color) {
        font = Font.getFont(face, style, size);
        this.color = color;
        // The two extra pixels leave room for the outline row above and below the glyphs.
        lineHeight = font.getHeight() + 2;
    }

    public final int charWidth(char c) {
        return font.charWidth(c);
    }

    public final int stringWidth(String string) {
        return font.stringWidth(string);
    }

    public final int substringWidth(String string, int beginIndex, int len) {
        return font.substringWidth(string, beginIndex, len);
    }

    public final void drawString(Graphics graphics, String string, int x, int y, int anchor) {
        int width = stringWidth(string);

        // Anything other than HCENTER or RIGHT is drawn left-aligned, and anything other than
        // VCENTER or BOTTOM is drawn top-aligned, so BASELINE acts as TOP. Example: a
        // 40-pixel-wide string anchored HCENTER at x 100 starts at x 80.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= (width >> 1);
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }

        if ((anchor & Graphics.VCENTER) != 0) {
            y -= (lineHeight >> 1);
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= lineHeight;
        }

        int originalColor = graphics.getColor();
        graphics.setFont(font);

        // Black outline, one pixel in each direction, then the text in its own colour
        graphics.setColor(0);
        graphics.drawString(string, x - 1, y, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(string, x + 1, y, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(string, x, y - 1, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(string, x, y + 1, Graphics.LEFT | Graphics.TOP);

        graphics.setColor(color);
        graphics.drawString(string, x, y, Graphics.LEFT | Graphics.TOP);

        // The caller's colour is restored, but the font stays set to this one.
        graphics.setColor(originalColor);
    }

    // Splits text into lines no wider than maxWidth; '\\' forces a line break.
    public final Vector wrap(String text, int maxWidth) {
        Vector vector = new Vector();
        int start = 0;
        int lastBreak = -1;
        boolean forced = false;
        int lineWidth = 0;
        int breakWidth = charWidth(' ');
        int textLength = text.length();

        for (int i = 0; i < textLength; i++) {
            char ch = text.charAt(i);
            lineWidth += charWidth(ch);

            // Spaces and backslashes are break points whose character is dropped from the line. A
            // hyphen is a break point that stays at the end of its line, which forced records.
            if (ch == ' ' || ch == '\\') {
                lastBreak = i;
                forced = false;
            } else if (ch == '-') {
                lastBreak = i;
                forced = true;
            }

            if (lineWidth > maxWidth || ch == '\\') {
                // A space that pushes the line past maxWidth is tolerated while the text before it
                // still fits, so the next overflow breaks at that space instead.
                if (ch != ' ' || (lineWidth - breakWidth) > maxWidth) {
                    // With no break point since start, the word itself is cut just before the
                    // character that overflowed.
                    if (lastBreak < start) {
                        lastBreak = i - 1;
                        forced = true;
                    }

                    vector.addElement(text.substring(start, lastBreak + (forced ? 1 : 0)));

                    if (ch == '\\') {
                        lineWidth = 0;
                    } else {
                        // The emitted line and its break character are subtracted, leaving the
                        // width of the characters carried into the next line.
                        lineWidth -= substringWidth(text, start, lastBreak - start + 1);
                    }

                    start = lastBreak + 1;
                }
            }
        }

        // The remainder is always added, so empty text returns one empty line, and text ending in
        // a backslash ends with an empty line.
        vector.addElement(text.substring(start));
        return vector;
    }
}
