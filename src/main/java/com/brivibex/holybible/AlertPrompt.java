/*
 * Shows a dialog-style prompt whose content comes entirely from static fields set before launch:
 * header, HTML body, UIType, button labels, IconType and the ResultSetter RS. An empty header
 * makes onCreate finish at once. Either button calls closeView, which clears the texts and
 * finishes, and then reports "AFFIRMATIVE" or "NEGATIVE" to RS if one is set. Back presses are
 * ignored, so the prompt closes only through a button.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AlertPrompt extends Activity
{
	private static Context context;
	
	public static String headerText="";
	public static String bodyText="";
	
	public static int UIType;
	public final static int TWOBUTTON=0;
	public final static int INFOLAYER=1;
	
	public static String TwoButtonAfirmative;
	public static String TwoButtonNegative;
	public static String InfoLayerAfirmative;
	
	public final static String TWOBUTTONAFIRMATIVE="Yes!";
	public final static String TWOBUTTONNEGATIVE="No!";
	public final static String INFOLAYERAFIRMATIVE="Accept!";
	
	public static Button ButtonAffirmative;
	public static Button ButtonNegative;
	
	public static ResultSetter RS;
	
	public static int IconType;
	public final static int ALERTICO=0;
	public final static int INFOICON=1;
	public final static int APPICON=2;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.alertprompt);
    	context=this;
    	
    	if(!GlobalUtils.stateCheck(context)) return;
    	
    	GlobalUtils.setImmersionOptions(context);
    	
    	// With no header there is nothing to show, so the prompt finishes before any view is
    	// filled.
    	if(headerText==null || headerText.length()<=0)
    	{
    		closeView();
    		return;
    	}
    	
    	TextView HeaderView=(TextView)findViewById(R.id.infoHeader);
    	HeaderView.setText(headerText);
    	TextView BodyView=(TextView)findViewById(R.id.infoBody);
    	
    	// The body is optional: it is hidden when empty and otherwise rendered as HTML.
    	if(bodyText==null || bodyText.length()<=0) BodyView.setVisibility(View.GONE);
    	else
    	{
    		BodyView.setVisibility(View.VISIBLE);
    		BodyView.setText(Html.fromHtml(bodyText));
    	}
    	
    	ButtonAffirmative=(Button)findViewById(R.id.ButtonAffirmative);
    	ButtonNegative=(Button)findViewById(R.id.ButtonNegative);
    	
    	// Null labels fall back to the constants, while setDefautls resets all three and IconType
    	// together.
    	if(TwoButtonAfirmative==null) TwoButtonAfirmative=TWOBUTTONAFIRMATIVE;
    	if(TwoButtonNegative==null) TwoButtonNegative=TWOBUTTONNEGATIVE;
    	if(InfoLayerAfirmative==null) InfoLayerAfirmative=INFOLAYERAFIRMATIVE;
    	
    	// The icon is 40dp square and pushed 20dp right by its bounds. setCompoundDrawables uses
    	// these bounds as given, so in dp the icon spans 20 to 60.
    	int Margin=GlobalUtils.getPXFromDP(20);
		int DrawableSize=GlobalUtils.getPXFromDP(40);
    	
    	// APPICON uses the app drawable and ALERTICO the alert drawable. INFOICON or any other
    	// value falls to the info drawable.
    	if(IconType==AlertPrompt.APPICON)
		{
			Drawable icon=getResources().getDrawable(R.drawable.kjv);
			icon.setBounds(Margin, 0, DrawableSize+Margin, DrawableSize);
			HeaderView.setCompoundDrawables(icon,null,null,null);
		}
		else if(IconType==ALERTICO)
		{
			Drawable icon=getResources().getDrawable(R.drawable.alert);
			icon.setBounds(Margin, 0, DrawableSize+Margin, DrawableSize);
			HeaderView.setCompoundDrawables(icon,null,null,null);
		}
		else
		{
			Drawable icon=getResources().getDrawable(R.drawable.info);
			icon.setBounds(Margin, 0, DrawableSize+Margin, DrawableSize);
			HeaderView.setCompoundDrawables(icon,null,null,null);
		}
    	
    	//Set specific UI properties
    	switch(UIType)
    	{	
    		case TWOBUTTON:
    			
    			ButtonNegative.setText(TwoButtonNegative);
    			ButtonAffirmative.setText(TwoButtonAfirmative);
    			
    			break;
    			
    		// The info layout keeps one blue accept button and hides the negative one. Other
    		// UIType values leave both buttons as the layout defines them.
    		case INFOLAYER:
    			
    			ButtonAffirmative.setBackgroundResource(R.drawable.button_blue_1);
    			ButtonAffirmative.setText(InfoLayerAfirmative);
    			
    			ButtonNegative.setVisibility(View.GONE);
    			
    			break;
    			
    		default:
    			
    			break;	
    	}
    }
    
    /**
     * Left empty so the back key cannot dismiss the prompt without a result.
     */
    @Override 
	public void onBackPressed() 
	{
		
	}
    
    public static void setDefautls()
    {
    	//set defaults
    	TwoButtonAfirmative=TWOBUTTONAFIRMATIVE;
    	TwoButtonNegative=TWOBUTTONNEGATIVE;
    	InfoLayerAfirmative=INFOLAYERAFIRMATIVE;
    	IconType=ALERTICO;
    }
    
    /**
     * The view closes before RS is told, so RS runs after finish has been requested.
     */
    public static void onAffirmative(View v)
    {
    	closeView();
    	if(RS!=null) RS.setResult("AFFIRMATIVE");
    }
    
    public static void onNegative(View v)
    {
    	closeView();
    	if(RS!=null) RS.setResult("NEGATIVE");
    }
    
    /**
     * Clearing the header means a later launch without a new header closes itself through the
     * empty-header check in onCreate.
     */
    public static void closeView()
    {
    	headerText="";
    	bodyText="";
    	((Activity) context).finish();
    }
}
