/*
 * Shows one Bible chapter as a scrolling list of verse rows and drives reading aloud, auto-scroll
 * and navigation around that list. Almost all state sits in static fields shared with other
 * screens through Globals, so static helpers work only after onCreate has set context and the
 * views. onCreate restores the saved position unless NewPageFlag is set, wires the buttons and
 * calls setDataAndList, which builds VerseList from the database and binds it to the ListView. The
 * reader loop runs startAutoReader, then readVerse, then the AutoReader callback into
 * autoReaderNext and readerNext, which turns chapters through nextPage. onPause saves the
 * position, and focus changes plus a screen receiver decide whether reading survives the screen
 * going off.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class Page extends Activity {

    /**
     * The running Page, kept so static methods can find views, start activities and post work to
     * the UI thread; every static helper depends on onCreate having set it.
     */
    private static Context context;
    /**
     * Open cursor over BOOKS that is kept between calls; goPrev and nextPage move it to read a
     * book's chapter count from column 5, and setPageData closes and requeries it.
     */
    private static Cursor TheBook;
    private static Cursor CurrentBook;
    private static Cursor VerseNote;
    /**
     * One VerseData per verse of the current chapter, so list index equals verse number minus 1.
     */
    private static ArrayList<VerseData> VerseList;
    private static Button BibleButton;
    private static Button SearchButton;
    private static Button FoldersButton;
    private static Button MenuButton;
    private static LinearLayout HeaderBack;
    private static TextView HeaderText;
    private static Button ArrowRight;
    private static Button ArrowLeft;
    public static ListView LV;
    public static VerseAdapter PageAdapter;

    private static Timer FadeTimer;
    private static AlphaAnimation FadeOut;
    private static AlphaAnimation FadeIn;
    /**
     * True while the navigation buttons are faded out; it keeps fadeButtonsIn and FadeOutNow from
     * animating twice.
     */
    private static boolean FadeFlag;

    private static AlphaAnimation InstantOut;
    private static AlphaAnimation InstantIn;
    private static LinearLayout ReaderPlayControls;
    private static LinearLayout BibleControls;
    private static ImageButton ReaderSlower;
    private static ImageButton ReaderFaster;
    private static ImageButton PlayStopToggle;
    /**
     * True while reader controls replace the Bible controls; it is static, so a recreated Page
     * opens straight into reader mode.
     */
    public static boolean ReaderOnFlag = false;
    /**
     * Within reader mode, true while playing and false while paused.
     */
    private static boolean AutoReaderPlay = false;
    /**
     * Zero-based index of the verse being spoken, while Globals.SelectedVerseNumber is one-based:
     * verse 5 is index 4.
     */
    public static int CurrentlyPlaying;

    private static Timer ContinueReadingTimer;
    /**
     * Set true by onWindowFocusChanged and cleared when the continue-reading timer is scheduled;
     * if it is still false when the check runs, reading stops.
     */
    private static boolean ContinueReadingFlag;

    private static BroadcastReceiver SCIReceiver;
    private static IntentFilter SCIFilter;

    /**
     * Keeps the first-run prompts from being posted more than once per session.
     */
    public static boolean LocalFirstTimeFlag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page);
        context = this;
        // If the state check fails, setup ends with only the layout set, and the views and fields
        // keep whatever an earlier Page left.
        if (!GlobalUtils.stateCheck(context)) {
            return;
        }
        // Unless this Page was opened by fresh navigation, book, chapter and verse come from the
        // first PlaceHolder row, which onPause writes.
        if (!Globals.NewPageFlag) {
            Cursor DB = Globals.DB.doQuery("SELECT * FROM PlaceHolder");
            DB.moveToFirst();
            Globals.CurrentBookIndex = DB.getInt(DB.getColumnIndex("BookIndex"));
            Globals.CurrentChapterNumber = DB.getInt(DB.getColumnIndex("ChapterNum"));
            Globals.CurrentVerseNumber = DB.getInt(DB.getColumnIndex("VerseNum"));
            DB.close();
        }
        BibleButton = (Button) findViewById(R.id.ButtonBible);
        BibleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goBookSelect();
            }
        });
        // Returning false lets the click listener still fire after the touch brings faded buttons
        // back.
        BibleButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                fadeButtonsIn();
                return false;
            }
        });
        SearchButton = (Button) findViewById(R.id.ButtonSearch);
        SearchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goSearchBook();
            }
        });
        SearchButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                fadeButtonsIn();
                return false;
            }
        });
        FoldersButton = (Button) findViewById(R.id.ButtonFolders);
        FoldersButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goFolders();
            }
        });
        FoldersButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                fadeButtonsIn();
                return false;
            }
        });
        MenuButton = (Button) findViewById(R.id.ButtonNet);
        MenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goMenu();
            }
        });
        MenuButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                fadeButtonsIn();
                return false;
            }
        });
        HeaderBack = (LinearLayout) findViewById(R.id.PageHeader);
        HeaderText = (TextView) findViewById(R.id.CurrentBook);
        ArrowLeft = (Button) findViewById(R.id.arrowleft);
        ArrowRight = (Button) findViewById(R.id.arrowRight);
        BibleControls = (LinearLayout) findViewById(R.id.BibleControls);
        ReaderPlayControls = (LinearLayout) findViewById(R.id.ReaderControls);
        ReaderSlower = (ImageButton) findViewById(R.id.ReaderSlower);
        ReaderFaster = (ImageButton) findViewById(R.id.ReaderFaster);
        PlayStopToggle = (ImageButton) findViewById(R.id.PlayStopToggle);
        // Zero-duration animations with fill-after set the alpha to half or full at once; they dim
        // the speed buttons at their limits.
        InstantOut = new AlphaAnimation(1, 0.50f);
        InstantIn = new AlphaAnimation(0.50f, 1);
        InstantOut.setDuration(0);
        InstantIn.setDuration(0);
        InstantOut.setFillAfter(true);
        InstantIn.setFillAfter(true);

        // The reader callback and the screen receiver are created only when reader mode is off; a
        // Page recreated during reading keeps the existing ones and shows reader controls.
        if (!ReaderOnFlag) {
            // When AutoReader calls back through this setter, autoReaderNext moves on to the next
            // verse if reading is still playing.
            AutoReader.intitReader(new ResultSetter() {
                @Override
                public void setResult(String result) {
                    autoReaderNext();
                }
            });
            ReaderPlayControls.setVisibility(View.GONE);
            BibleControls.setVisibility(View.VISIBLE);
            // The filter is only built here; onWindowFocusChanged registers the receiver when the
            // screen goes off during reading.
            SCIFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            SCIFilter.addAction(Intent.ACTION_SCREEN_OFF);
            SCIFilter.addAction(Intent.ACTION_USER_PRESENT);
            SCIReceiver = new ScreenReceiver();
            GlobalUtils.checkNewMessages();
        } else {
            ReaderPlayControls.setVisibility(View.VISIBLE);
            BibleControls.setVisibility(View.GONE);
        }
        // Buttons fade to 30% over one second and return to full in 0.3 s, and fill-after keeps
        // each end alpha.
        FadeOut = new AlphaAnimation(1.0f, 0.3f);
        FadeIn = new AlphaAnimation(0.3f, 1.0f);
        FadeOut.setDuration(1000);
        FadeIn.setDuration(300);
        FadeOut.setFillAfter(true);
        FadeIn.setFillAfter(true);
        FadeFlag = false;
        // The first fade comes 10 s after creation; after a touch brings the buttons back,
        // fadeButtonsIn waits 30 s.
        scheduleFadeTimer(10);
        setDataAndList();
    }

    /**
     * Each call makes a new Timer. Its task runs on the timer thread, so the fade is posted to the
     * UI thread through the stored Activity.
     */
    private static void scheduleFadeTimer(int nSeconds) {
        FadeTimer = new Timer();
        FadeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(FadeOutNow);
            }

        }, nSeconds * 1000);
    }

    /**
     * Fades only if the buttons are still showing, so a timer that fires after they have faded
     * does nothing.
     */
    private static Runnable FadeOutNow = new Runnable() {
        public void run() {
            if (!FadeFlag) fadeButtonsOut();
        }
    };

    /**
     * Acts only when the buttons are faded. Arrows are animated only while visible, so a hidden
     * arrow keeps no alpha, and a new 30 s fade is then scheduled.
     */
    private static void fadeButtonsIn() {
        if (FadeFlag) {
            BibleButton.startAnimation(FadeIn);
            SearchButton.startAnimation(FadeIn);
            FoldersButton.startAnimation(FadeIn);
            MenuButton.startAnimation(FadeIn);
            if (ArrowLeft.getVisibility() == View.VISIBLE) ArrowLeft.startAnimation(FadeIn);
            if (ArrowRight.getVisibility() == View.VISIBLE) ArrowRight.startAnimation(FadeIn);
            FadeFlag = false;
            scheduleFadeTimer(30);
        }
    }

    /**
     * Sets FadeFlag so later touches restore the buttons, and reapplies the immersion options.
     */
    private static void fadeButtonsOut() {
        BibleButton.startAnimation(FadeOut);
        SearchButton.startAnimation(FadeOut);
        FoldersButton.startAnimation(FadeOut);
        MenuButton.startAnimation(FadeOut);
        if (ArrowLeft.getVisibility() == View.VISIBLE) ArrowLeft.startAnimation(FadeOut);
        if (ArrowRight.getVisibility() == View.VISIBLE) ArrowRight.startAnimation(FadeOut);
        FadeFlag = true;
        GlobalUtils.setImmersionOptions(context);
    }

    /**
     * Builds new verse data and then a new adapter on the list; use it after a chapter change.
     */
    public static void setDataAndList() {
        setPageData();
        setListView();
    }

    /**
     * Keeps the current adapter and list position, and only swaps in freshly built verse data and
     * reapplies colours.
     */
    public static void setAndNotify() {
        setPageData();
        PageAdapter.setVerseList(VerseList);
        PageAdapter.notifyDataSetChanged();
        setLVColors();
    }

    /**
     * Finds the book row at CurrentBookIndex in BOOKS, uses column 2 to name the per-book table
     * and column 3 as the name, then reads every verse of the chapter. For index 0 and chapter 3
     * it queries table "BOOK" plus that row's column 2 with CHAPTER=3. Verse numbers come from row
     * order starting at 1, not from the table. The do-while expects the chapter to return at least
     * one row.
     */
    private static void setPageData() {
        if (TheBook != null) TheBook.close();
        TheBook = Globals.DB.doQuery("SELECT * FROM BOOKS");
        TheBook.moveToPosition(Globals.CurrentBookIndex);
        String sTableName = "BOOK" + TheBook.getString(2);
        CurrentBook = Globals.DB.doQuery("SELECT VERSE FROM '" + sTableName + "' WHERE CHAPTER=" + Globals.CurrentChapterNumber);
        Globals.CurrentBookName = TheBook.getString(3);
        HeaderText.setText(Globals.CurrentBookName + " " + Globals.CurrentChapterNumber);

        VerseList = new ArrayList<VerseData>();
        CurrentBook.moveToFirst();
        Integer dIndex = 1;

        do {
            VerseData CurrentVerse = new VerseData();
            CurrentVerse.Book = Globals.CurrentBookName;
            CurrentVerse.BookIndex = Globals.CurrentBookIndex;
            CurrentVerse.ChapterNumber = Globals.CurrentChapterNumber;
            CurrentVerse.VerseNumber = dIndex;
            CurrentVerse.VerseNumberSTR = dIndex.toString();
            CurrentVerse.VerseRaw = CurrentBook.getString(0);
            CurrentVerse.VerseSpanned = GlobalUtils.getSpannedVerse(CurrentVerse.VerseRaw);
            // Runs one NoteBook query per verse; a verse with no row keeps VerseData's default
            // hint, note and folder.
            VerseNote = Globals.DB.doQuery("SELECT HintColor, NoteContent, FolderKeyID FROM NoteBook WHERE (BookIndex=" + Globals.CurrentBookIndex + " AND ChapterNum=" + Globals.CurrentChapterNumber + " AND VerseNum=" + dIndex + ")");

            if (VerseNote.moveToFirst()) {
                int HintColorCol = VerseNote.getColumnIndex("HintColor");
                int VerseNoteCol = VerseNote.getColumnIndex("NoteContent");
                int FolderKeyIDCol = VerseNote.getColumnIndex("FolderKeyID");
                CurrentVerse.HintColor = VerseNote.getInt(HintColorCol);
                CurrentVerse.Note = VerseNote.getString(VerseNoteCol);
                CurrentVerse.FolderKeyID = VerseNote.getInt(FolderKeyIDCol);
            }
            VerseNote.close();

            VerseList.add(CurrentVerse);
            dIndex++;
        } while (CurrentBook.moveToNext());

        // Extra space is added at the end of the list: two line breaks on the last verse's text,
        // or two newlines on its note when it has one. This needs Note to be non-null.
        if (VerseList.get(VerseList.size() - 1).Note.length() == 0) {
            VerseList.get(VerseList.size() - 1).VerseRaw += "<br> <br>";
            VerseList.get(VerseList.size() - 1).VerseSpanned = GlobalUtils.getSpannedVerse(VerseList.get(VerseList.size() - 1).VerseRaw);
        } else {
            VerseList.get(VerseList.size() - 1).Note += "\n \n";
        }
        CurrentBook.close();
        // Arrows are updated here because visibility depends on the new book and chapter.
        setArrowVis();
    }

    @SuppressWarnings("unchecked")
    private static void setListView() {
        // Each call makes a new adapter over the fresh VerseList, so earlier adapters are dropped.
        LV = (ListView) ((Activity) context).findViewById(R.id.TheTruth);
        PageAdapter = new VerseAdapter(context, R.layout.verserow, VerseList);
        setLVColors();
        LV.setAdapter(PageAdapter);
        // CurrentVerseNumber is one-based, so verse 1 selects row 0.
        LV.setSelection(Globals.CurrentVerseNumber - 1);

        // A long press stores the chosen verse in Globals for VerseOptions to read, and returns
        // true so no normal click follows.
        LV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int index, long id) {
                Globals.CurrentNotifyFlag = Globals.NOTIFYPAGE;
                Globals.SelectedVerseNumber = VerseList.get(index).VerseNumber;
                Globals.SelectedVerseHintFlag = VerseList.get(index).HintColor != -1;
                Globals.CurrentVerseData = VerseList.get(index);
                overlayVerseOptions();
                return true;
            }
        });

        LV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // While auto-scroll is on, each stop starts another scroll step. A finger drag
                // turns auto-scroll off and lets the screen sleep again.
                if (state == SCROLL_STATE_IDLE && Globals.AutoScroll) {
                    LV.smoothScrollBy(Globals.ScrollSpeed, 0);
                }
                if (state == SCROLL_STATE_TOUCH_SCROLL) {
                    Globals.AutoScroll = false;
                    ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Starts only if the engine is ready and isLanguageAvailable gives a non-negative result for
     * the device locale. Reading begins at Globals.SelectedVerseNumber, so the caller must set a
     * valid one-based verse first.
     */
    public static void startAutoReader() {
        if (AutoReader.isReady() && (AutoReader.isLanguageAvailable(context.getResources().getConfiguration().locale) >= 0)) {
            ReaderPlayControls.setVisibility(View.VISIBLE);
            BibleControls.setVisibility(View.GONE);
            PlayStopToggle.setBackgroundResource(R.drawable.button_green_1);
            AutoReaderPlay = true;
            ReaderOnFlag = true;
            setFasterSlowerAlpha();
            setArrowVis();
            readVerse();
        } else {
            GlobalUtils.specialToast(context, "Please ensure that your current language is loaded and that your Text to Speech engine is properly configured.", Gravity.CENTER, Toast.LENGTH_LONG, true);
        }
    }

    /**
     * Speeds are compared as whole hundredths to avoid float equality issues: 0.5 against a
     * minimum of 0.5 gives 50 and 50, so Slower is dimmed and made unclickable.
     */
    private static void setFasterSlowerAlpha() {
        if (Math.round(AutoReader.ReaderSpeed * 100) > Math.round(AutoReader.READER_SPEED_MIN * 100)) {
            ReaderSlower.startAnimation(InstantIn);
            ReaderSlower.setClickable(true);
        } else {
            ReaderSlower.startAnimation(InstantOut);
            ReaderSlower.setClickable(false);
        }
        if (Math.round(AutoReader.ReaderSpeed * 100) < Math.round(AutoReader.READER_SPEED_MAX * 100)) {
            ReaderFaster.startAnimation(InstantIn);
            ReaderFaster.setClickable(true);
        } else {
            ReaderFaster.startAnimation(InstantOut);
            ReaderFaster.setClickable(false);
        }
    }

    /**
     * Nothing happens once reading is paused or reader mode is off; otherwise the next step runs
     * through runOnUiThread, because it touches views.
     */
    private static void autoReaderNext() {
        if (ReaderOnFlag && AutoReaderPlay) {
            ((Activity) context).runOnUiThread(readerNext);
        }
    }

    /**
     * Moves to the next verse and, past the last verse, turns the page. With 20 verses, finishing
     * verse 20 makes the number 21, which is greater than 20, so nextPage rebuilds the list and
     * verse 1 is read. If nextPage cannot advance, reading stops.
     */
    private static Runnable readerNext = new Runnable() {
        public void run() {
            boolean processFlag = true;
            Globals.SelectedVerseNumber++;
            if (Globals.SelectedVerseNumber > VerseList.size()) {
                processFlag = nextPage();
                Globals.SelectedVerseNumber = 1;
            }
            if (processFlag) {
                readVerse();
            } else {
                stopAutoReader();
            }
        }
    };

    /**
     * CurrentlyPlaying is set before notifyDataSetChanged so the rows redraw for the new verse.
     * The list then brings that verse to the top, with a smooth scroll on API 11 and later and a
     * jump otherwise.
     */
    private static void readVerse() {
        CurrentlyPlaying = Globals.SelectedVerseNumber - 1;
        String TTSText = getTTSText(VerseList.get(CurrentlyPlaying).VerseRaw);
        // When notes are shown, the verse's note is spoken after it between two spoken markers.
        if (Globals.ShowNotes && (VerseList.get(CurrentlyPlaying).Note.length() > 0)) {
            TTSText += " User note! " + VerseList.get(CurrentlyPlaying).Note + " End user note! ";
        }
        AutoReader.readText(TTSText);
        PageAdapter.notifyDataSetChanged();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            LV.smoothScrollToPositionFromTop(CurrentlyPlaying, 0, 300);
        } else {
            LV.setSelection(CurrentlyPlaying);
        }
    }

    /**
     * Clears the flag and runs the check once after the delay; unless focus returns in the
     * meantime and sets the flag, reading stops.
     */
    private static void scheduleContinueReadingTimer(int nMiliSeconds) {
        ContinueReadingFlag = false;
        ContinueReadingTimer = new Timer();
        ContinueReadingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(ContinueReadingCheck);
            }
        }, nMiliSeconds);
    }

    private static Runnable ContinueReadingCheck = new Runnable() {
        public void run() {
            if (!ContinueReadingFlag) stopAutoReader();
            // The timer is cancelled after its single check so its thread ends.
            ContinueReadingTimer.cancel();
        }
    };

    /**
     * Strips only the italic, line-break and quote tags so they are not spoken; any other markup
     * stays in the text.
     */
    private static String getTTSText(String BasicVerse) {
        String Verse = BasicVerse.replace("<i>", "");
        Verse = Verse.replace("</i>", "");
        Verse = Verse.replace("<br>", "");
        Verse = Verse.replace("<q>", "");
        Verse = Verse.replace("</q>", "");
        return Verse;
    }

    public void onReaderSlower(View v) {
        // CurrentlyPlaying as a one-based number points to the verse before the current one. An
        // increment by readerNext after stopReader then lands back on the same verse at the new
        // speed: with index 4 (verse 5), the number 4 becomes 5.
        Globals.SelectedVerseNumber = CurrentlyPlaying;
        AutoReader.readSlower();
        setFasterSlowerAlpha();
        // If nothing was being spoken, the number is set to the current verse and playback is
        // paused, so the next Play rereads it.
        if (!AutoReader.isSpeaking()) {
            Globals.SelectedVerseNumber = CurrentlyPlaying + 1;
            AutoReaderPlay = false;
            PlayStopToggle.setImageResource(R.drawable.readerplay);
            PlayStopToggle.setBackgroundResource(R.drawable.button_grey_1);
        }
        AutoReader.stopReader();
        // Speed is shown as a whole percent: 1.25 becomes 12500 after rounding and 125 after
        // integer division, giving "125% Speed.".
        GlobalUtils.specialToast(context, (Math.round(AutoReader.ReaderSpeed * 10000) / 100) + "% Speed.", Gravity.CENTER, Toast.LENGTH_SHORT, true);
    }

    public void onExitReader(View v) {
        stopAutoReader();
    }

    /**
     * Toggles play and pause. Resuming reads from Globals.SelectedVerseNumber, so it replays the
     * verse that was playing or picks up where a speed change left off.
     */
    public void onReaderStartStop(View v) {
        if (AutoReaderPlay) {
            AutoReaderPlay = false;
            PlayStopToggle.setImageResource(R.drawable.readerplay);
            PlayStopToggle.setBackgroundResource(R.drawable.button_grey_1);
            AutoReader.stopReader();
        } else {
            AutoReaderPlay = true;
            PlayStopToggle.setImageResource(R.drawable.readerstop);
            PlayStopToggle.setBackgroundResource(R.drawable.button_green_1);
            readVerse();
        }
    }

    /**
     * Same steps as onReaderSlower, with the faster rate and its own limit.
     */
    public void onReaderFaster(View v) {
        Globals.SelectedVerseNumber = CurrentlyPlaying;
        AutoReader.readFaster();
        setFasterSlowerAlpha();
        if (!AutoReader.isSpeaking()) {
            Globals.SelectedVerseNumber = CurrentlyPlaying + 1;
            AutoReaderPlay = false;
            PlayStopToggle.setImageResource(R.drawable.readerplay);
            PlayStopToggle.setBackgroundResource(R.drawable.button_grey_1);
        }
        AutoReader.stopReader();
        GlobalUtils.specialToast(context, (Math.round(AutoReader.ReaderSpeed * 10000) / 100) + "% Speed.", Gravity.CENTER, Toast.LENGTH_SHORT, true);
    }

    /**
     * Starts only the first scroll step; onScrollStateChanged continues at each idle. The screen
     * is kept on until a finger drag clears the flag.
     */
    public static void startAutoScroll() {
        LV.smoothScrollBy(Globals.ScrollSpeed, 0);
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The cache colour hint matches the background so rows keep it while scrolling; the
     * InvertColors branch chooses between two fixed palettes.
     */
    public static void setLVColors() {
        if (Globals.InvertColors) {
            LV.setBackgroundColor(0xFF111111);
            LV.setCacheColorHint(0xFF111111);
            LV.setSelector(R.drawable.listselectordark);
            HeaderBack.setBackgroundColor(0xFF333333);
            HeaderText.setTextColor(0xFFAAAAAA);
        } else {
            LV.setBackgroundColor(0xFFFAFAFA);
            LV.setCacheColorHint(0xFFFAFAFA);
            LV.setSelector(R.drawable.listselector);
            HeaderBack.setBackgroundColor(0xFFEEEEEE);
            HeaderText.setTextColor(0xFF555555);
        }
    }

    private static void overlayVerseOptions() {
        Intent p = new Intent(context, VerseOptions.class);
        context.startActivity(p);
    }

    /**
     * Within a book, goes back one chapter. From chapter 1, goes to the previous BOOKS row and its
     * last chapter, from column 5. Either way the list is rebuilt from verse 1.
     */
    public static void goPrev(View v) {
        if (Globals.CurrentChapterNumber > 1) {
            Globals.CurrentChapterNumber--;
            Globals.CurrentVerseNumber = 1;
        } else if (Globals.CurrentChapterNumber == 1) {
            Globals.CurrentBookIndex--;
            TheBook.moveToPosition(Globals.CurrentBookIndex);
            Globals.CurrentChapterNumber = TheBook.getInt(5);
            Globals.CurrentVerseNumber = 1;
            if (Globals.CurrentBookIndex <= 0) {
                Globals.CurrentBookIndex = 0;

            }
        }
        setDataAndList();
    }

    public static void goNext(View v) {
        nextPage();
    }

    /**
     * Returns whether it moved and rebuilds the list only when it did. It goes to the next chapter
     * if one is left, otherwise to chapter 1 of the next book while the index is below 65. For
     * example, book 10 at its last chapter moves to book 11, chapter 1. Book 65 at its last
     * chapter returns false.
     */
    private static boolean nextPage() {
        TheBook.moveToPosition(Globals.CurrentBookIndex);
        int nChapters = TheBook.getInt(5);
        Boolean advancedFlag = true;

        if ((Globals.CurrentBookIndex <= 65) && (Globals.CurrentChapterNumber < nChapters)) {
            Globals.CurrentChapterNumber++;
            Globals.CurrentVerseNumber = 1;
            setDataAndList();
        } else if ((Globals.CurrentBookIndex < 65) && (Globals.CurrentChapterNumber == nChapters)) {
            Globals.CurrentBookIndex++;
            Globals.CurrentChapterNumber = 1;
            Globals.CurrentVerseNumber = 1;
            setDataAndList();
        } else {
            advancedFlag = false;
        }
        return advancedFlag;
    }

    /**
     * The left arrow hides at book 0 chapter 1, the right arrow at book 65 chapter 22, and both in
     * reader mode. clearAnimation runs before hiding so a fill-after alpha is dropped, and a shown
     * arrow is faded again if the buttons are faded.
     */
    private static void setArrowVis() {
        if ((Globals.CurrentBookIndex == 0 && Globals.CurrentChapterNumber == 1) || ReaderOnFlag) {
            ArrowLeft.clearAnimation();
            ArrowLeft.setVisibility(View.INVISIBLE);
        } else {
            ArrowLeft.setVisibility(View.VISIBLE);
            if (FadeFlag) ArrowLeft.startAnimation(FadeOut);
        }

        if ((Globals.CurrentBookIndex == 65 && Globals.CurrentChapterNumber == 22) || ReaderOnFlag) {
            ArrowRight.clearAnimation();
            ArrowRight.setVisibility(View.INVISIBLE);
        } else {
            ArrowRight.setVisibility(View.VISIBLE);
            if (FadeFlag) ArrowRight.startAnimation(FadeOut);
        }
    }

    private static void goBookSelect() {
        Intent p = new Intent(context, BookSelect.class);
        context.startActivity(p);
    }

    private static void goSearchBook() {
        Intent p = new Intent(context, SearchBook.class);
        context.startActivity(p);
    }

    /**
     * Each of the three dialog buttons goes to FolderSelector after setting a different folder
     * type and action.
     */
    private static void goFolders() {
        BrivibexDialogue brivibexDialogue = new BrivibexDialogue(context, "Folders");
        brivibexDialogue.addButton(R.drawable.button_orange_1, "Bookmark Folders", new ResultSetter() {
            @Override
            public void setResult(String result) {
                goBookMarks();
            }
        });
        brivibexDialogue.addButton(R.drawable.button_green_1, "Note Folders", new ResultSetter() {
            @Override
            public void setResult(String result) {
                goNotes();
            }
        });
        brivibexDialogue.addButton(R.drawable.button_blue_1, "Study Folders", new ResultSetter() {
            @Override
            public void setResult(String result) {
                goStudy();
            }
        });
        brivibexDialogue.setDialogue();
    }

    /**
     * FolderType and CurrentActionType must be set before starting FolderSelector, which reads
     * them from the shared statics.
     */
    private static void goBookMarks() {
        Globals.FolderType = Globals.BOOKMARKS;
        Actions.CurrentActionType = Actions.GOBOOKMARKS;
        Intent p = new Intent(context, FolderSelector.class);
        context.startActivity(p);
    }

    private static void goNotes() {
        Globals.FolderType = Globals.NOTES;
        Actions.CurrentActionType = Actions.GONOTES;
        Intent p = new Intent(context, FolderSelector.class);
        context.startActivity(p);
    }

    private static void goStudy() {
        Globals.FolderType = Globals.STUDY;
        Actions.CurrentActionType = Actions.GOSTUDY;
        Intent p = new Intent(context, FolderSelector.class);
        context.startActivity(p);
    }

    /**
     * StudyFlag is cleared so Menu opens from here in its non-study form.
     */
    private static void goMenu() {
        Menu.StudyFlag = false;
        Intent p = new Intent(context, Menu.class);
        context.startActivity(p);
    }

    /**
     * Runs only when the state is cached. It stops auto-scroll, clears NewPageFlag so the next
     * onCreate restores, and replaces PlaceHolder with one row. The stored verse is the first
     * visible row plus 1, so row 9 saves verse 10.
     */
    @Override
    public void onPause() {
        if (Globals.StateCached) {
            Globals.AutoScroll = false;
            Globals.NewPageFlag = false;
            Globals.DB.doQuery("DELETE FROM PlaceHolder");
            Globals.DB.doQuery("INSERT INTO PlaceHolder VALUES (1, " + Globals.CurrentBookIndex + ", " + Globals.CurrentChapterNumber + ", " + (LV.getFirstVisiblePosition() + 1) + ")");
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reading continues when focus and screen agree. Focus lost with the screen off registers the
     * screen receiver during reading, and focus regained with the screen on sets
     * ContinueReadingFlag. Any mismatch, such as focus lost to another activity with the screen
     * on, stops the reader, which does nothing if it is already off.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Boolean isScreenOn = isScreenOn();
        if ((!hasFocus && !isScreenOn) || (hasFocus && isScreenOn)) {
            if (!isScreenOn && ReaderOnFlag) {
                ((Activity) context).registerReceiver(SCIReceiver, SCIFilter);
            }
            ContinueReadingFlag = true;
        } else {
            stopAutoReader();
        }

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Only ACTION_USER_PRESENT acts: after an unlock it schedules the 100 ms continue-reading
     * check and unregisters itself, so it fires once per screen-off.
     */
    public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                Page.scheduleContinueReadingTimer(100);
                ((Activity) receiverContext).unregisterReceiver(SCIReceiver);
            }
        }
    }

    /**
     * Reads the screen state through PowerManager.isScreenOn for the focus check.
     */
    private boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    /**
     * Does nothing unless reader mode is on. It clears the flag before setArrowVis so the arrows
     * can return, stops speech, restores the Bible controls and buttons, and redraws the rows.
     */
    private static void stopAutoReader() {
        if (ReaderOnFlag) {
            ReaderOnFlag = false;
            setArrowVis();
            AutoReader.stopReader();
            ReaderPlayControls.setVisibility(View.GONE);
            BibleControls.setVisibility(View.VISIBLE);
            fadeButtonsIn();
            PageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Speed-button alpha is set only when the state is cached; the first-run prompts are checked
     * on every resume.
     */
    @Override
    public void onResume() {
        GlobalUtils.setImmersionOptions(context);
        GlobalUtils.setOrientationLock(context);
        GlobalUtils.checkSubsription();
        if (Globals.StateCached) {
            setFasterSlowerAlpha();
        }
        firstTime();
        super.onResume();
    }

    /**
     * Accepting shows the foreword and clears the first-run setting both in memory and in
     * Settings. Declining re-arms LocalFirstTimeFlag and moves the task to the back, so the next
     * resume asks again.
     */
    private static void legal() {
        ResultSetter result = new ResultSetter() {
            @Override
            public void setResult(String result) {
                if (result.equals("AFFIRMATIVE")) {
                    forward();
                    Globals.FirstTimeFlag = false;
                    Globals.DB.doQuery("UPDATE Settings SET SettingValue=0 WHERE SettingName='FirstTime'");
                } else {
                    LocalFirstTimeFlag = true;
                    ((Activity) context).moveTaskToBack(true);
                }
            }
        };
        String LegalMessage = "The Mobile KJV Holy Bible\u2122 software is Copyright 2013 by Lantern Works, a subdivision of Harbor Group. All rights reserved. This software may be freely copied and distributed as a Lantern Works product under Harbor Group license and no other entity name may be attached to it. This is free software and there shall be no charge for it or for any service providing copies. This software may not be bundled with any other package. Reverse engineering or alteration of the software is strictly prohibited. You are granted a limited license to use this software. You may use it on any and all devices that will run it. By agreeing to these terms, you acknowledge that the software may not be free from defects and may not satisfy all of your needs. The software is licensed and distributed \"as is\". In no event will Lantern Works be liable for direct, indirect, incidental or consequential damage resulting from use of this software or any defect in the software.";
        GlobalUtils.postAdvancedAlertPromt(context, "Legal Agreement", LegalMessage, result, 0, 0, "Decline!", "Accept!");
    }

    /**
     * The foreword's result is not checked; whatever closes it shows the toast.
     */
    private static void forward() {
        ResultSetter result = new ResultSetter() {
            @Override
            public void setResult(String result) {
                String ScripturalResponse = "The grace of our Lord Jesus<br>Christ <i>be</i> with you all. Amen.";
                GlobalUtils.specialToast(context, ScripturalResponse, Gravity.CENTER, Toast.LENGTH_LONG, true);
            }
        };
        String EntryMessage = "Welcome to your new Mobile KJV Holy Bible\u2122. This application is written for your enjoyment and in the hopes that it will bring you in closer relationship to God. If you are new to mobile technology you may find the Instructions section helpful. To access the application instructions after exiting this foreword please press the More button in the upper right hand side of your application view, the Instructions section will appear at the top of the next view. Thank you!";
        GlobalUtils.postAdvancedAlertPromt(context, "KJV Holy Bible", EntryMessage, result, AlertPrompt.APPICON, AlertPrompt.INFOLAYER, null, "Accept!");
    }

    /**
     * The local flag is cleared before prompting so repeated resumes do not stack prompts.
     */
    private static void firstTime() {
        if (Globals.FirstTimeFlag && LocalFirstTimeFlag) {
            LocalFirstTimeFlag = false;
            legal();
        }
    }

    /**
     * Back asks for confirmation and then moves the task to the back instead of finishing this
     * Page.
     */
    @Override
    public void onBackPressed() {
        ResultSetter result = new ResultSetter() {
            @Override
            public void setResult(String result) {
                if (result.equals("AFFIRMATIVE")) {
                    ((Activity) context).moveTaskToBack(true);
                }
            }
        };
        String Message = "Would you like to exit?";
        GlobalUtils.postAlertPrompt(context, "KJV Holy Bible", Message, result, AlertPrompt.TWOBUTTON);
    }

    @Override
    protected void onDestroy() {
        // The screen-off receiver is let go here when this Page goes before the user unlocks.
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, which is the normal case unless the screen went off during reading.
            unregisterReceiver(SCIReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered on this Page.
        }
        super.onDestroy();
    }
}
