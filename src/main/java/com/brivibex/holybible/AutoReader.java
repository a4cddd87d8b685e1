/*
 * Wraps one static TextToSpeech engine. intitReader must run before any other call: it creates the
 * engine, marks it ready when the init callback fires, and hooks a completion listener. readText
 * tags every utterance "COMPLETE", so the listener passes that id to the ResultSetter when speech
 * ends. Speed moves in 0.05 steps and is clamped between 0.75 and 1.25.
 */
package com.brivibex.holybible;

import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

public class AutoReader 
{
	private static TextToSpeech Reader;
	private static boolean TTSReady;
	private static ResultSetter RS;
	
	public static float ReaderSpeed=1.0f;
	
	public static final float READER_SPEED_MAX=1.25f;
	public static final float READER_SPEED_MIN=0.75f;
	public static final float READER_SPEED_DEL=0.05f;
	
	private static HashMap<String, String> params;
	private static TextToSpeech.OnUtteranceCompletedListener OUC;
	
	public static void intitReader(ResultSetter rs)
	{
		RS=rs;
		
		OUC=new TextToSpeech.OnUtteranceCompletedListener()
		{
			@Override
			public void onUtteranceCompleted(String utteranceId) 
			{
				RS.setResult(utteranceId);
			}
		};
				
		Reader=new TextToSpeech(Globals.BaseContext, new TextToSpeech.OnInitListener()
		{
			@Override
			public void onInit(int status)
			{
				// The flag is set whatever status is passed, so isReady means the callback ran,
				// not that init succeeded.
				TTSReady=true;
				
				// An engine that fails at once calls back inside its constructor, before Reader is
				// assigned.
				if(Reader!=null) Reader.setOnUtteranceCompletedListener(OUC);
			}
		});
		
		params=new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "COMPLETE");
	}
	
	public static void readText(String text)
	{
		// QUEUE_FLUSH drops any speech in progress before the new text starts.
		Reader.speak(formatAS(text), TextToSpeech.QUEUE_FLUSH, params);
	}
	
	private static String formatAS(String text)
	{
		// Drops the apostrophe before s in both curly and straight forms, so "Lord’s" is spoken as
		// "Lords".
		return text.replace("\u2019s", "s").replace("'s", "s");
		
	}
	
	public static void stopReader()
	{
		Reader.stop();
	}
	
	public static boolean isSpeaking()
	{
		return Reader.isSpeaking();
	}
	
	public static void readFaster()
	{
		ReaderSpeed+=READER_SPEED_DEL;
		// Starting at 1.20, one step gives 1.25. Further calls stay at 1.25, which also absorbs
		// float drift past the limit.
		if(ReaderSpeed>READER_SPEED_MAX) ReaderSpeed=READER_SPEED_MAX;
		Reader.setSpeechRate(ReaderSpeed);
	}
	
	public static void readSlower()
	{
		ReaderSpeed-=READER_SPEED_DEL;
		if(ReaderSpeed<READER_SPEED_MIN) ReaderSpeed=READER_SPEED_MIN;
		Reader.setSpeechRate(ReaderSpeed);
	}
	
	public static void releaseReader()
	{
		Reader.shutdown();
	}
	
	public static boolean isReady()
	{
		return TTSReady;
	}
	
	public static int isLanguageAvailable(Locale locale)
	{
		return Reader.isLanguageAvailable(locale);
	}
}
