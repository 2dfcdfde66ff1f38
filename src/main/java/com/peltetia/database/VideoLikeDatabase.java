/*
 * Keeps liked videos in a local SQLite table. addLike copies a VideoItem's ID, title, video URL,
 * view count, view time, like value, post name, content and post URL into one row. getAllLikeVideo
 * rebuilds every row as a VideoItem, including its row id, and isLikeByPostID checks whether a
 * postID is stored. removeFromLikeByPostID and deleteAll remove rows. Every method opens the
 * database through the helper and closes it before returning.
 */
package com.peltetia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peltetia.model.VideoItem;

import java.util.Vector;

public class VideoLikeDatabase extends SQLiteOpenHelper {
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
    private static final String DATABASE_NAME = "Alucinados";

	// Likes table name
    private static final String TABLE_Like= "alucinadosLike";

	// Likes Table Columns names

    private static final String DBID = "dbid";
	private static final String PostID = "postID";
	private static final String PostTitle = "postTitle";
	private static final String VideoURL = "videoURL";
	private static final String TotalView = "totalView";
	private static final String ViewTime = "viewTime";
	private static final String Like = "like";
	private static final String postContent = "postContent";
	private static final String POSTURL = "posturl";
	private static final String POSTNAME = "postname";

	private final Context con;

	public VideoLikeDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.con = context;
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// dbid is an INTEGER PRIMARY KEY, so SQLite fills it with the row id when addLike leaves
		// it out. postID is UNIQUE, so a second like for the same post makes insert return -1 and
		// keeps the first row.
		String CREATE_LIKE_TABLE = "CREATE TABLE " + TABLE_Like + "("
                + DBID + " INTEGER PRIMARY KEY ,"  + PostID + " TEXT unique,"
				 + PostTitle + " TEXT," + VideoURL + " TEXT,"
				 + TotalView + " TEXT," + ViewTime + " TEXT,"
                + Like + " TEXT," + postContent + " TEXT," + POSTURL + " TEXT,"
                + POSTNAME + " TEXT )";
		db.execSQL(CREATE_LIKE_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_Like);

		// Create tables again
		onCreate(db);
	}


	/**
	 * True when a row with this exact postID exists; the query returns at most one row because the
	 * column is UNIQUE.
	 */
	public boolean isLikeByPostID(String resID) {
        boolean isLiked=true;
        String query1  = "SELECT *  FROM " + TABLE_Like + " where " + PostID + "=?";

        // get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();

        // run query
        Cursor cursor = db.rawQuery(query1, new String[]{String.valueOf(resID)});

        cursor.moveToLast();
        int count1=cursor.getCount();

        cursor.close();
        db.close();
        if(count1==0){
            isLiked=false;
        }

        return isLiked;
	}
	// Adding new liked video
	public void addLike(VideoItem res) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(PostID, res.getPostID());
		values.put(PostTitle, res.getPostTitle());
        values.put(VideoURL, res.getVideoURL());
		// TotalView, ViewTime and Like go into TEXT columns and getAllLikeVideo reads them back
		// with getString, so whatever these getters return is kept as text.
		values.put(TotalView, res.getTotalView());
		values.put(ViewTime, res.getViewTime());
		values.put(Like, res.getLike());
		values.put(POSTNAME, res.getPostName());
		values.put(postContent, res.getPostContent());
        values.put(POSTURL, res.getPostURL());


		// Inserting Row
		db.insert(TABLE_Like, null, values);


		db.close(); // Closing database connection
	}

	// Getting All Liked Videos
	public Vector<VideoItem> getAllLikeVideo() {
		Vector<VideoItem> NowLikeList = new Vector<VideoItem>();

		NowLikeList.removeAllElements();

		SQLiteDatabase db = this.getWritableDatabase();
		// run query
		Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_Like,null);

		// go over each row, build VideoItem and add it to list
		if (cursor.moveToFirst()) {
			do {
				VideoItem res = new VideoItem();

				// dbid is the only column read with getInt; every other field is passed on as the
				// stored text.
				res.setDbID(cursor.getInt(cursor.getColumnIndex(DBID)));
				res.setPostID(cursor.getString(cursor.getColumnIndex(PostID)));
				res.setPostTitle(cursor.getString(cursor.getColumnIndex(PostTitle)));
				res.setVideoURL(cursor.getString(cursor.getColumnIndex(VideoURL)));
				res.setTotalView(cursor.getString(cursor.getColumnIndex(TotalView)));
				res.setViewTime(cursor.getString(cursor.getColumnIndex(ViewTime)));
				res.setLike(cursor.getString(cursor.getColumnIndex(Like)));
				res.setPostName(cursor.getString(cursor.getColumnIndex(POSTNAME)));
				res.setPostContent(cursor.getString(cursor.getColumnIndex(postContent)));
				res.setPostURL(cursor.getString(cursor.getColumnIndex(POSTURL)));

				NowLikeList.addElement(res);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return NowLikeList;
	}
	// Deleting Video for postID
	public void removeFromLikeByPostID(String resID) {
		SQLiteDatabase db1 = this.getWritableDatabase();
		String  query  = "DELETE  FROM " + TABLE_Like + " where " + PostID + "=?";
		// The ID is trimmed before matching, so the stored postID must equal the trimmed value; a
		// null ID fails at trim with NullPointerException.
		db1.execSQL(query, new Object[]{resID.trim()});
		db1.close();
	}
	// Deleting All Videos
	public void deleteAll() {
		SQLiteDatabase db1 = this.getWritableDatabase();
		// Matches every row whose dbid is above -1. Row ids that SQLite assigns automatically
		// start at 1, so this clears all rows inserted through addLike while keeping the table.
		String  query  = "DELETE  FROM " + TABLE_Like + " where " + DBID + ">-1";
		db1.execSQL(query);
		db1.close();
	}
}
