/*
 * A mutable box used for hit tests and layout; right and bottom are exclusive, so contains and
 * intersects compare strictly there.
 */
package sk.minotra.doubledriver.util;

/**
 * An axis-aligned rectangle; the right and bottom edges lie outside it.
 */
public class Rectangle {
	public int x, y, width, height;

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getRight() {
		return x + width;
	}

	public int getBottom() {
		return y + height;
	}

	public int getCenterX() {
		// Halving by shift rounds down: width 5 gives x + 2.
		return x + (width >> 1);
	}

	public int getCenterY() {
		return y + (height >> 1);
	}

	public boolean contains(int px, int py) {
		return px >= x && px < getRight() && py >= y && py < getBottom();
	}

	public boolean intersects(Rectangle r) {
		// With exclusive edges, boxes spanning x 0..10 and 10..20 only touch and do not intersect.
		return r.x < getRight() && x < r.getRight() && r.y < getBottom() && y < r.getBottom();
	}
}
