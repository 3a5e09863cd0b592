/*
 * Receives the message af_ImageLoader sends once a download ends and applies the bitmap on this
 * handler's thread, turned grey when greyscale is set.
 */
package com.norvinex.appbooster.jar.tools;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

/**
 * Puts a loaded bitmap on an ImageView, unless the view has asked for another URL meanwhile.
 */
public class af_ImageLoaderHandler extends Handler {
	private final ImageView imageView;
	private final String imageUrl;
	private final boolean greyscale;
	private final boolean notVisible;

	public af_ImageLoaderHandler(ImageView imageView, String imageUrl, boolean greyscale, boolean notVisible) {
		this.imageView = imageView;
		this.imageUrl = imageUrl;
		this.greyscale = greyscale;
		this.notVisible = notVisible;
	}

	@Override
	public void handleMessage(Message message) {
		// The bitmap is applied only while the view's tag still equals this handler's URL, so a
		// result for a URL the view no longer carries is dropped.
		if (message.what == af_ImageLoader.HANDLER_MESSAGE_ID && imageUrl.equals(imageView.getTag())) {
			Bitmap bitmap = (Bitmap) message.getData().getParcelable(af_ImageLoader.BITMAP_EXTRA);
			imageView.setImageBitmap(greyscale ? af_DrawableLoaderHandler.toGreyscale(bitmap) : bitmap);
			// With notVisible set, the view's visibility is left to the caller.
			if (!notVisible) {
				imageView.setVisibility(View.VISIBLE);
			}
		}
	}
}
