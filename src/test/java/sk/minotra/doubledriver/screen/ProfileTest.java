/*
 * Checks that the profile survives a relaunch and that a stored profile the load rejects leaves
 * the defaults. The first test saves changed values, resets the static Profile fields by hand and
 * launches again, so only the load can bring the saved values back. The second test writes the
 * profile file directly and then calls load.
 */
package sk.minotra.doubledriver.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import inlogic.android.app.InlogicMidletActivity;
import java.io.DataOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import sk.minotra.doubledriver.Game;
import sk.minotra.doubledriver.MidpTestRunner;
import sk.minotra.doubledriver.Profile;
import sk.minotra.doubledriver.util.Rectangle;

@RunWith(MidpTestRunner.class)
public class ProfileTest {
	@Rule
	public final Game game = new Game();

	@Test
	public void theNextLaunchReadsTheSavedProfile() throws Exception {
		game.launchToMenu();
		// A launch to the menu already clears bFirstTime, before any save.
		assertFalse(Profile.bFirstTime);
		ScreenMain screen = game.screen();
		Rectangle sound = screen.rectMenuItems[screen.ID_MENU_SOUND];
		game.tap(sound);
		assertFalse(Profile.bMusic);
		Profile.iBestScore = 42;
		Profile.save();

		game.stopLoop();
		// These are the default values, so the asserts after the relaunch pass only if the saved
		// file was read.
		Profile.bFirstTime = true;
		Profile.bMusic = true;
		Profile.iBestScore = 0;
		int sounds = game.sounds.size();
		game.launchToMenu();
		assertFalse(Profile.bFirstTime);
		assertFalse(Profile.bMusic);
		assertEquals(42, Profile.iBestScore);
		assertEquals("SOUND OFF", game.screen().sMainMenuItems[screen.ID_MENU_SOUND]);
		// With the music off, the relaunch adds no sound at all.
		assertEquals(sounds, game.sounds.size());
	}

	@Test
	public void aStoreOfAnotherVersionGivesTheDefaults() throws Exception {
		// Creating the activity runs its onCreate, which sets DEFAULT_ACTIVITY, and openFileOutput
		// below needs it.
		Robolectric.buildActivity(InlogicMidletActivity.class).create();
		try (DataOutputStream out = new DataOutputStream(
				InlogicMidletActivity.DEFAULT_ACTIVITY.openFileOutput("profileDoubleDriver.conf", 0))) {
			// The leading 2 stands where load expects its own version, so the false, false and 77
			// after it must not be taken.
			out.writeInt(2);
			out.writeBoolean(false);
			out.writeBoolean(false);
			out.writeInt(77);
		}
		Profile.load();
		assertTrue(Profile.bFirstTime);
		assertTrue(Profile.bMusic);
		assertEquals(0, Profile.iBestScore);
	}
}
