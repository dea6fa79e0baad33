/*
 * Puts a singleton SQLite helper behind static methods. db() opens it lazily with the application
 * context; addLecture inserts or replaces a row with its progress reset; updateProgress changes
 * only the progress columns; query rebuilds Lecture objects in rowid order.
 */
package com.solrivan.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrivan.GApplication;
import com.solrivan.model.Lecture;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded lectures: one row per lecture, with its file name under drasanix/download/ and
 * how far its download has come.
 */
public class DataHelper extends SQLiteOpenHelper {
	/**
	 * This order fixes the cursor indexes used in query, so the two must change together.
	 */
	private static final String[] COLUMNS = {"sid", "name", "teacher", "date", "time", "address", "picture",
			"status", "information", "path", "percent", "download"};
	private static DataHelper instance;

	private DataHelper(Context context) {
		super(context, "drasanix.db", null, 1);
	}

	/**
	 * Synchronized so that two threads cannot create two helpers; it needs GApplication.onCreate
	 * to have run, because the application field is null before that.
	 */
	private static synchronized SQLiteDatabase db() {
		if (instance == null) {
			instance = new DataHelper(GApplication.application);
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE lecture (sid TEXT PRIMARY KEY, name TEXT, teacher TEXT, date TEXT, time TEXT, "
				+ "address TEXT, picture TEXT, status TEXT, information TEXT, path TEXT, percent INTEGER, download INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs when the version passed to the constructor rises, and it loses every stored lecture
		// together with its progress.
		db.execSQL("DROP TABLE IF EXISTS lecture");
		onCreate(db);
	}

	public static List<Lecture> getLectures() {
		return query(null, null);
	}

	public static Lecture getLecture(String sid) {
		List<Lecture> list = query("sid = ?", new String[] {sid});
		// sid is the primary key, so at most one row matches.
		return list.isEmpty() ? null : list.get(0);
	}

	public static void addLecture(Lecture lecture) {
		// For example, sid "42" is stored with path "42.mp3".
		lecture.setPath(lecture.getSid() + ".mp3");
		lecture.setPercent(0);
		ContentValues values = new ContentValues();
		values.put("sid", lecture.getSid());
		values.put("name", lecture.getName());
		values.put("teacher", lecture.getTeacher());
		values.put("date", lecture.getDate());
		values.put("time", lecture.getTime());
		values.put("address", lecture.getAddress());
		values.put("picture", lecture.getPicture());
		values.put("status", lecture.getStatus());
		values.put("information", lecture.getInformation());
		values.put("path", lecture.getPath());
		values.put("percent", 0);
		values.put("download", 0);
		// REPLACE deletes any row with the same sid and inserts a new one, so re-adding a lecture
		// clears its progress and gives it a new rowid, moving it to the end of getLectures.
		db().insertWithOnConflict("lecture", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void updateProgress(Lecture lecture) {
		ContentValues values = new ContentValues();
		values.put("percent", lecture.getPercent());
		values.put("download", lecture.isDownload() ? 1 : 0);
		// An sid with no row matches nothing, and nothing is written.
		db().update("lecture", values, "sid = ?", new String[] {lecture.getSid()});
	}

	private static List<Lecture> query(String selection, String[] args) {
		List<Lecture> list = new ArrayList<Lecture>();
		// Ordering by rowid returns lectures in the order they were last added.
		Cursor cursor = db().query("lecture", COLUMNS, selection, args, null, null, "rowid");
		while (cursor.moveToNext()) {
			Lecture lecture = new Lecture();
			lecture.setSid(cursor.getString(0));
			lecture.setName(cursor.getString(1));
			lecture.setTeacher(cursor.getString(2));
			lecture.setDate(cursor.getString(3));
			lecture.setTime(cursor.getString(4));
			lecture.setAddress(cursor.getString(5));
			lecture.setPicture(cursor.getString(6));
			lecture.setStatus(cursor.getString(7));
			lecture.setInformation(cursor.getString(8));
			lecture.setPath(cursor.getString(9));
			lecture.setPercent(cursor.getInt(10));
			lecture.setDownload(cursor.getInt(11) == 1);
			list.add(lecture);
		}
		cursor.close();
		return list;
	}
}
