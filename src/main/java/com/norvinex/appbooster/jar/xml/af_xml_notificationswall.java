/*
 * Builds, entirely in code, a full-screen notifications panel with three parts: a black title bar
 * at the top holding a count label and a close control, a small attribution label pinned to the
 * bottom, and between them a button strip and a content area. The button strip and the content
 * area are each a two-page ViewSwitcher. The first holds the clear/feedback row or a single back
 * button, and the second holds a list or a web page with a spinner over it. Sizes are dp values
 * converted to pixels, and button icons are fetched through af_ImageLoader only when the screen
 * check allows it. The constructor only builds and wires views, and the public fields expose them
 * to the code that fills and switches them.
 */
package com.norvinex.appbooster.jar.xml;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.norvinex.appbooster.jar.af_Config;
import com.norvinex.appbooster.jar.tools.af_ImageLoader;
import com.norvinex.appbooster.jar.tools.af_Reflect;
import com.norvinex.appbooster.jar.tools.af_db;
import com.norvinex.appbooster.jar.tools.af_lang;
import com.norvinex.appbooster.jar.views.af_gradientbutton;

/**
 * A RelativeLayout whose children are placed by rules that name sibling ids, so each view a rule
 * refers to gets one of the ids below before it is added.
 */
public class af_xml_notificationswall extends RelativeLayout implements af_Config {


	/**
	 * Ids for the views that layout rules point at: rl_top and rl_bottom bound the content, bvs
	 * bounds the content switcher from below, and tv_notifications is the anchor for tv_close.
	 */
	final int													id_rl_top      = -1358954492 , 
			id_tv_notifications= -1358954491 , 
			id_bvs             = -1358954489 , 
			id_tv_close        = -1358954488,
			id_tv_clear        = -1358954486 , 
			id_rl_bottom       = -1358954485 , 
			id_tv_send         = -1358954484 ;
	int[]												buttons_colors = new int[] {-0xc5c5c6, -0xd1d1d2};

	/**
	 * Public and final, so callers can read and drive these views but cannot replace them after
	 * the constructor runs.
	 */
	final public af_gradientbutton	tv_clear, tv_send;
	final public TextView			tv_back, tv_notifications, tv_close;
	final public ImageView			iv_logo;
	public final ListView			lv;
	public final ProgressBar		pb;
	public final WebView			wv;
	public final ViewSwitcher		bvs, vs ;


	public af_xml_notificationswall(final Context context) {
		super(context);

		final af_lang lgg = af_lang.getInstance(context) ;

		// Density turns dp into pixels throughout as (int)(dp*dens+0.5f), which rounds to nearest;
		// at dens 1.5, 10dp gives 15.5, truncated to 15 pixels.
		final float dens = context.getResources().getDisplayMetrics().density;
		final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// Button icons are hidden on small screens and on low density portrait screens
		boolean hide_icon_clearall = true ;
		
		//Building decision part
		if( af_Reflect.has_densityDpi() && af_Reflect.has_screenLayout() ) {
			// If either reflection check is false, this whole block is skipped and the icons stay
			// hidden. Masking screenLayout with SCREENLAYOUT_SIZE_MASK isolates the size bits, so
			// only the SMALL size class fails here.
			if( !((af_Reflect.try_get_screenLayout(getResources().getConfiguration()) 
				& af_Reflect.SCREENLAYOUT_SIZE_MASK) == af_Reflect.SCREENLAYOUT_SIZE_SMALL) ) {
				// A landscape or square display (height not greater than width) shows icons at any
				// density, while a portrait display shows them only when the density is not low.
				if( display.getHeight() <= display.getWidth() || (af_Reflect.try_get_densityDpi(context.getResources().getDisplayMetrics()) != af_Reflect.DENSITY_LOW )) {
					hide_icon_clearall = false ;
				}
			}
		}


		/* -------------------------- CONTENU -------------------------- */
		this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Padding is 10dp at the sides, 2dp at the top and none at the bottom, so the bottom bar
		// sits flush with the panel's lower edge.
		this.setPadding((int) (10*dens+0.5f), (int) (2*dens+0.5f),(int) (10*dens+0.5f),0);
		// Alpha 0xf2 is 242 of 255, so the panel is nearly opaque black.
		this.setBackgroundColor(0xf2000000);


		//AOS_TOP
		final RelativeLayout rl_top = new RelativeLayout(context);
		rl_top.setId(id_rl_top);
		rl_top.setBackgroundColor(Color.BLACK);
		LayoutParams rl_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP , RelativeLayout.TRUE);
		rl_top.setLayoutParams(rl_lp);
		rl_top.setPadding(0, (int) (2*dens+0.5f), 0, (int) (2*dens+0.5f));
		addView(rl_top);
		// Texte
		this.tv_notifications= new TextView(context);
		tv_notifications.setId(id_tv_notifications);
		tv_notifications.setTextColor(Color.WHITE);
		tv_notifications.setTypeface(Typeface.DEFAULT_BOLD);
		tv_notifications.setText(lgg.getLocalizedString("NOTIFICATION")+" (0)");

		tv_notifications.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		rl_top.addView(tv_notifications);

		// close button 
		this.tv_close = new TextView(context);
		tv_close.setId(id_tv_close);
		tv_close.setText(lgg.getLocalizedString("CLOSE"));
		tv_close.setTextColor(Color.WHITE);
		tv_close.setTypeface(Typeface.DEFAULT_BOLD);
		rl_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT , RelativeLayout.TRUE);
		// Aligning its top and bottom to the title label gives the close control the same vertical
		// extent as the title, so both share one line at opposite edges.
		rl_lp.addRule(RelativeLayout.ALIGN_TOP , id_tv_notifications);
		rl_lp.addRule(RelativeLayout.ALIGN_BOTTOM , id_tv_notifications);
		tv_close.setLayoutParams(rl_lp);
		tv_close.setCompoundDrawablePadding((int)(2*dens+0.5f));
		af_ImageLoader.start((int)(20*dens+0.5f),"http://static.sdk-vendor.example/sdk/android/close.png",tv_close, 2 , false);
		rl_top.addView(tv_close);				

		//Clear notifications button 
		this.iv_logo = new ImageView(context);

		LinearLayout ll = new LinearLayout(context);

		ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		tv_clear = new af_gradientbutton(context, false);
		tv_clear.setId(id_tv_clear);
		tv_clear.setText(lgg.getLocalizedString("ALLREAD"));
		tv_clear.setShadowLayer(1, 0, -1, Color.DKGRAY);
		tv_clear.setGravity(Gravity.CENTER);

		// Width 0 with weight 10 shares the row by weight; with the spacer's weight 1 and the send
		// button's weight 10, a 630-pixel row gives 300, 30 and 300 pixels. Height is 35dp in
		// portrait and 30dp otherwise, so at dens 2 a portrait button is 70 pixels tall.
		LinearLayout.LayoutParams tv_clear_lp = new LinearLayout.LayoutParams(0,(int)( ((display.getHeight()>display.getWidth())?35:30)*dens+0.5f), 10);

		if(!hide_icon_clearall) {
			tv_clear.setCompoundDrawablePadding((int)(2*dens+0.5f));
			af_ImageLoader.start((int)(20*dens+0.5f),"http://static.sdk-vendor.example/sdk/android/read.png",tv_clear, 0 , false);
		}

		tv_clear.setLayoutParams(tv_clear_lp);
		tv_clear.setPadding((int)(5*dens+0.5f),(int)(5*dens+0.5f),(int)(5*dens+0.5f),(int)(5*dens+0.5f));

		ll.addView(tv_clear);
		View spacer = new View(context);
		// Zero size with weight 1 makes the spacer a gap between the two buttons that scales with
		// the row width.
		spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1));
		ll.addView(spacer);

		//Send Feedback button

		tv_send = new af_gradientbutton(context, true);
		tv_send.setId(id_tv_send);
		tv_send.setText(lgg.getLocalizedString("SENDFEEDBACK"));
		tv_send.setTextColor(Color.WHITE);
		tv_send.setShadowLayer(1, 0, -1, Color.DKGRAY);
		tv_send.setLines(1);
		tv_send.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tv_send.setScrollContainer(false);
		tv_send.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams tv_send_lp = new LinearLayout.LayoutParams(0,(int)( ((display.getHeight()>display.getWidth())?35:30)*dens+0.5f), 10);

		if(!hide_icon_clearall) {
			tv_send.setCompoundDrawablePadding((int)(2*dens+0.5f));
			af_ImageLoader.start((int)(20*dens+0.5f),"http://static.sdk-vendor.example/sdk/android/feedback.png",tv_send, 0 , false);
		}

		tv_send.setLayoutParams(tv_send_lp);
		tv_send.setPadding((int)(5*dens+0.5f),(int)(5*dens+0.5f),(int)(5*dens+0.5f),(int)(5*dens+0.5f));
		ll.addView(tv_send);

		//Back button
		tv_back = new af_gradientbutton(context, false);
		tv_back.setText(lgg.getLocalizedString("BACK"));
		tv_back.setTextColor(Color.WHITE);
		tv_back.setShadowLayer(1, 0, -1, Color.DKGRAY);
		tv_back.setGravity(Gravity.CENTER);
		if(!hide_icon_clearall) {
			tv_back.setCompoundDrawablePadding((int)(5*dens+0.5f));
			af_ImageLoader.start_hidden((int)(20*dens+0.5f),"http://static.sdk-vendor.example/sdk/android/back.png",tv_back, 0 , false);
		}


		// The back button is not inside the weighted row; it stands alone as the second page of
		// bvs, so it is sized to its content.
		tv_back.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)( ((display.getHeight()>display.getWidth())?35:30)*dens+0.5f)));
		tv_back.setPadding((int)(5*dens+0.5f),(int)(5*dens+0.5f),(int)(10*dens+0.5f),(int)(5*dens+0.5f));

		// ------------------- Bottom -------------------------------

		final RelativeLayout rl_bottom = new RelativeLayout(context);
		rl_bottom.setId(id_rl_bottom);
		rl_bottom.setBackgroundColor(Color.BLACK);		
		rl_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// With WRAP_CONTENT height the bottom bar is only as tall as its label; bvs, and vs
		// through it, stack upward from this bar.
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM , RelativeLayout.TRUE);

		rl_bottom.setLayoutParams(rl_lp);

		addView(rl_bottom);

		final TextView tvpoweredby = new TextView(context);
		tvpoweredby.setTextColor(Color.WHITE);
		tvpoweredby.setText(lgg.getLocalizedString("POWEREDBY"));
		tvpoweredby.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		tvpoweredby.setPadding(0,0,0,(int)(2*dens+0.5f));
		LayoutParams rl_lp_tvpb = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		rl_lp_tvpb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT , RelativeLayout.TRUE);
		tvpoweredby.setCompoundDrawablePadding((int)(2*dens+0.5f));
		af_ImageLoader.start((int)(14*dens+0.5f),"http://static.sdk-vendor.example/sdk/android/vendor_logo.png",tvpoweredby, 2 , false);

		tvpoweredby.setLayoutParams(rl_lp_tvpb);
		// INVISIBLE rather than GONE keeps the label's space, so the bottom bar and everything
		// anchored above it keep their height; while invisible, touches do not reach the label.
		tvpoweredby.setVisibility(View.INVISIBLE);


		rl_bottom.addView(tvpoweredby);
		// One listener serves both dialog buttons and tells them apart by which. A positive answer
		// starts an ACTION_VIEW activity for a web address and records one event; any other answer
		// dismisses the dialog and records a different event, each through a new
		// af_db.setEventAsyncTask.
		final DialogInterface.OnClickListener promptListener = new DialogInterface.OnClickListener() 
		{ 
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{ 
				if (which == DialogInterface.BUTTON_POSITIVE) 
				{ 
					Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.sdk-vendor.example/fromsdk"));
					context.startActivity(i);
					new af_db.setEventAsyncTask().execute(context, null , "16" , false ) ;
				}else { 
					dialog.dismiss(); 
					new af_db.setEventAsyncTask().execute(context, null , "17" , false ) ;
				} 
			} 
		}; 

		// Each tap builds and shows a fresh confirmation dialog, and the message is looked up from
		// af_lang at tap time rather than through the lgg captured at construction.
		tvpoweredby.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(af_lang.getInstance(context).getLocalizedString("PROMPT_GO_TO_NORVINEX"));
				builder.setPositiveButton(android.R.string.yes,promptListener);
				builder.setNegativeButton(android.R.string.no,promptListener);
				builder.create().show(); 
			}
		});



		// ------------------- Buttons -------------------------------



		this.bvs = new ViewSwitcher(context);
		// This id lets vs place itself directly above the button switcher.
		this.bvs.setId(id_bvs);
		LayoutParams l = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		l.addRule(RelativeLayout.ABOVE, id_rl_bottom);
		bvs.setLayoutParams(l);
		this.bvs.setPadding(0, (int) (5*dens+0.5f), 0, (int) (5*dens+0.5f));
		bvs.setBackgroundColor(Color.BLACK);
		// A ViewSwitcher shows its first child at the start, so the clear/feedback row ll is
		// visible and tv_back waits as the second page.
		this.bvs.addView(ll);
		this.bvs.addView(tv_back);
		addView(bvs);
		//------------------ List view ----------------------------------

		vs = new ViewSwitcher(context);
		l = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// With both its top and bottom edges fixed by rules, the content switcher fills the height
		// between the title bar and the button switcher despite its WRAP_CONTENT height.
		l.addRule(RelativeLayout.BELOW, id_rl_top);
		l.addRule(RelativeLayout.ABOVE, id_bvs);
		vs.setLayoutParams(l);
		addView(vs);

		lv = new ListView(context);
		LayoutParams lv_lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		lv.setBackgroundColor(Color.WHITE);
		lv.setLayoutParams(lv_lp);
		lv.setVerticalScrollBarEnabled(false);
		lv.setDividerHeight(0);

		// The list is the first page of vs and so is shown first; the frame holding the web view
		// becomes the second page.
		vs.addView(lv);

		final FrameLayout fl = new FrameLayout(context);
		fl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));


		pb = new ProgressBar(context);		
		pb.setIndeterminate(true);
		pb.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		wv = new WebView(context);
		wv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		fl.addView(wv);
		// FrameLayout draws children in the order they were added, so the spinner added after the
		// web view appears centred on top of it.
		fl.addView(pb);
		vs.addView(fl);
	}
}
