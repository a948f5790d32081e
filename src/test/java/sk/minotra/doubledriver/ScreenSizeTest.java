/*
 * Checks screen sizes: a replaced display scaled to the screen, the rotate image on a device held
 * the other way, and all art present at every supported size.
 */
package sk.minotra.doubledriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import inlogic.android.app.InlogicMidletActivity;
import java.lang.reflect.Field;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import sk.minotra.doubledriver.util.Rectangle;

@RunWith(MidpTestRunner.class)
public class ScreenSizeTest {
	@Rule
	public final Game game = new Game();

	@Test
	@Config(qualifiers = "w640dp-h960dp-mdpi")
	public void aReplacedDisplayGetsItsSupportedSizeScaledToTheScreen() throws Exception {
		game.launchToMenu();
		// The game still draws at 480 by 800 while the view covers the 640 by 960 screen.
		assertEquals(480, MainCanvas.WIDTH);
		assertEquals(800, MainCanvas.HEIGHT);
		assertEquals(640, game.view().getWidth());

		Rectangle about = ((Rectangle[]) Game.field(game.screen(), "rectMenuItems"))[3];
		// Canvas coordinates are scaled to the screen, so a canvas x of 240 is tapped at 320.
		game.tap(about.getCenterX() * 640 / 480, about.getCenterY() * 960 / 800);
		game.waitForScreen(1, 2);
	}

	@Test
	public void aDeviceHeldAgainstTheConfiguredOrientationSeesTheRotateImageCentred() throws Exception {
		game.launchToMenu();
		// Fakes a landscape device size; the finally block resets these statics, which outlive the
		// test.
		MainCanvas.WIDTH_FROM_DC = 800;
		MainCanvas.HEIGHT_FROM_DC = 480;
		try {
			game.waitFor("the rotate image", () -> Resources.resImgs[Resources.IMG_ROTATE] != null);
			game.idle(200);
			Image rot = Resources.resImgs[Resources.IMG_ROTATE];
			// Compares the image's pixel (1, 1) with the canvas pixel one step inside the corner
			// of the image centred on 480 by 800.
			assertEquals(rot.getBitmap().getPixel(1, 1),
					game.pixel(240 - rot.getWidth() / 2 + 1, 400 - rot.getHeight() / 2 + 1));
		} finally {
			MainCanvas.WIDTH_FROM_DC = MainCanvas.HEIGHT_FROM_DC = 0;
		}
	}

	@Test
	public void everySupportedSizeHasAllItsArt() throws Exception {
		Field f = InlogicMidletActivity.class.getDeclaredField("supportedResolutions");
		f.setAccessible(true);
		Robolectric.buildActivity(InlogicMidletActivity.class).create();
		Vector<?> sizes = (Vector<?>) ((Vector<?>) f.get(null)).clone();

		for (Object size : sizes) {
			int w = ((int[]) size)[0], h = ((int[]) size)[1];
			// At mdpi a dp is one pixel, so each size must come back exactly as the activity's
			// screen size.
			RuntimeEnvironment.setQualifiers("w" + w + "dp-h" + h + "dp-mdpi");
			InlogicMidletActivity activity = Robolectric.buildActivity(InlogicMidletActivity.class).create().get();
			assertEquals(w + "x" + h, activity.getScreenWidth() + "x" + activity.getScreenHeight());

			Resources.freeAllResources();
			Resources.initGraphicsDirs(w, h);
			for (int i = 0; i < Resources.TOTAL_IMGS; ++i) {
				Resources.loadImage(i);
				// Image 1 is exempt from the non-null check, and sprite loading starts at index 1.
				if (i != 1) {
					assertNotNull(w + "x" + h + " image " + i, Resources.resImgs[i]);
				}
			}
			for (int i = 1; i < Resources.TOTAL_SPRS; ++i) {
				Resources.loadSprite(i);
				assertNotNull(w + "x" + h + " sprite " + i, Resources.resSprs[i]);
			}
			for (int i = 0; i < Resources.TOTAL_GFONTS; ++i) {
				Resources.loadGFont(i);
				assertNotNull(w + "x" + h + " font " + i, Resources.resGFonts[i]);
			}
		}
	}
}
