/*
 * A menu row's changeable label and its drawable resource id.
 */
package com.brivibex.holybible;

public class MenuItemData {

	public MenuItemData(String text, int image) {
		ItemText = text;
		ItemImage = image;
	}

	public String ItemText;
	public int ItemImage;

}
