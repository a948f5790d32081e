package sk.minotra.doubledriver.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reads and writes the data of one store for RMSConnect.
 */
public interface RMSHandler {
	/**
	 * Each method is given the name of the store it is reading or writing.
	 */
	void load(DataInputStream dis, String rmsName) throws IOException;

	void save(DataOutputStream dos, String rmsName) throws IOException;

	/**
	 * Writes the data a newly created store starts with.
	 */
	void setDefault(DataOutputStream dos, String rmsName) throws IOException;
}
