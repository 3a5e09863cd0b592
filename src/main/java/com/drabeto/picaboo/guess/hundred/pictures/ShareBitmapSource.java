package com.drabeto.picaboo.guess.hundred.pictures;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Gives the picture to share. canShareIntent fills the chosen share intent and says whether it
 * can go.
 */
public interface ShareBitmapSource {
	boolean canShareIntent(Intent intent);

	Bitmap getShareBitmap();
}
