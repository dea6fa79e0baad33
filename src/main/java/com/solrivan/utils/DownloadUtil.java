/*
 * Downloads a lecture's audio on its own background thread and records progress through
 * DataHelper. The lecture's sid sits in the shared running set while its thread runs, which stops
 * the same download starting twice. The entry is removed when the thread ends, on success or
 * failure. Progress is kept as whole percents on the Lecture and saved. When mHandler is set, it
 * gets an empty message on each change and at the end, so a screen can redraw.
 */
package com.solrivan.utils;

import android.os.Environment;
import android.os.Handler;

import com.solrivan.model.Lecture;
import com.solrivan.model.db.DataHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads a lecture's audio to drasanix/download/ on external storage, one thread per lecture;
 * mHandler gets what 0 whenever the percent moves and when the download ends.
 */
public class DownloadUtil {
	/**
	 * A screen sets this to receive redraw signals; while it is null, notifications are dropped.
	 */
	public static Handler mHandler;
	private static final Set<String> running = new HashSet<String>();

	public static void createDownloadThread(final Lecture lecture) {
		synchronized (running) {
			// add returns false when the sid is already present, so a second tap during a running
			// download does nothing.
			if (!running.add(lecture.getSid())) {
				return;
			}
		}
		lecture.setDownload(true);
		new Thread() {
			@Override
			public void run() {
				try {
					download(lecture);
				} catch (IOException e) {
					e.printStackTrace();
					// On failure the lecture is marked as not downloaded and saved, so the list
					// stops showing it as in progress.
					lecture.setDownload(false);
					DataHelper.updateProgress(lecture);
				} finally {
					synchronized (running) {
						running.remove(lecture.getSid());
					}
					notifyHandler();
				}
			}
		}.start();
	}

	private static void download(Lecture lecture) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), "/drasanix/download/" + lecture.getPath());
		file.getParentFile().mkdirs();
		URLConnection connection = new URL(lecture.getAddress()).openConnection();
		int length = connection.getContentLength();
		InputStream in = connection.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			long total = 0;
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				total += read;
				// With no known length (getContentLength gives -1) the percent stays 0 until the
				// end. Example: 500 of 1000 bytes gives 500 * 100 / 1000 = 50.
				int percent = length > 0 ? (int) (total * 100 / length) : 0;
				// Only changes are saved, and 100 is held back until the loop ends and both
				// streams are closed, so a saved 100 follows a complete read.
				if (percent != lecture.getPercent() && percent < 100) {
					lecture.setPercent(percent);
					DataHelper.updateProgress(lecture);
					notifyHandler();
				}
			}
		} finally {
			out.close();
			in.close();
		}
		// This point is reached only when the read loop ended without an exception.
		lecture.setPercent(100);
		DataHelper.updateProgress(lecture);
	}

	private static void notifyHandler() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(0);
		}
	}
}
