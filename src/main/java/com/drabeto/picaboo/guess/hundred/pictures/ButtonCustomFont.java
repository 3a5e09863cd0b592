/*
 * A Button that sets the shared MainApplication.customFont typeface in each of its three
 * constructors, so buttons inflated from XML and buttons created in code use the same font.
 */
package com.drabeto.picaboo.guess.hundred.pictures;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonCustomFont extends Button {

	public ButtonCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(MainApplication.customFont);
	}

	public ButtonCustomFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.setTypeface(MainApplication.customFont);
	}

	public ButtonCustomFont(Context context) {
		super(context);

		this.setTypeface(MainApplication.customFont);
	}

}
