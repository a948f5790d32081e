/*
 * Holds the record store connections in an array indexed by the RMS_ constants and creates them
 * only when needed; callers free each one after use so it can be collected.
 */
package sk.minotra.doubledriver;

import sk.minotra.doubledriver.rms.RMSConnect;

public class RMSObjects
{
	public static final int RMS_PROFILE = 0;
	public static final int TOTAL_RMSS = 1;

	public static RMSConnect rmsConnects[] = new RMSConnect[TOTAL_RMSS];

	public static Profile profile = new Profile();

	public static void createRMSConnect(int rmsIdx)
	{
		// An index with no case leaves its slot null.
		if (rmsConnects[rmsIdx] == null)
		{
			switch (rmsIdx)
			{
			case RMS_PROFILE:
				rmsConnects[rmsIdx] = new RMSConnect("profileDoubleDriver.conf", profile);
				break;
			}
		}
	}

	public static void freeRMSConnect(int rmsIdx)
	{
		// release object to save a lot of memory
		rmsConnects[rmsIdx] = null;
		System.gc();
	}
}
