/*
 * Holds one thread message as string fields plus two flags; ThreadAdapter compares StatusID and
 * IsOwner to "1" and shows Subject and Message only when Expanded is true.
 */
package com.brivibex.holybible;

public class ThreadData{
	
	public String MessageID;
	public boolean Requested;
	public boolean Expanded;
	
	public String UserName;
	public String FromID;
	public String RealName;
	public String ToID;
	public String ToUserName;
	public String ToRealName;
	public String StatusID;
	public String Sent;
	public String Subject;
	public String Message;
	public String IsOwner;
}
