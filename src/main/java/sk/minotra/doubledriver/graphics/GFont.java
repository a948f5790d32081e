package sk.minotra.doubledriver.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap font: the glyphs stand side by side in the image, in the order of chars, each as wide as
 * its width. Every character advances by its width plus the letter spacing; a character that is
 * not in the font, such as a space, advances by the space width plus the letter spacing.
 */
public class GFont {
	private Image image;
	private char[] chars;
	private short[] widths;
	private int[] offsets;
	private int letterSpacing;
	private int spaceWidth;

	public GFont(Image image, char[] chars, short[] widths, int letterSpacing, int spaceWidth) {
		this.image = image;
		this.chars = chars;
		this.widths = widths;
		this.letterSpacing = letterSpacing;
		this.spaceWidth = spaceWidth;

		// Each glyph's x in the image is the sum of the widths before it. For example, widths 5,
		// 7, 4 give offsets 0, 5, 12.
		offsets = new int[chars.length];
		for (int i = 1; i < chars.length; ++i) {
			offsets[i] = offsets[i - 1] + widths[i - 1];
		}
	}

	public int getHeight() {
		return image.getHeight();
	}

	private int indexOf(char c) {
		for (int i = 0; i < chars.length; ++i) {
			if (chars[i] == c) {
				return i;
			}
		}
		// -1 marks a character missing from the font, and advance then uses the space width.
		return -1;
	}

	private int advance(int index) {
		// For example, a width of 6 with letter spacing 1 advances the pen by 7.
		return (index < 0 ? spaceWidth : widths[index]) + letterSpacing;
	}

	public int stringWidth(char[] s) {
		int width = 0;
		for (int i = 0; i < s.length; ++i) {
			width += advance(indexOf(s[i]));
		}
		return width;
	}

	/** The anchor is TOP|LEFT (20) or TOP|HCENTER. */
	public void drawString(Graphics g, char[] s, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			// The width used to centre includes the letter spacing after the last character.
			x -= stringWidth(s) >> 1;
		}

		for (int i = 0; i < s.length; ++i) {
			int index = indexOf(s[i]);
			// A glyph of width 0 draws nothing but still advances by the letter spacing.
			if (index >= 0 && widths[index] > 0) {
				g.drawRegion(image, offsets[index], 0, widths[index], image.getHeight(), Sprite.TRANS_NONE, x, y, 20);
			}
			x += advance(index);
		}
	}
}
