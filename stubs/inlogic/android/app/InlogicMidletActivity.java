/*
 * Stand-in for the MIDP-on-Android host layer's activity: it creates the MIDlet that the manifest
 * names, picks the canvas size, shows the canvas and hands it the touches and the Back key.
 */
package inlogic.android.app;

import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;

public class InlogicMidletActivity extends Activity {
	/** MIDP code of the right soft key, sent for the Back key */
	private static final int KEY_BACK = -7;

	public static InlogicMidletActivity DEFAULT_ACTIVITY;

	/** While false, the screen is kept on. */
	public static boolean bDisableWakeLock = false;

	private static Vector supportedResolutions = new Vector();
	private static Vector replacementResolutions = new Vector();

	public boolean bScreenLocked = false;

	/** The application's meta-data: MIDlet-1 (the MIDlet's class), MIDlet-Name, MIDlet-Version */
	public Bundle appProperties;

	/** The canvas on the screen, set by Display.setCurrent */
	public GameCanvas canvas;

	private MIDlet midlet;
	private int screenWidth, screenHeight;

	public static void addSupportedResolution(int width, int height) {
		supportedResolutions.addElement(new int[] { width, height });
	}

	public static void addReplacementResolution(int width, int height, int supportedWidth, int supportedHeight) {
		replacementResolutions.addElement(new int[] { width, height, supportedWidth, supportedHeight });
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DEFAULT_ACTIVITY = this;

		try {
			appProperties = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			midlet = (MIDlet) Class.forName(appProperties.getString("MIDlet-1")).getDeclaredConstructor()
					.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("cannot create the MIDlet", e);
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		pickCanvasSize(Math.min(metrics.widthPixels, metrics.heightPixels),
				Math.max(metrics.widthPixels, metrics.heightPixels));

		if (!bDisableWakeLock) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * The display's own size when it is supported, else its replacement, else the largest supported
	 * size that fits in it (the first supported size when none fits).
	 */
	private void pickCanvasSize(int width, int height) {
		int[] fit = (int[]) supportedResolutions.elementAt(0);
		int fitArea = 0;

		for (int i = 0; i < supportedResolutions.size(); ++i) {
			int[] r = (int[]) supportedResolutions.elementAt(i);
			if (r[0] == width && r[1] == height) {
				setScreenSize(r[0], r[1]);
				return;
			}
			if (r[0] <= width && r[1] <= height && r[0] * r[1] > fitArea) {
				fit = r;
				fitArea = r[0] * r[1];
			}
		}

		for (int i = 0; i < replacementResolutions.size(); ++i) {
			int[] r = (int[]) replacementResolutions.elementAt(i);
			if (r[0] == width && r[1] == height) {
				setScreenSize(r[2], r[3]);
				return;
			}
		}

		setScreenSize(fit[0], fit[1]);
	}

	private void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	@Override
	protected void onResume() {
		super.onResume();
		bScreenLocked = isKeyguardLocked();
		midlet.start();
	}

	private boolean isKeyguardLocked() {
		return ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).isKeyguardLocked();
	}

	@Override
	protected void onPause() {
		super.onPause();
		midlet.pause();
	}

	/** The window gets the focus back once the screen is unlocked. */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && bScreenLocked) {
			bScreenLocked = isKeyguardLocked();
			if (!bScreenLocked) {
				midlet.start();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && canvas != null) {
			canvas.keyPressed(KEY_BACK);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && canvas != null) {
			canvas.keyReleased(KEY_BACK);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
