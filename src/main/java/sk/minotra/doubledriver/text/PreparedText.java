package sk.minotra.doubledriver.text;

import java.util.Vector;

import sk.minotra.doubledriver.graphics.GFont;

/**
 * Text broken into lines: at every '\n', and between words wherever a line would be wider than the
 * maximum width. A word wider than that stands on a line of its own.
 */
public class PreparedText {
	private GFont font;
	private Vector lines = new Vector();

	public PreparedText(GFont font) {
		this.font = font;
	}

	public void prepareText(String s, int maxWidth) {
		lines.removeAllElements();

		// The limit -1 keeps trailing empty strings, so "a\n" gives two lines: "a" and "".
		String[] paragraphs = s.split("\n", -1);
		for (int p = 0; p < paragraphs.length; ++p) {
			String[] words = paragraphs[p].split(" ");
			// An empty paragraph splits to one empty word and so still makes one empty line.
			String line = words[0];

			for (int w = 1; w < words.length; ++w) {
				String longer = line + " " + words[w];
				if (font.stringWidth(longer.toCharArray()) <= maxWidth) {
					line = longer;
				} else {
					// The word doesn't fit, so the line is closed and the word starts the next
					// line, even if it is wider than maxWidth on its own.
					lines.addElement(line);
					line = words[w];
				}
			}
			lines.addElement(line);
		}
	}

	public int getTextHeight() {
		return lines.size() * font.getHeight();
	}

	public String getText(int line) {
		return (String) lines.elementAt(line);
	}
}
