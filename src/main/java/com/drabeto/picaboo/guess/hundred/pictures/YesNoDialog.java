/*
 * Builds a title-less dialog from the yes_no_dialog layout and wires its two buttons in the
 * constructor. The setters replace the texts by resource id, and hideNegativeButton leaves only
 * the positive action.
 */
package com.drabeto.picaboo.guess.hundred.pictures;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * A question with a positive and a negative button. The negative button closes the dialog; the
 * positive one calls positiveListener and closes it only when dismissOnPositive is set.
 */
public class YesNoDialog extends Dialog {
	public PositiveListener positiveListener;
	public boolean dismissOnPositive = false;

	public YesNoDialog(Context context) {
		super(context);
		// The window feature must be requested before setContentView; Android rejects it
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yes_no_dialog);
		findViewById(R.id.positive_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (positiveListener != null) {
					positiveListener.onPositiveClick(YesNoDialog.this);
				}
				// dismissOnPositive is false by default, so the dialog then stays open until the
				// listener, or some other code, dismisses it.
				if (dismissOnPositive) {
					dismiss();
				}
			}
		});
		findViewById(R.id.negative_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setQuestion(int resId) {
		((TextView) findViewById(R.id.question_tv)).setText(resId);
	}

	public void setPositiveText(int resId) {
		((Button) findViewById(R.id.positive_btn)).setText(resId);
	}

	public void setNegativeText(int resId) {
		((Button) findViewById(R.id.negative_btn)).setText(resId);
	}

	/**
	 * The button is gone rather than invisible, so the layout closes the space it took.
	 */
	public void hideNegativeButton() {
		findViewById(R.id.negative_btn).setVisibility(View.GONE);
	}
}
