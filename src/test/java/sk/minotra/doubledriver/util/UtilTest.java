/*
 * Checks the edges of Rectangle, the ranges of RandomNum and how Particles move before and after
 * the road stops scrolling.
 */
package sk.minotra.doubledriver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.junit.runner.RunWith;
import sk.minotra.doubledriver.MidpTestRunner;

@RunWith(MidpTestRunner.class)
public class UtilTest {
	@Test
	public void rectanglesThatOnlyTouchDoNotMeet() {
		Rectangle r = new Rectangle(10, 20, 30, 40);
		// Rectangle(10, 20, 30, 40) covers x 10 to 39 and y 20 to 59; x + width and y + height lie
		// outside it.
		assertTrue(r.contains(10, 20));
		assertTrue(r.contains(39, 59));
		assertFalse(r.contains(40, 30));
		assertFalse(r.contains(20, 60));
		// A one-pixel overlap at 39, 59 counts as meeting. Rectangles that start at the right or
		// bottom edge, or end at the top-left corner, do not meet it.
		assertTrue(r.intersects(new Rectangle(39, 59, 5, 5)));
		assertFalse(r.intersects(new Rectangle(40, 20, 5, 5)));
		assertFalse(r.intersects(new Rectangle(10, 60, 5, 5)));
		assertFalse(r.intersects(new Rectangle(5, 15, 5, 5)));
	}

	@Test
	public void randomNumbersStayInTheirRanges() {
		int minU = 9, maxU = -9, min = 9, max = -9;
		// 2000 draws make it all but certain that both ends of each range turn up.
		for (int i = 0; i < 2000; ++i) {
			int u = RandomNum.getRandomUInt(4), s = RandomNum.getRandomInt(3);
			minU = Math.min(minU, u);
			maxU = Math.max(maxU, u);
			min = Math.min(min, s);
			max = Math.max(max, s);
		}
		// getRandomUInt(4) gives 0 to 3, and getRandomInt(3) gives -2 to 2.
		assertEquals("0..3", minU + ".." + maxU);
		assertEquals("-2..2", min + ".." + max);
	}

	@Test
	public void particlesMoveAgeAndStopFollowingTheRoad() {
		Image image = Image.createImage(60, 60);
		Particles particles = new Particles();
		particles.createParticle2(10, 10, 5, 0, 0, 2, 2, 0xFF0000, 4);

		particles.update2();
		particles.update2();
		particles.paint2(image.getGraphics());
		// Two updates take the particle from 10, 10 to a red pixel at 20, 12, painted opaque.
		assertEquals(0xFFFF0000, image.getBitmap().getPixel(20, 12));

		particles.stopScrolling();
		particles.update2();
		particles.paint2(image.getGraphics());
		// After stopScrolling, one more update finds the particle at 20, 16.
		assertEquals(0xFFFF0000, image.getBitmap().getPixel(20, 16));

		Image after = Image.createImage(60, 60);
		particles.update2();
		particles.paint2(after.getGraphics());
		// A fourth update paints nothing there on a fresh, fully transparent image.
		assertEquals(0, after.getBitmap().getPixel(20, 16));
	}
}
