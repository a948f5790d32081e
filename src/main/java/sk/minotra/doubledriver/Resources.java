/*
 * Loads and caches the game's images, sprite sheets, bitmap fonts and text bundles in static
 * arrays indexed by the IMG_, SPR_, GFONT_ and TEXT_ constants. initGraphicsDirs must run before
 * any graphics load, because every image path is built from baseDir or displayDir, which stay "/"
 * until then; likewise initLangDirs sets the folder that loadText reads from. Each load method
 * fills its slot only when it is empty, and a failed load leaves null so a later call tries again.
 * The free methods and freeAllResources clear slots so they can be reloaded later.
 */
package sk.minotra.doubledriver;

import inlogic.android.app.InlogicMidletActivity;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.doubledriver.graphics.GFont;
import sk.minotra.doubledriver.text.ResourceBundle;

public class Resources
{
	// Graphics dirs
	private static String baseDir = "/";
	/**
	 * Folder for the background image only, built from the exact screen size instead of the size
	 * buckets used for baseDir.
	 */
	private static String displayDir = "/";
	
	// Images
	public static final int TOTAL_IMGS = 13;
	public static final int IMG_ROTATE = 0;
	public static final int IMG_INLOGIC = 2;
	public static final int IMG_LOGO = 3;
	public static final int IMG_BG = 4;
	public static final int IMG_MENU_BTN = 5;
	public static final int IMG_MENU_BTN_LONG = 6;
	public static final int IMG_ICON_BTN = 7;
	public static final int IMG_TUTORIAL = 8;
	public static final int IMG_SCORE_DIALOG = 9;
	public static final int IMG_SHADOW = 10;
	public static final int IMG_STAR = 11;
	public static final int IMG_BLOCK = 12;
	
	/**
	 * Slots are addressed by the IMG_ constants; the highest, IMG_BLOCK = 12, is the last index
	 * that fits in TOTAL_IMGS = 13.
	 */
	public static Image resImgs[] = new Image[TOTAL_IMGS];
	
	// Sprites
	public static final int TOTAL_SPRS = 8;
	public static final int SPR_MENU_BTN_SELECTOR = 1;
	public static final int SPR_ICON = 2;
	public static final int SPR_DIALOG = 3;
	public static final int SPR_DIALOG_LONG = 4;
	public static final int SPR_CAR = 5;
	public static final int SPR_NUMBER = 6;
	public static final int SPR_TUTORIAL_ICON = 7;
	
	/**
	 * Addressed by the SPR_ constants, which run 1 to 7 inside an array of TOTAL_SPRS = 8.
	 */
	public static Sprite resSprs[] = new Sprite[TOTAL_SPRS];
	
	// GFonts
	public static final int TOTAL_GFONTS = 3;
	public static final int GFONT_MAIN = 0;
	public static final int GFONT_MAIN_SMALL = 1;
	public static final int GFONT_NUMBERS = 2;
	
	/**
	 * Reset to false by initLangDirs; nothing else in this class reads or sets it.
	 */
	public static boolean sysFont = false;
	public static GFont resGFonts[] = new GFont[TOTAL_GFONTS];

	// Texts
	public static final int TOTAL_TEXTS = 1;
	/**
	 * TEXT_MAIN is the only value used here as an index into resTexts, whose size is TOTAL_TEXTS =
	 * 1; the other TEXT_MAIN_ numbers are not used as array indices in this class.
	 */
	public static final int TEXT_MAIN = 0;
	public static final int TEXT_MAIN_YES = 3;
	public static final int TEXT_MAIN_NO = 4;
	public static final int TEXT_MAIN_MENU = 5;
	public static final int TEXT_MAIN_BACK = 6;
	public static final int TEXT_MAIN_PLAY = 7;
	public static final int TEXT_MAIN_INSTRUCTIONS = 8;
	public static final int TEXT_MAIN_SOUND = 9;
	public static final int TEXT_MAIN_ABOUT = 10;
	public static final int TEXT_MAIN_MORE_GAMES = 11;
	public static final int TEXT_MAIN_QUIT = 12;
	public static final int TEXT_MAIN_QUIT_TO_MENU = 13;
	public static final int TEXT_MAIN_QUIT_TO_MENU_QUESTION = 14;
	public static final int TEXT_MAIN_ON = 15;
	public static final int TEXT_MAIN_OFF = 16;
	public static final int TEXT_MAIN_VERSION = 17;
	public static final int TEXT_MAIN_EXIT_APP_QUESTION = 18;
	public static final int TEXT_MAIN_CONTINUE = 19;
	public static final int TEXT_MAIN_PAUSE = 20;
	public static final int TEXT_MAIN_GAME_OVER = 21;
	public static final int TEXT_MAIN_SCORE = 22;
	public static final int TEXT_MAIN_BEST = 23;
	public static final int TEXT_MAIN_RETRY_QUESTION = 24;
	public static final int TEXT_MAIN_TUTORIAL_QUESTION = 25;
	public static final int TEXT_MAIN_INSTRUCTIONS_TEXT = 26;
	public static final int TEXT_MAIN_CONTROLS_TEXT_TOUCH = 27;
	public static final int TEXT_MAIN_CONTROLS_TEXT_KEYBOARD = 28;
	public static final int TEXT_MAIN_ENABLE_MUSIC_QUESTION = 2;
	
	private static String langDir = "/";
	public static ResourceBundle resTexts[] = new ResourceBundle[TOTAL_TEXTS];
	/**
	 * Stays empty until initLangDirs is called.
	 */
	public static String langCode = "";
	
	
	//*********************************************************** Graphics ***********************************************************
	public static void initGraphicsDirs(int w, int h) {
		// Picks the first bucket whose limits fit, mostly by height: 480x800 passes neither h <=
		// 400 nor h <= 480, fails w <= 360, then matches h <= 854 and gets "/480x800/"; 360x640
		// matches the third test; anything taller than 1440 falls through to "/1080x1920/".
		if (h <= 400) { baseDir = "/240x320/"; } else
		if (h <= 480) { baseDir = "/320x480/"; } else
		if (w <= 360 && h <= 640) { baseDir = "/360x640/"; } else
		if (h <= 854) { baseDir = "/480x800/"; } else
		if (h <= 960) { baseDir = "/540x960/"; } else
		if (h <= 1024) { baseDir = "/600x1024/"; } else
		if (h <= 1280) { baseDir = "/720x1280/"; } else
		if (h <= 1440) { baseDir = "/768x1366/"; } else
		{ baseDir = "/1080x1920/"; }
		
		// Background dir matches the exact screen size; known odd sizes map to the nearest available set
		displayDir = "/" + InlogicMidletActivity.DEFAULT_ACTIVITY.getScreenWidth() + "x" +
				InlogicMidletActivity.DEFAULT_ACTIVITY.getScreenHeight() + "/";
		
		// These overrides test the parameters w and h, while the default displayDir above comes
		// from the activity's own screen size, so they only take effect when the two agree.
		if (w == 720 && h == 1232) {
			displayDir = "/720x1280/";
		} else
		if ((w == 800 && h == 1205) || (w == 800 && h == 1232) || (w == 768 && h == 1280)) {
			displayDir = "/800x1280/";
		} else
		if (w == 900 && h == 1356) {
			displayDir = "/900x1440/";
		} else
		if (w == 1080 && (h == 1776 || h == 1848)) {
			displayDir = "/1080x1920/";
		} else
		if (w == 1280 && h == 1836) {
			displayDir = "/1280x1920/";
		}
	}
	
	
	/**
	 * Prints each path before loading it and prints "null" on failure; every Throwable is
	 * swallowed, so callers must check the result for null.
	 */
	public static Image createImage(String path) {
		Image img = null;
		try {
			System.out.println(path);
			img = Image.createImage(path);
		} catch (Throwable t) {
		}
		if (img == null) {	System.out.println("null");	}
		return img;
	}
	
	public static Sprite createSprite(Image img, int slicesX, int slicesY) {
		Sprite spr = null;
		try {
			// Frame size is the image size divided by the slice counts, truncated. For example, a
			// 450-pixel-wide icons.png with 9 slices gives 50-pixel frames. A null image or a zero
			// slice count throws inside the try, so the method returns null instead.
			spr = new Sprite(img, img.getWidth() / slicesX, img.getHeight() / slicesY);
		} catch (Exception e) {}
		return spr;
	}
	
	
	/**
	 * Maps the index to a file name. An index with no case leaves path null, and nothing is
	 * loaded.
	 */
	public static void loadImage(int idx) {
		String path = null;
		
		switch (idx) {
		case IMG_ROTATE: {
			path = baseDir + "rot.png";
			break;
		}
		case IMG_INLOGIC: {
			path = baseDir + "i.png";
			break;
		}
		case IMG_LOGO: {
			path = baseDir + "splash.png";
			break;
		}
		case IMG_BG: {
			// The background is the only image read from displayDir; all others come from the size
			// bucket in baseDir.
			path = displayDir + "bg.png";
			break;
		}
		case IMG_MENU_BTN: {
			path = baseDir + "menu_text_bg.png";
			break;
		}
		case IMG_MENU_BTN_LONG: {
			path = baseDir + "menu_text_bg_long.png";
			break;
		}
		case IMG_ICON_BTN: {
			path = baseDir + "icon_bg.png";
			break;
		}
		case IMG_TUTORIAL: {
			path = baseDir + "tutorial.png";
			break;
		}
		case IMG_SHADOW: {
			path = baseDir + "bg-shadow.png";
			break;
		}
		case IMG_STAR: {
			path = baseDir + "star.png";
			break;
		}
		case IMG_SCORE_DIALOG: {
			path = baseDir + "score_bg.png";
			break;
		}
		case IMG_BLOCK: {
			path = baseDir + "roadblock.png";
			break;
		}
		}
		
		// An already filled slot is kept, so repeated calls do not reload. If createImage fails,
		// the slot stays null and the next call retries.
		if (path != null && resImgs[idx] == null) {
			resImgs[idx] = createImage(path);
		}
	}
	
	/**
	 * Clearing the slot only drops this class's reference; any other holder of the Image keeps it.
	 */
	public static void freeImage(int idx) {
		resImgs[idx] = null;
	}
	
	public static void loadImages(int idxs[]) {
		for (int i=0; i<idxs.length; ++i) {
			loadImage(idxs[i]);
		}
	}
	
	public static void freeImages(int idxs[]) {
		for (int i=0; i<idxs.length; ++i) {
			resImgs[idxs[i]] = null;
		}
	}
	
	
	/**
	 * Works like loadImage but also records how many frames the sheet has across and down; the
	 * defaults of 1 by 1 apply to any index with no case, which also leaves path null.
	 */
	public static void loadSprite(int idx) {
		String path = null;
		int slicesX = 1;
		int slicesY = 1;
		
		switch (idx) {
		case SPR_MENU_BTN_SELECTOR: {
			path = baseDir + "selector.png";
			slicesX = 1;
			slicesY = 1;
			break;
		}
		case SPR_ICON: {
			path = baseDir + "icons.png";
			slicesX = 9;
			slicesY = 1;
			break;
		}
		case SPR_DIALOG: {
			path = baseDir + "dialog.png";
			slicesX = 1;
			slicesY = 3;
			break;
		}
		case SPR_DIALOG_LONG: {
			path = baseDir + "dialog_long.png";
			slicesX = 1;
			slicesY = 3;
			break;
		}
		case SPR_CAR: {
			path = baseDir + "cars.png";
			slicesX = 2;
			slicesY = 1;
			break;
		}
		case SPR_NUMBER: {
			path = baseDir + "score_numbers.png";
			slicesX = 10;
			slicesY = 1;
			break;
		}
		case SPR_TUTORIAL_ICON: {
			path = baseDir + "tutorial_icon.png";
			slicesX = 2;
			slicesY = 1;
			break;
		}
		}
		
		if (path != null && resSprs[idx] == null) {
			// If the image fails to load, createSprite gets null and returns null, so the slot
			// stays empty and the next call retries.
			resSprs[idx] = createSprite(createImage(path), slicesX, slicesY);
		}
	}
	
	public static void freeSprite(int idx) {
		resSprs[idx] = null;
	}
	
	public static void loadSprites(int idxs[]) {
		for (int i=0; i<idxs.length; ++i) {
			loadSprite(idxs[i]);
		}
	}
	
	public static void freeSprites(int idxs[]) {
		for (int i=0; i<idxs.length; ++i) {
			resSprs[idxs[i]] = null;
		}
	}
	
	
	/**
	 * Builds the main bitmap font. The chars array gives glyph order in the font image, and
	 * charWidths must hold one width per entry in that same order. The width table and the spacing
	 * are chosen by the image height, so each resolution folder needs a font image whose height
	 * has a case below.
	 */
	private static GFont createGFontMain(Image fontImg) {
		char[] chars = new char[] { 
			'A',  'B',  'C',  'D',  'E',  'F',
			'G',  'H',  'I',  'J',  'K',  'L',
			'M',  'N',  'O',  'P',  'Q',  'R',
			'S',  'T',  'U',  'V',  'W',  'X',
			'Y',  'Z', 0xc1, 0xc0, 0xc4, 0xc5,
		   0xc2, 0xc3, 0xc7, 0x10c, 0x10e, 0x11a,
		   0xc9, 0xc8, 0xcb, 0xca, 0xcd, 0xcc,
		   0xcf, 0xce, 0x13d, 0x147, 0xd1, 0xd3,
		   0xd2, 0xd6, 0xd4, 0xd5,  0xda, 0xd9,
		   0xdc, 0xdb, 0x16e, 0xdd, 0x154, 0x158,
		   0x15a, 0x160, 0x164, 0x17d, 0xdf,  '$',
			'#',  '&',  '@', '\\',  '/', 0x20ac,
			'(',  ')',  '%', 0xb0,  '+',  '=',
		   0xf7,  '~',  '^',  '.',  ',',  ':',
			';', '\'', '\"',  '!',  '?', 0xa1,
		   0xbf,  '_',  '-',  '0',  '1',  '2',
		    '3',  '4',  '5',  '6',  '7',  '8',  '9'
		};

		// Character widths and spacing depend on the font image height
		short[] charWidths = null;
		// Spacing between letters grows with glyph size, from 1 for heights up to 26 to 4 for
		// height 87.
		short letterSpacing = 0;
		switch(fontImg.getHeight()){

		case 12:
			letterSpacing = 1;
			charWidths = new short[] { 
		    		5, 5, 5, 5, 5, 5, 5, 5, 1, 5, 5, 4, 7, 5, 5, 5, 5, 5, 5, 5, 5, 5, 7, 5, 5,
		    		5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 5, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
		    		5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 7, 4, 4, 6, 3, 3, 7, 3, 5, 5, 3, 4, 5, 1, 2, 1, 2, 2, 3, 1, 5,
		    		1, 5, 5, 5, 5, 2, 5, 5, 5, 5, 5, 5, 5, 5, 4};
			break;
		
		case 26:{
			letterSpacing = 1;
			charWidths = new short[] { 
		    		16, 16, 16, 16, 16, 16, 16, 16, 4, 13, 16, 13, 22, 17, 16, 16, 16, 16, 17,
		    		16, 16, 16, 23, 16, 16, 16, 16, 15, 17, 16, 16, 16, 17, 16, 16, 16, 17, 16, 16, 16, 6, 6, 9, 6,
		    		13, 16, 16, 16, 17, 16, 16, 16, 16, 16, 17, 16, 16, 17, 16, 16, 16, 16, 16, 17, 16, 16, 16, 16,
		    		23, 9, 10, 16, 6, 6, 16, 5, 10, 9, 12, 13, 9, 3, 4, 3, 3, 6, 8, 4, 16, 3, 16, 12, 13, 16, 7, 16,
		    		16, 16, 16, 16, 17, 16, 16, 12};
		    break;

		}
		case 20:
			letterSpacing = 1;
			charWidths = new short[] { 
		    		12, 13, 12, 12, 12, 13, 13, 13, 3, 10, 13, 11, 18, 13, 13, 13, 12, 12, 13,
		    		12, 13, 13, 18, 13, 13, 13, 12, 12, 12, 13, 13, 13, 13, 13, 12, 12, 13, 13, 13, 13, 4, 5, 7, 4,
		    		11, 12, 12, 12, 13, 13, 13, 13, 13, 12, 12, 12, 13, 12, 13, 13, 13, 13, 13, 13, 13, 13, 12, 12,
		    		18, 7, 8, 12, 5, 5, 11, 4, 7, 7, 11, 10, 7, 2, 3, 4, 3, 6, 6, 3, 13, 3, 12, 11, 10, 13, 5, 13,
		    		12, 13, 13, 12, 13, 13, 12, 9};
			break;
			
		case 14:
			letterSpacing = 1;
			charWidths = new short[] { 
		    		9, 10, 10, 10, 9, 10, 10, 10, 3, 8, 10, 8, 13, 9, 10, 10, 10, 9, 10, 10,
		    		10, 8, 14, 10, 9, 10, 10, 10, 9, 10, 10, 10, 9, 9, 10, 10, 9, 10, 10, 10, 4, 4, 6, 3, 8, 10, 10,
		    		10, 10, 10, 9, 10, 10, 10, 9, 10, 10, 10, 10, 9, 10, 10, 9, 10, 10, 10, 10, 9, 13, 6, 6, 10, 4,
		    		4, 10, 4, 6, 7, 8, 8, 6, 3, 3, 2, 3, 3, 6, 3, 10, 3, 9, 8, 8, 10, 5, 10, 10, 10, 9, 10, 9, 10,
		    		9, 6};
			break;
			
		case 87:
			letterSpacing = 4;
			charWidths = new short[] { 
		    		53, 53, 54, 54, 54, 54, 54, 54, 12, 44, 54, 44, 75, 54, 54, 54, 53, 54, 53,
		    		54, 54, 53, 75, 54, 54, 54, 54, 54, 54, 53, 54, 54, 53, 54, 54, 54, 54, 54, 54, 54, 19, 19, 33,
		    		16, 43, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 54, 53, 53, 54, 54, 54, 54, 54, 53,
		    		54, 75, 33, 33, 52, 22, 22, 51, 15, 32, 33, 43, 43, 32, 11, 12, 12, 12, 18, 28, 12, 54, 12, 53,
		    		43, 43, 54, 22, 54, 54, 53, 53, 54, 53, 54, 52, 30};
			break;
	    
		case 60:
			letterSpacing = 3;
			charWidths = new short[] { 
		    		36, 37, 37, 38, 37, 37, 37, 37, 9, 30, 37, 31, 51, 38, 37, 37, 37, 37, 37,
		    		36, 38, 36, 52, 38, 37, 37, 37, 37, 38, 36, 38, 37, 36, 37, 38, 37, 37, 37, 37, 37, 14, 14, 22,
		    		11, 29, 38, 38, 36, 38, 37, 37, 37, 37, 38, 37, 37, 38, 37, 36, 37, 37, 37, 38, 37, 37, 37, 37,
		    		37, 52, 22, 24, 35, 16, 15, 35, 10, 22, 23, 29, 30, 22, 8, 8, 8, 9, 12, 19, 9, 37, 9, 36, 30,
		    		29, 37, 16, 37, 37, 37, 36, 37, 37, 37, 36, 27};
			break;
		case 48:
			letterSpacing = 2;
			charWidths = new short[] { 
		    		30, 31, 31, 30, 30, 30, 30, 30, 7, 24, 30, 24, 42, 30, 30, 30, 30, 31, 31,
		    		31, 31, 30, 42, 31, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 31, 30, 30, 30, 30, 30, 11, 10, 18,
		    		10, 24, 30, 31, 29, 30, 31, 31, 31, 30, 30, 30, 30, 31, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30,
		    		30, 42, 17, 19, 29, 13, 12, 28, 8, 18, 19, 24, 25, 17, 7, 6, 7, 7, 11, 16, 7, 30, 7, 30, 25, 25,
		    		31, 12, 30, 30, 31, 30, 30, 30, 30, 30, 24};
			break;
		case 44:
			letterSpacing = 2;
			charWidths = new short[] { 
		    		27, 27, 26, 27, 27, 27, 27, 27, 7, 22, 27, 22, 37, 27, 27, 27, 27, 28, 27,
		    		27, 28, 27, 38, 27, 27, 27, 28, 27, 28, 28, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 10, 9, 17,
		    		9, 21, 28, 27, 28, 27, 27, 27, 27, 27, 27, 28, 27, 27, 27, 27, 27, 27, 27, 28, 27, 27, 27, 27,
		    		26, 37, 17, 17, 25, 12, 11, 26, 8, 16, 16, 22, 22, 16, 6, 6, 6, 7, 10, 14, 6, 26, 7, 26, 21, 21,
		    		28, 12, 27, 27, 27, 27, 28, 27, 28, 27, 21};
			break;
		case 39:
			letterSpacing = 2;
			charWidths = new short[] { 
		    		24, 24, 24, 25, 24, 24, 25, 25, 6, 21, 24, 20, 33, 25, 24, 24, 24, 25, 24,
		    		24, 25, 24, 34, 25, 24, 25, 23, 25, 25, 24, 25, 24, 24, 24, 25, 24, 25, 24, 24, 23, 10, 10, 14,
		    		8, 20, 25, 24, 25, 25, 25, 24, 25, 24, 24, 25, 24, 25, 24, 24, 25, 25, 24, 24, 24, 24, 25, 24,
		    		24, 34, 15, 14, 23, 10, 10, 22, 7, 15, 14, 20, 19, 15, 5, 6, 5, 5, 9, 12, 6, 24, 5, 24, 19, 20,
		    		24, 10, 24, 24, 24, 24, 25, 24, 24, 24, 18};
			break;
		case 29:
			letterSpacing = 2;
			charWidths = new short[] { 
		    		18, 19, 18, 18, 19, 19, 19, 19, 5, 15, 18, 15, 25, 19, 19, 19, 18, 19, 18,
		    		19, 18, 19, 25, 19, 18, 19, 19, 19, 19, 18, 19, 18, 18, 19, 19, 18, 19, 18, 19, 18, 7, 7, 12, 6,
		    		15, 19, 19, 19, 19, 19, 18, 18, 19, 18, 19, 19, 18, 19, 18, 19, 18, 19, 19, 18, 19, 18, 18, 19,
		    		25, 11, 11, 17, 8, 7, 17, 6, 12, 11, 14, 14, 11, 4, 5, 4, 5, 7, 10, 4, 18, 5, 18, 15, 15, 19, 7,
		    		19, 19, 18, 18, 18, 18, 18, 18, 15};
			break;
			
		default:
			break;
		}


		// The last entry of the chosen width table is passed as the final GFont argument.
		return new GFont(fontImg, chars, charWidths, letterSpacing, charWidths[charWidths.length-1]);
	}
	
	/**
	 * Builds a digits-only font over '0' to '9' in image order, with zero letter spacing.
	 */
	private static GFont createGFontNumbers(Image fontImg) {
		char[] chars = new char[] { 
				'0',  '1',  '2',  '3',  '4',  '5',  '6',  '7',  '8',  '9'
		};
		
		short[] charWidths = new short[chars.length];
		short letterSpacing = 0;
		
		// Digits are square: each width equals the font image height
		switch (fontImg.getHeight()){
		case 206:{
			for(int i=0;i<chars.length;i++){
				charWidths[i] = 206;
			}
			break;
		}
		
		case 174:{
			for(int i=0;i<chars.length;i++){
				charWidths[i] = 174;
			}
			break;
		}

		case 124:{
			for(int i=0;i<chars.length;i++){
				charWidths[i] = 124;
			}
			break;
		}

		case 116:{
			for(int i=0;i<chars.length;i++){
				charWidths[i] = 116;
			}
			break;
		}
		
		case 96:{
			for(int i=0;i<chars.length;i++){
				charWidths[i] = 96;
			}
			break;
		}
		
		case 87:{
			for(int i=0;i<chars.length;i++){
				charWidths[i] = 87;
			}
			break;
		}

		case 78:{
			for(int i=0;i<chars.length;i++){
				charWidths[i] = 78;
			}
			break;
		}
		
		case 58:{
			for (int i=0;i<chars.length;i++) {
				charWidths[i] = 58;
			}
			break;
		}
		
		case 52:{
			for (int i=0;i<chars.length;i++) {
				charWidths[i] = 52;
			}
			break;
		}
		
		case 36:{
			for (int i=0;i<chars.length;i++) {
				charWidths[i] = 36;
			}
			break;
		}
		}
		

		// Passes the first digit's width, which is the same as every other digit's width, as the
		// final GFont argument.
		return new GFont(fontImg, chars, charWidths, letterSpacing, charWidths[0]);
	}
	
	public static void loadGFont(int idx) {
		// Returns at once if the font is already loaded, so the font image is not read twice.
		if (resGFonts[idx] != null) return;
		Image fntImg;
		
		switch (idx) {
		case GFONT_MAIN: {
			// Both the regular and the small font go through createGFontMain, so each file's
			// height must match one of its width tables.
			fntImg = createImage(baseDir + "font.png");
			if (fntImg != null) {
				resGFonts[idx] = createGFontMain(fntImg);
			}
			break;
		}
		case GFONT_MAIN_SMALL: {
			fntImg = createImage(baseDir + "fontSmall.png");
			if (fntImg != null) {
				resGFonts[idx] = createGFontMain(fntImg);
			}
			break;
		}
		case GFONT_NUMBERS: {
			// Reads the same file as the SPR_NUMBER sprite, but through a separate createImage
			// call, so the two do not share one Image.
			fntImg = createImage(baseDir + "score_numbers.png");
			if (fntImg != null) {
				resGFonts[idx] = createGFontNumbers(fntImg);
			}
			break;
		}
		}
	}
	
	public static void freeGFont(int idx) {
		resGFonts[idx] = null;
	}
	
	public static void loadGFonts(int idxs[]) {
		for (int i=0; i<idxs.length; ++i) {
			loadGFont(idxs[i]);
		}
	}
	
	public static void freeGFonts(int idxs[]) {
		for (int i=0; i<idxs.length; ++i) {
			resGFonts[idxs[i]] = null;
		}
	}
	
	
	//************************************************************* Text *************************************************************
	public static void initLangDirs(String lang) {
		// Sets the folder that loadText reads from. Calling loadText before this uses the root
		// "/".
		langCode = lang;
		langDir = "/lang/" + langCode + "/";
		sysFont =  false;
	}

	public static void loadText(int idx) {
		String path = null;
		
		switch (idx) {
		case TEXT_MAIN: {
			path = langDir + "m.csr";
			break;
		}
		}
		
		// Unlike the graphics loaders, this always builds a new bundle and replaces any existing
		// one. An index with no case passes a null path.
		resTexts[idx] = new ResourceBundle(X.singleton, path);
	}
	
	public static void freeText(int idx) {
		resTexts[idx] = null;
	}
	
	
	//************************************************************ Other *************************************************************
	public static void freeAllResources() {
		// Clears images, sprites and fonts so any of them can be loaded again. Text bundles in
		// resTexts are left as they are.
		for (int i=0; i<resImgs.length; ++i) {
			resImgs[i] = null;
		}
		for (int i=0; i<resSprs.length; ++i) {
			resSprs[i] = null;
		}
		for (int i=0; i<resGFonts.length; ++i) {
			resGFonts[i] = null;
		}
	}
}
