// Stand-in for the Facebook SDK 3 web dialog: there is no Facebook page here. The feed dialog
// shows what would be posted and completes when it is closed.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(Context context, final Bundle params, final OnCompleteListener listener) {
		super(context);
		setTitle("Facebook");
		TextView text = new TextView(context);
		text.setText(params.getString("name") + "\n" + params.getString("description"));
		setContentView(text);
		// Any dismissal reports success with the request params; the SDK reports a cancel as
		// FacebookOperationCanceledException and success with the post's result values.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.onComplete(params, null);
				}
			}
		});
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle params;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params == null ? new Bundle() : params;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, params, listener);
		}
	}
}
