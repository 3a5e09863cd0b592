/*
 * Wraps the Facebook SDK session for one activity. It logs in with read permissions, asks for
 * publish permission, shares a message or uploads a photo, and sends the user's profile to the
 * game server. Each login or permission step opens or updates the SDK's active session under a
 * request code. The activity must pass its onActivityResult calls to onActivityResult here so the
 * SDK can finish them, and a status callback then resumes the flow. Two static timestamps are
 * shared by all instances: one limits profile sync to one request per second, the other limits
 * publishing to one per 1250 ms.
 */
package com.drabeto.incredigame.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FacebookManager {
    /**
     * Used for sessions, dialogs, toasts and preferences; several paths cast it to an app activity
     * type, so it must be the type that path expects.
     */
    private Activity activity;
    private String message;
    /**
     * When non-null, publish uploads this photo instead of sharing message; uploadPhoto's callback
     * clears it once the upload finishes.
     */
    private Bitmap photo;
    /**
     * Picks the endpoint in syncUserProfile: true posts to FacebookConnect.action, false to
     * FacebookReg.action; only the third constructor sets it, so the others leave it false.
     */
    private boolean connectMode;

    private static long lastMeRequestTime = 0;

    public FacebookManager(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public FacebookManager(Activity activity, String message, Bitmap photo) {
        this.activity = activity;
        this.message = message;
        this.photo = photo;
    }

    /**
     * Unlike the other constructors, this one starts login at once with birthday and email read
     * access under request code 88917. The profile sync then runs from loginCallback or
     * onActivityResult, and if both fire within a second the throttle lets only the first send.
     */
    public FacebookManager(Activity activity, boolean connectMode) {
        this.activity = activity;
        this.connectMode = connectMode;
        openSession(true, loginCallback, Arrays.asList("user_birthday", "email"), 88917);
    }

    /**
     * Called on every session state change; only an opened session triggers the profile sync.
     */
    private Session.StatusCallback loginCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception e) {
            if (state.isOpened()){
                syncUserProfile();
            }
        }
    };
    private Session.StatusCallback publishCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception e) {
            if (state.isOpened()){
                publishWithThrottle();
            }
        }
    };
    /**
     * Once the read session from requestReadPermissions opens, publish(false) continues and asks
     * for publish permission if it is still missing.
     */
    private Session.StatusCallback reauthCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception e) {
            if (state.isOpened()){
                publish(false);
            }
        }
    };

    /**
     * Publishing resumes through reauthCallback when the session opens, not through any return
     * value.
     */
    public void requestReadPermissions(){
        openSession(true, reauthCallback, Arrays.asList("user_birthday", "email"), 88918);
    }

    /**
     * Requires an active session and an activity implementing PublishTarget. Without
     * publish_actions it only requests it (code 88920). With it, a publish passes at most once per
     * 1250 ms: a call at t=10000 sets the mark, one at t=11000 returns since 11250 > 11000, and
     * one at t=11250 passes.
     */
    private void publishWithThrottle(){
        Session session = Session.getActiveSession();
        List<String> perms = session.getPermissions();
        if (!perms.contains("publish_actions")){
            requestPublishPermissions(88920);
        }
        else {
            synchronized (FacebookManager.this){
                if (lastPublishTime + 1250 > System.currentTimeMillis()) {
                    return;
                }
                lastPublishTime = System.currentTimeMillis();
            }
            ((PublishTarget)activity).publish();
        }
    }

    /**
     * If the session or publish permission is missing, allowNoSession false requests permission
     * (code 88919) and true returns without doing anything. With permission held, a pending photo
     * is uploaded; otherwise the text message is shared.
     */
    protected void publish(boolean allowNoSession){    //post to wall
        Session session = Session.getActiveSession();
        List<String> perms = null;

        if(session != null) {
            perms = session.getPermissions();
        }
        if(session == null || !perms.contains("publish_actions")) {
            if(!allowNoSession) {
                requestPublishPermissions(88919);
            }
        }
        else{
            if(photo != null) {
                uploadPhoto();
            }
            else{
                AppUtils.shareOnFacebook(activity, message);
            }
        }
    }

    /**
     * The session becomes active before it opens, so later callbacks and onActivityResult find it.
     * It opens only when a cached token was loaded or login UI is allowed; otherwise this returns
     * null and the active session is left unchanged.
     */
    private Session openSession(boolean allowLoginUI, Session.StatusCallback callback, List<String> perms, int requestCode){
        Session session = new Session.Builder(activity).build();
        if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
            Session.setActiveSession(session);
            Session.OpenRequest request = new Session.OpenRequest(activity).setPermissions(perms).setCallback(callback);
            request.setRequestCode(requestCode);
            session.openForRead(request);
            return session;
        }
        return null;
    }

    /**
     * Assumes an active session exists; the user's answer comes back through onActivityResult with
     * the given request code.
     */
    private void requestPublishPermissions(int requestCode){
        Session session = Session.getActiveSession();
        Session.NewPermissionsRequest newPermissionsRequest =
                new Session.NewPermissionsRequest(activity,
                        Arrays.asList("publish_actions"));
        newPermissionsRequest.setRequestCode(requestCode);
        session.requestNewPublishPermissions(newPermissionsRequest);
    }

    /**
     * Must be called from the activity's own onActivityResult so the SDK can complete login and
     * permission flows. Only code 88917, the connect constructor's login, also syncs the profile
     * here. Any exception, including a missing active session, is printed and dropped.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        try
        {
            Session session = Session.getActiveSession();
            session.onActivityResult(activity, requestCode, resultCode, data);

            //after login is completed make request to download avatar user id and so on...
            switch (requestCode){
                case 88917:
                    syncUserProfile();
                    break;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void openFriendPicker(Activity activity){
        Intent friendPicker = new Intent(activity, FriendPickerActivity.class);
        // The picker's result returns to this activity's onActivityResult under request code
        // 88921.
        activity.startActivityForResult(friendPicker, 88921);
    }

    /**
     * Shows a fullscreen feed dialog on the active session. Whether it completes or fails, the
     * error is ignored and the activity, which must be a FacebookLeaderboardsViewerActivity, is
     * told to invite with requestCode+1 (3 leads to 4), so invites chain one after another.
     */
    public void showFeedDialog(final Activity activity, Bundle params, final int requestCode){
        WebDialog dlg = (new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(), params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values, FacebookException error) {
                ((FacebookLeaderboardsViewerActivity)activity).inviteNextFriend(requestCode+1);
            }
        }).build();
        Window wd = dlg.getWindow();
        wd.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dlg.show();
    }

    /**
     * Allows at most one profile request per second: a call at t=5000 sends, one at t=5800 returns
     * because 6000 > 5800, and one at t=6000 sends again.
     */
    public void syncUserProfile(){
        if (lastMeRequestTime + 1000 > System.currentTimeMillis()) {
            return;
        }
        lastMeRequestTime = System.currentTimeMillis();
        try {
            Request.executeMeRequestAsync(Session.getActiveSession(), new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    // A null user dismisses any progress dialog and shows the connection error
                    // instead of sending anything.
                    if (user == null) { // the profile could not be read: nothing to send
                        if (activity instanceof BaseFacebookConnectActivity) {
                            ((BaseFacebookConnectActivity) activity).dismissProgressDialog();
                        }
                        AppUtils.showAlert(activity, activity.getString(AppResources.string.connectionError));
                        return;
                    }
                    try {
                        String fid = user.getId(); //user ID
                        String pic = "http://graph.facebook.com/" + fid + "/picture?type=large";
                        String ful = user.getName(); //Full name
                        String fna = user.getFirstName(); //first name
                        String lna = user.getLastName(); //last name
                        String mna = user.getMiddleName(); //middle name
                        // Missing values get placeholders: gender becomes male, locale a dot,
                        // verified false, and email a fixed placeholder address.
                        String gen = user.getProperty("gender") == null ? "male" : user.getProperty("gender").toString(); //gender
                        String loc = user.getProperty("locale") == null ? "." : user.getProperty("locale").toString(); //language settings
                        String una = user.getUsername(); //username
                        // Country falls back to the location's state, then its name property, then
                        // a dot, each tried only while the previous one is still null.
                        String cou = user.getLocation() != null ? user.getLocation().getCountry() : null;
                        if(cou == null){
                            cou = user.getLocation() != null ? user.getLocation().getState() : null;
                            if(cou == null && user.getLocation() != null){
                                cou = user.getLocation().getProperty("name") != null ? user.getLocation().getProperty("name").toString() : null;
                            }
                            if(cou == null){
                                cou = ".";
                            }
                        }
                        // A missing timezone parses as 0; an unparsable one leaves tz null, which
                        // String.valueOf below turns into the text null.
                        Long tz = null;
                        try{
                            tz = Long.parseLong(user.getProperty("timezone") == null ? "0" : user.getProperty("timezone").toString());
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                        String ver = user.getProperty("verified") == null ? "false" : user.getProperty("verified").toString();//boolean
                        String ema = user.getProperty("email") == null ? "unknown_a@unknown.com" : user.getProperty("email").toString(); //email
                        String bda = user.getBirthday();

                        // commit writes the picture URL to private preferences synchronously,
                        // before the server request is made.
                        SharedPreferences prefs = activity.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("picUrl", pic);
                        edit.commit();

                        // Capacity 17 matches the 17 pairs added below; every value, including app
                        // version and device id, passes through AppUtils.encrypt.
                        final List<org.apache.http.NameValuePair> params = new ArrayList<org.apache.http.NameValuePair>(17);
                        params.add(new BasicNameValuePair("cv", AppUtils.encrypt(AppUtils.getAppVersion(activity)) ));
                        params.add(new BasicNameValuePair("se", AppUtils.encrypt(AppUtils.getDeviceId(activity)) ));
                        params.add(new BasicNameValuePair("pic", AppUtils.encrypt(pic)));
                        params.add(new BasicNameValuePair("ful", AppUtils.encrypt(ful)));
                        params.add(new BasicNameValuePair("fna", AppUtils.encrypt(fna)));
                        params.add(new BasicNameValuePair("lna", AppUtils.encrypt(lna)));
                        params.add(new BasicNameValuePair("mna", AppUtils.encrypt(mna)));
                        params.add(new BasicNameValuePair("gen", AppUtils.encrypt(gen)));
                        params.add(new BasicNameValuePair("loc", AppUtils.encrypt(loc)));
                        params.add(new BasicNameValuePair("una", AppUtils.encrypt(una)));
                        params.add(new BasicNameValuePair("tz", AppUtils.encrypt(String.valueOf(tz))));
                        params.add(new BasicNameValuePair("ver", AppUtils.encrypt(ver))); //verified
                        params.add(new BasicNameValuePair("ema", AppUtils.encrypt(ema))); //email
                        params.add(new BasicNameValuePair("fid", AppUtils.encrypt(fid))); //Facebook ID
                        params.add(new BasicNameValuePair("bda", AppUtils.encrypt(bda))); //birth date
                        params.add(new BasicNameValuePair("cou", AppUtils.encrypt(cou))); //country
                        params.add(new BasicNameValuePair("arf", AppUtils.encrypt(((MainApplication) activity.getApplication()).IS_AMAZON_VERSION ? "amazon-p" : "."))); //source of install

                        // The progress dialog is dismissed as soon as sendRequestAsync returns,
                        // not when the server answers.
                        AppUtils.sendRequestAsync(activity, connectMode ? "FacebookConnect.action" : "FacebookReg.action", params, true);
                        if (activity instanceof BaseFacebookConnectActivity) {
                            ((BaseFacebookConnectActivity) activity).dismissProgressDialog();
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private static long lastPublishTime = 0;

    /**
     * Expects a non-null photo and a session with publish permission, which publish checks before
     * calling. The progress dialog stays up until the upload callback runs.
     */
    public void uploadPhoto() {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.show();
        Session session = Session.getActiveSession();
        Request.Callback callback = new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                // Clearing the photo makes a later publish on this manager share the message
                // rather than upload again.
                photo = null;
                FacebookRequestError err = response.getError();
                if (err != null) {
                    Toast.makeText(activity, err.getErrorMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, activity.getString(AppResources.string.photoUploaded), Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }
        };
        Request request = Request.newUploadPhotoRequest(session, photo, callback);
        request.getParameters().putString("message", message);
        new RequestAsyncTask(request).execute();
    }
}
