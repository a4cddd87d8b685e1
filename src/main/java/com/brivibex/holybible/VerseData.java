/*
 * Holds one verse's place, number, raw and styled text, and its optional note, hint colour and
 * folder key for display in verse lists.
 */
package com.brivibex.holybible;

import android.text.Spanned;

public class VerseData
{
	public String Book;
	public int BookIndex;
	public int ChapterNumber;
	public int VerseNumber;
	public String VerseNumberSTR;
	public String VerseRaw;
	public Spanned VerseSpanned;
	public int HintColor = 0xFFFFFFFF;
	public String Note = ""; 
	public int FolderKeyID = -1;
}
