/*
 * Holds one study entry; EntryContent starts empty rather than null.
 */
package com.brivibex.holybible;

public class StudyEntry {
	
	public String EntryContent;
	public int EntryType;
	public VerseData VData;
	public int EntryIndex;
	
	public StudyEntry(){
		EntryContent="";
	}

}
