/*
 * Runs on its own thread, opens the URL, decodes the stream into a bitmap and posts a task that
 * sets it on the view.
 */
package com.drabeto.incredigame.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a picture and hands it to the view on the handler's thread.
 */
public class ImageLoaderThread extends Thread {
	private final ImageView view;
	private final String url;
	private final Handler handler;

	public ImageLoaderThread(ImageView view, String url, Handler handler) {
		this.view = view;
		this.url = url;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			InputStream in = new URL(url).openStream();
			// decodeStream gives null for data it cannot decode; the view is then left unchanged.
			final Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null) {
				// The view is only touched inside the posted task, because Android views may be
				// changed only on their own thread.
				handler.post(new Runnable() {
					public void run() {
						view.setImageBitmap(bitmap);
					}
				});
			}
		} catch (Exception e) {
			// Any failure, from a malformed URL to a broken connection, is logged and leaves the
			// view as it was.
			Log.e("ImageLoaderThread", "Could not load " + url, e);
		}
	}
}
