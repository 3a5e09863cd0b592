/*
 * Runs the waiting lobby of a multiplayer game, showing the table, a grid of joined players and
 * the lobby chat, and polls the server until the game starts. onCreate reads the initial lobby
 * data from the intent, fills the header and the PlayerAdapter, and starts a poll chain. In that
 * chain each onGameState answer either refreshes the roster and schedules the next poll, or starts
 * the game. A leave confirmed in the popup sets leaveRequested, and a start arriving meanwhile
 * waits in startPending until handleStartResponse settles the leave; both sides hold the
 * activity's lock. PlayerAdapter loads avatars in a background task and redraws the grid as each
 * image arrives.
 */
package com.drabeto.incredigame.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GameLobbyActivity extends ChatActivity {
	private GridView playerGrid;
	private PlayerAdapter playerAdapter;
	/**
	 * Set once the game screen is launched, after which the back key does nothing.
	 */
	private boolean started = false; 
	
	
	
	// data retrieved from the parent activity
	private GameStats gameInfo; 
	
	private TextView  playerCountView;
	private String tableName;
	private int maxPlayers;
	
	/**
	 * leaveRequested marks a LeaveGame request still waiting for its answer, and startPending
	 * records a start that arrived during that wait. Both are read and written only while holding
	 * the activity's lock.
	 */
	private boolean leaveRequested = false;
	private boolean startPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // requestWindowFeature has to be called before setContentView, and here the layout is in
	    // place before ChatActivity's onCreate runs.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(LayoutResources.game_lobby);
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    super.onCreate(savedInstanceState);

	    if (app.forceLandscapeInMultiplayerScreens){
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
	    }
	    
	    Bundle extras = getIntent().getExtras();
	    // Lobby data layout: data[1] is the poll timestamp, data[2] the level id, data[3] the
	    // maximum players, data[4] the table name and data[5] the player count. Player entries
	    // follow from index 6.
	    if (extras != null) {
	        gameInfo = (GameStats) extras.get(getPackageName() + ".game.obj");	        
	        String[] data = extras.getStringArray(getPackageName() + ".lobby.data");
	        long timestamp = Long.parseLong(data[1]);	        
	        int levelId = Integer.parseInt(data[2]); 
	        maxPlayers = Integer.parseInt(data[3]);
	        tableName = data[4];
	        int playerCount = Integer.parseInt(data[5]);
	        
	        TextView tvHeader = (TextView) findViewById(ViewIds.buy_in_text);
	        TextView tvTableName = (TextView) findViewById(ViewIds.table_name_text);
	        playerCountView = (TextView) findViewById(ViewIds.player_count_text);
	        playerGrid = (GridView) findViewById(ViewIds.player_grid);
	        
	        tvHeader.setText(getString(StringResources.lobby_header_format, levelId));
	        tvTableName.setText(getString(StringResources.lobby_table_name_format, tableName));
	        playerCountView.setText(getString(StringResources.lobby_player_count_format, playerCount, maxPlayers));
	        
	        // Starts the poll chain from the timestamp that came with the lobby data.
	        this.pollGameState(timestamp);
	

	        try{
	        	
	        	playerAdapter = new PlayerAdapter(this, playerCount, data, 6);
	        	playerGrid.setAdapter(playerAdapter);	        
	        	
	        }catch (Exception e){
	        	e.printStackTrace();
	        }
	    } 
	    
	    
	}
	
	private void pollGameState(long timestamp) {
		super.pollChat("PollGS.action", timestamp);
	}

	/**
	 * Answer layout: data[1] is the next timestamp, chat messages start at index 2, and
	 * displayMessages returns the index after them, where a start flag sits. With flag 0, a player
	 * count follows, where -1 leaves the shown roster untouched; then come the entries, and the
	 * next poll is sent. Any other flag ends the chain and starts the game, unless a leave is
	 * pending.
	 */
	public void onGameState(String[] data){
		// Once the screen is destroyed, answers that still arrive are dropped and no further poll
		// is sent.
		if (closed) return;
		long timestamp = Long.parseLong(data[1]);
		int idx = displayMessages(data, 2);
		int start = Integer.parseInt(data[idx++]);
		if (start == 0){
	        int playerCount = Integer.parseInt(data[idx++]);	        
	        if (playerCount != -1){	        	
		        try{		        
		        	playerCountView.setText(getString(StringResources.lobby_player_count_format, playerCount, maxPlayers));		        
		        	playerAdapter.populate(false, playerCount, data, idx);
		        	playerGrid.postInvalidate();
		        }catch (Exception ex){
		        	ex.printStackTrace();
		        }
	        }
	        
	        pollGameState(timestamp);
			
		}else{
			synchronized (GameLobbyActivity.this) {
				if (leaveRequested){
					startPending = true;
				}else{
					startGame();
				}
				
			}
		}
		
	}
	
	/**
	 * Clears both leave flags, launches app.gameActivityClass with request code 88906, and then
	 * finishes the lobby.
	 */
	public void startGame() {
		started = true;
		leaveRequested = false;	
		startPending = false;
		Intent intent = new Intent(GameLobbyActivity.this, app.gameActivityClass);
		startActivityForResult(intent, 88906);
		finish();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Marks the screen closed so that onGameState ignores poll answers arriving afterwards.
		closed = true;
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);    	
    }
  
	@Override
    public void onBackPressed() {
		// Before the game starts, back first closes an open chat drawer. Otherwise it asks for
		// confirmation with a popup that reports back with request code 88911.
		if (!started){
			if (drawer.isOpened()){
				drawer.close();
			}else{
				AppUtils.startPopup(this, getString(StringResources.leave_popup_positive), getString(StringResources.leave_popup_negative), getString(StringResources.leave_popup_title), getString(StringResources.leave_popup_message), DialogResources.popup_icon, 88911, true);
			}
		}		
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 88893 for request 88911 sends LeaveGame; every other combination is
		// ignored.
		switch(resultCode) {
			case 88893:
				switch (requestCode){
					// request code of the leave popup
					case 88911:
						
						// Set before the request goes out, so a start arriving before the answer
						// is held back instead of launching the game.
						leaveRequested = true;
						List<NameValuePair> postParams = new ArrayList<NameValuePair>(1);
			        	postParams.add(new BasicNameValuePair("cv",AppUtils.encrypt(AppUtils.getAppVersion(GameLobbyActivity.this))));
			        	AppUtils.sendRequestAsync(GameLobbyActivity.this, "LeaveGame.action", postParams, true);
			        	
						break;
					default:
						break;
				}
				break;
		}
	}

	/**
	 * data[1] "t" closes the lobby. Otherwise data[3] is shown as a toast, short when data[2] is
	 * "s" and long otherwise, the leave is over, and any deferred start then runs.
	 */
	public synchronized void handleStartResponse(String[] data){
		if (data[1].equals("t")){
			finish();
		}else{			
			leaveRequested = false;
			try{
	        	Toast toast = Toast.makeText(GameLobbyActivity.this, data[3], data[2].equals("s") ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
	       	 	toast.show();
	       	 	if (startPending){
	       	 		startGame();
	       	 	}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Hands the response to GameListActivity through app.responseSplitHelper and result code
	 * 88914. There it is reparsed as a new game list.
	 */
	public void returnWithResponse(String[] data) {
		app.responseSplitHelper = data;
		setResult(88914);
		finish();				
	}
	
	
	
	/**
	 * Feeds the player grid from parallel arrays indexed by position. Names and subtitles are kept
	 * as text, while each PlayerEntry holds the image address and, once loaded, its bitmap.
	 */
	public class PlayerAdapter extends BaseAdapter {
	    
	    private PlayerEntry[] players;
	    private String[] subtitles, names;
		private ImageLoadTask task;
	     
	    private class PlayerEntry{
	    	String url;
	    	Bitmap bitmap;	        	
	    }
	    
	    /**
	     * Number of players shown; set by populate and returned by getCount.
	     */
	    int count = 0;
	    
	    public PlayerAdapter(GameLobbyActivity gameLobbyActivity, int playerCount, String[] data, int idx){
	    	populate(true, playerCount, data, idx);
	    }
	    
	    /**
	     * Replaces every array, so positions always match the latest roster. It then starts a new
	     * ImageLoadTask over the new entries.
	     */
	    public void populate(boolean init, int playerCount, String data[], int idx){
	    	count = playerCount;
	    	players = new PlayerEntry[count];	    	
			subtitles = new String[count];
			names = new String[count];
	        parsePlayers(playerCount, data, idx, players);
	        task = new ImageLoadTask();
	        task.execute(players);
	    }

	    /**
	     * Each entry has the form "name___url___subtitle", read from consecutive indexes starting
	     * at idx, and the name has its Java escapes undone. Example: "Ann___.___Level 3" gives the
	     * name Ann, no image and the subtitle Level 3. An entry with fewer than three parts throws
	     * ArrayIndexOutOfBoundsException, which both callers catch.
	     */
	    public void parsePlayers(int playerCount, String[] data, int idx, PlayerEntry[] players){
	        for (int i = 0; i < playerCount; i++) {   
	        	String[] splitHelper = data[idx].split("___");
	        	names[i] = StringEscapeUtils.unescapeJava(splitHelper[0]);

	        	players[i] = new PlayerEntry();
	        	players[i].url = splitHelper[1];
	        	subtitles[i] = splitHelper[2];
	        	
	        	idx++;    
	        }
	    }

	    @Override
	    public int getCount() {
	        return count;
	    }

	    @Override
	    public Object getItem(int position) {
	        return players[position].url;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup    parent) {
		    final LayoutInflater inflater = (LayoutInflater)  parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    
	        PlayerEntry player = players[position];
	        // A new row is inflated on every call. The throwaway GridView only supplies layout
	        // parameters to the inflater, and the row is not attached to it.
	        GridView grid = new GridView(parent.getContext());
	        View row = inflater.inflate(LayoutResources.lobby_player_item, grid, false);
            ImageView img = (ImageView)row.findViewById(ViewIds.player_image);
            TextView tvName = (TextView)row.findViewById(ViewIds.player_name_text);
            TextView tvSubtitle = (TextView)row.findViewById(ViewIds.player_subtitle_text);	            

            
            // The default image is shown until the background task fills in the bitmap.
            if (player.bitmap == null){
            	img.setImageResource(DialogResources.default_player_image);
            }else{
            	img.setImageBitmap(player.bitmap);	
            }
            
            tvName.setText(names[position]);
            tvSubtitle.setText(subtitles[position]);
	
		    return(row);
		}	    
	    
	    private void refresh() {
	        notifyDataSetChanged();
	    }
	    
	    /**
	     * Kept per adapter, so it lasts across populate calls and spares a second download of the
	     * same avatar address.
	     */
	    private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>(); 
	    
	    private Bitmap downloadBitmap(String url) {        
	        Bitmap bitmap = null;
	        // The address "." means no image, and null is returned without a request. A failed
	        // download is logged and also yields null.
	        if (!url.equals(".")){	        	
		        try {
		            URL aURL = new URL(url);
		            URLConnection conn = aURL.openConnection();
		            InputStream is = conn.getInputStream();
		            bitmap = BitmapFactory.decodeStream(is);
		            is.close();

		            bitmapCache.put(url, bitmap);	            
		        } catch (MalformedURLException e) {
		            Log.e("GameLobbyActivity","malformed url: " + url);
		        } catch (IOException e) {
		            Log.e("GameLobbyActivity", "An error has occurred downloading the image: " + url);
		        }
	        }
	        return bitmap;
	    }   
	    
	    /**
	     * doInBackground walks the entries off the UI thread and takes each bitmap from the cache
	     * or the network. It publishes progress after each one so that onProgressUpdate can redraw
	     * the grid on the UI thread.
	     */
	    private class ImageLoadTask extends AsyncTask<PlayerEntry, Void, Void> {
	        @Override
	        protected Void doInBackground(PlayerEntry... players) {
	            return loadImages(players);
	        }
	        
	        @Override
	        protected void onProgressUpdate(Void ... progress){
	            onImageUpdated(progress);
	        }
	        
	        protected Void loadImages(PlayerEntry... players){
	            for (PlayerEntry player : players){
	                if (isCancelled()){
	                    break;
	                }
	                // Entries with no image, or with one already loaded, are skipped and publish
	                // nothing.
	                if (!player.url.equals(".") && player.bitmap == null){
	                	Bitmap bitmap = bitmapCache.get(player.url);
	                	if (bitmap != null){
	                		player.bitmap = bitmap;	                		
	                	}else{
	                		player.bitmap = downloadBitmap(player.url);	 	                		
	                	}
	                	publishProgress();
	                }   
	            }
	            return null;
	        }
	        
	        protected void onImageUpdated(Void... empty){
	            refresh();
	        }
	    } 

	}
}
