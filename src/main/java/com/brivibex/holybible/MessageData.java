/*
 * One message record with every field as a String, including the numeric MessageCount and the
 * NewMessages flag that MessageAdapter parses and compares.
 */
package com.brivibex.holybible;

public class MessageData {
	
	public String MessageID;
	public String SenderID;
	public String UserName;
	public String RealName;
	public String StatusID;
	public String Subject;
	public String Message;
	public String Sent;
	public String MetaData;
	public String MessageTypeID;
	public String ThreadID;
	public String NewMessages;
	public String MessageCount;
	
	public String FriendStatus;
	public String FriendOnly;
	
}
