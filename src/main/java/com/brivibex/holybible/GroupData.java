package com.brivibex.holybible;

/**
 * Plain record of one group, with every field held as a string; GroupAdapter reads them and
 * compares PrivateFlag and StatusID as text.
 */
public class GroupData {
public String Description;
public String GroupID;
public String Members;
public String IsMember;
public String IsOwner;
public String GroupName;
public String MessageFlag;
public String PrivateFlag;
public String SearchFlag;
public String OwnerID;
public String RealName;
public String UserName;
public String CreatedOn;
public String StatusID;
public String StatusName;
public String DeleteDate;
}
