package sk.minotra.doubledriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import inlogic.android.app.InlogicMidletActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import sk.minotra.doubledriver.screen.ScreenMain;
import sk.minotra.doubledriver.util.Rectangle;

/**
 * The host's part for tests and the launcher: starts the game's launcher activity as a new process
 * would, then taps, presses Back and waits as a person would. The frame loop runs in real time.
 */
public class Game extends ExternalResource {
	/**
	 * Play turns this on to print each sound as it starts.
	 */
	public static boolean printSounds = false;

	/** Asset names of the sounds started, in order */
	public final List<String> sounds = Collections.synchronizedList(new ArrayList<>());

	public ActivityController<InlogicMidletActivity> controller;
	public InlogicMidletActivity activity;

	public Game launch() throws Exception {
		// the game keeps its state in statics; a new process would start with none
		X.mainCanvas = null;
		Resources.freeAllResources();
		MainCanvas.FPS = 40;

		// Maps every sound asset's data source to its file name, so the shadow player can tell
		// which file was started.
		Map<DataSource, String> names = new HashMap<>();
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		List<String> files = new ArrayList<>(Arrays.asList(Sounds.GAME_SOUND_FILES));
		for (String music : Sounds.GAME_MUSIC_FILES) {
			// Music paths lose their leading '/', matching the asset names SoundManager opens.
			files.add(music.substring(1));
		}
		for (String file : files) {
			try (AssetFileDescriptor afd = assets.openFd(file)) {
				names.put(DataSource.toDataSource(afd), file);
			}
		}
		// Runs for each data source a shadow MediaPlayer is given. A source not in the map is
		// recorded as null. Each sound lasts 500 ms and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			sounds.add(names.get(ds));
			if (printSounds) {
				System.out.println("sound " + names.get(ds));
			}
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});

		// setup() takes the activity through create, start, resume and visible.
		controller = Robolectric.buildActivity(InlogicMidletActivity.class).setup();
		activity = controller.get();
		return this;
	}

	@Override
	protected void after() {
		// Ends the loop after each test, so the next test's launch does not share a running frame
		// thread.
		stopLoop();
	}

	/** Ends the frame loop; MainCanvas.startGame starts it again. */
	public void stopLoop() {
		try {
			Field f = MainCanvas.class.getDeclaredField("mainThread");
			f.setAccessible(true);
			Thread loop = (Thread) f.get(null);
			// Clearing the field is what ends the loop. The join then waits up to 5 s for the
			// thread to finish.
			f.set(null, null);
			if (loop != null) {
				loop.join(5000);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public int count(String sound) {
		return (int) sounds.stream().filter(sound::equals).count();
	}

	public void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 30 s, polling about every 20 ms while the main looper runs.
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idle(20);
		}
	}

	/** Lets the game run for ms milliseconds. */
	public void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Always makes at least one pass. The main looper runs the posted work, and the sleep lets
		// the frame thread run in real time.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(Math.min(10, ms));
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	public ScreenMain screen() {
		// The main screen sits at the bottom of the stack.
		return (ScreenMain) activeScreens().get(0);
	}

	public List<?> activeScreens() {
		return (List<?>) field(X.mainCanvas, "activeScreens");
	}

	/** A field of the game, private ones too */
	public static Object field(Object owner, String name) {
		try {
			return declared(owner, name).get(owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void setField(Object owner, String name, Object value) {
		try {
			declared(owner, name).set(owner, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Field declared(Object owner, String name) throws NoSuchFieldException {
		// getDeclaredField looks only at the owner's own class, not its superclasses.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	public int screenField(String name) {
		return ((Number) field(screen(), name)).intValue();
	}

	/** Waits until the screen and sub-screen are shown and all their items are in. */
	public void waitForScreen(int screen, int subScreen) {
		try {
			waitFor("screen " + screen + "/" + subScreen,
					() -> screenField("iScreen") == screen && screenField("iSubScreen") == subScreen
							&& !(Boolean) field(screen(), "bNextScreen")
							&& screenField("iShowedItems") == screenField("iMaxShowedItems"));
		} catch (AssertionError e) {
			// Reports where the screen actually was, to explain the timeout.
			throw new AssertionError(e.getMessage() + ", at " + screenField("iScreen") + "/" + screenField("iSubScreen")
					+ ", next " + field(screen(), "bNextScreen") + ", items " + screenField("iShowedItems"));
		}
	}

	/** Launches and waits for the main menu, cutting the logo short with a tap. */
	public Game launchToMenu() throws Exception {
		launch();
		// Screen 0/2 is the logo. A tap anywhere cuts it short.
		waitFor("logo", () -> X.mainCanvas != null && !activeScreens().isEmpty() && screenField("iScreen") == 0
				&& screenField("iSubScreen") == 2);
		tap(10, 10);
		waitForScreen(1, 0);
		return this;
	}

	/** x, y on the screen */
	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		view().dispatchTouchEvent(e);
		e.recycle();
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Taps the middle of a button, given in canvas coordinates that equal the screen's */
	public void tap(Rectangle button) {
		// For an odd size the centre rounds down.
		tap(button.getCenterX(), button.getCenterY());
	}

	/** Taps a corner icon once the guard against a repeated tap (ten frames) has passed, as a person would. */
	public void tapIcon(int x, int y) {
		// Waits until both counters have run down to 0 or below.
		waitFor("the icons", () -> screenField("iButtonPressedSoundLeft") <= 0
				&& screenField("iButtonPressedSoundRight") <= 0);
		tap(x, y);
	}

	public void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// Ten moves, 20 ms apart, reach the game as one drag over about 200 ms. For example, 600
		// to 560 moves 4 px per step.
		for (int i = 1; i <= 10; ++i) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			idle(20);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	public void back() {
		// The host turns Back into the right soft key code, -7.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	public View view() {
		return X.mainCanvas.getView();
	}

	public void lock(boolean locked) {
		shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(locked);
		if (!locked) {
			// On unlock the window gets focus back, as it does on a device.
			controller.windowFocusChanged(true);
		}
	}

	/** The canvas's picture */
	public Bitmap picture() {
		return X.mainCanvas.getImage().getBitmap();
	}

	/** A pixel of the canvas's picture, as painted at the end of a frame */
	public int pixel(int x, int y) {
		// Locks the canvas so the picture is not read halfway through a frame.
		synchronized (X.mainCanvas) {
			return picture().getPixel(x, y);
		}
	}

	public void shot(String name) throws Exception {
		// The path is relative to the working directory.
		File file = new File("target/play/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			synchronized (X.mainCanvas) {
				picture().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
