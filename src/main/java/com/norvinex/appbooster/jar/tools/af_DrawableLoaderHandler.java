/*
 * Receives bitmaps posted by af_ImageLoader and sets each as a compound drawable on a TextView.
 * The bitmap is read from the message bundle, optionally desaturated, scaled to a fixed height and
 * placed on the side chosen by pos. The view's tag guards against reused views: the image is
 * applied only while the tag still equals this handler's URL, which af_ImageLoader.start sets
 * before queuing the work.
 */
package com.norvinex.appbooster.jar.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

public class af_DrawableLoaderHandler extends Handler {
	protected final String imageUrl;
	
	private final TextView textView;
	private final int pos;
	final int desired_height;
	private final boolean greyscale;
	private final boolean visible;


	public af_DrawableLoaderHandler(int desired_height, TextView textView,
			String imageUrl, int pos, boolean greyscale, boolean visible) {
		this.textView = textView;
		this.imageUrl = imageUrl;
		this.pos = pos;
		this.desired_height = desired_height;
		this.greyscale = greyscale;
		this.visible = visible;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what == af_ImageLoader.HANDLER_MESSAGE_ID) {
			handleImageLoadedMessage(message);
		}
	}

	protected final void handleImageLoadedMessage(Message message) {
		final Bundle data = message.getData();
		final Bitmap loadedBitmap = (Bitmap) data
				.getParcelable(af_ImageLoader.BITMAP_EXTRA);

		handleImageLoaded(loadedBitmap, message);
	}

	protected boolean handleImageLoaded(Bitmap bitmap, Message message) {
		
		boolean imageWasLoaded = false;
		final String tag = (String) textView.getTag();

		// If the view has since been tagged with another URL, the bitmap is dropped and false is
		// returned.
		if (imageUrl.equals(tag)) // The tag has not been replaced
		{
			if (greyscale){
				bitmap = toGreyscale(bitmap);
			}
			Drawable drawable = new BitmapDrawable(bitmap).getCurrent();
			drawable = scaleDrawable(drawable, desired_height);
			// pos 0 to 3 selects left, top, right or bottom. Any other value sets no drawable but
			// still returns true.
			switch (pos) {
			case 0:
				textView.setCompoundDrawables(drawable, null, null, null);
				break;
			case 1:
				textView.setCompoundDrawables(null, drawable, null, null);
				break;
			case 2:
				textView.setCompoundDrawables(null, null, drawable, null);
				break;
			case 3:
				textView.setCompoundDrawables(null, null, null, drawable);
				break;
			}
			
			// Handlers made through start_hidden leave visibility as it is; the others are redrawn
			// and shown.
			if (visible){
					textView.invalidate();
					textView.setVisibility(TextView.VISIBLE);
			}
			imageWasLoaded = true;
		}

		return imageWasLoaded;
	}


	/**
	 * Draws the source onto a new ARGB_8888 bitmap of the same size through a zero-saturation
	 * colour filter, so the input bitmap is not changed.
	 */
	static Bitmap toGreyscale(Bitmap bitmap) {
		//convert to greyscale
		Bitmap greyBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(greyBitmap);
		Paint paint = new Paint();
		ColorMatrix filter = new ColorMatrix();
		filter.setSaturation(0); //remove color
		paint.setColorFilter(new ColorMatrixColorFilter(filter));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return greyBitmap;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	
	public TextView getTextView() {
		return textView;
	}
	
	public static Drawable scaleDrawable(Drawable d, int desired_height) {

        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();

        // Width follows the height ratio to keep the aspect: a 100x50 drawable with desired_height
        // 25 gives ratio 0.5 and bounds of 50x25.
        float ratiow = (float)desired_height / height;


        int scaleWidth = (int) (width * ratiow);

        d.setBounds(new Rect(0, 0, scaleWidth, desired_height));

        return d;
}
}
