/*
 * Holds app-wide mutable state in static fields, plus integer constants for options such as verse
 * colours, folder kinds and orientation modes. Other classes read and write these fields directly;
 * FriendsList, for instance, builds its request URL from baseURL and posts SessionID and
 * SessionEX. The static initializer gives a few fields defaults, and the rest start at the Java
 * defaults of 0, false or null.
 */
package com.brivibex.holybible;

import android.content.Context;

public class Globals
{
    public static final int VERSENUMBERBASE = 18;
    public static final int VERSENOTEBASE = 20;
    public static final int VERSESIZEBASE = 24;
    /**
     * Prefix for server requests; callers append a script name, as FriendsList does with
     * "mobile_Friends.php?".
     */
    public static final String baseURL = "https://bibleserver.example/KJV/";
    public static final int NOTIFYPAGE = 0;
    public static final int NOTIFYHIGHLIGHTEDVERSES = 1;
    public static final int RED = 0;
    public static final int BLUE = 1;
    public static final int GREEN = 2;
    public static final int NOTES = 0;
    public static final int BOOKMARKS = 1;
    public static final int STUDY = 2;
    public static final int FREEORIENTATION = 0;
    public static final int LOCKPORTRAIT = 1;
    public static final int LOCKLANDSCAPE = 2;
    public static final int NONE = 3;
    /**
     * Bounds for FontSizeMod, which starts at 0, the midpoint of the -7 to 7 range.
     */
    public static final int FONTSIZEMODMIN = -7;
    public static final int FONTSIZEMODMAX = 7;
    public static int CurrentBookIndex;
    public static int CurrentChapterNumber;
    public static int CurrentVerseNumber;
    public static int HintColorSet;
    public static String CurrentBookName;
    public static String CurrentVerseNote;
    public static VerseData CurrentVerseData;
    public static String CurrentStudyNote;
    public static int RedLetterColor;
    public static Context BaseContext;
    public static boolean FulleScreen;
    /**
     * While false, FriendsList.onResume neither fetches nor rebinds its list.
     */
    public static boolean StateCached;
    public static boolean NewPageFlag;
    public static TheBook DB;
    public static int FontSizeMod;
    public static Bookmark CurrentBookmark;
    public static int CurrentFolderKeyID;
    public static String CurrentFolderName;
    public static boolean FirstTimeFlag;
    public static boolean DimNavigation;
    public static int SelectedVerseNumber;
    public static boolean SessionFlag;
    /**
     * Both session values are posted with each friend list request.
     */
    public static String SessionID;
    public static String SessionEX;
    public static boolean ActiveGroupsChecked;
    /**
     * When true the FriendsList user options add a Group Invite button.
     */
    public static boolean ActiveGroupsStatus;
    public static boolean FolderRenameFlag;
    public static boolean OrderFlag;
    public static int FolderType;
    public static boolean Subcribed;
    public static int Orientation;
    public static int SearchOption;
    public static boolean localStudiesFlag;
    public static int CurrentStudyEntryIndex;
    public static boolean SelectedVerseHintFlag;
    public static int ScrollSpeed;
    public static int CurrentScrollY;
    public static boolean ShowNotes;
    public static boolean InvertColors;
    public static boolean AutoScroll;
    public static boolean SettingsLoadedFlag;
    public static int CurrentNotifyFlag;
    public static long NewMessagesStamp;
    
    public Globals()
    {
    }
    
    /**
     * Only these fields get non-default starting values; chapter and verse start at 1 rather than
     * 0, and the note strings start empty rather than null.
     */
    static
    {
        CurrentChapterNumber = 1;
        CurrentVerseNumber = 1;
        CurrentStudyNote = "";
        CurrentVerseNote = "";
        FulleScreen = true;
        FontSizeMod = 0;
        DimNavigation = true;
        OrderFlag = true;
        ScrollSpeed = 1;
        ShowNotes = true;
    }
}
