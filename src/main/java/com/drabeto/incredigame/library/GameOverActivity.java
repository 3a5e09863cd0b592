/*
 * Shows the results of a finished multiplayer game in a ranking table, keeps the after-game chat
 * running, and offers play again, review and Facebook sharing. onCreate parses the summary passed
 * in the intent, stores the player's new balance and level on the application object, and adds one
 * table row per ranked player. The current player's row also builds the share text. Chat is polled
 * in a chain where each answer schedules the next. The chain drops while the screen is closed or
 * paused, and onResume restarts it through chainEnded.
 */
package com.drabeto.incredigame.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GameOverActivity extends ChatActivity {
	final Handler uiHandler = new Handler();
	/**
	 * Filled only by addResultRow for the highlighted row, and shared by the Facebook button.
	 */
	private final StringBuffer summaryText = new StringBuffer();
	/**
	 * True after onChatState returned without polling again, which tells onResume that a new chain
	 * is needed.
	 */
	private boolean chainEnded;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(LayoutResources.game_over);
		
		super.onCreate(savedInstanceState);
		
		if (app.forceLandscapeInMultiplayerScreens){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
		}
		
		
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		// Summary layout: data[1] is the current player's rank, and data[2] to data[5] hold
		// balance, experience, level and experience needed. data[6] is the number of ranked rows,
		// with one row entry per index from 7.
		String[] data = (String[]) extras.get(getApplicationContext().getPackageName() + ".go.summary");
        
		int my_ranking = Integer.parseInt(data[1]);
		// get player coins 
		app.balance = Integer.parseInt(data[2]);
		app.experience = Integer.parseInt(data[3]);
		app.level = Integer.parseInt(data[4]);
		app.experienceNeeded = Integer.parseInt(data[5]);
		
		int rankings = Integer.parseInt(data[6]);
		
		final ImageView btnFB = (ImageView)findViewById(ViewIds.facebook_button); 
		Button btnReviewGame = (Button)findViewById(ViewIds.review_game_button);
		Button btnPlayAgain = (Button)findViewById(ViewIds.play_again_button);

		LayoutInflater inflater = getLayoutInflater();
		
		TableLayout rankTable = (TableLayout)findViewById(ViewIds.rank_table);
		int datIdx = 7;
		// Rows are numbered from 1, and the row whose number equals my_ranking is highlighted and
		// builds the share text.
		for (int i = 0; i < rankings; i++){
			addResultRow(inflater, data, i + 1, datIdx++, rankTable, i + 1 == my_ranking, rankings);		
		}
		
	    btnPlayAgain.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
			    // GameListActivity.onActivityResult reads this flag, clears it and sends a
			    // PlayAgain request.
			    app.isPlayAgainMode = true;
			    GameOverActivity.this.finish();
			}
	    	
	    });
	    
	    btnFB.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				AppUtils.initFacebook(GameOverActivity.this, app, summaryText.toString());
			}
	    	
	    });
	    
	    btnReviewGame.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				List<NameValuePair> postParams = new ArrayList<NameValuePair>(1);
	        	postParams.add(new BasicNameValuePair("cv",AppUtils.encrypt(AppUtils.getAppVersion(GameOverActivity.this))));
	        	AppUtils.sendRequestAsync(GameOverActivity.this, "ReviewGame.action", postParams, true);
			}
	    	
	    });
	    
        if (!app.hasReviewOnGameOverInMultiplayer){
     	   btnReviewGame.setVisibility(Button.GONE);
        }
        
        
	    
	    pollChat(1000);
	    
	    // A failing Tapjoy call only prints its stack trace and does not stop the screen from
	    // showing.
	    if (app.userType == 2){
	    	try{
	    		//TapJoy - ActionComplete
				TapjoyConnect.getTapjoyConnectInstance().actionComplete(getString(StringResources.tapjoy_game_over_action));
	    	}catch (Exception e){
	    		e.printStackTrace();
	    	}
	    }
	}
	
	
	private void pollChat(long timestamp) {
		super.pollChat("PollGOChat.action", timestamp);
	}

	/**
	 * Each response schedules the next poll with the returned timestamp. Returning early while
	 * closed or paused ends that chain, and onResume starts it again.
	 */
	public void onChatState(String[] data){
		if (closed || paused) { chainEnded = true; return; }
		long timestamp = Long.parseLong(data[1]);
		
		displayMessages(data, 2);
		pollChat(timestamp);		
	}
	
	
	
	
	/**
	 * After unescaping, a row entry has the form position___name___image address___gems___score.
	 * Example: "2___Bob___.___40___15.5" shows "2.", no image, 40 gems and 15.5. If highlighted,
	 * it appends the winner share text with position 2 and its suffix, since 15.5 is above 0.
	 */
	private void addResultRow(LayoutInflater inflater, String data[], int pos, int datIdx, TableLayout rankTable, boolean highlight, int rankings) {
		TableRow row = (TableRow)inflater.inflate(LayoutResources.game_over_row, null);
		TextView tvPos = (TextView)row.findViewById(ViewIds.row_position_text);
		ImageView ivProfileImg = (ImageView)row.findViewById(ViewIds.row_profile_image);
		TextView tvUserName = (TextView)row.findViewById(ViewIds.row_user_name_text);
		TextView tvScore = (TextView)row.findViewById(ViewIds.row_score_text);
		TextView tvGems = (TextView)row.findViewById(ViewIds.row_gems_text);

    	
    	String[] splitHelper = StringEscapeUtils.unescapeJava(data[datIdx]).split("___");
    	
    	int hl_color = highlight ? 0xFFFFD800 : 0xFFFFFFFF;
			    	
	   	tvPos.setTextColor(hl_color);
		tvUserName.setTextColor(hl_color);
		tvScore.setTextColor(hl_color);
		tvGems.setTextColor(hl_color);
		tvScore.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		
    	tvPos.setText(splitHelper[0] + ".");
    	tvUserName.setText(StringEscapeUtils.unescapeJava(splitHelper[1]));
    	String imgURL = splitHelper[2];
    	// An image address of "." means none. Otherwise a separate ImageLoaderThread is started
    	// with the view, the address and uiHandler.
    	if (!imgURL.equals(".")){
    		ImageLoaderThread imageLoaderThread = new ImageLoaderThread(ivProfileImg, imgURL, uiHandler);
		    imageLoaderThread.start();		    
		}
    	tvGems.setText(splitHelper[3]);
    	String score = splitHelper[4];
    	tvScore.setText(score);
    	rankTable.addView(row);
    	if (highlight){
    		// The score is parsed as a float, so a non-numeric score throws here. Only a positive
    		// score gets the winner text with an ordinal position.
    		if (Float.parseFloat(score) > 0){
    			summaryText.append(getString(StringResources.game_over_share_winner, String.valueOf(rankings - 1), String.valueOf(pos) + ordinalSuffix(this, pos), score, getString(StringResources.app_name)));
    		}else{
    			summaryText.append(getString(StringResources.game_over_share, String.valueOf(rankings - 1), String.valueOf(pos),getString(StringResources.app_name)));
    		}
    	}
    	
	}
	
	/**
	 * The last digit decides: 1, 2 and 3 get their own suffixes, and everything else gets the
	 * other one. Example: 21 gets the first suffix, while 11, 12 and 13 get the other one.
	 */
	private String ordinalSuffix(Context context, int rank) {
		String suffix;
		String num = String.valueOf(rank);
		// Teens map to 0 and fall to the default: for 112, 112 % 100 / 10 is 1. For 23 the tens
		// digit is 2, so the last character '3' picks the third suffix.
		int i = rank % 100 / 10 == 1 ? 0 : Integer.parseInt(String.valueOf(num.charAt(num.length()-1)));
        switch (i) {
            case 1:
                suffix = context.getString(StringResources.ordinal_suffix_first);
                break;
            case 2:
                suffix = context.getString(StringResources.ordinal_suffix_second);
                break;
            case 3:
                suffix = context.getString(StringResources.ordinal_suffix_third);
                break;
            default:
                suffix = context.getString(StringResources.ordinal_suffix_other);
        }
        return suffix;
    }


	@Override
	public void onDestroy(){
		super.onDestroy();
		// From here on, onChatState ends the chain and onResume no longer restarts it.
		closed = true;
	}
	
	@Override
    public void onBackPressed() {
		// Back closes an open chat drawer first and leaves the screen only when no drawer is open.
		if (drawer.isOpened()){
			drawer.close();
		}else{
			this.finish();
		}		
    }
	
	@Override
    public void onResume() {
    	super.onResume();
    	// Restarts the poll chain that onChatState drops while paused; a chain whose answer is
    	// still on its way goes on by itself. A destroyed screen stays silent.
    	if (!closed && chainEnded){
    		chainEnded = false;
    		pollChat(0);
    	}
    }
	
	@Override
    public void onPause() {
		super.onPause();
    }
	

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);    	
    }  
    
    public void startReview(String[] data) {
    	// The response is left in app.responseSplitHelper, and the game activity is opened with
    	// the review.mode extra set to true.
    	app.responseSplitHelper = data;
		Intent intent = new Intent(this, app.gameActivityClass);
		intent.putExtra(getApplicationContext().getPackageName() + ".review.mode", true);
		startActivity(intent);		    	
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
        
	@Override
	public void onStart(){
		super.onStart();
		
	}	
	
	@Override
	public void onStop(){
		super.onStop();
	}
}
