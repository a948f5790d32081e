/*
 * Checks GFont's string widths and PreparedText's word wrap, using a font of two letters on a
 * blank image.
 */
package sk.minotra.doubledriver.text;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.junit.runner.RunWith;
import sk.minotra.doubledriver.MidpTestRunner;
import sk.minotra.doubledriver.graphics.GFont;

@RunWith(MidpTestRunner.class)
public class TextTest {
	/** 'A' is 10 wide, 'B' 20, with 2 between letters and 5 for any other character */
	final GFont font = new GFont(Image.createImage(30, 10), new char[] { 'A', 'B' }, new short[] { 10, 20 }, 2, 5);

	List<String> lines(String s, int maxWidth) {
		PreparedText text = new PreparedText(font);
		text.prepareText(s, maxWidth);
		List<String> lines = new ArrayList<>();
		// The number of lines is the text height divided by the font height.
		for (int i = 0; i < text.getTextHeight() / font.getHeight(); ++i) {
			lines.add(text.getText(i));
		}
		return lines;
	}

	@Test
	public void widthsAddTheSpacingAndTheSpaceWidthForOtherCharacters() {
		// Every character, the last one too, adds its width plus 2. So AB is 10+2+20+2 = 34, A B
		// adds 5+2 for the space to make 41, and A? is 10+2+5+2 = 19.
		assertEquals(34, font.stringWidth("AB".toCharArray()));
		assertEquals(41, font.stringWidth("A B".toCharArray()));
		assertEquals(19, font.stringWidth("A?".toCharArray()));
	}

	@Test
	public void wordsWrapAtTheWidthAndLineBreaksKeepBlankLines() {
		// AB AB needs 34+7+34 = 75, so it fits at 75 and breaks at 74.
		assertEquals(Arrays.asList("AB AB"), lines("AB AB", 75));
		assertEquals(Arrays.asList("AB", "AB"), lines("AB AB", 74));
		// ABABAB is 102 wide and stays whole on a line of its own, though that is wider than 50.
		assertEquals(Arrays.asList("A", "ABABAB", "B"), lines("A ABABAB B", 50));
		// Each of the three breaks starts a new line, leaving two blank lines.
		assertEquals(Arrays.asList("A", "", "", "B"), lines("A\n\n\nB", 100));
	}
}
