/*
 * Checks that the device locale picks the menu texts: German for a German device, and English as
 * the fallback for a language such as Japanese.
 */
package sk.minotra.doubledriver;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(MidpTestRunner.class)
public class LanguageTest {
	@Rule
	public final Game game = new Game();

	/**
	 * Reads the main screen's private labels by reflection, once the menu is fully shown.
	 */
	List<String> menu() throws Exception {
		game.launchToMenu();
		return Arrays.asList((String[]) Game.field(game.screen(), "sMainMenuItems"));
	}

	@Test
	@Config(qualifiers = "de-rDE-w480dp-h800dp-mdpi")
	public void aGermanDeviceGetsTheGermanTexts() throws Exception {
		assertEquals(Arrays.asList("SPIELEN", "ANLEITUNG", "TON AN", "INFO"), menu());
	}

	@Test
	@Config(qualifiers = "ja-rJP-w480dp-h800dp-mdpi")
	public void anotherLanguageGetsEnglish() throws Exception {
		assertEquals(Arrays.asList("PLAY", "INSTRUCTIONS", "SOUND ON", "ABOUT"), menu());
	}
}
