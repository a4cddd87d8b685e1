/*
 * Builds a titled list of buttons and hands it to BrivibexDialogueActivity for display; each
 * button has a drawable resource, a label and a ResultSetter callback. Callers construct it, add
 * buttons, and may change the finish button's text, drawable or setter. They then call
 * setDialogue, which appends the finish button as the last entry, stores this object on the
 * activity through a static call and starts the activity. The finish setters take effect only if
 * called before setDialogue, because the finish button is built from the fields at that moment.
 */
package com.brivibex.holybible;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

// Describes a titled set of buttons shown by BrivibexDialogueActivity

public class BrivibexDialogue {
		
	public Context context;
	public String titleText;
	public String finishText = "Cancel";
	public int finishResID = R.drawable.button_red_1;
	public ResultSetter finishSetter = null;
	
	public ArrayList<ButtonData> buttonsList = new ArrayList<ButtonData>();
	
	public BrivibexDialogue( Context context, String titleText ){
			
		this.context = context;
		this.titleText = titleText;
	}
	
	/**
	 * Each call appends another finish button built from the current finish fields, so the finish
	 * button is always below every button added before it.
	 */
	public void setDialogue(){
		
    	Intent intent = new Intent( context, BrivibexDialogueActivity.class);
    	
    	addButton( finishResID, finishText, finishSetter );
    	
    	// The dialogue reaches the activity through a static setter rather than intent extras, so
    	// it must be stored before startActivity runs.
    	BrivibexDialogueActivity.setDialogueData( this );

    	context.startActivity(intent);
	}
	
	public void addButton( int ResID, String buttonText, ResultSetter RS ){
		buttonsList.add(new ButtonData( ResID, buttonText, RS ));
	}
	
	public void addButton( int ResID, String buttonText, ResultSetter RS, int hStack, int hsNum ){
		buttonsList.add( new ButtonData( ResID, buttonText, RS, hStack, hsNum ));
	}
	
	public void setFinishText( String theText ){
		finishText = theText;
	}
	
	public void setFinishResID( int resourceID ){
		finishResID = resourceID;
	}
	
	public void setFinishSetter( ResultSetter finishSetter ){
		this.finishSetter = finishSetter;
	}
	
	/**
	 * ButtonData is an inner, non-static class, so each instance belongs to an enclosing
	 * BrivibexDialogue and is created through it by addButton.
	 */
	public class ButtonData{
		
		public String buttonText;
		public int ResID;
		public int HStack;
		public int HSNum;
		public ResultSetter RS;
				
		public ButtonData( int ResID, String buttonText, ResultSetter RS ){
			this.ResID = ResID;			
			this.buttonText = buttonText;
			this.RS = RS;
			
			// The three-argument form leaves HStack and HSNum at 0.
			HStack = 0;
			HSNum = 0;
		}
		
		public ButtonData( int ResID, String buttonText, ResultSetter RS, int hStack, int hsNum ){
			this.ResID = ResID;
			this.buttonText = buttonText;
			this.RS = RS;
			
			this.HStack = hStack;
			this.HSNum = hsNum;
		}
	}
}
