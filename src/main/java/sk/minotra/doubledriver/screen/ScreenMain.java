/*
 * Runs a two-car lane-switching game together with its splash, menus, instructions, about, pause
 * and game-over views, all as one state machine keyed by iScreen and iSubScreen. Each update tick
 * advances slide-in/slide-out animations, then the logic of the current state, then a pending
 * screen switch, and finally asks MainCanvas to repaint; paint draws from the same state pair. Key
 * and pointer handlers never switch state directly: nextScreen and newNextScreen store a target in
 * tempScreen/tempSubScreen and start scroll-outs, and updateNextScreen commits once every
 * scroll-out flag has cleared. Loading is staged across ticks: beforeShow selects
 * INTRO_INIT_GRAPHICS, update then calls initGraphics, initIntro and, after the splash delay,
 * init.
 */
package sk.minotra.doubledriver.screen;

import android.graphics.Bitmap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.doubledriver.MainCanvas;
import sk.minotra.doubledriver.Profile;
import sk.minotra.doubledriver.Resources;
import sk.minotra.doubledriver.Sounds;
import sk.minotra.doubledriver.X;
import sk.minotra.doubledriver.fx.SoundManager;
import sk.minotra.doubledriver.graphics.GFont;
import sk.minotra.doubledriver.graphics.Rendering2D;
import sk.minotra.doubledriver.text.PreparedText;
import sk.minotra.doubledriver.util.Keys;
import sk.minotra.doubledriver.util.Particles;
import sk.minotra.doubledriver.util.RandomNum;
import sk.minotra.doubledriver.util.Rectangle;

public class ScreenMain implements IScreen {
	/**
	 * Splash duration loaded into delay when INTRO_INLOGIC is entered; update subtracts each lTick
	 * and calls init once delay is no longer positive, while a key or tap there cuts the remainder
	 * to 100.
	 */
	private static final int DELAY_TIME = 3000;
	private int delay;

	MainCanvas mainCanvas;

	/**
	 * Values of iScreen. The sub-screen constants below only mean something together with their
	 * screen, and their byte values overlap, so 0 is INTRO_INIT_GRAPHICS, MENU_MAIN or GAME_MAIN
	 * depending on iScreen.
	 */
	final byte SCREEN_INTRO = 0;
	final byte SCREEN_MENU = 1;
	final byte SCREEN_GAME = 2;

	final byte INTRO_INIT_GRAPHICS = 0;
	final byte INTRO_INIT = 1;
	final byte INTRO_INLOGIC = 2;

	final byte MENU_MAIN = 0;
	final byte MENU_INSTRUCTIONS = 1;
	final byte MENU_ABOUT = 2;
	final byte MENU_QUIT = 3;

	final byte GAME_MAIN = 0;
	final byte GAME_OVER = 1;
	final byte GAME_PAUSE = 2;
	final byte GAME_PAUSE_INSTRUCTIONS = 3;
	final byte GAME_PAUSE_QUIT_TO_MENU = 4;

	/**
	 * Indices into sMainMenuItems and rectMenuItems; initTexts builds the label array in exactly
	 * this order, so reordering one requires reordering the other.
	 */
	final byte ID_MENU_PLAY = 0;
	final byte ID_MENU_INSTRUCTIONS = 1;
	final byte ID_MENU_SOUND = 2;
	final byte ID_MENU_ABOUT = 3;

	/**
	 * Sizes rectMenuItems in init, bounds the hit-test loop in pointerPressed and is the reveal
	 * count for the main menu.
	 */
	final byte ID_MENU_ITEMS_TOTAL = 4;

	/**
	 * Indices into sPauseMenuItems and rectPauseItems, in the order initTexts builds that array;
	 * ID_PAUSE_ITEMS_TOTAL sizes the pause layout and reveal count.
	 */
	final byte ID_PAUSE_SOUND = 0;
	final byte ID_PAUSE_INSTRUCTIONS = 1;
	final byte ID_PAUSE_QUIT_TO_MENU = 2;

	final byte ID_PAUSE_ITEMS_TOTAL = 3;

	/**
	 * Number of recycled point slots per side; each slot is reused by generateNewPoint after its
	 * point leaves the bottom of the screen.
	 */
	final int MAX_POINTS = 10;
	/**
	 * Total lTick time a crashed or missed point blinks before updateBlinkingPoint calls gameOver.
	 */
	final int MAX_BLINKING_TIME = 2200;

	final int BG_COLOR = 0x000000;
	/**
	 * Particle palettes: red for the left car's smoke, blue for the right car's, star and block
	 * colours for the bursts from createParticlesPoint.
	 */
	final int[] RED_COLOR = { 0xFF1315, 0xC5100F, 0xA90E0D };
	final int[] BLUE_COLOR = { 0x1294FE, 0x0E7AFC, 0x1056C9 };
	final int[] STAR_COLOR = { 0xFFFF00, 0xF4DE00, 0xECD700, 0xC8B400 };
	final int[] BLOCK_COLOR = { 0xB14C15, 0xAD5C2C, 0xB26739, 0xB28261 };

	/**
	 * Frame indices of sprIcon used by the button, arrow and score painters.
	 */
	final byte ID_BTN_QUIT = 0;
	final byte ID_BTN_UP = 1;
	final byte ID_BTN_DOWN = 2;
	final byte ID_BTN_MENU = 3;
	final byte ID_BTN_YES = 4;
	final byte ID_BTN_NO = 5;
	final byte ID_BTN_BACK = 6;
	final byte ID_BTN_PAUSE = 7;
	final byte ID_BTN_STAR = 8;

	/**
	 * Values stored per slot in iLeftPointType and iRightPointType; generation treats anything but
	 * ID_TYPE_STAR as a block, while scoring compares with each value exactly.
	 */
	final byte ID_TYPE_STAR = 0;
	final byte ID_TYPE_BLOCK = 1;

	/**
	 * rectArrow holds the instructions scroll arrows (0 up, 1 down); rectCar and the point arrays
	 * are hitboxes, already shrunk by the iSpace paddings, not sprite bounds.
	 */
	Rectangle[] rectArrow = new Rectangle[2];
	Rectangle[] rectCar = new Rectangle[2];
	Rectangle[] rectPointLeft = new Rectangle[MAX_POINTS];
	Rectangle[] rectPointRight = new Rectangle[MAX_POINTS];

	/** Resources **************************************/
	Image imgStar, imgBlock;
	/**
	 * Shared icon sprite; every painter sets its frame and position immediately before painting,
	 * so no frame is assumed to persist between calls.
	 */
	Sprite sprIcon;

	/**
	 * Transparent margins between each sprite image and its hitbox, set once in initIntro;
	 * painters subtract them from the hitbox to place the image.
	 */
	int iSpaceCarLeftRight = 0;
	int iSpaceCarTop = 0;
	int iSpaceCarBottom = 0;
	int iSpaceStarLeftRight = 0;
	int iSpaceStarTop = 0;
	int iSpaceStarBottom = 0;
	int iSpaceBlockLeftRight = 0;
	int iSpaceBlockTop = 0;
	int iSpaceBlockBottom = 0;

	/**
	 * iCarSpeed is the per-tick base speed chosen from the screen height and also paces every
	 * slide animation; iActualCarSpeed ramps up to it, and iCarSpeedIncrease grows by one step
	 * each 15 points.
	 */
	int iCarWidth = 0;
	int iCarHeight = 0;
	int iCarSpeed = 0;
	int iCarSpeedIncrease = 0;
	int iActualCarSpeed = 0;
	/**
	 * The road is two stacked copies of iBgCount tiles, each iBgHeight tall, whose offsets
	 * iBgShiftY0 and iBgShiftY1 leapfrog each other in updateRoad.
	 */
	int iBgCount = 0;
	int iBgHeight = 0;
	int iBgShiftY0 = 0;
	int iBgShiftY1 = 0;

	/**
	 * Lane centres 0 and 1 belong to the left car, 2 and 3 to the right car; iCarSite is each
	 * car's lane within its own pair and iCarPositionX the x it is steering toward.
	 */
	int[] iLaneShiftX = new int[2];
	int[] iLaneCenterX = new int[4];
	int[] iCarSite = new int[2];
	int[] iCarPositionX = new int[2];
	int[] iLeftPointType = new int[MAX_POINTS];
	int[] iRightPointType = new int[MAX_POINTS];
	/**
	 * Y of the topmost spawned point on each side; it scrolls down with the points so new points
	 * can be placed a random distance above it.
	 */
	int iBaseLeftPointY = 0;
	int iBaseRightPointY = 0;
	int iPointShiftY = 0;

	/**
	 * Slot index of the point blinking after a crash or miss on each side, or -1 for none.
	 */
	int iBlinkingPointLeftId = -1;
	int iBlinkingPointRightId = -1;
	int iBlinkingPointCounter = 0;
	int iBlinkingGameOverCounter = 0;

	/**
	 * Set when a round ends and cleared by paintFlash after one white frame.
	 */
	boolean bFlash = false;
	/**
	 * While true, update does nothing and keyReleased ignores keys; set around each loading stage
	 * and around instruction text preparation.
	 */
	boolean bLoading = false;
	boolean bGameOver = false;
	boolean bDragInstructions = false;
	/**
	 * Set by init and cleared on the first dismissal, so only the first game after loading shows
	 * the tutorial overlay.
	 */
	boolean bTutorial = true;
	boolean bBlinkingPoint = false;
	boolean bShowPoint = true;

	private int iSelectedItem = 0;
	/**
	 * Game-over reveal stage 0 to 5: score appears at 2, best at 3, counting happens at 4, and the
	 * retry prompt and both buttons appear at 5.
	 */
	private int iGameOverStep = 0;
	private int iGameOverCounter = 0;
	private int iInstructionsShiftY = 0;
	private int iInstructionsMaxShiftY = 0;
	private int iBestScore;
	private int iScore;
	private int iScoreShowed;
	/**
	 * Current screen and sub-screen; changed only by nextScreen(), which copies tempScreen and
	 * tempSubScreen.
	 */
	private int iScreen;
	private int iSubScreen;
	/**
	 * Line counts of prepText and prepText2, recomputed by setTexts and the label setters.
	 */
	private int iTextLines = 1;
	private int iTextLines2 = 1;

	/** Positions **************************************/
	Rectangle rectDialog;
	Rectangle rectLabelUp;
	Rectangle rectLabelCenter;
	Rectangle[] rectMenuItems;
	Rectangle[] rectPauseItems;

	/** Menu Items *************************************/
	String[] sMainMenuItems;
	String[] sPauseMenuItems;

	/**
	 * Localised labels loaded by initTexts; sSoundOn and sSoundOff join two text entries with a
	 * space.
	 */
	String sPlay, sAbout, sInstructions, sSoundOn, sSoundOff, sPause, sQuitToMenu, sGameOver, sScore, sBest, sRetryQ;

	/**
	 * Scroll velocity of the instructions text; positive values move the text toward its end,
	 * negative toward its start.
	 */
	private int iTextShiftY = 0;

	/**
	 * bNextScreen marks a pending switch, bShowSelector a menu-choice blink; bPlay and bSound make
	 * updateNextScreen start a game or do nothing instead of switching screens.
	 */
	boolean bNextScreen = false;
	boolean bShowSelector = false;
	boolean bPlay = false;
	boolean bSound = false;
	boolean bLogoScrollIn = false;
	boolean bLogoScrollOut = false;
	boolean bLabelUpScrollIn = false;
	boolean bLabelUpScrollOut = false;
	boolean bScoreScrollIn = false;
	boolean bScoreScrollOut = false;

	boolean bControlLeftScrollIn = false;
	boolean bControlLeftScrollOut = false;
	boolean bControlRightScrollIn = false;
	boolean bControlRightScrollOut = false;

	/**
	 * Stops game logic in update; set by every transition and cleared when GAME_MAIN is entered or
	 * resumed.
	 */
	boolean bGamePaused = true;
	/**
	 * X of up to two held touches, -1 when free; setting both to 0 makes tap refuse every press
	 * until pointerReleased frees them.
	 */
	int iPressedX1 = -1;
	int iPressedX2 = -1;

	/** Game objects *********************************/

	Sprite sprCar, sprNumber, sprTutorialIcon;

	/** Particles **************************************/
	Particles partPoints, partSmoke;

	/** Temps ******************************************/
	int iCarY = 0;
	/**
	 * Remaining blink time after a menu choice, counted down by updateNextScreen.
	 */
	int iShowSelectorCounter = 0;
	int tempScreen = 0;
	int tempSubScreen = 0;

	/**
	 * The selector arrows oscillate between -iSelectorStep and +iSelectorStep, driven by
	 * updateSelector.
	 */
	int iSelectorStep = 1;
	int iSelectorDirection = 1;
	int iSelectorX = 0;

	int iScoreActualY = 0;
	int iScoreY = 0;

	/**
	 * Staged reveal: iShowedItems counts from -1 up to iMaxShowedItems, menu rows appear as it
	 * passes their index, and dialogs draw their content only once it equals the maximum.
	 */
	int iShowedItemsCounter = 0;
	int iShowedItems = -1;
	int iMaxShowedItems = 0;

	/**
	 * Horizontal offset of each corner button: imgIconBtn width means fully off screen, 0 fully
	 * shown.
	 */
	int iShiftControlLeftX = 0;
	int iShiftControlRightX = 0;

	/**
	 * Delay after a game start before the looping motor sound begins, counted down by
	 * updateMotorSound.
	 */
	final int MOTOR_START_DELAY = 1000;
	int iMotorSoundCounter = 0;

	/** Temps **********************************/

	int iSpeedRoad = 0;
	/**
	 * Per-frame scratch values and lazily cached paint geometry; the caches are filled on first
	 * use while they are still zero.
	 */
	int iSpeedCar = 0;
	int iSpeedPoints = 0;
	int pomBgX = 0;
	int pomBgShiftY = 0;
	int iTextX = 0;
	int iTextY = 0;
	int pomShadowShiftX = 0;
	int pomShadowShiftY = 0;
	int pomShadowCountX = 0;
	int pomShadowCountY = 0;

	/** Fields ******************************************/

	int iPaintScoreWidth = 0;
	int iPaintScoreX = 0;
	int iPaintScoreY = 0;
	String sPaintScore = "";

	int iPaintScoreStringWidth = 0;
	int iPaintScoreNewWidth = 0;
	int iPaintScoreNewX = 0;

	/** Fonts ******************************************/
	GFont fontMain, fontNumbers, fontMainSmall;

	/** Images *****************************************/
	Image imgBg, imgMenuBtn, imgMenuBtnLong, imgInlogic, imgLogo, imgTutorial, imgIconBtn, imgScoreDialog, imgPausedGame,
			imgShadow, imgShadowNew;

	/** Sprites ****************************************/
	Sprite sprMenuBtnSelector, sprDialog, sprDialogLong;

	/** Texts ******************************************/
	PreparedText prepText;
	/**
	 * Second prepared text, used only by the upper label, so the tutorial question survives
	 * prepText being replaced for the dialog in the same setTexts call.
	 */
	PreparedText prepText2;

	/** Logo size **************************************/
	int iLogoHeight, iLogoWidth, iLogoY;
	/**
	 * iLogoActualY is the animated logo position, sliding between -iLogoHeight and iLogoY.
	 */
	int iLogoContentWidth;
	int iLogoActualY;
	int iBaseLabelHeight;

	/**
	 * Dialog sizes computed in init and applied to rectDialog by setTexts when a screen is
	 * entered.
	 */
	int iTutorialHeight, iTutorialWidth;
	int iAboutHeight, iAboutWidth, iAboutContentHeight;
	int iGameOverHeight, iGameOverWidth, iGameOverContentHeight;
	int iInstructionsWidth, iInstructionsHeight, iInstructionsY;
	int iInstructionsContentY, iInstructionsContentHeight;

	public ScreenMain(MainCanvas mainCanvas) {
		this.mainCanvas = mainCanvas;
	}

	/**
	 * Runs only when the canvas is not interrupted and no loading stage is active. Slide
	 * animations are frozen while a menu choice blinks, so chosen items stay put until the blink
	 * ends; the screen switch is checked after the state logic so a switch requested this tick can
	 * already be committed.
	 */
	@Override
	public void update(long lTick) {
		if (!mainCanvas.isInterrupted() && !bLoading) {

			if (!bShowSelector) {
				updateControlsPosition();
				updateLogoPosition();
				updateLabelUpPosition();
				updateScorePosition();

			}

			updateShowedItems(lTick);

			switch (iScreen) {
				case SCREEN_INTRO:
					switch (iSubScreen) {
						case INTRO_INIT_GRAPHICS:
							initGraphics();
							break;
						case INTRO_INIT:
							initIntro();
							break;
						case INTRO_INLOGIC:
							// Counts the splash down; init is called once on the tick after delay
							// reaches zero or below.
							if (delay > 0) {
								delay -= lTick;
								break;
							} else {
								init();
							}
							break;
					}
					break;

				case SCREEN_MENU:
					updateRoad(false);

					switch (iSubScreen) {
						case MENU_MAIN:
							updateSelector();
							break;
						case MENU_INSTRUCTIONS:
							updateInstructions();
							break;
					}

					break;

				case SCREEN_GAME:
					switch (iSubScreen) {
						case GAME_MAIN:
							// Game logic runs only once the tutorial is dismissed and nothing has
							// paused it. After a crash or miss the road, cars and points freeze
							// and only the blink timer and thin idle smoke run, while existing
							// particles keep moving.
							if (!bGamePaused && !bTutorial) {

								if (!bBlinkingPoint) {
									updateRoad(true);
									updateCars();
									updatePoints();
									updateScoring();
									createSmoke(iActualCarSpeed, true);

								} else {
									updateBlinkingPoint(lTick);
									createSmoke(0, false);
								}

								partPoints.update2();
								partSmoke.update2();
								updateMotorSound(lTick);
							}
							break;

						case GAME_OVER:
							updateGameOver(lTick);
							break;

						case GAME_PAUSE:
							updateSelector();
							break;

						case GAME_PAUSE_INSTRUCTIONS:
							updateInstructions();
							break;
					}

					break;
			}

			updateNextScreen(lTick);
			updateButtonPressedSound();
			mainCanvas.repaint();
		}
	}

	/** Updates *****************************************************************/

	public void updateButtonPressedSound() {
		// Both debounce counters fall by one per update; the hit tests refuse any press until
		// their counter is back to zero, limiting each side to one accepted press per 10 updates.
		if (iButtonPressedSoundLeft > 0)
			--iButtonPressedSoundLeft;

		if (iButtonPressedSoundRight > 0)
			--iButtonPressedSoundRight;
	}

	/**
	 * Starts the looping motor sound once the delay set at game start has elapsed; a counter of
	 * zero means nothing is pending.
	 */
	public void updateMotorSound(long lTick) {
		if (iMotorSoundCounter > 0) {
			iMotorSoundCounter -= lTick;

			if (iMotorSoundCounter <= 0) {
				iMotorSoundCounter = 0;
				MainCanvas.soundManager.Play(Sounds.MUSIC_MOTOR, -1, true);
			}
		}
	}

	/**
	 * Applies iTextShiftY to iInstructionsShiftY within 0..iInstructionsMaxShiftY. While dragging,
	 * velocity is consumed in one tick; after release it decays by HEIGHT/64 per tick. With HEIGHT
	 * 640 and velocity 35, the text moves 35, 25, 15 and 5 for 80 in total, then stops. Reaching
	 * either limit zeroes the velocity.
	 */
	public void updateInstructions() {
		if (iTextShiftY < 0) {
			if (iInstructionsShiftY > 0) {
				iInstructionsShiftY += iTextShiftY;

				if (iInstructionsShiftY <= 0) {
					iInstructionsShiftY = 0;
					iTextShiftY = 0;

				} else {
					if (bDragInstructions) {
						iTextShiftY = 0;

					} else {
						iTextShiftY += MainCanvas.HEIGHT >> 6;
						if (iTextShiftY > 0)
							iTextShiftY = 0;
					}
				}

			} else {
				iTextShiftY = 0;
			}
		}

		if (iTextShiftY > 0) {
			if (iInstructionsShiftY < iInstructionsMaxShiftY) {
				iInstructionsShiftY += iTextShiftY;

				if (iInstructionsShiftY >= iInstructionsMaxShiftY) {
					iInstructionsShiftY = iInstructionsMaxShiftY;
					iTextShiftY = 0;

				} else {
					if (bDragInstructions) {
						iTextShiftY = 0;

					} else {
						iTextShiftY -= MainCanvas.HEIGHT >> 6;
						if (iTextShiftY < 0)
							iTextShiftY = 0;
					}
				}

			} else {
				iTextShiftY = 0;
			}
		}
	}

	/**
	 * In menus the road always scrolls at half iCarSpeed; in a game it waits until no label or
	 * screen transition is moving and the cars have reached iCarY. When a copy passes iBgHeight it
	 * is placed directly above the other: with iBgHeight 960, Y0 965 and Y1 5, Y0 becomes 5 - 960
	 * = -955.
	 */
	public void updateRoad(boolean bGame) {

		if (!bGame || (!bLabelUpScrollIn && !bLabelUpScrollOut && !bNextScreen && rectCar[0].y == iCarY)) {
			if (bGame) {
				iSpeedRoad = iActualCarSpeed + iCarSpeedIncrease;

			} else {
				iSpeedRoad = iCarSpeed >> 1;
			}

			iBgShiftY0 += iSpeedRoad;
			iBgShiftY1 += iSpeedRoad;

			if (iBgShiftY0 > iBgHeight) {
				iBgShiftY0 = iBgShiftY1 - iBgHeight;

			} else if (iBgShiftY1 > iBgHeight) {
				iBgShiftY1 = iBgShiftY0 - iBgHeight;
			}
		}
	}

	/**
	 * Ramps iActualCarSpeed by iCarSpeed/6 (minimum 1) per tick: with iCarSpeed 15 the step is 2,
	 * giving 2, 4 up to 14, then 16 clamped to 15. Cars first drive up from below the screen to
	 * iCarY; lane changes move them sideways only after that.
	 */
	public void updateCars() {
		if (!bLabelUpScrollIn && !bLabelUpScrollOut && !bNextScreen) {
			if (iActualCarSpeed < iCarSpeed) {
				int step = iCarSpeed / 6;

				if (step < 1) {
					step = 1;
				}

				iActualCarSpeed += step;

				if (iActualCarSpeed > iCarSpeed) {
					iActualCarSpeed = iCarSpeed;
				}
			}

			if (rectCar[0].y != iCarY) {
				rectCar[0].y -= iActualCarSpeed;

				if (rectCar[0].y <= iCarY) {
					rectCar[0].y = iCarY;
				}

				rectCar[1].y = rectCar[0].y;

			} else {
				// Sideways speed is three times the forward speed, clamped so a car never
				// overshoots its target lane x.
				iSpeedCar = (iActualCarSpeed << 1) + iActualCarSpeed;

				for (int i = 0; i < 2; ++i) {
					if (rectCar[i].x != iCarPositionX[i]) {
						if (rectCar[i].x < iCarPositionX[i]) {
							rectCar[i].x += iSpeedCar;

							if (rectCar[i].x > iCarPositionX[i]) {
								rectCar[i].x = iCarPositionX[i];
							}

						} else if (rectCar[i].x > iCarPositionX[i]) {
							rectCar[i].x -= iSpeedCar;

							if (rectCar[i].x < iCarPositionX[i]) {
								rectCar[i].x = iCarPositionX[i];
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Points scroll at the same speed as the road so they stay fixed relative to it. A point whose
	 * top passes the screen bottom is respawned above the current topmost one by iPointShiftY
	 * times (getRandomUInt(4) + 2), and that position becomes the new topmost.
	 */
	public void updatePoints() {
		if (!bLabelUpScrollIn && !bLabelUpScrollOut && !bNextScreen && rectCar[0].y == iCarY) {
			iSpeedPoints = iActualCarSpeed + iCarSpeedIncrease;

			iBaseLeftPointY += iSpeedPoints;
			iBaseRightPointY += iSpeedPoints;

			for (int i = 0; i < MAX_POINTS; ++i) {
				rectPointLeft[i].y += iSpeedPoints;
				rectPointRight[i].y += iSpeedPoints;
			}

			for (int i = 0; i < MAX_POINTS; ++i) {
				if (rectPointLeft[i].y > MainCanvas.HEIGHT) {
					iBaseLeftPointY -= iPointShiftY * (RandomNum.getRandomUInt(4) + 2);

					generateNewPoint(0, i, iBaseLeftPointY);
				}

				if (rectPointRight[i].y > MainCanvas.HEIGHT) {
					iBaseRightPointY -= iPointShiftY * (RandomNum.getRandomUInt(4) + 2);

					generateNewPoint(1, i, iBaseRightPointY);
				}
			}
		}
	}

	/**
	 * Type 0 respawns a left-side slot in lane 0 or 1, type 1 a right-side slot in lane 2 or 3;
	 * the hitbox is centred on the lane and shrunk by the star or block padding. With a lane
	 * centre of 175, a 60 px star and padding 2, x is 175 - 30 + 2 = 147 and width 56.
	 */
	public void generateNewPoint(int type, int id, int iBaseY) {
		int iX, iW, iH;

		if (type == 0) {
			iLeftPointType[id] = RandomNum.getRandomUInt(2);

			if (iLeftPointType[id] == ID_TYPE_STAR) {
				iX = iLaneCenterX[RandomNum.getRandomUInt(2)] - (imgStar.getWidth() >> 1) + iSpaceStarLeftRight;
				iW = imgStar.getWidth() - (iSpaceStarLeftRight << 1);
				iH = imgStar.getHeight() - iSpaceStarTop - iSpaceStarBottom;

			} else {
				iX = iLaneCenterX[RandomNum.getRandomUInt(2)] - (imgBlock.getWidth() >> 1) + iSpaceBlockLeftRight;
				iW = imgBlock.getWidth() - (iSpaceBlockLeftRight << 1);
				iH = imgBlock.getHeight() - iSpaceBlockTop - iSpaceBlockBottom;
			}

			rectPointLeft[id].x = iX;
			rectPointLeft[id].y = iBaseY;
			rectPointLeft[id].width = iW;
			rectPointLeft[id].height = iH;

		} else if (type == 1) {
			iRightPointType[id] = RandomNum.getRandomUInt(2);

			if (iRightPointType[id] == ID_TYPE_STAR) {
				iX = iLaneCenterX[RandomNum.getRandomUInt(2) + 2] - (imgStar.getWidth() >> 1) + iSpaceStarLeftRight;
				iW = imgStar.getWidth() - (iSpaceStarLeftRight << 1);
				iH = imgStar.getHeight() - iSpaceStarTop - iSpaceStarBottom;

			} else {
				iX = iLaneCenterX[RandomNum.getRandomUInt(2) + 2] - (imgBlock.getWidth() >> 1) + iSpaceBlockLeftRight;
				iW = imgBlock.getWidth() - (iSpaceBlockLeftRight << 1);
				iH = imgBlock.getHeight() - iSpaceBlockTop - iSpaceBlockBottom;
			}

			rectPointRight[id].x = iX;
			rectPointRight[id].y = iBaseY;
			rectPointRight[id].width = iW;
			rectPointRight[id].height = iH;
		}
	}

	/**
	 * Checks each slot on both sides for crashes, missed stars and collections, but only while the
	 * cars are in place and nothing is scrolling. pom lets a star count as missed once its top
	 * passes a quarter of the bottom padding above the car's visible bottom.
	 */
	public void updateScoring() {
		if (!bLabelUpScrollIn && !bLabelUpScrollOut && !bNextScreen && rectCar[0].y == iCarY) {
			final int pom = iSpaceCarBottom >> 2;

			for (int i = 0; i < MAX_POINTS; ++i) {
				boolean bEnd = false;

				// Crash with Block
				if (rectCar[0].intersects(rectPointLeft[i]) && iLeftPointType[i] == ID_TYPE_BLOCK) {
					// The sound, blink and burst fire for every slot found ending the round in
					// this pass; update stops calling this method once bBlinkingPoint is set.
					SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_CRASH]);
					setBlinkingPoint(0, i);
					createParticlesPoint(2, 0, i);
					bEnd = true;
				}

				if (rectCar[1].intersects(rectPointRight[i]) && iRightPointType[i] == ID_TYPE_BLOCK) {
					SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_CRASH]);
					setBlinkingPoint(1, i);
					createParticlesPoint(2, 1, i);
					bEnd = true;
				}

				// Missed Star
				if (rectPointLeft[i].y - iSpaceStarTop >= rectCar[0].getBottom() + iSpaceCarBottom - pom
						&& rectPointLeft[i].y < MainCanvas.HEIGHT && iLeftPointType[i] == ID_TYPE_STAR) {
					// The point must still be on screen, so slots parked at HEIGHT after a
					// collection are never reported as missed.
					SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_FORGET]);
					setBlinkingPoint(0, i);
					createParticlesPoint(1, 0, i);
					bEnd = true;
				}

				if (rectPointRight[i].y - iSpaceStarTop >= rectCar[1].getBottom() + iSpaceCarBottom - pom
						&& rectPointRight[i].y < MainCanvas.HEIGHT && iRightPointType[i] == ID_TYPE_STAR) {
					SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_FORGET]);
					setBlinkingPoint(1, i);
					createParticlesPoint(1, 1, i);
					bEnd = true;
				}

				// A slot that ended the round is never also collected. A collected star is parked
				// at HEIGHT so updatePoints respawns it on the next tick and it cannot be counted
				// twice.
				if (!bEnd) {
					// Collect Star
					if (rectCar[0].intersects(rectPointLeft[i]) && iLeftPointType[i] == ID_TYPE_STAR) {
						SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_COLLECT]);
						createParticlesPoint(0, 0, i);
						addScore();
						rectPointLeft[i].y = MainCanvas.HEIGHT;
					}

					if (rectCar[1].intersects(rectPointRight[i]) && iRightPointType[i] == ID_TYPE_STAR) {
						SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_COLLECT]);
						createParticlesPoint(0, 1, i);
						addScore();
						rectPointRight[i].y = MainCanvas.HEIGHT;
					}
				} else {
					// Ends the round visually: one white frame, particles stop scrolling with the
					// road, the buttons slide out and the motor changes to its neutral loop.
					bFlash = true;
					partPoints.stopScrolling();
					partSmoke.stopScrolling();
					setControlsOut();
					MainCanvas.soundManager.Stop();
					MainCanvas.soundManager.Play(Sounds.MUSIC_MOTOR_NEUTRAL, -1, true);
				}
			}
		}
	}

	/**
	 * Toggles the blinking point's visibility each time more than 314 lTick units accumulate, and
	 * calls gameOver after MAX_BLINKING_TIME; the bGameOver check keeps gameOver from being
	 * requested again.
	 */
	public void updateBlinkingPoint(long lTick) {
		if (bBlinkingPoint && !bGameOver) {

			iBlinkingPointCounter += lTick;

			if (iBlinkingPointCounter > 314) {
				iBlinkingPointCounter = 0;
				bShowPoint = !bShowPoint;
			}

			iBlinkingGameOverCounter += lTick;

			if (iBlinkingGameOverCounter > MAX_BLINKING_TIME) {
				gameOver();
			}
		}
	}

	/**
	 * Runs only after the dialog has fully revealed. Stages advance every 300 units; stage 4 holds
	 * while the shown score counts up by iScore/8 per update (minimum 1), so 20 points count 2, 4
	 * up to 20 in ten updates. If Profile holds a new best, it then waits 500 units, copies it
	 * into iBestScore and plays the record sound before moving on.
	 */
	public void updateGameOver(long lTick) {
		if (iShowedItems == iMaxShowedItems && bGameOver && iGameOverStep < 5) {

			if (iGameOverStep == 4) {
				if (iScoreShowed != iScore) {
					int step = iScore >> 3;

					if (step < 1) {
						step = 1;
					}

					iScoreShowed += step;

					if (iScoreShowed >= iScore) {
						iScoreShowed = iScore;
						iGameOverCounter = 0;
					}

					return;

				} else {
					if (iBestScore != Profile.iBestScore) {
						iGameOverCounter += lTick;

						if (iGameOverCounter >= 500) {
							iGameOverCounter -= 500;
							iBestScore = Profile.iBestScore;
							SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_RECORD]);
						}

						return;
					}
				}
			}

			iGameOverCounter += lTick;

			if (iGameOverCounter >= 300) {
				iGameOverCounter -= 300;

				++iGameOverStep;

				if (iGameOverStep == 2 || iGameOverStep == 3 || iGameOverStep == 5) {
					SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_CLICK]);
				}
			}
		}
	}

	/**
	 * Snapshots the play field into imgPausedGame so the game-over and pause screens can draw it
	 * behind their dialogs, and zeroes speed so a later game starts from rest.
	 */
	public void gameOver() {
		if (!bGameOver) {
			createImgPausedGame();
			bGameOver = true;
			bShowPoint = true;
			iScoreShowed = 0;
			iGameOverStep = 0;
			iGameOverCounter = 0;
			iCarSpeedIncrease = 0;
			iActualCarSpeed = 0;
			nextScreen(SCREEN_GAME, GAME_OVER);
			MainCanvas.soundManager.Stop();
			MainCanvas.soundManager.Play(Sounds.MUSIC_RESULT, -1, false);
		}
	}

	/**
	 * Score is capped at 9999. Every 15th point raises iCarSpeedIncrease by iCarHeight/60 (minimum
	 * 1); with a 150 px hitbox each step adds 2 to road speed.
	 */
	private void addScore() {
		if (iScore < 9999) {
			++iScore;

			if (iScore % 15 == 0) {
				int step = iCarHeight / 60;

				if (step < 1) {
					step = 1;
				}

				iCarSpeedIncrease += step;
				SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_SPEED_UP]);
			}
		}
	}

	/**
	 * Order matters: cars set iCarY and lane targets, points depend on the car sprite height, and
	 * blinking state is cleared last.
	 */
	private void initGame() {
		initCars();
		initPoints();
		initBlinkingPoint();
	}

	/** Paint *******************************************************************/

	@Override
	public void paint(Graphics g) {
		// The background is drawn first and the corner buttons and flash last, so those always sit
		// on top. Outside GAME_MAIN the game screen draws the frozen snapshot with a shadow and
		// the dialog for the sub-screen over it.
		paintBg(g);

		switch (iScreen) {
			case SCREEN_INTRO:
				switch (iSubScreen) {
					case INTRO_INIT_GRAPHICS:
						break;
					case INTRO_INIT:
						break;
					case INTRO_INLOGIC:
						paintInlogic(g);
						break;
				}
				break;

			case SCREEN_MENU:
				switch (iSubScreen) {
					case MENU_MAIN:
						paintMainMenu(g);
						break;
					case MENU_INSTRUCTIONS:
						paintInstructions(g);
						break;
					case MENU_ABOUT:
						paintAbout(g);
						break;
					case MENU_QUIT:
						paintQuit(g);
						break;
				}
				break;

			case SCREEN_GAME:
				if (iSubScreen == GAME_MAIN) {
					paintPoints(g);
					paintCars(g);
					partPoints.paint2(g);
				} else {
					paintPauseGame(g);
				}

				switch (iSubScreen) {
					case GAME_MAIN:
						if (bTutorial) {
							paintShadow(g);
							paintTutorial(g);
						} else {
							paintScore(g);
						}
						break;
					case GAME_OVER:
						paintShadow(g);
						paintGameOver(g);
						break;
					case GAME_PAUSE:
						paintShadow(g);
						paintPauseMenu(g);
						break;
					case GAME_PAUSE_INSTRUCTIONS:
						paintShadow(g);
						paintInstructions(g);
						break;
					case GAME_PAUSE_QUIT_TO_MENU:
						paintShadow(g);
						paintQuitToMenu(g);
						break;
				}
				break;
		}

		paintControls(g);
		paintFlash(g);
	}

	/**
	 * Fills the screen white for exactly one frame, because the flag is cleared as soon as it is
	 * drawn.
	 */
	public void paintFlash(Graphics g) {
		if (bFlash) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
			bFlash = false;
		}
	}

	/**
	 * Chooses the corner buttons for each state; on game over they appear only after the reveal
	 * reaches stage 5.
	 */
	public void paintControls(Graphics g) {
		switch (iScreen) {
			case SCREEN_INTRO:

				break;

			case SCREEN_MENU:
				switch (iSubScreen) {
					case MENU_MAIN:
					case MENU_ABOUT:
					case MENU_INSTRUCTIONS:
						paintRightButton(g);
						break;
					case MENU_QUIT:
						paintLeftButton(g);
						paintRightButton(g);
						break;
				}
				break;

			case SCREEN_GAME:
				switch (iSubScreen) {
					case GAME_MAIN:
						if (bTutorial) {
							paintLeftButton(g);
						} else {
							paintRightButton(g);
						}
						break;
					case GAME_OVER:
						if (iGameOverStep >= 5) {
							paintLeftButton(g);
							paintRightButton(g);
						}
						break;
					case GAME_PAUSE:
					case GAME_PAUSE_INSTRUCTIONS:
						paintRightButton(g);
						break;
					case GAME_PAUSE_QUIT_TO_MENU:
						paintLeftButton(g);
						paintRightButton(g);
						break;
				}
				break;
		}
	}

	/**
	 * Drawing the button also arms its slide-in, which updateControlsPosition performs by reducing
	 * iShiftControlLeftX to 0; anchor 20 is TOP|LEFT, and the icon sits slightly left of centre by
	 * an eighth of its width.
	 */
	public void paintLeftButton(Graphics g) {
		if (!bControlLeftScrollIn) {
			bControlLeftScrollIn = true;
		}

		final int pom = sprIcon.getWidth() >> 3;

		g.drawImage(imgScoreDialog, imgIconBtn.getWidth() - imgScoreDialog.getWidth() - iShiftControlLeftX,
				MainCanvas.HEIGHT - imgIconBtn.getHeight(), 20);

		sprIcon.setFrame(ID_BTN_YES);
		sprIcon.setPosition((imgIconBtn.getWidth() >> 1) - (sprIcon.getWidth() >> 1) - iShiftControlLeftX - pom,
				MainCanvas.HEIGHT - (imgIconBtn.getHeight() >> 1) - (sprIcon.getHeight() >> 1));
		sprIcon.paint(g);
	}

	/**
	 * Arms the slide-in unless the round has just ended, a slide-in is already running or a
	 * transition is pending. During play the button sits top-right as a pause icon and returns
	 * early; everywhere else it sits bottom-right with a quit, no or back icon.
	 */
	public void paintRightButton(Graphics g) {

		if (((iScreen == SCREEN_GAME && iSubScreen == GAME_MAIN && (bBlinkingPoint || bGameOver))
				|| bControlRightScrollIn || bNextScreen) == false) {
			bControlRightScrollIn = true;
		}

		final int pom = sprIcon.getWidth() >> 3;
		int x;
		int y;

		x = MainCanvas.WIDTH - imgIconBtn.getWidth() + iShiftControlRightX;

		if (iScreen == SCREEN_GAME && iSubScreen == GAME_MAIN && !bTutorial) {
			y = 0;
		} else {
			y = MainCanvas.HEIGHT - imgIconBtn.getHeight();
		}

		g.drawImage(imgScoreDialog, x, y, 20);

		x = MainCanvas.WIDTH - (imgIconBtn.getWidth() >> 1) - (sprIcon.getWidth() >> 1) + iShiftControlRightX + pom;

		switch (iScreen) {
			case SCREEN_INTRO:
				sprIcon.setFrame(ID_BTN_NO);
				break;

			case SCREEN_MENU:

				if (iSubScreen == MENU_MAIN) {
					sprIcon.setFrame(ID_BTN_QUIT);
				} else if (iSubScreen == MENU_QUIT) {
					sprIcon.setFrame(ID_BTN_NO);
				} else {
					sprIcon.setFrame(ID_BTN_BACK);
				}

				break;

			case SCREEN_GAME:
				if (iSubScreen == GAME_MAIN) {
					if (!bTutorial) {
						sprIcon.setFrame(ID_BTN_PAUSE);
						sprIcon.setPosition(x, (imgIconBtn.getHeight() >> 1) - (sprIcon.getHeight() >> 1));
						sprIcon.paint(g);
						return;
					} else {
						sprIcon.setFrame(ID_BTN_BACK);
					}
				} else if (iSubScreen == GAME_OVER || iSubScreen == GAME_PAUSE_QUIT_TO_MENU) {
					sprIcon.setFrame(ID_BTN_NO);
				} else {
					sprIcon.setFrame(ID_BTN_BACK);
				}

				break;
		}

		sprIcon.setPosition(x, MainCanvas.HEIGHT - (imgIconBtn.getHeight() >> 1) - (sprIcon.getHeight() >> 1));
		sprIcon.paint(g);
	}

	/**
	 * The intro clears to BG_COLOR; other screens draw both road copies, each iBgCount tiles tall
	 * and centred horizontally, with the centring cached on first use.
	 */
	public void paintBg(Graphics g) {
		if (iScreen == SCREEN_INTRO) {
			g.setColor(BG_COLOR);
			g.fillRect(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
		} else {
			if (pomBgShiftY == 0) {
				pomBgX = (MainCanvas.WIDTH >> 1) - (imgBg.getWidth() >> 1);
				pomBgShiftY = imgBg.getHeight();
			}

			for (int i = 0; i < iBgCount; ++i) {
				g.drawImage(imgBg, pomBgX, pomBgShiftY * i + iBgShiftY0, 20);
				g.drawImage(imgBg, pomBgX, pomBgShiftY * i + iBgShiftY1, 20);
			}
		}
	}

	public void paintInlogic(Graphics g) {
		g.drawImage(imgInlogic, (MainCanvas.WIDTH >> 1) - (imgInlogic.getWidth() >> 1),
				(MainCanvas.HEIGHT >> 1) - (imgInlogic.getHeight() >> 1), 20);
	}

	/**
	 * Arms the logo's slide-in lazily from paint whenever it is away from iLogoY and not already
	 * animating, except while a menu choice blinks.
	 */
	public void paintLogo(Graphics g, int y) {
		if (iLogoActualY != iLogoY && !bLogoScrollIn && !bLogoScrollOut) {
			if (bShowSelector) {
			} else {
				bLogoScrollIn = true;
			}
		}

		g.drawImage(imgLogo, (MainCanvas.WIDTH >> 1) - (imgLogo.getWidth() >> 1), y, 20);
	}

	/**
	 * Shows the wrapped tutorial question at the top; the centred tutorial image and its icon
	 * appear only after the single reveal step completes.
	 */
	public void paintTutorial(Graphics g) {
		if (rectLabelUp.y != iLogoY && !bLabelUpScrollIn && !bLabelUpScrollOut) {
			if (bShowSelector) {
			} else {
				bLabelUpScrollIn = true;
			}
		}

		paintComplexLabelUp(g, rectLabelUp);

		if (iShowedItems == iMaxShowedItems) {
			final int centerX = MainCanvas.WIDTH >> 1;
			final int centerY = MainCanvas.HEIGHT >> 1;

			g.drawImage(imgTutorial, centerX - (imgTutorial.getWidth() >> 1), centerY - (imgTutorial.getHeight() >> 1),
					20);

			int x = (iTutorialWidth >> 2) + centerX - (sprTutorialIcon.getWidth() >> 1) - iSpaceCarLeftRight
					+ (sprTutorialIcon.getWidth() >> 5);
			int y = (imgTutorial.getHeight() >> 1) + centerY - sprTutorialIcon.getHeight() - (sprTutorialIcon.getHeight() >> 3);

			sprTutorialIcon.setFrame(0);
			sprTutorialIcon.setPosition(x, y);
			sprTutorialIcon.paint(g);
		}
	}

	/**
	 * Row i appears once iShowedItems reaches i, so rows reveal top to bottom. The long button
	 * image is used when the row is wider than the short image, as init makes it for some
	 * languages; the selector shows only while a choice blinks after full reveal.
	 */
	public void paintMainMenu(Graphics g) {
		paintLogo(g, iLogoActualY);

		for (int i = 0; i < rectMenuItems.length; ++i) {
			if (iShowedItems >= i) {
				if (rectMenuItems[i].width > imgMenuBtn.getWidth()) {
					g.drawImage(imgMenuBtnLong, rectMenuItems[i].x, rectMenuItems[i].y, 20);
				} else {
					g.drawImage(imgMenuBtn, rectMenuItems[i].x, rectMenuItems[i].y, 20);
				}

				if (iShowedItems == iMaxShowedItems && i == iSelectedItem && bShowSelector) {
					paintSelector(g, rectMenuItems[i].x, rectMenuItems[i].getRight(), rectMenuItems[i].getCenterY());
				}

				iTextX = rectMenuItems[i].getCenterX() - (fontMain.stringWidth(sMainMenuItems[i].toCharArray()) >> 1);
				iTextY = rectMenuItems[i].getCenterY() - (fontMain.getHeight() >> 1);
				fontMain.drawString(g, sMainMenuItems[i].toCharArray(), iTextX, iTextY, 20);
			}
		}
	}

	/**
	 * Same staged drawing as the main menu, over the pause rows.
	 */
	public void paintPauseMenu(Graphics g) {
		paintLogo(g, iLogoActualY);

		for (int i = 0; i < rectPauseItems.length; ++i) {
			if (iShowedItems >= i) {
				if (rectPauseItems[i].width > imgMenuBtn.getWidth()) {
					g.drawImage(imgMenuBtnLong, rectPauseItems[i].x, rectPauseItems[i].y, 20);
				} else {
					g.drawImage(imgMenuBtn, rectPauseItems[i].x, rectPauseItems[i].y, 20);
				}

				if (iShowedItems == iMaxShowedItems && i == iSelectedItem && bShowSelector) {
					paintSelector(g, rectPauseItems[i].x, rectPauseItems[i].getRight(), rectPauseItems[i].getCenterY());
				}

				iTextX = rectPauseItems[i].getCenterX() - (fontMain.stringWidth(sPauseMenuItems[i].toCharArray()) >> 1);
				iTextY = rectPauseItems[i].getCenterY() - (fontMain.getHeight() >> 1);
				fontMain.drawString(g, sPauseMenuItems[i].toCharArray(), iTextX, iTextY, 20);
			}
		}
	}

	/**
	 * Draws two arrows, the right one rotated 180 degrees, inset from the button edges by 4 * step
	 * plus a height-dependent extra and moving in opposite directions by iSelectorX. With step 4
	 * and a 50 px sprite the inset is 16 + 8 = 24; sprites 66 to 79 px or 86 px and taller get no
	 * extra.
	 */
	public void paintSelector(Graphics g, int iLeftX, int iRightX, int iCenterY) {
		int pom = iSelectorStep << 2;
		if (sprMenuBtnSelector.getHeight() < 86) {
			if (sprMenuBtnSelector.getHeight() >= 80) {
				pom += iSelectorStep >> 1;
			} else if (sprMenuBtnSelector.getHeight() >= 66) {
			} else if (sprMenuBtnSelector.getHeight() >= 40) {
				pom += iSelectorStep << 1;
			} else if (sprMenuBtnSelector.getHeight() >= 25) {
				pom += iSelectorStep;
			}
		}

		sprMenuBtnSelector.setFrame(0);
		sprMenuBtnSelector.setTransform(Sprite.TRANS_NONE);
		sprMenuBtnSelector.setPosition(iLeftX + pom + iSelectorX, iCenterY - (sprMenuBtnSelector.getHeight() >> 1));
		sprMenuBtnSelector.paint(g);

		sprMenuBtnSelector.setTransform(Sprite.TRANS_ROT180);
		sprMenuBtnSelector.setPosition(iRightX - sprMenuBtnSelector.getWidth() - pom - iSelectorX,
				iCenterY - (sprMenuBtnSelector.getHeight() >> 1));
		sprMenuBtnSelector.paint(g);
	}

	/**
	 * Prefers the full-screen shadow prebuilt in initGraphics; otherwise tiles imgShadow with
	 * counts computed once, the +1 covering a partial last row and column.
	 */
	public void paintShadow(Graphics g) {
		if (imgShadowNew != null) {
			g.drawImage(imgShadowNew, 0, 0, 20);
		} else {
			if (pomShadowShiftX == 0) {
				pomShadowShiftX = imgShadow.getWidth();
				pomShadowShiftY = imgShadow.getHeight();
				pomShadowCountX = MainCanvas.WIDTH / pomShadowShiftX + 1;
				pomShadowCountY = MainCanvas.HEIGHT / pomShadowShiftY + 1;
			}

			for (int i = 0; i < pomShadowCountX; ++i) {
				for (int j = 0; j < pomShadowCountY; ++j) {
					g.drawImage(imgShadow, pomShadowShiftX * i, pomShadowShiftY * j, 20);
				}
			}
		}
	}

	/**
	 * Score appears from stage 2, best from stage 3 and the retry prompt from stage 5. A one-line
	 * prompt is drawn directly; otherwise the first two prepared lines are drawn. The extra
	 * half-line gaps on screens 320 px or taller match the larger content height computed in init.
	 */
	public void paintGameOver(Graphics g) {
		if (rectLabelUp.y != iLogoY && !bLabelUpScrollIn && !bLabelUpScrollOut) {
			if (bShowSelector) {
			} else {
				bLabelUpScrollIn = true;
			}
		}

		paintLabel(g, rectLabelUp, sGameOver);

		if (iShowedItems == iMaxShowedItems) {
			final int width = rectDialog.width;
			final int centerX = rectDialog.getCenterX();
			final int centerY = rectDialog.getCenterY();

			paintDialog(g, centerX, centerY, width, rectDialog.height);

			int x;
			int y;

			y = centerY - (iGameOverContentHeight >> 1);

			if (iGameOverStep >= 2) {
				x = centerX - (fontMain.stringWidth(sScore.toCharArray()) >> 1);
				fontMain.drawString(g, sScore.toCharArray(), x, y, 20);

				y += fontMain.getHeight() + (fontMain.getHeight() >> 1);

				String s2 = String.valueOf(iScoreShowed);
				x = centerX - (fontNumbers.stringWidth(s2.toCharArray()) >> 1);
				fontNumbers.drawString(g, s2.toCharArray(), x, y, 20);
			}

			if (MainCanvas.HEIGHT >= 320) {
				y += fontMain.getHeight() >> 1;
			}

			if (iGameOverStep >= 3) {
				y += fontNumbers.getHeight() + (fontMain.getHeight() >> 1);

				x = centerX - (fontMain.stringWidth(sBest.toCharArray()) >> 1);
				fontMain.drawString(g, sBest.toCharArray(), x, y, 20);

				y += fontMain.getHeight() + (fontMain.getHeight() >> 1);

				String s2 = String.valueOf(iBestScore);
				x = centerX - (fontNumbers.stringWidth(s2.toCharArray()) >> 1);
				fontNumbers.drawString(g, s2.toCharArray(), x, y, 20);
			}

			if (MainCanvas.HEIGHT >= 320) {
				y += fontMain.getHeight() >> 1;
			}

			if (iGameOverStep >= 5) {
				if (prepText.getTextHeight() == fontMain.getHeight()) {
					y += fontNumbers.getHeight() + (fontMain.getHeight());

					x = centerX - (fontMain.stringWidth(sRetryQ.toCharArray()) >> 1);
					fontMain.drawString(g, sRetryQ.toCharArray(), x, y, 20);

				} else {
					y += fontNumbers.getHeight() + (fontMain.getHeight() >> 1);

					String s = prepText.getText(0);
					x = centerX - (fontMain.stringWidth(s.toCharArray()) >> 1);
					fontMain.drawString(g, s.toCharArray(), x, y, 20);

					y += fontMain.getHeight();

					s = prepText.getText(1);
					x = centerX - (fontMain.stringWidth(s.toCharArray()) >> 1);
					fontMain.drawString(g, s.toCharArray(), x, y, 20);
				}
			}
		}
	}

	/**
	 * Text is skipped while bLoading is set, because setTexts is replacing prepText at that time.
	 */
	public void paintInstructions(Graphics g) {
		if (rectLabelUp.y != iLogoY && !bLabelUpScrollIn && !bLabelUpScrollOut) {
			if (bShowSelector) {
			} else {
				bLabelUpScrollIn = true;
			}
		}

		paintLabel(g, rectLabelUp, sInstructions);

		if (iShowedItems == iMaxShowedItems) {
			paintDialog(g, rectDialog.getCenterX(), rectDialog.getCenterY(), rectDialog.width, rectDialog.height);

			if (!bLoading) {
				paintInstructionsText(g);
			}
		}
	}

	/**
	 * Each arrow shows only when scrolling its way is possible. Lines are drawn only if they lie
	 * wholly inside the dialog inset by textShiftY (about 1.75 icon heights), so partly visible
	 * lines are skipped rather than cut; the clip is then reset to the whole screen.
	 */
	public void paintInstructionsText(Graphics g) {
		if (iInstructionsShiftY > 0) {
			sprIcon.setFrame(ID_BTN_UP);
			sprIcon.setPosition(rectArrow[0].getCenterX() - (sprIcon.getWidth() >> 1),
					rectArrow[0].getCenterY() - (sprIcon.getHeight() >> 1));
			sprIcon.paint(g);
		}

		if (iInstructionsShiftY < iInstructionsMaxShiftY) {
			sprIcon.setFrame(ID_BTN_DOWN);
			sprIcon.setPosition(rectArrow[1].getCenterX() - (sprIcon.getWidth() >> 1),
					rectArrow[1].getCenterY() - (sprIcon.getHeight() >> 1));
			sprIcon.paint(g);
		}

		g.setClip(0, iInstructionsContentY, MainCanvas.WIDTH, iInstructionsContentHeight);

		int textShiftY = sprIcon.getHeight() * 2 - sprIcon.getHeight() / 4;

		for (int i = 0; i < iTextLines; ++i) {
			int lineY;
			if (fontMainSmall != null) {
				lineY = iInstructionsContentY + (fontMainSmall.getHeight()) * i - iInstructionsShiftY;

				if (lineY > rectDialog.y + textShiftY && lineY + fontMainSmall.getHeight() < rectDialog.getBottom() - textShiftY) {
					fontMainSmall.drawString(g, prepText.getText(i).toCharArray(), MainCanvas.WIDTH >> 1, lineY,
							Graphics.TOP | Graphics.HCENTER);
				}
			} else {

				lineY = iInstructionsContentY + (fontMain.getHeight()) * i - iInstructionsShiftY;

				if (lineY > rectDialog.y + textShiftY && lineY + fontMain.getHeight() < rectDialog.getBottom() - textShiftY) {
					fontMain.drawString(g, prepText.getText(i).toCharArray(), MainCanvas.WIDTH >> 1, lineY,
							Graphics.TOP | Graphics.HCENTER);
				}
			}
		}

		g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
	}

	/**
	 * The splash image sits at the top of the content block and the two prepared lines (name, then
	 * version) at its bottom; when the small font exists, the second line is shifted down so its
	 * bottom lines up with a main-font line.
	 */
	public void paintAbout(Graphics g) {
		if (rectLabelUp.y != iLogoY && !bLabelUpScrollIn && !bLabelUpScrollOut) {
			if (bShowSelector) {
			} else {
				bLabelUpScrollIn = true;
			}
		}

		paintLabel(g, rectLabelUp, sAbout);

		if (iShowedItems == iMaxShowedItems) {
			paintDialog(g, rectDialog.getCenterX(), rectDialog.getCenterY(), rectDialog.width, rectDialog.height);

			int pomY = rectDialog.getCenterY() - (iAboutContentHeight >> 1);
			g.drawImage(imgInlogic, rectDialog.getCenterX() - (imgInlogic.getWidth() >> 1), pomY, 20);

			pomY = rectDialog.getCenterY() + (iAboutContentHeight >> 1) - (fontMain.getHeight() << 1);

			String s = prepText.getText(0);
			fontMain.drawString(g, s.toCharArray(), (MainCanvas.WIDTH >> 1) - (fontMain.stringWidth(s.toCharArray()) >> 1),
					pomY, 20);

			pomY += fontMain.getHeight();

			s = prepText.getText(1);

			if (fontMainSmall != null) {
				pomY += fontMain.getHeight() - fontMainSmall.getHeight();
				fontMainSmall.drawString(g, s.toCharArray(),
						(MainCanvas.WIDTH >> 1) - (fontMainSmall.stringWidth(s.toCharArray()) >> 1), pomY, 20);
			} else {
				fontMain.drawString(g, s.toCharArray(), (MainCanvas.WIDTH >> 1) - (fontMain.stringWidth(s.toCharArray()) >> 1),
						pomY, 20);
			}
		}
	}

	public void paintQuit(Graphics g) {
		paintLogo(g, iLogoActualY);
		paintComplexLabelCenter(g, rectLabelCenter);
	}

	public void paintQuitToMenu(Graphics g) {
		paintLogo(g, iLogoActualY);
		paintComplexLabelCenter(g, rectLabelCenter);
	}

	/**
	 * Uses the snapshot when present; otherwise repaints the live play field.
	 */
	public void paintPauseGame(Graphics g) {
		if (imgPausedGame != null) {
			g.drawImage(imgPausedGame, 0, 0, 20);
		} else {
			paintPoints(g);
			paintCars(g);
			partPoints.paint2(g);
		}
	}

	/**
	 * Skips points whose bottom is above -iSpaceBlockTop. While blinking, only the blinking slot
	 * on each side is hidden during the off phase.
	 */
	public void paintPoints(Graphics g) {
		for (int i = 0; i < MAX_POINTS; ++i) {
			if (rectPointLeft[i].getBottom() >= -iSpaceBlockTop) {
				if (!bBlinkingPoint || bShowPoint || iBlinkingPointLeftId != i) {
					if (iLeftPointType[i] == ID_TYPE_STAR) {
						g.drawImage(imgStar, rectPointLeft[i].x - iSpaceStarLeftRight, rectPointLeft[i].y - iSpaceStarTop,
								20);
					} else {
						g.drawImage(imgBlock, rectPointLeft[i].x - iSpaceBlockLeftRight, rectPointLeft[i].y - iSpaceBlockTop,
								20);
					}
				}
			}

			if (rectPointRight[i].getBottom() >= -iSpaceBlockTop) {
				if (!bBlinkingPoint || bShowPoint || iBlinkingPointRightId != i) {
					if (iRightPointType[i] == ID_TYPE_STAR) {
						g.drawImage(imgStar, rectPointRight[i].x - iSpaceStarLeftRight, rectPointRight[i].y - iSpaceStarTop,
								20);
					} else {
						g.drawImage(imgBlock, rectPointRight[i].x - iSpaceBlockLeftRight, rectPointRight[i].y - iSpaceBlockTop,
								20);
					}
				}
			}
		}
	}

	/**
	 * Same as paintPoints without the blink filter, so the snapshot always shows the crashed or
	 * missed point.
	 */
	public void paintPoints2(Graphics g) {
		for (int i = 0; i < MAX_POINTS; ++i) {
			if (rectPointLeft[i].getBottom() >= -iSpaceBlockTop) {
				if (iLeftPointType[i] == ID_TYPE_STAR) {
					g.drawImage(imgStar, rectPointLeft[i].x - iSpaceStarLeftRight, rectPointLeft[i].y - iSpaceStarTop,
							20);
				} else {
					g.drawImage(imgBlock, rectPointLeft[i].x - iSpaceBlockLeftRight, rectPointLeft[i].y - iSpaceBlockTop,
							20);
				}
			}

			if (rectPointRight[i].getBottom() >= -iSpaceBlockTop) {
				if (iRightPointType[i] == ID_TYPE_STAR) {
					g.drawImage(imgStar, rectPointRight[i].x - iSpaceStarLeftRight, rectPointRight[i].y - iSpaceStarTop,
							20);
				} else {
					g.drawImage(imgBlock, rectPointRight[i].x - iSpaceBlockLeftRight, rectPointRight[i].y - iSpaceBlockTop,
							20);
				}
			}
		}
	}

	/**
	 * Frame 0 is the left car and frame 1 the right; smoke is painted after both so it overlays
	 * them.
	 */
	public void paintCars(Graphics g) {
		for (int i = 0; i < 2; ++i) {
			sprCar.setFrame(i);
			sprCar.setPosition(rectCar[i].x - iSpaceCarLeftRight, rectCar[i].y - iSpaceCarTop);
			sprCar.paint(g);
		}

		partSmoke.paint2(g);
	}

	/**
	 * The panel slides in from above like the other elements. The star icon sits at the left of
	 * the inner width and the number is centred in what remains: with a 200 px panel and a 40 px
	 * icon, the inner width is 160, the text area 120, and text is centred at WIDTH/2 + 20.
	 */
	public void paintScore(Graphics g) {
		if (iScoreActualY != iScoreY && !bScoreScrollIn && !bScoreScrollOut) {
			bScoreScrollIn = true;
		}

		g.drawImage(imgScoreDialog, (MainCanvas.WIDTH >> 1) - (imgScoreDialog.getWidth() >> 1), iScoreActualY,
				20);

		if (iPaintScoreWidth == 0) {
			iPaintScoreWidth = imgScoreDialog.getWidth() - sprIcon.getWidth();
			iPaintScoreX = (MainCanvas.WIDTH >> 1) - (iPaintScoreWidth >> 1);
		}

		iPaintScoreY = iScoreActualY + (imgScoreDialog.getHeight() >> 1);

		sprIcon.setFrame(ID_BTN_STAR);
		sprIcon.setPosition(iPaintScoreX, iPaintScoreY - (sprIcon.getHeight() >> 1));
		sprIcon.paint(g);

		sPaintScore = String.valueOf(iScore);

		iPaintScoreStringWidth = fontMain.stringWidth(sPaintScore.toCharArray());

		if (iPaintScoreNewWidth == 0) {
			iPaintScoreNewWidth = iPaintScoreWidth - sprIcon.getWidth();
		}

		iPaintScoreNewX = (MainCanvas.WIDTH >> 1) + (iPaintScoreWidth >> 1) - (iPaintScoreNewWidth >> 1)
				- (iPaintScoreStringWidth >> 1);

		fontMain.drawString(g, sPaintScore.toCharArray(), iPaintScoreNewX, iPaintScoreY - (fontMain.getHeight() >> 1),
				20);
	}

	/**
	 * For language code "es" on the game-over screen the label dialog uses the long button width
	 * instead of the rectangle's.
	 */
	public void paintLabel(Graphics g, Rectangle rect, String s) {
		if (Resources.langCode.compareTo("es") == 0 && iScreen == SCREEN_GAME && iSubScreen == GAME_OVER) {
			paintDialog(g, rect.getCenterX(), rect.getCenterY(), imgMenuBtnLong.getWidth(), rect.height);
		} else {
			paintDialog(g, rect.getCenterX(), rect.getCenterY(), rect.width, rect.height);
		}

		fontMain.drawString(g, s.toCharArray(), rect.getCenterX() - (fontMain.stringWidth(s.toCharArray()) >> 1),
				rect.getCenterY() - (fontMain.getHeight() >> 1), 20);
	}

	/**
	 * Centres iTextLines lines of prepText vertically in the rectangle, only after the reveal
	 * completes.
	 */
	public void paintComplexLabelCenter(Graphics g, Rectangle rect) {
		if (iShowedItems == iMaxShowedItems) {
			paintDialog(g, rect.getCenterX(), rect.getCenterY(), rect.width, rect.height);

			final int textHeight = fontMain.getHeight() * iTextLines;
			int pomY = rect.getCenterY() - (textHeight >> 1);

			for (int i = 0; i < iTextLines; ++i) {
				fontMain.drawString(g, prepText.getText(i).toCharArray(), rect.getCenterX(), pomY, Graphics.TOP | Graphics.HCENTER);
				pomY += fontMain.getHeight();
			}
		}
	}

	/**
	 * Reads prepText2 and iTextLines2, which setLabelUp fills, and draws immediately without
	 * waiting for the reveal.
	 */
	public void paintComplexLabelUp(Graphics g, Rectangle rect) {
		paintDialog(g, rect.getCenterX(), rect.getCenterY(), rect.width, rect.height);

		final int textHeight = fontMain.getHeight() * iTextLines2;
		int pomY = rect.getCenterY() - (textHeight >> 1);

		for (int i = 0; i < iTextLines2; ++i) {
			fontMain.drawString(g, prepText2.getText(i).toCharArray(), rect.getCenterX(), pomY, Graphics.TOP | Graphics.HCENTER);
			pomY += fontMain.getHeight();
		}
	}

	/**
	 * The width argument only chooses the skin: the narrow dialog sprite when width is below both
	 * long widths, otherwise the long one, and the rectangle passed on always has the chosen
	 * sprite's own width. Height grows by half the dialog sprite's height.
	 */
	public void paintDialog(Graphics g, int centerX, int centerY, int width, int height) {
		final int iHeight = height + (sprDialog.getHeight() >> 1);

		if (width < imgMenuBtnLong.getWidth() && width < sprDialogLong.getWidth()) {
			Rectangle rect = new Rectangle(centerX - (sprDialog.getWidth() >> 1), centerY - (iHeight >> 1),
					sprDialog.getWidth(), iHeight);
			Rendering2D.paintImageFromSkin3V(g, sprDialog, rect);

		} else {
			Rectangle rect = new Rectangle(centerX - (sprDialogLong.getWidth() >> 1), centerY - (iHeight >> 1),
					sprDialogLong.getWidth(), iHeight);
			Rendering2D.paintImageFromSkin3V(g, sprDialogLong, rect);
		}
	}

	/** Key events **************************************************************/

	@Override
	public void keyPressed(int keyCode) {
		// Only the right soft key is handled, and it always means back, no or pause for the
		// current state.
		switch (iScreen) {
			case SCREEN_INTRO:
				if (Keys.isFKRightCode(keyCode)) {
					switch (iSubScreen) {
						case INTRO_INLOGIC:
							if (delay > 100)
								delay = 100;
							break;
					}
				}
				break;

			case SCREEN_MENU:
				if (Keys.isFKRightCode(keyCode)) {
					SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_NO]);

					switch (iSubScreen) {
						case MENU_MAIN:
							nextScreen(SCREEN_MENU, MENU_QUIT);
							break;
						case MENU_INSTRUCTIONS:
						case MENU_ABOUT:
						case MENU_QUIT:
							nextScreen(SCREEN_MENU, MENU_MAIN);
							break;
					}
				}
				break;

			case SCREEN_GAME:
				if (Keys.isFKRightCode(keyCode)) {
					SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_NO]);

					switch (iSubScreen) {
						case GAME_MAIN:
							// Dismissing the tutorial starts the round: both touch slots are
							// blocked until release, the label and buttons slide out and the motor
							// delay begins.
							if (bTutorial) {
								bTutorial = false;
								bGamePaused = false;
								iPressedX1 = 0;
								iPressedX2 = 0;
								setLabelUpOut();
								setControlsOut();
								iMotorSoundCounter = MOTOR_START_DELAY;
								SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_MOTOR_START]);

							} else {
								if (!bBlinkingPoint && !bGameOver) {
									pause(true);
								}
							}
							break;
						case GAME_OVER:
							if (iGameOverStep >= 5) {
								iSelectedItem = ID_MENU_PLAY;
								nextScreen(SCREEN_MENU, MENU_MAIN);
								MainCanvas.soundManager.Stop();
								MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1, false);
							}
							break;
						case GAME_PAUSE:
							unpause();
							break;
						case GAME_PAUSE_INSTRUCTIONS:
						case GAME_PAUSE_QUIT_TO_MENU:
							nextScreen(SCREEN_GAME, GAME_PAUSE);
							break;
					}
				}
				break;
		}
	}

	/**
	 * When not loading, a right soft key release is forwarded to keyPressed with the fixed code
	 * 17, which keyPressed acts on only if Keys.isFKRightCode accepts that code.
	 */
	@Override
	public void keyReleased(int keyCode) {
		if (!bLoading) {
			if (Keys.isFKRightCode(keyCode))
				keyPressed(17);
		}
	}

	/**
	 * Strict containment in rectDialog; points on its edges do not count.
	 */
	public boolean isPressedInstructionsText(int x, int y) {
		return x > rectDialog.x && x < rectDialog.getRight() && y > rectDialog.y && y < rectDialog.getBottom();
	}

	/**
	 * Scrolls toward the end of the text by one main-font line, clamped to the maximum; the click
	 * plays only if the text actually moved.
	 */
	public void shiftTextUp() {
		if (iInstructionsShiftY < iInstructionsMaxShiftY) {
			iInstructionsShiftY += fontMain.getHeight();

			if (iInstructionsShiftY > iInstructionsMaxShiftY) {
				iInstructionsShiftY = iInstructionsMaxShiftY;
			}

			SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_CLICK]);
		}
	}

	/**
	 * Scrolls toward the start by one main-font line, clamped to 0, with a click only when it
	 * moved.
	 */
	public void shiftTextDown() {
		if (iInstructionsShiftY > 0) {
			iInstructionsShiftY -= fontMain.getHeight();

			if (iInstructionsShiftY < 0) {
				iInstructionsShiftY = 0;
			}

			SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_CLICK]);
		}
	}

	/**
	 * Updates the sound label in both menus so they stay in step with Profile.bMusic.
	 */
	public void soundOn() {
		Profile.bMusic = true;
		MainCanvas.soundManager.SetSoundOn(Profile.bMusic);
		sMainMenuItems[ID_MENU_SOUND] = sSoundOn;
		sPauseMenuItems[ID_PAUSE_SOUND] = sSoundOn;
		SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_YES]);
	}

	public void soundOff() {
		Profile.bMusic = false;
		MainCanvas.soundManager.SetSoundOn(Profile.bMusic);
		sMainMenuItems[ID_MENU_SOUND] = sSoundOff;
		sPauseMenuItems[ID_PAUSE_SOUND] = sSoundOff;
	}

	/**
	 * The confirmation sound plays before turning sound off, while it can still be heard; when
	 * turning on, soundOn plays it. The new setting is saved and menu music restarts.
	 */
	public void changeSound() {
		if (Profile.bMusic) {
			SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_YES]);
		}

		Profile.bMusic = !Profile.bMusic;

		Profile.save();

		if (Profile.bMusic) {
			soundOn();

			MainCanvas.soundManager.Stop();
			MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1, false);
		} else {
			soundOff();
		}
	}

	/**
	 * Allocates a new full-screen image each call and paints points (without blinking), cars with
	 * smoke, and point particles into it.
	 */
	public void createImgPausedGame() {
		imgPausedGame = Image.createImage(MainCanvas.WIDTH, MainCanvas.HEIGHT);
		Graphics newG = imgPausedGame.getGraphics();

		paintPoints2(newG);
		paintCars(newG);
		partPoints.paint2(newG);
	}

	/**
	 * Ignored after game over; preselects the first pause item, and bMusic switches to menu music.
	 */
	public void pause(boolean bMusic) {
		if (!bGameOver) {
			createImgPausedGame();
			iSelectedItem = ID_PAUSE_SOUND;
			nextScreen(SCREEN_GAME, GAME_PAUSE);
			if (bMusic) {
				MainCanvas.soundManager.Stop();
				MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1, false);
			}
		}
	}

	/**
	 * Restores game music plus the running or neutral motor loop depending on whether a point is
	 * blinking.
	 */
	public void unpause() {
		nextScreen(SCREEN_GAME, GAME_MAIN);
		MainCanvas.soundManager.Stop();
		MainCanvas.soundManager.Play(Sounds.MUSIC_GAME, -1, false);

		if (!bBlinkingPoint) {
			MainCanvas.soundManager.Play(Sounds.MUSIC_MOTOR, -1, true);
		} else {
			MainCanvas.soundManager.Play(Sounds.MUSIC_MOTOR_NEUTRAL, -1, true);
		}
	}

	/**
	 * Menu rows accept taps only when no choice is blinking and all rows are revealed; the first
	 * row containing the point wins. Play and sound pass -1 targets because updateNextScreen
	 * starts a game or does nothing for them.
	 */
	@Override
	public void pointerPressed(int x, int y) {
		switch (iScreen) {
			case SCREEN_INTRO:
				switch (iSubScreen) {
					case INTRO_INLOGIC:
						if (delay > 100)
							delay = 100;
						break;
				}
				break;

			case SCREEN_MENU:
				switch (iSubScreen) {
					case MENU_MAIN:
						if (isRightButtonPressed(x, y)) {
							nextScreen(SCREEN_MENU, MENU_QUIT);
						} else {
							if (!bShowSelector && iShowedItems == iMaxShowedItems) {
								for (int i = 0; i < ID_MENU_ITEMS_TOTAL; ++i) {
									if (rectMenuItems[i].contains(x, y)) {
										SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_YES]);
										iSelectedItem = i;

										switch (iSelectedItem) {
											case ID_MENU_PLAY:
												newNextScreen(-1, -1, true, false);
												break;
											case ID_MENU_INSTRUCTIONS:
												newNextScreen(SCREEN_MENU, MENU_INSTRUCTIONS, false, false);
												break;
											case ID_MENU_SOUND:
												newNextScreen(-1, -1, false, true);
												break;
											case ID_MENU_ABOUT:
												newNextScreen(SCREEN_MENU, MENU_ABOUT, false, false);
												break;
										}

										break;
									}
								}
							}
						}
						break;

					case MENU_INSTRUCTIONS:
						if (isRightButtonPressed(x, y)) {
							nextScreen(SCREEN_MENU, MENU_MAIN);
						} else {
							if (rectArrow[0].contains(x, y)) {
								shiftTextDown();
							} else if (rectArrow[1].contains(x, y)) {
								shiftTextUp();
							} else if (isPressedInstructionsText(x, y)) {
								bDragInstructions = true;
							}
						}
						break;

					case MENU_ABOUT:
						if (isRightButtonPressed(x, y)) {
							nextScreen(SCREEN_MENU, MENU_MAIN);
						}
						break;

					case MENU_QUIT:
						if (isRightButtonPressed(x, y)) {
							nextScreen(SCREEN_MENU, MENU_MAIN);
						} else {
							if (isLeftButtonPressed(x, y)) {
								quit();
							}
						}
						break;
				}
				break;

			case SCREEN_GAME:
				switch (iSubScreen) {
					case GAME_MAIN:
						// isRightButtonPressed runs first, so every tap here arms its debounce
						// even during the tutorial. Steering is accepted only once the cars have
						// reached iCarY.
						if (isRightButtonPressed(x, y) && !bTutorial) {
							if (!bBlinkingPoint && !bGameOver) {
								pause(true);
							}

						} else if (bTutorial) {
							// Same round start as the key path, plus a confirmation sound for the
							// tap.
							SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_YES]);
							bTutorial = false;
							bGamePaused = false;
							iPressedX1 = 0;
							iPressedX2 = 0;
							setLabelUpOut();
							setControlsOut();
							iMotorSoundCounter = MOTOR_START_DELAY;
							SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_MOTOR_START]);
						} else {
							if (rectCar[0].y == iCarY) {
								tap(x);
							}
						}
						break;

					case GAME_OVER:
						// After the reveal, the right button returns to the menu and the left
						// button starts a new game through the selector blink.
						if (iGameOverStep >= 5) {
							if (isRightButtonPressed(x, y)) {
								iSelectedItem = ID_MENU_PLAY;
								nextScreen(SCREEN_MENU, MENU_MAIN);
								MainCanvas.soundManager.Stop();
								MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1, false);
							} else if (isLeftButtonPressed(x, y)) {
								newNextScreen(-1, -1, true, false);
							}
						}
						break;

					case GAME_PAUSE:
						if (isRightButtonPressed(x, y)) {
							unpause();
						} else {
							if (!bShowSelector && iShowedItems == iMaxShowedItems) {
								for (int i = 0; i < ID_PAUSE_ITEMS_TOTAL; ++i) {
									if (rectPauseItems[i].contains(x, y)) {
										SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_YES]);
										iSelectedItem = i;

										switch (iSelectedItem) {
											case ID_PAUSE_SOUND:
												newNextScreen(-1, -1, false, true);
												break;
											case ID_PAUSE_INSTRUCTIONS:
												newNextScreen(SCREEN_GAME, GAME_PAUSE_INSTRUCTIONS, false, false);
												break;
											case ID_PAUSE_QUIT_TO_MENU:
												newNextScreen(SCREEN_GAME, GAME_PAUSE_QUIT_TO_MENU, false, false);
												break;
										}

										break;
									}
								}
							}
						}
						break;

					case GAME_PAUSE_INSTRUCTIONS:
						if (isRightButtonPressed(x, y)) {
							nextScreen(SCREEN_GAME, GAME_PAUSE);
						} else {
							if (rectArrow[0].contains(x, y)) {
								shiftTextDown();
							} else if (rectArrow[1].contains(x, y)) {
								shiftTextUp();
							} else if (isPressedInstructionsText(x, y)) {
								bDragInstructions = true;
							}
						}
						break;

					case GAME_PAUSE_QUIT_TO_MENU:
						if (isRightButtonPressed(x, y)) {
							nextScreen(SCREEN_GAME, GAME_PAUSE);
						} else {
							if (isLeftButtonPressed(x, y)) {
								iSelectedItem = ID_MENU_PLAY;
								nextScreen(SCREEN_MENU, MENU_MAIN);
							}
						}
						break;
				}
				break;
		}
	}

	/** Car controlling **********************************************************/

	long lTimeLeft = 0;
	/**
	 * Time of the last lane change on each side, used by tapLeft and tapRight to ignore changes
	 * less than 100 ms apart.
	 */
	long lTimeRight = 0;

	/**
	 * Debounce counters for the left and right button hit tests, decremented by
	 * updateButtonPressedSound.
	 */
	int iButtonPressedSoundLeft = 0;
	int iButtonPressedSoundRight = 0;

	/**
	 * Fills one of two touch slots; a second held touch is accepted only on the opposite half from
	 * the first, so one finger cannot steer both cars, and a touch exactly on the centre line is
	 * never accepted as the second. A dead zone of min(WIDTH, HEIGHT)/240 around the centre
	 * ignores taps: at 480 x 800 it is 2, so x up to 238 steers left, 242 and up steers right.
	 */
	public void tap(int iX) {
		boolean bOk = false;

		if (iPressedX1 == -1) {
			if (iPressedX2 != -1) {
				if ((iX < MainCanvas.WIDTH >> 1 && iPressedX2 > MainCanvas.WIDTH >> 1)
						|| (iX > MainCanvas.WIDTH >> 1 && iPressedX2 < MainCanvas.WIDTH >> 1)) {
					bOk = true;
					iPressedX1 = iX;
				}
			} else {
				bOk = true;
				iPressedX1 = iX;
			}
		} else {
			if (iPressedX2 == -1) {
				if (iPressedX1 == -1) {
					bOk = true;
					iPressedX2 = iX;
				} else {
					if ((iX < MainCanvas.WIDTH >> 1 && iPressedX1 > MainCanvas.WIDTH >> 1)
							|| (iX > MainCanvas.WIDTH >> 1 && iPressedX1 < MainCanvas.WIDTH >> 1)) {
						bOk = true;
						iPressedX2 = iX;
					}
				}
			}
		}

		if (bOk) {
			final int i;

			if (MainCanvas.WIDTH <= MainCanvas.HEIGHT) {
				i = MainCanvas.WIDTH / 240;
			} else {
				i = MainCanvas.HEIGHT / 240;
			}

			if (iX <= (MainCanvas.WIDTH >> 1) - i) {
				SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_CHANGE_LANE]);
				tapLeft();
			}

			if (iX >= (MainCanvas.WIDTH >> 1) + i) {
				SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_CHANGE_LANE]);
				tapRight();
			}
		}
	}

	/**
	 * Toggles the left car between lanes 0 and 1 and sets its target x to the lane centre minus
	 * half the hitbox width.
	 */
	public void tapLeft() {
		if (System.currentTimeMillis() - lTimeLeft > 100) {
			if (iCarSite[0] == 0) {
				iCarSite[0] = 1;
			} else if (iCarSite[0] == 1) {
				iCarSite[0] = 0;
			}

			iCarPositionX[0] = iLaneCenterX[iCarSite[0]] - (iCarWidth >> 1);
			lTimeLeft = System.currentTimeMillis();
		}
	}

	/**
	 * Toggles the right car within its pair; the +2 maps that to lanes 2 and 3.
	 */
	public void tapRight() {
		if (System.currentTimeMillis() - lTimeRight > 100) {
			if (iCarSite[1] == 0) {
				iCarSite[1] = 1;
			} else if (iCarSite[1] == 1) {
				iCarSite[1] = 0;
			}

			iCarPositionX[1] = iLaneCenterX[iCarSite[1] + 2] - (iCarWidth >> 1);
			lTimeRight = System.currentTimeMillis();
		}
	}

	public void quit() {
		SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_YES]);
		X.quitApp();
	}

	/**
	 * The debounce counter is armed on every call that gets past it, hit or miss, so any call
	 * within 10 updates of the previous one returns false. A hit is the bottom-left icon-sized
	 * area, edges included.
	 */
	public boolean isLeftButtonPressed(int x, int y) {

		if (iButtonPressedSoundLeft <= 0) {
			iButtonPressedSoundLeft = 10;

			if (x <= imgIconBtn.getWidth() && y >= MainCanvas.HEIGHT - imgIconBtn.getHeight()) {
				SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_YES]);
				return true;
			}
		}

		return false;
	}

	/**
	 * The hit area is top-right during play, where the pause icon is drawn, and bottom-right
	 * everywhere else; debounce works as in the left test.
	 */
	public boolean isRightButtonPressed(int x, int y) {

		if (iButtonPressedSoundRight <= 0) {
			iButtonPressedSoundRight = 10;

			if (iScreen == SCREEN_GAME && iSubScreen == GAME_MAIN && !bTutorial) {
				if (x >= MainCanvas.WIDTH - imgIconBtn.getWidth() && y <= imgIconBtn.getHeight()) {
					SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_NO]);
					return true;
				}
			} else {
				if (x >= MainCanvas.WIDTH - imgIconBtn.getWidth() && y >= MainCanvas.HEIGHT - imgIconBtn.getHeight()) {
					SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_NO]);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Adds the movement since the last pointer y to the scroll velocity, then stores the current y
	 * so the next drag adds only new movement; leaving the dialog ends the drag, but this last
	 * movement still counts.
	 */
	@Override
	public void pointerDragged(int x, int y) {
		if ((iScreen == SCREEN_MENU && iSubScreen == MENU_INSTRUCTIONS)
				|| (iScreen == SCREEN_GAME && iSubScreen == GAME_PAUSE_INSTRUCTIONS)) {

			if (bDragInstructions) {
				if (!isPressedInstructionsText(x, y))
					bDragInstructions = false;

				iTextShiftY += MainCanvas.lastPointerPressedY - y;
				MainCanvas.lastPointerPressedY = y;
			}
		}
	}

	/**
	 * Releasing any touch during play frees both slots; a release on the pause area or during the
	 * tutorial leaves them as they are.
	 */
	@Override
	public void pointerReleased(int x, int y) {
		if ((iScreen == SCREEN_MENU && iSubScreen == MENU_INSTRUCTIONS)
				|| (iScreen == SCREEN_GAME && iSubScreen == GAME_PAUSE_INSTRUCTIONS)) {

			if (bDragInstructions) {
				bDragInstructions = false;
			}
		} else if (iScreen == SCREEN_GAME && iSubScreen == GAME_MAIN) {
			if (!isRightButtonPressed(x, y) && !bTutorial) {
				iPressedX1 = -1;
				iPressedX2 = -1;
			}
		}
	}

	@Override
	public void afterHide() {
		MainCanvas.soundManager.Stop();
	}

	/**
	 * A fresh particle system per show; choosing INTRO_INIT_GRAPHICS makes the next update begin
	 * loading.
	 */
	@Override
	public void beforeShow() {
		Profile.load();
		partPoints = new Particles();
		partSmoke = new Particles();
		iScreen = SCREEN_INTRO;
		iSubScreen = INTRO_INIT_GRAPHICS;
	}

	/**
	 * During live play the field is snapshotted and the game jumps straight to the pause menu
	 * through nextScreen() without animation, with every sliding element reset to hidden so it
	 * slides in again after resume.
	 */
	@Override
	public void beforeInteruption() {
		MainCanvas.soundManager.Stop();

		if (iScreen != SCREEN_INTRO) {
			bGamePaused = true;
			if (iScreen == SCREEN_GAME && iSubScreen == GAME_MAIN && !bGameOver) {
				createImgPausedGame();
			}
			if (iScreen == SCREEN_GAME && iSubScreen == GAME_MAIN && !bTutorial && !bBlinkingPoint && !bGameOver) {
				iSelectedItem = ID_PAUSE_SOUND;
				tempScreen = iScreen;
				tempSubScreen = GAME_PAUSE;
				nextScreen();
				initControlsPosition();
				initLogoPosition();
				initLabelUpPosition();
				initScorePosition();
			}

			MainCanvas.soundManager.Stop();
		}
	}

	/**
	 * Restarts the music for the current state; only GAME_MAIN is unpaused, and update still holds
	 * the game while the tutorial is up.
	 */
	@Override
	public void afterInteruption() {
		MainCanvas.soundManager.Stop();

		if (iScreen != SCREEN_INTRO) {
			if (iScreen == SCREEN_GAME && (iSubScreen == GAME_MAIN || iSubScreen == GAME_OVER)) {
				if (iSubScreen == GAME_MAIN) {
					MainCanvas.soundManager.Play(Sounds.MUSIC_GAME, -1, false);

					if (!bBlinkingPoint) {
						MainCanvas.soundManager.Play(Sounds.MUSIC_MOTOR, -1, true);
					} else {
						MainCanvas.soundManager.Play(Sounds.MUSIC_MOTOR_NEUTRAL, -1, true);
					}

				} else if (iSubScreen == GAME_OVER) {
					MainCanvas.soundManager.Play(Sounds.MUSIC_RESULT, -1, false);
				}
			} else {
				MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1, false);
			}

			if (iScreen == SCREEN_GAME && iSubScreen == GAME_MAIN) {
				bGamePaused = false;
			} else {
				bGamePaused = true;
			}
		}
	}

	/** Initizializations ****************************************/
	private String getLangCode() {
		// Uses the first two characters of the "locale" property when it starts with a supported
		// code and otherwise falls back to "en": "de-AT" gives "de", "nl" gives "en".
		String strDefaultLanguage = (MIDlet.DEFAULT_MIDLET.getAppProperty("locale"));

		// set default language if no lang found
		boolean bSupported = false;
		bSupported |= strDefaultLanguage.startsWith("en");
		bSupported |= strDefaultLanguage.startsWith("de");
		bSupported |= strDefaultLanguage.startsWith("fr");
		bSupported |= strDefaultLanguage.startsWith("it");
		bSupported |= strDefaultLanguage.startsWith("es");
		bSupported |= strDefaultLanguage.startsWith("pt");

		if (bSupported)
			return strDefaultLanguage.substring(0, 2);

		return "en";
	}

	/**
	 * First loading stage: fonts, images and sprites, then texts; because iScreen is still the
	 * intro, the nextScreen call commits INTRO_INIT immediately.
	 */
	public void initGraphics() {
		bLoading = true;

		/** Load - fonts ***********************************/

		int[] fontIds = { Resources.GFONT_MAIN, Resources.GFONT_MAIN_SMALL, Resources.GFONT_NUMBERS };

		Resources.loadGFonts(fontIds);

		fontMain = Resources.resGFonts[Resources.GFONT_MAIN];
		fontMainSmall = Resources.resGFonts[Resources.GFONT_MAIN_SMALL];
		fontNumbers = Resources.resGFonts[Resources.GFONT_NUMBERS];

		/** Load - gfx (inc. sprites) ***********************************/

		Image.setImageConfig(Bitmap.Config.ARGB_8888);
		// These loads run with ARGB_8888; the config is then set to ARGB_4444, which is in effect
		// when the shadow and pause snapshots are created later.
		int[] imagesToLoad = { Resources.IMG_INLOGIC, Resources.IMG_LOGO, Resources.IMG_BG, Resources.IMG_MENU_BTN,
				Resources.IMG_MENU_BTN_LONG, Resources.IMG_ICON_BTN, Resources.IMG_TUTORIAL, Resources.IMG_SCORE_DIALOG,
				Resources.IMG_SHADOW, Resources.IMG_STAR, Resources.IMG_BLOCK };
		Resources.loadImages(imagesToLoad);

		int[] spritesToLoad = { Resources.SPR_MENU_BTN_SELECTOR, Resources.SPR_ICON, Resources.SPR_DIALOG,
				Resources.SPR_DIALOG_LONG, Resources.SPR_CAR, Resources.SPR_NUMBER, Resources.SPR_TUTORIAL_ICON };
		Resources.loadSprites(spritesToLoad);

		Image.setImageConfig(Bitmap.Config.ARGB_4444);

		imgInlogic = Resources.resImgs[Resources.IMG_INLOGIC];
		imgLogo = Resources.resImgs[Resources.IMG_LOGO];

		imgBg = Resources.resImgs[Resources.IMG_BG];
		imgMenuBtn = Resources.resImgs[Resources.IMG_MENU_BTN];
		imgMenuBtnLong = Resources.resImgs[Resources.IMG_MENU_BTN_LONG];
		imgIconBtn = Resources.resImgs[Resources.IMG_ICON_BTN];
		imgTutorial = Resources.resImgs[Resources.IMG_TUTORIAL];
		imgScoreDialog = Resources.resImgs[Resources.IMG_SCORE_DIALOG];
		imgShadow = Resources.resImgs[Resources.IMG_SHADOW];
		imgStar = Resources.resImgs[Resources.IMG_STAR];
		imgBlock = Resources.resImgs[Resources.IMG_BLOCK];

		sprMenuBtnSelector = Resources.resSprs[Resources.SPR_MENU_BTN_SELECTOR];
		sprIcon = Resources.resSprs[Resources.SPR_ICON];
		sprDialog = Resources.resSprs[Resources.SPR_DIALOG];
		sprDialogLong = Resources.resSprs[Resources.SPR_DIALOG_LONG];
		sprCar = Resources.resSprs[Resources.SPR_CAR];
		sprNumber = Resources.resSprs[Resources.SPR_NUMBER];
		sprTutorialIcon = Resources.resSprs[Resources.SPR_TUTORIAL_ICON];

		imgPausedGame = null;

		/** Align shadow ***********************************/
		imgShadowNew = Image.createImage(MainCanvas.WIDTH, MainCanvas.HEIGHT);
		// Tiles imgShadow across the whole screen once so paintShadow can draw it with a single
		// call.
		Graphics newG = imgShadowNew.getGraphics();

		for (int i = 0; i < MainCanvas.WIDTH; i += imgShadow.getWidth()) {
			for (int j = 0; j < MainCanvas.HEIGHT; j += imgShadow.getHeight()) {
				newG.drawImage(imgShadow, i, j, 20);
			}
		}

		initTexts();
		nextScreen(SCREEN_INTRO, INTRO_INIT);
		bLoading = false;

	}

	/**
	 * Computes layout sizes, car speed and lane positions before the splash screen
	 */
	public void initIntro() {
		// The logo top margin is an eighth of its height, a sixteenth at 224 px or less and a
		// thirty-second at 160 px or less, never under 1: a 120 px logo gives 15, or 7 on a 200 px
		// screen.
		bLoading = true;

		iLogoContentWidth = imgLogo.getWidth() + (sprCar.getWidth() << 1);
		iLogoWidth = imgMenuBtn.getWidth();
		iLogoHeight = imgLogo.getHeight();
		iLogoY = iLogoHeight >> 3;

		if (MainCanvas.HEIGHT <= 160) {
			iLogoY = iLogoHeight >> 5;
		} else if (MainCanvas.HEIGHT <= 224) {
			iLogoY = iLogoHeight >> 4;
		}

		if (iLogoY < 1)
			iLogoY = 1;

		iLogoActualY = -iLogoHeight;

		iBaseLabelHeight = imgMenuBtn.getHeight();

		final int iBtnWidth = imgMenuBtnLong.getWidth();
		final int x = (MainCanvas.WIDTH >> 1) - (iBtnWidth >> 1);
		// Both label rectangles use the long button width, centred; the upper one sits at the
		// logo's top margin and the centre one mid-screen.
		rectLabelUp = new Rectangle(x, iLogoY, iBtnWidth, iBaseLabelHeight);

		final int y = (MainCanvas.HEIGHT >> 1) - (iBaseLabelHeight >> 1);
		rectLabelCenter = new Rectangle(x, y, iBtnWidth, iBaseLabelHeight);

		int iLogoSpace = sprCar.getWidth();

		iTutorialWidth = imgTutorial.getWidth();
		iTutorialHeight = imgTutorial.getHeight() + iLogoSpace;

		/** Car Speed ********************************************************/

		final int[] POM_HEIGHT = { 1920, 1836, 1776, 1440, 1356, 1280, 1232, 1205, 1024, 960, 854, 800, 696, 640, 480, 400, 320, 0 };
		// The first height threshold not above HEIGHT picks the speed, and the final 0 matches any
		// screen: HEIGHT 800 gives 15; a 1920 px screen at least 1200 wide gives 40.
		final int[] POM_SPEED = { 39, 37, 36, 29, 27, 25, 24, 23, 19, 18, 16, 15, 14, 14, 11, 10, 9, 8 };

		for (int i = 0; i < POM_HEIGHT.length; ++i) {
			if (MainCanvas.HEIGHT >= POM_HEIGHT[i]) {
				iCarSpeed = POM_SPEED[i];

				if (i == 0 && MainCanvas.WIDTH >= 1200)
					++iCarSpeed;

				break;
			}
		}

		iCarSpeedIncrease = 0;
		iActualCarSpeed = 0;

		/** Paddings for play objects ****************************************/

		/** Horizontal padding between sprite and image area **/
		final int[] POM_SPACE_CAR_LEFT_RIGHT = { 1, 0, 0, 1, 0, 1, 1, 1, 1, 1 };
		// Padding tables are indexed by the car sprite heights listed in the switch below; any
		// other height uses the proportional fallback in its default branch.
		final int[] POM_SPACE_CAR_TOP = { 0, 0, 0, 0, 1, 1, 1, 1, 1, 1 };
		final int[] POM_SPACE_CAR_BOTTOM = { 18, 26, 28, 36, 42, 47, 56, 59, 83, 99 };
		final int[] POM_SPACE_STAR_LEFT_RIGHT = { 1, 1, 0, 1, 2, 2, 2, 3, 4, 4 };
		final int[] POM_SPACE_STAR_TOP = { 1, 1, 0, 1, 1, 2, 2, 2, 2, 2 };
		final int[] POM_SPACE_STAR_BOTTOM = { 5, 7, 8, 11, 10, 11, 12, 14, 20, 23 };
		final int[] POM_SPACE_BLOCK_LEFT_RIGHT = { 1, 0, 0, 0, 0, 0, 0, 0, 0, 1 };
		final int[] POM_SPACE_BLOCK_TOP = { 1, 1, 1, 2, 2, 2, 3, 3, 4, 5 };
		final int[] POM_SPACE_BLOCK_BOTTOM = { 18, 27, 27, 35, 40, 45, 53, 55, 79, 97 };

		int pomId = -1;

		switch (sprCar.getHeight()) {
			case 79:
				pomId = 0;
				break;
			case 116:
				pomId = 1;
				break;
			case 120:
				pomId = 2;
				break;
			case 158:
				pomId = 3;
				break;
			case 180:
				pomId = 4;
				break;
			case 201:
				pomId = 5;
				break;
			case 240:
				pomId = 6;
				break;
			case 256:
				pomId = 7;
				break;
			case 360:
				pomId = 8;
				break;
			case 428:
				pomId = 9;
				break;

			// Fallback scales bottom padding with image height and uses no side or top padding: a
			// 215 px car gives 2150/43 = 50.
			default:
				iSpaceCarLeftRight = 0;
				iSpaceCarTop = 0;
				iSpaceCarBottom = (sprCar.getHeight() * 10) / 43;

				iSpaceStarLeftRight = 0;
				iSpaceStarTop = 0;
				iSpaceStarBottom = (imgStar.getHeight() * 10) / 54;

				iSpaceBlockLeftRight = 0;
				iSpaceBlockTop = 0;
				iSpaceBlockBottom = (imgBlock.getHeight() * 10) / 17;

				break;
		}

		if (pomId != -1) {
			iSpaceCarLeftRight = POM_SPACE_CAR_LEFT_RIGHT[pomId];
			iSpaceCarTop = POM_SPACE_CAR_TOP[pomId];
			iSpaceCarBottom = POM_SPACE_CAR_BOTTOM[pomId];

			iSpaceStarLeftRight = POM_SPACE_STAR_LEFT_RIGHT[pomId];
			iSpaceStarTop = POM_SPACE_STAR_TOP[pomId];
			iSpaceStarBottom = POM_SPACE_STAR_BOTTOM[pomId];

			iSpaceBlockLeftRight = POM_SPACE_BLOCK_LEFT_RIGHT[pomId];
			iSpaceBlockTop = POM_SPACE_BLOCK_TOP[pomId];
			iSpaceBlockBottom = POM_SPACE_BLOCK_BOTTOM[pomId];
		}

		// Hitbox size is the sprite minus its paddings; points and steering use these sizes.
		iCarWidth = sprCar.getWidth() - (iSpaceCarLeftRight << 1);
		iCarHeight = sprCar.getHeight() - iSpaceCarTop - iSpaceCarBottom;

		// One more tile than fits the screen so no gap shows while scrolling: HEIGHT 800 with 300
		// px tiles gives 3 tiles and iBgHeight 900, and the second copy starts at -900, directly
		// above.
		iBgCount = (MainCanvas.HEIGHT / imgBg.getHeight()) + 1;
		iBgHeight = iBgCount * imgBg.getHeight();
		iBgShiftY0 = 0;
		iBgShiftY1 = -iBgHeight;

		// Distances of the outer and inner lanes from the screen centre for known road widths; the
		// default branch, as written, scales with the road image height.
		switch (imgBg.getWidth()) {
			case 240:
				iLaneShiftX[0] = 75;
				iLaneShiftX[1] = 32;
				break;
			case 320:
				iLaneShiftX[0] = 101;
				iLaneShiftX[1] = 43;
				break;
			case 360:
				iLaneShiftX[0] = 113;
				iLaneShiftX[1] = 48;
				break;
			case 480:
				iLaneShiftX[0] = 151;
				iLaneShiftX[1] = 65;
				break;
			case 540:
				iLaneShiftX[0] = 170;
				iLaneShiftX[1] = 73;
				break;
			case 600:
			case 640:
				iLaneShiftX[0] = 189;
				iLaneShiftX[1] = 81;
				break;
			case 720:
				iLaneShiftX[0] = 227;
				iLaneShiftX[1] = 98;
				break;
			case 768:
			case 800:
			case 900:
				iLaneShiftX[0] = 242;
				iLaneShiftX[1] = 104;
				break;
			case 1080:
				iLaneShiftX[0] = 340;
				iLaneShiftX[1] = 146;
				break;
			case 1200:
			case 1280:
				iLaneShiftX[0] = 403;
				iLaneShiftX[1] = 173;
				break;
			default:
				iLaneShiftX[0] = (imgBg.getHeight() * 75) / 100;
				iLaneShiftX[1] = (imgBg.getHeight() * 32) / 100;
				break;
		}

		// Lanes are symmetric about the centre: WIDTH 480 with a 480 px road gives 89, 175, 305
		// and 391.
		iLaneCenterX[0] = (MainCanvas.WIDTH >> 1) - iLaneShiftX[0];
		iLaneCenterX[1] = (MainCanvas.WIDTH >> 1) - iLaneShiftX[1];
		iLaneCenterX[2] = (MainCanvas.WIDTH >> 1) + iLaneShiftX[1];
		iLaneCenterX[3] = (MainCanvas.WIDTH >> 1) + iLaneShiftX[0];

		// Every sliding element starts hidden before the splash is shown.
		initControlsPosition();
		initLogoPosition();
		initLabelUpPosition();
		initScorePosition();
		nextScreen(SCREEN_INTRO, INTRO_INLOGIC);
		bLoading = false;
	}

	/**
	 * Builds the menu layout after the splash screen and opens the main menu
	 */
	public void init() {
		// Points and cars are initialised here too, so the menu can show the road before any game.
		bLoading = true;
		System.gc();

		if (Profile.bFirstTime) {
			Profile.bFirstTime = false;
			Profile.save();
		}

		initCars();
		initPoints();
		iScore = 0;
		iScoreShowed = 0;

		// Menu rows are centred in the space between the logo's bottom and the bottom button row:
		// logo at 15 and 120 tall, HEIGHT 800 and 80 px icons give centre 135 + 292 = 427; four 80
		// px rows with 10 px gaps span 350, starting at 252.
		int iCenterY = iLogoY + iLogoHeight + ((MainCanvas.HEIGHT - iLogoY - iLogoHeight - imgIconBtn.getHeight()) >> 1);
		int iSpaceY = imgMenuBtn.getHeight() >> 3;
		int iHeight = (imgMenuBtn.getHeight() + iSpaceY) * ID_MENU_ITEMS_TOTAL - iSpaceY;
		int iY = iCenterY - (iHeight >> 1);
		int iX;
		int iBtnWidth = imgMenuBtn.getWidth();

		// These language codes get the long button width for menu rows, which also makes
		// paintMainMenu pick the long image.
		if (Resources.langCode.compareTo("fr") == 0 || Resources.langCode.compareTo("it") == 0
				|| Resources.langCode.compareTo("es") == 0 || Resources.langCode.compareTo("pt") == 0) {
			iBtnWidth = imgMenuBtnLong.getWidth();
		}

		iX = (MainCanvas.WIDTH >> 1) - (iBtnWidth >> 1);

		rectMenuItems = new Rectangle[ID_MENU_ITEMS_TOTAL];

		for (int i = 0; i < ID_MENU_ITEMS_TOTAL; ++i) {
			rectMenuItems[i] = new Rectangle(iX, iY, iBtnWidth, imgMenuBtn.getHeight());
			iY += imgMenuBtn.getHeight() + iSpaceY;
		}

		// Pause rows share the menu's centre and x but span three rows.
		iHeight = (imgMenuBtn.getHeight() + iSpaceY) * (ID_PAUSE_ITEMS_TOTAL) - iSpaceY;
		iY = iCenterY - (iHeight >> 1);
		rectPauseItems = new Rectangle[ID_PAUSE_ITEMS_TOTAL];

		for (int i = 0; i < ID_PAUSE_ITEMS_TOTAL; ++i) {
			rectPauseItems[i] = new Rectangle(iX, iY, iBtnWidth, imgMenuBtn.getHeight());
			iY += imgMenuBtn.getHeight() + iSpaceY;
		}

		// The instructions dialog runs from below the upper label to above the bottom button row,
		// with quarter-label gaps, and is nudged further on screens 160 px or shorter.
		final int iInstructionsSpaceY = iBaseLabelHeight >> 2;
		iInstructionsY = iLogoY + rectLabelUp.height + iInstructionsSpaceY;
		iInstructionsHeight = MainCanvas.HEIGHT - iInstructionsY - imgIconBtn.getHeight() - iInstructionsSpaceY;

		if (MainCanvas.HEIGHT <= 160) {
			iInstructionsY += fontMain.getHeight() >> 2;
			iInstructionsHeight -= (fontMain.getHeight() >> 1);
		}

		// The text area leaves 2.25 icon heights for the arrows, which are placed directly above
		// and below it.
		iInstructionsContentHeight = iInstructionsHeight - (imgIconBtn.getHeight() << 1) - (imgIconBtn.getHeight() >> 2);
		iInstructionsContentY = iInstructionsY + (iInstructionsHeight >> 1) - (iInstructionsContentHeight >> 1);

		iInstructionsWidth = imgMenuBtnLong.getWidth();

		iX = (MainCanvas.WIDTH >> 1) - (imgIconBtn.getWidth() >> 1);
		iY = iInstructionsY + (iInstructionsHeight >> 1) - (iInstructionsContentHeight >> 1) - imgIconBtn.getHeight();
		rectArrow[0] = new Rectangle(iX, iY, imgIconBtn.getWidth(), imgIconBtn.getHeight());
		iY = iInstructionsY + (iInstructionsHeight >> 1) + (iInstructionsContentHeight >> 1);
		rectArrow[1] = new Rectangle(iX, iY, imgIconBtn.getWidth(), imgIconBtn.getHeight());

		rectDialog = new Rectangle((MainCanvas.WIDTH >> 1) - (iInstructionsWidth >> 1), iInstructionsY, iInstructionsWidth,
				iInstructionsHeight);

		// About and game-over heights are built from font and image heights and capped at the
		// instructions height so they fit the same area.
		iAboutContentHeight = imgInlogic.getHeight() + (fontMain.getHeight()) * 2 + fontMain.getHeight()
				- (fontMain.getHeight() >> 2);
		iAboutHeight = iAboutContentHeight + (fontMain.getHeight() << 1) + fontMain.getHeight();

		if (MainCanvas.HEIGHT <= 160) {
			iAboutHeight -= fontMain.getHeight();
		}

		if (iAboutHeight > iInstructionsHeight) {
			iAboutHeight = iInstructionsHeight;
		}

		iAboutWidth = imgTutorial.getWidth();

		iGameOverContentHeight = (fontMain.getHeight()) * 5 + (fontMain.getHeight() >> 1) + (sprNumber.getHeight() << 1);

		if (MainCanvas.HEIGHT >= 320) {
			iGameOverContentHeight += fontMain.getHeight();
		}

		iGameOverHeight = iGameOverContentHeight + (fontMain.getHeight() << 1) + fontMain.getHeight();

		if (iGameOverHeight > iInstructionsHeight) {
			iGameOverHeight = iInstructionsHeight;
		}

		iGameOverWidth = imgMenuBtnLong.getWidth();

		// Re-arms the tutorial for the first game after loading.
		bTutorial = true;
		iBestScore = Profile.iBestScore;
		nextScreen(SCREEN_MENU, MENU_MAIN);

		// Applies the stored sound setting to the menu labels before the menu shows.
		if (Profile.bMusic) {
			soundOn();
			MainCanvas.soundManager.Stop();
			MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1, false);
		} else {
			soundOff();
		}

		bLoading = false;
	}

	/**
	 * Loads texts for the chosen language; the menu label arrays follow the ID_MENU and ID_PAUSE
	 * order and show the sound state from Profile.bMusic.
	 */
	public void initTexts() {
		Resources.initLangDirs(getLangCode());

		Resources.loadText(Resources.TEXT_MAIN);

		iSelectedItem = ID_MENU_PLAY;

		sPlay = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_PLAY);
		sAbout = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_ABOUT);
		sInstructions = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_INSTRUCTIONS);
		sSoundOn = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_SOUND) + " "
				+ Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_ON);
		sSoundOff = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_SOUND) + " "
				+ Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_OFF);

		sPause = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_PAUSE);

		sQuitToMenu = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_QUIT_TO_MENU);

		sGameOver = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_GAME_OVER);
		sScore = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_SCORE);
		sBest = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_BEST);
		sRetryQ = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_RETRY_QUESTION);

		if (Profile.bMusic) {
			sMainMenuItems = new String[] { sPlay, sInstructions, sSoundOn, sAbout };
			sPauseMenuItems = new String[] { sSoundOn, sInstructions, sQuitToMenu };

		} else {
			sMainMenuItems = new String[] { sPlay, sInstructions, sSoundOff, sAbout };
			sPauseMenuItems = new String[] { sSoundOff, sInstructions, sQuitToMenu };
		}
	}

	/**
	 * Called at the end of each committed switch to lay out the text and rectDialog size the new
	 * state needs; line counts reset to 1 for states that prepare nothing.
	 */
	public void setTexts() {
		iTextLines = 1;
		iTextLines2 = 1;

		String s;
		int textMaxWidth;
		boolean bInstructions = false;

		switch (iScreen) {
			case SCREEN_MENU:
				switch (iSubScreen) {
					case MENU_INSTRUCTIONS:
						bInstructions = true;
						break;

					case MENU_ABOUT:
						// About text is the uppercase app name and, on a second line, the version
						// label and uppercase version, wrapped to the full screen width.
						s = X.singleton.getAppProperty("MIDlet-Name").toUpperCase()
								+ "\n" + Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_VERSION) + " "
								+ X.singleton.getAppProperty("MIDlet-Version").toUpperCase();

						prepText = new PreparedText(fontMain);
						prepText.prepareText(s, MainCanvas.WIDTH);

						rectDialog.width = iAboutWidth;
						rectDialog.x = (MainCanvas.WIDTH >> 1) - (rectDialog.width >> 1);
						rectDialog.height = iAboutHeight;
						rectDialog.y = (MainCanvas.HEIGHT >> 1) - (rectDialog.height >> 1);
						break;

					case MENU_QUIT:
						s = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_QUIT);
						setLabelCenter(s);
						break;
				}
				break;

			case SCREEN_GAME:
				switch (iSubScreen) {
					case GAME_MAIN:
						if (bTutorial) {
							// The tutorial question goes to the upper label; the game-over layout
							// below is then prepared as well, so it is ready even when GAME_MAIN
							// is entered.
							s = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_TUTORIAL_QUESTION);
							setLabelUp(s);
						}
						// falls through to the game over dialog setup

					case GAME_OVER:
						// Wrap width is 7/8 of the dialog, or 3/4 on screens at least 320 x 480: a
						// 400 px dialog wraps at 350 or 300.
						rectDialog.width = iGameOverWidth;
						rectDialog.x = (MainCanvas.WIDTH >> 1) - (rectDialog.width >> 1);
						rectDialog.height = iGameOverHeight;
						rectDialog.y = (MainCanvas.HEIGHT >> 1) - (rectDialog.height >> 1);

						textMaxWidth = rectDialog.width - (rectDialog.width >> 3);

						if (MainCanvas.WIDTH >= 320 && MainCanvas.HEIGHT >= 480) {
							textMaxWidth = rectDialog.width - (rectDialog.width >> 2);
						}

						prepText = new PreparedText(fontMain);
						prepText.prepareText(sRetryQ, textMaxWidth);

						iTextLines = prepText.getTextHeight() / fontMain.getHeight();
						break;

					case GAME_PAUSE_INSTRUCTIONS:
						bInstructions = true;
						break;

					case GAME_PAUSE_QUIT_TO_MENU:
						s = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_QUIT_TO_MENU_QUESTION);
						setLabelCenter(s);
						break;
				}
				break;
		}

		// bLoading hides the instructions text while it is rebuilt. The maximum scroll is the text
		// height minus the visible area, so 900 px of text in 500 px allows 400; text that fits
		// gives a value of zero or below, and neither scroll arrow shows.
		if (bInstructions) {
			bLoading = true;
			s = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_INSTRUCTIONS_TEXT) + "\n\n\n"
					+ Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_CONTROLS_TEXT_TOUCH);

			rectDialog.width = iInstructionsWidth;
			rectDialog.x = (MainCanvas.WIDTH >> 1) - (rectDialog.width >> 1);
			rectDialog.height = iInstructionsHeight;
			rectDialog.y = iInstructionsY;

			textMaxWidth = rectDialog.width - (rectDialog.width >> 3);

			if (MainCanvas.WIDTH >= 320 && MainCanvas.HEIGHT >= 480) {
				textMaxWidth = rectDialog.width - (rectDialog.width >> 2);
			}

			if (fontMainSmall != null) {
				prepText = new PreparedText(fontMainSmall);
				prepText.prepareText(s, textMaxWidth);
				iTextLines = prepText.getTextHeight() / fontMainSmall.getHeight();

			} else {
				prepText = new PreparedText(fontMain);
				prepText.prepareText(s, textMaxWidth);
				iTextLines = prepText.getTextHeight() / fontMain.getHeight();
			}

			iTextShiftY = 0;
			iInstructionsShiftY = 0;
			iInstructionsMaxShiftY = prepText.getTextHeight() - iInstructionsContentHeight;
			bDragInstructions = false;
			bLoading = false;
		}
	}

	/**
	 * The motor countdown starts here only when the tutorial was already dismissed; otherwise
	 * dismissing it starts the countdown.
	 */
	public void play() {
		initGame();

		partPoints.resetParticles();
		partSmoke.resetParticles();
		bGameOver = false;
		iScore = 0;
		iScoreShowed = 0;
		iGameOverStep = 0;
		iGameOverCounter = 0;
		iCarSpeedIncrease = 0;
		iActualCarSpeed = 0;
		nextScreen(SCREEN_GAME, GAME_MAIN);

		MainCanvas.soundManager.Stop();
		MainCanvas.soundManager.Play(Sounds.MUSIC_GAME, -1, false);

		if (!bTutorial) {
			iMotorSoundCounter = MOTOR_START_DELAY;
			SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SFX_MOTOR_START]);
		}
	}

	/**
	 * Ignored while a switch is pending. From the intro the switch commits at once; otherwise the
	 * buttons, label, score and usually the logo slide out, and updateNextScreen commits once they
	 * are gone. The logo is kept between screens that both show it, and a sound toggle skips every
	 * slide.
	 */
	public void nextScreen(int nextScreen, int nextSubScreen) {
		if (!bNextScreen) {
			bGamePaused = true;

			if (iScreen == SCREEN_INTRO && nextScreen == SCREEN_MENU) {
				initSelector();
			}

			if (bSound || iScreen == SCREEN_INTRO) {

			} else {
				setControlsOut();

				if (((iScreen == SCREEN_MENU && nextScreen == SCREEN_MENU) && ((iSubScreen == MENU_MAIN && nextSubScreen == MENU_QUIT)
						|| (iSubScreen == MENU_QUIT && nextSubScreen == MENU_MAIN)))
						|| ((iScreen == SCREEN_GAME && nextScreen == SCREEN_GAME) && ((iSubScreen == GAME_PAUSE && nextSubScreen == GAME_PAUSE_QUIT_TO_MENU)
								|| (iSubScreen == GAME_PAUSE_QUIT_TO_MENU && nextSubScreen == GAME_PAUSE)))
						|| (iScreen == SCREEN_GAME && nextScreen == SCREEN_MENU && iSubScreen == GAME_PAUSE_QUIT_TO_MENU
								&& nextSubScreen == MENU_MAIN)) {
					// logo zostane na obrazovke
				} else {
					setLogoOut();
				}

				setLabelUpOut();
				setScoreOut();
			}

			tempScreen = nextScreen;
			tempSubScreen = nextSubScreen;

			if (iScreen != SCREEN_INTRO) {
				bNextScreen = true;
			} else {
				nextScreen();
			}
		}
	}

	/**
	 * Used for menu choices: the chosen row blinks for 200 units before anything slides. A sound
	 * toggle applies at once and keeps the current screen; other choices start the same slide-outs
	 * as nextScreen.
	 */
	public void newNextScreen(int nextScreen, int nextSubScreen, boolean bSetPlay, boolean bSetSound) {
		if (!bShowSelector && !bNextScreen) {
			bGamePaused = true;
			bNextScreen = true;
			bShowSelector = true;
			iShowSelectorCounter = 200;
			tempScreen = nextScreen;
			tempSubScreen = nextSubScreen;
			bPlay = bSetPlay;
			bSound = bSetSound;

			if (bSetSound) {
				changeSound();
			} else {
				if (iScreen != SCREEN_INTRO) {
					setControlsOut();

					if (((iScreen == SCREEN_MENU && nextScreen == SCREEN_MENU) && ((iSubScreen == MENU_MAIN && nextSubScreen == MENU_QUIT)
							|| (iSubScreen == MENU_QUIT && nextSubScreen == MENU_MAIN)))
							|| ((iScreen == SCREEN_GAME && nextScreen == SCREEN_GAME) && ((iSubScreen == GAME_PAUSE && nextSubScreen == GAME_PAUSE_QUIT_TO_MENU)
									|| (iSubScreen == GAME_PAUSE_QUIT_TO_MENU && nextSubScreen == GAME_PAUSE)))
							|| (iScreen == SCREEN_GAME && nextScreen == SCREEN_MENU && iSubScreen == GAME_PAUSE_QUIT_TO_MENU
									&& nextSubScreen == MENU_MAIN)) {
						// logo zostane na obrazovke
					} else {
						setLogoOut();
					}

					setLabelUpOut();
					setScoreOut();
				}
			}
		}
	}

	/**
	 * While the blink runs it only counts down. Afterwards, once no slide-out is running, a
	 * pending play starts a game, a sound toggle just ends, and anything else commits the stored
	 * target.
	 */
	public void updateNextScreen(long lTick) {
		if (bShowSelector) {
			if (iShowSelectorCounter > 0) {
				iShowSelectorCounter -= lTick;
			} else {
				iShowSelectorCounter = 0;
				bShowSelector = false;
			}
		} else {
			if (bNextScreen && !(bControlLeftScrollOut || bControlRightScrollOut) && !bLogoScrollOut && !bLabelUpScrollOut
					&& !bScoreScrollOut) {

				bNextScreen = false;
				if (bPlay) {
					bPlay = false;
					play();
				} else if (bSound) {
					bSound = false;
				} else {
					nextScreen();
				}
			}
		}
	}

	/**
	 * Commits the stored target, sets the reveal count for the new state, records and saves a new
	 * best score when entering game over, and then lays out texts for the new state.
	 */
	public void nextScreen() {
		System.gc();

		iScreen = tempScreen;
		iSubScreen = tempSubScreen;

		switch (iScreen) {
			case SCREEN_INTRO:
				initShowedItems(1);

				switch (iSubScreen) {
					case INTRO_INIT_GRAPHICS:
						break;

					case INTRO_INIT:
						break;

					case INTRO_INLOGIC:
						delay = DELAY_TIME;
						break;
				}
				break;

			case SCREEN_MENU:
				switch (iSubScreen) {
					case MENU_MAIN:
						initShowedItems(ID_MENU_ITEMS_TOTAL);
						break;

					default:
						initShowedItems(1);
						break;
				}
				break;

			case SCREEN_GAME:
				switch (iSubScreen) {
					case GAME_MAIN:
						initShowedItems(1);

						if (bTutorial) {
							iPressedX1 = 0;
							iPressedX2 = 0;
						}

						bGamePaused = false;
						break;

					case GAME_OVER:
						initShowedItems(5);

						if (iScore > Profile.iBestScore)
							Profile.iBestScore = iScore;

						Profile.save();
						break;

					case GAME_PAUSE:
						initShowedItems(ID_PAUSE_ITEMS_TOTAL);
						break;

					default:
						initShowedItems(1);
						break;
				}
				break;
		}

		setTexts();
	}

	/**
	 * Places both corner buttons fully off screen with no animation running.
	 */
	public void initControlsPosition() {
		iShiftControlLeftX = imgIconBtn.getWidth();
		iShiftControlRightX = imgIconBtn.getWidth();

		bControlLeftScrollIn = false;
		bControlLeftScrollOut = false;

		bControlRightScrollIn = false;
		bControlRightScrollOut = false;
	}

	/**
	 * Slide-out is started only for a button that is at least partly visible; a hidden one just
	 * stops sliding in.
	 */
	public void setControlsOut() {
		bControlLeftScrollIn = false;
		bControlRightScrollIn = false;

		if (iShiftControlLeftX != imgIconBtn.getWidth()) {
			bControlLeftScrollOut = true;
		} else {
			bControlLeftScrollOut = false;
		}

		if (iShiftControlRightX != imgIconBtn.getWidth()) {
			bControlRightScrollOut = true;
		} else {
			bControlRightScrollOut = false;
		}
	}

	/**
	 * Buttons slide out at 1.5 times iCarSpeed and in at iCarSpeed (22 and 15 px per tick at speed
	 * 15). Slide-in waits while a switch is pending or the game-over reveal has not reached stage
	 * 5.
	 */
	public void updateControlsPosition() {
		if (imgIconBtn != null) {
			if (bControlLeftScrollOut || bControlRightScrollOut) {
				if (iShiftControlLeftX != imgIconBtn.getWidth()) {
					iShiftControlLeftX += iCarSpeed + (iCarSpeed >> 1);

					if (iShiftControlLeftX >= imgIconBtn.getWidth()) {
						iShiftControlLeftX = imgIconBtn.getWidth();
					}
				} else {
					bControlLeftScrollOut = false;
					bControlLeftScrollIn = false;
				}

				if (iShiftControlRightX != imgIconBtn.getWidth()) {
					iShiftControlRightX += iCarSpeed + (iCarSpeed >> 1);

					if (iShiftControlRightX >= imgIconBtn.getWidth()) {
						iShiftControlRightX = imgIconBtn.getWidth();
					}
				} else {
					bControlRightScrollOut = false;
					bControlRightScrollIn = false;
				}
			} else if (bControlLeftScrollIn || bControlRightScrollIn) {
				if (bNextScreen || (iScreen == SCREEN_GAME && iSubScreen == GAME_OVER && iGameOverStep < 5)) {
				} else {
					if (bControlLeftScrollIn) {
						if (iShiftControlLeftX != 0) {
							iShiftControlLeftX -= iCarSpeed;

							if (iShiftControlLeftX <= 0) {
								iShiftControlLeftX = 0;
							}
						}
					}

					if (bControlRightScrollIn) {
						if (iShiftControlRightX != 0) {
							iShiftControlRightX -= iCarSpeed;

							if (iShiftControlRightX <= 0) {
								iShiftControlRightX = 0;
							}
						}
					}
				}
			}
		} else {
			if (bControlRightScrollOut)
				bControlRightScrollOut = false;

			if (bControlRightScrollIn)
				bControlRightScrollIn = false;
		}
	}

	/**
	 * The panel rests at half its height from the top, plus an eighth more on portrait screens: an
	 * 80 px panel on a portrait screen rests at 20 + 10 + 20 = 50. It starts hidden above the
	 * screen.
	 */
	public void initScorePosition() {
		iScoreY = imgScoreDialog.getHeight() >> 2;

		if (MainCanvas.HEIGHT > MainCanvas.WIDTH) {
			iScoreY += imgScoreDialog.getHeight() >> 3;
		}

		iScoreY += imgScoreDialog.getHeight() >> 2;

		iScoreActualY = -imgScoreDialog.getHeight();
		bScoreScrollIn = false;
		bScoreScrollOut = false;
	}

	/**
	 * Starts the slide-out only if the panel is not already fully hidden.
	 */
	public void setScoreOut() {
		bScoreScrollIn = false;

		if (iScoreActualY != -imgScoreDialog.getHeight()) {
			bScoreScrollOut = true;
		} else {
			bScoreScrollOut = false;
		}
	}

	/**
	 * Slides out at 1.5 times iCarSpeed and in at three quarters of it (12 px at speed 15);
	 * slide-in waits while a switch is pending.
	 */
	public void updateScorePosition() {
		if (imgScoreDialog != null) {
			if (bScoreScrollOut) {
				if (iScoreActualY != -imgScoreDialog.getHeight()) {
					iScoreActualY -= (iCarSpeed + (iCarSpeed >> 1));

					if (iScoreActualY <= -imgScoreDialog.getHeight()) {
						iScoreActualY = -imgScoreDialog.getHeight();
					}
				} else {
					bScoreScrollOut = false;
					bScoreScrollIn = false;
				}
			} else {
				if (bScoreScrollIn) {
					if (bNextScreen) {
					} else {
						if (iScoreActualY != iScoreY) {
							iScoreActualY += (iCarSpeed - (iCarSpeed >> 2));

							if (iScoreActualY >= iScoreY) {
								iScoreActualY = iScoreY;
							}
						} else {
							bScoreScrollIn = false;
						}
					}
				}
			}
		} else {
			if (bScoreScrollIn)
				bScoreScrollIn = false;

			if (bScoreScrollOut)
				bScoreScrollOut = false;
		}
	}

	/**
	 * Hides the upper label just above the screen with no animation running.
	 */
	public void initLabelUpPosition() {
		rectLabelUp.y = -rectLabelUp.height;
		bLabelUpScrollIn = false;
		bLabelUpScrollOut = false;
	}

	/**
	 * Starts the slide-out only if the label is not already fully hidden.
	 */
	public void setLabelUpOut() {
		bLabelUpScrollIn = false;

		if (rectLabelUp.y != -rectLabelUp.height) {
			bLabelUpScrollOut = true;
		} else {
			bLabelUpScrollOut = false;
		}
	}

	/**
	 * The label slides to iLogoY at iCarSpeed and out at 1.5 times that; slide-in waits while a
	 * switch is pending.
	 */
	public void updateLabelUpPosition() {

		if (rectLabelUp != null) {
			if (bLabelUpScrollOut) {
				if (rectLabelUp.y != -rectLabelUp.height) {
					rectLabelUp.y -= (iCarSpeed + (iCarSpeed >> 1));

					if (rectLabelUp.y <= -rectLabelUp.height) {
						rectLabelUp.y = -rectLabelUp.height;
					}
				} else {
					bLabelUpScrollOut = false;
					bLabelUpScrollIn = false;
				}
			} else {
				if (bLabelUpScrollIn) {
					if (bNextScreen) {
					} else {
						if (rectLabelUp.y != iLogoY) {
							rectLabelUp.y += iCarSpeed;

							if (rectLabelUp.y >= iLogoY) {
								rectLabelUp.y = iLogoY;
							}
						} else {
							bLabelUpScrollIn = false;
						}
					}
				}
			}
		} else {

			if (bLabelUpScrollOut)
				bLabelUpScrollOut = false;

			if (bLabelUpScrollIn)
				bLabelUpScrollIn = false;
		}
	}

	/**
	 * Hides the logo just above the screen with no animation running.
	 */
	public void initLogoPosition() {
		iLogoActualY = -iLogoHeight;
		bLogoScrollOut = false;
		bLogoScrollIn = false;
	}

	/**
	 * Starts the slide-out only if the logo is not already fully hidden.
	 */
	public void setLogoOut() {
		bLogoScrollIn = false;

		if (iLogoActualY != -iLogoHeight) {
			bLogoScrollOut = true;
		} else {
			bLogoScrollOut = false;
		}
	}

	/**
	 * The logo moves faster than the other elements: out at three times iCarSpeed and in at twice
	 * it, clamped at both ends.
	 */
	public void updateLogoPosition() {
		if (bLogoScrollOut) {
			if (iLogoActualY != -iLogoHeight) {
				iLogoActualY -= (iCarSpeed << 1) + (iCarSpeed);

				if (iLogoActualY <= -iLogoHeight) {
					iLogoActualY = -iLogoHeight;
				}
			} else {
				bLogoScrollOut = false;
				bLogoScrollIn = false;
			}
		} else {
			if (bLogoScrollIn) {
				if (bNextScreen) {
				} else {
					if (iLogoActualY != iLogoY) {
						iLogoActualY += (iCarSpeed << 1);

						if (iLogoActualY >= iLogoY) {
							iLogoActualY = iLogoY;
						}
					} else {
						bLogoScrollIn = false;
					}
				}
			}
		}
	}

	/**
	 * Restarts the staged reveal with nothing shown.
	 */
	public void initShowedItems(int iMaxItems) {
		iShowedItemsCounter = 0;
		iShowedItems = -1;
		iMaxShowedItems = iMaxItems;
	}

	/**
	 * Reveal waits for transitions and slide-ins to finish, then shows one more item each 20 units
	 * on the intro or 50 elsewhere. Since it starts at -1, a 4-row menu needs five steps, 250
	 * units, to reach the maximum.
	 */
	public void updateShowedItems(long lTick) {
		if (bNextScreen || bLogoScrollIn || bLabelUpScrollIn || bScoreScrollIn) {
		} else {
			if (iShowedItems < iMaxShowedItems) {
				iShowedItemsCounter += lTick;

				final int i;
				if (iScreen == SCREEN_INTRO) {
					i = 20;
				} else {
					i = 50;
				}

				if (iShowedItemsCounter >= i) {
					iShowedItemsCounter -= i;
					++iShowedItems;

					if (iShowedItems > iMaxShowedItems)
						iShowedItems = iMaxShowedItems;
				}
			}
		}
	}

	/**
	 * Step is WIDTH/120, at least 1: 480 px gives 4, and the arrows start at -4.
	 */
	public void initSelector() {
		iSelectorStep = MainCanvas.WIDTH / 120;

		if (iSelectorStep < 1) {
			iSelectorStep = 1;
		}

		iSelectorDirection = 1;
		iSelectorX = -iSelectorStep;
	}

	/**
	 * With step 4 the offset runs -4, 0, 4, holds a tick while turning, then 0, -4, holds again,
	 * and so on; it moves only while a choice blinks.
	 */
	public void updateSelector() {
		if (bShowSelector) {
			if (iSelectorDirection > 0) {
				if (iSelectorX < iSelectorStep) {
					iSelectorX += iSelectorStep;
				} else {
					iSelectorDirection = -1;
				}
			} else {
				if (iSelectorX > -iSelectorStep) {
					iSelectorX -= iSelectorStep;
				} else {
					iSelectorDirection = 1;
				}
			}
		}
	}

	/**
	 * Wraps the text to 7/8 of the label width and grows the label by one font height per extra
	 * line: three lines in a 30 px font on an 80 px base give 140.
	 */
	public void setLabelCenter(String s) {
		rectLabelCenter.height = iBaseLabelHeight;
		int textMaxWidth = rectLabelCenter.width - (rectLabelCenter.width >> 3);
		prepText = new PreparedText(fontMain);
		prepText.prepareText(s, textMaxWidth);

		iTextLines = prepText.getTextHeight() / fontMain.getHeight();

		if (iTextLines > 1) {
			rectLabelCenter.height += (iTextLines - 1) * fontMain.getHeight();
		}
	}

	/**
	 * Wraps into prepText2 at 7/8 of the label width and grows the label height by one font height
	 * per extra line.
	 */
	public void setLabelUp(String s) {
		rectLabelUp.height = iBaseLabelHeight;
		int textMaxWidth = rectLabelUp.width - (rectLabelUp.width >> 3);

		if (prepText2 == null) {
			prepText2 = new PreparedText(fontMain);
		}

		prepText2.prepareText(s, textMaxWidth);

		iTextLines2 = prepText2.getTextHeight() / fontMain.getHeight();

		if (iTextLines2 > 1) {
			rectLabelUp.height += (iTextLines2 - 1) * fontMain.getHeight();
		}
	}

	/** Game functions **********************************************************/
	public void initCars() {
		// Cars start in lanes 0 and 3 below the screen and drive up to iCarY, which leaves room
		// under them for the taller of the star and block images.
		iCarSite[0] = 0;
		iCarSite[1] = 1;
		iCarY = MainCanvas.HEIGHT - sprCar.getHeight()
				- (imgStar.getHeight() > imgBlock.getHeight() ? imgStar.getHeight() : imgBlock.getHeight());
		iCarPositionX[0] = iLaneCenterX[iCarSite[0]] - (iCarWidth >> 1);
		iCarPositionX[1] = iLaneCenterX[iCarSite[1] + 2] - (iCarWidth >> 1);

		rectCar[0] = new Rectangle(iCarPositionX[0], MainCanvas.HEIGHT + iSpaceCarTop, iCarWidth, iCarHeight);
		rectCar[1] = new Rectangle(iCarPositionX[1], MainCanvas.HEIGHT + iSpaceCarTop, iCarWidth, iCarHeight);
	}

	/**
	 * Spacing unit is the car sprite height plus an eighth (135 for a 120 px car). The first slot
	 * on each side starts iPointShiftY times (getRandomUInt(2) + 1) above the top, and each later
	 * slot iPointShiftY times (getRandomUInt(4) + 2) above the one before.
	 */
	public void initPoints() {
		iBaseLeftPointY = 0;
		iBaseRightPointY = 0;
		iPointShiftY = sprCar.getHeight() + (sprCar.getHeight() >> 3);

		for (int i = 0; i < MAX_POINTS; ++i) {
			if (i == 0) {
				iBaseLeftPointY = -iPointShiftY * (RandomNum.getRandomUInt(2) + 1);
				iBaseRightPointY = -iPointShiftY * (RandomNum.getRandomUInt(2) + 1);
			} else {
				iBaseLeftPointY -= iPointShiftY * (RandomNum.getRandomUInt(4) + 2);
				iBaseRightPointY -= iPointShiftY * (RandomNum.getRandomUInt(4) + 2);
			}

			iLeftPointType[i] = RandomNum.getRandomUInt(2);

			int iX, iW, iH;

			if (iLeftPointType[i] == ID_TYPE_STAR) {
				iX = iLaneCenterX[RandomNum.getRandomUInt(2)] - (imgStar.getWidth() >> 1) + iSpaceStarLeftRight;
				iW = imgStar.getWidth() - (iSpaceStarLeftRight << 1);
				iH = imgStar.getHeight() - iSpaceStarTop - iSpaceStarBottom;
			} else {
				iX = iLaneCenterX[RandomNum.getRandomUInt(2)] - (imgBlock.getWidth() >> 1) + iSpaceBlockLeftRight;
				iW = imgBlock.getWidth() - (iSpaceBlockLeftRight << 1);
				iH = imgBlock.getHeight() - iSpaceBlockTop - iSpaceBlockBottom;
			}

			rectPointLeft[i] = new Rectangle(iX, iBaseLeftPointY, iW, iH);

			iRightPointType[i] = RandomNum.getRandomUInt(2);

			if (iRightPointType[i] == ID_TYPE_STAR) {
				iX = iLaneCenterX[RandomNum.getRandomUInt(2) + 2] - (imgStar.getWidth() >> 1) + iSpaceStarLeftRight;
				iW = imgStar.getWidth() - (iSpaceStarLeftRight << 1);
				iH = imgStar.getHeight() - iSpaceStarTop - iSpaceStarBottom;
			} else {
				iX = iLaneCenterX[RandomNum.getRandomUInt(2) + 2] - (imgBlock.getWidth() >> 1) + iSpaceBlockLeftRight;
				iW = imgBlock.getWidth() - (iSpaceBlockLeftRight << 1);
				iH = imgBlock.getHeight() - iSpaceBlockTop - iSpaceBlockBottom;
			}

			rectPointRight[i] = new Rectangle(iX, iBaseRightPointY, iW, iH);
		}
	}

	/**
	 * Clears both blinking slots and timers so a new game starts with every point visible.
	 */
	public void initBlinkingPoint() {
		bBlinkingPoint = false;
		bShowPoint = true;

		iBlinkingPointLeftId = -1;
		iBlinkingPointRightId = -1;
		iBlinkingPointCounter = 0;
		iBlinkingGameOverCounter = 0;
	}

	/**
	 * Both sides can be marked if both cars fail in the same pass; either way the blink and
	 * game-over timers restart.
	 */
	public void setBlinkingPoint(int iSite, int iId) {
		if (iSite == 0) {
			iBlinkingPointLeftId = iId;
		} else if (iSite == 1) {
			iBlinkingPointRightId = iId;
		}

		iBlinkingPointCounter = 0;
		iBlinkingGameOverCounter = 0;
		bBlinkingPoint = true;
		bShowPoint = true;
	}

	/**
	 * Type 0 (collect) emits 30 short-lived star-coloured particles, type 1 (missed star) 120
	 * star-coloured and type 2 (crash) 120 block-coloured. Random colour indices past the table
	 * fall back to entry 0. Vertical velocity is the current road speed so the burst travels with
	 * the road.
	 */
	public void createParticlesPoint(int type, int side, int pointId) {
		int iX, iY;
		int iVelX, iVelY, iAccX, iAccY, iSize, iColor, iLife;
		int iSpeed;
		int iBaseSize;
		int iMaxSize;
		int iCount;
		int iBaseLife, iMaxLife;

		iX = (side == 0 ? rectPointLeft[pointId].getCenterX() : rectPointRight[pointId].getCenterX());
		iY = (side == 0 ? rectPointLeft[pointId].getCenterY() : rectPointRight[pointId].getCenterY());
		// Spread scales with half the base speed, at least 1: iCarSpeed 15 gives 7.
		iSpeed = (iCarSpeed >> 1);

		if (iSpeed < 1) {
			iSpeed = 1;
		}

		iBaseSize = 1;
		iMaxSize = iCarWidth >> 3;

		if (iMaxSize < 2) {
			iMaxSize = 2;
		}

		iCount = (type == 0 ? 30 : 120);
		iBaseLife = 3;
		iMaxLife = 3;

		int pom, pom1;

		for (int i = 0; i < iCount; ++i) {
			if (type == 2) {
				pom1 = RandomNum.getRandomUInt(6);

				if (pom1 > BLOCK_COLOR.length - 1) {
					iColor = BLOCK_COLOR[0];
				} else {
					iColor = BLOCK_COLOR[pom1];
				}
			} else {
				pom = RandomNum.getRandomUInt(6);

				if (pom > STAR_COLOR.length - 1) {
					iColor = STAR_COLOR[0];
				} else {
					iColor = STAR_COLOR[pom];
				}
			}

			if (type == 0) {
				iLife = iBaseLife + RandomNum.getRandomUInt(iMaxLife);
				iAccX = RandomNum.getRandomInt(11) * iSpeed / 10;
				iAccY = RandomNum.getRandomInt(11) * iSpeed / 10;
			} else {
				iLife = RandomNum.getRandomUInt(6) + 6;
				pom = RandomNum.getRandomInt(26);
				iAccX = pom * iSpeed / 10;

				if (pom > 15 || pom < -15) {
					iAccY = RandomNum.getRandomInt(21) * iSpeed / 10;
				} else {
					iAccY = RandomNum.getRandomInt(26) * iSpeed / 10;
				}
			}

			iSize = iBaseSize + RandomNum.getRandomUInt(type == 0 ? (iMaxSize >> 1) + 1 : iMaxSize);
			iVelX = 0;
			iVelY = (iCarSpeed + iCarSpeedIncrease);

			partPoints.createParticle2(iX, iY, iVelX, iVelY, iAccX, iAccY, iSize, iColor, iLife);
		}
	}

	/**
	 * Emits smoke for both cars; callers pass the running speed with dense smoke, or 0 with sparse
	 * smoke while a point blinks.
	 */
	public void createSmoke(int iSpeed, boolean bLotOfSmoke) {
		for (int i = 0; i < 2; ++i) {
			createParticlesCar(i, iSpeed, bLotOfSmoke);
		}
	}

	/**
	 * Emits from the hitbox's bottom centre, moved up by about the speed while moving. The
	 * position jitter accumulates across the loop, so each puff drifts further from the first. A
	 * getRandomInt(5) result of 0 gives a white puff; otherwise it is red for the left car, blue
	 * for the right.
	 */
	public void createParticlesCar(int side, int iSpeed, boolean bLotOfSmoke) {
		int iX, iY;
		int iVelX, iVelY, iAccX, iAccY, iSize, iColor, iLife;
		int iStartPositionShift;
		int iBaseSize;
		int iMaxSize;
		int iCount;
		int iBaseLife, iMaxLife;

		iX = (side == 0 ? rectCar[0].getCenterX() : rectCar[1].getCenterX());
		iY = (side == 0 ? rectCar[0].getBottom() : rectCar[1].getBottom());
		iBaseSize = 1;
		iMaxSize = iCarWidth >> 3;

		if (iMaxSize < 2) {
			iMaxSize = 2;
		}

		iCount = (bLotOfSmoke ? 5 : 2);
		iBaseLife = 20;
		iMaxLife = 10;
		iVelX = 0;
		iVelY = (iSpeed >> 1);

		if (iSpeed > 0) {
			iY -= iVelY << 1;
		}

		iAccX = 0;
		iAccY = iActualCarSpeed >> 3;

		if (iAccY < 1) {
			iAccY = 1;
		}

		iStartPositionShift = iCarWidth >> 3;

		if (iStartPositionShift < 2) {
			iStartPositionShift = 2;
		}

		for (int i = 0; i < iCount; ++i) {
			iX += RandomNum.getRandomInt(iStartPositionShift);
			iY += RandomNum.getRandomUInt(iStartPositionShift << 1);
			iLife = iBaseLife + RandomNum.getRandomUInt(iMaxLife);
			iSize = iBaseSize + RandomNum.getRandomUInt(iMaxSize);

			if (RandomNum.getRandomInt(5) == 0) {
				iColor = 0xffffff;
			} else {
				if (side == 0) {
					int pom = RandomNum.getRandomUInt(RED_COLOR.length);
					iColor = RED_COLOR[pom];
				} else {
					int pom = RandomNum.getRandomUInt(BLUE_COLOR.length);
					iColor = BLUE_COLOR[pom];
				}
			}

			partSmoke.createParticle2(iX, iY, iVelX, iVelY, iAccX, iAccY, iSize, iColor, iLife);
		}
	}
}
