/*
 * Static helpers shared by the storage and download code. They read free space and folder sizes,
 * allow a download only on a mounted card with room, clamp progress steps to percents, and delete
 * or copy folder trees recursively. Free space is read through PathUtils.sdcardPath, so
 * PathUtils.init has to run first. The recursive walks treat a folder they cannot list as empty,
 * and the copy stops at the first file that fails.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.kk.dict.helpyct.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Storage, screen and progress helpers.
 */
public class FileUtils {
	/** Free space a download or the databases need on the storage: 64 MB. */
	public static final long MIN_FREE_SIZE = 67108864L;

	public static boolean hasSdcard() {
		// Only the mounted, writable state counts; a read-only or removed card returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Free bytes on the app's storage.
	 */
	public static long getAvailableSize(Context context) {
		// Measures the storage at the path that PathUtils.init saved, so init must already have
		// run.
		return getAvailableSize(PathUtils.sdcardPath);
	}

	/**
	 * Free bytes on the storage that holds path, or 0 when it cannot be read.
	 */
	public static long getAvailableSize(String path) {
		try {
			StatFs statFs = new StatFs(path);
			// Available blocks times block size, both taken as longs so that large cards don't
			// overflow; for example, 1000 blocks of 4096 bytes give 4096000.
			return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
		} catch (IllegalArgumentException e) {
			// StatFs throws IllegalArgumentException for a path it cannot read; returning 0 then
			// makes canDownload refuse.
			return 0;
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that the exception cleared, so the calling thread can
			// still see it was interrupted.
			Thread.currentThread().interrupt();
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * A download needs a storage card with more than 64 MB free; otherwise a toast says why.
	 */
	public static boolean canDownload(Context context, int type) {
		if (!hasSdcard()) {
			Toast.makeText(context, R.string.splash_sdcard_notfound, Toast.LENGTH_SHORT).show();
			return false;
		}
		// A size at or below the limit fails, so exactly 64 MB free is refused.
		if (getAvailableSize(context) <= MIN_FREE_SIZE) {
			Toast.makeText(context, R.string.splash_sdcard_full, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * The download of type 2 reports its steps in hundredths of the package, so the step is the
	 * percent, held within 0..100.
	 */
	public static int computeDownloadProgress(int type, int step) {
		if (type != 2) {
			// Any other type is logged and reads as 0 percent.
			ErrorLogger.logUnknownType(type);
			return 0;
		}
		// Clamps the step: 150 gives 100, -5 gives 0, and 42 stays 42.
		return Math.max(0, Math.min(100, step));
	}

	/**
	 * The unzip of type 2 reports its steps in hundredths of the entries, as the download does.
	 */
	public static int computeUnzipProgress(int type, int step) {
		return computeDownloadProgress(type, step);
	}

	public static long getDirSize(File dir) {
		// A plain file counts its own length; a path that doesn't exist is neither a file nor
		// listable, so it counts 0.
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		// listFiles returns null for an unreadable folder or a non-folder, which then adds
		// nothing.
		if (files != null) {
			for (File file : files) {
				size += getDirSize(file);
			}
		}
		return size;
	}

	/**
	 * Deletes the folder with everything in it; true when nothing is left.
	 */
	public static boolean deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDir(file);
			}
		}
		// A child that could not be removed leaves the folder non-empty, so delete fails and
		// exists stays true; a path that was already gone reports true.
		return dir.delete() || !dir.exists();
	}

	/**
	 * Copies the folder src and everything in it to dest; false on the first failure.
	 */
	public static boolean copyDir(String src, String dest) {
		File srcDir = new File(src);
		File destDir = new File(dest);
		// Creates dest and any missing parents. An existing dest folder is reused, and files in it
		// with the same names are overwritten.
		if (!destDir.isDirectory() && !destDir.mkdirs()) {
			return false;
		}
		File[] files = srcDir.listFiles();
		if (files == null) {
			return false;
		}
		for (File file : files) {
			File target = new File(destDir, file.getName());
			boolean result = file.isDirectory()
					? copyDir(file.getPath(), target.getPath())
					: copyFile(file, target);
			// A failure leaves whatever was copied so far in place.
			if (!result) {
				return false;
			}
		}
		return true;
	}

	private static boolean copyFile(File src, File dest) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(src);
			os = new FileOutputStream(dest);
			// Copies in 64 KiB chunks; read returns -1 at end of file, which ends the loop.
			byte[] buffer = new byte[64 * 1024];
			int len;
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// Both streams are closed on every path, and a stream that never opened is skipped
			// because it is still null.
			closeQuietly(is);
			closeQuietly(os);
		}
	}

	public static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				// An IOException on close is swallowed, since the caller has already got its
				// result.
				closeable.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
