/*
 * Shows the user's inbox one page at a time and opens a tapped message. onResume starts a fetch
 * through the ProcessShield screen, whose start callback posts the session values, page size and
 * page index with NetGate. The reply goes through parseMessagesData into the shared Messages list
 * and then setList, which builds the adapter and updates the range label and paging buttons. All
 * state is static, so it outlives any one Activity instance, and onCreate must run first to set
 * context and the views that later calls use.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageInbox extends Activity
{
	private static final String TAG="MESSAGE INBOX";

	/**
	 * Read by onResume: true means fetch the page from the server, false means redraw the cached
	 * Messages; goMessageDetails and setDefaults set it back to true.
	 */
	public static boolean FreshStart=true;

	private static Context context;
	private static HashMap<String,String> PDat;
	private static ArrayList<MessageData> Messages;
	private static String DataError;

	/**
	 * Zero-based page index; onNext and onPrev move it before fetching, and parseMessagesData
	 * moves it back when that fetch fails.
	 */
	private static int pageNumber;
	/**
	 * Page size, sent as Limit; a page holding exactly this many rows is what enables the Next
	 * button.
	 */
	private static int resultMax=50;

	private static int messageIndex;

	private static Button PrevPage;
	private static Button NextPage;
	private static TextView DisplayText;
	private static ListView LV;
	/**
	 * Together with PrevFlag, marks which button started the current fetch so a failed reply can
	 * undo that page step.
	 */
	private static boolean NextFlag;
	private static boolean PrevFlag;
	private static MessageAdapter adapter;

	@Override public void onCreate(Bundle savedInstanceState)
	{
        	super.onCreate(savedInstanceState);
		setContentView(R.layout.pagelist);

        	// Kept static so callbacks that run after network replies reach the current Activity;
        	// each new instance replaces it.
        	context=this;

         	// When the state check fails, the view fields are not looked up and keep whatever an
         	// earlier instance set.
         	if(!GlobalUtils.stateCheck(context))
         	{
            		return;
         	}


        	DisplayText=(TextView) findViewById(R.id.DisplayText);
          	PrevPage=(Button) findViewById(R.id.ButtonPrev);
  		NextPage=(Button) findViewById(R.id.ButtonNext);
		LV=(ListView) findViewById(R.id.SearchResult);
	}

	/**
	 * Resets paging so the next time the inbox is shown it fetches the first page.
	 */
	public static void setDefaults()
	{
		FreshStart=true;
		pageNumber=0;
	}

	private static void getInboxMessages()
	{
		// The shield is set up through static fields before its Activity starts below: StartSetter
		// carries the request, and BackSetter closes the inbox if the user backs out.
		ProcessShield.message=context.getResources().getString(R.string.text_processing_retrieving_messages);

        		ProcessShield.AllowBackButtonCancel=true;
        		ProcessShield.BackSetter=new ResultSetter()
        		{
            			public void setResult(String result)
            			{
				   	leaveActivity();
            			}
        		};

		ProcessShield.StartSetter=new ResultSetter()
		{
			public void setResult(String result)
			{
				NetGate NG=new NetGate();		
				NG.setResultSetter(new ResultSetter()
				{
					public void setResult(String result)
					{
						ProcessShield.removeAndReset();
						parseMessagesData(result);
					}
				});

				PDat=new HashMap<String,String>();	
				PDat.put("SessionID",Globals.SessionID);
				PDat.put("SessionEX",Globals.SessionEX);
				PDat.put("Limit",String.valueOf(resultMax));
				// StartAt carries the page index itself, so page 2 sends 2, not a row offset.
				PDat.put("StartAt",String.valueOf(pageNumber));
				NG.setPostData(PDat);
		
				String dataURL="https://server.example/KJV/mobile_Messages.php?";
				NG.execute(new String[] {dataURL});
				// Cleared once the request is sent, so this setter is used for a single start.
				ProcessShield.StartSetter=null;
			}
		};

        		Intent intent=new Intent(context, ProcessShield.class);
        		context.startActivity(intent);
	}

	private static void parseMessagesData(String valAll)
	{
		ArrayList<ArrayList<String>> AllData;
		// Row 0, column 0 is the status, where "0" means failure with the error text in row 1;
		// otherwise each later row is one message with twelve columns in the fixed order read
		// below.
		AllData=ReturnSpliter.SplitReturn(valAll);
		if(AllData.get(0).get(0).equals("0"))
		{
			// Undoes the step from onNext or onPrev so a failed Next or Prev leaves the page number
			// on the page still shown.
			if(NextFlag)
			{
				pageNumber--;
			}
			if(PrevFlag)
			{
				pageNumber++;
			}
			DataError=AllData.get(1).get(0);
			// A "No Messages" error closes the inbox once the error handler reports back; any
			// other error leaves the current page open.
			if(DataError.contains("No Messages"))
			{
				GlobalUtils.handleError(DataError,new ResultSetter()
        				{
            					public void setResult(String result)
            					{
							leaveActivity();
						}
        				});
			}
			else
			{
				GlobalUtils.handleError(DataError,null);
			}
		}
		else
		{
			Messages=new ArrayList<MessageData>();
			MessageData item;

    			for(int i=1;i<AllData.size();i++)
			{
				item = new MessageData();
				item.MessageID=AllData.get(i).get(0);
				item.MessageTypeID=AllData.get(i).get(1);
				item.ThreadID=AllData.get(i).get(2);
				item.MessageCount=AllData.get(i).get(3);
				item.NewMessages=AllData.get(i).get(4);
				item.UserName=AllData.get(i).get(5);
				item.RealName=AllData.get(i).get(6);
				item.Subject=AllData.get(i).get(7);
				item.Message=AllData.get(i).get(8);
				item.Sent=AllData.get(i).get(9);
				item.StatusID=AllData.get(i).get(10);
				item.SenderID=AllData.get(i).get(11);

				Messages.add(item);
			}
			setList();
		}
		// Cleared on both success and failure so a later fetch is never mistaken for a Next or Prev.
		NextFlag=false;
		PrevFlag=false;
	}

	private static void setList()
	{
		if(Messages!=null)
		{
			// The adapter and click listener are rebuilt on every call, including a redraw from
			// onResume.
			adapter=new MessageAdapter(context,R.layout.messagerow,Messages);
			LV.setAdapter(adapter);

			LV.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
            			@Override
            			public void onItemClick(AdapterView<?> parent,View view, int position, long id)
            			{
					goMessageDetails(position);
            			}
        		});

			setPageSet();
			// A successful but empty reply shows a notice and then leaves the inbox.
			if(Messages.size()==0)
			{
				GlobalUtils.handleError("You have no further messages at this time.",new ResultSetter()
        				{
            					public void setResult(String result)
            					{
							leaveActivity();
						}
        				});
			}
		}
	}

	private static void goMessageDetails(int index)
	{
		messageIndex=index;
		// Makes onResume fetch the page again on return instead of redrawing the cached rows.
		FreshStart=true;
		// A type above 1 opens the single message by MessageID; 1 or less opens the conversation
		// by ThreadID. MessageTypeID must parse as an integer.
		if(Integer.parseInt(Messages.get(messageIndex).MessageTypeID)>1)
		{
			MessageDetails.init(Messages.get(messageIndex).MessageID);
	  		Intent intent=new Intent(context, MessageDetails.class);
	  		context.startActivity(intent);
		}
		else
		{
			MessageThread.init(Messages.get(messageIndex).ThreadID);
	  		Intent intent=new Intent(context, MessageThread.class);
	  		context.startActivity(intent);
		}
	}

	private static void setPageSet()
	{
		// Example: page 1 with 50 rows gives "51-100"; page 2 with one row gives just "101".
		int startNum=pageNumber*resultMax+1;
		int endNum=pageNumber*resultMax+Messages.size();
		if(Messages.size()==0)
		{
			DisplayText.setText("");
		}
		else if(startNum==endNum)
		{
			DisplayText.setText(""+startNum);
		}
		else
		{
			DisplayText.setText(""+startNum+"-"+endNum);
		}
		// Paging buttons only make sense past the first page or when a full page came back
		if(	pageNumber>0 || 
			(	pageNumber==0 && 
				Messages.size()==resultMax
			)
	  	)
		{
			if(pageNumber==0)
			{
				PrevPage.setVisibility(View.INVISIBLE);
				PrevPage.setClickable(false);
			}
			else
			{
				PrevPage.setVisibility(View.VISIBLE);
			   	PrevPage.setClickable(true);
			}
			if(Messages.size()==resultMax)
			{
				NextPage.setVisibility(View.VISIBLE);
			   	NextPage.setClickable(true);
			}
			else
			{
				NextPage.setVisibility(View.INVISIBLE);
			   	NextPage.setClickable(false);
			}		
		}
		else
		{
			PrevPage.setVisibility(View.INVISIBLE);
		   	PrevPage.setClickable(false);
			NextPage.setVisibility(View.INVISIBLE);
	   		NextPage.setClickable(false);		}
	}

	public void onPrev(View v)
	{
		// The page step comes before the fetch because getInboxMessages reads pageNumber when it
		// builds StartAt.
		pageNumber--;
		PrevFlag=true;
		getInboxMessages();
	}

	public void onNext(View v)
	{
		pageNumber++;
		NextFlag=true;
		getInboxMessages();	
	}

	private static void leaveActivity()
	{
		((Activity) context).finish();	
	}
	@Override public void onResume()
	{
		GlobalUtils.setImmersionOptions(context);
		GlobalUtils.setOrientationLock(context);

		// If the cached state is missing, nothing is fetched or redrawn.
		if(Globals.StateCached)
		{
			if(FreshStart)
			{
				FreshStart=false;
				getInboxMessages();
			}
			else
			{
				setList();
			}
		}
		super.onResume();
	}
}
