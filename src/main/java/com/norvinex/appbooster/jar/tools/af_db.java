/*
 * Keeps one shared SQLite database that stores notifications and the events recorded against them.
 * Callers get the shared instance from getDBSync and must pair each call with release, which
 * closes the database once no user is left; the two background tasks do exactly that around their
 * writes. updateBatch stores notifications, setRead flags them, and getNotifications purges
 * expired rows before rebuilding each notification from its stored JSON metadata. setEvent appends
 * events, getEvents lists them and clearEvents wipes them.
 */
package com.norvinex.appbooster.jar.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class af_db {
	    
    private static final String        TAG                  = "af_db";
    private static final String        APPBOOSTER_DB_NAME   = "appbooster.db";
    private static final int           APPBOOSTER_DB_VERSION= 1;
    
    /**
     * Opened writable once in the constructor and used by every method until release closes it.
     */
    final SQLiteDatabase mDatabase;
    final Context        mContext;      
    final DatabaseHelper mHelper;      

    private static af_db instance = null;
    /**
     * Number of getDBSync calls not yet matched by release.
     */
    static int count = 0;
    
    class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * af_id is the primary key, so a second insert of the same id fails, and updateBatch then
         * turns it into an update; the dates are seconds since the epoch.
         */
        private final String createNotificationsSql = "create table af_notifications ( " +
                "af_id integer primary key, " +
                " read int," +
                "type int, " +
                "metadata text, " +
                "creation_date long, " +
                "release_date long, " + 
                " expiration_date long, " +
                "priority int, " +
                "printCount int, " +
                "lastPrinted long);" ;
        /**
         * Each event has its own autoincrement id, so one notification can have many events; af_id
         * may be null for events tied to no notification.
         */
        private final String createEventsSql        = "create table af_events ( " +
                "id integer primary key autoincrement, " +
                "af_id text, " +
                "event text, " +
                "creation_date long, " +
                "target_appid text"+ 
                ");";
        
        public DatabaseHelper(Context context) {
            super(context, APPBOOSTER_DB_NAME, null, APPBOOSTER_DB_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createNotificationsSql);
            db.execSQL(createEventsSql);

         }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    }

	private af_db(Context ctx){
		mContext = ctx;
		mHelper = new DatabaseHelper(mContext);
		// On first run this triggers onCreate, which creates both tables.
		mDatabase = mHelper.getWritableDatabase();
	}

	/**
	 * Synchronized together with release so that count and instance change together; the Context
	 * passed on first creation is kept until the instance is released.
	 */
	public static synchronized af_db getDBSync(Context ctx) {
	    if (instance == null) {
	        instance = new af_db(ctx);
	    }
	    count++;
	    return instance;
	}	
	
	/**
	 * Example: two tasks call getDBSync and count is 2; the first release leaves 1 and keeps the
	 * database open, the second reaches 0, closes it and clears instance, so the next getDBSync
	 * reopens it.
	 */
	public static synchronized void release() {
	    count--;
	    if ( count == 0 && instance != null ) {
           instance.mDatabase.close();
           instance = null; 
	    }
	}
	
    /**
     * Params in order: Context, notification (may be null), event type string, and a Boolean that
     * asks for the notification to be marked read before the event is written.
     */
    public static class setEventAsyncTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            Context ctx = (Context) params[0];
            af_Notification not = (af_Notification)params[1];
            String type = (String)params[2];
            Boolean updateNotification = (Boolean)params[3];
            af_db db = getDBSync(ctx);
            if ( not != null && updateNotification )
                db.setRead(not);
            db.setEvent(not, type);
            release();
            return null;
        }
    }

	
    /**
     * Takes only a Context. Writes one event with a null notification id, then marks every unread
     * notification read.
     */
    public static class setEventAllReadAsyncTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            Context ctx = (Context) params[0];
            af_db db = getDBSync(ctx);
            // With onlyUnread true, expired rows are purged first and only rows with read = 0 are
            // returned.
            List<af_Notification> unreadNots = db.getNotifications(ctx, true);
    		ContentValues initialValues = new ContentValues();
    			initialValues.put("af_id"      , (String)null);
    			initialValues.put("event"      , 2);
    			initialValues.put("target_appid"      , (String)null);
    			initialValues.put("creation_date",System.currentTimeMillis() / 1000);

    			Log.i(TAG, "Added allRead Event :" + db.mDatabase.insert("af_events", "id", initialValues));
            for (af_Notification not : unreadNots) {
                db.setRead(not);
            }
            release();
            return null;
        }
    }
    
	/**
	 * Each notification is inserted first; if its af_id already exists, insertOrThrow throws
	 * SQLException and the same values overwrite the stored row. Every column is replaced,
	 * including read and creation_date, so a resent notification takes the incoming read flag.
	 */
	public void updateBatch(af_ArrayList data) {
	    // One timestamp in seconds serves as creation_date for the whole batch.
	    long now = System.currentTimeMillis() / 1000;
		Iterator<Integer> it = data.keySet().iterator();
		while(it.hasNext()) {
		    int key = it.next(); 
		    List<af_Notification> notList = data.get(key);
		    for (af_Notification not : notList ) {
		        
		        ContentValues initialValues = new ContentValues();
		        initialValues.put("af_id"           , not.id); 
		        initialValues.put("metadata"        , not.metadata);
		        initialValues.put("release_date"    , not.release_date);
		        initialValues.put("creation_date"   , now);
		        initialValues.put("read"            , not.read);
		        initialValues.put("priority"        , not.priority);
		        initialValues.put("type"            , not.type);
		        initialValues.put("printCount"      , not.printCount);
		        initialValues.put("lastPrinted"     , not.lastPrinted);
		        initialValues.put("expiration_date" , not.expiration_date);
		        
		        try {
		            Log.i(TAG, "Added notification " + not.id + ":" + mDatabase.insertOrThrow("af_notifications", null, initialValues));
		        } catch ( SQLException ex ) {
		            int rows = mDatabase.update("af_notifications", initialValues, "af_id = " + not.id, null);
		            Log.i(TAG, "Updated notification " + not.id + ":" + rows);
		        }
		           
		    }
		}
	}
	
	/**
	 * Only read changes, plus priority set to 999 when dropToBottom is set.
	 */
	public void setRead(af_Notification not) {
        ContentValues initialValues = new ContentValues();
        if ( not.dropToBottom )
            initialValues.put("priority"   , 999);                
        initialValues.put("read"       , 1); // true
        // rows is 0 when no stored notification has this id.
        int rows = mDatabase.update("af_notifications", initialValues, "af_id=?", new String[]{not.id.toString()});
        Log.i(TAG, "Updated notification " + not.id + ":" + rows);
	}
	
	/**
	 * The expiry purge runs on every read: a row goes when expiration_date is nonzero and earlier
	 * than now. Example: with now at 1000, 999 is deleted while 0 and 1001 stay. Unread results
	 * have no ordering; the full list comes newest release_date first.
	 */
	public af_List getNotifications(Context ctx, boolean onlyUnread) {
	    int rows = mDatabase.delete("af_notifications", "expiration_date != 0 AND expiration_date < " + System.currentTimeMillis() / 1000, null); 
	    Log.i(TAG, "[sql] DELETE from af_notifications WHERE expiration_date != 0 AND expiration_date < " + System.currentTimeMillis() / 1000);
	    Log.i(TAG, "[" + rows + "] rows was removed");
	    
	    String query  = "select * from af_notifications ";
	    if ( onlyUnread )
	        query += "WHERE read = 0";
	    else
	        query  += "ORDER BY release_date DESC";
	    return _getNotifications(ctx, query);
	}
	
	/**
	 * Walks the cursor one row at a time, up to the point past the last row; on an empty result
	 * isAfterLast is already true and an empty list comes back.
	 */
	private af_List _getNotifications(Context ctx, String query) {	    
	    Cursor allRows = mDatabase.rawQuery(query, null);
	    Log.i(TAG, "[sql] " + query);
	    af_List notifs = null; 
	    if (allRows != null) { 
	        notifs = new af_List();
	        allRows.moveToFirst();
	        
	        while (allRows.isAfterLast() == false) {
	            af_Notification not = buildNotificationFromCursor(ctx, allRows);
	            if (not != null) { // a row whose metadata does not parse is left out
	                Log.i(TAG, "Found " + not.id + " <" + not.type + ">");
	                notifs.add(not);
	            }
	            allRows.moveToNext();
	        }
	        allRows.close();
	    }
	    Log.i(TAG, "[" + notifs.size()+ "] rows was found");
	    return notifs;
	}
	
    /**
     * Rebuilds the notification from its JSON metadata, then overrides read, priority, lastPrinted
     * and printCount with the stored columns, because those change after storage. A JSONException
     * returns null so the caller drops the row.
     */
    private af_Notification buildNotificationFromCursor(Context ctx, Cursor allRows) {
        af_Notification not = null;
        
        try {
            String metadata = allRows.getString(allRows.getColumnIndex("metadata"));
            not = new af_JSONNotifications(metadata).getNotification(ctx);
            not.metadata = metadata;
            not.read = allRows.getInt(allRows.getColumnIndex("read")) != 0;
            not.priority = allRows.getInt(allRows.getColumnIndex("priority"));
            not.lastPrinted = allRows.getLong(allRows.getColumnIndex("lastPrinted"));
            not.printCount = allRows.getInt(allRows.getColumnIndex("printCount"));
        
        } catch (JSONException e) {
            Log.e(TAG, "Failed to restore notification");
            not = null;
        }
        return not;
    }

    /**
     * A null notification still records an event, with null af_id and target_appid.
     */
    public void setEvent(af_Notification not, String type) {
		ContentValues initialValues = new ContentValues();
			initialValues.put("af_id", not!=null?not.id:null);
			initialValues.put("event", type);
			initialValues.put("target_appid", not != null && not.target_appid != null ?not.target_appid: null);
			initialValues.put("creation_date",  System.currentTimeMillis() / 1000);
		Log.i(TAG, "Added Event "+ (not!=null?not.id:"null") +":"+mDatabase.insert("af_events", "id", initialValues));
	}
    
    public List<Event> getEvents(){
        String query  = "select * from af_events";
        Cursor allRows = mDatabase.rawQuery(query, null);
        Log.i(TAG, "[sql] " + query);
        List<Event> events = null; 
        if (allRows != null) { 
            events = new ArrayList<Event>();
            allRows.moveToFirst();
            
            while (allRows.isAfterLast() == false) {
                Event ev = new Event(allRows.getString(allRows.getColumnIndex("af_id")), 
                        allRows.getInt(allRows.getColumnIndex("event")),
                        allRows.getLong(allRows.getColumnIndex("creation_date")),
                        allRows.getString(allRows.getColumnIndex("target_appid")));
                events.add(ev);
                allRows.moveToNext();
            }
            allRows.close();
        }
        Log.i(TAG, "[" + events.size()+ "] rows was found");
        return events;
    }
    
    class Event {
        String notificationId;int type; long creationDate; String targetAppid;
        public Event(String af_id,int type, long creationDate,String targetAppid){
            this.notificationId = af_id; this.type=type; this.creationDate = creationDate; this.targetAppid = targetAppid;
        }
    }

    public void clearEvents() {
        // The where clause 1 matches every row, so all events are removed.
        int rows = mDatabase.delete("af_events", "1", null);
        Log.i(TAG, "[sql] DELETE FROM \"af_events\"");
        Log.i(TAG, "[" + rows + "] rows was removed");
	}
}
