/*
 * Saves a bitmap as a JPEG under the app's external pictures directory for sharing. The counter
 * picks the file name, so saving again with the same counter overwrites the earlier file.
 */
package com.zenbetra.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveAndShareImage {

	/**
	 * Writes the bitmap as a JPEG named after the counter into the app's external pictures folder,
	 * which other apps can read. Returns the file, or null when it can't be written.
	 */
	public static File saveImage(Context ctx, Bitmap bitmap, int counter) {
		File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// getExternalFilesDir gives null when external storage is not available.
		if (dir == null) {
			return null;
		}
		File file = new File(dir, "share_" + counter + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 90 of 100; try-with-resources closes the stream before the file is
			// handed back.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
