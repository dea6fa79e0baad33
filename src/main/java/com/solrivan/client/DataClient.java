/*
 * Every stored value goes through read and write, which use Java serialization on a private file
 * named by its key. A key is therefore a file name, and "user" belongs to the saved login. Reads
 * give null on any failure: readUser passes that on, and readList turns it into an empty list.
 * displayImage works on its own, fetching a bitmap on the thread pool and setting it on the UI
 * thread.
 */
package com.solrivan.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.solrivan.model.User;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the saved login and the offline lists as serialized files in the app's private storage,
 * and loads pictures from the network.
 */
public class DataClient {
	private static final String USER = "user";

	public static User readUser(Context context) {
		return (User) read(context, USER);
	}

	public static void writeUser(Context context, User user) {
		write(context, USER, user);
	}

	public static void deleteUser(Context context) {
		context.deleteFile(USER);
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> readList(Context context, String key) {
		List<T> list = (List<T>) read(context, key);
		return list == null ? new ArrayList<T>() : list;
	}

	public static void writeList(Context context, List<?> list, String key) {
		// The ArrayList copy is serializable whatever list class is passed in, but its elements
		// must be Serializable too, or the write fails and is only logged.
		write(context, key, new ArrayList<Object>(list));
	}

	private static Object read(Context context, String name) {
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(name));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static void write(Context context, String name, Object object) {
		try {
			// MODE_PRIVATE replaces any earlier file of that name.
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
			out.writeObject(object);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void displayImage(final String url, final ImageView imageView) {
		// When it returns early the view keeps its current image.
		if (url == null || url.equals("") || !AppClient.getInstance().downloadpic(imageView.getContext())) {
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream is = new URL(url).openStream();
					try {
						return BitmapFactory.decodeStream(is);
					} finally {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
