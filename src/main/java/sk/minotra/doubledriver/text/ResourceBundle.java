/*
 * Loads one language's texts once, at construction; each lookup then goes through getHashedString
 * by number.
 */
package sk.minotra.doubledriver.text;

import inlogic.android.app.InlogicMidletActivity;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.microedition.midlet.MIDlet;

/**
 * Texts of one language: a UTF-8 properties file of numbered keys, read from the assets.
 */
public class ResourceBundle {
	private Properties texts = new Properties();

	public ResourceBundle(MIDlet midlet, String path) {
		try {
			// Asset paths carry no leading '/', so it is cut off; a failure is logged and the
			// bundle keeps whatever was read.
			InputStream in = InlogicMidletActivity.DEFAULT_ACTIVITY.getAssets().open(path.substring(1));
			try {
				texts.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			System.out.println("ResourceBundle: cannot read " + path + ": " + e);
		}
	}

	/**
	 * Properties returns null for a key it lacks.
	 */
	public String getHashedString(int key) {
		return texts.getProperty(String.valueOf(key));
	}
}
