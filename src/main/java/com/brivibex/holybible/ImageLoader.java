/*
 * Downloads an image over HTTP on a background thread, decodes it to a Bitmap, then sets it on the
 * given ImageView on the UI thread. If a ResultSetter was passed, it is then told "IMGSET!". Any
 * failure yields a null Bitmap, which clears the view.
 */
package com.brivibex.holybible;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ImageLoader extends AsyncTask<String, Void, Bitmap>
{
	private String TAG = "ImageLoader";
	public ImageView IMGView;
	private String imageURL;
	private ResultSetter RS;
    public ImageLoader(ImageView IMG)
    {
    	IMGView = IMG;
    	RS = null;
    }
    public ImageLoader(ImageView IMG, ResultSetter rs)
    {
    	IMGView = IMG;
    	this.RS = rs;
    }
    
	@Override
	protected Bitmap doInBackground(String... Paths)
	{
		// Only the first path is used; any further arguments are ignored.
		imageURL = Paths[0];
		
		Bitmap bmpOutput = null;
		if(imageURL!=null)
		{
			try 
			{
				final HttpParams params = new BasicHttpParams();
		        // Connect and read each time out after 10000 ms, which is 10 seconds.
		        HttpConnectionParams.setConnectionTimeout(params, 10000);
		        HttpConnectionParams.setSoTimeout(params, 10000);
		        SSLFixedHTTPClient SSLC = new SSLFixedHTTPClient(params, Globals.BaseContext);
		        HttpGet httppost = new HttpGet(imageURL);
				HttpResponse response = SSLC.execute(httppost);
				byte[] bArray = EntityUtils.toByteArray(response.getEntity());
				// decodeByteArray returns null when the bytes are not a decodable image.
				bmpOutput = BitmapFactory.decodeByteArray(bArray, 0, bArray.length);
			}
			catch (Exception e) 
			{
			}
		}
			
		return bmpOutput;
	}
	 
	@Override
	protected void onPostExecute(Bitmap bm)
	{
		IMGView.setImageBitmap(bm);
		if(RS!=null)
		RS.setResult("IMGSET!");
		// Drops the view and callback references once delivered.
		IMGView = null;
		RS = null;
	}
}
