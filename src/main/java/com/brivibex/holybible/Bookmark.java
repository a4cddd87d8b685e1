/*
 * Plain holder for one bookmark: its book name, book, chapter and verse position, and the key of
 * the folder that owns it.
 */
package com.brivibex.holybible;

public class Bookmark 
{
	public String BookName;
	public int BookIndex;
	public int ChapterNumber;
	public int VerseNumber;
	public int FolderKeyID;
}
