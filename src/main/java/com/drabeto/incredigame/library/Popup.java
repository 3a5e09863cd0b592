/*
 * A dialog-style activity set up entirely from intent extras, each keyed by the package name plus
 * a suffix. The extras give the title, the message, up to two button labels, an optional icon, and
 * whether Back closes the popup. The primary button finishes with result 88893 and the secondary
 * with 88894. A caller that started it for a result reads that code in onActivityResult.
 */
package com.drabeto.incredigame.library;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Popup extends Activity {
	
	private Button primaryButton;
	private boolean cancellable = true;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // While the popup is shown, the volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppResources.LayoutResources.popup);
        
        // With no extras at all the reads below throw. Absent keys give null text, icon 0 and
        // cancellable false. A caller must therefore pass ".cancellable" as true for Back to close
        // the popup.
        Bundle bundle = getIntent().getExtras();
        String button1Text = bundle.getString(getApplicationContext().getPackageName() + ".b1t");
        String button2Text = bundle.getString(getApplicationContext().getPackageName() + ".b2t");
        String title = bundle.getString(getApplicationContext().getPackageName() + ".title");
        String text = bundle.getString(getApplicationContext().getPackageName() + ".text");
        int iconId = bundle.getInt(getApplicationContext().getPackageName() + ".drawable");
        cancellable = bundle.getBoolean(getApplicationContext().getPackageName() + ".cancellable");
        
        primaryButton = (Button)findViewById(AppResources.ViewIds.popupButton1);
        Button secondaryButton = (Button)findViewById(AppResources.ViewIds.popupButton2);
        ImageView imageView = (ImageView)findViewById(AppResources.ViewIds.popupImage);
        
        setButtonText(primaryButton, button1Text);
        setButtonText(secondaryButton, button2Text);
        
        TextView textViewTitle = (TextView)findViewById(AppResources.ViewIds.popupTitle);
        TextView textViewMessage = (TextView)findViewById(AppResources.ViewIds.popupMessage);

        textViewTitle.setText(title);
        textViewMessage.setText(text);
        
        primaryButton.setEnabled(true);

        // Icon id 0 hides the image view entirely.
        if (iconId != 0) { 
        	imageView.setBackgroundResource(iconId);
        	imageView.setVisibility(View.VISIBLE);
        }
        else {
        	imageView.setVisibility(View.GONE);
        }
        
        primaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(88893);
				finish();
			}
		});
        
        secondaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(88894);
				finish();
			}
		});
    }
    
    /**
     * A null or empty label hides the button, so passing only one label gives a single-button
     * popup.
     */
    private static void setButtonText(Button button, String buttonText) {
   	 	if (buttonText != null && !buttonText.equals("")) {
       	 button.setVisibility(View.VISIBLE);
       	 button.setText(buttonText);
   	 	}
   	 	else {
   	 		button.setVisibility(View.GONE);
   	 	}
    }
    
	@Override
    public void onBackPressed() {
		// super.onBackPressed is never called. When the popup is not cancellable, Back does
		// nothing and the buttons remain the way out.
		if (cancellable){
			this.finish();
		}	
    }
}
