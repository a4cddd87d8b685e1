/*
 * Shows one message conversation, lets the user expand each message and offers reply, delete,
 * block and report actions. init stores the thread id before the Activity starts; onResume then
 * fetches the thread through ProcessShield and NetGate, and parseThreadDetails fills the shared
 * Messages list and the reply target fields before setList builds the adapter. Tapping a collapsed
 * row sends a separate detail request whose reply, matched by MessageID in setExpandedMessage,
 * fills in that row. onOptions reads the reply target fields, so it depends on a thread having
 * been parsed first.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageThread extends Activity
{
	private static final String TAG="MESSAGE THREAD";

	/**
	 * Set by init and cleared by the first onResume, so later resumes only redraw the cached list.
	 */
	private static boolean FreshStart;
	private static String ThreadID;
	/**
	 * MessageID of the last message in the thread; it is the id used for replying, deleting the
	 * thread and reporting abuse.
	 */
	private static String RepTID;

	/**
	 * Together with ToUserName and ToRealName, the party a reply or block is aimed at, taken from
	 * the last parsed message.
	 */
	private static String ToID;
	private static String ToUserName;
	private static String ToRealName;

	private static Context context;
	private static HashMap<String,String> PDat;
	private static ArrayList<ThreadData> Messages;
	private static String DataError;


	private static ListView LV;
	private static ThreadAdapter adapter;

	/**
	 * Must be called before the Activity is started, or onResume will not fetch the new thread.
	 */
	public static void init(String threadID)
	{
		ThreadID=threadID;
		FreshStart=true;
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
        	super.onCreate(savedInstanceState);
		setContentView(R.layout.messagethread);

        	context=this;

         	// When the check fails, LV is not looked up and still refers to whatever an earlier
         	// instance set.
         	if(!GlobalUtils.stateCheck(context))
         	{
            		return;
         	}        
        
		LV=(ListView) findViewById(R.id.Messages);
	}


	private static void getMessageDetails()
	{
		ProcessShield.message=context.getResources().getString(R.string.text_processing_retrieving_messages);

        		ProcessShield.AllowBackButtonCancel=true;
        		ProcessShield.BackSetter=new ResultSetter()
        		{
            			public void setResult(String result)
            			{
				   	leaveActivity();
            			}
        		};

        		// As in the inbox, StartSetter sends the request once the shield starts and is
        		// cleared after sending; BackSetter closes this screen.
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
						parseThreadDetails(result);
					}
				});

				PDat=new HashMap<String,String>();	
				PDat.put("SessionID",Globals.SessionID);
				PDat.put("SessionEX",Globals.SessionEX);
				PDat.put("ThreadID",ThreadID);
				NG.setPostData(PDat);
		
				String dataURL="https://server.example/KJV/mobile_MessageThread.php?";
				NG.execute(new String[] {dataURL});
				ProcessShield.StartSetter=null;
			}
		};

        		Intent intent=new Intent(context, ProcessShield.class);
        		context.startActivity(intent);
	}

	private static void parseThreadDetails(String valAll)
	{
		ArrayList<ArrayList<String>> AllData;
		AllData=ReturnSpliter.SplitReturn(valAll);
		if(AllData.get(0).get(0).equals("0"))
		{
			DataError=AllData.get(1).get(0);
			// On failure Messages and the reply target keep their earlier values.
			GlobalUtils.handleError(DataError,null);
		}
		else
		{
			Messages=new ArrayList<ThreadData>();
			ThreadData Item;

    			// Each row carries twelve columns in the fixed order read below; row 0 is the
    			// status.
    			for(int i=1;i<AllData.size();i++)
			{
				Item=new ThreadData();
				Item.MessageID=AllData.get(i).get(0);
				Item.IsOwner=AllData.get(i).get(1);
				Item.FromID=AllData.get(i).get(2);
				Item.UserName=AllData.get(i).get(3);
				Item.RealName=AllData.get(i).get(4);
				Item.ToID=AllData.get(i).get(5);
				Item.ToUserName=AllData.get(i).get(6);
				Item.ToRealName=AllData.get(i).get(7);
				Item.Subject=AllData.get(i).get(8);
				Item.Message=AllData.get(i).get(9);
				Item.Sent=AllData.get(i).get(10);
				Item.StatusID=AllData.get(i).get(11);

				// Reply target is always the other party of the last message
				if(Item.IsOwner.equals("1"))
				{
					ToID=Item.ToID;
					ToUserName=Item.ToUserName;
					ToRealName=Item.ToRealName;
					// RepTID is set in both branches, so after the loop it is the last row's
					// MessageID.
					RepTID=Item.MessageID;
				}
				else
				{
					// When the other party sent this message, the reply goes back to its sender.
					ToID=Item.FromID;
					ToUserName=Item.UserName;
					ToRealName=Item.RealName;
					RepTID=Item.MessageID;
				}
				Messages.add(Item);
			}
			// The newest message is marked shown and already fetched, so it opens in full and a
			// tap never requests it again.
			if(!Messages.isEmpty())
			{
				int i=Messages.size()-1;
				Messages.get(i).Requested=true;
				Messages.get(i).Expanded=true;
			}
			setList();
		}
	}
	private static void setList()
	{
		if(Messages!=null)
		{
			adapter=new ThreadAdapter(context,R.layout.threadrow,Messages);
			LV.setAdapter(adapter);

			LV.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
            			@Override
            			public void onItemClick(AdapterView<?> parent,View view, int position, long id)
            			{
					expandMessage(position);
            			}
        		});

			// A thread that parsed to no rows shows a notice and closes once the handler reports
			// back.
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

	private static void expandMessage(int position)
	{
		// Taps on rows that are expanded or already requested do nothing.
		if(!Messages.get(position).Expanded)
		{
			if(!Messages.get(position).Requested)
			{
				// Set before the request goes out so repeated taps while waiting send no duplicate
				// requests.
				Messages.get(position).Requested=true;
				GlobalUtils.makeToastLong(context,"Fetching Data");

				NetGate NG=new NetGate();
				PDat=new HashMap<String,String>();
				PDat.put("SessionID",Globals.SessionID);
				PDat.put("SessionEX",Globals.SessionEX);
				PDat.put("MessageID",Messages.get(position).MessageID);
				NG.setPostData(PDat);	
				NG.setResultSetter(new ResultSetter()
        				{
            					public void setResult(String result)
            					{
							GlobalUtils.cancelToast();
					   		parseExpandResult(result);
            					}
        				});

				// This request runs without the shield, so the list stays usable while a toast
				// shows progress.
				String dataURL="https://server.example/KJV/mobile_MessageDetail.php?";
				NG.execute(new String[] {dataURL});
			}
		}
	}

	private static void parseExpandResult(String valAll)
	{
		ArrayList<ArrayList<String>> AllData;
		AllData=ReturnSpliter.SplitReturn(valAll);

		if(AllData.get(0).get(0).equals("0"))
		{
			DataError=AllData.get(1).get(0);
			GlobalUtils.handleError(DataError,null);
		}
		else
		{
			ThreadData Item=new ThreadData();
			// Only row 1 is read: column 0 identifies the message, columns 6 and 7 give its
			// subject and text.
			Item.MessageID=AllData.get(1).get(0);
			Item.Subject=AllData.get(1).get(6);
			Item.Message=AllData.get(1).get(7);
			setExpandedMessage(Item);
		}
	}

	private static void setExpandedMessage(ThreadData Item)
	{
		int i=0;
		// Linear search by MessageID; only the first match is updated, and an unmatched id changes
		// nothing.
		while(i<Messages.size())
		{
			if(Messages.get(i).MessageID.equals(Item.MessageID))
			{
				Messages.get(i).Expanded=true;
				Messages.get(i).Subject=Item.Subject;
				Messages.get(i).Message=Item.Message;
				Messages.get(i).StatusID="4";

				// Redraws the list so the row shows the fetched text.
				adapter.notifyDataSetChanged();
				break;
			}
			i++;;
		}
	}


	public void onOptions(View v)
	{
          	BrivibexDialogue UD=new BrivibexDialogue(context,"User Message");
          	UD.addButton(R.drawable.button_green_1,"Respond",new ResultSetter()
         	{
             		public void setResult(String result)
            		{
                		// The display name adds the real name in parentheses only when it is not
                		// empty, e.g. user name "reader" with real name "R" gives "reader (R)",
                		// and an empty real name gives just "reader".
                		MessageDialogue.initDialogue(ToID,ToUserName+((ToRealName.length()!=0)?" ("+ToRealName+")":""),RepTID);

                		Intent intent=new Intent(context, MessageDialogue.class);
                		context.startActivity(intent);
            		}
        		});
          	UD.addButton(R.drawable.button_blue_1,"Delete Thread",new ResultSetter()
         	{
             		public void setResult(String result)
            		{
					// The success callback is primed before the request so a completed delete
					// closes this thread screen.
					ServerCommons.primeSuccessSetter(new ResultSetter()
        					{
            					public void setResult(String result)
            					{
								leaveActivity();
							}
        					});

					ServerCommons.deleteMessageRequest(RepTID,true);
            		}
        		});


          	UD.addButton(R.drawable.button_orange_1,"Block User",new ResultSetter()
         	{
             		public void setResult(String result)
            		{
					ServerCommons.primeSuccessSetter(new ResultSetter()
        					{
            					public void setResult(String result)
            					{
								leaveActivity();
							}
        					});

					// Blocks the current reply target and closes the screen on success.
					ServerCommons.blockRequest(ToID,ToUserName+((ToRealName.length()!=0)?" ("+ToRealName+")":""));
            		}
        		},1,2);

         	UD.addButton(R.drawable.button_orange_1,"Report Abuse",new ResultSetter()
         	{
             		public void setResult(String result)
            		{
                		// The report is filed against the last message in the thread.
                		ReportAbuse.init(ReportAbuse.INBOX_MESSAGE,RepTID);

                		Intent intent=new Intent(context, ReportAbuse.class);
                		context.startActivity(intent);
            		}
        		},2,2);

         	UD.setDialogue();
	}

	public void onFinish(View v)
	{
		leaveActivity();
	}

	private static void leaveActivity()
	{
		((Activity) context).finish();	
	}

	@Override public void onResume()
	{
		GlobalUtils.setImmersionOptions(context);
		GlobalUtils.setOrientationLock(context);

		// FreshStart is cleared before fetching so a resume while the request is pending redraws
		// instead of fetching again.
		if(FreshStart)
		{
			FreshStart=false;

			getMessageDetails();
		}
		else
		{
			setList();
		}
		super.onResume();
	}
}
