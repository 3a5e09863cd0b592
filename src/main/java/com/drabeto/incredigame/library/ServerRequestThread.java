/*
 * Sends one form-encoded POST to the game server on a background thread and hands the reply text,
 * or null on failure, to a Handler. run checks connectivity and builds a fresh client with
 * 40-second connect and read timeouts. It attaches the stored session cookie, sends params, and
 * decodes and parses the reply through AppUtils. Missing network is reported as a nic-tagged
 * string, which ServerResponseHandler turns into an alert.
 */
package com.drabeto.incredigame.library;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ServerRequestThread extends Thread
{
    private String path;
    private Handler handler;
    private Context context;
    private List<NameValuePair> params;
    private boolean matchSession;

    /**
     * matchSession arrives as a Boolean and is unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public ServerRequestThread(List<NameValuePair> params, String path, Handler handler, Boolean matchSession, Context context)
    {
        this.params = params;
        this.path = path;
        this.handler = handler;
        this.matchSession = matchSession;
        this.context = context;
    }

    public void run()
    {
        if(AppUtils.isNetworkAvailable(context))
        {
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 40000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(
                    new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(
                    new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // Each request gets its own connection manager; the finally block shuts it down on
            // success, failure and the early return alike.
            ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);

            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 40000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpConnectionParams.setTcpNoDelay(httpParameters, true);
            HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

            HttpClient httpClient = new DefaultHttpClient(cm, httpParameters);
            String hostAddress = AppConfig.serverUrl + path;
            HttpPost httpPost = new HttpPost(hostAddress);
            // The application must be a MainApplication; its session id, when present, is sent as
            // a JSESSIONID cookie.
            String sessionId = ((MainApplication)context.getApplicationContext()).getSessionId();
            if(sessionId != null) {
                httpPost.setHeader("cookie", "JSESSIONID="+sessionId);
            }
            try{
                if(params != null){
                    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                }
                HttpResponse response = httpClient.execute(httpPost);
                // Replies count as encrypted unless the first header named exactly Encr has the
                // value f; any other value, or no such header, keeps decryption on, and the loop
                // stops at that first match.
                boolean isCrypted = true;
                for(Header hdr : response.getAllHeaders()){
                    if(hdr.getName().equals("Encr")){
                        if(hdr.getValue().equals("f")){
                            isCrypted = false;
                        }
                        break;
                    }
                }

                String result = AppUtils.readResponseText(response, isCrypted);
                // A null text falls through to deliverResult(null) below, as any caught exception
                // does, so a failed request still reports to the handler.
                if(result != null){
                    result = AppUtils.parseResponseText(result, matchSession, context);
                    deliverResult(result);
                    return;
                }
            }
            catch(Exception e){
                e.printStackTrace();
                Log.d("SendServerRequestThread", "Error sending request " + e);
            }
            finally{
                cm.shutdown();
            }

            deliverResult(null);
        } else {
            // Uses the same ,,, separator the handler splits on, giving parts[0] nic and parts[1]
            // the connection-error text.
            deliverResult("nic,,," + context.getString(AppResources.string.connectionError));
        }
    }

    /**
     * Posting through the handler runs the result on the handler's thread rather than this one;
     * with no handler the result is dropped.
     */
    public void deliverResult(String result)
    {
        if(handler != null){
            Message msg = handler.obtainMessage();
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

}
