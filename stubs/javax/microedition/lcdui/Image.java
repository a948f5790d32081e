/*
 * Stand-in for MIDP's javax.microedition.lcdui.Image over an android.graphics.Bitmap; images are
 * read from the application's assets.
 */
package javax.microedition.lcdui;

import inlogic.android.app.InlogicMidletActivity;

import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class Image {
	private static Bitmap.Config config = Bitmap.Config.ARGB_8888;

	private final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** The configuration in which createImage(path) decodes. */
	public static void setImageConfig(Bitmap.Config imageConfig) {
		config = imageConfig;
	}

	/** Reads the asset at the path less its leading '/'. */
	public static Image createImage(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;

		InputStream in = InlogicMidletActivity.DEFAULT_ACTIVITY.getAssets().open(path.substring(1));
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			if (bitmap == null) {
				throw new IOException("cannot decode " + path);
			}
			return new Image(bitmap);
		} finally {
			in.close();
		}
	}

	/** A mutable, fully transparent image. */
	public static Image createImage(int width, int height) {
		// MIDP fills a new mutable image with white; this stub leaves every pixel transparent.
		return new Image(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	public Graphics getGraphics() {
		return new Graphics(new Canvas(bitmap));
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/** The picture, for the host's view */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
