package com.brivibex.holybible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/******************************************************************
*
*	Purpose:	This class handles and displays the details
*				of a group.
*
*******************************************************************/
public class GroupDetails extends Activity
{
	// Constants
	private static final String TAG = "GROUP DETAILS";

	// Layout Items
	private static TextView GroupName;
	private static TextView CreatedOn;
	private static TextView CreatedBy;
	private static TextView GroupDesc;
	private static View DescDiv;
	private static TextView MemDetail;
	private static View StatusDiv;
	private static TextView Status;
	private static Context context;
	private static AlphaAnimation FadeOut;
	private static AlphaAnimation FadeIn;
	private static Button OptionsButton;

	//Static Variables
	public static boolean FreshStart;
	private static HashMap<String,String> postData;
	private static GroupData Group;
	private static String DataError;
	private static String GroupID;



	/////////////////////
	///Layout Methods///
	/////////////////////

	//Initialize the layout
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before any findViewById call, or every view lookup below returns
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupdetails);

        // This static context always holds the most recently created instance. Dialogue launches
        // and leaveActivity go through it, so it is set before stateCheck can return early.
        context = this;

        //Check the application state
        if(!GlobalUtils.stateCheck(context)){ return;}

        //PULL IN REFERENCES TO LAYOUT OBJECTS
        GroupName = (TextView) findViewById(R.id.GroupName);
        CreatedOn = (TextView) findViewById(R.id.CreatedOn);
        CreatedBy = (TextView) findViewById(R.id.GroupBy);
        GroupDesc = (TextView) findViewById(R.id.Description);
        DescDiv = findViewById(R.id.DescDiv);
        MemDetail = (TextView) findViewById(R.id.Details);
        StatusDiv = findViewById(R.id.StatusDiv);
        Status = (TextView) findViewById(R.id.Status);

        //Animation Handlers
        FadeOut = new AlphaAnimation(1.0f, 0.50f);
        FadeIn = new AlphaAnimation(0.50f, 1.0f);
        // Zero duration makes the alpha change immediate. With fill-after set, the button stays at
        // half opacity until FadeIn runs, which serves as the visual disabled state.
        FadeOut.setDuration(0);
        FadeIn.setDuration(0);

        //Keep the animation state after it ends
        FadeOut.setFillAfter(true);
        FadeIn.setFillAfter(true);

        //Reference the option button
        OptionsButton = (Button) findViewById(R.id.ButtonOptions);
    }

    //Perform first time initialization of the group data
    public static void init(String ID)
    {
    	// Call this before launching the activity. FreshStart makes the next onResume fetch from
    	// the server, and clearing Group stops setDetailData from drawing the previous group's
    	// data.
    	GroupID = ID;
    	FreshStart = true;
    	Group = null;
    }



	/////////////////////////////////
	///Group Detail Fetch Methods////
	/////////////////////////////////

    //Request the group details from the server
	private static void getGroupDetails()
	{
		//Disable the options button while accessing servers
		OptionsButton.setClickable(false);
		// setClickable alone gives no visible change, so the fade dims the button to 0.5 alpha.
		// Only setDetailData turns it back on, and only when Group is non-null, so an error return
		// leaves it disabled.
		OptionsButton.startAnimation(FadeOut);

		//Set Toast Dialogue
		GlobalUtils.makeToastLong(context, "Fetching Data");

		// Initiate a new net gate object and set its result setter
		NetGate UpdateGate = new NetGate();
		// The result arrives after the request completes. The toast is cancelled before parsing so
		// it does not outlast the data it announced.
		UpdateGate.setResultSetter(new ResultSetter()
		{
			public void setResult(String ReturnXML)
			{
				//Cancel the Toast dialogue
				GlobalUtils.cancelToast();

				//Forward the return for parsing
				parseResult(ReturnXML);
			}
		});

		// Start the Net Gate Task
		UpdateGate.execute(new String[]{"https://server.example/KJV/mobile_GroupDetail.php?SessionID="+Globals.SessionID+"&SessionEX="+Globals.SessionEX+"&GroupID="+GroupID});
	}

	//Parse the server return
	private static void parseResult(String ReturnedText)
	{
		//Split the return into rows
		ArrayList<ArrayList<String>> Return = ReturnSpliter.SplitReturn(ReturnedText);

		//Check for data error
		if(Return.get(0).get(0).equals("0"))
		{
			// An error return has "0" in the first cell and the message in the first cell of the
			// second row. Once the error handler finishes, the activity is closed.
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
			//Pull in the return array
			ArrayList<String> GroupInfo = Return.get(1);

			//Build the group object
			Group = new GroupData();
			// The fields are positional, so the server's column order must match indexes 0 to 15.
			// A row with fewer than 16 cells throws IndexOutOfBoundsException.
			Group.GroupID = GroupInfo.get(0);
			Group.OwnerID = GroupInfo.get(1);
			Group.GroupName = GroupInfo.get(2);
			Group.Description = GroupInfo.get(3);
			Group.UserName = GroupInfo.get(4);
			Group.PrivateFlag = GroupInfo.get(5);
			Group.MessageFlag = GroupInfo.get(6);
			Group.SearchFlag = GroupInfo.get(7);
			Group.CreatedOn = GroupInfo.get(8);
			Group.Members = GroupInfo.get(9);
			Group.RealName = GroupInfo.get(10);
			Group.StatusID = GroupInfo.get(11);
			Group.StatusName = GroupInfo.get(12);
			Group.DeleteDate = GroupInfo.get(13);
			Group.IsOwner = GroupInfo.get(14);
			Group.IsMember = GroupInfo.get(15);

			//Hand off to the activity setter
			setDetailData();
		}
	}

	//Fill the group details area with content
	private static void setDetailData()
	{
		//Make sure everything exists
		if(Group != null)
		{
			//Turn on the options button
			OptionsButton.setClickable(true);
			OptionsButton.startAnimation(FadeIn);

			//Set group name
			GroupName.setText(Group.GroupName);

			//Set created date
			CreatedOn.setText("created: " + Group.CreatedOn);

			//Set group owner
			String fullName = "by: ";
			fullName += Group.UserName;
			// The real name is appended in parentheses only when it is non-empty, for example "by:
			// user1 (Full Name)". An empty one gives just "by: user1".
			if(Group.RealName.length() > 0)
			{
				fullName += " (" + Group.RealName + ")";
			}
			CreatedBy.setText(fullName);

			//Determine the Display of the description
			if(Group.Description.length() > 0)
			{
				GroupDesc.setVisibility(View.VISIBLE);
				DescDiv.setVisibility(View.VISIBLE);
				GroupDesc.setText(Group.Description);
			}
			else
			{
				GroupDesc.setVisibility(View.GONE);
				DescDiv.setVisibility(View.GONE);
			}

			// Set group information
			String Info = Group.PrivateFlag.equals("1") ? "Private Group" : "Public Group";
			Info += " with ";
			Info += Group.Members;
			Info += " Members";
			MemDetail.setText(Info);

			//if user is the owner set the status
			if(Group.IsOwner.equals("1"))
			{
				StatusDiv.setVisibility(View.VISIBLE);
				Status.setVisibility(Button.VISIBLE);

				//Get status info
				if(Group.StatusID.equals("1"))
				{
					Status.setText("Active Group");
					// Colours are ARGB with full alpha: opaque green here, opaque red below.
					Status.setTextColor(0xFF00D600);
				}
				else if(Group.StatusID.equals("5"))
				{
					Status.setText("Pending Deletion (" + Group.DeleteDate + ")");
					Status.setTextColor(0xFFFF0000);
				}
				else
				{
					Status.setText(Group.StatusName);
					Status.setTextColor(0xFFFF0000);
				}
			}
			else
			{
				StatusDiv.setVisibility(View.GONE);
				Status.setVisibility(Button.GONE);
			}
		}
	}



	/////////////////////////
	///Option Menu Methods///
	/////////////////////////

	public void onOptions(View v)
	{
		//Build the initial dialogue
		BrivibexDialogue DiagWindow = new BrivibexDialogue(context, "Group Options");

		//if user is the owner activate the edit group button
		if(Group.IsOwner.equals("1"))
		{
			//Add edit group button
			DiagWindow.addButton(R.drawable.button_green_1, "Edit Group", new ResultSetter()
			{
				public void setResult(String NewResult)
				{
					//Prime initial state of the group creation process
					FreshStart = true;
					// These flags and the id must be set before setDefaults and the launch so
					// CreateGroup opens in edit mode for this group. FreshStart makes this screen
					// refetch on return.
					CreateGroup.EditFlag = true;
					CreateGroup.FreshStart = true;
					CreateGroup.GroupID = Group.GroupID;
					CreateGroup.setDefaults();

					//Launch group creation activity
					Intent Launch = new Intent(context, CreateGroup.class);
					context.startActivity(Launch);
				}
			});

			//Add view studies button
			DiagWindow.addButton(R.drawable.button_blue_1, "View Studies", new ResultSetter()
			{
				public void setResult(String NewResult)
				{
					//Set the studies group
					StudiesList.setGroup(Group.GroupID, true);

					//Prime launch the studies list activity
					Intent Launch = new Intent(context, StudiesList.class);
					context.startActivity(Launch);
				}
			});

			//Add view group wall button
			DiagWindow.addButton(R.drawable.button_blue_1, "Group Wall", new ResultSetter()
			{
				public void setResult(String NewResult)
				{
					//Launch group wall
					launcheGroupWall();
				}
			});

			//Add View Members Button
			DiagWindow.addButton(R.drawable.button_blue_1, "View Members", new ResultSetter()
			{
				public void setResult(String NewResult)
				{
					//Launch group members
					launcheGroupMembers(false);
				}
			});

			//Add Blocked Members Button
			DiagWindow.addButton(R.drawable.button_blue_1, "Blocked Users", new ResultSetter()
			{
				public void setResult(String NewResult)
				{
					//Launch group members
					launcheGroupMembers(true);
				}
			});

			//If the group is pending deletion display the restore button
			//otherwise display the disband button
			if(Group.StatusID.equals("5"))
			{
				//Add restore group button
				DiagWindow.addButton(R.drawable.button_orange_1, "Restore Group", new ResultSetter()
				{
					public void setResult(String NewResult)
					{
						//Reset the return flag
						FreshStart = true;

						//Send request
						ServerCommons.restoreGroup(Group.GroupID);
					}
				});
			}
			else
			{
				//Add Disband Group Button
				DiagWindow.addButton(R.drawable.button_orange_1, "Disband Group", new ResultSetter()
				{
					public void setResult(String NewResult)
					{
						//Reset the return flag
						FreshStart = true;

						//Send request
						ServerCommons.disbandRequest(Group.GroupID);
					}
				});
			}
		}
		else
		{
			//Add message moderator button
			DiagWindow.addButton(R.drawable.button_green_1, "Message Moderator", new ResultSetter()
			{
				public void setResult(String NewResult)
				{
					//Prime the message dialogue
					MessageDialogue.initDialogue(Group.OwnerID, Group.UserName + (Group.RealName.length() != 0 ? " (" + Group.RealName + ")" : ""), null);

					//Launch the dialogue
					Intent Launch = new Intent(context, MessageDialogue.class);
					context.startActivity(Launch);
				}
			});

			//If the user is a member
			if(Group.IsMember.equals("1"))
			{
				//Add view studies button
				DiagWindow.addButton(R.drawable.button_blue_1, "View Studies", new ResultSetter()
				{
					public void setResult(String NewResult)
					{
						//Set the studies group
						StudiesList.setGroup(Group.GroupID, false);

						//Prime launch the studies list activity
						Intent Launch = new Intent(context, StudiesList.class);
						context.startActivity(Launch);
					}
				});

				//Add view group wall button
				DiagWindow.addButton(R.drawable.button_blue_1, "Group Wall", new ResultSetter()
				{
					public void setResult(String NewResult)
					{
						//Launch group wall
						launcheGroupWall();
					}
				});

				//Add View Members Button
				DiagWindow.addButton(R.drawable.button_blue_1, "View Members", new ResultSetter()
				{
					public void setResult(String NewResult)
					{
						//Launch group members
						launcheGroupMembers(false);
					}
				});

				//Add leave group button
				DiagWindow.addButton(R.drawable.button_orange_1, "Leave Group", new ResultSetter()
				{
					public void setResult(String NewResult)
					{
						//Prime next action success setter
						ServerCommons.primeSuccessSetter(new ResultSetter()
						{
							public void setResult(String DontCare)
							{
								// This runs only when the leave request succeeds. The count is
								// updated locally and FreshStart is not set, so onResume redraws
								// from these values. Members must parse as an integer or
								// NumberFormatException is thrown.
								Group.IsMember = "0";
								int newVal = Integer.parseInt(Group.Members) - 1;
								Group.Members = String.valueOf(newVal);
							}
						});

						//Send the request
						ServerCommons.leaveRequest(Group.GroupID);
					}
				});
			}
			else
			{
				//Add Join Group button
				DiagWindow.addButton(R.drawable.button_green_1, "Join Group", new ResultSetter()
				{
					public void setResult(String NewResult)
					{
						//Send the join group request
						onJoin();
					}
				});
			}
		}

		//For non owners add Report Abuse button
		if(!Group.IsOwner.equals("1"))
		{
			//Add report abuse button
			DiagWindow.addButton(R.drawable.button_orange_1, "Report Abuse", new ResultSetter()
			{
				public void setResult(String newResult)
				{
					//Prime the report abuse
					ReportAbuse.init(ReportAbuse.GROUP, Group.GroupID);

					//Launch the report abuse class
					Intent Launch = new Intent(context, ReportAbuse.class);
					context.startActivity(Launch);
				}
			});
		}

		//set the dialogue
		DiagWindow.setDialogue();
	}

	//Launch the group wall activity
	private static void launcheGroupWall()
	{
		//Set the fresh start flag for return refresh
		FreshStart = true;

		//Set the group wall variables
		GroupWall.init(Group.GroupID, Group.GroupName);

		//Launch the message board activity
        Intent Launcher = new Intent(context, GroupWall.class);
        context.startActivity(Launcher);
	}

	//Launch the group members activity
	private static void launcheGroupMembers(boolean blocked)
	{
		//Set the fresh start flag for return refresh
		FreshStart = true;

		//Set the group members variables
		GroupMembers.init(Group.GroupID, Group.GroupName, blocked, Group.IsOwner.equals("1"));

		//Launch the group members activity
        Intent Launcher = new Intent(context, GroupMembers.class);
        context.startActivity(Launcher);
	}

	//Handles the join group next action
	private static void onJoin()
	{
		// Private groups go through a separate join request screen; public groups are joined
		// directly.
		if(Group.PrivateFlag.equals("1"))
		{
			//Send the group information to the join request handler
			// and launch the join request
			JoinRequest.groupRequest(Group.GroupID);

			Intent Launcher = new Intent(context, JoinRequest.class);
			context.startActivity(Launcher);
		}
		else
		{
			//Join the group
			joinGroup();
		}
	}

	//Sends a request to join public groups
	private static void joinGroup()
	{
		//Add items to the post request
        postData = new HashMap<String,String>();
        postData.put("SessionID", Globals.SessionID);
        postData.put("SessionEX", Globals.SessionEX);
        postData.put("GroupID", Group.GroupID);

        //Prime the next action success setter
		ServerCommons.primeSuccessSetter(new ResultSetter()
		{
			public void setResult(String DontCare)
			{
				//Update the local group data
				Group.IsMember = "1";
				// This runs only on success and mirrors the leave case: for example, Members "12"
				// becomes "13", and the next onResume shows it without a refetch.
				int newVal = Integer.parseInt(Group.Members) + 1;
				Group.Members = String.valueOf(newVal);
			}
		});
        //send the request
        ServerCommons.joinGroup(postData);
	}

	//Calls the activity to finish
	public void onFinish(View v)
	{
		leaveActivity();
	}

	/**
	 * The cast holds because context is only ever assigned from this activity in onCreate.
	 */
	private static void leaveActivity()
	{
		((Activity)context).finish();
	}

	//Resume the activity
    public void onResume()
    {
		//Hide the status bar
		GlobalUtils.setImmersionOptions(context);

		//Set the orientation of the activity
		GlobalUtils.setOrientationLock(context);

		//Check the fresh start flag
		if(FreshStart)
		{
			//Always reset the flag prior to operation
			FreshStart = false;

			//Get the latest group details
			getGroupDetails();
		}
		else
		{
			//Display the group details
			 setDetailData();
		}

		//Call the superclass resume method
        super.onResume();
    }
}
