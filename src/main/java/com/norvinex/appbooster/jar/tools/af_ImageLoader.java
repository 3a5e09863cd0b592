/*
 * Loads images for views off the calling thread. start tags the view with the URL and queues a
 * loader on a shared pool of ten threads. The loader tries memory, then disk, then the network,
 * and posts the bitmap to a handler that applies it. initialize must run first, because start does
 * nothing while the pool or cache is null.
 */
package com.norvinex.appbooster.jar.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class af_ImageLoader implements Runnable {
	private static final String TAG = "com.norvinex.appbooster.tools.af_ImageLoader";
	
	private static ThreadPoolExecutor executor;
	private static af_ImageCache cache;
	
	private static final int DEFAULT_RETRY_HANDLER_SLEEP_TIME = 1000;
	private static final int DEFAULT_POOL_SIZE = 10;
	private static final int DEFAULT_NUM_RETRIES = 3;
	private static int numRetries = DEFAULT_NUM_RETRIES;

	public static final int HANDLER_MESSAGE_ID = 0;
	public static final String BITMAP_EXTRA = "appbooster:extra_bitmap";
	public static final String IMAGE_URL_EXTRA = "appbooster:extra_image_url";

	private String imageUrl;
	private Handler handler;
	
	/**
	 * Synchronized so concurrent first calls create one pool and one cache. Later calls keep the
	 * existing ones and ignore the new context.
	 */
	public static synchronized void initialize(Context context) {
		if (executor == null) { 
			executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_POOL_SIZE);
		}
		if (cache == null) {
			cache = new af_ImageCache(context);
		}
	}
	
	private af_ImageLoader(String imageUrl, Handler handler) {
		this.imageUrl = imageUrl; 
		this.handler = handler; 
	}
	
	public static void start(String url, ImageView view, boolean grey, boolean notvisible) 
	{
		start(url, view, new af_ImageLoaderHandler(view, url, grey, notvisible));
	}
	
	public static void start(int desired_size, String url, TextView view, int pos, boolean greyscale) 
	{
		start(url, view, new af_DrawableLoaderHandler(desired_size, view, url, pos, greyscale, true));
	}
	
	public static void start_hidden(int desired_size, String url, TextView view, int pos, boolean greyscale) 
	{
		start(url, view, new af_DrawableLoaderHandler(desired_size, view, url, pos, greyscale, false));
	}
	
	private static void start(String imageUrl, View view, Handler handler) 
	{
		if (executor != null && cache != null) {
			if (view != null) { 
				// A view already tagged with this URL counts as loading or loaded, so the request
				// is dropped. With a null view the task is queued without this check.
				if (imageUrl.equals(view.getTag())) 
				{
					return; 
				}
				view.setTag(imageUrl); 
			}
			executor.execute(new af_ImageLoader(imageUrl, handler)); 
		}
	}

	@Override
	public void run() {
		Bitmap image = cache.getFromMEM(imageUrl);
		if (image == null)
			image = cache.getFromDisk(imageUrl);
		if (image == null)
			image = downloadImage();
		// When every source fails nothing is posted, and the view keeps what it showed.
		if (image != null) {	
			notifyImageLoaded(imageUrl, image);
		}
	}
	
	protected Bitmap downloadImage() {
		Bitmap result = null;
		// Any Throwable counts as a failed attempt and costs a one-second sleep on the pool thread
		// before the next of three tries. A decode returning null does not throw, so it ends the
		// loop with null.
		for (int i = 1; i <= numRetries; i++) {
			try {
				byte[] imageData = retrieveImageData();
				result = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
				cache.add(imageUrl, imageData, result);
				break;
			} catch (Throwable e) {
				Log.w(TAG, "download for " + imageUrl + " failed (attempt " + i + ")");
				e.printStackTrace();
				SystemClock.sleep(DEFAULT_RETRY_HANDLER_SLEEP_TIME);
			}
		}
		return result;
	}
	
	protected byte[] retrieveImageData() throws IOException {
		
		HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
		int filesize = connection.getContentLength();
		ByteArrayOutputStream imageData = new ByteArrayOutputStream(
				filesize > 0 && filesize < 8192 ? filesize : 8192);
		byte[] buffer = new byte[8192];
		
		BufferedInputStream istream = new BufferedInputStream(connection.getInputStream(), 8192);
		int totalBytesRead = 0;
		int bytesRead = 0;
		try {
			while (filesize < 0 || totalBytesRead < filesize) {
				// With a known length the last read is trimmed to what remains: 20000 bytes asks
				// for 8192, 8192, then 3616.
				int toRead = filesize < 0 ? buffer.length : Math.min(buffer.length, filesize - totalBytesRead);
				bytesRead = istream.read(buffer, 0, toRead);
				if (bytesRead == -1) {
					break;
				}
				imageData.write(buffer, 0, bytesRead);
				totalBytesRead += bytesRead;
			}
		} finally {
			istream.close();
			connection.disconnect();
		}
		return imageData.toByteArray();
	}
	
	/**
	 * af_DrawableLoaderHandler reads only the bitmap from this bundle and checks its own URL
	 * against the view tag.
	 */
	public void notifyImageLoaded(String url, Bitmap bitmap) {
		Message message = new Message();
		message.what = HANDLER_MESSAGE_ID;

		Bundle data = new Bundle();
		data.putString(IMAGE_URL_EXTRA, url);
		data.putParcelable(BITMAP_EXTRA, bitmap);
		message.setData(data);

		handler.sendMessage(message);
	}
}
