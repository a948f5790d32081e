package sk.minotra.doubledriver.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.doubledriver.util.Rectangle;

public class Rendering2D {
	/**
	 * Fills the rectangle from a three-frame vertical skin: frame 0 at the top, frame 2 at the
	 * bottom, and frame 1 repeated between them.
	 */
	public static void paintImageFromSkin3V(Graphics g, Sprite skin, Rectangle rect) {
		final int h = skin.getHeight();

		// The middle frames stop before bottom - h. Top and bottom are painted last, so they cover
		// any middle frame that overlaps them.
		skin.setFrame(1);
		for (int y = rect.y + h; y < rect.getBottom() - h; y += h) {
			skin.setPosition(rect.x, y);
			skin.paint(g);
		}

		skin.setFrame(0);
		skin.setPosition(rect.x, rect.y);
		skin.paint(g);

		skin.setFrame(2);
		skin.setPosition(rect.x, rect.getBottom() - h);
		skin.paint(g);
	}
}
