/*
 * Stand-in for MIDP's javax.microedition.lcdui.Graphics, drawing on an android.graphics.Canvas.
 * Anchors are MIDP's: HCENTER 1, VCENTER 2, LEFT 4, TOP 16.
 */
package javax.microedition.lcdui;

import javax.microedition.lcdui.game.Sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int TOP = 16;

	private Canvas canvas;
	private Paint paint = new Paint();
	private Rect clip = new Rect();

	Graphics(Canvas canvas) {
		this.canvas = canvas;
		setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	public void setColor(int rgb) {
		paint.setColor(0xFF000000 | rgb);
	}

	public void fillRect(int x, int y, int width, int height) {
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	/** Replaces the clip. */
	public void setClip(int x, int y, int width, int height) {
		canvas.restoreToCount(1);
		canvas.save();
		clip.set(x, y, x + width, y + height);
		canvas.clipRect(clip);
	}

	public int getClipWidth() {
		return clip.width();
	}

	public int getClipHeight() {
		return clip.height();
	}

	public void drawImage(Image image, int x, int y, int anchor) {
		// This stub ignores RIGHT and BOTTOM anchors; MIDP aligns the image's right or bottom edge
		// to x or y.
		if ((anchor & HCENTER) != 0) {
			x -= image.getWidth() >> 1;
		}
		if ((anchor & VCENTER) != 0) {
			y -= image.getHeight() >> 1;
		}
		canvas.drawBitmap(image.getBitmap(), x, y, null);
	}

	/** Draws a part of the image at x, y (top left), as it is or turned by 180 degrees. */
	public void drawRegion(Image image, int xSrc, int ySrc, int width, int height, int transform, int x, int y,
			int anchor) {
		canvas.save();
		if (transform == Sprite.TRANS_ROT180) {
			canvas.rotate(180, x + width / 2f, y + height / 2f);
		}
		canvas.drawBitmap(image.getBitmap(), new Rect(xSrc, ySrc, xSrc + width, ySrc + height),
				new Rect(x, y, x + width, y + height), null);
		canvas.restore();
	}
}
