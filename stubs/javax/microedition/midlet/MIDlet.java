/*
 * Stand-in for MIDP's javax.microedition.midlet.MIDlet on the host activity: application
 * properties from the manifest's meta-data, links and the end of the application.
 */
package javax.microedition.midlet;

import inlogic.android.app.InlogicMidletActivity;

import android.content.Intent;
import android.net.Uri;

public abstract class MIDlet {
	public static MIDlet DEFAULT_MIDLET;

	protected MIDlet() {
		DEFAULT_MIDLET = this;
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	/** The host activity's call of startApp */
	public final void start() {
		try {
			startApp();
		} catch (MIDletStateChangeException e) {
			System.out.println("MIDlet: " + e);
		}
	}

	/** The host activity's call of pauseApp */
	public final void pause() {
		pauseApp();
	}

	/** "locale" is the device's locale, such as de_DE; other keys are the application's meta-data. */
	public String getAppProperty(String key) {
		InlogicMidletActivity activity = InlogicMidletActivity.DEFAULT_ACTIVITY;
		if (key.equals("locale")) {
			return activity.getResources().getConfiguration().getLocales().get(0).toString();
		}
		Object value = activity.appProperties.get(key);
		return value == null ? null : value.toString();
	}

	public boolean platformRequest(String url) {
		InlogicMidletActivity.DEFAULT_ACTIVITY.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		// Always false, MIDP's answer when the MIDlet need not exit before the request runs.
		return false;
	}

	public void notifyDestroyed() {
		InlogicMidletActivity.DEFAULT_ACTIVITY.finish();
	}
}
