/*
 * Keeps the player's settings and best score in static fields and stores them in one record store
 * in a versioned binary format. The static load and save open the store through RMSObjects, create
 * it if missing, read or write it through the RMSHandler callbacks below, and then free the
 * connection. Because the fields are static, it does not matter which Profile instance performs
 * the callback.
 */
package sk.minotra.doubledriver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.doubledriver.rms.RMSHandler;

public class Profile implements RMSHandler
{
    public static boolean bFirstTime = true;
    public static boolean bMusic = true;
    public static int iBestScore = 0;

    static Profile pInstance = new Profile();

    public void load(DataInputStream dis, String rmsName) throws IOException
    {
        int version = dis.readInt();  // version

        // Any version other than 1 resets the fields to defaults, including the version 0 written
        // by setDefault.
        if (version == 1)
        {
        	bFirstTime = dis.readBoolean();
        	bMusic = dis.readBoolean();
        	iBestScore = dis.readInt();
        }
        else
        {
        	bFirstTime = true;
        	bMusic = true;
        	iBestScore = 0;
        }
    }

    public void save(DataOutputStream dos, String rmsName) throws IOException
    {
        // save data (always with latest version of profile)
        final int version = 1;
        
        dos.writeInt(version);
    	dos.writeBoolean(bFirstTime);
    	dos.writeBoolean(bMusic);
    	dos.writeInt(iBestScore);
    }

    public void setDefault(DataOutputStream dos, String rmsName) throws IOException
    {
        // save default data
        int version = 0;
        // Only a version number is written, so the next load of this data resets the fields to
        // defaults.
        dos.writeInt(version);
    	
    	bFirstTime = true;
    	bMusic = true;
    	iBestScore = 0;
    }

    public static void load()
    {
        RMSObjects.createRMSConnect(RMSObjects.RMS_PROFILE);

        if ( !RMSObjects.rmsConnects[RMSObjects.RMS_PROFILE].isExist() )
        {
            // create profile, load default values
            RMSObjects.rmsConnects[RMSObjects.RMS_PROFILE].create();
        }

        // load profile data
        RMSObjects.rmsConnects[RMSObjects.RMS_PROFILE].load();

        RMSObjects.freeRMSConnect(RMSObjects.RMS_PROFILE);
    }

    public static void save()
    {
        RMSObjects.createRMSConnect(RMSObjects.RMS_PROFILE);

        if ( !RMSObjects.rmsConnects[RMSObjects.RMS_PROFILE].isExist() )
        {
            // create profile, load default values
            RMSObjects.rmsConnects[RMSObjects.RMS_PROFILE].create();
        }

        // save data
        RMSObjects.rmsConnects[RMSObjects.RMS_PROFILE].save();
        RMSObjects.freeRMSConnect(RMSObjects.RMS_PROFILE);
    }
}
