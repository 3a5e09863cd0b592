/*
 * Builds one wall row in code: an icon on the left, then a column holding the title, content and
 * right-aligned label that fills the rest of the width. Only the background and the title weight
 * come from the notification; the texts and the icon are set later through the public fields.
 */
package com.norvinex.appbooster.jar.xml;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinex.appbooster.jar.af_Config;
import com.norvinex.appbooster.jar.tools.af_Notification;

/**
 * One row of the notifications wall: icon, title, content and the sponsored or "more" label. An
 * unread notification has a bold title.
 */
public class af_xml_notification extends LinearLayout implements af_Config {
	public final ImageView iv_icon;
	public final TextView tv_title, tv_content, tv_sponsored;

	public af_xml_notification(Context context, af_Notification notification) {
		super(context);
		final float dens = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds dp to the nearest pixel; at density 1.33, 8 dp gives
		// 10.64 and then 11 px.
		int pad = (int) (8 * dens + 0.5f);
		setOrientation(HORIZONTAL);
		setPadding(pad, pad, pad, pad);
		// A notification without its own colour gets a white row.
		setBackgroundColor(notification.bgcolor != null ? notification.bgcolor : Color.WHITE);

		iv_icon = new ImageView(context);
		int size = (int) (48 * dens + 0.5f);
		LayoutParams iconParams = new LayoutParams(size, size);
		iconParams.rightMargin = pad;
		iv_icon.setLayoutParams(iconParams);
		addView(iv_icon);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		// Zero width with weight 1 lets the text column take all the space the 48 dp icon and its
		// margin leave.
		texts.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		tv_title = new TextView(context);
		tv_title.setTextColor(Color.BLACK);
		// The weight is fixed when the row is built, so a row made while unread stays bold after
		// the notification is marked read, until it is built again.
		tv_title.setTypeface(notification.read ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
		tv_content = new TextView(context);
		tv_content.setTextColor(Color.DKGRAY);
		tv_sponsored = new TextView(context);
		tv_sponsored.setTextColor(Color.GRAY);
		tv_sponsored.setGravity(Gravity.RIGHT);
		texts.addView(tv_title);
		texts.addView(tv_content);
		texts.addView(tv_sponsored);
		addView(texts);
	}
}
