/*
 * Shows one ListView that switches among five option lists (root, account, groups, friends and
 * share), all kept in static fields. onCreate passes GlobalUtils.stateCheck, builds the headers
 * and lists in initLists, then setList binds the list picked by MenuSet. Each tap goes through
 * handleMenuItemSelect to the handler for that list. The handler either sets MenuSet and rebinds,
 * or starts another activity, many of them only with Globals.SessionFlag and, for groups and
 * friends, Globals.Subcribed. Back and leaveActivity put MenuSet back to ROOT, since the static
 * value outlives the activity.
 */
package com.brivibex.holybible;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Menu extends Activity {

	// Activity Globals
	private static Context context;
	/**
	 * Replaced by a new adapter on every setList call; setLoginText notifies it only after
	 * NotifyFlag is set.
	 */
	private static MenuAdapter Adapter;
	private static TextView ListHeader;
	private static ListView LV;
	private static ArrayList<MenuItemData> CurrentList;
	// Menu Item Lists
	private static ArrayList<MenuItemData> ShareOptions;
	private static ArrayList<MenuItemData> AccountOptions;
	private static ArrayList<MenuItemData> GroupsOptions;
	private static ArrayList<MenuItemData> FriendsOptions;
	private static ArrayList<MenuItemData> RootOptions;
	// All Lists together
	static private ArrayList<ArrayList<MenuItemData>> AllLists;
	/**
	 * Indexed like AllLists by the ROOT to SHARE constants, so header i titles list i; initLists
	 * must add both in that order.
	 */
	static private ArrayList<String> MenuHeaders;
	// Menu States
	private static int MenuSet;
	/**
	 * When true, choosing Studies only finishes this menu instead of starting a new Study
	 * activity; nothing in this class sets it.
	 */
	public static boolean StudyFlag;
	// Menu Item Selection Flags
	private static final int ROOT = 0;
	/**
	 * These values, with ROOT, index AllLists and MenuHeaders and select the handler in
	 * handleMenuItemSelect.
	 */
	private static final int ACCOUNT = 1;
	private static final int GROUPS = 2;
	private static final int FRIENDS = 3;
	private static final int SHARE = 4;
	// Notify Adapter Flag
	private static boolean NotifyFlag;

	/**
	 * context is stored before the state check because every static handler starts activities and
	 * finishes through it; if stateCheck fails, no list is built or bound.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		context = this;
		if (!GlobalUtils.stateCheck(context))
			return;
		// Initiate the masterlists and set the current list we are showing
		ListHeader = (TextView) findViewById(R.id.ListHeader);
		LV = (ListView) findViewById(R.id.OptionsList);

		// initLists must run before setList, which reads MenuHeaders and AllLists; the list shown
		// first is whatever MenuSet still holds, which is ROOT after leaveActivity.
		initLists();
		setList();
	}

	/**
	 * Callers set MenuSet first, then call this to swap in a new MenuAdapter and click listener
	 * for that list. Example: tapping Groups at root position 3 sets MenuSet to GROUPS, 2, so the
	 * header becomes Group Options and GroupsOptions is shown.
	 */
	private static void setList() {
		ListHeader.setText(MenuHeaders.get(MenuSet));
		CurrentList = AllLists.get(MenuSet);
		Adapter = new MenuAdapter(context, R.layout.menurow, CurrentList);
		LV.setAdapter(Adapter);
		LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				handleMenuItemSelect(position);
			}
		});
		NotifyFlag = true; // The adapter now exists, so login changes can
							// refresh the list
	}

	/**
	 * One position means different items in each list, so the tap is routed by MenuSet; a value
	 * outside 0 to 4 matches no case and the tap does nothing.
	 */
	private static void handleMenuItemSelect(int position) {
		switch (MenuSet) {
		case ROOT:
			handleRootItemSelect(position);
			break;
		case ACCOUNT:
			handleAccountItemSelect(position);
			break;
		case GROUPS:
			handleGroupItemSelect(position);
			break;
		case FRIENDS:
			handleFriendItemSelect(position);
			break;
		case SHARE:
			handleShareItemSelect(position);
			break;
		}
	}

	/******************************** Click Handlers *********************************/
	/* The following functions handle the clicking of each item specified */

	private static void handleRootItemSelect(int position) {
		// Cases follow the order RootOptions is filled in initLists, so moving or adding a root
		// item means changing these numbers too.
		switch (position) {
		case ROOT:
			leaveActivity();
			launchInstructions();
			break;
		// Logging out relabels the item at once; logging in happens in the Login activity, and
		// onResume relabels the item when the menu comes back.
		case 1:
			// Login
			if (Globals.SessionFlag) {
				GlobalUtils.logUserOut();
				setLoginText();
			} else {
				goLogin();
			}
			break;
		// Submenu items only change MenuSet and rebind, so the activity stays open and back
		// returns to the root list.
		case 2:
			// Account
			MenuSet = ACCOUNT;
			setList();
			break;
		case 3:
			// Groups
			MenuSet = GROUPS;
			setList();
			break;
		case 4:
			MenuSet = FRIENDS;
			setList();
			break;
		case 5:
			// Studies
			Study.OptionsFlag = false;
			// Either way the menu finishes; only without StudyFlag is a new Study activity started
			// first.
			if (StudyFlag) {
				leaveActivity();
			} else {
				Intent i = new Intent(context, Study.class);
				context.startActivity(i);
				leaveActivity();
			}
			break;
		// Items needing a session check Globals.SessionFlag and otherwise call
		// GlobalUtils.initLoginSequence with a title and message instead of opening the screen.
		case 6:
			// Inbox
			if (Globals.SessionFlag) {
				MessageInbox.setDefaults();
				Intent i = new Intent(context, MessageInbox.class);
				context.startActivity(i);
				leaveActivity();
			} else {
				GlobalUtils.initLoginSequence("Login Required!", "You must be logged in to view your messages.");
			}
			break;
		case 7:
			/* ----About---- */
			leaveActivity();
			// Runs after the About alert is accepted, showing a second message as a centered
			// toast; by then this menu is gone, so the toast takes the base context.
			ResultSetter mr = new ResultSetter() {
				@Override
				public void setResult(String str) {
					String aboutMessage = "The grace of our Lord Jesus<br>Christ <i>be</i> with you all. Amen.";
					GlobalUtils.specialToast(Globals.BaseContext, aboutMessage, Gravity.CENTER, Toast.LENGTH_LONG, true);
				};
			};
			String aboutMessage = context.getResources().getString(R.string.about);
			GlobalUtils.postAdvancedAlertPromt(context, "KJV Holy Bible", aboutMessage, mr, AlertPrompt.APPICON, AlertPrompt.INFOLAYER, null, "Accept!");
			break;
		case 8:
			// Share
			MenuSet = SHARE;
			setList();
			break;
		case 9:
			onRate();
			break;
		case 10:
			// Donate
			goDonatePage();
			break;
		case 11:
			// Highlighted Verses
			leaveActivity();
			Intent i = new Intent(context, HighlightedVerses.class);
			context.startActivity(i);
			break;
		case 12:
			// Settings
			leaveActivity();
			// Settings and Data Options open the same More class and differ only in the PageFlag
			// set just before the start.
			More.PageFlag = More.SETTINGS;
			Intent ip = new Intent(context, More.class);
			context.startActivity(ip);
			break;
		case 13:
			// Data Options
			leaveActivity();
			More.PageFlag = More.DATA;
			Intent id = new Intent(context, More.class);
			context.startActivity(id);
			break;
		}
	}

	/**
	 * Position 0 repeats the root Login/Logout toggle, since AccountOptions holds its own
	 * Login/Logout item; creating an account needs no session but editing one does.
	 */
	private static void handleAccountItemSelect(int position) {
		switch (position) {
		case 0:
			if (Globals.SessionFlag) {
				GlobalUtils.logUserOut();
				setLoginText();
			} else {
				goLogin();
			}
			break;
		case 1:
			CreateAccount.setDefaults();
			Intent c = new Intent(context, CreateAccount.class);
			context.startActivity(c);
			break;
		case 2:
			if (Globals.SessionFlag) {
				UpdateAccount.FreshStart = true;
				Intent up = new Intent(context, UpdateAccount.class);
				context.startActivity(up);
			} else {
				GlobalUtils.initLoginSequence("Login Required!", "You must be logged in to edit account details.");
			}
			break;
		}
	}

	/**
	 * Every group item needs a session and then Globals.Subcribed; the session is checked first,
	 * so a logged-out user gets the login prompt, never the subscribe prompt.
	 */
	private static void handleGroupItemSelect(int position) {
		switch (position) {
		case 0:
			if (Globals.SessionFlag) {
				if (Globals.Subcribed) {
					CreateGroup.EditFlag = false;
					CreateGroup.setDefaults();
					Intent c = new Intent(context, CreateGroup.class);
					context.startActivity(c);
				} else {
					GlobalUtils.promptSubscribe();
				}

			} else {
				GlobalUtils.initLoginSequence("Login Required!", "You must be logged in to create a group.");
			}
			break;
		case 1:
			if (Globals.SessionFlag) {
				if (Globals.Subcribed) {
					GroupSearch.setDefaults();
					Intent c = new Intent(context, GroupSearch.class);
					context.startActivity(c);
				} else {
					GlobalUtils.promptSubscribe();
				}
			} else {
				GlobalUtils.initLoginSequence("Login Required!", "You must be logged in to search for groups.");
			}
			break;
		case 2:
			if (Globals.SessionFlag) {
				if (Globals.Subcribed) {
					GroupPage.setDefaults();
					// ListType is set after GroupPage.setDefaults; Joined Groups and My Groups
					// open the same GroupPage and differ only in this value.
					GroupPage.ListType = GroupPage.JOINED_GROUPS;
					Intent g = new Intent(context, GroupPage.class);
					context.startActivity(g);
				} else {
					GlobalUtils.promptSubscribe();
				}
			} else {
				GlobalUtils.initLoginSequence("Login Required!", "You must be logged in to view your groups.");
			}
			break;
		case 3:
			if (Globals.SessionFlag) {
				if (Globals.Subcribed) {
					GroupPage.setDefaults();
					GroupPage.ListType = GroupPage.MY_GROUPS;
					Intent g = new Intent(context, GroupPage.class);
					context.startActivity(g);
				} else {
					GlobalUtils.promptSubscribe();
				}
			} else {
				GlobalUtils.initLoginSequence("Login Required!", "You must be logged in to view your groups.");
			}
			break;
		}
	}

	private static void handleFriendItemSelect(int position) {
		switch (position) {
		case 0:
			if (Globals.SessionFlag) {
				if (Globals.Subcribed) {
					UserSearch.FreshStart = true;
					Intent c = new Intent(context, UserSearch.class);
					context.startActivity(c);
				} else {
					GlobalUtils.promptSubscribe();
				}
			} else {
				GlobalUtils.initLoginSequence("Login Required!", "You must be logged in to find other users.");
			}
			break;
		case 1:
			if (Globals.SessionFlag) {
				if (Globals.Subcribed) {
					FriendsList.FreshStart = true;
					Intent ip = new Intent(context, FriendsList.class);
					context.startActivity(ip);
				} else {
					GlobalUtils.promptSubscribe();
				}
			} else {
				GlobalUtils.initLoginSequence("Login Required!", "You must be logged in to view your freinds list.");
			}
			break;
		}
	}

	/**
	 * Email opens the in-app Share activity; the other three positions hand the link to Facebook,
	 * Twitter or Google+.
	 */
	private static void handleShareItemSelect(int position) {
		switch (position) {
		case 0:
			/* ---Email---- */
			Intent i = new Intent(context, Share.class);
			context.startActivity(i);
			break;
		case 1:
			/* ----FaceBook--- */
			onFacebook();
			break;
		case 2:
			/* ----Twitter---- */
			onTwitter();
			break;
		case 3:
			/* ----GooglePlus---- */
			onGooglePlus();
			break;
		}
	}

	// ---------------------- Initialization functions
	private static void initLists() {
		// Fresh lists are built on every creation, so labels changed on an earlier instance are
		// replaced, then set again by setLoginText at the end.
		MenuHeaders = new ArrayList<String>();
		MenuHeaders.add("Main Menu");
		MenuHeaders.add("Account Options");
		MenuHeaders.add("Group Options");
		MenuHeaders.add("Friends");
		MenuHeaders.add("Share Application");

		RootOptions = new ArrayList<MenuItemData>();
		// This order fixes the case numbers in handleRootItemSelect, and setLoginText writes to
		// index 1 here.
		RootOptions.add(new MenuItemData("Instructions", R.drawable.instructions));
		RootOptions.add(new MenuItemData("Login/Logout", R.drawable.login));
		RootOptions.add(new MenuItemData("Account", R.drawable.account));
		RootOptions.add(new MenuItemData("Groups", R.drawable.groups));
		RootOptions.add(new MenuItemData("Friends", R.drawable.friends));
		RootOptions.add(new MenuItemData("Studies", R.drawable.studies));
		RootOptions.add(new MenuItemData("Inbox", R.drawable.inbox));
		RootOptions.add(new MenuItemData("About", R.drawable.qmark));
		RootOptions.add(new MenuItemData("Share Application", R.drawable.share));
		RootOptions.add(new MenuItemData("Rate Application", R.drawable.rate));
		RootOptions.add(new MenuItemData("Donate", R.drawable.donate));
		RootOptions.add(new MenuItemData("Highlighted Verses", R.drawable.highlight));
		RootOptions.add(new MenuItemData("Settings", R.drawable.settings));
		RootOptions.add(new MenuItemData("Data Options", R.drawable.data));

		AccountOptions = new ArrayList<MenuItemData>();
		AccountOptions.add(new MenuItemData("Login/Logout", R.drawable.login));
		AccountOptions.add(new MenuItemData("New Account", R.drawable.newaccount));
		AccountOptions.add(new MenuItemData("Edit Account", R.drawable.account));

		GroupsOptions = new ArrayList<MenuItemData>();
		GroupsOptions.add(new MenuItemData("Create a Group", R.drawable.newgroup));
		GroupsOptions.add(new MenuItemData("Find Groups", R.drawable.search));
		GroupsOptions.add(new MenuItemData("Joined Groups", R.drawable.groups));
		GroupsOptions.add(new MenuItemData("My Groups", R.drawable.mygroups));

		FriendsOptions = new ArrayList<MenuItemData>();
		FriendsOptions.add(new MenuItemData("Find People", R.drawable.search));
		FriendsOptions.add(new MenuItemData("View Friends", R.drawable.friends));

		ShareOptions = new ArrayList<MenuItemData>();
		ShareOptions.add(new MenuItemData("Email", R.drawable.inbox));
		ShareOptions.add(new MenuItemData("Facebook", R.drawable.fb));
		ShareOptions.add(new MenuItemData("Twitter", R.drawable.tw));
		ShareOptions.add(new MenuItemData("Google+", R.drawable.gp));

		AllLists = new ArrayList<ArrayList<MenuItemData>>();
		AllLists.add(RootOptions);
		AllLists.add(AccountOptions);
		AllLists.add(GroupsOptions);
		AllLists.add(FriendsOptions);
		AllLists.add(ShareOptions);

		// On the first creation NotifyFlag is still false, so only the labels change and the
		// adapter that setList builds next shows them.
		setLoginText();
	}

	private static void launchInstructions() {
		Intent intent = new Intent(context, Instructions.class);
		context.startActivity(intent);
	}

	private static void goLogin() {
		Intent intent = new Intent(context, Login.class);
		context.startActivity(intent);
	}

	private static void setLoginText() {
		// Logout while Globals.SessionFlag is set, Login otherwise, in both lists that carry the
		// Login/Logout item.
		RootOptions.get(1).ItemText = (Globals.SessionFlag) ? "Logout" : "Login";
		AccountOptions.get(0).ItemText = (Globals.SessionFlag) ? "Logout" : "Login";
		// The guard matters because Adapter stays null until setList has run once.
		if (NotifyFlag)
			Adapter.notifyDataSetChanged();
	}

	// ---------------------- Sharing Code
	private static void onFacebook() {
		// Sends the link as plain text to the first ACTION_SEND target whose package starts with
		// com.facebook, compared in lower case; if none is installed, resolved stays false and the
		// intent is replaced by a view of the web sharer page with the link in its u parameter.
		String url = "http://www.biblesite.example/";
		Intent facebookIntent = new Intent(Intent.ACTION_SEND);
		facebookIntent.setType("text/plain");
		facebookIntent.putExtra(Intent.EXTRA_TEXT, url);
		PackageManager pacman = context.getPackageManager();
		List<ResolveInfo> list = pacman.queryIntentActivities(facebookIntent, 0);
		boolean resolved = false;
		for (ResolveInfo resolveInfo : list) {
			if (resolveInfo.activityInfo.packageName.toLowerCase().startsWith("com.facebook")) {
				facebookIntent.setPackage(resolveInfo.activityInfo.packageName);
				resolved = true;
				break;
			}
		}
		if (!resolved) {
			String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + url;
			facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
		}
		context.startActivity(facebookIntent);
	}

	private static void onTwitter() {
		String url = "http://www.biblesite.example/";
		// The tweet page address is built by plain concatenation of the preset text and the link,
		// then opened by whatever app handles the view intent.
		Uri twitterUri = Uri.parse("https://twitter.com/intent/tweet?text=I love this app! &url=" + url);
		Intent twitterIntent = new Intent(Intent.ACTION_VIEW, twitterUri);
		context.startActivity(twitterIntent);
	}

	private static void onGooglePlus() {
		String url = "http://www.biblesite.example/";
		// Same approach as onTwitter, with the link as the share page's url parameter.
		Uri gpUri = Uri.parse("https://plus.google.com/share?url=" + url);
		Intent gpIntent = new Intent(Intent.ACTION_VIEW, gpUri);
		context.startActivity(gpIntent);
	}

	// ---------------------- Web Jumping
	private static void goHomePage() {
		Intent homeIntent = new Intent(android.content.Intent.ACTION_VIEW);
		homeIntent.setData(Uri.parse("http://www.biblesite.example/"));
		context.startActivity(homeIntent);
	}

	private static void goDonatePage() {
		Intent donateIntent = new Intent(android.content.Intent.ACTION_VIEW);
		donateIntent.setData(Uri.parse("http://www.biblesite.example/donate.php"));
		context.startActivity(donateIntent);
	}

	// ---------------------- Click Handlers
	private static void onRate() {
		// market: links need an installed store app; when no activity handles the intent, the
		// ActivityNotFoundException is caught and a toast is shown instead.
		Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		try {
			context.startActivity(marketIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, "Couldn't launch the market", Toast.LENGTH_LONG).show();
		}
	}

	// ---------------------- General UI logic
	@Override
	public void onBackPressed() {
		// Back leaves a submenu for the root list and finishes only from the root;
		// super.onBackPressed is never called.
		if (MenuSet == ROOT) {
			leaveActivity();
		} else {
			MenuSet = ROOT;
			setList();
		}

	}

	/**
	 * A public method taking a View, the form Android needs for a layout onClick handler; it acts
	 * like the back key.
	 */
	public void onBack(View v) {
		onBackPressed();
	}

	public void onFinish(View v) {
		leaveActivity();
	}

	/**
	 * MenuSet is reset first because it is static and would otherwise make the next Menu open on
	 * the last submenu; context is cast back to the Activity stored in onCreate.
	 */
	private static void leaveActivity() {
		MenuSet = ROOT;
		((Activity) context).finish();
	}

	/**
	 * Each return to the front reapplies immersion and orientation settings, runs
	 * GlobalUtils.checkSubsription, and relabels Login/Logout so a login made in another screen
	 * shows here.
	 */
	@Override
	public void onResume() {
		GlobalUtils.setImmersionOptions(context);
		GlobalUtils.setOrientationLock(context);
		GlobalUtils.checkSubsription();
		setLoginText();
		super.onResume();
	}
}
