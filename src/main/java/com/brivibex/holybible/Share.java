/*
 * Screen for inviting someone to try the application. onEmail builds an HTML-formatted message and
 * hands it to the system chooser, so the user picks the app that sends it. The static onFinish
 * closes the screen through the context saved in onCreate.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

public class Share extends Activity {

    /**
     * Set in onCreate and read by the static onFinish, so it always refers to the most recently
     * created Share instance.
     */
    private static Context context;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);
        context=this;
        // When stateCheck reports false, onCreate stops here and immersion options are never
        // applied.
        if(!GlobalUtils.stateCheck(context)){return;}
        GlobalUtils.setImmersionOptions(context);
    }
    
    public void onEmail(View view){
        Intent intent=new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Mobile KJV Holy Bible");
        // Html.fromHtml turns each <br> into a line break, so the extra is styled text rather than
        // raw markup.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("King James Version - Holy Bible Reference" +"<br>" + "<br>" + "I am writing to invite you to try this Holy Bible Reference application." +
        		" It provides easy searches for text within the Bible, easy selection of book, chapter and verse and even the ability to bookmark and annotate." +
        		" This reference is a powerful study tool and is very easy to use!" + "<br>" + "<br>" + "Check it out at http://bibleapp.example" + "<br>" + "<br>"
                       + "(This email was sent to you personally by user of the application)"));
        // A null chooser title leaves the title to the system.
        startActivity(Intent.createChooser(intent, null));    
    }
    
    public static void onFinish(View view){
    	((Activity)context).finish();
    }
}
