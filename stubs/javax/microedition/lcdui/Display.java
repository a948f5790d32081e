/*
 * Stand-in for MIDP's javax.microedition.lcdui.Display: shows a canvas in the host activity.
 */
package javax.microedition.lcdui;

import inlogic.android.app.InlogicMidletActivity;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public class Display {
	public static Display getDisplay(MIDlet midlet) {
		// A new Display per call here; MIDP gives each MIDlet one unique Display.
		return new Display();
	}

	public void setCurrent(GameCanvas canvas) {
		InlogicMidletActivity activity = InlogicMidletActivity.DEFAULT_ACTIVITY;
		activity.canvas = canvas;
		activity.setContentView(canvas.getView());
	}
}
