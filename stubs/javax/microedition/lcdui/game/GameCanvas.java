/*
 * Stand-in for MIDP's javax.microedition.lcdui.game.GameCanvas on the host activity. The canvas is
 * as large as the size the activity picked; repaint() paints it into its off-screen image at once,
 * on the calling thread, and the view shows that image scaled to the screen. Each finger's touches
 * reach the pointer callbacks in canvas coordinates.
 */
package javax.microedition.lcdui.game;

import inlogic.android.app.InlogicMidletActivity;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public abstract class GameCanvas {
	private Image image;
	private Graphics graphics;
	private View view;

	/**
	 * suppressKeyEvents is ignored here, unlike MIDP, where true keeps game keys from reaching
	 * keyPressed.
	 */
	protected GameCanvas(boolean suppressKeyEvents) {
		image = Image.createImage(InlogicMidletActivity.DEFAULT_ACTIVITY.getScreenWidth(),
				InlogicMidletActivity.DEFAULT_ACTIVITY.getScreenHeight());
		graphics = image.getGraphics();
		view = new CanvasView();
	}

	/**
	 * Does nothing in this stub; in MIDP it switches the canvas to full-screen mode.
	 */
	public void setFullScreenMode(boolean mode) {
	}

	public abstract void paint(Graphics g);

	public void keyPressed(int keyCode) {
	}

	public void keyReleased(int keyCode) {
	}

	public void pointerPressed(int x, int y) {
	}

	public void pointerDragged(int x, int y) {
	}

	public void pointerReleased(int x, int y) {
	}

	public void showNotify() {
	}

	public void hideNotify() {
	}

	public synchronized void repaint() {
		graphics.setClip(0, 0, image.getWidth(), image.getHeight());
		paint(graphics);
		view.postInvalidate();
	}

	/** The canvas's picture */
	public Image getImage() {
		return image;
	}

	public View getView() {
		return view;
	}

	private class CanvasView extends View {
		private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

		CanvasView() {
			super(InlogicMidletActivity.DEFAULT_ACTIVITY);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			synchronized (GameCanvas.this) {
				canvas.drawBitmap(image.getBitmap(), null, new Rect(0, 0, getWidth(), getHeight()), paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int action = event.getActionMasked();

			for (int i = 0; i < event.getPointerCount(); ++i) {
				if (action != MotionEvent.ACTION_MOVE && i != event.getActionIndex()) {
					continue;
				}

				int x = (int) (event.getX(i) * image.getWidth() / getWidth());
				int y = (int) (event.getY(i) * image.getHeight() / getHeight());

				switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					pointerPressed(x, y);
					break;
				case MotionEvent.ACTION_MOVE:
					pointerDragged(x, y);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					pointerReleased(x, y);
					break;
				}
			}
			return true;
		}
	}
}
