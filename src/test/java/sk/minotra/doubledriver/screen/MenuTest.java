/*
 * Walks the main menu through the Game rule: each item's screen and the way back, the wrapped and
 * scrolled instructions, the about text, the sound switch and its saving, the quit dialog, and
 * Back acting once per press. ScreenMain fields are read directly where visible and by reflection
 * otherwise.
 */
package sk.minotra.doubledriver.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import sk.minotra.doubledriver.Game;
import sk.minotra.doubledriver.MainCanvas;
import sk.minotra.doubledriver.MidpTestRunner;
import sk.minotra.doubledriver.Profile;

@RunWith(MidpTestRunner.class)
public class MenuTest {
	@Rule
	public final Game game = new Game();

	ScreenMain screen;

	void toMenu() throws Exception {
		game.launchToMenu();
		screen = game.screen();
	}

	/**
	 * Bottom-right corner of the 480 by 800 canvas; tapIcon first waits out the repeat guard.
	 */
	void tapQuitIcon() {
		game.tapIcon(470, 790);
	}

	int shift() {
		return game.screenField("iInstructionsShiftY");
	}

	@Test
	public void aMenuButtonShowsTheSelectorThenItsScreen() throws Exception {
		toMenu();
		// Counting before and after ignores sounds played earlier.
		int yes = game.count("menu-ok1.wav");
		game.tap(screen.rectMenuItems[screen.ID_MENU_ABOUT]);
		// The selector shows at once with the confirm sound, and the about screen comes only after
		// it.
		assertTrue(screen.bShowSelector);
		assertEquals(yes + 1, game.count("menu-ok1.wav"));
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_ABOUT);

		game.back();
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_MAIN);
		tapQuitIcon();
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_QUIT);
	}

	@Test
	public void instructionsAreWrappedAndScrollWithinBounds() throws Exception {
		toMenu();
		game.tap(screen.rectMenuItems[screen.ID_MENU_INSTRUCTIONS]);
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_INSTRUCTIONS);

		// Every line must fit three quarters of the dialog: a dialog 400 wide allows 300.
		int maxWidth = screen.rectDialog.width - (screen.rectDialog.width >> 2);
		for (int i = 0; i < game.screenField("iTextLines"); ++i) {
			assertTrue(screen.fontMainSmall.stringWidth(screen.prepText.getText(i).toCharArray()) <= maxWidth);
		}
		assertTrue(screen.prepText.getText(0).startsWith("DRIVE TWO CARS"));
		assertTrue(screen.prepText.getText(game.screenField("iTextLines") - 1).endsWith("BOTH CARS AT ONCE."));
		// One and a half line heights down lies in the second line; walking in from both dialog
		// edges until a pixel differs finds its ink, whose midpoint must lie within a line height
		// of 240.
		int y = game.screenField("iInstructionsContentY") + screen.fontMainSmall.getHeight() * 3 / 2;
		int left = screen.rectDialog.x + 4, right = left + screen.rectDialog.width - 8, dialog = game.pixel(left, y);
		while (game.pixel(left, y) == dialog) ++left;
		while (game.pixel(right, y) == dialog) --right;
		assertEquals("the second line is centred", 240, (left + right) / 2.0, screen.fontMainSmall.getHeight());
		int max = game.screenField("iInstructionsMaxShiftY");
		assertTrue(max > 0);

		int clicks = game.count("click.wav");
		// Down moves one main-font height and two taps up return to 0; only two clicks sound,
		// because the second tap up, made at the top, does nothing.
		game.tap(screen.rectArrow[1]);
		assertEquals(screen.fontMain.getHeight(), shift());
		game.tap(screen.rectArrow[0]);
		game.tap(screen.rectArrow[0]);
		assertEquals(0, shift());
		assertEquals(clicks + 2, game.count("click.wav"));

		// A 40 pixel drag moves the text at least that far and keeps it moving by fling until
		// iTextShiftY settles to 0, still short of the end.
		game.drag(100, 600, 100, 560);
		game.waitFor("the fling to stop", () -> game.screenField("iTextShiftY") == 0);
		assertTrue("shift " + shift() + " of " + max, shift() >= 40 && shift() < max);

		game.drag(100, 650, 100, 250);
		game.waitFor("the scroll to reach the end", () -> shift() == max);
		// At the end, neither the down arrow nor a further upward drag moves past max.
		game.tap(screen.rectArrow[1]);
		game.drag(100, 300, 100, 200);
		game.idle(200);
		assertEquals(max, shift());
		game.drag(100, 250, 100, 650);
		game.waitFor("the scroll to reach the top", () -> shift() == 0);

		game.back();
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_MAIN);
	}

	@Test
	public void instructionsThatFitDoNotScroll() throws Exception {
		toMenu();
		game.tap(screen.rectMenuItems[screen.ID_MENU_INSTRUCTIONS]);
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_INSTRUCTIONS);
		// With a negative maximum, arrows and drags leave the text at 0 and play no click.
		Game.setField(screen, "iInstructionsMaxShiftY", -40);

		int clicks = game.count("click.wav");
		game.tap(screen.rectArrow[1]);
		game.tap(screen.rectArrow[0]);
		game.drag(100, 600, 100, 400);
		game.drag(100, 400, 100, 600);
		game.idle(300);
		assertEquals(0, shift());
		assertEquals(clicks, game.count("click.wav"));
	}

	@Test
	public void aboutShowsTheNameAndVersion() throws Exception {
		toMenu();
		game.tap(screen.rectMenuItems[screen.ID_MENU_ABOUT]);
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_ABOUT);
		assertEquals("DOUBLE DRIVER", screen.prepText.getText(0));
		assertEquals("VERSION 1.0", screen.prepText.getText(1));

		tapQuitIcon();
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_MAIN);
	}

	@Test
	public void soundOffSilencesTheGameAndIsSaved() throws Exception {
		toMenu();
		game.tap(screen.rectMenuItems[screen.ID_MENU_SOUND]);
		assertFalse(Profile.bMusic);
		assertEquals("SOUND OFF", screen.sMainMenuItems[screen.ID_MENU_SOUND]);
		assertEquals("SOUND OFF", screen.sPauseMenuItems[screen.ID_PAUSE_SOUND]);
		// Switching sound off releases both music channels, leaving them null.
		assertArrayEquals(new Object[2], (Object[]) Game.field(MainCanvas.soundManager, "channels"));
		// Setting the flag in memory and then reloading the profile shows that the off state was
		// written.
		Profile.bMusic = true;
		Profile.load();
		assertFalse(Profile.bMusic);

		// While sound is off, moving through the menus plays nothing, so the sound list does not
		// grow.
		game.waitFor("the menu", () -> !screen.bNextScreen);
		int sounds = game.sounds.size();
		game.tap(screen.rectMenuItems[screen.ID_MENU_ABOUT]);
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_ABOUT);
		game.back();
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_MAIN);
		assertEquals(sounds, game.sounds.size());

		game.tap(screen.rectMenuItems[screen.ID_MENU_SOUND]);
		assertTrue(Profile.bMusic);
		assertEquals("SOUND ON", screen.sMainMenuItems[screen.ID_MENU_SOUND]);
		// Turning sound back on starts the menu music again.
		assertEquals("menu.ogg", game.sounds.get(game.sounds.size() - 1));
	}

	@Test
	public void quitAsksAndYesEndsTheApp() throws Exception {
		toMenu();
		tapQuitIcon();
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_QUIT);
		assertEquals("QUIT GAME?", screen.prepText.getText(0));
		// The same corner icon on the quit screen answers no; the bottom-left icon answers yes.
		tapQuitIcon();
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_MAIN);
		assertFalse(game.activity.isFinishing());

		tapQuitIcon();
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_QUIT);
		game.tapIcon(10, 790);
		assertTrue(game.activity.isFinishing());
		// Yes finishes the activity and stops both channels.
		assertArrayEquals(new Object[2], (Object[]) Game.field(MainCanvas.soundManager, "channels"));
	}

	@Test
	public void backActsOncePerPressInTheMenus() throws Exception {
		game.launch();
		game.waitFor("the logo", () -> !game.activeScreens().isEmpty() && game.screenField("iSubScreen") == 2);
		screen = game.screen();
		game.back();
		// Back on the logo brings its delay down to 100 or less before the menu follows.
		assertTrue(game.screenField("delay") <= 100);
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_MAIN);

		int no = game.count("menu-no1.wav");
		game.back();
		assertEquals(no + 1, game.count("menu-no1.wav"));
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_QUIT);
		game.back();
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_MAIN);
		game.tap(screen.rectMenuItems[screen.ID_MENU_INSTRUCTIONS]);
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_INSTRUCTIONS);
		game.back();
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_MAIN);
		// Three presses each play menu-no1.wav once: main to quit, quit to main, and instructions
		// to main.
		assertEquals(no + 3, game.count("menu-no1.wav"));
	}
}
