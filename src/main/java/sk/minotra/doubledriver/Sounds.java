/*
 * Maps sound indices to resource files: each MUSIC_ constant is a position in GAME_MUSIC_FILES and
 * each SFX_ constant is a position in GAME_SOUND_FILES. For example, SFX_CRASH 3 selects
 * "naraz31.wav". Adding or reordering a file requires changing the matching constant.
 */
package sk.minotra.doubledriver;

public class Sounds {
	// MUSIC
	public static int MUSIC_MENU = 0;
	public static int MUSIC_GAME = 1;
	public static int MUSIC_RESULT = 2;
	public static int MUSIC_MOTOR = 3;
	public static int MUSIC_MOTOR_NEUTRAL = 4;
	
	//////////////////////

	// SFX
	public static int SFX_YES = 0;
	public static int SFX_NO = 1;
	public static int SFX_COLLECT = 2;
	public static int SFX_CRASH = 3;
	public static int SFX_FORGET = 4;
	public static int SFX_CHANGE_LANE = 5;
	public static int SFX_MOTOR_START = 6;
	public static int SFX_SPEED_UP = 7;
	public static int SFX_RECORD = 8;
	public static int SFX_CLICK = 9;

	public static final String[] GAME_MUSIC_FILES = {
		"/menu.ogg",
		"/game.ogg",
		"/result.ogg",
		"/sfx/motor1.ogg",
		"/sfx/neutral1.ogg",
	};

	/**
	 * The entries must stay in the order of the SFX_ constants, which the trailing comments label.
	 */
	public static final String[] GAME_SOUND_FILES =
	{
		"menu-ok1.wav",		//YES
		"menu-no1.wav",		//NO
		"hvezdicka31.wav",	//COLLECT
		"naraz31.wav",	//CRASH
		"hvezdicka21.wav",  //FORGET
		"zmena-pruhu21.wav",  //CHANGE_LANE
		"start-motor1.wav", //START_MOTOR
		"speed-up11.wav",	//SPEED UP
		"hiscore11.wav",	//RECORD
		"click.wav",	//CLICK
	};
}
