/*
 * Lists the multiplayer games sent by the server and lets the player join one, take a Play Now
 * seat, or start tutorial or single-player play. onCreate requests the list, and the response
 * arrives in parseGameList. That method fills gameSlots and calls buildGameList, which draws one
 * row per game. The joinInProgress flag is checked under the activity's own lock, so only one join
 * or Play Now request goes out until onResume or onActivityResult clears it. When the lobby
 * returns with result 88914, the list is reparsed from app.responseSplitHelper and redrawn in
 * place.
 */
package com.drabeto.incredigame.library;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class GameListActivity extends BaseActivity implements LoginCallback{
	/**
	 * Filled by parseGameList and read by buildGameList. Each entry reuses GameStats fields as
	 * list columns in the order parseGameList reads them.
	 */
	private GameStats[] gameSlots;
	/**
	 * Version of the last parsed list, sent back with every join request as glv.
	 */
	private int gameListVersion;
	private int selectedGameId;

	/**
	 * Set when a join or Play Now request goes out, so further taps send nothing. It is cleared
	 * only in onResume and onActivityResult.
	 */
	private boolean joinInProgress = false;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (app.forceLandscapeInMultiplayerScreens){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
        }        

	    AppUtils.sendRequestAsync(this, "SitAndGoGamesListAction.action", null, true);	
        
    }
    
    /**
     * A fresh response has its version at index 1, while a reset from app.responseSplitHelper
     * skips one more element and starts at index 2. The game count follows, then one
     * "___"-separated entry per game: id, buy-in, score, win and time in seconds. Example with
     * reset false: {x, "7", "1", "42___50___300___90___125"} gives version 7 and one game with id
     * 42, buy-in 50 and time 125.
     */
    public void parseGameList(String[] data, boolean reset){
    	int idx = reset ? 2 : 1;
	    gameListVersion = Integer.parseInt(data[idx++]);
        int gameCount = Integer.parseInt(data[idx++]);
	    gameSlots = new GameStats[gameCount];       
	    for (int i = 0; i < gameCount; i++){
    		String dataStr = data[idx++];
    		String vals[] = dataStr.split("___");
    		int _idx = 0;        	
	    	gameSlots[i] = new GameStats();    
	    	gameSlots[i].setCoins(Integer.parseInt(vals[_idx++]));   // the following vals has to do with JoinGame so that uses 'coins' 
	    	gameSlots[i].setGems(Integer.parseInt(vals[_idx++]));	// to send game id  
            gameSlots[i].setScore(Integer.parseInt(vals[_idx++]));
            gameSlots[i].setRank(Integer.parseInt(vals[_idx++]));
            gameSlots[i].setLevel(Integer.parseInt(vals[_idx++]));
        }
	    buildGameList(reset);
    }
    
    /**
     * Without reset, the layout is set here for the first time. On reset, the layout from the
     * first call is kept and only the container is refilled. The listeners are attached again on
     * every call.
     */
    private void buildGameList(boolean reset){    		
	    
	    if (!reset){
	    	setContentView(LayoutResources.game_list);
	    }
	    
	    ((Button)findViewById(ViewIds.play_now_button)).setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				synchronized (GameListActivity.this) {			
					if (!joinInProgress){	
						joinInProgress = true;
						app.trackEvent("GameList", "Play-Now", "Play-Now", 1L);
			            List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
			        	postParams.add(new BasicNameValuePair("cv",AppUtils.encrypt(AppUtils.getAppVersion(GameListActivity.this))));
			        	postParams.add(new BasicNameValuePair("se",AppUtils.encrypt(AppUtils.getDeviceId(GameListActivity.this))));    
			        	AppUtils.sendRequestAsync(GameListActivity.this, "PlayNow.action", postParams, true);
					}
				}
			}    
	    });
	    if (!app.hasTutorialOptionInGamesList){
	    	findViewById(ViewIds.tutorial_option).setVisibility(View.GONE);
	    }
	    
	    final ViewGroup parent = (ViewGroup)findViewById(ViewIds.game_list_container); 
	    // Clearing first keeps a reset from stacking the new rows under the old ones.
	    parent.removeAllViews();
	    
	    LayoutInflater inflater = LayoutInflater.from(getBaseContext());

	    
		View header = inflater.inflate(LayoutResources.game_list_header, null);
	    parent.addView(header);
	    
	    
	    for (int i = 0; i < gameSlots.length; i++) {	 
	    	// A divider two pixels high goes between rows, so n games get n - 1 dividers.
	    	if (i > 0){
		    	View line = new View(this); 
		        line.setBackgroundColor(0xFFAAAAAA); 
		        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2)); 
		        parent.addView(line); 
			}
		    
			View v = inflater.inflate(LayoutResources.game_list_item, null);
			TextView tvBuyIn = (TextView)v.findViewById(ViewIds.buy_in_text);
			TextView tvScore = (TextView)v.findViewById(ViewIds.game_score_text);
			TextView tvWin = (TextView)v.findViewById(ViewIds.win_text);
			TextView tvTime = (TextView)v.findViewById(ViewIds.time_text);
			Button btnJoin = (Button)v.findViewById(ViewIds.join_button);
			tvBuyIn.setText(String.valueOf(gameSlots[i].getGems()) + app.GAME_LIST_BUY_IN_POSTFIX);
			tvScore.setText(String.valueOf(gameSlots[i].getScore()));
			tvWin.setText(String.valueOf(gameSlots[i].getRank()) + app.GAME_LIST_WIN_POSTFIX);
			// The level field holds a time in seconds, shown as minutes and zero-padded seconds:
			// 125 becomes 2:05, and 59 becomes 0:59.
			int seconds = gameSlots[i].getLevel();
			int minutes = seconds / 60;
			seconds = seconds % 60;
			String secondsStr = String.valueOf(seconds);
			if (seconds < 10){
				secondsStr = "0" + secondsStr;
			}
			tvTime.setText(String.valueOf(minutes) + ":" + secondsStr);
			parent.addView(v);
			
			// Copied to a final local, so each row's listener keeps its own id.
			final int gameID = gameSlots[i].getCoins();
			
			btnJoin.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					synchronized (GameListActivity.this) {
						if (!joinInProgress){
							app.trackEvent("GameList", "JoinButton", "JoinButton" + gameID, 1L);
							joinInProgress = true;
							// Kept in selectedGameId, then sent through joinGame, which subclasses
							// can override because it is protected.
							selectedGameId = gameID;
							joinGame(selectedGameId);					
						}
					}
				}   		    
			});
		    
		}
	   
    }
    
    /**
     * Sends the version from the last parsed list together with the chosen id. Each value is
     * passed through AppUtils.encrypt.
     */
    protected void joinGame(int gameID) {
    	List<NameValuePair> postParams = new ArrayList<NameValuePair>(4);
		postParams.add(new BasicNameValuePair("cv",AppUtils.encrypt(AppUtils.getAppVersion(GameListActivity.this))));
		postParams.add(new BasicNameValuePair("se",AppUtils.encrypt(AppUtils.getDeviceId(GameListActivity.this))));
        postParams.add(new BasicNameValuePair("glv", AppUtils.encrypt(String.valueOf(gameListVersion))));    
        postParams.add(new BasicNameValuePair("jgi", AppUtils.encrypt(String.valueOf(gameID))));    
		AppUtils.sendRequestAsync(GameListActivity.this, "JoinGame.action", postParams, true);
	}
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    } 
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// 88914: set by GameLobbyActivity when it returns with a new game list
    	if (resultCode == 88914){
    		joinInProgress = false;
    		// With reset true, the reparse starts one index later and keeps the current layout, so
    		// the list is redrawn in place before the popup shows.
    		parseGameList(app.responseSplitHelper, true);
    		AppUtils.startPopup(this, getString(StringResources.redirect_popup_positive), getString(StringResources.redirect_popup_negative), getString(StringResources.redirect_popup_title), null, DialogResources.popup_icon, -1, true);    		
    	}else{
    		joinInProgress = false;
    		// The flag is set by the play again button on GameOverActivity. It is cleared before
    		// the request is sent, so one press sends one PlayAgain request.
    		if (app.isPlayAgainMode){
    			app.isPlayAgainMode = false;
    			List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);
            	postParams.add(new BasicNameValuePair("cv",AppUtils.encrypt(AppUtils.getAppVersion(GameListActivity.this))));
            	postParams.add(new BasicNameValuePair("se",AppUtils.encrypt(AppUtils.getDeviceId(GameListActivity.this))));    
            	AppUtils.sendRequestAsync(GameListActivity.this, "PlayAgain.action", postParams, true);
    		}
    	}
    }
    
    

	public void showMoreCoins(String[] data) {
		Intent intent = new Intent(this, MoreCoinsActivity.class);
	    intent.putExtra(getApplicationContext().getPackageName() + ".nece", "t");
	    // The response is left in app.responseSplitHelper rather than in the intent extras.
	    app.responseSplitHelper = data;	    
	    startActivity(intent);		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Coming back to this screen always re-enables joining, even if an earlier request never
		// got an answer.
		joinInProgress = false;
		
	}
	
	public abstract void playSinglePlayer(View v);
	
	public void playTutorial(View v) {
		// Nothing happens when no tutorial handler is set on the application.
		if (app.iPlayTutorial != null){
			app.iPlayTutorial.attach(this);
		}		
	}
}
