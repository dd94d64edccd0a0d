/*
 * Static helpers for MRAID ads. They convert between pixels and dp by density, load bitmaps and
 * the bridge script from app assets, fetch a URL over HTTP and write the stream to a timestamped
 * file in the public Pictures directory, derive a base URL and parse date strings. bitmapFromFile,
 * fetchUrl, getMraidBridgeJavascript and parseBaseUrl catch failures and return null; writeToDisk
 * and parseDateString throw instead. The bridge script is read once and kept in a static cache.
 */
package com.tencent.ads.mraid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.tencent.ads.utility.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MraidUtils {

	/**
	 * Filled by the first successful getMraidBridgeJavascript call; later calls return it even if
	 * they pass a different path.
	 */
	private static String mraidBridgeJavascript = null;

	public static float getDensity(){
		return Utils.sDensity;
	}

	/**
	 * Returns null if the asset cannot be opened, and also when decodeStream cannot decode the
	 * data as an image.
	 */
	public static Bitmap bitmapFromFile(Context context, String filename){
		Bitmap imageSource = null;
		try {
			imageSource = BitmapFactory.decodeStream(context.getAssets().open(filename));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imageSource;
	}


	/**
	 * The cast truncates: 100 px at density 1.5 gives 66 dp, not 67.
	 */
	public static int pixelToDp(int pixel, float density){
		return (int)(pixel/density);
	}

	/**
	 * This also truncates: 33 dp at 1.5 is 49.5 and gives 49 px.
	 */
	public static int dpToPixel(int dp, float density){
		return (int)(dp*density);
	}

	/**
	 * Returns the body only for status 200; any other status or any exception yields null, and the
	 * caller cannot tell which happened. The caller owns the returned stream, and writeToDisk
	 * closes it.
	 */
	public static InputStream fetchUrl(String fromUrl){
		try{
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet(fromUrl);
			HttpResponse response = httpclient.execute(request);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if(statusCode == HttpStatus.SC_OK){
				return response.getEntity().getContent();
			}
		}catch(Exception e){

		}
		return null;
	}

	public static File generateImageFilePath(String fromUrl){
		// The name is built from the millisecond time plus the URL's extension, e.g.
		// picture-<millis>.png.
		long nowTime = System.currentTimeMillis();
		File targetDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES );
		targetDir.mkdirs();
		return new File(targetDir, "picture-"+nowTime + parseImageExtension(fromUrl));
	}

	public static String parseImageExtension(String url){
		int extensionIndex = url.lastIndexOf(".");
		if (extensionIndex <= url.lastIndexOf("/")) {
			return "";
		}
		return url.substring(extensionIndex);
	}

	public static String writeToDisk(InputStream imageData, File targetFile) throws IOException{
		byte[] buff = new byte[1024];
		int byteRead = 0;

		// A null from a failed fetchUrl becomes an IOException here, before the output file is
		// created.
		if(imageData == null){
			throw new IOException("NULL input stream in writeToDisk");
		}

		FileOutputStream fos = new FileOutputStream(targetFile);
		try {
			while (( byteRead = imageData.read(buff)) > 0) {
				fos.write(buff, 0, byteRead);
			}
		} finally {
			// Both streams are closed even if a read or write fails, so this method consumes and
			// closes the input.
			imageData.close();
			fos.close();
		}
		return targetFile.getAbsolutePath();
	}

    public static String getMraidBridgeJavascript(Context context, String mraiBridgePath){
    	// A failed read leaves the cache null, so the next call tries again.
    	if(mraidBridgeJavascript != null){
    		return mraidBridgeJavascript;
    	}
    	InputStream inputStream = null;
    	try{
    		inputStream = context.getAssets().open(mraiBridgePath);
    		BufferedReader inputReader = new BufferedReader(new InputStreamReader( inputStream, "UTF-8" ), 16 * 1024 );
            StringBuilder output = new StringBuilder();
            char[] buffer = new char[4096];
            int charsRead = 0;
            while ((charsRead = inputReader.read(buffer)) != -1) output.append(buffer, 0, charsRead);

            // The cache is assigned only after the whole file has been read, so a partial read is
            // never cached.
            mraidBridgeJavascript = output.toString();

    	}catch(Exception e){
    	}finally{
    		try{
    			if(inputStream != null) inputStream.close();
    		}catch(IOException e){
    		}
    	}

    	return mraidBridgeJavascript;
    }


	public static String parseBaseUrl(String urlString){
		String baseUrlString = null;
		try {
			URL url = new URL(urlString);
			if(url.getPath().equalsIgnoreCase("")){
				baseUrlString = urlString;
			} else {
				int end = urlString.lastIndexOf("/");
				if (end > -1) {
					baseUrlString = urlString.substring(0, end + 1);
				}
			}
		} catch(Exception e){
			
		}
		return baseUrlString;
	}

    public static Long parseDateString(String dateStr) throws ParseException{

	    // The date must be followed by a literal T, hours and minutes, then a numeric zone offset
	    // such as +0800; unparseable text raises ParseException. The result is in epoch
	    // milliseconds.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.getDefault());
	    return sdf.parse(dateStr).getTime();
    }

}
