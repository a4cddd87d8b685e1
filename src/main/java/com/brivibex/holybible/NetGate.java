/*
 * Runs one HTTP request off the UI thread and hands the response body, or a tab-delimited error
 * record, to a ResultSetter on the UI thread. Calling either setPostData before execute switches
 * the request from GET to a multipart POST, and the two-argument form also attaches an image file.
 * setResultSetter must also be called before execute, because onPostExecute passes the result to
 * that setter. doInBackground stores its outcome in resultstring, and onPostExecute reads that
 * field.
 */
package com.brivibex.holybible;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class NetGate extends AsyncTask<String, Void, String> 
{
	private static final String TAG = "NetGate";
	private static final String HTAB = Character.toString((char)9);
	private static final String VTAB = Character.toString((char)11);
	
	private String resultstring = "";
	private ResultSetter setter;
	
	private HashMap<String, String> postData;
	private File IMGFile;
	private boolean postFlag = false;
	private boolean imageFlag = false;
	
	@Override
	protected String doInBackground(String... params) 
	{
		// Raises the priority of the background worker thread while the request runs.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		if(!GlobalUtils.isOnline()) 
		{
			resultstring = generateErrorCode("Not Online!");
			return resultstring;
		}
		try
		{
			// Only params[0] is read, and it is used as the URL; postFlag is true only after one
			// of the setPostData overloads has run.
			if(postFlag) { resultstring = postURL(params[0]); } else { resultstring = getURL(params[0]); }
		} 
		catch (NullPointerException e) { resultstring = generateErrorCode("Server Unavailable!"); return resultstring; }
		catch(Error e) { resultstring = generateErrorCode(e.getMessage()); return resultstring; }
		catch(Exception e) { resultstring = generateErrorCode(e.getMessage()); return resultstring; }
		
		// Both request methods return null for any status other than 200 or 404, and that null
		// becomes this error record here.
		if(resultstring == null) { resultstring  = generateErrorCode("Server Unavailable"); }
		// The match ignores case, so a 200 response whose body contains the text "404 Not Found"
		// is also turned into an error.
		if(resultstring.toLowerCase().contains("404 not found")) { resultstring = generateErrorCode("Script Not Found!"); }
		
		return resultstring;
	}
	
	public String postURL(String theURL)
	{
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Both the connection timeout and the socket read timeout are 10000 ms, which is 10
		// seconds.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		
		SSLFixedHTTPClient httpClient = new SSLFixedHTTPClient(httpParameters, Globals.BaseContext);
		HttpPost theURLPost = new HttpPost(theURL);
		// HashMap iteration order is unspecified, so the order of the form parts is not fixed.
		Iterator<String> theKeyIterator = postData.keySet().iterator();
		String nextKey;
		String theResults = "";

		try
		{
			MultipartEntity theEntityPost = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			while(theKeyIterator.hasNext())
			{
				nextKey = theKeyIterator.next();
				theEntityPost.addPart(nextKey, new StringBody(postData.get(nextKey)));
			}
			
			// The image part is added after all the string fields, under the field name
			// "UserUpload" with MIME type image/PNG.
			if(imageFlag) { theEntityPost.addPart("UserUpload", new FileBody(IMGFile, "image/PNG")); }
			theURLPost.setEntity(theEntityPost);
			
			HttpResponse theResponse = httpClient.execute(theURLPost);
			StatusLine theStatus = theResponse.getStatusLine();
			
			if(theStatus.getStatusCode() == HttpStatus.SC_NOT_FOUND)
			{
				theResults = generateErrorCode("Server Script Not Found!"); 
			}
			else if(theStatus.getStatusCode() == HttpStatus.SC_OK)
			{
				// The body is decoded explicitly as UTF-8, whatever charset the response declares.
				byte[] theBytes = EntityUtils.toByteArray(theResponse.getEntity());
				theResults = new String(theBytes, "UTF-8");
			}
			else { theResults = null; }
		}
		catch (UnsupportedEncodingException e) { theResults = generateErrorCode(e.getMessage()); }
		catch (Exception e) { theResults = generateErrorCode(e.getMessage()); }
		
		// Returns the body, an error record, or null for an unhandled status.
		return theResults;
	}
	
	public String getURL(String theURL)
	{
		String theResults = "";
		try
		{
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			
			SSLFixedHTTPClient httpClient = new SSLFixedHTTPClient(httpParameters, Globals.BaseContext);
			HttpGet theURLGET = new HttpGet(theURL);
			HttpResponse theResponse = httpClient.execute(theURLGET);
			StatusLine theStatus = theResponse.getStatusLine();
			
			if(theStatus.getStatusCode() == HttpStatus.SC_NOT_FOUND)
			{
				theResults = generateErrorCode("Server Script Not Found!"); 
			}
			else if(theStatus.getStatusCode() == HttpStatus.SC_OK)
			{
				// Unlike postURL, this decodes with the charset the entity declares, or the
				// library default if it declares none.
				theResults = EntityUtils.toString(theResponse.getEntity());
			}
			else { theResults = null; }
		}
		catch (UnsupportedEncodingException ue) {  theResults = generateErrorCode("Can't connect to server!"); }
		catch (MalformedURLException mu) {  theResults = generateErrorCode("Can't connect to server!"); }
		catch (IOException e) {   theResults = generateErrorCode("Can't connect to server!"); }
		catch (Exception e) {  theResults = generateErrorCode("Can't connect to server!"); }
		
		// Every failure here is reported with the same message, while postURL passes on the
		// exception's own message.
		return theResults;
	}
	
	private static String generateErrorCode(String errorMessage)
	{
		// Builds "0", a tab, the current time in milliseconds, a tab, "1", a vertical tab, the
		// message and a vertical tab; for example "Not Online!" becomes 0⇥<millis>⇥1␋Not Online!␋.
		return "0" + HTAB + System.currentTimeMillis() + HTAB + "1" + VTAB + errorMessage + VTAB;
	}
	
	@Override
	public void onPostExecute(String result)
	{
		// Passes the field rather than the parameter, but doInBackground returned that same
		// string.
		setter.setResult(resultstring);
	}
	
	public void setResultSetter(ResultSetter RS) { setter = RS; }
	
	public void setPostData(HashMap<String, String> theMap) { postFlag = true; postData = theMap; }
	public void setPostData(HashMap<String, String> theMap, File theImage) 
	{ 
		imageFlag = true; 
		postFlag = true; 
		postData = theMap; 
		IMGFile = theImage;
	}
}
