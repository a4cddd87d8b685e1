/*
 * Shows a list of groups, either those the user owns or those the user has joined, chosen by the
 * static ListType set before the screen opens. All state is static, so it outlives a single
 * instance and is shared with the callbacks. On resume with FreshStart set, the list is emptied
 * and a NetGate request is sent with the session values. Its reply goes to parseResult, which
 * builds GroupData rows and hands them to setList to bind the ListView. A tap opens a group's
 * details and a long press opens an options dialogue; every action that starts another screen sets
 * FreshStart, so the list is fetched again on return.
 */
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

public class GroupPage extends Activity {
	
	private static final String TAG = "GROUP PAGE";
	
	public static final int MY_GROUPS = 0;
	public static final int JOINED_GROUPS = 1;
	/**
	 * Set by the caller before the screen starts and read here, in buildGroupList, parseResult,
	 * setList and the options dialogue. A value other than MY_GROUPS or JOINED_GROUPS matches no
	 * case, so no header text is set and no fetch is made.
	 */
	public static int ListType;
	
    private static TextView HeaderText;
    private static ListView LV;
    private static GroupAdapter adapter;
    private static String DataError;
    private static ArrayList<GroupData> GroupList;
    /**
     * When true, the next onResume clears the list and fetches it again; when false it rebinds the
     * cached GroupList. It starts true, so the first resume fetches.
     */
    private static boolean FreshStart = true;
    
    /**
     * Set in onCreate to the newest instance; the static helpers use it for toasts, intents and
     * finish.
     */
    private static Context context;
    /**
     * First visible row and its top offset in pixels, saved in onPause and applied in setList
     * through setSelectionFromTop.
     */
    private static int returnIndex;
    private static int returnPos;
    /**
     * Mirrors window focus; onPause saves the scroll position only while the window had focus.
     */
    private static boolean inFocus;
    /**
     * The row chosen by long press; the dialogue callbacks read it from here instead of capturing
     * the position.
     */
    private static int selectedGroupIndex;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.listpage);
		context = this;

		// When the state check fails, the method returns before the views are looked up, so
		// HeaderText and LV are not bound by this instance.
		if (!GlobalUtils.stateCheck(context)) {
			return;
		}

		HeaderText = (TextView) findViewById(R.id.HeaderText);

		switch (ListType) {
		case MY_GROUPS:
			HeaderText.setText(getResources().getString(R.string.text_my_groups));
			break;
		case JOINED_GROUPS:
			HeaderText.setText(getResources().getString(R.string.text_joined_groups));
			break;
		}
		
		LV = (ListView) findViewById(R.id.ListView);
	}
	
	/**
	 * Picks the request by ListType; both requests end in parseResult.
	 */
	private static void buildGroupList() {
		switch (ListType) {
		case MY_GROUPS:
			fetchMyGroups();
			break;
		case JOINED_GROUPS:
			fetchJoinedGroups();
			break;
		}
	}
    
    private static void fetchMyGroups() {
        GlobalUtils.makeToastLong(context, "Fetching Data");
        NetGate FetchData = new com.brivibex.holybible.NetGate();
        
		// The callback receives the raw reply when the request completes and passes it to
		// parseResult.
		FetchData.setResultSetter(
				new ResultSetter() {
					@Override
					public void setResult(String Result) {
						parseResult(Result);
					}
				}
			);
		
		// SessionID and SessionEX from Globals are appended to the query string as they are.
		FetchData.execute(
				"https://groupserver.example/KJV/mobile_GroupList_Mine.php?"
						+ "SessionID=" + Globals.SessionID
						+ "&SessionEX=" + Globals.SessionEX
                    );
    }
    
    /**
     * Same flow as fetchMyGroups with a different endpoint; its rows are read in parseResult with
     * the joined-group column order.
     */
    private static void fetchJoinedGroups() {
        GlobalUtils.makeToastLong(context, "Fetching Data...");
        NetGate FetchData = new com.brivibex.holybible.NetGate();
        
		FetchData.setResultSetter(
				new ResultSetter() {
					@Override
					public void setResult(String Result) {
						parseResult(Result);
					}
				}
			);
		
		FetchData.execute(
				"https://groupserver.example/KJV/mobile_GroupsJoined.php?"
						+ "SessionID=" + Globals.SessionID
						+ "&SessionEX=" + Globals.SessionEX
                    );
    }
    
    private static void parseResult(String Result) {
        
        // Hides the fetching toast before either the list or an error is shown.
        GlobalUtils.cancelToast();
        
        /*
         * Break up results into an ArrayList
         */
        ArrayList<ArrayList<String>> splitResult = ReturnSpliter.SplitReturn(Result);
        // Row 0 holds the status. A first cell of "0" marks failure, and row 1 then carries the
        // error text; any other value means every row from 1 on is a group.
        if (splitResult.get(0).get(0).equals("0")) {
            
            /*
             * Failure
             */
            DataError = splitResult.get(1).get(0);
            
            // After the error is handled, the callback finishes this screen.
            GlobalUtils.handleError(
            		DataError, 
            		new ResultSetter() {
						@Override
						public void setResult(String Result) {
			                leaveActivity();
						}
            		}
            	);
        } else {
            
            /*
             * Create Class Objects from Result
             */
            GroupList = new ArrayList<GroupData>();
            // Column order depends on list type. Joined rows carry OwnerID, UserName and RealName
            // at 1, 6 and 7, while own rows carry DeleteDate, StatusID and StatusName at 6 to 8.
            // IsOwner and IsMember sit at 9 and 10 in both, so each row needs at least 11 cells.
            // If only the status row comes back, GroupList ends empty.
            for (int i = 1; i < splitResult.size(); i++) {
                GroupData group = new GroupData();
                if (ListType == JOINED_GROUPS) {
	                group.GroupID = splitResult.get(i).get(0);
	                group.OwnerID = splitResult.get(i).get(1);
	                group.GroupName = splitResult.get(i).get(2);
	                group.Description = splitResult.get(i).get(3);
	                group.MessageFlag = splitResult.get(i).get(4);
	                group.Members = splitResult.get(i).get(5);
	                group.UserName = splitResult.get(i).get(6);
	                group.RealName = splitResult.get(i).get(7);
	                group.PrivateFlag = splitResult.get(i).get(8);
	                group.IsOwner = splitResult.get(i).get(9);
					group.IsMember = splitResult.get(i).get(10);
                } else {
                	group.GroupID = splitResult.get(i).get(0);
	                group.GroupName = splitResult.get(i).get(1);
	                group.Description = splitResult.get(i).get(2);
	                group.PrivateFlag = splitResult.get(i).get(3);
	                group.MessageFlag = splitResult.get(i).get(4);
	                group.Members = splitResult.get(i).get(5);
	                group.DeleteDate = splitResult.get(i).get(6);
	                group.StatusID = splitResult.get(i).get(7);
	                group.StatusName = splitResult.get(i).get(8);
	                group.IsOwner = splitResult.get(i).get(9);
					group.IsMember = splitResult.get(i).get(10);
                }
                GroupList.add(group);
            }
            setList();
        }
    }
    
    private static void setList() {
        // Skips binding when no list has been created yet.
        if (GroupList != null){
            // Adapter mode: BASIC for own groups, ADVANCED for joined groups
            adapter = new GroupAdapter(context, R.layout.grouprow, GroupList, (ListType == MY_GROUPS ? GroupAdapter.BASIC : GroupAdapter.ADVANCED));
			LV.setAdapter(adapter);			
			// Restores the saved scroll; after setDefaults both values are 0, so the list opens at
			// the top.
			LV.setSelectionFromTop(returnIndex, returnPos);
			LV.setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(
								AdapterView<?> parent,
								View view,
								int position,
								long id) {
							// The position indexes GroupList directly, because the adapter was
							// built from that same list.
							launcheGroupDetails(GroupList.get(position));
						}
					}
				);
			LV.setOnItemLongClickListener(
					new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(
								AdapterView<?> parent,
								View view, 
								int position,
								long id) {
							launcheGroupOptions(position);
							// Returning true consumes the long press, so the item click does not
							// also fire.
							return true;
						}
					}
				);
        }
    }
	
	private static void launcheGroupOptions(int index) {
		selectedGroupIndex = index;
		BrivibexDialogue optionsDialogue = 
				new BrivibexDialogue(context, "Group Options");
		optionsDialogue.addButton(
				R.drawable.button_blue_1, 
				"Group Details", 
				new ResultSetter() {
					@Override
					public void setResult(String Result) {
						launcheGroupDetails(GroupList.get(selectedGroupIndex));
					}
				},
				1,
				2
			);
		optionsDialogue.addButton(
				R.drawable.button_blue_1, 
				"Group Wall", 
				new ResultSetter() {
					@Override
					public void setResult(String Result) {
						launcheGroupWall(GroupList.get(selectedGroupIndex));
					}
				},
				2,
				2
			);
		// Owners get edit, members, blocked users and disband or restore. Joined groups get
		// message moderator, members, leave and report.
		switch (ListType) {
		case MY_GROUPS:
			optionsDialogue.addButton(
					R.drawable.button_green_1, 
					"Edit Group", 
					new ResultSetter() {
						@Override
						public void setResult(String Result) {
							// Puts CreateGroup into edit mode for this group ID and resets its
							// defaults before it starts; FreshStart makes this list reload after
							// editing.
							FreshStart = true;
							CreateGroup.EditFlag = true;
							CreateGroup.FreshStart = true;
							CreateGroup.GroupID = GroupList.get(selectedGroupIndex).GroupID;
							CreateGroup.setDefaults();
							Intent it = new Intent(GroupPage.context, CreateGroup.class);
							GroupPage.context.startActivity(it);
						}
					}
				);
			optionsDialogue.addButton(
					R.drawable.button_blue_1, 
					"View Members", 
					new ResultSetter() {
						@Override
						public void setResult(String Result) {
							launcheGroupMembers(GroupList.get(selectedGroupIndex), false);
						}
					},
					1,
					2
				);
			optionsDialogue.addButton(
					R.drawable.button_blue_1, 
					"Blocked Users", 
					new ResultSetter() {
						@Override
						public void setResult(String Result) {
							launcheGroupMembers(GroupList.get(selectedGroupIndex), true);
						}
					},
					2,
					2
				);
			// When StatusID is "5", restore is offered in place of disband.
			if (GroupList.get(selectedGroupIndex).StatusID.equals("5")) {
				optionsDialogue.addButton(
						R.drawable.button_orange_1, 
						"Restore Group", 
						new ResultSetter() {
								@Override
								public void setResult(String Result) {
									FreshStart = true;
									ServerCommons.restoreGroup(GroupList.get(selectedGroupIndex).GroupID);
								}
						}
					);
			} else {
				optionsDialogue.addButton(
						R.drawable.button_orange_1, 
						"Disband Group", 
						new ResultSetter() {
							@Override
							public void setResult(String Result) {
								FreshStart = true;
								ServerCommons.disbandRequest(GroupList.get(selectedGroupIndex).GroupID);
							}
						}
					);
			}
			break;
		case JOINED_GROUPS:
			optionsDialogue.addButton(
					R.drawable.button_green_1, 
					"Message Moderator", 
					new ResultSetter() {
						@Override
						public void setResult(String Result) {
							// The shown name is UserName followed by RealName in brackets when
							// RealName is non-empty. For example, "jdoe" with "Real Name" gives
							// "jdoe (Real Name)", and an empty RealName gives just "jdoe".
							MessageDialogue.initDialogue(
									GroupList.get(selectedGroupIndex).OwnerID, 
									GroupList.get(selectedGroupIndex).UserName +
									(GroupList.get(selectedGroupIndex).RealName.length() != 0 ? " (" +
											GroupList.get(selectedGroupIndex).RealName + ")" : ""), 
									null);
							Intent it = new Intent(GroupPage.context, MessageDialogue.class);
							GroupPage.context.startActivity(it);
						}
					}
				);
			optionsDialogue.addButton(
					R.drawable.button_blue_1, 
					"View Members", 
					new ResultSetter() {
						@Override
						public void setResult(String Result) {
							launcheGroupMembers(GroupList.get(selectedGroupIndex), false);
						}
					}
				);
			optionsDialogue.addButton(
					R.drawable.button_orange_1, 
					"Leave Group", 
					new ResultSetter() {
						@Override
						public void setResult(String Result) {
							FreshStart = true;
							ServerCommons.leaveRequest(GroupList.get(selectedGroupIndex).GroupID);
						}
					},
					1,
					2
				);
			optionsDialogue.addButton(
					R.drawable.button_orange_1, 
					"Report Abuse", 
					new ResultSetter() {
						@Override
						public void setResult(String Result) {
							ReportAbuse.init(ReportAbuse.GROUP, GroupList.get(selectedGroupIndex).GroupID);
							Intent it = new Intent(GroupPage.context, ReportAbuse.class);
							GroupPage.context.startActivity(it);
						}
					},
					2,
					2
				);
			break;
		}
		// Shows the dialogue once all buttons for this list type have been added.
		optionsDialogue.setDialogue();
	}
	
	/**
	 * Called from outside to open the list at the top and force a fetch; ListType is left as it
	 * is.
	 */
	public static void setDefaults() {
		returnIndex = 0;
		returnPos = 0;
		FreshStart = true;
	}
	
	/**
	 * Each launcher sets FreshStart before starting the next screen, so returning here reloads the
	 * list; the target screen's static init receives the group data first.
	 */
	private static void launcheGroupDetails(GroupData group) {
		FreshStart = true;
		GroupDetails.init(group.GroupID);
		Intent it = new Intent(context, GroupDetails.class);
		context.startActivity(it);
	}
	
	private static void launcheGroupWall(GroupData group) {
		FreshStart = true;
		GroupWall.init(group.GroupID, group.GroupName);
		Intent it = new Intent(context, GroupWall.class);
		context.startActivity(it);
	}
	
	private static void launcheGroupMembers(GroupData group, boolean blocked) {
		FreshStart = true;
		GroupMembers.init(group.GroupID, group.GroupName, blocked, 
				(group.IsOwner.equals("1") ? true : false));
		Intent it = new Intent(context, GroupMembers.class);
		context.startActivity(it);
	}
    
    /**
     * Casts the stored context back to the activity; used as the error callback in parseResult.
     */
    private static void leaveActivity() {
    	((Activity) context).finish();
    }
	
	@Override
	public void onPause() {
		super.onPause();
		// Saves the scroll only when state is cached, the list is bound and non-empty, and the
		// window had focus. For example, if row 12 is first and scrolled 30 px past the top,
		// returnIndex becomes 12 and returnPos becomes -30.
		if (Globals.StateCached && LV.getAdapter() != null && GroupList.size() > 0 && inFocus) {
			returnIndex = LV.getFirstVisiblePosition();
			// With no child view laid out, the offset falls back to 0.
			if (LV.getChildAt(0) != null) {
				returnPos = LV.getChildAt(0).getTop();
			} else {
				returnPos = 0;
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		inFocus = hasFocus;
		super.onWindowFocusChanged(hasFocus);
	}
    
    @Override
    public void onResume() {
    	
    	// Screen options are applied on every resume, before the list logic runs.
    	GlobalUtils.setImmersionOptions(context);
		GlobalUtils.setOrientationLock(context);
    	
        // Without cached state, nothing is fetched or bound.
        if (Globals.StateCached) {
        	if (FreshStart) {
        		// GroupList is replaced before the fetch so setList and onPause never see rows
        		// from the other list type while the request is pending; the shown rows are
        		// cleared with it, so no tap reaches past the empty list.
        		if (adapter != null) adapter.clear();
        		GroupList = new ArrayList<GroupData>();
        		FreshStart = false;
        		buildGroupList();
        	} else {
        		// Rebinds the cached list and restores the scroll without sending a request.
        		setList();
        	}
        }
        
        super.onResume();
    }
}
