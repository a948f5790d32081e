package sk.minotra.doubledriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the game and plays the steps of -Dplay, separated by ';': tap X Y, drag X1 Y1 X2 Y2,
 * back, wait MS, pause, resume, lock, unlock, shot NAME (to target/play/NAME.png). The screen
 * size and locale are -Dqualifiers (default w480dp-h800dp-mdpi).
 */
@RunWith(MidpTestRunner.class)
public class Play {
	@Rule
	public final Game game = new Game();

	@Test
	public void play() throws Exception {
		// The qualifiers must be set before launch to take effect.
		RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w480dp-h800dp-mdpi"));
		Game.printSounds = true;
		game.launch();

		// By default it waits 4 s and saves a shot of the menu.
		for (String step : System.getProperty("play", "wait 4000; shot menu").split(";")) {
			// A step with too few numbers throws. An empty step, as after a trailing ';', is
			// reported as unknown.
			String[] a = step.trim().split("\\s+");
			System.out.println("step " + step.trim());
			switch (a[0]) {
			case "tap":
				game.tap(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
				break;
			case "drag":
				game.drag(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
				break;
			case "back":
				game.back();
				break;
			case "wait":
				game.idle(Long.parseLong(a[1]));
				break;
			case "pause":
				game.controller.pause();
				break;
			case "resume":
				game.controller.resume();
				break;
			case "lock":
				game.lock(true);
				break;
			case "unlock":
				game.lock(false);
				break;
			case "shot":
				game.shot(a[1]);
				break;
			default:
				throw new IllegalArgumentException("unknown step " + step);
			}
		}
	}
}
