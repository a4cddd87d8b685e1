/*
 * Runs two screens from one activity: a settings page whose controls change reading preferences,
 * and a data page with actions on stored user data, sharing, backup and info. The static PageFlag
 * picks the layout in onCreate. On the settings page, onCreate binds the widgets to static fields
 * and calls all eight set...ContextState methods so each control shows its current Globals value.
 * Settings handlers change a Globals field, write it to the Settings table through Globals.DB,
 * refresh Page and re-sync their own control. Destructive data actions run only after a two-button
 * prompt returns "AFFIRMATIVE".
 */
package com.brivibex.holybible;

import java.util.List;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class More extends Activity {

	/**
	 * Values for PageFlag: SETTINGS selects the settings layout and widget binding, DATA selects
	 * the data layout only.
	 */
	public final static int SETTINGS = 0;
	public final static int DATA = 1;
	
	/**
	 * Read in onCreate and again in ResetPrefs, so it must hold SETTINGS or DATA before this
	 * activity is created. Any other value leaves the content view unset and binds no widgets.
	 */
	public  static int PageFlag;
	
	/**
	 * Set to the newest instance in onCreate and used by every static handler to start activities,
	 * show prompts and apply immersion or orientation to this page.
	 */
	private static Context context ;
	
	/**
	 * Widget fields are bound only when PageFlag is SETTINGS, and the set...ContextState methods
	 * dereference them, so those methods belong to the settings page only.
	 */
	private static Button FontSmaller;
	private static TextView SizeText;
	private static Button FontLarger;
	private static Button InvertColors;	
	private static Button ToggleMargineNotes;

	private static Button RedLetterColor;
	private static ImageView HintColor0;
	private static ImageView HintColor1;
	private static ImageView HintColor2;
	private static ImageView HintColor3;
	private static ImageView HintColor4;
	private static Button Light;
	private static Button Medium;
	private static Button Dark;
	
	private static Button DimNavigation;
	private static Button ToggleFullScreen;
	private static Button OrientationToggle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // The layout is set before stateCheck, so the page is inflated even when the check fails.
        super.onCreate(savedInstanceState);
		
        // Determine Page Layout
        if(PageFlag == SETTINGS) setContentView(R.layout.settings);
        // Both checks are plain ifs on the same flag, so at most one layout applies.
        if(PageFlag == DATA)	 setContentView(R.layout.data);
        
        // Assign Default Context 
        context = this;
        
        // Check State        
        if(!GlobalUtils.stateCheck(context)) return;
        
        // Set Immersion Options and Orientation
		GlobalUtils.setImmersionOptions(context);
		// Immersion and orientation are applied here and again in onResume, so the page follows
		// the stored preferences after returning from other screens.
		GlobalUtils.setOrientationLock(context);

		if(PageFlag == SETTINGS){
		
			//
	        // TOP: Font Settings
	        //
	        SizeText = 		(TextView) findViewById(R.id.SizeText);
	        FontSmaller = 	(Button) findViewById(R.id.FontSmaller);
	        FontLarger = 	(Button) findViewById(R.id.FontLarger);
	        InvertColors =  (Button) findViewById(R.id.IvertColors);
			RedLetterColor= (Button)findViewById(R.id.RedLetter);
	        
	        //
	        // MIDDLE: Hint Color Settings
	        //
      	    HintColor0 = (ImageView) findViewById(R.id.HL0);
		    HintColor1 = (ImageView) findViewById(R.id.HL1);
		    HintColor2 = (ImageView) findViewById(R.id.HL2);
		    HintColor3 = (ImageView) findViewById(R.id.HL3);
		    HintColor4 = (ImageView) findViewById(R.id.HL4);
			Light = (Button) findViewById(R.id.Light);
			Medium = (Button) findViewById(R.id.Medium);
			Dark = (Button) findViewById(R.id.Dark);
	        
	        //
	        // BOTTOM: Interface Settings
	        //
	        ToggleFullScreen= 		(Button) findViewById(R.id.ToggleFullScreen);
	        DimNavigation  = 		(Button) findViewById(R.id.DimNavigation);
	    	OrientationToggle = 	(Button) findViewById(R.id.OrientationToggle);
	    	ToggleMargineNotes = 	(Button) findViewById(R.id.ToggleMargineNotes);
		
	    	//
	        // UPDATE: All Context State Settings
	        //
	        setFontButtonContextState();
	        setInvertColorsContextState();
			setRedLetterColorContextState();
	        setHintColorOptionContextState();
	        setToggleFullScreenContextState();
	        setDimNavigationContextState();
	    	setOrientationToggleConextState();
	    	setToggleMargineNotesContextState();
		
		}

	}
	

	/*
	//
	// Spacer: Info Methods
	//
	*/	
	public static void onInstructions(View v){
		// Uses the static context, so the new screen is started from the latest More instance.
		Intent NewPage = new Intent(context,Instructions.class);
		context.startActivity(NewPage);
	}
	
	/*
	//
	// Spacer: Context State Methods
	//
	*/
	private static void setFontButtonContextState(){
		// The sample text size is the base verse size plus the user offset. For example, were
		// VERSESIZEBASE 18 and FontSizeMod -2, the sample would show at 16sp.
		SizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, Globals.FontSizeMod + Globals.VERSESIZEBASE);
		
		// At either bound, the button that would move past it is hidden, which keeps FontSizeMod
		// inside [FONTSIZEMODMIN, FONTSIZEMODMAX] from the UI side. Between the bounds both
		// buttons show.
		if(Globals.FontSizeMod == Globals.FONTSIZEMODMIN){
			FontSmaller.setVisibility(View.GONE);
			FontLarger.setVisibility(View.VISIBLE);
		}
		else if(Globals.FontSizeMod == Globals.FONTSIZEMODMAX){
			FontSmaller.setVisibility(View.VISIBLE);
			FontLarger.setVisibility(View.GONE);
		}
		else{
			FontSmaller.setVisibility(View.VISIBLE);
			FontLarger.setVisibility(View.VISIBLE);
		}
		
		// The offset's sign picks the colours: at 0 both buttons are button_green_1. When
		// positive, FontLarger turns button_blue_1, and when negative, FontSmaller does. With
		// FontSizeMod = 2, FontSmaller stays green and FontLarger is blue.
		if(Globals.FontSizeMod == 0){
			FontSmaller.setBackgroundResource(R.drawable.button_green_1);
			FontLarger.setBackgroundResource(R.drawable.button_green_1);
		}
		else if(Globals.FontSizeMod > 0){
			FontSmaller.setBackgroundResource(R.drawable.button_green_1);
			FontLarger.setBackgroundResource(R.drawable.button_blue_1);
		}
		else if(Globals.FontSizeMod < 0){
			FontSmaller.setBackgroundResource(R.drawable.button_blue_1);
			FontLarger.setBackgroundResource(R.drawable.button_green_1);
		}
	}
	
	
	/*
	//
	// Spacer: Settings OnClick Method
	// 
	 */
	
	public static void onSmallerFont(View v){
		// The guard stops the offset at FONTSIZEMODMIN, so a tap at the minimum changes nothing.
		// Otherwise the new value is saved, the page adapter re-renders verses at the new size,
		// and the buttons re-sync.
		if(Globals.FontSizeMod > Globals.FONTSIZEMODMIN){
			Globals.FontSizeMod--;
			saveFontSetting(Globals.FontSizeMod);
			Page.PageAdapter.notifyDataSetChanged();
			setFontButtonContextState();
		}
	}
	

	public static void onLargerFont(View v){
		// Mirror of onSmallerFont, bounded by FONTSIZEMODMAX.
		if(Globals.FontSizeMod < Globals.FONTSIZEMODMAX){
			Globals.FontSizeMod++;
			saveFontSetting(Globals.FontSizeMod);
			Page.PageAdapter.notifyDataSetChanged();
			setFontButtonContextState();
		}
		setFontButtonContextState();
	}
	
	/**
	 * Writes the offset into the 'FontSizeMod' row that ResetPrefs creates with id 4. The update
	 * needs that row to exist.
	 */
	private static void saveFontSetting(int setting){
		String query = "UPDATE Settings SET SettingValue=" 
	    		+ setting
	    		+ " WHERE SettingName='FontSizeMod'"; 
		Globals.DB.doQuery(query);
	}
	
	/**
	 * Flips the flag and stores it as 1 or 0 under 'InverColors', the same setting name that
	 * ResetPrefs inserts and that loadUserPreferences reloads.
	 */
	public static void onInvert(View v){
		Globals.InvertColors = !Globals.InvertColors;
		
		String query = "UPDATE Settings SET SettingValue="
				+ (Globals.InvertColors ? 1 : 0)
				+ " WHERE SettingName='InverColors'"; 
		
		Globals.DB.doQuery(query);
		// The adapter refresh re-renders verse rows, and setLVColors recolours Page's list for the
		// new scheme.
		Page.PageAdapter.notifyDataSetChanged();
		Page.setLVColors();
		setInvertColorsContextState();
	}
	
	private static void setInvertColorsContextState(){
		// The sample text swaps to a dark background with light text when inverted and back
		// otherwise, so it previews the reading colours.
		if(Globals.InvertColors){
			SizeText.setBackgroundResource(R.drawable.roundtextdarkback);
			SizeText.setTextColor(0xffeeeeee);
			InvertColors.setBackgroundResource(R.drawable.button_green_1);
			InvertColors.setText(R.string.button_on);
		}
		else{
			SizeText.setBackgroundResource(R.drawable.roundtextlightback);
			SizeText.setTextColor(0xff111111);
			InvertColors.setBackgroundResource(R.drawable.button_grey_1);
			InvertColors.setText(R.string.button_off);
		}	
	}
	
	public void onRed(View v){
		// Cycles RED to BLUE to GREEN to NONE and back to RED on each tap. A value outside those
		// four constants is left unchanged.
		switch (Globals.RedLetterColor) {
			case Globals.RED:
				Globals.RedLetterColor = Globals.BLUE;
				break;
			case Globals.BLUE:
				Globals.RedLetterColor = Globals.GREEN;
				break;
			case Globals.GREEN:
				Globals.RedLetterColor = Globals.NONE;
				break;
			case Globals.NONE:
				Globals.RedLetterColor = Globals.RED;
				break;
		}
		// The button and the reading page are updated before the new value is stored.
		setRedLetterColorContextState();
		Page.setAndNotify();
		Globals.DB.doQuery("UPDATE Settings SET SettingValue=" + Globals.RedLetterColor + " WHERE SettingName='RedLetter'");
	}

	private static void setRedLetterColorContextState(){
		// Each colour constant maps to a matching button drawable and label. NONE shows the grey
		// button.
		switch (Globals.RedLetterColor) {
			case Globals.RED:
				RedLetterColor.setBackgroundResource(R.drawable.button_red_1);
				RedLetterColor.setText("Red");
				break;
			case Globals.BLUE:
				RedLetterColor.setBackgroundResource(R.drawable.button_blue_1);
				RedLetterColor.setText("Blue");
				break;
			case Globals.GREEN:
				RedLetterColor.setBackgroundResource(R.drawable.button_green_1);
				RedLetterColor.setText("Green");
				break;
			case Globals.NONE:
				RedLetterColor.setBackgroundResource(R.drawable.button_grey_1);
				RedLetterColor.setText("None");
				break;
		}
	}
	
	
	public static void onLight(View v){
		// Only writes and refreshes when the set actually changes, so tapping the active choice
		// does nothing. onMedium and onDark follow the same pattern with sets 1 and 2.
		if (Globals.HintColorSet != 0){
			Globals.HintColorSet = 0; 
			Globals.DB.doQuery("UPDATE Settings SET SettingValue="+ Globals.HintColorSet + " WHERE SettingName='HintColorSet'");
			setHintColorOptionContextState();
		}
	}
	
	public static void onMedium(View v){
		if (Globals.HintColorSet != 1){
			Globals.HintColorSet = 1;
			Globals.DB.doQuery("UPDATE Settings SET SettingValue="+ Globals.HintColorSet + " WHERE SettingName='HintColorSet'");
			setHintColorOptionContextState();
		}
	}
	
	public static void onDark(View v){
		if (Globals.HintColorSet != 2){
			Globals.HintColorSet = 2;
			Globals.DB.doQuery("UPDATE Settings SET SettingValue="+ Globals.HintColorSet + " WHERE SettingName='HintColorSet'");
			setHintColorOptionContextState();
		}
	}
	
	private static void setHintColorOptionContextState(){
		// Sets 0, 1 and 2 map to Light, Medium and Dark. The active one gets button_green_1 and
		// the others button_grey_1. Any other value leaves the buttons as they were.
		switch(Globals.HintColorSet){
		case 0:
			Light.setBackgroundResource(R.drawable.button_green_1);
			Medium.setBackgroundResource(R.drawable.button_grey_1);
			Dark.setBackgroundResource(R.drawable.button_grey_1);
			break;
		case 1:
			Light.setBackgroundResource(R.drawable.button_grey_1);
			Medium.setBackgroundResource(R.drawable.button_green_1);
			Dark.setBackgroundResource(R.drawable.button_grey_1);
			break;
		case 2:
			Light.setBackgroundResource(R.drawable.button_grey_1);
			Medium.setBackgroundResource(R.drawable.button_grey_1);
			Dark.setBackgroundResource(R.drawable.button_green_1);
			break;
		}
		
    	// The five swatches are re-fetched from GlobalUtils.getHintColorDrawable for indexes 0
    	// through 4 after HintColorSet changes, so they show the colours of the selected set.
    	HintColor0.setBackgroundResource(GlobalUtils.getHintColorDrawable(0));
	    HintColor1.setBackgroundResource(GlobalUtils.getHintColorDrawable(1));
	    HintColor2.setBackgroundResource(GlobalUtils.getHintColorDrawable(2));
	    HintColor3.setBackgroundResource(GlobalUtils.getHintColorDrawable(3));
	    HintColor4.setBackgroundResource(GlobalUtils.getHintColorDrawable(4));
		
		// Runs on every call, including from onCreate and ResetPrefs, so the reading page
		// re-renders its highlights with the current set.
		Page.PageAdapter.notifyDataSetChanged();
	}
	
	public static void onToggleFullScreen(View v){
		// The toggle is stored as 1 or 0 under 'FullScreen', matching the default of 1 inserted by
		// ResetPrefs.
		Globals.FulleScreen = !Globals.FulleScreen;
		Globals.DB.doQuery("UPDATE Settings SET SettingValue=" + (Globals.FulleScreen ? 1 : 0) + " WHERE SettingName='FullScreen'");
		setToggleFullScreenContextState();
	}
	
	private static void setToggleFullScreenContextState(){
		if(Globals.FulleScreen){
			ToggleFullScreen.setBackgroundResource(R.drawable.button_green_1);
			ToggleFullScreen.setText(R.string.button_on);
		}
		else{
			ToggleFullScreen.setBackgroundResource(R.drawable.button_grey_1);
			ToggleFullScreen.setText(R.string.button_off);
		}
		// Re-applying immersion here makes the change take effect on this page at once, and also
		// when onCreate syncs the state. The DimNavigation setter does the same.
		GlobalUtils.setImmersionOptions(context);
	}
	
	public static void onDimNavigation(View v){
		Globals.DimNavigation = !Globals.DimNavigation;
		Globals.DB.doQuery("UPDATE Settings SET SettingValue=" + (Globals.DimNavigation ? 1 : 0) + " WHERE SettingName='DimNavigation'");
		setDimNavigationContextState();
	}
	

	private static void setDimNavigationContextState(){
		if(Globals.DimNavigation){
			DimNavigation.setBackgroundResource(R.drawable.button_green_1);
			DimNavigation.setText(R.string.button_on);
		}
		else{
			DimNavigation.setBackgroundResource(R.drawable.button_grey_1);
			DimNavigation.setText(R.string.button_off);
			
		}
		GlobalUtils.setImmersionOptions(context);
	}
	
	public static void onToggleOrientation(View v){
		// Cycles FREEORIENTATION to LOCKPORTRAIT to LOCKLANDSCAPE and back. A value that matches
		// none of the three is written back unchanged.
		if(Globals.Orientation == Globals.FREEORIENTATION){
			Globals.Orientation = Globals.LOCKPORTRAIT;
		}
		else if(Globals.Orientation == Globals.LOCKPORTRAIT){
			Globals.Orientation = Globals.LOCKLANDSCAPE;
		}
		else if(Globals.Orientation == Globals.LOCKLANDSCAPE){
			Globals.Orientation = Globals.FREEORIENTATION;
		}
		
		Globals.DB.doQuery("UPDATE Settings SET SettingValue=" + Globals.Orientation + " WHERE SettingName='Orientation'");
		// The lock is applied to both Globals.BaseContext and this page, so the base screen and
		// the settings screen follow the new orientation.
		GlobalUtils.setOrientationLock(Globals.BaseContext);
		GlobalUtils.setOrientationLock(context);
		setOrientationToggleConextState();
		
    }
	
	private static void setOrientationToggleConextState(){
		// Only the label changes with orientation. The button background is left as the layout
		// defines it.
		if(Globals.Orientation == Globals.FREEORIENTATION){
			OrientationToggle.setText(R.string.button_free);
		}
		else if(Globals.Orientation == Globals.LOCKLANDSCAPE){
			OrientationToggle.setText(R.string.button_landscape);
		}
		else if(Globals.Orientation == Globals.LOCKPORTRAIT){
			OrientationToggle.setText(R.string.button_portrait);
		}
	}
	
	public static void onToggleMargineNotes(View v){
		// Stored as 1 or 0 under 'ShowNotes'. The adapter refresh shows or hides margin notes on
		// the reading page.
		Globals.ShowNotes = !Globals.ShowNotes;
		Globals.DB.doQuery("UPDATE Settings SET SettingValue=" + (Globals.ShowNotes ? 1 : 0) + " WHERE SettingName='ShowNotes'");
		Page.PageAdapter.notifyDataSetChanged();
		setToggleMargineNotesContextState();
	}
	
	private static void setToggleMargineNotesContextState(){
		if(Globals.ShowNotes){
			ToggleMargineNotes.setBackgroundResource(R.drawable.button_green_1);
			ToggleMargineNotes.setText(R.string.button_shown);
		}
		else{
			ToggleMargineNotes.setBackgroundResource(R.drawable.button_grey_1);
			ToggleMargineNotes.setText(R.string.button_hidden);
			
		}
	}
	
public static void onResetPrefs(View v){
		
		// The reset runs only when the prompt reports "AFFIRMATIVE". Passing 0 stores 'FirstTime'
		// as 0, so a prefs reset does not mark the app as freshly installed.
		ResultSetter setter = new ResultSetter(){
            @Override
            public void setResult(String result) {
            	
            	if(result.equals("AFFIRMATIVE")){
            		ResetPrefs(0);
            		Page.setAndNotify();
            	}
            }
        };
        GlobalUtils.postAlertPrompt(context, "Reset Defaults?", "Alert: Reset user preferences?", setter, AlertPrompt.TWOBUTTON);
	}
	
	/**
	 * Rebuilds the Settings table from scratch with fixed ids 1..10, then reloads Globals from it
	 * before syncing the controls of the settings page. FirstTimeFlag is the value stored for
	 * 'FirstTime': 0 for a prefs reset, 1 for a full data reset.
	 */
	private static void ResetPrefs(int FirstTimeFlag){
        // Clearing the table first lets the fixed ids 1 to 10 be inserted again without colliding
        // with the old rows.
        Globals.DB.doQuery("DELETE FROM Settings");
        Globals.DB.doQuery("INSERT INTO Settings VALUES (1, 'FullScreen', 1)");
        Globals.DB.doQuery("INSERT INTO Settings VALUES (2, 'DimNavigation', 1)");
        Globals.DB.doQuery("INSERT INTO Settings VALUES (3, 'ShowNotes', 1)");
        Globals.DB.doQuery("INSERT INTO Settings VALUES (4, 'FontSizeMod', 0)");
        Globals.DB.doQuery("INSERT INTO Settings VALUES (5, 'Orientation', 0)");
        Globals.DB.doQuery("INSERT INTO Settings VALUES (6, 'InverColors', 0)");
        Globals.DB.doQuery("INSERT INTO Settings VALUES (7, 'HintColorSet', 0)");
        Globals.DB.doQuery("INSERT INTO Settings VALUES (8, 'FirstTime'," + FirstTimeFlag + ")");
        Globals.DB.doQuery("INSERT INTO Settings VALUES (9, 'RedLetter', 0)");
        Globals.DB.doQuery("INSERT INTO Settings VALUES (10, 'AlphaOmega', 1)");
        // Globals is reloaded from the new rows before the setters below run, so the controls
        // reflect the defaults rather than the old values.
        GlobalUtils.loadUserPreferences();
		// These calls touch settings widgets, which only the settings page binds.
		if(PageFlag == SETTINGS){
		setFontButtonContextState();
        setInvertColorsContextState();
		setRedLetterColorContextState();
        setHintColorOptionContextState();
        setToggleFullScreenContextState();
        setDimNavigationContextState();
    	setOrientationToggleConextState();
    	setToggleMargineNotesContextState();
		}
	}

	
	/*
	//
	// Spacer: Data OnClick Methods
	//
	*/
	public static void onAbout(View v){
        // The callback shows a closing toast whatever result the prompt returns.
        ResultSetter setter = new ResultSetter(){
            @Override
            public void setResult(String result) {
            	GlobalUtils.specialToast(context, "The grace of our Lord Jesus<br>Christ <i>be</i> with you all. Amen.", Gravity.CENTER, Toast.LENGTH_LONG, true);
            }
        };
        
        String title = "KJV Holy Bible";

		// The about text comes from the string resource, so it can be edited without code changes.
		String content = context.getResources().getString(R.string.about);
        
        GlobalUtils.postAdvancedAlertPromt(context, title, content, setter, AlertPrompt.APPICON, AlertPrompt.INFOLAYER, null, "Accept!");
	}
	
	public static void onViewHighlightedVerses(View v){
		Intent NewPage = new Intent(context,HighlightedVerses.class);
		context.startActivity(NewPage);
	}
	
	/**
	 * Closes whichever More instance the static context currently holds.
	 */
	public static void onBack(View v){
		((Activity) context).finish();
	}
	
	public static void onClearAllHighlights(View v){
		
		ResultSetter setter = new ResultSetter(){
            @Override
            public void setResult(String result) {
            	
            	if(result.equals("AFFIRMATIVE")){
            		// Highlights are cleared by setting HintColor to -1 rather than deleting rows,
            		// because NoteBook rows also carry NoteContent. pruneNoteBook then runs on the
            		// updated table.
            		Globals.DB.doQuery("UPDATE NoteBook SET HintColor=-1");
        			GlobalUtils.pruneNoteBook();
        			Page.setAndNotify();
            	}
            }
        };
        GlobalUtils.postAlertPrompt(context, "Clear Highlights?", "Alert: You are about to delete all highlights from the database. This action can NOT be undone! Do you want to continue?", setter, AlertPrompt.TWOBUTTON);
		
	}

	public static void onClearAllBookmarks(View v){
		
		ResultSetter setter = new ResultSetter(){
            @Override
            public void setResult(String result) {
            	
            	if(result.equals("AFFIRMATIVE")){
            		// Removes every bookmark, then refreshes the reading page so bookmark marks
            		// disappear.
            		Globals.DB.doQuery("DELETE FROM BookMarks");
        			Page.setAndNotify();
            	}
            }
        };
        GlobalUtils.postAlertPrompt(context, "Clear Bookmarks?", "Alert: You are about to delete all bookmarks from the database. This action can NOT be undone! Do you want to continue?", setter, AlertPrompt.TWOBUTTON);
		
	}
	
	public static void onClearBookmarkFolders(View v){
		
		ResultSetter setter = new ResultSetter(){
            @Override
            public void setResult(String result) {
            	
            	if(result.equals("AFFIRMATIVE")){
            		// Bookmarks are deleted before their folders. FolderType 1 marks bookmark
            		// folders, as the prompt text states.
            		Globals.DB.doQuery("DELETE FROM BookMarks");
            		Globals.DB.doQuery("DELETE FROM Folders WHERE FolderType=1");
        			Page.setAndNotify();
            	}
            }
        };
        GlobalUtils.postAlertPrompt(context, "Delete Folders?", "Alert: You are about to delete all bookmarks and bookmark folders from the database. This action can NOT be undone! Do you want to continue?", setter, AlertPrompt.TWOBUTTON);
	}
	
	public static void onClearAllNotes(View v){

		ResultSetter setter = new ResultSetter(){
            @Override
            public void setResult(String result) {
            	
            	if(result.equals("AFFIRMATIVE")){
            		// Mirrors onClearAllHighlights: notes are blanked in place and pruneNoteBook
            		// runs on the result, leaving highlight colours untouched.
            		Globals.DB.doQuery("UPDATE NoteBook SET NoteContent=''");
            		GlobalUtils.pruneNoteBook();
    				Page.setAndNotify();
            	}
            }
        };
        GlobalUtils.postAlertPrompt(context, "Delete Notes?", "Alert: You are about to delete all margin notes from the database. This action can NOT be undone! Do you want to continue?", setter, AlertPrompt.TWOBUTTON);
	}
	
	public static void onClearAllNoteFolders(View v){
		
		ResultSetter setter = new ResultSetter(){
            @Override
            public void setResult(String result) {
            	
            	if(result.equals("AFFIRMATIVE")){
            		Globals.DB.doQuery("UPDATE NoteBook SET NoteContent=''");
            		// FolderType 0 marks margin note folders, so bookmark folders remain.
            		Globals.DB.doQuery("DELETE FROM Folders WHERE FolderType=0");
            		GlobalUtils.pruneNoteBook();
    				Page.setAndNotify();
            	}
            }
        };
        GlobalUtils.postAlertPrompt(context, "Delete Folders?", "Alert: You are about to delete all margin notes and margin note folders from the database. This action can NOT be undone! Do you want to continue?", setter, AlertPrompt.TWOBUTTON);
	}
	
	public static void onResetAllDefaults(View v){
		
		ResultSetter setter = new ResultSetter(){
            @Override
            public void setResult(String result) {
            	
            	if(result.equals("AFFIRMATIVE")){
            		// Empties every user data table, then reseeds PlaceHolder with one row that
            		// matches the position set just below: book index 0, chapter 1, verse 1.
            		Globals.DB.doQuery("DELETE FROM Bookmarks");
            		Globals.DB.doQuery("DELETE FROM NoteBook");
            		Globals.DB.doQuery("DELETE FROM Folders");
            		Globals.DB.doQuery("DELETE FROM StudyEntry");
            		Globals.DB.doQuery("DELETE FROM PlaceHolder");
            		Globals.DB.doQuery("INSERT INTO PlaceHolder VALUES (1, 0, 1, 1)");
            		// These flags and the reset position make Page treat the next display as a
            		// first-time start at the opening verse.
            		Globals.NewPageFlag = true;
            		Page.LocalFirstTimeFlag = true;
					Globals.CurrentBookIndex = 0;
					Globals.CurrentChapterNumber = 1;
					Globals.CurrentVerseNumber = 1; 
            		// Default data is added after the deletes so it is not wiped. ResetPrefs(1)
            		// then rebuilds settings with 'FirstTime' set to 1, and setDataAndList reloads
            		// the reading page last.
            		GlobalUtils.addDefaultData();
            		ResetPrefs(1);
            		Page.setDataAndList();
            	}
            }
        };
        GlobalUtils.postAlertPrompt(context, "Delete all Data?", "Alert: You are about to delete all user data (Hightlights, Bookmarks, Margin Notes, and Folders) from the database! This action can NOT be undone! Do you want to continue?",setter, AlertPrompt.TWOBUTTON);
	}

	public void onRate(View v){
		
		// Builds a store details URI from this app's own package name.
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName() );
		Intent GoToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
		    startActivity(GoToMarket);
		}
		catch (ActivityNotFoundException e) {
		    Toast.makeText(context, "Couldn't launch the market", Toast.LENGTH_LONG).show();
		}
	}

	public void onShare(View v){
		// Opens the Share screen from the static context.
		Intent NewPage = new Intent(context,Share.class);
		context.startActivity(NewPage);
	}
	
	 public void onFacebook(View v) {
         Intent intent = new Intent(Intent.ACTION_SEND);
         intent.setType("text/plain");
         intent.putExtra(Intent.EXTRA_TEXT, "http://www.appmaker.example/Products/HolyBible/index.html");
         
         boolean facebookAppFound = false;
         
         // Lists every activity that accepts a plain-text send and pins the intent to the first
         // whose package name, lowercased, starts with "com.facebook".
         List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
         
         for (ResolveInfo info : matches) {
                 if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook")) {
                 intent.setPackage(info.activityInfo.packageName);
                 facebookAppFound = true;
                 break;
                 }
         }
 
         // No Facebook app installed: fall back to the web sharer
         if (!facebookAppFound) {
                 // Without a matching app, the send intent is replaced by a browser view of the
                 // Facebook web sharer with the same link.
                 String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + "http://www.appmaker.example/Products/HolyBible/index.html";
                 intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
 
         }
 
         startActivity(intent);
	 }
	 
	 public void onTwitter(View v){
	        // Opens the Twitter web intent with fixed tweet text and the product page link.
	        String tweetUrl = "https://twitter.com/intent/tweet?text=I love this app! &url=" + "http://www.appmaker.example/Products/HolyBible/index.html";
	        Uri uri = Uri.parse(tweetUrl);
	        startActivity(new Intent(Intent.ACTION_VIEW, uri));
	    }
	 
	 public void onGooglePlus(View v){
         String message = "I Love this app! " + "http://www.appmaker.example/Products/HolyBible/index.html";
         // Opens the Google+ share page in a browser. The share parameter holds the message
         // followed by the link.
         String url = "https://plus.google.com/share?url=" + message;
         Uri uri = Uri.parse(url);
         startActivity(new Intent(Intent.ACTION_VIEW, uri));
	 }
	 
	 public void goHomePage(View v){
		 Intent intent = new Intent(Intent.ACTION_VIEW);
		 // Opens the project's donation page in a browser.
		 intent.setData(Uri.parse("http://appmaker.example/Products/HolyBible/donate.html"));
		 startActivity(intent);
	 }
	
	 public void onBackUp(View v){
		 
		 // Checks run in order: login first, then subscription, and only then the backup request.
		 // Each failing check shows its own prompt and stops.
		 if(!Globals.SessionFlag){
			 GlobalUtils.initLoginSequence("Login Required!", "You must be logged in to backup data.");
			 return;
		 }
		 
		 if(!Globals.Subcribed){
			 GlobalUtils.promptSubscribe();
			 return;
		 }
		         
         BackUp.backUpRequest();
	 }
	 
	 public void onRestore(View v){
		 
		 // Follows the same login-then-subscription gate as onBackUp before fetching the list of
		 // restore points.
		 if(!Globals.SessionFlag){
			 GlobalUtils.initLoginSequence("Login Required!", "You must be logged in to restore data.");
			 return;
		 }
		 
		if(!Globals.Subcribed){
			GlobalUtils.promptSubscribe();
		 	return;
		 }
		         
         BackUp.getRestoreList();
	}

	/*
	//
	// Spacer: Default Activity Methods
	//
	*/
	@Override
	public void onResume() {
		// Immersion, orientation and subscription status are re-applied before super.onResume, so
		// settings changed on other screens take effect when this page returns to the foreground.
		GlobalUtils.setImmersionOptions(context);
		GlobalUtils.setOrientationLock(context);
		GlobalUtils.checkSubsription();
		super.onResume();
	}

}
