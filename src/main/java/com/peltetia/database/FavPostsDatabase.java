/*
 * Stores favourite posts in a local SQLite table. addLike writes a Post's ID, title, content and
 * share count, together with the time of saving as text. getPosts reads every row back into Post
 * objects, isLikeByPostID tests whether a row with a given ID exists, and removeFromLikeByPostID
 * deletes that row. Each method opens the database through the helper and closes it before
 * returning, so calls never share an open handle.
 */
package com.peltetia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peltetia.model.Post;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FavPostsDatabase extends SQLiteOpenHelper {
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
    private static final String DATABASE_NAME = "FavouritePosts";

	// Favourites table name
    private static final String TABLE_FAVS = "favourites";

	// Favourites Table Columns names

    private static final String DBID = "dbid";
	private static final String PostID = "postID";
	private static final String PostTitle = "postTitle";
	private static final String shareCount = "shareCount";
	private static final String date = "date";
    private static final String postContent = "postContent";

	private final Context con;

	public FavPostsDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.con = context;
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// postID is UNIQUE, so adding a post whose ID is already stored breaks the constraint.
		// insert reports this by returning -1 rather than throwing, and the first row stays
		// unchanged. Every other column, including shareCount, is TEXT.
		String CREATE_FAVS_TABLE = "CREATE TABLE " + TABLE_FAVS + "("+DBID+" INTEGER PRIMARY KEY ,"  + PostID + " TEXT unique,"
				 + PostTitle + " TEXT," + shareCount + " TEXT,"
				 + date + " TEXT,"+postContent+" TEXT )";
		db.execSQL(CREATE_FAVS_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVS);

		// Create tables again
		onCreate(db);
	}

	/**
	 * Returns true when at least one row has the given postID; because the column is UNIQUE, that
	 * count is 0 or 1. The ID is matched exactly as given, without trimming.
	 */
	public boolean isLikeByPostID(String resID) {
        boolean isLiked=true;
        String query1  = "SELECT *  FROM " + TABLE_FAVS + " where " + PostID + "=?";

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
	// Adding new favourite post
	public void addLike(Post res) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(PostID, res.getID());
		values.put(PostTitle, res.getPost_title());
        values.put(postContent, res.getPost_content());
		values.put(shareCount, res.getShare_count());
		// The saved date is the time of insertion, formatted as text in the device's default
		// locale; getPosts hands that text back unchanged.
		values.put(date, DateFormat.getDateTimeInstance().format(new Date()));


       
		// Inserting Row
		db.insert(TABLE_FAVS, null, values);


		db.close(); // Closing database connection
	}

	public ArrayList<Post> getPosts() {
		ArrayList<Post> NowLikeList = new ArrayList<Post>();

		SQLiteDatabase db = this.getWritableDatabase();
		// run query
		Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_FAVS,null);

		// go over each row, build Post and add it to list
		if (cursor.moveToFirst()) {
			do {
				Post res = new Post();

				res.setID(cursor.getString(cursor.getColumnIndex(PostID)));
				res.setPost_title(cursor.getString(cursor.getColumnIndex(PostTitle)));

				// shareCount comes back as text and is parsed here, so a null or non-numeric value
				// throws NumberFormatException.
				res.setShare_count(Integer.valueOf(cursor.getString(cursor.getColumnIndex(shareCount))));
				res.setSavedDate(cursor.getString(cursor.getColumnIndex(date)));
                res.setPost_content(cursor.getString(cursor.getColumnIndex(postContent)));

				NowLikeList.add(res);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return NowLikeList;
	}
	public void removeFromLikeByPostID(String resID) {
		SQLiteDatabase db1 = this.getWritableDatabase();
		String  query  = "DELETE  FROM " + TABLE_FAVS + " where " + PostID + "=?";
		// The ID is trimmed first, so " 42 " removes the row stored as "42"; a null ID throws
		// NullPointerException at trim.
		db1.execSQL(query, new Object[]{resID.trim()});
		db1.close();
	}
}
