/*
 * Routes each reply string posted by ServerRequestThread, on the thread the Handler runs on. The
 * reply is split on ,,, and its first part, compared case-insensitively, picks the action. Most
 * tags call a method on the context after casting it to that tag's activity type; a few update
 * application state or show alerts, popups or toasts. Unlisted tags go to the application's
 * gameResponseHandler. Any exception, such as a wrong context type or too few parts, is printed
 * and the message is dropped.
 */
package com.drabeto.incredigame.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ServerResponseHandler extends Handler
{
    private Context context;
    /**
     * Optional progress dialog, dismissed on every reply before routing, even a null one.
     */
    Dialog dialog;

    public ServerResponseHandler(Context context, Dialog dialog){
        this.context = context;
        this.dialog = dialog;
    }

    public void handleMessage(Message msg)
    {
        try
        {
            String response = (String)msg.obj;
            if(dialog != null) {
                try {
                    // A failed dismissal is only printed, so routing still runs.
                    dialog.dismiss();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(response != null)
            {
                AppUtils.logMessage("ResponseHandler resultHandler", response);
                // split drops trailing empty strings: err,,,Bad name gives [err, Bad name], but
                // err,,, gives just [err], so reading parts[1] throws and the outer catch drops
                // the message.
                String[] parts = response.split(",,,");
                // Branches are tested in order; c2r, c2u and bkr match branches with no action, so
                // they never reach the gameResponseHandler fallback that every unlisted tag gets.
                if(parts[0].equalsIgnoreCase("nic"))
                {
                    AppUtils.logMessage("ResponseHandler", "no internet");
                    // A LoginCallback context gets onConnectionFailed; any other context gets the
                    // server's text through showAlertAndExit.
                    if(context instanceof LoginCallback){
                        ((LoginCallback)context).onConnectionFailed();
                    } else {
                        AppUtils.showAlertAndExit(context, parts[1]);
                    }
                }
                else if (parts[0].equalsIgnoreCase("sng")) {
                    ((GameListActivity)context).parseGameList(parts, false);
                }
                else if (parts[0].equalsIgnoreCase("sngr")) {
                    ((GameLobbyActivity) context).returnWithResponse(parts);
                }
                else if(parts[0].equalsIgnoreCase("err")){
                    AppUtils.showAlert(context, parts[1]);
                }
                else if(parts[0].equalsIgnoreCase("ent")) {
                    ((SplashActivity)context).goToWelcome(parts);
                }
                else if(parts[0].equalsIgnoreCase("log")) {
                    // log and lgn are handled the same way, both passing the parts and the context
                    // as an Activity to WelcomeActivity.handleLoginResponse.
                    WelcomeActivity.handleLoginResponse(parts, (Activity) context);
                }
                else if(parts[0].equalsIgnoreCase("lgn")) {
                    WelcomeActivity.handleLoginResponse(parts, (Activity) context);
                }
                else if(parts[0].equalsIgnoreCase("iac")) {
                    AppUtils.processServerCommand(parts, (Activity)context);
                }
                else if(parts[0].equalsIgnoreCase("c2r")){
                    // no action
                }
                else if(parts[0].equalsIgnoreCase("ldr") || parts[0].equalsIgnoreCase("sld")){
                    ((LeaderboardsActivity)context).showViewer(parts);
                }
                else if(parts[0].equalsIgnoreCase("reb")){
                    ((MainApplication)((Activity)context).getApplication()).balance = Integer.parseInt(parts[1]);
                }
                else if(parts[0].equalsIgnoreCase("gs")){
                    ((GameLobbyActivity)context).onGameState(parts);
                }
                else if(parts[0].equalsIgnoreCase("lga")){
                    ((GameLobbyActivity)context).handleStartResponse(parts);
                }
                else if(parts[0].equalsIgnoreCase("goc")) {
                    ((GameOverActivity) context).onChatState(parts);
                }
                else if(parts[0].equalsIgnoreCase("rvg")){
                    ((GameOverActivity)context).startReview(parts);
                }
                else if(parts[0].equalsIgnoreCase("moc")){
                    ((MoreCoinsActivity)context).setProducts(parts, false);
                }
                else if(parts[0].equalsIgnoreCase("nec")){
                    ((GameListActivity)context).showMoreCoins(parts);
                }
                else if(parts[0].equalsIgnoreCase("c2u")){
                    // no action
                }
                else if(parts[0].equalsIgnoreCase("fbc")){
                    ((MoreCoinsActivity)context).applyFacebookConnectResult(parts);
                }
                else if(parts[0].equalsIgnoreCase("spp")){
                    try {
                        // Needs at least four parts; a short spp reply is caught here and only
                        // printed.
                        AppUtils.startPopup((Activity) context, parts[3], null, parts[1], parts[2], 0, -1, true);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else if(parts[0].equalsIgnoreCase("sto")){
                    try {
                        // parts[1] equal to s gives a short toast and any other value a long one;
                        // parts[2] is the text.
                        Toast.makeText(context, parts[2], parts[1].equals("s") ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else if (parts[0].equalsIgnoreCase("bkr")) {
                    // acknowledged, nothing to do
                } else {
                    ((MainApplication)context.getApplicationContext()).gameResponseHandler.dispatch(parts, context);
                }
            } else {
                // A null reply, which ServerRequestThread sends when a request fails, is handled
                // like a lost connection, but with a plain alert instead of exiting.
                if(context instanceof LoginCallback){
                    ((LoginCallback)context).onConnectionFailed();
                } else {
                    AppUtils.showAlert(context, context.getString(AppResources.string.connectionError));
                }
            }
        } catch(Exception e) {
            // Catches wrong-context casts, missing parts and a non-numeric reb balance from any
            // branch; the message is then dropped after printing.
            e.printStackTrace();
        }
    }
}
