/*
 * Keeps map tiles as byte blobs in a SQLite table named cache, keyed by level, column and row.
 * onCreate builds the table and a lookup index on those three columns, and onUpgrade throws away
 * every stored tile and rebuilds. select, insert, delete and update each open the writable
 * database and match rows on all three key columns, so callers must pass the same triple they used
 * when storing a tile.
 */
package com.draredor.arcgismapapi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ArcGISCacheMapDbHelper extends SQLiteOpenHelper {
	public static final String TAG = "ArcGISCacheMapDbHelper";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade, which discards the whole cache.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "draredor-map";
	private final String TABLE_NAME = "cache";
	public static final String FIELD_LEVEL = "level";
	public static final String FIELD_COL = "col";
	public static final String FIELD_ROW = "row";
	public static final String FIELD_DATA = "data";
	private boolean debug = false;

	public ArcGISCacheMapDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "DROP TABLE" + TABLE_NAME;
		try {
			db.execSQL(sql);
			if(debug) Log.i(TAG, "删除数据库");
		} catch (SQLException e) {
		}

		// IF NOT EXISTS stops this step from failing when the table is already there, and each
		// step's SQLException is swallowed so the later steps still run.
		sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
				+ FIELD_LEVEL + " INTEGER ," + FIELD_COL + " INTEGER ,"
				+ FIELD_ROW + " INTEGER ," + FIELD_DATA + " BLOB )";
		try {
			db.execSQL(sql);
			if(debug)Log.i(TAG, "新建数据库");
		} catch (SQLException e) {
		}

		// The index is not unique, so nothing prevents two rows with the same level, column and
		// row; it only speeds up the three-column lookups below.
		sql = "CREATE INDEX HUANCUN_INDEX ON " + TABLE_NAME + " ("
				+ FIELD_LEVEL + "," + FIELD_COL + "," + FIELD_ROW + ")";
		try {
			db.execSQL(sql);
			if(debug)Log.i(TAG, "创建索引");
		} catch (SQLException e) {
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = " DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	public byte[] select(int level, int col, int row) {
		if(debug)Log.i(TAG, "查询——等级：" + level + "——列:" + col + "——行:" + row);
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = null;
		byte[] data = null;
		String[] cols = { FIELD_DATA };
		String selection = FIELD_LEVEL + "=? AND " + FIELD_COL + "=? AND  "
				+ FIELD_ROW + "=?  ";
		String[] args = { String.valueOf(level), String.valueOf(col),
				String.valueOf(row) };
		try {
			cur = db.query(TABLE_NAME, cols, selection, args, null, null, null);
			int index = cur.getColumnIndex(FIELD_DATA);
			// Only the first matching row's blob is returned; null comes back when no row matches
			// or the query throws SQLException.
			if (cur.getCount() > 0 && cur.moveToFirst()) {
				data = cur.getBlob(index);
			}
		} catch (SQLException e) {

		}
		if (cur != null) {
			cur.close();
		}
		return data;
	}

	public long insert(int level, int col, int row, byte[] data) {
		if(debug)Log.i(TAG, "插入——等级：" + level + "——列:" + col + "——行:" + row);
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_LEVEL, level);
		cv.put(FIELD_COL, col);
		cv.put(FIELD_ROW, row);
		cv.put(FIELD_DATA, data);
		// Adds a row without checking for an existing one, so storing a key twice leaves
		// duplicates; returns the new row id, or -1 when SQLiteDatabase.insert fails.
		return db.insert(TABLE_NAME, null, cv);
	}

	public void delete(int level, int col, int row) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_LEVEL + " =? AND " + FIELD_COL + " =? AND "
				+ FIELD_ROW + " =? ";
		String[] whereValue = { Integer.toString(level), Integer.toString(col),
				Integer.toString(row) };
		// Removes every row matching the key, duplicates included.
		db.delete(TABLE_NAME, where, whereValue);
	}

	public void update(int level, int col, int row, byte[] data) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_LEVEL + " =? and " + FIELD_COL + " =? and "
				+ FIELD_ROW + " =? ";
		String[] whereValue = { Integer.toString(level), Integer.toString(col),
				Integer.toString(row) };
		ContentValues cv = new ContentValues();
		cv.put(FIELD_DATA, data);
		// Rewrites the data of all matching rows and adds nothing when no row matches.
		db.update(TABLE_NAME, cv, where, whereValue);
	}
}
