package com.drabeto.picaboo.guess.hundred.pictures;

import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.widget.ShareActionProvider;

/**
 * Share action whose chosen intent is filled by shareSource before it is started.
 */
public class ShareTargetProvider extends ShareActionProvider {
	public ShareBitmapSource shareSource;

	public ShareTargetProvider(final Context context) {
		super(context);
		setOnShareTargetSelectedListener(new OnShareTargetSelectedListener() {
			@Override
			public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
				if (shareSource == null || !shareSource.canShareIntent(intent)) {
					return false;
				}
				// Handled here, so the provider does not start its own unfilled copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				context.startActivity(intent);
				return true;
			}
		});
	}
}
