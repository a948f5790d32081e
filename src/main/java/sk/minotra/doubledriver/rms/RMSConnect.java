/*
 * Keeps one store as an app-private file whose format belongs to the RMSHandler: create writes the
 * handler's defaults, save writes its current data, and load reads the file back into it.
 */
package sk.minotra.doubledriver.rms;

import inlogic.android.app.InlogicMidletActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import android.content.Context;

/**
 * One store, kept in the application's private file of the store's name; its handler reads and
 * writes the data.
 */
public class RMSConnect {
	private String name;
	private RMSHandler handler;

	public RMSConnect(String name, RMSHandler handler) {
		this.name = name;
		this.handler = handler;
	}

	public boolean isExist() {
		return InlogicMidletActivity.DEFAULT_ACTIVITY.getFileStreamPath(name).exists();
	}

	/** Creates the store with the handler's default data. */
	public void create() {
		write(false);
	}

	/**
	 * A missing file throws FileNotFoundException, which is an IOException, so loading a store
	 * that was never created only logs; handler errors that are not IOExceptions still propagate
	 * after the stream is closed.
	 */
	public void load() {
		try {
			DataInputStream dis = new DataInputStream(InlogicMidletActivity.DEFAULT_ACTIVITY.openFileInput(name));
			try {
				handler.load(dis, name);
			} finally {
				dis.close();
			}
		} catch (IOException e) {
			System.out.println("RMSConnect: cannot load " + name + ": " + e);
		}
	}

	public void save() {
		write(true);
	}

	/**
	 * MODE_PRIVATE replaces any earlier contents, so create and save both rewrite the whole file.
	 */
	private void write(boolean save) {
		try {
			DataOutputStream dos = new DataOutputStream(
					InlogicMidletActivity.DEFAULT_ACTIVITY.openFileOutput(name, Context.MODE_PRIVATE));
			try {
				if (save) {
					handler.save(dos, name);
				} else {
					handler.setDefault(dos, name);
				}
			} finally {
				dos.close();
			}
		} catch (IOException e) {
			System.out.println("RMSConnect: cannot write " + name + ": " + e);
		}
	}
}
