/*
 * Stand-in for MIDP's javax.microedition.lcdui.game.Sprite: an image cut into equal frames, row by
 * row, one of them drawn at the sprite's position.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
	public static final int TRANS_NONE = 0;
	public static final int TRANS_ROT180 = 3;

	private Image image;
	private int frameWidth, frameHeight;
	private int columns;
	private int frame;
	private int x, y;
	private int transform = TRANS_NONE;

	public Sprite(Image image, int frameWidth, int frameHeight) {
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		columns = image.getWidth() / frameWidth;
	}

	/**
	 * Unlike MIDP, which throws IndexOutOfBoundsException for a frame outside the frame sequence,
	 * this stub stores any value without a check.
	 */
	public void setFrame(int frame) {
		this.frame = frame;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setTransform(int transform) {
		this.transform = transform;
	}

	public int getWidth() {
		return frameWidth;
	}

	public int getHeight() {
		return frameHeight;
	}

	public void paint(Graphics g) {
		g.drawRegion(image, (frame % columns) * frameWidth, (frame / columns) * frameHeight, frameWidth, frameHeight,
				transform, x, y, 20);
	}
}
