package sk.minotra.doubledriver.util;

import java.util.Vector;

import sk.minotra.doubledriver.MainCanvas;

/**
 * Keeps the key codes that are held down.
 */
public class Keys {
	/** MIDP code of the right soft key, which the host sends for Android's Back key */
	public static final int KEY_FK_RIGHT = -7;

	public static MainCanvas canvas;

	private static Vector pressedKeys = new Vector();

	public static void keyPressed(int keyCode) {
		Integer key = Integer.valueOf(keyCode);
		// A code is held at most once, so one release clears it even after repeated presses.
		if (!pressedKeys.contains(key)) {
			pressedKeys.addElement(key);
		}
	}

	public static void keyReleased(int keyCode) {
		// removeElement matches by equals, so a new Integer of the same value finds the stored
		// one.
		pressedKeys.removeElement(Integer.valueOf(keyCode));
	}

	public static void resetAllPressedKeysAndActions() {
		pressedKeys.removeAllElements();
	}

	public static boolean isFKRightCode(int keyCode) {
		return keyCode == KEY_FK_RIGHT;
	}
}
