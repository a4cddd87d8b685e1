/*
 * Fields of one row in the studies list. DataType 1 rows use the group fields and DataType 2 rows
 * the study fields.
 */
package com.brivibex.holybible;

public class StudyRowData {

	public int DataType;
	public int RowType;
	public String Date;
	public String GroupID;
	public String GroupName;
	public String UserName;
	public String RealName;
	public String StudyID;
	public String StudyName;
	
}
