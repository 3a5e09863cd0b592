package com.drabeto.incredigame.library;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Screen with the chat drawer. Subclasses set a layout that includes the drawer before calling
 * super.onCreate, and poll the server with pollChat.
 */
public class ChatActivity extends BaseActivity {
	protected boolean closed, paused;
	protected SlidingDrawer drawer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawer = (SlidingDrawer) findViewById(ViewIds.chat_drawer);
		if (!app.hasChatInMultiplayer) {
			drawer.setVisibility(View.GONE);
		}
		findViewById(ViewIds.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText input = (EditText) findViewById(ViewIds.chat_text);
				String text = input.getText().toString();
				if (!AppUtils.isBlank(text)) {
					List<NameValuePair> params = commonParams();
					params.add(new BasicNameValuePair("msg", AppUtils.encrypt(StringEscapeUtils.escapeJava(text))));
					AppUtils.sendRequestAsync(ChatActivity.this, "SendChat.action", params, false);
					input.setText("");
				}
			}
		});
	}

	private List<NameValuePair> commonParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("cv", AppUtils.encrypt(AppUtils.getAppVersion(this))));
		params.add(new BasicNameValuePair("se", AppUtils.encrypt(AppUtils.getDeviceId(this))));
		return params;
	}

	/**
	 * Asks the server for what happened since timestamp; the answer comes back to the subclass.
	 */
	protected void pollChat(String action, long timestamp) {
		List<NameValuePair> params = commonParams();
		params.add(new BasicNameValuePair("ts", AppUtils.encrypt(String.valueOf(timestamp))));
		AppUtils.sendRequestAsync(this, action, params, false);
	}

	/**
	 * data[idx] is the message count, then one "name___text" entry per message: the chat so far,
	 * shown in place of the messages shown before. Returns the index after the messages.
	 */
	protected int displayMessages(String[] data, int idx) {
		int count = Integer.parseInt(data[idx++]);
		LinearLayout messages = (LinearLayout) findViewById(ViewIds.chat_messages);
		messages.removeAllViews();
		for (int i = 0; i < count; i++) {
			String[] message = StringEscapeUtils.unescapeJava(data[idx++]).split(MainApplication.RESPONSE_ELEMENTS_SEPARATOR, 2);
			TextView line = new TextView(this);
			line.setText(message[0] + ": " + message[1]);
			messages.addView(line);
		}
		if (count > 0) {
			final ScrollView scroll = (ScrollView) findViewById(ViewIds.chat_scroll);
			scroll.post(new Runnable() {
				public void run() {
					scroll.fullScroll(View.FOCUS_DOWN);
				}
			});
		}
		return idx;
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
	}
}
