/*
 * Breaks a server reply into rows, split on char 11 (vertical tab), and fields, split on char 9
 * (tab).
 */
package com.brivibex.holybible;

import java.util.ArrayList;
import java.util.Arrays;

public class ReturnSpliter
{

		private final static String VERT = Character.toString((char) 11);
		private final static String HORZ = Character.toString((char) 9);

		/**
		 * Splits the return into it's components - returns a list of rows
		 * 
		 * @param mret
		 * @return
		 */
		public static ArrayList<ArrayList<String>> SplitReturn(String mret)
		{
				// The reply must contain a VERT, otherwise lastIndexOf gives -1 and substring
				// throws; everything from the last one on is dropped, e.g. "0" VERT "bad" VERT
				// gives rows ["0"] and ["bad"].
				mret = mret.substring(0, mret.lastIndexOf(VERT));
				ArrayList<ArrayList<String>> rettops = new ArrayList<ArrayList<String>>();
				String[] verticle = mret.split(VERT);
				for (int i = 0; i < verticle.length; i++)
				{
						String[] horizontal = verticle[i].split(HORZ);
						rettops.add(new ArrayList<String>(Arrays.asList(horizontal)));
				}

				return rettops;
		}

}
