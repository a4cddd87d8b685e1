/*
 * Shows the friends fetched for the current session in a list and offers actions for each friend.
 * getFriendsList posts the session values to the friends script through NetGate, and its result
 * callback hands the reply to parseReturn. parseReturn builds Friends and calls setList, which
 * binds it to the ListView. Tapping a row opens launcheOptions, whose buttons start other
 * activities or send unfriend and block requests that trim Friends on success. All state is static
 * so the anonymous callbacks can reach it, and onResume fetches only when FreshStart is set,
 * otherwise rebinding the cached list.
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
import java.util.HashMap;

public class FriendsList extends Activity
{
    private static final String TAG = "FRIENDS LIST";
    /**
     * Set to the running activity in onCreate; every static helper uses it for toasts, adapters,
     * dialogues and starting activities, and leaveActivity casts it back to Activity.
     */
    private static Context context;
    private static ListView LV;
    private static UsersAdapter adapter;
    private static String DataError;
    /**
     * Null until the first successful reply, then rebuilt whole on each successful fetch and kept
     * across resumes so setList can rebind without a new request.
     */
    private static ArrayList<UserData> Friends;
    private static HashMap<String, String> PDat;
    /**
     * Position tapped in the list, kept so the dialogue button callbacks, which run later, know
     * which friend to act on.
     */
    private static int SelectedFriendIndex;
    /**
     * When true the next onResume fetches from the server; getFriendsList clears it so later
     * resumes reuse the cached list.
     */
    public static boolean FreshStart;
    
    public FriendsList()
    {
    }
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listpage);
        context = this;
        // If the state check fails, the method stops before the header text and LV are set.
        if (!GlobalUtils.stateCheck(context))
            return;
        ((TextView) findViewById(R.id.HeaderText)).setText("Friends List");
        LV = (ListView) findViewById(R.id.ListView);
    }
    
    private static void getFriendsList()
    {
        // Cleared up front so a resume before the reply arrives rebinds the cached list instead of
        // starting a second request.
        FreshStart = false;
        GlobalUtils.makeToastLong(context, "Fetching Data");
        NetGate getCMD = new NetGate();
        PDat = new HashMap<>();
        PDat.put("SessionID", Globals.SessionID);
        PDat.put("SessionEX", Globals.SessionEX);
        PDat.put("StatusID", "" + 1);
        getCMD.setPostData(PDat);
        getCMD.setResultSetter(new ResultSetter()
        {
            public void setResult(String message)
            {
                // Dismisses the "Fetching Data" toast before the reply is parsed.
                GlobalUtils.cancelToast();
                FriendsList.parseReturn(message);
            }
        });
        getCMD.execute(Globals.baseURL + "mobile_Friends.php?");
        GlobalUtils.setActiveGroupStatus();
    }
    
    private static void parseReturn(String data)
    {
        // Row 0 holds the status; a first cell of "0" marks an error whose text is the first cell
        // of row 1.
        ArrayList<ArrayList<String>> rdata = ReturnSpliter.SplitReturn(data);
        if (rdata.get(0).get(0).equals("0"))
        {
            DataError = rdata.get(1).get(0);
            GlobalUtils.handleError(DataError, new ResultSetter()
            {
                public void setResult(String message)
                {
                    FriendsList.leaveActivity();
                }
            });
            // On error Friends keeps its old value and the list is not rebound, while the error
            // callback finishes the activity.
            return;
        }
        else
        {
            Friends = new ArrayList<>();
        }
        // Starts at 1 to skip the status row; each later row gives id, real name and user name in
        // cells 0 to 2, so a reply with only the status row yields an empty list.
        for (int i = 1; i < rdata.size(); i++)
        {
            UserData friend = new UserData();
            friend.UserID = rdata.get(i).get(0);
            friend.RealName = rdata.get(i).get(1);
            friend.UserName = rdata.get(i).get(2);
            friend.StatusID = "";
            Friends.add(friend);
        }
        setList();
    }
    
    private static void setList()
    {
        // Skipped while no fetch has succeeded, so an early resume shows nothing.
        if (Friends != null)
        {
            // A new adapter is built on each call, so rebinding after a resume shows the current
            // contents of Friends.
            adapter = new UsersAdapter(context, R.layout.userrow, Friends);
            LV.setAdapter(adapter);
            LV.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> av, View view, int i, long l)
                {
                    // The row position is also the index into Friends, because the adapter is
                    // built over that same list.
                    FriendsList.launcheOptions(i);
                }
            });
            // An empty list gets a hint message, and its callback closes the activity.
            if (Friends.size() == 0)
                GlobalUtils.handleError("Visit the Find People section to send friend requests.", new ResultSetter()
                {
                    public void setResult(String message)
                    {
                        FriendsList.leaveActivity();
                    }
                });
        }
    }
    
    private static void launcheOptions(int index)
    {
        SelectedFriendIndex = index;
        BrivibexDialogue userOptionsDialogue = new BrivibexDialogue(context, "User Options");
        // With ActiveGroupsStatus true the dialogue offers Group Invite beside Send Message;
        // otherwise Send Message alone is added, without the two trailing arguments.
        if (Globals.ActiveGroupsStatus)
        {
            userOptionsDialogue.addButton(R.drawable.button_blue_1, "Send Message", new ResultSetter()
            {
                public void setResult(String message)
                {
                    // The title is UserName followed by the real name in parentheses when one
                    // exists, e.g. "user7" and "Ann" give "user7 (Ann)", and an empty RealName
                    // gives "user7".
                    MessageDialogue.initDialogue(Friends.get(SelectedFriendIndex).UserID, Friends.get(SelectedFriendIndex).UserName + (Friends.get(SelectedFriendIndex).RealName.length() != 0 ? " (" + Friends.get(SelectedFriendIndex).RealName + ")" : ""), null);
                    Intent mIntent = new Intent(context, MessageDialogue.class);
                    context.startActivity(mIntent);
                }
            }, 1, 2);
            userOptionsDialogue.addButton(R.drawable.button_blue_1, "Group Invite", new ResultSetter()
            {
                public void setResult(String message)
                {
                    // Hands the whole UserData record to GroupSelector before that activity is
                    // started.
                    GroupSelector.PrimeUserInvit(Friends.get(SelectedFriendIndex), true);
                    Intent mIntent = new Intent(context, GroupSelector.class);
                    context.startActivity(mIntent);
                }
            }, 2, 2);
        }
        else
        {
            userOptionsDialogue.addButton(R.drawable.button_blue_1, "Send Message", new ResultSetter()
            {
                public void setResult(String message)
                {
                    MessageDialogue.initDialogue(Friends.get(SelectedFriendIndex).UserID, Friends.get(SelectedFriendIndex).UserName + (Friends.get(SelectedFriendIndex).RealName.length() != 0 ? " (" + Friends.get(SelectedFriendIndex).RealName + ")" : ""), null);
                    Intent mIntent = new Intent(context, MessageDialogue.class);
                    context.startActivity(mIntent);
                }
            });
        }
        userOptionsDialogue.addButton(R.drawable.button_orange_1, "Unfriend", new ResultSetter()
        {
            public void setResult(String message)
            {
                // The success callback is registered before the request is sent, so the friend is
                // removed and the adapter refreshed only once the server reports success.
                ServerCommons.primeSuccessSetter(new ResultSetter()
                {
                    public void setResult(String message)
                    {
                        // Removes by the stored index and tells the shown list.
                        Friends.remove(SelectedFriendIndex);
                        adapter.notifyDataSetChanged();
                    }
                });
                ServerCommons.unfriendRequest(Friends.get(SelectedFriendIndex).UserID, Friends.get(SelectedFriendIndex).UserName + (Friends.get(SelectedFriendIndex).RealName.length() != 0 ? " (" + Friends.get(SelectedFriendIndex).RealName + ")" : ""));
            }
        });
        userOptionsDialogue.addButton(R.drawable.button_orange_1, "Block", new ResultSetter()
        {
            public void setResult(String message)
            {
                ServerCommons.primeSuccessSetter(new ResultSetter()
                {
                    public void setResult(String message)
                    {
                        // Same removal as for Unfriend, by the index stored when the row was
                        // tapped.
                        Friends.remove(SelectedFriendIndex);
                        adapter.notifyDataSetChanged();
                    }
                });
                ServerCommons.blockRequest(Friends.get(SelectedFriendIndex).UserID, Friends.get(SelectedFriendIndex).UserName + (Friends.get(SelectedFriendIndex).RealName.length() != 0 ? " (" + Friends.get(SelectedFriendIndex).RealName + ")" : ""));
            }
        }, 1, 2);
        userOptionsDialogue.addButton(R.drawable.button_orange_1, "Report", new ResultSetter()
        {
            public void setResult(String message)
            {
                // Primes ReportAbuse with the user type and the friend's id before the activity is
                // started.
                ReportAbuse.init(ReportAbuse.USER, Friends.get(SelectedFriendIndex).UserID);
                Intent mIntent = new Intent(context, ReportAbuse.class);
                context.startActivity(mIntent);
            }
        }, 2, 2);
        userOptionsDialogue.setDialogue();
    }
    
    /**
     * Static so callbacks built in static methods can close the activity through the stored
     * context.
     */
    private static void leaveActivity()
    {
        ((Activity) context).finish();
    }
    
    public void onResume()
    {
        GlobalUtils.setImmersionOptions(context);
        GlobalUtils.setOrientationLock(context);
        // Nothing is loaded unless the app state is cached; then FreshStart chooses between a new
        // fetch and rebinding the cached list.
        if (Globals.StateCached)
            if (FreshStart)
                getFriendsList();
            else
                setList();
        super.onResume();
    }
}
