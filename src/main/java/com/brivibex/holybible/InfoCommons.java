/*
 * Shows help dialogs for account and group settings. Each code constant selects a title and text
 * in postInformation, and postInfoLayer shows them in an info-style alert with one "Accept!"
 * button. The alert uses Globals.BaseContext rather than a caller's context.
 */
package com.brivibex.holybible;

public class InfoCommons 
{
	
	/**
	 * Codes passed to postInformation. Values 0 to 2 cover user account preferences and 3 to 5
	 * cover group settings.
	 */
	public static final int USER_NAME = 0;
	public static final int SHOW_NAME = 1;
	public static final int FRIEND_ONLY = 2;
	public static final int PRIVATE_GROUP = 3;
	public static final int SEARCHABLE = 4;
	public static final int ALLOW_WALL = 5;
	/**
	 * Each case passes a fixed title and message to postInfoLayer. Some cases share the same title
	 * "User Preference".
	 */
	public static void postInformation(int Type)
	{
		// Values other than the constants above show nothing.
		switch(Type)
		{
			case USER_NAME:
			{	
				postInfoLayer
				(
						"User Name", 
						"This is a 3-15 character unique identifier for your account. "
						+ "Please choose wisely because the user name that you select "
						+ "(if available) will always be linked to your account."
				);
				break;
			}
			case SHOW_NAME:
			{	
				postInfoLayer
				(
						"User Preference", 
						"If checked your real name will be displayed to other "
						+ "users in your group and will be displayed in user "
						+ "searches. This preference can be changed at any "
						+ "time after account creation." 
				);
				break;
			}
			case FRIEND_ONLY:
			{	
				postInfoLayer
				(
						"User Preference", 
						"If checked only people that are flagged as friends "
						+ "can send you private messages and group invitations. "
						+ "Other users will still be able to send you friend "
						+ "requests. This preference can be changed at any time "
						+ "after account creation." 
				);
				break;
			}
			case PRIVATE_GROUP:
			{	
				postInfoLayer
				(
						"Private Group", 
						"If checked this group will be flagged as a private "
						+ "group and your persmission will be required to join "
						+ "it. If left unchecked this group will be flagged as "
						+ "a public group and anyone will be able to join "
						+ "without any special permission. This preference can "
						+ "be changed at any time." 
				);
				break;
			}	
			case SEARCHABLE:
			{	
				postInfoLayer
				(
						"Searchable Group", 
						"If checked this group will be flagged as searchable "
						+ "and will therefore show up in users' keyword "
						+ "searches based on this group's name and description. "
						+ "If left unchecked this group will not show up in "
						+ "users' searches. Only leave this unchecked if you "
						+ "intend to personally invite all the members of this "
						+ "group. This preference can be changed at any time." 
				);
				break;
			}
			case ALLOW_WALL:
			{	
				postInfoLayer
				(
						"Allow User Wall", 
						"If checked all members of this group will be allowed "
						+ "to post messages to the group wall. If left "
						+ "unchecked only you will be allowed to post messages "
						+ "to the group wall. This preference can be changed "
						+ "at any time." 
				);
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	/**
	 * Builds the prompt on Globals.BaseContext, which Initializer.onCreate sets. This assumes that
	 * activity has been created first.
	 */
	private static void postInfoLayer(String Title, String Info)
	{
		GlobalUtils.postAdvancedAlertPromt
		(
				Globals.BaseContext,
				Title,
				Info,
				null,
				AlertPrompt.INFOICON,
				AlertPrompt.INFOLAYER,
				null,
				"Accept!"
		);
	}
}
