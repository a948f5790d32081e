/*
 * Drives the real game through the Game rule to check three things: the launch timing and first
 * menu, the canvas's screen stack with a recording screen pushed over the menu, and opening a link
 * through the platform.
 */
package sk.minotra.doubledriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import javax.microedition.lcdui.Graphics;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import sk.minotra.doubledriver.screen.IScreen;

@RunWith(MidpTestRunner.class)
public class LaunchTest {
	@Rule
	public final Game game = new Game();

	@Test
	public void launchShowsTheLogoForThreeSecondsThenTheMainMenuWithItsMusic() throws Exception {
		game.launch();
		assertEquals(480, X.mainCanvas.getImage().getWidth());
		assertEquals(800, X.mainCanvas.getImage().getHeight());

		game.waitFor("the logo", () -> !game.activeScreens().isEmpty() && game.screenField("iScreen") == 0
				&& game.screenField("iSubScreen") == 2);
		long logo = System.currentTimeMillis();
		// Timing starts when the logo screen is first seen; the white pixel shows that it has been
		// painted.
		game.waitFor("the logo painted", () -> game.pixel(100, 330) == 0xFFFFFFFF);

		game.waitForScreen(1, 0);
		assertTrue(System.currentTimeMillis() - logo >= 2900);
		assertEquals(Arrays.asList("PLAY", "INSTRUCTIONS", "SOUND ON", "ABOUT"),
				Arrays.asList((String[]) Game.field(game.screen(), "sMainMenuItems")));
		assertTrue(game.sounds.contains("menu.ogg"));
		// After the first launch, the first-time flag is cleared.
		assertFalse(Profile.bFirstTime);
	}

	/** Records the calls that the canvas makes on it, and paints the whole canvas in its colour. */
	static class Recorder implements IScreen {
		final String name;
		final List<String> calls;

		Recorder(String name, List<String> calls) {
			this.name = name;
			this.calls = calls;
		}

		public void update(long lTick) {
			calls.add(name + " update");
		}

		public void paint(Graphics g) {
			calls.add(name + " paint");
			// A pixel of this colour at the centre proves the recorder was painted over the menu.
			g.setColor(0xFF00FF);
			g.fillRect(0, 0, 480, 800);
		}

		public void keyPressed(int keyCode) {
			calls.add(name + " keyPressed " + keyCode);
		}

		public void keyReleased(int keyCode) {
			calls.add(name + " keyReleased " + keyCode);
		}

		public void pointerPressed(int x, int y) {
			calls.add(name + " pointerPressed " + x + " " + y);
		}

		public void pointerDragged(int x, int y) {
		}

		public void pointerReleased(int x, int y) {
		}

		public void beforeShow() {
			calls.add(name + " beforeShow");
		}

		public void afterHide() {
			calls.add(name + " afterHide");
		}

		public void beforeInteruption() {
		}

		public void afterInteruption() {
		}
	}

	@Test
	public void theCanvasStacksScreensAndGivesInputToTheTopOne() throws Exception {
		game.launchToMenu();
		List<String> calls = Collections.synchronizedList(new ArrayList<>());

		// beforeShow must be the first recorded call, made before the frame loop updates or paints
		// the new screen.
		X.mainCanvas.addActiveScreen(new Recorder("a", calls));
		assertEquals("a beforeShow", calls.get(0));
		game.waitFor("the new screen updated and painted", () -> calls.contains("a update") && calls.contains("a paint"));
		// The pixel reads back with full alpha, so 0xFF00FF appears as 0xFFFF00FF.
		game.waitFor("the new screen painted over the menu", () -> game.pixel(240, 400) == 0xFFFF00FF);

		// Tap and Back reach only the top screen: Back arrives as keyCode -7, the right soft key,
		// and the menu below shows no selector.
		game.tap(240, 355);
		game.back();
		assertTrue(calls.contains("a pointerPressed 240 355"));
		assertTrue(calls.contains("a keyPressed -7"));
		assertTrue(calls.contains("a keyReleased -7"));
		assertFalse((Boolean) Game.field(game.screen(), "bShowSelector"));

		// Replacing the top screen hides the old one before showing the new one, and leaves the
		// stack at two.
		X.mainCanvas.changeLastActiveScreen(new Recorder("b", calls));
		assertTrue(calls.indexOf("a afterHide") >= 0 && calls.indexOf("a afterHide") < calls.indexOf("b beforeShow"));
		assertEquals(2, game.activeScreens().size());

		// Removing the top screen hides it and leaves only the menu.
		X.mainCanvas.removeLastActiveScreen();
		assertTrue(calls.contains("b afterHide"));
		assertEquals(1, game.activeScreens().size());
	}

	@Test
	public void requestLinkAsksThePlatformToOpenTheUrl() throws Exception {
		game.launch();
		// Robolectric records the started intent instead of opening a browser.
		X.singleton.requestLink("https://example.com/games");

		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/games", intent.getDataString());
	}
}
