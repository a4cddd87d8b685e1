/*
 * Manages the app's SQLite database, which starts as a packaged asset and also holds user data. On
 * first launch startDB copies the asset into the database path, opens a read-only handle and
 * creates the user tables if the NoteBook table is missing. startDB calls through Globals.DB
 * rather than this instance, so it depends on Globals.DB being set. doQuery is the single entry
 * point used elsewhere: SELECT text returns a cursor, any other statement is executed and returns
 * null, and SQLite errors also yield null. Because onCreate and onUpgrade are empty at version 1,
 * the helper itself never changes the schema.
 */
package com.brivibex.holybible;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TheBook extends SQLiteOpenHelper{
	
	//name of the packaged database asset and of the database file
	private static String DB_NAME = "BibleArchive";
	
	//Your database object
	private SQLiteDatabase myDataBase;
	
	//context you can use it to access resources
	private final Context myContext;
	
	/**the constructor constructs a controller based on a created data helper
	 * 
	 */
	public TheBook(Context context){
		// Version 1 with no cursor factory.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
	}	
	
	/**
	 * Creates a empty database on the system and rewrites it with the one packaged
	 * */
	public void startDB(){
		try {
			Globals.DB.createDataBase();
		} catch (IOException ioe) {
			// An IOException from setup is rethrown as an Error, stopping the app rather than
			// leaving it without data.
			throw new Error("Unable to create database");
		}
		
		try {
			Globals.DB.openDataBase();
		} catch (SQLException e) {
			throw e;
		}
		
		createUserDataTables();
	}
	
	private void createDataBase() throws IOException{
		// Only the file's existence is checked, so the asset is copied only when no database file
		// is present.
		boolean dbExist = databaseExist();
		if(dbExist){
		} else {
			// Opening through the helper creates the databases directory and an empty file at the
			// path the copy then overwrites.
			this.getReadableDatabase();
			// The open helper would not see the tables copied over its file, so it is closed first.
			this.close();
			
			try{
				copyDataBase();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}	
	}
	
	private boolean databaseExist(){
				
		File DataBase = Globals.BaseContext.getDatabasePath(DB_NAME);
	 	
	  	if(DataBase.exists()){	  		
	  		return true;	  		
	  	} else {	  		
	  		return false;
	  	}
	}
	
	private void copyDataBase() throws IOException{
		// The asset has the same name as the database file.
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		
		//Path to the just created empty db
		File DataBase = Globals.BaseContext.getDatabasePath(DB_NAME);
		String outFileName = DataBase.getAbsolutePath();

		//open the empty db as the output string
		OutputStream myOutput = new FileOutputStream(outFileName);
		
		//Transfer bytes from the input file to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// Copies 1024-byte chunks until read returns 0 or -1.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
		
		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
	
	public void openDataBase() throws SQLException{
		//Open the database
		File DataBase = Globals.BaseContext.getDatabasePath(DB_NAME);
		String myPath = DataBase.getAbsolutePath();
		// This read-only handle is kept only so close() can release it; doQuery goes through
		// getWritableDatabase instead.
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	}
		
	@Override
	public synchronized void close(){
		if(myDataBase != null)
			myDataBase.close();		
		super.close();
	}
	
	public Cursor doQuery( String Query ){

		try {

			// Only text that begins with SELECT, in any case, returns a cursor, which the caller
			// must close.
			if( Query.toUpperCase().startsWith("SELECT") ){
				
				final SQLiteDatabase db = getWritableDatabase();
		        
		        return db.rawQuery(Query, null);
			} else {

				// Non-SELECT statements such as INSERT, UPDATE, DELETE and CREATE run here and
				// give no result.
				SQLiteDatabase db = getWritableDatabase();
				db.execSQL(Query);
			}
		} catch (SQLiteException e) {
			// failed queries yield null
		}		
		
		return null;
	}
	
	@Override
	public void onCreate(SQLiteDatabase BP) {
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase BP, int oldVersion, int newVersion) {
	}
	
	private void createUserDataTables(){
		
		// The NoteBook table serves as the marker that user tables exist, so all of them are
		// created together only when it is absent.
		Cursor cursor = doQuery( "SELECT COUNT(*) AS TheCount FROM sqlite_master WHERE type='table' AND name='NoteBook'" );
		cursor.moveToFirst();
		
		if( cursor.getInt(cursor.getColumnIndex("TheCount")) == 0 ){
			
	        // Char 39 is a single quote, so each SQ + SQ gives an empty string literal as the
	        // column default.
	        final char SQ = (char) 39;
			
			doQuery("CREATE TABLE NoteBook (KeyID INTEGER PRIMARY KEY," +
					"BookIndex INTEGER NOT NULL DEFAULT 0," + 
					"ChapterNum INTEGER NOT NULL DEFAULT 0," + 
					"VerseNum INTEGER NOT NULL DEFAULT 0," + 			
					"FolderKeyID INTEGER NOT NULL DEFAULT 0," + 
					"NoteContent STRING NOT NULL DEFAULT " + SQ + SQ + "," + 
					"TimeStamp INTEGER NOT NULL DEFAULT 0," +
					"HintColor INTEGER NOT NULL DEFAULT -1," +
					"VerseNote INTEGER NOT NULL DEFAULT 0)");
			
			doQuery("CREATE TABLE Folders (KeyID INTEGER PRIMARY KEY," +
					"FolderType INTEGER NOT NULL DEFAULT 0," +
					"FolderName STRING NOT NULL DEFAULT " + SQ + SQ + ")");
			
			doQuery("CREATE TABLE Bookmarks (KeyID INTEGER PRIMARY KEY," +
					"BookIndex INTEGER NOT NULL DEFAULT 0," +
					"ChapterNum INTEGER NOT NULL DEFAULT 0," +
					"VerseNum INTEGER NOT NULL DEFAULT 0," +
					"FolderKeyID INTEGER NOT NULL DEFAULT 0)");
			
			doQuery("CREATE TABLE StudyEntry (KeyID INTEGER PRIMARY KEY," +
					"EntryIndex INTEGER NOT NULL DEFAULT 0," +
					"BookIndex INTEGER NOT NULL DEFAULT 0," +
					"ChapterNum INTEGER NOT NULL DEFAULT 0," +
					"VerseNum INTEGER NOT NULL DEFAULT 0," +
					"EntryType INTEGER NOT NULL DEFAULT 0," +
					"EntryContent STRING NOT NULL DEFAULT " + SQ + SQ + "," +
					"FolderKeyID INTEGER NOT NULL DEFAULT 0)");
			
			doQuery("CREATE TABLE PlaceHolder (KeyID INTEGER PRIMARY KEY," +
					"BookIndex INTEGER NOT NULL DEFAULT 0," +
					"ChapterNum INTEGER NOT NULL DEFAULT 1," +
					"VerseNum INTEGER NOT NULL DEFAULT 1)");
			
			// Seeds the single PlaceHolder row at book 0, chapter 1, verse 1.
			doQuery("INSERT INTO PlaceHolder VALUES (1, 0, 1, 1)");
			
			doQuery("CREATE TABLE Settings (KeyID INTEGER PRIMARY KEY, SettingName STRING NOT NULL DEFAULT " + SQ + SQ + ", SettingValue INTEGER NOT NULL DEFAULT 0)");
			
			// Settings rows get fixed KeyIDs 1 to 10.
			doQuery("INSERT INTO Settings VALUES (1, 'FullScreen', 1)");
			doQuery("INSERT INTO Settings VALUES (2, 'DimNavigation', 1)");
			doQuery("INSERT INTO Settings VALUES (3, 'ShowNotes', 1)");
			doQuery("INSERT INTO Settings VALUES (4, 'FontSizeMod', 0)");
			doQuery("INSERT INTO Settings VALUES (5, 'Orientation', 0)");
			doQuery("INSERT INTO Settings VALUES (6, 'InverColors', 0)");
			doQuery("INSERT INTO Settings VALUES (7, 'HintColorSet', 0)");
			doQuery("INSERT INTO Settings VALUES (8, 'FirstTime', 1)");
			doQuery("INSERT INTO Settings VALUES (9, 'RedLetter', 0)");
			doQuery("INSERT INTO Settings VALUES (10, 'AlphaOmega', 1)");
			
			doQuery("CREATE TABLE DynamicSets (KeyID INTEGER PRIMARY KEY,ParamName STRING NOT NULL DEFAULT " + SQ + SQ + ",ParamValue STRING NOT NULL DEFAULT " + SQ + SQ + ")");
			
			// Now add the default data...
			GlobalUtils.addDefaultData();
		}
		// The cursor is closed whether or not the tables were created.
		cursor.close();
	}
}
