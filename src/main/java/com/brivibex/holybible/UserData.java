package com.brivibex.holybible;

/**
 * Plain holder of one user's identity, status and messaging fields.
 */
public class UserData {
	
	public String UserID;
	public String UserName;
	public String RealName;
	public String StatusID;
	public String FOMessaging;
	public boolean AllowMessaging;
}
