package sk.minotra.doubledriver.screen;

import javax.microedition.lcdui.Graphics;

/**
 * A screen in MainCanvas's stack: updated and painted every frame, and given input while it is on
 * top.
 */
public interface IScreen {
	void update(long lTick);

	void paint(Graphics g);

	void keyPressed(int keyCode);

	void keyReleased(int keyCode);

	void pointerPressed(int x, int y);

	void pointerDragged(int x, int y);

	void pointerReleased(int x, int y);

	/**
	 * Called when the screen is pushed onto the stack. afterHide is called when it is popped or
	 * replaced, before the next screen's beforeShow.
	 */
	void beforeShow();

	void afterHide();

	void beforeInteruption();

	void afterInteruption();
}
