/*
 * Acts as the MIDlet entry point and keeps itself and the game canvas in static fields for the
 * rest of the code. The constructor registers screen sizes with the platform activity. The first
 * startApp creates the canvas, shows it and starts the game loop; later startApp calls and
 * pauseApp are passed to the canvas as showNotify and hideNotify.
 */
package sk.minotra.doubledriver;

import inlogic.android.app.InlogicMidletActivity;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class X extends MIDlet {
	
	public static X singleton = null;
    public static MainCanvas mainCanvas = null;

    public X()
    {
    	// Turns off the wake lock when the package name contains ".nook".
    	if (InlogicMidletActivity.DEFAULT_ACTIVITY.getPackageName().contains(".nook"))
    	{
    		InlogicMidletActivity.bDisableWakeLock = true;
    	}

		singleton = this;

		// Every supported size is given as width then height, with the width smaller than the
		// height.
		InlogicMidletActivity.addSupportedResolution(240, 320);
		InlogicMidletActivity.addSupportedResolution(240, 400);

		InlogicMidletActivity.addSupportedResolution(320, 480);
		InlogicMidletActivity.addSupportedResolution(360, 480);

		InlogicMidletActivity.addSupportedResolution(360, 640);
		InlogicMidletActivity.addSupportedResolution(480, 640);
		
		InlogicMidletActivity.addSupportedResolution(480, 800);
		InlogicMidletActivity.addSupportedResolution(480, 854);
		InlogicMidletActivity.addSupportedResolution(540, 960);


		InlogicMidletActivity.addSupportedResolution(600, 1024);
		InlogicMidletActivity.addSupportedResolution(640, 1024);
		InlogicMidletActivity.addSupportedResolution(768, 1024);

		InlogicMidletActivity.addSupportedResolution(720, 1280);
		InlogicMidletActivity.addSupportedResolution(800, 1280);

		InlogicMidletActivity.addSupportedResolution(768, 1366);

		InlogicMidletActivity.addSupportedResolution(900, 1440);

		InlogicMidletActivity.addSupportedResolution(1080, 1920);
		InlogicMidletActivity.addSupportedResolution(1200, 1920);
		InlogicMidletActivity.addSupportedResolution(1280, 1920);

		InlogicMidletActivity.addSupportedResolution(720, 1232);
		InlogicMidletActivity.addSupportedResolution(768, 1280);

		InlogicMidletActivity.addSupportedResolution(800, 1205);
		InlogicMidletActivity.addSupportedResolution(800, 1232);

		InlogicMidletActivity.addSupportedResolution(900, 1356);

		InlogicMidletActivity.addSupportedResolution(1080, 1776);
		InlogicMidletActivity.addSupportedResolution(1080, 1848);

		InlogicMidletActivity.addSupportedResolution(1280, 1836);

		// Each of these calls pairs a size that is not in the supported list with one that is; the
		// second pair is always one of the supported sizes above.
		InlogicMidletActivity.addReplacementResolution(576, 1024, 540, 960);

		InlogicMidletActivity.addReplacementResolution(640, 960, 480, 800);
		InlogicMidletActivity.addReplacementResolution(640, 1136, 540, 960);

		InlogicMidletActivity.addReplacementResolution(720, 960, 480, 640);
		InlogicMidletActivity.addReplacementResolution(720, 1152, 640, 1024);

		InlogicMidletActivity.addReplacementResolution(768, 1152, 640, 1024);
		InlogicMidletActivity.addReplacementResolution(864, 1152, 768, 1024);

		InlogicMidletActivity.addReplacementResolution(864, 1280, 800, 1280);

		InlogicMidletActivity.addReplacementResolution(900, 1600, 768, 1366);

		InlogicMidletActivity.addReplacementResolution(960, 1280, 768, 1024);
		InlogicMidletActivity.addReplacementResolution(960, 1440, 900, 1440);

		InlogicMidletActivity.addReplacementResolution(1024, 1280, 768, 1024);

		InlogicMidletActivity.addReplacementResolution(1050, 1680, 900, 1440);

		InlogicMidletActivity.addReplacementResolution(1152, 2048, 1080, 1920);

		InlogicMidletActivity.addReplacementResolution(1440, 2560,1080, 1920);

		InlogicMidletActivity.addReplacementResolution(1536, 2048, 768, 1024);

		InlogicMidletActivity.addReplacementResolution(1600, 2560, 1200, 1920);
    }

    @Override
	protected void startApp() throws MIDletStateChangeException
    {
    	// startApp can run again after a pause, so the canvas and its loop are created only once.
    	if (mainCanvas == null)
    	{
    		// create main canvas (and create game resources)
            mainCanvas = new MainCanvas();
            Display.getDisplay(this).setCurrent(mainCanvas);

            // start game loop
            mainCanvas.startGame();
    	}
    	else
    	{
    		// A resume goes through the canvas's own showNotify checks, including the 1000 ms
    		// rule.
    		mainCanvas.showNotify();
    	}	
    }
    
    @Override
	protected void pauseApp() {
    	if (mainCanvas != null)
    	{
    		mainCanvas.hideNotify();
    	}
    }

    /**
     * Does nothing; quitApp calls it before notifyDestroyed.
     */
    @Override
	public void destroyApp(boolean unconditional) {
    }
	
	public void requestLink(String url) {
        // Any exception from platformRequest is ignored, so a failed request leaves the game
        // running.
        try {
            platformRequest(url);
        } catch (Exception e) {}
	}

    /**
     * The canvas must have been created first, because soundManager is set in the MainCanvas
     * constructor.
     */
    public static void quitApp() {
    	MainCanvas.soundManager.Stop();
        singleton.destroyApp(true);
        singleton.notifyDestroyed();
    }
}
