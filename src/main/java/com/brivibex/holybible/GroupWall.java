/*
 * Shows one page of a group's wall posts fetched from a server, and lets the user page through
 * them, write a new post, delete a post or report it. All state is static: callers run init to set
 * the group and FreshStart before starting the activity. onResume then either sends a new request
 * or rebuilds the list from the cached WallDataList. Each request goes from getWallPostData
 * through the NetGate callback to parseWallPostData, then setList, then setPageSet. onPause saves
 * the scroll position and setList restores it.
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

public class GroupWall extends Activity 
{
	/**
	 * Set by onNext and cleared after every parsed reply, so an empty reply can be told apart from
	 * an empty first load.
	 */
	private static boolean NextFlag;
	private static Button PrevPage;
	private static Button NextPage;
	private static final String TAG = "GROUP WALL";
	/**
	 * While true, the next onResume sends a fresh request instead of reusing WallDataList.
	 */
	public static boolean FreshStart = true;
	private static WallAdapter adapter;
	private static HashMap<String, String> PDat;
	private static String GroupID;
	private static String GroupName;
	private static ArrayList<WallData> WallDataList;
	private static ListView LV;
	private static Context context;
	/**
	 * Posts per page, sent as Limit; a page holding exactly this many is taken to mean more may
	 * follow.
	 */
	private static int resultMax = 50;
	/**
	 * Zero-based page index sent as StartAt; the shown range is derived from it times resultMax.
	 */
	private static int pageNumber;
	private static TextView GroupDisplay;
	private static TextView DisplayText;
	/**
	 * First visible row and its pixel offset, saved in onPause and applied in setList after the
	 * adapter is rebuilt.
	 */
	private static int returnIndex;
	private static int returnPos;
	private static boolean inFocus;
	/**
	 * Row chosen in launchePostOptions, read later by the delete and report callbacks.
	 */
	private static int selectedPostIndex;
	
	/**
	 * Static fields carry the group to the new activity instead of Intent extras, so this must run
	 * before the activity starts.
	 */
	public static void init(String GroupID, String GroupName)
	{
		GroupWall.GroupID = GroupID;
		GroupWall.FreshStart = true;
		GroupWall.GroupName = GroupName;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.wallpage);
	    context = this;
	    // If the state check fails, setup stops here and the views stay unassigned.
	    if(!GlobalUtils.stateCheck(context))return;
	    GroupDisplay = (TextView)findViewById(R.id.GroupName);
	    GroupDisplay.setText(GroupName);
	    DisplayText = (TextView)findViewById(R.id.DisplayText);
	    PrevPage = (Button)findViewById(R.id.ButtonPrev);
	    NextPage = (Button)findViewById(R.id.ButtonNext);
	    LV = (ListView)findViewById(R.id.SearchResult);
	}

	/**
	 * Resets paging and scroll only; the group set by init is kept.
	 */
	public static void setDefaults()
	{
		returnIndex = 0;
		returnPos = 0;
		FreshStart = true;
		pageNumber = 0;
	}
	
	/**
	 * Sends the wall request for the current page; the reply is handled asynchronously by
	 * parseWallPostData.
	 */
	private static void getWallPostData()
	{
		GlobalUtils.makeToastLong(context, "Requesting Wall Data");
		NetGate WallGet = new NetGate();
		WallGet.setResultSetter(new ResultSetter()
		{
				@Override
				public void setResult(String Result)
				{
					parseWallPostData(Result);
				}	
		});
		
		// A new map per request; StartAt carries the page number itself, not a row offset.
		PDat = new HashMap<String, String>();
		PDat.put("SessionID", Globals.SessionID);
		PDat.put("SessionEX", Globals.SessionEX);
		PDat.put("GroupID", GroupID);
		PDat.put("Limit", String.valueOf(resultMax));
		PDat.put("StartAt", String.valueOf(pageNumber));
		WallGet.setPostData(PDat);
		WallGet.execute("https://wall.example/KJV/mobile_GroupWall.php?");
		ProcessShield.StartSetter = null;
	}
	
	public void onNew(View v)
	{
		PostDialogue.initDialogue(GroupID);
		Intent i = new Intent(context, PostDialogue.class);
		GroupWall.context.startActivity(i);
	}
	
	/**
	 * The first row's first field is a status, and "0" means no posts. Each later row is one post
	 * with six fields in fixed order.
	 */
	private static void parseWallPostData(String Result)
	{
		GlobalUtils.cancelToast();
		ArrayList<ArrayList<String>> PostResult = ReturnSpliter.SplitReturn(Result);
		if(PostResult.get(0).get(0).equals("0"))
		{
			// No posts returned; undo the page step taken by onNext, whose posts stay shown
			if(NextFlag)
			{
				pageNumber-=1;
			}
			else
			{
				// An empty reply to a first load or onPrev clears the list, so setPageSet shows
				// "No Posts Found!".
				WallDataList = new ArrayList<WallData>();
				setList();
			}
		}
		else
		{
			WallDataList = new ArrayList<WallData>();
			for(int i = 1; i< PostResult.size(); i++)
			{
				WallData d = new WallData();
				d.PostID = PostResult.get(i).get(0);
				d.UserName = PostResult.get(i).get(1);
				d.UserID = PostResult.get(i).get(2);
				d.Post = PostResult.get(i).get(3);
				// Only the exact string "1" grants delete rights; any other value shows Report
				// Abuse instead.
				d.CanDelete = PostResult.get(i).get(4).equals("1");
				d.PostTime = PostResult.get(i).get(5);
				WallDataList.add(d);
			}
			setList();
		}
		// Reset after every reply, empty or not, so a later onPrev empty reply is not mistaken for
		// a Next step.
		NextFlag = false;
	}
	
	private static void setList()
	{	
		// WallDataList is null when onResume arrives before any reply, and then nothing is built.
		if(WallDataList!=null)
		{
			adapter = new WallAdapter(context, R.layout.wallrow,WallDataList);
			LV.setAdapter(adapter);  
			// For example, saved values 12 and -30 put row 12 at the top, scrolled 30 pixels up.
			LV.setSelectionFromTop(returnIndex, returnPos);
			LV.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				   @Override
				   public void onItemClick(AdapterView<?> parent, View container,
			                final int position, long id) 
				   {
					   GroupWall.launchePostOptions(position);
				   }
			});
			setPageSet();
		}
	}
	
	/**
	 * Builds a dialog with one action: Delete Post when the server marked the post deletable,
	 * otherwise Report Abuse.
	 */
	private static void launchePostOptions(int i)
	{
		selectedPostIndex = i;
		BrivibexDialogue d = new BrivibexDialogue(context, "Group Options");
		if(WallDataList.get(selectedPostIndex).CanDelete)
		d.addButton(R.drawable.button_orange_1, "Delete Post", new ResultSetter()
		{
			public void setResult(String Result)
			{
				NetGate DeletePost = new NetGate();
				DeletePost.setResultSetter(new ResultSetter()
		        {
						@Override
						public void setResult(String Result)
						{
							ArrayList<ArrayList<String>> DeleteResult = ReturnSpliter.SplitReturn(Result);
							// A "0" reply keeps the post and shows the server's error text.
							if(DeleteResult.get(0).get(0).equals("0"))
							{
								GlobalUtils.handleError(DeleteResult.get(1).get(0), null);
								return;
							}
							// Removes by the index stored when the dialog opened, and only after
							// the server confirms.
							WallDataList.remove(selectedPostIndex);
							adapter.notifyDataSetChanged();
						}	
				});
				PDat = new HashMap<String, String>();
				PDat.put("SessionID", Globals.SessionID);
				PDat.put("SessionEX", Globals.SessionEX);
				PDat.put("GroupWallID", WallDataList.get(selectedPostIndex).PostID);
				DeletePost.setPostData(PDat);
				DeletePost.execute("https://wall.example/KJV/mobile_GroupWallDelete.php?");
				ProcessShield.StartSetter = null;
			}
		});
		else d.addButton(R.drawable.button_orange_1, "Report Abuse", new ResultSetter()
		{
			public void setResult(String Result)
			{
				ReportAbuse.init(ReportAbuse.WALL_MESSAGE, WallDataList.get(selectedPostIndex).PostID);
				Intent i = new Intent(context, ReportAbuse.class);
				GroupWall.context.startActivity(i);
			}
		});
		d.setDialogue();
	}
	
	/**
	 * Example: pageNumber 2 with 50 posts gives first 101 and last 150, shown as "101-150". A
	 * single post on page 0 shows "1".
	 */
	private static void setPageSet()
	{
		int first = (pageNumber*resultMax)+1;
		int last = (pageNumber*resultMax)+WallDataList.size();
		if(WallDataList.size()==0)
		{
		    DisplayText.setText("No Posts Found!");
		}
		else if(first==last)
		{
			DisplayText.setText(""+first);
		}
		else
		{
			DisplayText.setText(""+first+"-"+last);
		}
		// This is true on any negative page, or on page 0 when the page is not full, so both
		// buttons are hidden. A full page 0 falls through with Prev hidden and Next shown.
		if(pageNumber<=0&&(pageNumber!=0||WallDataList.size()!=resultMax))
		{
			PrevPage.setVisibility(View.INVISIBLE);
			PrevPage.setClickable(false);
			NextPage.setVisibility(View.INVISIBLE);
			NextPage.setClickable(false);
		}
		else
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
			// A full final page still shows Next. onNext then gets a "0" reply and steps
			// pageNumber back.
			if(WallDataList.size()==resultMax)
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
	}
	
	/**
	 * Relies on Prev being hidden on page 0 to keep pageNumber at or above zero.
	 */
	public void onPrev(View v)
	{
		pageNumber-=1;
		getWallPostData();
	}
	
	/**
	 * The page moves forward before the reply arrives; NextFlag lets parseWallPostData step back if
	 * the new page turns out to be empty.
	 */
	public void onNext(View v)
	{
		pageNumber+=1;
		NextFlag = true;
		getWallPostData();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Saves the position only when a non-empty list is shown and the window has focus.
		if(LV.getAdapter()!=null&&WallDataList.size()>0&&inFocus)
		{
			returnIndex = LV.getFirstVisiblePosition();
			if(LV.getChildAt(0)!=null)
			{
				returnPos = LV.getChildAt(0).getTop();
			}
			else
			{
				returnPos = 0;
			}
		}
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	// Read by onPause to decide whether the list position is worth saving.
    	inFocus = hasFocus;
    	super.onWindowFocusChanged(hasFocus);
    }
	
	@Override
	public void onResume()
	{
		GlobalUtils.setImmersionOptions(context);
		GlobalUtils.setOrientationLock(context);
		// Fresh start fetches page data. Otherwise the cached list is redrawn, which also restores
		// the saved scroll.
		if(FreshStart)
		{
			FreshStart = false;
			getWallPostData();
		}
		else
		{
			setList();
		}
		super.onResume();
	}
}
