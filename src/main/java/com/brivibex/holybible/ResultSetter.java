package com.brivibex.holybible;

/**
 * interface for passing data 
 */
public interface ResultSetter
{
		/**
		 * result
		 * @param res
		 */
		public void setResult(String res);
}
