/*
 * Shows a dialogue built from a BrivibexDialogue that must be handed in through setDialogueData
 * before the activity starts. onCreate sets the title and turns each button entry into a Button,
 * placed either straight in the content column or in a horizontal row. A press on any button runs
 * that entry's result setter with "COMPLETE", if it has one, and then finishes the activity. All
 * state is static, so the click handler and onDone reach the open instance through these fields.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BrivibexDialogueActivity extends Activity {
	
	/**
	 * Set to the current instance in onCreate, so the static onDone can finish it.
	 */
	private static Context context;
	
	private static LinearLayout ContentSet;
	private static LinearLayout HStackSet;
	
	/**
	 * Read in onCreate and again on every click, so it must be set before launch and stay
	 * unchanged while the dialogue is open.
	 */
	private static BrivibexDialogue DialogueData;

	public static void setDialogueData(BrivibexDialogue data) {
		DialogueData = data;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.ubiquitydialogue);

        context = this;
        // When the state check fails, onCreate returns before the title or any button is built.
        if (!GlobalUtils.stateCheck(context)) { return; }
        
        ContentSet = (LinearLayout)findViewById(R.id.DialogueContentSet);
        
        TextView Title = (TextView)findViewById(R.id.DialogueTitleText);
        Title.setText(DialogueData.titleText);
        
        // One params object is shared by every column button and one by every row, each with a 7dp
        // top gap.
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        vlp.setMargins(0, GlobalUtils.getPXFromDP(7), 0, 0);
        
        LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hlp.setMargins(0, GlobalUtils.getPXFromDP(7), 0, 0);
        
        for (int i = 0; i < DialogueData.buttonsList.size() ; i++) {
        	// HStack == 1 marks the first button of a new horizontal row
        	if (DialogueData.buttonsList.get(i).HStack == 1) {
        		HStackSet = new LinearLayout(context);
        		HStackSet.setOrientation(LinearLayout.HORIZONTAL);
        		HStackSet.setLayoutParams(hlp);
        		ContentSet.addView(HStackSet);
        	}

        	Button NewButton = new Button(context);
        	NewButton.setText(DialogueData.buttonsList.get(i).buttonText);
        	NewButton.setBackgroundResource(DialogueData.buttonsList.get(i).ResID);
        	NewButton.setTextColor(Color.WHITE);
        	NewButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        	NewButton.setSingleLine(true);
        	NewButton.setEllipsize(TextUtils.TruncateAt.END);
        	NewButton.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View view) {
					buttonClick(view);
					
				}
        	
        	});
        	// The id is the list index, which is how buttonClick finds this button's entry again.
        	NewButton.setId(i);
        	
        	// Any nonzero HStack joins the most recently created row, so a row's entries must
        	// directly follow its HStack 1 entry in the list.
        	if (DialogueData.buttonsList.get(i).HStack != 0) {
                NewButton.setLayoutParams(getHStackLP(DialogueData.buttonsList.get(i)));
        		HStackSet.addView(NewButton);
        	} else {
                NewButton.setLayoutParams(vlp);
                ContentSet.addView(NewButton);
        	}
        }
	}
	
	/**
	 * Width 0 with weight 1 makes the buttons in a row share its width equally. With HSNum 3,
	 * button 1 gets a 2dp right margin, button 2 gets 2dp on both sides and button 3 gets a 2dp
	 * left margin, so each gap between buttons is 4dp. An HStack above HSNum gets no margins.
	 */
	private static LinearLayout.LayoutParams getHStackLP(BrivibexDialogue.ButtonData ButtonData) {
		LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

		if (ButtonData.HStack == 1) {
			hlp.setMargins(0, 0, GlobalUtils.getPXFromDP(2), 0);
		}else if (ButtonData.HStack < ButtonData.HSNum) {
			hlp.setMargins(GlobalUtils.getPXFromDP(2), 0, GlobalUtils.getPXFromDP(2), 0);
		}else if (ButtonData.HStack == ButtonData.HSNum) {
			hlp.setMargins(GlobalUtils.getPXFromDP(2), 0, 0, 0);
		}
		
		return hlp;
	}
	
	/**
	 * The setter is optional; the dialogue closes either way.
	 */
	private static void buttonClick(View button) {
		if (DialogueData.buttonsList.get(button.getId()).RS != null) {
			DialogueData.buttonsList.get(button.getId()).RS.setResult("COMPLETE");
		}
		onDone();
	}

	private static void onDone() {
		((Activity)context).finish();
	}
	
	/**
	 * Immersion and orientation lock are applied again on every resume.
	 */
	@Override
	public void onResume() {
		 GlobalUtils.setImmersionOptions(context);
		 GlobalUtils.setOrientationLock(context);
		 super.onResume();
	}
}
