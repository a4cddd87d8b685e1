/*
 * Searches verse tables in the background for verses that contain every search term, and collects
 * each hit as VerseData with the terms bolded and any saved note attached. setResultSetter must be
 * called before execute. It stores the query and joins each quoted phrase into a single term.
 * doInBackground walks the books chosen by Globals.SearchOption, and onPostExecute then hands
 * "Complete!" to the ResultSetter on the UI thread. Callers read the hits from the public
 * SearchList.
 */
package com.brivibex.holybible;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class AsyncSearch extends AsyncTask<String, Void, String>
{
	private ResultSetter Setter;
	private String resultstring="";
	
	private Cursor TheBook;
	private Cursor CurrentBook;
	public ArrayList<VerseData> SearchList;
	
	private String SearchString;
	
	@Override
	protected String doInBackground(String... params) 
	{
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		
		// Row position in this cursor is the book index, and column 2 gives the suffix of that
		// book's verse table.
		TheBook=Globals.DB.doQuery("SELECT * FROM BOOKS");
		Search();
		TheBook.close();
		
		resultstring="Complete!";
		return resultstring;
	}
	
	public void Search()
	{
		String WhereString="";
		
		// The ^ marks left by refineSearchString turn back into spaces here, so a phrase matches
		// as one unit. For example, love "one another" gives WHERE (VERSE LIKE '%love%') AND
		// (VERSE LIKE '%one another%').
		String[] TermSet=SearchString.split(" ");

		for(int c=0; c<TermSet.length; c++)
		{
			TermSet[c]=TermSet[c].replace("^", " ");
			// Straight apostrophes become U+2019 both in this SQL literal and in the bolding
			// pattern below.
			WhereString+="(VERSE LIKE '%"+TermSet[c].replace("'", "\u2019")+"%') AND ";
		}
		
		// Cuts the trailing " AND " left by the loop.
		WhereString=WhereString.substring(0, WhereString.lastIndexOf(" AND "));
		
		// Ranges are inclusive book indexes. Option 0 searches 0 to 65, option 1 searches 39 to
		// 65, option 2 searches 0 to 38, option 3 searches only the current book, and any other
		// value searches 0 to 1.
		int StartIndex=0;
		int LastIndex=65;
		
		switch(Globals.SearchOption)
		{
			case 0:
				break;
			case 1:
				StartIndex=39;
				break;
			case 2:
				LastIndex=38;
				break;
			case 3:
				StartIndex=Globals.CurrentBookIndex;
				LastIndex=Globals.CurrentBookIndex;
				break;
			default:
				LastIndex=1;
				break;
		}
		
		SearchList=new ArrayList<VerseData>();
		
		for(int l=StartIndex; l<=LastIndex; l++)
		{
			// Cancellation is checked once per book, so a cancelled search keeps the hits found so
			// far.
			if(isCancelled()) break;
			//Get this book number
			TheBook.moveToPosition(l);
			
			//query the matching verses of this book
			CurrentBook=Globals.DB.doQuery("SELECT * FROM "+"BOOK"+TheBook.getString(2)+" WHERE "+WhereString);
			
			//get columns
			int VerseColumn=CurrentBook.getColumnIndex("VERSE");
			int ChapterColumn=CurrentBook.getColumnIndex("CHAPTER");
			int NumberColumn=CurrentBook.getColumnIndex("VNUMBER");

			//go to first verse occurance			
			if(CurrentBook.moveToFirst())
			{
				do
				{
					VerseData VD=new VerseData();
					
					//get verse and replace italics tags
					VD.VerseRaw=CurrentBook.getString(VerseColumn);
					// Italic tags become | and % during bolding, so a term such as "i" cannot
					// match or wrap inside them. They are restored afterwards.
					VD.VerseRaw=VD.VerseRaw.replace("<i>", "|");
					VD.VerseRaw=VD.VerseRaw.replace("</i>", "%");
					
					//Add bold tag to all occurances of terms
					for(int s=0; s<TermSet.length; s++)
					{
						// A lone "a" needs a trailing space, so it bolds the word and not every
						// letter a. Other terms skip a match inside a tag, such as the <b> of an
						// earlier term or a <q>.
						if(!TermSet[s].equalsIgnoreCase("a"))VD.VerseRaw=VD.VerseRaw.replaceAll("(?i)("+Pattern.quote(TermSet[s].replace("'", "\u2019"))+")(?![^<>]*>)", "<b>$1</b>");
						else VD.VerseRaw=VD.VerseRaw.replaceAll("(?i)("+Pattern.quote(TermSet[s].replace("'", "\u2019"))+" )", "<b>$1</b>");
					}
					
					//replace italics marks
					VD.VerseRaw=VD.VerseRaw.replace("|", "<i>");
					VD.VerseRaw=VD.VerseRaw.replace("%", "</i>");
					
					//style html text and get verse data
					VD.VerseSpanned=GlobalUtils.getSpannedVerse(VD.VerseRaw);

					VD.BookIndex=l;
					VD.ChapterNumber=CurrentBook.getInt(ChapterColumn);
					VD.VerseNumber=CurrentBook.getInt(NumberColumn);
					
					// Only the first matching NoteBook row is used for the verse's note and hint
					// colour.
					Cursor notexist=Globals.DB.doQuery("SELECT HintColor, NoteContent FROM NoteBook WHERE (BookIndex="+l+" AND ChapterNum="+VD.ChapterNumber+" AND VerseNum="+VD.VerseNumber+")");
					if(notexist.moveToFirst())
					{
						VD.Note=notexist.getString(notexist.getColumnIndex("NoteContent"));
						VD.HintColor=notexist.getInt(notexist.getColumnIndex("HintColor"));
					}
					notexist.close();
					
					SearchList.add(VD);
				}
				while(CurrentBook.moveToNext());
			}
			CurrentBook.close();
		}
	}
	
	public void setResultSetter(ResultSetter set,String SearchStr)
	{
		SearchString=SearchStr;
		refineSearchString();
		Setter=set;
	}
	
	/**
	 * Replaces the spaces inside the first pair of quotes with ^, drops those quotes, and recurses
	 * until no pair is left. A lone quote that remains is removed. For example, "a b" c "d becomes
	 * a^b c "d, and then a^b c d.
	 */
	private void refineSearchString()
	{
		int start=SearchString.indexOf("\"");
		int end=SearchString.indexOf("\"",start+1);
		
		if(start!=-1 && end!=-1)
		{
			String Phrase=SearchString.substring(start+1, end);
			
			String BeforePhrase=SearchString.substring(0, start);
			Phrase=Phrase.replace(" ", "^");
			String AfterPhrase=SearchString.substring(end+1);
			
			SearchString=BeforePhrase+Phrase+AfterPhrase;
			
			refineSearchString();
		}		
		else if(start!=-1 && end==-1)
		{
			SearchString=SearchString.replace("\"", "");
		}
	}
	
	@Override
	public void onPostExecute(String result)
	{
		// resultstring is still empty unless doInBackground reached its end.
		Setter.setResult(resultstring);
	}
}
