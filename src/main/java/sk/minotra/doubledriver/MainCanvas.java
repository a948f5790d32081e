/*
 * Runs the game on one canvas: a loop thread started from the constructor calls update on a stack
 * of screens at a fixed interval, and paint draws every stacked screen from bottom to top. Only
 * the top screen receives key and pointer events. The canvas compares the live clip size with the
 * size parsed at class load, and while their orientations differ it shows only a rotate image and
 * drops input. hideNotify and showNotify slow and restore the loop and tell the top screen about
 * the interruption. Methods that remove a screen set paintPaused and wait for paintIn to clear, so
 * the stack never changes while paint is walking it.
 */
package sk.minotra.doubledriver;

import inlogic.android.app.InlogicMidletActivity;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.doubledriver.fx.SoundManager;
import sk.minotra.doubledriver.screen.IScreen;
import sk.minotra.doubledriver.screen.ScreenMain;
import sk.minotra.doubledriver.util.Keys;

public class MainCanvas extends GameCanvas implements Runnable {

	/**
	 * The run loop keeps going only while the thread running it is the one stored here, so
	 * assigning a new thread ends the loop of the old one.
	 */
	private static Thread mainThread;
	public static int FPS = 40;
	public static SoundManager soundManager ;

	public static int lastPointerPressedX = 0;
	public static int lastPointerPressedY = 0;

	/** screen width */
	public static int WIDTH = 0;

	/** screen height */
	public static int HEIGHT = 0;

	/** screen width from DC */
	public static int WIDTH_FROM_DC = 0;

	/** screen height from DC */
	public static int HEIGHT_FROM_DC = 0;

	static
	{
		// parse screen size from DC
		String fullCanvasSize = "%InlogicFullScreenSize%";
		try
		{
			// Takes the text before the first "x" as the width and the text after it as the
			// height, so a value such as 480x800 gives 480 and 800; the DC fields keep these
			// values while WIDTH and HEIGHT are later overwritten by paint.
			WIDTH  = WIDTH_FROM_DC  = Integer.valueOf(fullCanvasSize.substring(0, fullCanvasSize.indexOf("x")));
			HEIGHT = HEIGHT_FROM_DC = Integer.valueOf(fullCanvasSize.substring(fullCanvasSize.indexOf("x") + 1));
		}
		catch (Exception e)
		{
			// When parsing fails, every size stays 0, and the orientation test in paint then never
			// matches, so the rotate screen is never shown.
			System.out.println(Thread.currentThread() + ": WARNING! InlogicFullScreenSize is not set! (screen autodetect)");
		}
	}

	private boolean bScreenSizeAdjusted;
	private boolean interuptionIn;

	public long lLastRun;
	/**
	 * Set only while paint is drawing the screens; code that removes a screen waits until it is
	 * false.
	 */
	private volatile boolean paintIn;
	public volatile boolean paintPaused;

	/** time when hide notify was called */
	long lHideTime = 0;
	/**
	 * While this is false, showNotify does not look at how long the canvas was hidden.
	 */
	public boolean bOk = false;

	/**
	 * Used as a stack of IScreen: update and paint walk it from index 0 upward, and input goes
	 * only to lastElement.
	 */
	private Vector activeScreens = new Vector();

	private boolean handsetTiled;

	public MainCanvas()
	{
		super(false);

		initCanvas();

		Keys.canvas = this;

		//load data
		handsetTiled = false;
		soundManager = new SoundManager();
		soundManager.LoadPlayList(Sounds.GAME_MUSIC_FILES);
		SoundManager.LoadSfxList(Sounds.GAME_SOUND_FILES);
	}

    public void startGame()
	{
        // initCanvas has already started a thread; replacing mainThread here makes that earlier
        // thread leave its loop, so only this one keeps running.
        mainThread = new Thread(this);
        mainThread.start();
    }
	
	public void pausePaint()
	{
		paintPaused=true;
	}

	private void initCanvas()
	{
        super.setFullScreenMode(true);

		mainThread = new Thread(this);
		mainThread.start();

        interuptionIn = false;
		paintIn = false;
		paintPaused=false;
        bScreenSizeAdjusted = false;
		lLastRun = 0;
    }

	public void changeLastActiveScreen(IScreen newScreen)
	{
	    // On an empty stack the new screen is not added, and its beforeShow is not called.
	    if(newScreen == null || activeScreens.size() == 0)
	    {
	        return;
	    }
		
	    Keys.resetAllPressedKeysAndActions();

		// Stops new paints from walking the stack, then waits for any paint already running to
		// finish before the top screen is removed.
		paintPaused=true;
		while(paintIn) System.out.println("wait");

		((IScreen) activeScreens.lastElement()).afterHide();

		activeScreens.removeElement(activeScreens.lastElement());
        System.gc();

		newScreen.beforeShow();

		activeScreens.addElement(newScreen);
		// Resets the frame clock, so the new screen's first update does not receive the time spent
		// switching screens.
		lLastRun=System.currentTimeMillis();
		paintPaused=false;

	}

	public void addActiveScreen(IScreen screen) {
        if(screen == null)
        {
            return;
        }

        Keys.resetAllPressedKeysAndActions();

        screen.beforeShow();

		activeScreens.addElement(screen);

	}

	public void removeLastActiveScreen() {
        if(activeScreens.size() == 0)
        {
            return;
        }
        
        Keys.resetAllPressedKeysAndActions();

		paintPaused=true;
		while(paintIn) System.out.println("wait");

		((IScreen) activeScreens.lastElement()).afterHide();
		activeScreens.removeElement(activeScreens.lastElement());
        System.gc();
		paintPaused = false;
		
	}

    /** hide notify */
    @Override
    public void hideNotify() {
    	lHideTime = System.currentTimeMillis();

        // Ignores repeated hide calls, so beforeInteruption runs only once for each interruption.
        if(!interuptionIn)
        {
            interuptionIn = true;
            // A wait of 100 ms between updates slows the loop while the game is hidden.
            FPS = 100;
            if( soundManager !=null)
            {
            	soundManager.Stop();
            }

            if(activeScreens != null && activeScreens.size() > 0)
            {
                ((IScreen) activeScreens.lastElement()).beforeInteruption();
            }

			lHideTime = System.currentTimeMillis();
        }
    }

    /** show notify */
    @Override
    public void showNotify() {

		// A show that comes less than 1000 ms after a hide is ignored once bOk is true.
		if (!bOk || (System.currentTimeMillis() - lHideTime) >= 1000)
		{
	        if (InlogicMidletActivity.DEFAULT_ACTIVITY.bScreenLocked)
	        {
	            // Returns before interuptionIn is cleared, so a later showNotify can still resume
	            // the game.
	            return;
	        }

	        if(interuptionIn)
	        {
	            interuptionIn = false;
	            FPS = 40;

	            if(activeScreens != null && activeScreens.size() > 0)
	            {
	                ((IScreen) activeScreens.lastElement()).afterInteruption();
	            }

	            repaint();
	        }
		}
    }

    public boolean isInterrupted()
    {
        return interuptionIn;
    }

    /** main loop */
    @Override
    public void run() {

		lLastRun = System.currentTimeMillis();
		// Busy loop: each pass yields and skips all work until at least FPS milliseconds have
		// passed since lLastRun.
		while (Thread.currentThread() == mainThread) {

			Thread.yield();

			long currentTime = System.currentTimeMillis();

			// FPS is used as the minimum number of milliseconds between updates, so 40 gives
			// roughly 25 updates per second and the hidden value 100 gives roughly 10.
			if (!(currentTime - lLastRun >= FPS)) continue;

			// Until the first paint has set the screen size, the loop only asks for repaints.
			if (!bScreenSizeAdjusted)
			{
				repaint();

				lLastRun = currentTime;
				continue;
			}

			// lLastRun is not advanced here, so every later pass asks for a repaint again until
			// the orientation matches.
			if (handsetTiled)
			{
				repaint();
				continue;
			}

			try
			{
				Thread.sleep(3);
			}
			catch (Exception e) {
			}

			// Each screen receives the elapsed milliseconds, which are at least FPS because of the
			// check above.
			int activeScreensCount = activeScreens.size();
			for (int i = 0; i < activeScreensCount; i++)
			{
				((IScreen) activeScreens.elementAt(i)).update(currentTime - lLastRun);
			}

			// lLastRun only moves forward, so a clock that goes backwards never sets it to an
			// earlier time.
			if (currentTime > lLastRun)
			{
				lLastRun = currentTime;
			}
		}
    }

    /** paint */
    @Override
    public void paint(Graphics g) {

        if(paintPaused) return;

		HEIGHT = g.getClipHeight();
		WIDTH = g.getClipWidth();

		// Example: a parsed size of 480x800 (portrait) with a clip of 800x480 (landscape) counts
		// as the wrong orientation; equal parsed sides never match.
		if ( ((WIDTH_FROM_DC < HEIGHT_FROM_DC) && (WIDTH > HEIGHT)) ||
			 ((WIDTH_FROM_DC > HEIGHT_FROM_DC) && (WIDTH < HEIGHT)) )
		{
			handsetTiled = true;
			paintResRotation(g);

			// Swaps the clip size back, so other code keeps seeing the parsed orientation while
			// the rotate image is shown.
			int h = HEIGHT;
			HEIGHT = WIDTH;
			WIDTH = h;

			return;
		}
		else
		{
			handsetTiled = false;
		}

        // The first paint with the right orientation sets up graphics for the real size and pushes
        // the first screen; the run loop starts updating only after this.
        if (!bScreenSizeAdjusted)
        {
			Resources.initGraphicsDirs(WIDTH, HEIGHT);
            bScreenSizeAdjusted = true;
	        
			addActiveScreen(new ScreenMain(this));
        }

		if (activeScreens.size() > 0)
		{
			// Screens are painted in stack order, so later screens draw over earlier ones.
			paintIn=true;

			// clear screen to bkgrd color
	        g.setColor(0);
			g.fillRect(0, 0, WIDTH, HEIGHT);


			g.setColor(0xFFFFFF);
			g.setClip(0, 0, WIDTH, HEIGHT);

			int activeScreensCount = activeScreens.size();
			for (int i = 0; i < activeScreensCount; i++)
			{
				((IScreen) activeScreens.elementAt(i)).paint(g);
			}
			paintIn=false;
		}
	}

	private void paintResRotation(Graphics g)
	{
		g.setClip(0, 0, WIDTH, HEIGHT);
		g.setColor(0);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		// The first call only loads the image; it is drawn on the next repaint, which the run loop
		// keeps asking for while the orientation is wrong.
		if (Resources.resImgs[Resources.IMG_ROTATE] == null)
		{
			Resources.loadImage(Resources.IMG_ROTATE);
		}
		else
		{
			// HCENTER|VCENTER centres the image on the screen.
			g.drawImage(
					Resources.resImgs[Resources.IMG_ROTATE],
					WIDTH / 2, HEIGHT / 2,
					Graphics.HCENTER | Graphics.VCENTER
			);
		}
	}

	/** keyboard event */
    @Override
    public void keyPressed(int keyCode) {

		if (this.handsetTiled) return;

        // pass event...
		Keys.keyPressed(keyCode);
		if (activeScreens.size() > 0)
		{
			((IScreen) activeScreens.lastElement()).keyPressed(keyCode);
		}
	}

	private void onKeyReleased(int keyCode)
	{
        // pass event...
		if (activeScreens.size() > 0)
		{
			((IScreen) activeScreens.lastElement()).keyReleased(keyCode);
		}
		// The top screen is told about the release before Keys records it.
		Keys.keyReleased(keyCode);
    }

	/** keyboard event */
    @Override
    public void keyReleased(int keyCode) {

		if (this.handsetTiled) return;

		onKeyReleased(keyCode);
    }

    /** touch event */
    @Override
    public void pointerPressed(int x, int y)
	{
		if (this.handsetTiled)
		{
			return;
		}

		// A touch restores the normal 40 ms interval.
		FPS = 40;

		// save last pressed coordinates
		lastPointerPressedX = x;
		lastPointerPressedY = y;

		// pass event...
		if (activeScreens.size() > 0)
		{
			((IScreen) activeScreens.lastElement()).pointerPressed(x, y);
		}
	}

    /** touch event */
    @Override
    public void pointerDragged(int x, int y)
	{
		if (this.handsetTiled)
		{
			return;
		}

		// pass event...
		if (activeScreens.size() > 0)
		{
			((IScreen) activeScreens.lastElement()).pointerDragged(x, y);
		}
	}

    /** touch event */
    @Override
    public void pointerReleased(int x, int y)
	{
		if(this.handsetTiled)
		{
			return;
		}

		// pass event...
		if (activeScreens.size() > 0)
		{
			((IScreen) activeScreens.lastElement()).pointerReleased(x, y);
		}
	}
}
