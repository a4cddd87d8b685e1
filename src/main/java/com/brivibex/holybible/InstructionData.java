/*
 * Holds one help entry: header, HTML body and colour group.
 */
package com.brivibex.holybible;

public class InstructionData 
{
	public String Header;
	public String Body;
	public int HintColor;
}
