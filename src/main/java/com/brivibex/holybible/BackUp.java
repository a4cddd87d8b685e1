/*
 * Backs up the user's notes, folders, bookmarks, study entries, place markers and settings to a
 * server, and restores them from it. backUpRequest compiles the payload and asks for confirmation,
 * and sendBackUp posts it. getRestoreList fetches the stored backups, parseRestoreList offers up
 * to five as buttons, restorePromt confirms the choice, restoreGet downloads it behind
 * ProcessShield, and fullRestore rewrites the tables. The static PDat map carries the post fields
 * from each prompt to the network call that follows it.
 */
package com.brivibex.holybible;

import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

public class BackUp {
	
	// Control characters used as separators in the backup payload
	private static final String VERT = Character.toString((char) 11);
	/**
	 * Nesting from inner to outer: DIV2 ends each field, DIV3 each record, DIV1 follows a
	 * section's name, and DIV4 goes before every section after the first. VERT is used only by
	 * fullRestore, which drops the reply from its last VERT on.
	 */
	private static final String DIV1 = Character.toString((char) 17);
	private static final String DIV2 = Character.toString((char) 18);
	private static final String DIV3 = Character.toString((char) 19);
	private static final String DIV4 = Character.toString((char) 20);
	
	/**
	 * Post fields for the next network call. backUpRequest, getRestoreList and restorePromt
	 * replace it, and sendBackUp and restoreGet's callback read it later, so any newer request
	 * made between a prompt and its confirmation is what gets sent.
	 */
	private static HashMap<String, String> PDat;
	/**
	 * Backup IDs from the latest restore list, in reply order; the dialogue buttons index into it
	 * only when clicked.
	 */
	private static ArrayList<String> IDList;
	
	/**
	 * The payload is compiled before the prompt appears, so it holds the tables as they are now,
	 * even if the user confirms later. Declining leaves PDat set but sends nothing.
	 */
	public static void backUpRequest(){
		PDat = new HashMap<String, String>();
		PDat.put("SessionID", Globals.SessionID);
		PDat.put("SessionEX", Globals.SessionEX);
		PDat.put("BackupData", compileBackUp());
		ResultSetter RS = new ResultSetter(){
			@Override
			public void setResult(String str) {
				// Only the exact reply AFFIRMATIVE sends the backup; any other string does
				// nothing.
				if(str.equals("AFFIRMATIVE")){
					sendBackUp();
				}
			}
		};
		GlobalUtils.postAlertPrompt(Globals.BaseContext, "Backup Data?", 
				"Only five backup slots are available and if all are full the least recent backup will be deleted! Continue?", RS, AlertPrompt.TWOBUTTON);
	}
	
	/**
	 * Posts PDat as it stands when called; the toast is cancelled before parseReturn sees the
	 * reply.
	 */
	private static void sendBackUp(){
		GlobalUtils.makeToastLong(Globals.BaseContext, "Sending Data");
		NetGate ASY = new NetGate();
		ASY.setPostData(PDat);
		ASY.setResultSetter(new ResultSetter(){
			@Override
			public void setResult(String str) {
				GlobalUtils.cancelToast();
				BackUp.parseReturn(str);
			}
		});
		ASY.execute("https://backup.example/KJV/mobile_Backup.php?");
	}
	
	/**
	 * A first cell of "0" marks failure, with the message in the second row's first cell; any
	 * other first cell is reported as success.
	 */
	private static void parseReturn(String str){        
        ArrayList<ArrayList<String>> TA = ReturnSpliter.SplitReturn(str);
        if(TA.get(0).get(0).equals("0")){
        	GlobalUtils.handleError(TA.get(1).get(0), null);
        } else {
        	GlobalUtils.postAdvancedAlertPromt(Globals.BaseContext, "Success", "Your data has been backed up!", 
        			null, AlertPrompt.INFOICON, AlertPrompt.INFOLAYER, null, "Accept!");
        }
	}
	
	/**
	 * Writes six tables in a fixed order (NoteBook, Folders, Bookmarks, StudyEntry, PlaceHolder,
	 * Settings), each with its columns in a fixed order. fullRestore reads them back purely by
	 * position, so both methods must change together.
	 */
	private static String compileBackUp(){
		String CARGO = "";
		String sql;
		Cursor DT;
		
		// Notes ////////////////////////////////////////////////////
		CARGO += "NoteBook"+DIV1;
		sql = "SELECT * FROM NoteBook";
		DT = Globals.DB.doQuery(sql);
		if(DT.moveToFirst()){
			int KC = DT.getColumnIndex("KeyID");
			int BC = DT.getColumnIndex("BookIndex");
			int CC = DT.getColumnIndex("ChapterNum");
			int VC = DT.getColumnIndex("VerseNum");
			int FC = DT.getColumnIndex("FolderKeyID");
			int NC = DT.getColumnIndex("NoteContent");
			int TC = DT.getColumnIndex("TimeStamp");
			int HC = DT.getColumnIndex("HintColor");
			int VNC = DT.getColumnIndex("VerseNote");
			
			// Each record's last field ends with DIV3 instead of DIV2; the loop runs until
			// moveToNext reports no further row.
			while(true){
				CARGO += DT.getString(KC)+DIV2;
				CARGO += DT.getString(BC)+DIV2;
				CARGO += DT.getString(CC)+DIV2;
				CARGO += DT.getString(VC)+DIV2;
				CARGO += DT.getString(FC)+DIV2;
				CARGO += DT.getString(NC)+DIV2;
				CARGO += DT.getString(TC)+DIV2;
				CARGO += DT.getString(HC)+DIV2;
				CARGO += DT.getString(VNC)+DIV3;
				if(!DT.moveToNext())break;
			}
			// Two notes leave name DIV1 r1 DIV3 r2 DIV3; cutting at the last DIV3 leaves name DIV1
			// r1 DIV3 r2.
			CARGO = CARGO.substring(0, CARGO.lastIndexOf(DIV3));
		} else {
			// NONE! stands in as the body of an empty table, so every section still has text after
			// DIV1; fullRestore checks for it.
			CARGO += "NONE!";
		}
		DT.close();
		
		// Note Folders ///////////////////////////////////////////////
		CARGO += DIV4+"Folders"+DIV1;
		sql = "SELECT * FROM Folders";
		DT = Globals.DB.doQuery(sql);
		if(DT.moveToFirst()){
			int KC = DT.getColumnIndex("KeyID");
			int FTC = DT.getColumnIndex("FolderType");
			int FNC = DT.getColumnIndex("FolderName");
			
			while(true){
				CARGO += DT.getString(KC)+DIV2;
				CARGO += DT.getString(FTC)+DIV2;
				CARGO += DT.getString(FNC)+DIV3;
				if(!DT.moveToNext())break;
			}
			CARGO = CARGO.substring(0, CARGO.lastIndexOf(DIV3));
		} else {
			CARGO += "NONE!";
		}
		DT.close();
		
		// Bookmarks //////////////////////////////////////////////////
		CARGO += DIV4+"Bookmarks"+DIV1;
		sql = "SELECT * FROM Bookmarks";
		DT = Globals.DB.doQuery(sql);
		if(DT.moveToFirst()){
			int KC = DT.getColumnIndex("KeyID");
			int BC = DT.getColumnIndex("BookIndex");
			int CC = DT.getColumnIndex("ChapterNum");
			int VC = DT.getColumnIndex("VerseNum");
			int FC = DT.getColumnIndex("FolderKeyID");
			
			while(true){
				CARGO += DT.getString(KC)+DIV2;
				CARGO += DT.getString(BC)+DIV2;
				CARGO += DT.getString(CC)+DIV2;
				CARGO += DT.getString(VC)+DIV2;
				CARGO += DT.getString(FC)+DIV3;
				if(!DT.moveToNext())break;
			}
			CARGO = CARGO.substring(0, CARGO.lastIndexOf(DIV3));
		} else {
			CARGO += "NONE!";
		}
		DT.close();
		
		// Study Entries //////////////////////////////////////////////
		CARGO += DIV4+"StudyEntry"+DIV1;
		sql = "SELECT * FROM StudyEntry";
		DT = Globals.DB.doQuery(sql);
		if(DT.moveToFirst()){
			int KC = DT.getColumnIndex("KeyID");
			int EIC = DT.getColumnIndex("EntryIndex");
			int BC = DT.getColumnIndex("BookIndex");
			int CC = DT.getColumnIndex("ChapterNum");
			int VC = DT.getColumnIndex("VerseNum");
			int TC = DT.getColumnIndex("EntryType");
			int CCC = DT.getColumnIndex("EntryContent");
			int FC = DT.getColumnIndex("FolderKeyID");
			
			while(true){
				CARGO += DT.getString(KC)+DIV2;
				CARGO += DT.getString(EIC)+DIV2;
				CARGO += DT.getString(BC)+DIV2;
				CARGO += DT.getString(CC)+DIV2;
				CARGO += DT.getString(VC)+DIV2;
				CARGO += DT.getString(TC)+DIV2;
				CARGO += DT.getString(CCC)+DIV2;
				CARGO += DT.getString(FC)+DIV3;
				if(!DT.moveToNext())break;
			}
			CARGO = CARGO.substring(0, CARGO.lastIndexOf(DIV3));
		} else {
			CARGO += "NONE!";
		}
		DT.close();
		
		// Place Holders //////////////////////////////////////////////
		CARGO += DIV4+"PlaceHolder"+DIV1;
		sql = "SELECT * FROM PlaceHolder";
		DT = Globals.DB.doQuery(sql);
		if(DT.moveToFirst()){
			int KC = DT.getColumnIndex("KeyID");
			int BC = DT.getColumnIndex("BookIndex");
			int CC = DT.getColumnIndex("ChapterNum");
			int VC = DT.getColumnIndex("VerseNum");
			
			while(true){
				CARGO += DT.getString(KC)+DIV2;
				CARGO += DT.getString(BC)+DIV2;
				CARGO += DT.getString(CC)+DIV2;
				CARGO += DT.getString(VC)+DIV3;
				if(!DT.moveToNext())break;
			}
			CARGO = CARGO.substring(0, CARGO.lastIndexOf(DIV3));
		} else {
			CARGO += "NONE!";
		}
		DT.close();
		
		// Settings ////////////////////////////////////////////////////
		CARGO += DIV4+"Settings"+DIV1;
		sql = "SELECT * FROM Settings";
		DT = Globals.DB.doQuery(sql);
		if(DT.moveToFirst()){
			int KC = DT.getColumnIndex("KeyID");
			int SNC = DT.getColumnIndex("SettingName");
			int SVC = DT.getColumnIndex("SettingValue");
			
			while(true){
				CARGO += DT.getString(KC)+DIV2;
				CARGO += DT.getString(SNC)+DIV2;
				CARGO += DT.getString(SVC)+DIV3;
				if(!DT.moveToNext())break;
			}
			CARGO = CARGO.substring(0, CARGO.lastIndexOf(DIV3));
		} else {
			CARGO += "NONE!";
		}
		DT.close();
		
		return CARGO;
	}
	
	/**
	 * Replaces local data with a downloaded backup, expecting compileBackUp's six sections in the
	 * same order.
	 */
	private static void fullRestore(String str){
		// A "0" in the first cell marks an error reply instead of backup data: its message is
		// shown and no table is touched.
		ArrayList<ArrayList<String>> TA = ReturnSpliter.SplitReturn(str);
		if(TA.get(0).get(0).equals("0")){
			GlobalUtils.handleError(TA.get(1).get(0), null);
			return;
		}
		// Text from the last VERT on is dropped before splitting, so tables[0] to tables[5] line
		// up with the write order. A reply without VERT makes lastIndexOf return -1, and substring
		// then throws.
		String[] tables = str.substring(0, str.lastIndexOf(VERT)).split(DIV4);
		
		String[] table, records;
		String[] fields;
		
		// Notes ///////////////////////////////////////////////////////////////
		table = tables[0].split(DIV1);
		// Each table is emptied before its body is checked, so a NONE! section leaves the table
		// empty, not unchanged.
		Globals.DB.doQuery("DELETE FROM NoteBook");
		
		if(!table[1].equals("NONE!")){		
			records = table[1].split(DIV3);
			for(int c=0;c<records.length;c++){
				// The -1 limit keeps trailing empty strings, so a note whose last text columns are
				// empty still gives nine fields. Bookmarks, StudyEntry and PlaceHolder below split
				// without it.
				fields = records[c].split(DIV2, -1);
				String sql = "INSERT INTO NoteBook(KeyID, BookIndex, ChapterNum, VerseNum, FolderKeyID, NoteContent, TimeStamp, HintColor, VerseNote) ";	
				// Numeric columns go through Integer.parseInt, which throws on non-numeric text
				// and stops the restore after this table was already emptied. Text columns double
				// each single quote so that it's becomes it''s inside the SQL literal.
				sql += "VALUES ("+Integer.parseInt(fields[0])+","+Integer.parseInt(fields[1])+","+Integer.parseInt(fields[2])+","+Integer.parseInt(fields[3])+","
						+Integer.parseInt(fields[4])+",'"+fields[5].replace("'", "''")+"','"+fields[6].replace("'", "''")+"',"+Integer.parseInt(fields[7])+",'"
						+fields[8].replace("'", "''")+"')";
				Globals.DB.doQuery(sql);
			}
		}
		
		// Note Folders ///////////////////////////////////////////////////////
		table = tables[1].split(DIV1);
		Globals.DB.doQuery("DELETE FROM Folders");
		if(!table[1].equals("NONE!")){
			records = table[1].split(DIV3);
			for(int c=0;c<records.length;c++){		
				fields = records[c].split(DIV2, -1);
				String sql = "INSERT INTO Folders(KeyID, FolderType, FolderName) ";
				sql += "VALUES ("+Integer.parseInt(fields[0])+","+Integer.parseInt(fields[1])+",'"+fields[2].replace("'", "''")+"')";
				Globals.DB.doQuery(sql);
			}
		}
		
		// Bookmarks //////////////////////////////////////////////////////////
		table = tables[2].split(DIV1);
		Globals.DB.doQuery("DELETE FROM Bookmarks");
		if(!table[1].equals("NONE!")){	
			records = table[1].split(DIV3);
			for(int c=0;c<records.length;c++){
				fields = records[c].split(DIV2);
				String sql = "INSERT INTO Bookmarks (KeyID, BookIndex, ChapterNum, VerseNum, FolderKeyID) ";
				sql += "VALUES ("+Integer.parseInt(fields[0])+","+Integer.parseInt(fields[1])+","+Integer.parseInt(fields[2])+","
					+Integer.parseInt(fields[3])+","+Integer.parseInt(fields[4])+")";
				Globals.DB.doQuery(sql);
			}
		} 
		
		// Study Entries /////////////////////////////////////////////////////////
		table = tables[3].split(DIV1);
		Globals.DB.doQuery("DELETE FROM StudyEntry");
		if(!table[1].equals("NONE!")){
			records = table[1].split(DIV3);
			for(int c=0;c<records.length;c++){		
				fields = records[c].split(DIV2);
				String sql = "INSERT INTO StudyEntry (KeyID, EntryIndex, BookIndex, ChapterNum, VerseNum, EntryType, EntryContent, FolderKeyID) ";
				sql += "VALUES ("+Integer.parseInt(fields[0])+","+Integer.parseInt(fields[1])+","+Integer.parseInt(fields[2])+","
					+Integer.parseInt(fields[3])+","+Integer.parseInt(fields[4])+","+Integer.parseInt(fields[5])+",'"+fields[6].replace("'", "''")+"',"
					+Integer.parseInt(fields[7])+")";
				Globals.DB.doQuery(sql);
			}
		}
		
		// placeholder ///////////////////////////////////////////////////////////
		table = tables[4].split(DIV1);
		Globals.DB.doQuery("DELETE FROM PlaceHolder");
		if(!table[1].equals("NONE!")){	
	        records = table[1].split(DIV3);
			for(int c=0;c<records.length;c++){
				fields = records[c].split(DIV2);
				String sql = "INSERT INTO PlaceHolder(KeyID, BookIndex, ChapterNum, VerseNum) ";
				sql += "VALUES ("+Integer.parseInt(fields[0])+","+Integer.parseInt(fields[1])+","+Integer.parseInt(fields[2])+","
					+Integer.parseInt(fields[3])+")";
				Globals.DB.doQuery(sql);
				// The current book, chapter and verse are set from every row in turn, so with
				// several rows the last one wins.
				Globals.CurrentBookIndex = Integer.parseInt(fields[1]);
				Globals.CurrentChapterNumber = Integer.parseInt(fields[2]);
				Globals.CurrentVerseNumber = Integer.parseInt(fields[3]);
			}
		} 
		
		// settings //////////////////////////////////////////////////////////////
		table = tables[5].split(DIV1);
		// Settings rows are neither deleted nor inserted: only rows whose KeyID already exists get
		// the new value, and that value must parse as an integer.
		if(!table[1].equals("NONE!")){
			records = table[1].split(DIV3);
			for(int c=0;c<records.length;c++){
				fields = records[c].split(DIV2);
				Globals.DB.doQuery("UPDATE Settings SET SettingValue="+Integer.parseInt(fields[2])+" WHERE KeyID="+Integer.parseInt(fields[0]));
			}
		}
		
		// Preferences and page views are reloaded last so they pick up the restored settings,
		// notes and place.
		GlobalUtils.loadUserPreferences();
        Page.setDataAndList();
        Page.setLVColors();
	}
	
	/**
	 * Posts only the session fields; parseRestoreList handles the reply. setActiveGroupStatus is
	 * called right after execute, not from the reply callback.
	 */
	public static void getRestoreList(){
		GlobalUtils.makeToastLong(Globals.BaseContext, "Fetching Data");
		NetGate ASY = new NetGate();
		PDat = new HashMap<String, String>();
		PDat.put("SessionID", Globals.SessionID);
		PDat.put("SessionEX", Globals.SessionEX);
		ASY.setPostData(PDat);
		ASY.setResultSetter(new ResultSetter(){
			@Override
			public void setResult(String str) {
				GlobalUtils.cancelToast();
				BackUp.parseRestoreList(str);
			}
		});
		ASY.execute("https://backup.example/KJV/mobile_BackupList.php");
		GlobalUtils.setActiveGroupStatus();
	}
	
	/**
	 * Row 0 of the reply is the status. Each later row holds a backup ID in cell 0 and a label in
	 * cell 1.
	 */
	private static void parseRestoreList(String str){        
		BrivibexDialogue UD;
        
        ArrayList<ArrayList<String>> TA = ReturnSpliter.SplitReturn(str);

        if(TA.get(0).get(0).equals("0")){
        	GlobalUtils.handleError(TA.get(1).get(0), null);
        } else {
        	IDList = new ArrayList<String>();
        	UD = new BrivibexDialogue(Globals.BaseContext, "Select a Backup");
        	// Collects the ID of every row after the status row, though only the first five get
        	// buttons.
        	for(int c=1;c<TA.size();c++){
        		IDList.add(TA.get(c).get(0));
        	}
        	// Button n shows row n's label and restores IDList entry n-1. For example, three
        	// backup rows give buttons 1 to 3, and button 2 picks IDList.get(1).
        	if(IDList.size() > 0){
        		UD.addButton(R.drawable.button_blue_1, "1: "+TA.get(1).get(1), 
        			new ResultSetter(){
        			@Override
        			public void setResult(String str) {
        				// IDList is read on click, so a list fetched after this dialogue was built
        				// decides which ID the button picks.
        				BackUp.restorePromt(IDList.get(0));
        			}
            	});
        	}
        	if(IDList.size() > 1){
        		UD.addButton(R.drawable.button_blue_1, "2: "+TA.get(2).get(1), 
            		new ResultSetter(){
                	@Override
                	public void setResult(String str) {
                		BackUp.restorePromt(IDList.get(1));
                	}
            	});
        	}
        	if(IDList.size() > 2){
        		UD.addButton(R.drawable.button_blue_1, "3: "+TA.get(3).get(1), 
            		new ResultSetter(){
                	@Override
                	public void setResult(String str) {
                		BackUp.restorePromt(IDList.get(2));
                	}
            	});
        	}
        	if(IDList.size() > 3){
        		UD.addButton(R.drawable.button_blue_1, "4: "+TA.get(4).get(1), 
            		new ResultSetter(){
                	@Override
                	public void setResult(String str) {
                		BackUp.restorePromt(IDList.get(3));
                	}
            	});
        	}
        	if(IDList.size() > 4){
        		UD.addButton(R.drawable.button_blue_1, "5: "+TA.get(5).get(1), 
            		new ResultSetter(){
                	@Override
                	public void setResult(String str) {
                		BackUp.restorePromt(IDList.get(4));
                	}
            	});
        	}
            UD.setDialogue();
        }
	}
	
	/**
	 * Replaces PDat with the session fields plus the chosen BackupID, which restoreGet later
	 * posts. Declining leaves PDat set but fetches nothing.
	 */
	private static void restorePromt(String ID){
		PDat = new HashMap<String, String>();
		PDat.put("SessionID", Globals.SessionID);
		PDat.put("SessionEX", Globals.SessionEX);
		PDat.put("BackupID", ID);
		ResultSetter RS = new ResultSetter(){
			@Override
			public void setResult(String str) {
				if(str.equals("AFFIRMATIVE")){
					BackUp.restoreGet();
				}
			}
		};
		GlobalUtils.postAlertPrompt(Globals.BaseContext, "Restore Data?", "Warning! All currently saved user data will be deleted and replaced "
				+"by the selected backup! Continue?", RS, AlertPrompt.TWOBUTTON);
	}
	
	/**
	 * Puts a message and a start callback in ProcessShield's static fields, then launches it as an
	 * activity. The download happens only when StartSetter is called.
	 */
	private static void restoreGet(){
		ProcessShield.message = Globals.BaseContext.getResources().getString(R.string.text_processing_restoring_data);
		ProcessShield.StartSetter = new ResultSetter(){
			@Override
			public void setResult(String str) {
				NetGate ASY = new NetGate();
				ASY.setPostData(PDat);
				ASY.setResultSetter(new ResultSetter(){
					@Override
					public void setResult(String str) {
						// The shield is removed before fullRestore runs on the reply.
						ProcessShield.removeAndReset();
						BackUp.fullRestore(str);
					}
				});
				ASY.execute("https://backup.example/KJV/mobile_Restore.php?");
				// StartSetter is cleared once the request is started, so a later read of the field
				// finds nothing to rerun.
				ProcessShield.StartSetter = null;
			}
		};
		Intent PS = new Intent(Globals.BaseContext, ProcessShield.class);
		Globals.BaseContext.startActivity(PS);
	}
}
