/*
 * Builds a leaderboard screen at runtime from the string array in the "response" extra. Index 0
 * marks the type and index 1 holds the player's own position. Next comes the player's own row,
 * then one row per ranked entry. addRow turns each row into a table line. The player's row is
 * highlighted and gets a share button and a divider under it. Profile pictures are fetched by
 * ImageLoaderThread instances that are given this activity's handler.
 */
package com.drabeto.incredigame.library;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringEscapeUtils;

public class LeaderboardsViewerActivity extends BaseActivity{
							
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the UI
	 * looper. Every image loader thread receives this same instance.
	 */
	final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		String[] response = (String[])getIntent().getExtras().get("response");
		
		// Example: a plain response of length 8 gives 5 ranked rows, read from indexes 3 through
		// 7. The sld branch recomputes this with offset 4.
		int numberOfRows = response.length - 3;
		
		LinearLayout linearLayout = new LinearLayout(this);
		
		int startIndex = 3;
		int ownRowIndex = 2;
		
		// special leaderboard responses carry an extra caption line
		if (response[0].equals("sld")) {
			startIndex = 4;
			ownRowIndex = 3;
			numberOfRows = response.length - 4;
			TextView captionView = new TextView(this);
			captionView.setTextColor(Color.WHITE);
			captionView.setText(response[2]);
			linearLayout.addView(captionView);
		}
		
		String myPosition = response[1];
		
		// With no ranked rows the player's own row is not shown either, and only the empty-list
		// message is displayed.
		if (numberOfRows != 0) {
			LayoutInflater li = getLayoutInflater();
			RelativeLayout layout = (RelativeLayout)li.inflate(AppResources.LayoutResources.leaderboardsViewer, null); 
			
			TableLayout tl = (TableLayout)layout.findViewById(AppResources.ViewIds.leaderboardTable);
			
			addRow(li, response, myPosition, ownRowIndex, tl, true);
			
			for (int i = 0; i < numberOfRows; i++){
				// The rank label comes from the loop counter, not from the row data, so the entry
				// at index 3 is shown as "1.".
				addRow(li, response, String.valueOf(i+1), startIndex, tl, false);
				startIndex++;
			}
			linearLayout.addView(layout);
		}
		else {
			TextView emptyView = new TextView(this);
			emptyView.setTextColor(Color.WHITE);
			emptyView.setText(AppResources.StringResources.noLeaderboardEntries);
			linearLayout.addView(emptyView);
		}	
		setContentView(linearLayout);
	    
	}

	/**
	 * The row string is Java-unescaped and then split on "___" into name, picture URL, score and
	 * details; empty parts are kept, so an empty details part shows as empty. A row with fewer
	 * than four parts throws ArrayIndexOutOfBoundsException.
	 */
	private void addRow(LayoutInflater li, String[] response, 
			final String pos, int startIndex, TableLayout tl, boolean mainPlayer) {
		View rowLayout = li.inflate(AppResources.LayoutResources.leaderboardRow, null); 
		final TextView positionView = (TextView)rowLayout.findViewById(AppResources.ViewIds.positionText);
		final ImageView imageView = (ImageView)rowLayout.findViewById(AppResources.ViewIds.profilePicture);
		final TextView nameView = (TextView)rowLayout.findViewById(AppResources.ViewIds.playerNameText);
		final TextView scoreView = (TextView)rowLayout.findViewById(AppResources.ViewIds.scoreText);
		final TextView detailsView = (TextView)rowLayout.findViewById(AppResources.ViewIds.detailsText);
		final String score;
		
		// The player's row uses opaque dark green. The details text keeps the color set in its
		// layout.
		int color = mainPlayer ? 0xFF006900 : Color.WHITE;
		positionView.setTextColor(color);
		nameView.setTextColor(color);
		scoreView.setTextColor(color);
		
		String row = StringEscapeUtils.unescapeJava(response[startIndex]);
		String[] rowArr = row.split("___", -1);
		
		positionView.setText(pos + ".");
		nameView.setText(rowArr[0]);
		
		String url = rowArr[1];
		// A URL of "." means no picture, and the image view keeps its layout default.
		if (!url.equals(".")) {
			Thread t = new ImageLoaderThread(imageView, url, handler);
			t.start();
		}
		
		score = rowArr[2];
		scoreView.setText(score);
		detailsView.setText(rowArr[3]);
		tl.addView(rowLayout);
		
		if (mainPlayer) {
			detailsView.setVisibility(View.GONE);
			ImageView fbShareImageView = (ImageView)rowLayout.findViewById(AppResources.ViewIds.facebookShareButton);
			fbShareImageView.setVisibility(View.VISIBLE);
			
			fbShareImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String description;
					// Position "?" selects the share text without a position. Both texts get the
					// app name and the score captured when the row was built.
					if (pos.equals("?")) {
						description = getString(AppResources.StringResources.shareScoreWithoutPosition, getString(AppResources.StringResources.appName), score);
					}
					else {
						description = getString(AppResources.StringResources.shareScoreWithPosition, pos, getString(AppResources.StringResources.appName), score);
					}
					AppUtils.initFacebook(LeaderboardsViewerActivity.this, app, description);
				}
			});
			
			// A 3-pixel white divider separates the player's row from the ranked rows added after
			// it.
			View v = new View(this);
	        v.setBackgroundColor(Color.WHITE);
	        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 3));
			tl.addView(v);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	}
}
