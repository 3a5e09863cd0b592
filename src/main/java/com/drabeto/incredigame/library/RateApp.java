package com.drabeto.incredigame.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

public class RateApp extends Activity {
	
	private MainApplication app;

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    app = (MainApplication)getApplication();
 
	    if(app.forceLandscapeInMultiplayerScreens){
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
	    
	    
	    setContentView(AppResources.LayoutResources.rateApp);
	    
	    final RatingBar ratingBar = (RatingBar)findViewById(AppResources.ViewIds.ratingBar);
	    
	    Button ratingButton = (Button)findViewById(AppResources.ViewIds.rateButton);
	    
	    // Set before any button is pressed, so the caller gets RESULT_OK however this screen
	    // closes, including the back key.
	    setResult(Activity.RESULT_OK);
	    
	    ratingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The label keeps the exact float while the event value is truncated, so a rating
				// of 3.5 is logged with label "3.5" and value 3.
				app.trackEvent("Rate", "Rating", String.valueOf(ratingBar.getRating()), (int)ratingBar.getRating());
				
				// Only 4 stars or more lead to the store prompt; 3.5 goes to the thank-you toast
				// in the else branch.
				if(ratingBar.getRating() >= 4.0F){
					String market = "market";
					if(app.IS_AMAZON_VERSION)
						market = "Appstore";
					
					AlertDialog.Builder builder = new AlertDialog.Builder(RateApp.this);
					builder.setTitle("Thank you!");
					builder.setMessage("We would really appreciate it if you take 10 seconds to rate this app at the " + market);
					
					// A final copy is needed because market is reassigned above, and the inner
					// listener can only capture a final local.
					final String storeLabel = market;
					
					builder.setPositiveButton("Go", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							app.trackEvent("Rate", "Go to " + storeLabel, String.valueOf(ratingBar.getRating()), (int)ratingBar.getRating());
							
							dialog.dismiss();
							if(app.IS_AMAZON_VERSION){
								// The toast is shown before the store opens, so the user sees how
								// to leave a review there.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + getApplicationContext().getPackageName()));
								Toast.makeText(RateApp.this, "Thanks! Please click on \"Reviews\" and \"Create your own review\".", Toast.LENGTH_LONG).show();
								startActivity(intent);
							}else{
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
								startActivity(intent);
							}
							
							// Finishing after the store launches means returning from the store
							// does not land back on the rating screen.
							finish();
						}
					});
					builder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							app.trackEvent("Rate", "NOT going to market", String.valueOf(ratingBar.getRating()), (int)ratingBar.getRating());
							
							dialog.dismiss();
							finish();
						}
					});
					Dialog dialog = builder.create();
					dialog.show();
				}else{
		    		// The application context suits a toast that stays up after this activity
		    		// finishes on the next line.
		    		Toast.makeText(getApplicationContext(), "Thank you for your rating!", Toast.LENGTH_SHORT).show();
		    		finish();
				}
				
			}
		});
	    
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	

}
