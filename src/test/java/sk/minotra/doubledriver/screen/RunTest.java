/*
 * Drives the game through its runs: tapping Play, the tutorial, steering both cars, meeting and
 * missing stars, crashing, game over, pausing and interruptions. Most tests reach a run through
 * toRun. It stops the frame loop, moves every road point far away and starts the game again, so
 * only points a test places with putAhead reach the cars. The screen field is set by toTutorial
 * and read by every helper. Tests that need exact frames keep the loop stopped and advance it with
 * step; the others wait on conditions through the game rule.
 */
package sk.minotra.doubledriver.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import sk.minotra.doubledriver.Game;
import sk.minotra.doubledriver.MainCanvas;
import sk.minotra.doubledriver.MidpTestRunner;
import sk.minotra.doubledriver.Profile;
import sk.minotra.doubledriver.X;
import sk.minotra.doubledriver.util.Rectangle;

@RunWith(MidpTestRunner.class)
public class RunTest {
	@Rule
	public final Game game = new Game();

	/**
	 * Set by toTutorial, which toRun also calls, so one of them must run before any other helper.
	 */
	ScreenMain screen;

	/** From the launch to the tutorial */
	void toTutorial() throws Exception {
		game.launchToMenu();
		screen = game.screen();
		Rectangle play = screen.rectMenuItems[screen.ID_MENU_PLAY];
		game.tap(play);
		game.waitForScreen(screen.SCREEN_GAME, screen.GAME_MAIN);
	}

	/** From the launch until the cars have driven up, with the stars and blocks far away */
	void toRun() throws Exception {
		toTutorial();
		// A tap at the centre ends the tutorial and sets the cars going.
		game.tap(240, 400);
		waitForCars();
		// The loop is stopped first, so no frame runs while clearRoad moves the points.
		game.stopLoop();
		clearRoad();
		X.mainCanvas.startGame();
	}

	void waitForCars() {
		// The cars start below iCarY and drive up, and the run is settled once the red car reaches
		// it.
		game.waitFor("the cars", () -> screen.rectCar[0].y == screen.iCarY);
	}

	void clearRoad() {
		for (int i = 0; i < screen.MAX_POINTS; ++i) {
			// -100000 puts each point far above the screen, out of reach of both cars for the rest
			// of a test.
			screen.rectPointLeft[i].y = -100000;
			screen.rectPointRight[i].y = -100000;
		}
	}

	/** Puts point 0 of the side's road just above the side's car or, with a lane shift, beside it. */
	void putAhead(int side, int type, int laneShift) {
		Rectangle car = screen.rectCar[side];
		Rectangle point = side == 0 ? screen.rectPointLeft[0] : screen.rectPointRight[0];
		(side == 0 ? screen.iLeftPointType : screen.iRightPointType)[0] = type;
		// The point takes the car's width, and its y leaves one pixel between the point and the
		// car: with car.y 600 the point covers 589 to 598.
		point.width = car.width;
		point.height = 10;
		point.x = car.x + laneShift;
		point.y = car.y - point.height - 1;
	}

	int score() {
		return game.screenField("iScore");
	}

	String lastMusic() {
		// Walks back from the newest sound and skips the sfx/ loops, so the motor cannot hide the
		// music. It returns null when no music has played.
		for (int i = game.sounds.size() - 1; i >= 0; --i) {
			if (game.sounds.get(i).endsWith(".ogg") && !game.sounds.get(i).startsWith("sfx/")) {
				return game.sounds.get(i);
			}
		}
		return null;
	}

	void crash() {
		game.stopLoop();
		// Places a block right in front of the red car, which the next frames run into.
		putAhead(0, screen.ID_TYPE_BLOCK, 0);
		X.mainCanvas.startGame();
	}

	void waitForGameOver() {
		game.waitForScreen(screen.SCREEN_GAME, screen.GAME_OVER);
		// Game over comes in steps, and the icons are tapped only once iGameOverStep reaches 5.
		game.waitFor("the retry question", () -> game.screenField("iGameOverStep") == 5);
	}

	@Test
	public void playShowsTheTutorialAndATapStartsTheRun() throws Exception {
		toTutorial();
		assertTrue(screen.bTutorial);
		assertEquals("READY TO DRIVE?", screen.prepText2.getText(0));
		assertEquals("game.ogg", lastMusic());
		// The wait covers the loading and drawing of the tutorial picture, checked at one of its
		// pixels.
		game.waitFor("the tutorial picture", () -> game.pixel(50, 270) == 0xFF546E7A);

		game.tap(240, 400);
		assertFalse(screen.bTutorial);
		assertEquals("start-motor1.wav", game.sounds.get(game.sounds.size() - 1));
		// Just after the tap the red car is still lower than iCarY.
		assertTrue(screen.rectCar[0].y > screen.iCarY);
		waitForCars();
		game.waitFor("the motor", () -> game.sounds.contains("sfx/motor1.ogg"));
		int road = screen.iBgShiftY0;
		game.waitFor("the road to scroll", () -> screen.iBgShiftY0 != road);
	}

	@Test
	public void tapsOnEachHalfSwitchThatHalfsCar() throws Exception {
		toRun();
		// x 100 lies in the left half and steers the red car; 380 lies in the right half and
		// steers the blue one.
		game.tap(100, 400);
		assertEquals(1, screen.iCarSite[0]);
		assertEquals(1, game.count("zmena-pruhu21.wav"));
		game.waitFor("the red car to slide", () -> screen.rectCar[0].x == screen.iCarPositionX[0]);

		game.tap(380, 400);
		assertEquals(0, screen.iCarSite[1]);
		game.waitFor("the blue car to slide", () -> screen.rectCar[1].x == screen.iCarPositionX[1]);

		game.idle(150);
		game.tap(100, 400);
		game.tap(100, 400);
		assertEquals(0, screen.iCarSite[0]);

		game.idle(150);
		// A tap at x 240 is in neither half and moves neither car.
		game.tap(240, 400);
		assertEquals(0, screen.iCarSite[0]);
		assertEquals(0, screen.iCarSite[1]);

		// Two fingers down at once, one on each half, switch both cars.
		game.touch(MotionEvent.ACTION_DOWN, 100, 400);
		secondFinger(MotionEvent.ACTION_POINTER_DOWN, 380);
		assertEquals(1, screen.iCarSite[0]);
		assertEquals(1, screen.iCarSite[1]);
		secondFinger(MotionEvent.ACTION_POINTER_UP, 380);
		game.touch(MotionEvent.ACTION_UP, 100, 400);
	}

	/** The second finger at x, y 400, while the first rests at 100, 400 */
	void secondFinger(int action, int x) {
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; ++i) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = i == 0 ? 100 : x;
			at[i].y = 400;
		}
		long now = SystemClock.uptimeMillis();
		// The pointer index shift marks finger 1 as the one going down or up. The remaining
		// arguments are 2 pointers, no meta or button state, a precision of 1, and zero for the
		// device, edge flags, source and flags.
		game.view().dispatchTouchEvent(MotionEvent.obtain(now, now,
				action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void aCarCollectsAStarItMeets() throws Exception {
		toRun();
		game.stopLoop();
		putAhead(0, screen.ID_TYPE_STAR, 0);
		X.mainCanvas.startGame();

		// A star right ahead of the red car is met within a few frames and adds 1, without any
		// blinking.
		game.waitFor("the star", () -> score() == 1);
		assertEquals(1, game.count("hvezdicka31.wav"));
		game.waitFor("the score shown", () -> "1".equals(screen.sPaintScore));
		assertFalse(screen.bBlinkingPoint);
	}

	@Test
	public void aCrashEndsTheRunAfterTheBlinking() throws Exception {
		toRun();
		crash();
		game.waitFor("the crash", () -> screen.bBlinkingPoint);
		long crash = System.currentTimeMillis();
		assertEquals(1, game.count("naraz31.wav"));
		// The motor gives way to sfx/neutral1.ogg, and slot 0 of the sound manager's channels is
		// emptied.
		assertEquals("sfx/neutral1.ogg", game.sounds.get(game.sounds.size() - 1));
		assertEquals(null, ((Object[]) Game.field(MainCanvas.soundManager, "channels"))[0]);

		game.waitFor("game over", () -> screen.bGameOver);
		// At least 2100 ms pass between the crash and game over.
		assertTrue(System.currentTimeMillis() - crash >= 2100);
		assertEquals("result.ogg", lastMusic());
	}

	@Test
	public void gameOverRevealsTheScoresThenRetriesOrLeaves() throws Exception {
		toRun();
		// The best of 2 is set both in the profile and in the screen's copy, so the score of 3
		// beats it.
		Profile.iBestScore = 2;
		Game.setField(screen, "iBestScore", 2);
		Game.setField(screen, "iScore", 3);
		crash();
		waitForGameOver();
		assertEquals(3, game.screenField("iScoreShowed"));
		assertEquals(3, game.screenField("iBestScore"));
		assertEquals(1, game.count("hiscore11.wav"));
		Profile.iBestScore = 0;
		// Clearing the field and loading again shows that the new best of 3 was saved.
		Profile.load();
		assertEquals(3, Profile.iBestScore);

		// The icon at 10, 790 retries. The new run starts at 0, skips the tutorial and plays the
		// start sound a second time.
		game.tapIcon(10, 790);
		game.waitForScreen(screen.SCREEN_GAME, screen.GAME_MAIN);
		assertEquals(0, score());
		assertFalse(screen.bTutorial);
		assertEquals(2, game.count("start-motor1.wav"));
		waitForCars();
		// The retried run refills the road, so it is cleared before the second crash. A score of 0
		// is below the best of 3, so hiscore11.wav does not play again.
		clearRoad();
		crash();
		waitForGameOver();
		assertEquals(1, game.count("hiscore11.wav"));

		game.tapIcon(470, 790);
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_MAIN);
		assertEquals("menu.ogg", lastMusic());
	}

	@Test
	public void pauseMenuOverTheStillRoad() throws Exception {
		toRun();
		// The icon at 470, 10 pauses the run, keeps a still picture of it in imgPausedGame and
		// plays the menu music.
		game.tapIcon(470, 10);
		game.waitForScreen(screen.SCREEN_GAME, screen.GAME_PAUSE);
		assertNotNull(screen.imgPausedGame);
		assertEquals("menu.ogg", lastMusic());
		int road = screen.iBgShiftY0;

		Rectangle sound = screen.rectPauseItems[screen.ID_PAUSE_SOUND];
		game.tap(sound);
		assertEquals("SOUND OFF", screen.sPauseMenuItems[screen.ID_PAUSE_SOUND]);
		// The pause menu and the main menu share the sound setting, so both labels flip.
		assertEquals("SOUND OFF", screen.sMainMenuItems[screen.ID_MENU_SOUND]);
		// The sound item starts a screen change, so the next tap waits until bNextScreen drops.
		game.waitFor("the pause menu", () -> !screen.bNextScreen);
		game.tap(sound);
		assertEquals("SOUND ON", screen.sPauseMenuItems[screen.ID_PAUSE_SOUND]);
		game.waitFor("the pause menu", () -> !screen.bNextScreen);

		Rectangle instructions = screen.rectPauseItems[screen.ID_PAUSE_INSTRUCTIONS];
		game.tap(instructions);
		game.waitForScreen(screen.SCREEN_GAME, screen.GAME_PAUSE_INSTRUCTIONS);
		// On the instructions and on the quit question, 470, 790 goes back to the pause menu.
		game.tapIcon(470, 790);
		game.waitForScreen(screen.SCREEN_GAME, screen.GAME_PAUSE);

		Rectangle quit = screen.rectPauseItems[screen.ID_PAUSE_QUIT_TO_MENU];
		game.tap(quit);
		game.waitForScreen(screen.SCREEN_GAME, screen.GAME_PAUSE_QUIT_TO_MENU);
		game.tapIcon(470, 790);
		game.waitForScreen(screen.SCREEN_GAME, screen.GAME_PAUSE);
		// The road has not moved through any of the pause screens.
		assertEquals(road, screen.iBgShiftY0);

		// On the pause menu, 470, 790 resumes: the game music and then the motor play again, and
		// the road scrolls.
		game.tapIcon(470, 790);
		game.waitForScreen(screen.SCREEN_GAME, screen.GAME_MAIN);
		assertEquals("game.ogg", lastMusic());
		assertEquals("sfx/motor1.ogg", game.sounds.get(game.sounds.size() - 1));
		game.waitFor("the road to scroll", () -> screen.iBgShiftY0 != road);

		game.tapIcon(470, 10);
		game.waitForScreen(screen.SCREEN_GAME, screen.GAME_PAUSE);
		game.tap(quit);
		game.waitForScreen(screen.SCREEN_GAME, screen.GAME_PAUSE_QUIT_TO_MENU);
		// On the quit question, 10, 790 agrees and leaves for the menu.
		game.tapIcon(10, 790);
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_MAIN);
	}

	@Test
	public void backStartsPausesResumesAndLeavesARun() throws Exception {
		toTutorial();
		// Back in the tutorial starts the run just as a tap does.
		game.back();
		assertFalse(screen.bTutorial);
		assertEquals(1, game.count("start-motor1.wav"));
		waitForCars();
		game.stopLoop();
		clearRoad();
		X.mainCanvas.startGame();

		// Back pauses the run, and Back on the pause menu resumes it.
		game.back();
		game.waitForScreen(screen.SCREEN_GAME, screen.GAME_PAUSE);
		game.back();
		game.waitForScreen(screen.SCREEN_GAME, screen.GAME_MAIN);
		assertEquals(3, game.count("menu-no1.wav"));

		crash();
		waitForGameOver();
		// Back on the game over screen leaves for the menu and its music.
		game.back();
		game.waitForScreen(screen.SCREEN_MENU, screen.MENU_MAIN);
		assertEquals("menu.ogg", lastMusic());
	}

	@Test
	public void anInterruptionPausesTheRunAndTheMusicWaitsForTheUnlock() throws Exception {
		toRun();
		// An interruption from the host sets FPS to 100, empties both sound channels and switches
		// to the pause screen with a still picture.
		game.controller.pause();
		assertEquals(100, MainCanvas.FPS);
		assertArrayEquals(new Object[2], (Object[]) Game.field(MainCanvas.soundManager, "channels"));
		assertEquals(screen.GAME_PAUSE, game.screenField("iSubScreen"));
		assertNotNull(screen.imgPausedGame);

		// Resuming brings FPS back to 40 and plays the menu music, but the run stays on the pause
		// screen.
		game.controller.resume();
		assertEquals(40, MainCanvas.FPS);
		assertEquals("menu.ogg", game.sounds.get(game.sounds.size() - 1));
		game.waitForScreen(screen.SCREEN_GAME, screen.GAME_PAUSE);

		game.controller.pause();
		int sounds = game.sounds.size();
		// While the screen is locked, the resume only records the lock in bScreenLocked and plays
		// nothing. Lifting the lock adds exactly one sound, menu.ogg.
		game.lock(true);
		game.controller.resume();
		assertTrue(game.activity.bScreenLocked);
		assertEquals(sounds, game.sounds.size());
		game.lock(false);
		assertEquals(sounds + 1, game.sounds.size());
		assertEquals("menu.ogg", game.sounds.get(sounds));
	}

	/** The frame loop stands still; the test moves the game on by steps of 40 ms. */
	void step(int frames) {
		// Each call moves the game on by one 40 ms frame, so 58 calls cover 2320 ms.
		for (int i = 0; i < frames; ++i) {
			screen.update(40);
		}
	}

	@Test
	public void scoringSpeedsUpEvery15PointsUpTo9999() throws Exception {
		toRun();
		game.stopLoop();
		// From 14, one star takes the score to 15. That raises iCarSpeedIncrease to iCarHeight /
		// 60, but never below 1: a car 90 high gives 1, one 150 high gives 2.
		Game.setField(screen, "iScore", 14);
		putAhead(1, screen.ID_TYPE_STAR, 0);
		step(2);
		assertEquals(15, score());
		assertEquals(Math.max(1, screen.iCarHeight / 60), screen.iCarSpeedIncrease);
		assertEquals(1, game.count("speed-up11.wav"));
		// The point of the collected star has been moved above the screen.
		assertTrue(screen.rectPointRight[0].y < 0);

		// At 9999 a star still plays its sound, but it neither adds a point nor speeds the cars
		// up.
		Game.setField(screen, "iScore", 9999);
		putAhead(0, screen.ID_TYPE_STAR, 0);
		step(2);
		assertEquals(9999, score());
		assertEquals(2, game.count("hvezdicka31.wav"));
		assertEquals(1, game.count("speed-up11.wav"));
	}

	@Test
	public void aMissedStarFlashesOnceAndBlinks() throws Exception {
		toRun();
		game.stopLoop();
		// Shifted by two car widths and set lower than the blue car's bottom plus iSpaceCarBottom,
		// the star has already passed the car without meeting it.
		putAhead(1, screen.ID_TYPE_STAR, screen.iCarWidth * 2);
		screen.rectPointRight[0].y = screen.rectCar[1].getBottom() + screen.iSpaceCarBottom;
		step(1);
		assertTrue(screen.bBlinkingPoint);
		assertEquals(0, screen.iBlinkingPointRightId);
		assertEquals(1, game.count("hvezdicka21.wav"));
		// The first frame after the miss flashes white at the screen centre; the next frame does
		// not.
		assertEquals(0xFFFFFFFF, game.pixel(240, 400));
		step(1);
		assertNotEquals(0xFFFFFFFF, game.pixel(240, 400));

		// After 8 more frames the point is hidden, and 48 frames later the run is over: 58 frames,
		// or 2320 ms, since the miss.
		step(8);
		assertFalse(screen.bShowPoint);
		step(48);
		assertTrue(screen.bGameOver);
	}

	@Test
	public void aSecondFingerCountsOnlyOnTheOtherHalfAndTheCentreSteersNothing() throws Exception {
		toRun();
		game.stopLoop();
		// With no finger recorded, the tap at 100 becomes iPressedX1 and steers the red car. The
		// tap at 150 lies on the same half and is ignored.
		screen.iPressedX1 = -1;
		screen.iPressedX2 = -1;
		screen.tap(100);
		screen.tap(150);
		assertEquals(-1, screen.iPressedX2);
		// A tap at 400, on the other half, becomes the second finger and steers the blue car.
		screen.tap(400);
		assertEquals(400, screen.iPressedX2);
		assertEquals(1, screen.iCarSite[0]);
		assertEquals(0, screen.iCarSite[1]);

		screen.iPressedX1 = -1;
		// With only the second finger at 400 recorded, 450 on the same half is not taken as the
		// first finger.
		screen.tap(450);
		assertEquals(-1, screen.iPressedX1);
		screen.iPressedX2 = -1;
		int lanes = game.count("zmena-pruhu21.wav");
		// 239 is recorded as a finger, but like 241 next it changes no lane, so neither car moves.
		screen.tap(239);
		assertEquals(239, screen.iPressedX1);
		screen.iPressedX1 = -1;
		screen.tap(241);
		assertEquals(lanes, game.count("zmena-pruhu21.wav"));
		assertEquals(1, screen.iCarSite[0]);
		assertEquals(0, screen.iCarSite[1]);
	}
}
