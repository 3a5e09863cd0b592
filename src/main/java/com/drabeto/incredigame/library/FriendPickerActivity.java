/*
 * Shows a friend picker fragment and stores the chosen friends on the application object. On first
 * creation the fragment is built from the intent extras and added to the layout. After a
 * re-creation, the instance the fragment manager restored is looked up by the same container id
 * instead, so only one fragment exists either way. The done listener copies the selection into
 * MainApplication, logs the count and closes with RESULT_OK. Picker errors and load failures go to
 * reportError.
 */
package com.drabeto.incredigame.library;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.facebook.FacebookException;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;

public class FriendPickerActivity extends FragmentActivity implements AppResources {
	FriendPickerFragment pickerFragment;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	
	    
	    setContentView(LayoutResources.friend_picker);
	    FragmentManager fm = getSupportFragmentManager();
        

        if (savedInstanceState == null) {
            // Add the fragment on initial activity setup
        	Bundle bundle = this.getIntent().getExtras();
            // getExtras returns null when the intent carries no extras, and that null is handed to
            // the fragment constructor unchanged.
            pickerFragment = new FriendPickerFragment(bundle);
            fm.beginTransaction()
            .add(ViewIds.friend_picker_fragment, pickerFragment)
            .commit();
        } else {
            // Or re-create the fragment
            pickerFragment = (FriendPickerFragment) fm.findFragmentById(ViewIds.friend_picker_fragment);
        }
        pickerFragment.setOnErrorListener(new PickerFragment.OnErrorListener() {
            @Override
            public void onError(PickerFragment<?> fragment, FacebookException error) {
                FriendPickerActivity.this.reportError(error);
            }
        });
        pickerFragment.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
            @Override
            public void onDoneButtonClicked(PickerFragment<?> fragment) {
                MainApplication app = (MainApplication)FriendPickerActivity.this.getApplication();
                // The field is overwritten even when the selection is null. The event is logged
                // only for a non-null selection, but the activity finishes with RESULT_OK in both
                // cases.
                app.selectedFacebookUsers = pickerFragment.getSelection();
                if (app.selectedFacebookUsers != null){
                	app.trackEvent("FriendPicker", "Invited " + app.selectedFacebookUsers.size(), "Invited " + app.selectedFacebookUsers.size(), 1L);
                }
                FriendPickerActivity.this.setResult(RESULT_OK, null);
                FriendPickerActivity.this.finish();
            }
        });   
	 }
	 private void reportError(Exception e) {
	 }
	 
	 @Override
	 protected void onStart() {
	     super.onStart();
	     try {
	         // Each start asks the fragment to load its data again. Any exception goes to
	         // reportError, so it does not escape onStart.
	         pickerFragment.loadData(false);
	     } catch (Exception ex) {
	         reportError(ex);
	     }
	 }

}
