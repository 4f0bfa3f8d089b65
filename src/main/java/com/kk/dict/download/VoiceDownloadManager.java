/*
 * Manages the voice package, type 2 only, through static state shared by every caller: a worker
 * thread downloads the zip under the storage root, resuming from its current length, then unpacks
 * it into a temporary folder and swaps that in as the voice folder. Progress and outcome go out as
 * broadcasts named from the action prefix. The installed version and an upgrading mark live in
 * SharedPreferences, while the volatile flags tell the screens what is running now. Pausing only
 * sets a flag that the copy loop checks between reads, leaving the partial zip for the next start.
 */
package com.kk.dict.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.kk.dict.helpyct.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.ErrorLogger;
import com.kk.dict.utils.FileUtils;
import com.kk.dict.utils.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 发音包(类型2)下载管理：下载(断点续传)、解压、升级、暂停和删除，每个任务一个工作线程，
 * 进度以广播通知下载页面
 */
public class VoiceDownloadManager {
	private static final String ACTION_PREFIX = "com.kk.dict.helpyct.action.broadcast_";
	private static final String PREFS_NAME = "voice_download";
	// 解压时保存的已安装版本
	private static final String KEY_VERSION = "version_";
	// 已安装的包开始升级，升级完成前为true
	private static final String KEY_UPGRADING = "upgrading_";

	/**
	 * Set by startDownload on the caller's thread and cleared by the worker on each of download's
	 * three return paths, so isDownloading stays true from the request until the final broadcast.
	 */
	private static volatile boolean downloading;
	private static volatile boolean deleting;
	/**
	 * Read by the copy loop in transfer; cleared at each start so a pause left from the previous
	 * run does not stop the new one at once.
	 */
	private static volatile boolean pauseRequested;

	/**
	 * 开始下载，已下载时为升级
	 * 
	 * @param auto true：首页自动开始的下载
	 */
	public static void startDownload(Context context, final int type, boolean auto) {
		// Only the voice package, type 2, is known; any other type is logged and ignored.
		if (type != 2) {
			ErrorLogger.logUnknownType(type);
			return;
		}
		// The application context is kept because the worker thread may outlive the calling
		// screen.
		final Context appContext = context.getApplicationContext();
		Analytics.logEvent(appContext, auto ? "voice_download_auto" : "voice_download_manual");
		// Both flags are set before the thread starts, so a check right after this call already
		// sees a download running.
		downloading = true;
		pauseRequested = false;
		// Downloading over an installed package marks it as upgrading; the mark is removed only
		// after a successful unzip or a delete.
		if (isDownloaded(type)) {
			prefs(appContext).edit().putBoolean(KEY_UPGRADING + type, true).apply();
		}
		new Thread() {
			@Override
			public void run() {
				download(appContext, type);
			}
		}.start();
	}

	/**
	 * 暂停下载，已下载的部分保留，下次续传
	 */
	public static void pauseDownload(Context context, int type) {
		// The worker sees the flag after its next read and returns without writing that buffer, so
		// the zip holds only whole writes and its length stays the resume point.
		pauseRequested = true;
	}

	public static void startDelete(Context context, final int type) {
		if (type != 2) {
			ErrorLogger.logUnknownType(type);
			return;
		}
		final Context appContext = context.getApplicationContext();
		deleting = true;
		new Thread() {
			@Override
			public void run() {
				// The zip is deleted before the folder, so a paused download is dropped too and
				// isPaused turns false.
				appContext.sendBroadcast(intent("delete_start", "param_delete_type", type));
				getZipFile().delete();
				boolean result = FileUtils.deleteDir(getVoiceDir());
				// Version and upgrading mark are cleared only when the folder was removed, so a
				// failed delete still reports the old version.
				if (result) {
					prefs(appContext).edit().remove(KEY_VERSION + type)
							.remove(KEY_UPGRADING + type).apply();
				}
				// deleting is cleared before the finished broadcast, so a receiver that checks
				// isDeleting already sees false.
				deleting = false;
				appContext.sendBroadcast(intent("delete_finished", "param_delete_type", type)
						.putExtra("param_delete_result", result));
			}
		}.start();
	}

	public static boolean isDownloading(int type) {
		return downloading;
	}

	public static boolean isDeleting(int type) {
		return deleting;
	}

	public static boolean isDownloaded(int type) {
		// Installed means the voice folder exists; the stored version plays no part here.
		return getVoiceDir().isDirectory();
	}

	/**
	 * 已安装的版本是否低于程序要求的版本
	 */
	public static boolean isOutdated(Context context, int type) {
		// A package never unpacked has no key and reads as version 0, so it counts as outdated
		// whenever the required version is positive.
		return prefs(context).getInt(KEY_VERSION + type, 0)
				< context.getResources().getInteger(R.integer.voice_package_version);
	}

	public static boolean isUpgrading(Context context, int type) {
		return prefs(context).getBoolean(KEY_UPGRADING + type, false);
	}

	/**
	 * 有未下载完的文件且没有在下载
	 */
	public static boolean isPaused(Context context, int type) {
		// True for a zip left by a pause or a failed transfer while nothing runs; the zip is
		// deleted after unpacking, so a finished package never reads as paused.
		return getZipFile().exists() && !downloading;
	}

	private static void download(Context context, int type) {
		context.sendBroadcast(intent("download_start", "param_download_type", type));
		File zip = getZipFile();
		boolean completed;
		try {
			// completed is false only when a pause stopped the copy.
			completed = transfer(context, type, zip);
		} catch (IOException e) {// 下载失败，已下载的部分保留
			// A failure reports download_finished with result false rather than a pause; any
			// partial zip stays on disk for a later resume.
			context.sendBroadcast(intent("download_finished", "param_download_type", type)
					.putExtra("param_download_result", false));
			downloading = false;
			return;
		}
		if (!completed) {
			context.sendBroadcast(intent("download_pause", "param_download_type", type));
			downloading = false;
			return;
		}
		context.sendBroadcast(intent("download_finished", "param_download_type", type)
				.putExtra("param_download_result", true));

		context.sendBroadcast(intent("unzip_start", "param_unzip_type", type));
		boolean result = unzip(context, type, zip);
		// The zip is removed whether unpacking worked or not, so a failed unzip means downloading
		// again from zero.
		zip.delete();
		if (result) {
			// Success stores the version the app requires and ends the upgrade in one edit.
			prefs(context).edit().putInt(KEY_VERSION + type,
					context.getResources().getInteger(R.integer.voice_package_version))
					.remove(KEY_UPGRADING + type).apply();
		}
		context.sendBroadcast(intent("unzip_finished", "param_unzip_type", type)
				.putExtra("param_unzip_result", result));
		// downloading clears only after the unzip broadcasts, so no new start is offered while
		// unpacking.
		downloading = false;
	}

	/**
	 * 下载到压缩包文件，已有部分时用Range请求续传
	 * 
	 * @return true：下载完成 false：被暂停
	 */
	private static boolean transfer(Context context, int type, File zip) throws IOException {
		zip.getParentFile().mkdirs();
		// The bytes already on disk are the resume offset; a missing file has length 0 and starts
		// a full download.
		long done = zip.length();
		URL url = new URL(context.getString(R.string.voice_package_url));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		if (done > 0) {
			// Asks for everything from the offset on; 3000 bytes on disk sends bytes=3000-.
			connection.setRequestProperty("Range", "bytes=" + done + "-");
		}
		try {
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {// 服务器从头发送
				// A 200 reply ignores the range, so the count restarts and the file is opened for
				// overwrite instead of append.
				done = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				// Any other code throws, so the caller reports a failure and keeps the file.
				throw new IOException("HTTP " + code);
			}
			// A 206 reply's content length covers only the rest, so the offset is added back: 3000
			// done plus 7000 sent gives a total of 10000.
			long total = done + connection.getContentLength();
			// Starting at -1 makes the first step always broadcast.
			int lastStep = -1;
			try (InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(zip, done > 0)) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0) {
					// The check sits between reading and writing, so the buffer just read is
					// dropped and the file ends at the last whole write.
					if (pauseRequested) {
						return false;
					}
					out.write(buffer, 0, len);
					done += len;
					// Percent of the whole, so 5000 of 10000 gives 50; a broadcast goes out only
					// when that whole percent changes, not once per buffer.
					int step = (int) (done * 100 / total);
					if (step != lastStep) {
						lastStep = step;
						context.sendBroadcast(intent("download_step", "param_download_type", type)
								.putExtra("param_download_step", step));
					}
				}
			}
			return true;
		} finally {
			// The connection is released on pause, failure and success alike.
			connection.disconnect();
		}
	}

	/**
	 * 解压到临时文件夹，完整释放后才替换旧的发音包
	 */
	private static boolean unzip(Context context, int type, File zip) {
		File target = new File(PathUtils.rootPath + "voice_new/");
		// A voice_new folder left from an earlier run is cleared first so no stale files mix in.
		FileUtils.deleteDir(target);
		try (ZipFile zipFile = new ZipFile(zip)) {
			// count includes directory entries, so each entry, not each byte, advances the step:
			// entry 3 of 12 sends 25.
			int count = zipFile.size();
			int index = 0;
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(target, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parents are created because a file entry may come before its directory
					// entry, or have none at all.
					file.getParentFile().mkdirs();
					try (InputStream in = zipFile.getInputStream(entry);
							OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = in.read(buffer)) > 0) {
							out.write(buffer, 0, len);
						}
					}
				}
				index++;
				context.sendBroadcast(intent("unzip_step", "param_unzip_type", type)
						.putExtra("param_unzip_step", index * 100 / count));
			}
		} catch (IOException e) {
			// On a read or write error the half-filled folder is removed and the installed package
			// is left as it was.
			FileUtils.deleteDir(target);
			return false;
		}
		// The old folder goes just before the rename moves the new one into its place; the
		// rename's result is the unzip result.
		FileUtils.deleteDir(getVoiceDir());
		return target.renameTo(getVoiceDir());
	}

	/**
	 * Paths are rebuilt from rootPath on each call, so they follow a changed root.
	 */
	private static File getVoiceDir() {
		return new File(PathUtils.rootPath + "voice/");
	}

	private static File getZipFile() {
		return new File(PathUtils.rootPath + "voice.zip");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 广播 com.kk.dict.helpyct.action.broadcast_ + name，带类型参数
	 */
	private static Intent intent(String name, String typeKey, int type) {
		// The type travels under a key named for the phase, such as param_download_type for the
		// download broadcasts.
		return new Intent(ACTION_PREFIX + name).putExtra(typeKey, type);
	}
}
