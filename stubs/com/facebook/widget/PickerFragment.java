// Stand-in for the Facebook SDK 3 picker: a list of check boxes and a Done button.
package com.facebook.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.facebook.FacebookException;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;

public abstract class PickerFragment<T extends GraphObject> extends Fragment {
	private OnErrorListener onErrorListener;
	private OnDoneButtonClickedListener onDoneButtonClickedListener;
	private final List<T> items = new ArrayList<T>();
	private final List<CheckBox> boxes = new ArrayList<CheckBox>();
	private LinearLayout list;

	public interface OnErrorListener {
		void onError(PickerFragment<?> fragment, FacebookException error);
	}

	public interface OnDoneButtonClickedListener {
		void onDoneButtonClicked(PickerFragment<?> fragment);
	}

	/**
	 * Ignores args here; the SDK's picker reads its settings, such as multi-select, from them.
	 */
	PickerFragment(Bundle args) {
	}

	abstract List<T> fetch();

	abstract String label(T item);

	/**
	 * Builds plain views in code, where the SDK inflates a list layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		Button done = new Button(getActivity());
		done.setText("Done");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDoneButtonClickedListener != null) {
					onDoneButtonClickedListener.onDoneButtonClicked(PickerFragment.this);
				}
			}
		});
		root.addView(list);
		root.addView(done);
		return root;
	}

	/**
	 * Fills the list synchronously on the calling thread, where the SDK loads data asynchronously
	 * through Graph requests.
	 */
	public void loadData(boolean forceReload) {
		if (list == null) {
			if (onErrorListener != null) {
				onErrorListener.onError(this, new FacebookException("Picker not shown"));
			}
			return;
		}
		list.removeAllViews();
		items.clear();
		boxes.clear();
		for (T item : fetch()) {
			CheckBox box = new CheckBox(getActivity());
			box.setText(label(item));
			list.addView(box);
			items.add(item);
			boxes.add(box);
		}
	}

	List<T> selected() {
		List<T> result = new ArrayList<T>();
		for (int i = 0; i < items.size(); i++) {
			if (boxes.get(i).isChecked()) {
				result.add(items.get(i));
			}
		}
		return result;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setOnDoneButtonClickedListener(OnDoneButtonClickedListener listener) {
		onDoneButtonClickedListener = listener;
	}
}
