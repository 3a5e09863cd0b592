/*
 * A clickable text view with white text on a top-to-bottom two-colour gradient with rounded
 * corners; the highlighted flag picks the colour pair.
 */
package com.norvinex.appbooster.jar.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/**
 * Text button on a vertical gradient: blue for the highlighted action, grey otherwise.
 */
public class af_gradientbutton extends TextView {
	public af_gradientbutton(Context context, boolean highlighted) {
		super(context);
		GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				highlighted ? new int[] {0xFF3B7DD8, 0xFF1C4F9C} : new int[] {0xFF6A6A6A, 0xFF3A3A3A});
		// The radius is 4 dp converted to pixels, for example 8 px at density 2.0.
		background.setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setClickable(true);
	}
}
