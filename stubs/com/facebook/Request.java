// Stand-in for the Facebook SDK 3 Graph request: there is no Graph API here. A request made with
// an open session succeeds with a new object id; without one it fails. The me request answers
// the signed-in local user.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	private final Session session;
	private final Bundle parameters;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/**
	 * graphPath and method are dropped here, unlike the SDK's Request, which keeps them for
	 * getGraphPath and getHttpMethod.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
		this.session = session;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.callback = callback;
	}

	public static RequestAsyncTask executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		RequestAsyncTask task = new RequestAsyncTask(new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted(response.getError() == null ? localUser() : null, response);
			}
		}));
		task.execute();
		return task;
	}

	/**
	 * The image is ignored; the SDK's request puts it in the parameters as picture.
	 */
	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		return new Request(session, "me/photos", null, HttpMethod.POST, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	static GraphUser localUser() {
		try {
			return new GraphUser(new JSONObject().put("id", "100001").put("name", "Local Player")
					.put("first_name", "Local").put("last_name", "Player").put("username", "local.player")
					.put("birthday", "06/15/1985").put("gender", "female").put("email", "player@localhost"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	Response run() {
		if (session == null || !session.getState().isOpened()) {
			return new Response(null, new FacebookRequestError("No open session"));
		}
		try {
			return new Response(new GraphObject(new JSONObject().put("id", String.valueOf(System.nanoTime()))), null);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	void complete(Response response) {
		if (callback != null) {
			callback.onCompleted(response);
		}
	}
}
