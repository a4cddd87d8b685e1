/*
 * Holds one wall post's text, time, ids, author name and delete permission.
 */
package com.brivibex.holybible;

public class WallData 
{
	public String Post;
	public String PostTime;
	public String PostID;
	public String UserID;
	public String UserName;
	public boolean CanDelete;

}
