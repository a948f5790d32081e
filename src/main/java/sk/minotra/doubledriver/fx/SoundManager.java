package sk.minotra.doubledriver.fx;

import inlogic.android.app.InlogicMidletActivity;

import java.util.Hashtable;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * Music on two channels (the second plays beside the first, as the motor over the game music) and
 * one-shot sound effects, played from the assets with MediaPlayer. While sound is off nothing
 * plays; a sound that can't be played is skipped.
 */
public class SoundManager {
	private static boolean bSoundOn = true;
	private static Hashtable sfx = new Hashtable();

	private AssetFileDescriptor[] music;
	private MediaPlayer[] channels = new MediaPlayer[2];

	/** Music paths start with '/'. */
	public void LoadPlayList(String[] files) {
		music = new AssetFileDescriptor[files.length];
		for (int i = 0; i < files.length; ++i) {
			// Play lists paths with a leading '/', but asset names have none. A file that can't be
			// opened is left null, and Play then starts nothing for it.
			music[i] = open(files[i].substring(1));
		}
	}

	public static void LoadSfxList(String[] files) {
		for (int i = 0; i < files.length; ++i) {
			AssetFileDescriptor afd = open(files[i]);
			// A sound that can't be opened is left out of the table, so playSfx gets null for it
			// and plays nothing.
			if (afd != null) {
				sfx.put(files[i], afd);
			}
		}
	}

	/** loops -1 plays forever. */
	public synchronized void Play(int index, int loops, boolean second) {
		if (bSoundOn) {
			int channel = second ? 1 : 0;
			// Releases the old player first, so each channel holds at most one player.
			stop(channel);
			channels[channel] = start(music[index], loops == -1);
		}
	}

	public synchronized void Stop() {
		stop(0);
		stop(1);
	}

	public void SetSoundOn(boolean on) {
		bSoundOn = on;
		if (!on) {
			// Only the two music channels are released here. An effect already started plays to
			// its end and then releases itself.
			Stop();
		}
	}

	public static void playSfx(String name) {
		if (bSoundOn) {
			MediaPlayer player = start((AssetFileDescriptor) sfx.get(name), false);
			if (player != null) {
				// Effects are kept in no channel, so each player releases itself when it
				// completes.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
			}
		}
	}

	private static AssetFileDescriptor open(String name) {
		try {
			return InlogicMidletActivity.DEFAULT_ACTIVITY.getAssets().openFd(name);
		} catch (Exception e) {
			System.out.println("SoundManager: cannot open " + name + ": " + e);
			return null;
		}
	}

	/**
	 * Returns a started player, or null when afd is null or preparing fails. A player that fails
	 * is released.
	 */
	private static MediaPlayer start(AssetFileDescriptor afd, boolean loop) {
		if (afd == null) {
			return null;
		}

		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(afd);
			player.setLooping(loop);
			player.prepare();
			player.start();
			return player;
		} catch (Exception e) {
			player.release();
			return null;
		}
	}

	private void stop(int channel) {
		if (channels[channel] != null) {
			channels[channel].release();
			channels[channel] = null;
		}
	}
}
