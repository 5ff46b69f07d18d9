package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Handles the access to the external storage. Helper methods to access to SD
 * card. It notifies the user with a toast if the SD card is not present.
 */
public class StorageHelper {

	private boolean storageAvailable = false;
	private boolean storageWritable = false;

	private Context context;

	public StorageHelper(Context context) {
		this.context = context;
	}

	/** Reads a file from the assets folder. */
	public static String readAsset(Context context, String filename) {
		// available() is taken as the whole asset size and read in one call. The bytes are decoded
		// with the platform default charset. Returns null on IOException.
		try {
			InputStream is = context.getAssets().open(filename);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// byte buffer into a string
			String outputString = new String(buffer);
			return outputString;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Use this to get the default download directory on the SD card.
	 * 
	 * @param contentType
	 *            the content type of the file you want to save in the directory,
	 *            this parameter will affect on which folder in the SD card the
	 *            download directory will be.
	 * @return the download directory, or null if the SD card is not available.
	 */
	public File getDownloadDirectory(MediaContentType contentType) {
		// Only a mounted, writable card counts. Read-only storage also shows the toast and returns
		// null; Toast needs a thread with a looper.
		boolean isSdCardAvailable = updateStorageState();

		if (!isSdCardAvailable) {
			Toast.makeText(context, "SD card not present", Toast.LENGTH_LONG)
					.show();
			return null;
		}

		File directory = null;
		// Video always goes to Downloads. Other types use Music unless that folder does not exist.
		// The returned directory may itself not exist.
		if (contentType != MediaContentType.VIDEO) {
			directory = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		}

		// in case the specific folder didn't work, try the downloads folder.
		if ((directory == null || !directory.exists()) ) {
			directory = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		}

		return directory;
	}

	/**
	 * Will update the internal variables keeping the external storage state.
	 * 
	 * Use this to re-check the state of existence and editing ability of the SD
	 * card.
	 * 
	 * @return true if the device has an external storage (SD card) and is
	 *         writable.
	 */
	public boolean updateStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			storageAvailable = storageWritable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			storageAvailable = true;
			storageWritable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			storageAvailable = storageWritable = false;
		}
		// True only for MEDIA_MOUNTED.
		return storageAvailable && storageWritable;
	}

	/**
	 * Checkes if the given folder has a file in it with name in its list of
	 * files, that is the method will return true if the given file name exists
	 * in the given folder.
	 * 
	 * @param folder
	 *            the folder to search in. See
	 *            {@link #getDownloadDirectory(MediaContentType)}
	 * @param name
	 *            the file name you need to check about.
	 * @return true if exists. Otherwise false.
	 */
	public boolean hasFileNamed(File folder, String name) {
		// Matches file names case-insensitively and ignores subdirectories. folder must not be
		// null. listFiles returns null on an I/O error, which counts as not found.
		if (folder.exists() && folder.isDirectory()) {
			// search the folder for a file with the given name.
			File[] filesInFolder = folder.listFiles();
			if (filesInFolder != null) {
				for (File file : filesInFolder) {
					if (file.isFile()) {
						if (file.getName().equalsIgnoreCase(name)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

}
