/*
 * Converts a study folder to a delimited string and posts it to a group, and downloads a study by
 * ID and rebuilds its entries. Within the string, the ASCII record separator (char 30) ends each
 * entry and the unit separator (char 31) separates fields. An upload builds the post data at once,
 * then starts ProcessShield, which runs the stored StartSetter to send the request; the reply is
 * parsed with ReturnSpliter. A download posts without the shield, and a successful reply is
 * decoded back into StudyEntry objects, with verse text read from the local BOOK tables, and
 * passed to Study.setStudy.
 */
package com.brivibex.holybible;

import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

public class StudyTransfer {
	
	private static String RequestError;
	/**
	 * RSep ends each entry and USep separates the fields within an entry.
	 */
	private static final String RSep = Character.toString((char) 30); 
	private static final String USep = Character.toString((char) 31);
	
	// Upload variables
	private static HashMap<String, String> PDat;
	
	/**
	 * The study is compiled here, before the shield appears, and the network call waits until
	 * ProcessShield invokes StartSetter.
	 */
	public static void uploadStudy( final String GroupID, int KeyID ){
		
		PDat = new HashMap<String, String>();		
		PDat.put("SessionID", Globals.SessionID);
		PDat.put("SessionEX", Globals.SessionEX);
		PDat.put("GroupID", GroupID);
		PDat.put("StudyName", GlobalUtils.getFolderName( KeyID ) );
		PDat.put("StudyData", compileStudy( KeyID ) );

		ProcessShield.message = Globals.BaseContext.getResources().getString( R.string.text_processing_uploading_study );
		
		ProcessShield.StartSetter = new ResultSetter() {
		
			@Override
			public void setResult(String value) {
				
				NetGate NG = new NetGate();
				NG.setPostData(PDat);
				
				NG.setResultSetter(new ResultSetter() {
					
					@Override
					public void setResult(String value) {
						
						// The shield is taken down before the reply is parsed, so the error or
						// success prompt is shown after it.
						ProcessShield.removeAndReset();
						
						parseUploadRequest(value);					
					}
				});
				
				NG.execute("https://biblesync.example/KJV/mobile_StudyPost.php?");
				
				// StartSetter is cleared after the request is sent, so it runs only once.
				ProcessShield.StartSetter = null;
			}
		};
		
		Intent intent = new Intent(Globals.BaseContext, ProcessShield.class);
		Globals.BaseContext.startActivity(intent);
	}
	
	private static void parseUploadRequest( String request ){
		
		ArrayList<ArrayList<String>> RequestData =  ReturnSpliter.SplitReturn( request );
		
		// A first field of "0" marks failure, with the error text in the first field of the second
		// row.
		if( RequestData.get(0).get(0).equals("0") ){
			
			RequestError = RequestData.get(1).get(0);			
			GlobalUtils.handleError(RequestError, null);
			
		} else {

	    	
	    	GlobalUtils.postAdvancedAlertPromt( Globals.BaseContext, "Success!" , "You have successfully uploaded a study to your group!", null, AlertPrompt.INFOICON, AlertPrompt.INFOLAYER, null, "Accept!" );
		}
	}
	
	/**
	 * A verse in book 0, chapter 1, verse 1 becomes the fields 0,0,1,1 joined by USep and ended by
	 * RSep; a text entry of type 1 with content Hi becomes 1 and Hi joined by USep and ended by
	 * RSep.
	 */
	private static String compileStudy( int KeyID ){
		
		ArrayList<StudyEntry> Study = GlobalUtils.getStudySet(KeyID);		
		String StudyData = "";
		
		for( int entryIndex = 0; entryIndex < Study.size(); entryIndex++ ){
			
			StudyEntry TEntry = Study.get(entryIndex);
			
            // Entry type 0 is a verse reference, anything else carries its text
            if( TEntry.EntryType == 0 ){
            	
    			StudyData += TEntry.EntryType + USep;
    			StudyData += TEntry.VData.BookIndex + USep;
    			StudyData += TEntry.VData.ChapterNumber + USep;
    			StudyData += TEntry.VData.VerseNumber + RSep;
    			
            } else {
            	
            	StudyData += TEntry.EntryType + USep;
            	StudyData += TEntry.EntryContent + RSep;
            }
            
		}
		
		// Cutting at the last RSep removes the trailing separator, so splitting on RSep yields no
		// empty final entry.
		StudyData = StudyData.substring(0, StudyData.lastIndexOf(RSep));
		
		return StudyData;
	}
	
	/**
	 * Unlike uploadStudy, this posts right away with no ProcessShield.
	 */
	public static void downloadStudy( final String StudyID ){
		
		PDat = new HashMap<String, String>();
		PDat.put("SessionID", Globals.SessionID);
		PDat.put("SessionEX", Globals.SessionEX);
		PDat.put("StudyID", StudyID);
        
        NetGate NG = new NetGate();
        NG.setPostData(PDat);
        
        NG.setResultSetter(new ResultSetter() {
			
			@Override
			public void setResult(String value) {
				
				parseDownload(value);				
			}
		});
        
        NG.execute("https://biblesync.example/KJV/mobile_StudyGet.php?");
	}
		
	private static void parseDownload( String request ){
		
		ArrayList<ArrayList<String>> RequestData =  ReturnSpliter.SplitReturn( request );
			
		if( RequestData.get(0).get(0).equals("0") ){
			
			RequestError = RequestData.get(1).get(0);			
			GlobalUtils.handleError(RequestError, null);
			
		} else {
			
			// 0 = Study Title
			// 1 = Study Data String
			// 2 = Real Name
			// 3 = UserName
			// 4 = Group ID
			// 5 = Group Name
			
			// Consolidate Data
			StudyData dStudy = new StudyData();
			dStudy.StudyName = RequestData.get(1).get(0);
			dStudy.StudyData = RequestData.get(1).get(1);
			dStudy.RealName = RequestData.get(1).get(2);
			dStudy.UserName = RequestData.get(1).get(3);
			dStudy.GroupID = RequestData.get(1).get(4);
			dStudy.GroupName = RequestData.get(1).get(5);
			
			decompileStudy( dStudy );
		}
	}

	/**
	 * Only the StudyData string of the downloaded record is decoded here.
	 */
	private static void decompileStudy( StudyData dStudy ){
		
        Cursor cursor = Globals.DB.doQuery("SELECT * FROM BOOKS");
		
		ArrayList<StudyEntry> StudyData = new ArrayList<StudyEntry>();
		
        String[] Entries = dStudy.StudyData.split(RSep);
		for(int x = 0; x < Entries.length; x++){
			
	        // The limit of -1 keeps trailing empty fields, so a text entry with empty content
	        // still has EntryData[1].
	        String[] EntryData = Entries[x].split(USep, -1);
	            
	        StudyEntry NewEntry = new StudyEntry();
			NewEntry.EntryType = Integer.parseInt(EntryData[0]);
			
	        if(NewEntry.EntryType == 0){
	        	
	        	NewEntry.VData = new VerseData();
	        	
	        	NewEntry.VData.BookIndex = Integer.parseInt(EntryData[1]);
	        	NewEntry.VData.ChapterNumber = Integer.parseInt(EntryData[2]);
	            NewEntry.VData.VerseNumber = Integer.parseInt(EntryData[3]);
	            
	            // The BOOKS row at position BookIndex supplies, in its third column, the suffix of
	            // the table that holds that book's verses.
	            cursor.moveToPosition(NewEntry.VData.BookIndex);
	            
	            String BT = "BOOK" + cursor.getString(2);
	                            
	            // The verse is looked up by CHAPTER and VNUMBER, and its text and spanned form are
	            // stored on the entry.
	            Cursor cursor2 = Globals.DB.doQuery("SELECT VERSE FROM '" + BT + "' WHERE (CHAPTER=" + NewEntry.VData.ChapterNumber + " AND VNUMBER=" + NewEntry.VData.VerseNumber + ")");

	    		
	            cursor2.moveToFirst();
	    		
				NewEntry.VData.VerseRaw = cursor2.getString(0);
				NewEntry.VData.VerseSpanned = GlobalUtils.getSpannedVerse(NewEntry.VData.VerseRaw);		
				cursor2.close();
				
	        } else {
	        	
	            NewEntry.EntryContent = EntryData[1];
	        }
	        
	        StudyData.add( NewEntry );        	
		}

        cursor.close();
		
		Study.setStudy(StudyData);
	
		
	}
	
	/**
	 * Holds the six fields of the reply's second row, in the order listed in parseDownload.
	 */
	static class StudyData{
		
		public String StudyName;
		public String StudyData;
		public String RealName;
		public String UserName;
		public String GroupID;
		public String GroupName;
	}
}
