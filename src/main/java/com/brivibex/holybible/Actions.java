/*
 * Integer codes for the pending menu action, kept in CurrentActionType, which starts at NONE.
 * Codes 1 to 9 come in threes for bookmarks, notes and study verses.
 */
package com.brivibex.holybible;

public class Actions
{
	public static int CurrentActionType=Actions.NONE;
	
	//menu action types
	public final static int NONE=0;
	
	public final static int INSERTBOOKMARK=1;
	public final static int MOVEBOOKMARK=2;
	public final static int GOBOOKMARKS=3;
	
	public final static int INSERTNOTE=4;
	public final static int MOVENOTE=5;
	public final static int GONOTES=6;
	
	public final static int INSERTVERSE=7;
	public final static int MOVEENTRY=8;
	public final static int GOSTUDY=9;
}
