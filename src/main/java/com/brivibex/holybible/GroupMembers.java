package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/******************************************************************
*
*	Purpose:	This activity is used to display a list of the 
*				members of a group depending on the users
*				privileges the list may be either the blocked list
*				or the active members list.
*
*******************************************************************/
public class GroupMembers extends Activity
{
	// Constants
	private static final String TAG = "GROUP MEMBERS";

	// Layout Items
	private static ListView LV;
	private static UsersAdapter adapter;
	private static Context context;
	public static boolean FreshStart;

	//Static Variables
	private static String GroupID;
	private static String GroupName;
	private static boolean BlockedFlag;
	private static boolean IsOwner;
	private static HashMap<String,String> postData;
	private static ArrayList<UserData> MembersList;
	/**
	 * The index is kept statically because the dialogue buttons run later and read the member
	 * through it rather than through the captured parameter.
	 */
	private static int SelectedMemberIndex;
	private static String DataError;

	//Perform first time initialization of the group data
	public static void init(String ID, String Name, boolean Blocked, boolean isOwner)
	{
		// Call this before launching. FreshStart makes the first onResume fetch. BlockedFlag
		// selects which list is requested, and IsOwner decides which moderation buttons are
		// offered.
		GroupID = ID;
		FreshStart = true;
		GroupName = Name;
		BlockedFlag = Blocked;
		IsOwner = isOwner;
	}

    /////////////////////////
	///Layout Set Up Methods
	/////////////////////////

    //Initialize the layout
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listpage);

        context = this;

        //Check the application state
        if(!GlobalUtils.stateCheck(context)){ return;}

        //Set the header text
        TextView HeadLine = (TextView) findViewById(R.id.HeaderText);
        // The header comes from the name passed to init, so init must run before this activity is
        // created.
        HeadLine.setText(GroupName);

        //Create a reference to the list view
        LV = (ListView) findViewById(R.id.ListView);
    }



	////////////////////////////
	///Members List Data Fetch
	////////////////////////////

	private static void getMembersList()
	{
		//Reset the refresh flag
		FreshStart = false;

		//Set Toast Dialogue
		GlobalUtils.makeToastLong(context, "Fetching Data");

		// Initiate a new net gate object and set its result setter
		NetGate UpdateGate = new NetGate();

		//Set the postData
		postData = new HashMap<String,String>();
		postData.put("SessionID", Globals.SessionID);
		postData.put("SessionEX", Globals.SessionEX);
		postData.put("GroupID", GroupID);
		// StatusID "3" requests the blocked list and "1" requests the active members.
		postData.put("StatusID", BlockedFlag ? "3":"1");

		//Assign post data to the net gate object
		UpdateGate.setPostData(postData);

		UpdateGate.setResultSetter(new ResultSetter()
		{
			public void setResult(String ReturnXML)
			{
				//Cancel the Toast dialogue
				GlobalUtils.cancelToast();

				//Forward the return for parsing
				parseReturn(ReturnXML);
			}
		});

		// Start the Net Gate Task
		UpdateGate.execute(new String[]{"https://server.example/KJV/mobile_GroupMembers.php?"});

		//Set group members status
		GlobalUtils.setActiveGroupStatus();
	}

	//Parse the return from the the server
	private static void parseReturn(String ReturnData)
	{
		//Split the return into rows
		ArrayList<ArrayList<String>> Return = ReturnSpliter.SplitReturn(ReturnData);

		//Check for data error
		if(Return.get(0).get(0).equals("0"))
		{
			// An error return has "0" in the first cell and the message in the second row. After
			// the error is handled, the activity is closed.
			DataError = Return.get(1).get(0);
			GlobalUtils.handleError(DataError, new ResultSetter()
			{
				public void setResult(String newResult)
				{
					leaveActivity();
				}
			});
		}
		else
		{
			//Instantiate the members ArrayList
			MembersList = new ArrayList<UserData>();

			//loop through the return
			for(int i = 1; i < Return.size(); i++)
			{
				//Instantiate a new UserData object
				UserData Newdata = new UserData();
				// Row 0 is the status row, so members start at row 1. Each row must have at least
				// five cells, or the get calls throw IndexOutOfBoundsException.
				Newdata.UserID = Return.get(i).get(0);
				Newdata.UserName = Return.get(i).get(1);
				Newdata.RealName = Return.get(i).get(2);
				Newdata.FOMessaging = Return.get(i).get(3);
				Newdata.AllowMessaging = Newdata.FOMessaging.equals("0") || Return.get(i).get(4).equals("1");
				Newdata.StatusID = Return.get(i).get(4);

				//Add the new user object to the main array list
				MembersList.add(Newdata);
			}

			//Set the member list
			setList();
		}
	}

	////////////////////////
	///List Set Up Methods
	////////////////////////

	private static void setList()
	{
		//Make sure the list exists
		if(MembersList != null)
		{
			//Instantiate the adapter
			adapter = new UsersAdapter(context, R.layout.userrow, MembersList);

			//Assign the adapter
			LV.setAdapter(adapter);

			//Handle stock click operations
			LV.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				// The position indexes MembersList directly because the adapter is built from that
				// same list.
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					//Launch the options dialogue
					launcheOptions(position);
				}
			});
		}
	}



	/////////////////////////
	///Dialogue Launch Methods
	/////////////////////////
	private static void launcheOptions(int Index)
	{
		//Store the member index
		SelectedMemberIndex = Index;

		//Create the dialogue
		BrivibexDialogue DiagWindow = new BrivibexDialogue(context, "User Options");

		//Check status of messaging and display button if user accepts messaging
		if(MembersList.get(Index).AllowMessaging)
		{
			//Add send message button
			DiagWindow.addButton(R.drawable.button_blue_1, "Send Message", new ResultSetter()
			{
				public void setResult(String newResult)
				{
					//Set the dialogue details
					MessageDialogue.initDialogue(MembersList.get(SelectedMemberIndex).UserID, 
								MembersList.get(SelectedMemberIndex).UserName + (MembersList.get(SelectedMemberIndex).RealName.length() != 0 ? " (" + MembersList.get(SelectedMemberIndex).RealName + ")" : ""), 
								null);

					//Launch the dialogue
					Intent Launch = new Intent(context, MessageDialogue.class);
					context.startActivity(Launch);
				}
			});
		}

		//Check the members status and display friend, unfriend or unblock option
		if(MembersList.get(Index).StatusID.equals("0"))
		{
			//Add friend user button
			DiagWindow.addButton(R.drawable.button_green_1, "Friend User", new ResultSetter()
			{
				public void setResult(String NewResult)
				{
					//Set the friend request information
					JoinRequest.friendRequest(MembersList.get(SelectedMemberIndex).UserID, 
							MembersList.get(SelectedMemberIndex).FOMessaging, 
							MembersList.get(SelectedMemberIndex).UserName + (MembersList.get(SelectedMemberIndex).RealName.length() != 0 ? " (" + MembersList.get(SelectedMemberIndex).RealName + ")" : ""));

					//Launch the friend request dialogue
					Intent Launch = new Intent(context, JoinRequest.class);
					context.startActivity(Launch);
				}
			});
		}
		else if(MembersList.get(Index).StatusID.equals("1"))
		{
			DiagWindow.addButton(R.drawable.button_green_1, "Unfriend", new ResultSetter()
			{
				public void setResult(String NewResult)
				{
					//Setup for post unfriend actions
					ServerCommons.primeSuccessSetter(new ResultSetter()
					{
						public void setResult(String NewResult)
						{
							//Update the friend status
							MembersList.get(SelectedMemberIndex).StatusID = "0";
						}
					});

					//Send the unfriend request
					ServerCommons.unfriendRequest(MembersList.get(SelectedMemberIndex).UserID, MembersList.get(SelectedMemberIndex).UserName + (MembersList.get(SelectedMemberIndex).RealName.length() != 0 ? " (" + MembersList.get(SelectedMemberIndex).RealName + ")" : ""));
				}
			});
		}
		else
		{
			DiagWindow.addButton(R.drawable.button_green_1, "Unblock", new ResultSetter()
			{
				public void setResult(String NewResult)
				{
					//Setup for post unblock actions
					ServerCommons.primeSuccessSetter(new ResultSetter()
					{
						public void setResult(String NewResult)
						{
							//Update the friend status
							MembersList.get(SelectedMemberIndex).StatusID = "0";
						}
					});

					//Send the unblock request
					ServerCommons.unblockRequest(MembersList.get(SelectedMemberIndex).UserID, MembersList.get(SelectedMemberIndex).UserName + (MembersList.get(SelectedMemberIndex).RealName.length() != 0 ? " (" + MembersList.get(SelectedMemberIndex).RealName + ")" : ""));
				}
			});
		}

		//Display block and kick options if not a blocked list and user is owner
		if(!BlockedFlag && IsOwner)
		{
			//Add Block Member Button
			DiagWindow.addButton(R.drawable.button_orange_1, "Block User", new ResultSetter()
			{
				public void setResult(String NewResult)
				{
					//Setup success action
					ServerCommons.primeSuccessSetter(new ResultSetter()
					{
						public void setResult(String NewResult)
						{
							//Remove the blocked member from list
							MembersList.remove(SelectedMemberIndex);
							adapter.notifyDataSetChanged();
						}
					});

					//Send block user request
					ServerCommons.blockMemberRequest(MembersList.get(SelectedMemberIndex).UserID, GroupID, MembersList.get(SelectedMemberIndex).UserName + (MembersList.get(SelectedMemberIndex).RealName.length() != 0 ? " (" + MembersList.get(SelectedMemberIndex).RealName + ")" : ""));
				}
			},1,2);

			//Add Kick Member Button
			DiagWindow.addButton(R.drawable.button_orange_1, "Kick User", new ResultSetter()
			{
				public void setResult(String NewResult)
				{
					//Setup success action
					ServerCommons.primeSuccessSetter(new ResultSetter()
					{
						public void setResult(String NewResult)
						{
							//Remove the kicked member from list
							MembersList.remove(SelectedMemberIndex);
							adapter.notifyDataSetChanged();
						}
					});

					//Send kick user request
					ServerCommons.kickRequest(MembersList.get(SelectedMemberIndex).UserID, GroupID, MembersList.get(SelectedMemberIndex).UserName + (MembersList.get(SelectedMemberIndex).RealName.length() != 0 ? " (" + MembersList.get(SelectedMemberIndex).RealName + ")" : ""));
				}
			},2,2);
		}

		//Display the unblock option for blocked member list with user as owner
		else if(BlockedFlag && IsOwner)
		{
			DiagWindow.addButton(R.drawable.button_orange_1, "Unblock User", new ResultSetter()
			{
				public void setResult(String NewResult)
				{
					//Setup success action
					ServerCommons.primeSuccessSetter(new ResultSetter()
					{
						public void setResult(String NewResult)
						{
							//Remove the unblocked member from list
							MembersList.remove(SelectedMemberIndex);
							adapter.notifyDataSetChanged();
						}
					});

					//Send unblock user request
					ServerCommons.unblockMemberRequest(MembersList.get(SelectedMemberIndex).UserID, GroupID, MembersList.get(SelectedMemberIndex).UserName + (MembersList.get(SelectedMemberIndex).RealName.length() != 0 ? " (" + MembersList.get(SelectedMemberIndex).RealName + ")" : ""));
				}
			});
		}

		//Add report abuse button
		DiagWindow.addButton(R.drawable.button_orange_1, "Report Abuse", new ResultSetter()
		{
			public void setResult(String newResult)
			{
				//Prime the report abuse
				ReportAbuse.init(ReportAbuse.USER, MembersList.get(SelectedMemberIndex).UserID);

				//Launch the report abuse class
				Intent Launch = new Intent(context, ReportAbuse.class);
				context.startActivity(Launch);
			}
		});

		//Set the dialogue
		DiagWindow.setDialogue();
	}



	///////////////////////
	///Quit Method
	///////////////////////
	private static void leaveActivity()
	{
		((Activity)context).finish();
	}



	//////////////////////
	///On Resume Method
	//////////////////////
    public void onResume()
    {
		//Hide the status bar
		GlobalUtils.setImmersionOptions(context);

		//Set the orientation of the activity
		GlobalUtils.setOrientationLock(context);

		//Check the fresh start flag
		if(FreshStart)
		{
			//Get the latest member list
			getMembersList();
		}
		else
		{
			//Set the member list
			setList();
		}

		//Call the superclass resume method
        super.onResume();
    }

}
