/*
 * Coin store screen. On creation it gets a product list from one of three sources. When the
 * ".nece" extra is present, it uses a response already stored in app.responseSplitHelper. When
 * online without extras, it sends an asynchronous MoreCoinsListAction request. Otherwise it splits
 * the offline string resource on ",,,". setProducts parses the list, and buildView renders one buy
 * row per product plus an optional extra product taken from application fields. Purchases go to
 * PurchasingManager or to app.launchPurchaseFlow, depending on IS_AMAZON_VERSION, and
 * notifyPurchaseComplete reports a finished purchase to the server. Every resume after the first
 * requests a balance refresh.
 */
package com.drabeto.incredigame.library;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MoreCoinsActivity extends BaseFacebookConnectActivity implements TextSource {
	
	private boolean ready = true;
	private PurchaseObserver purchaseObserver;
	/**
	 * Makes onResume skip the balance refresh on the resume that follows onCreate. Every later
	 * resume sends a RefreshBalance request.
	 */
	private boolean firstResume = true;
	private Product[] products;
	/**
	 * Exposed through the TextSource getText and setText methods, and null until setText is
	 * called.
	 */
	public String facebookUserId;
	private ImageView facebookButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (app.forceLandscapeInMultiplayerScreens) {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		app.trackPageView("MoreCoins");

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		
		if (extras != null) {
			Object messageParameter = extras.get(getApplicationContext().getPackageName() + ".nece");
			if (messageParameter != null) {
				// The response stored in the application object is parsed for products first.
				// Indexes 1 and 2 are then passed to the popup, and the slot is set back to null.
				String[] response = app.responseSplitHelper;
				setProducts(response, true);				
				
				AppUtils.startPopup(this, getString(AppResources.StringResources.moreCoinsPopupTitle), null, response[1], response[2], AppResources.DialogResources.popupIcon, -1, true);
				app.responseSplitHelper = null;
			}
		}
		else {
			if (app.isAppConnected) {
				AppUtils.sendRequestAsync(this, "MoreCoinsListAction.action", null, true);
			}
			else {
				String[] splitted = getString(AppResources.StringResources.offlineProducts).split(",,,");
				setProducts(splitted, false);
			}
		}
	}
	
	/**
	 * Reads the count at index 1 for offline data, or at index 3 for server data, whose first
	 * three fields come before it. That many product strings follow, and each is split on "___"
	 * into the four Product arguments. Example: server data ["x","a","b","2","p1","p2"] reads
	 * count 2 at index 3 and products at indexes 4 and 5. A count that is not a number throws
	 * NumberFormatException.
	 */
	public void setProducts(String[] response, boolean calledFromServer) {
		int i = 1;
		if (calledFromServer) {i+=2;}
		
		int count = Integer.parseInt(response[i]);
		products = new Product[count];
		i++;
		for (int j = 0; j < count; j++) {
			String productString = response[i];
			String[] splitted = productString.split("___");
			products[j] = new Product(splitted[0], splitted[1], splitted[2], splitted[3]);
			i++;
		}
		
		buildView();
	}
	
	private void buildView() {
		// setContentView replaces the whole layout, so each call rebuilds the store from the
		// current products array.
		setContentView(AppResources.LayoutResources.moreCoins);

		Button tapjoyButton = (Button) findViewById(AppResources.ViewIds.tapjoyButton);
		// The offers button is hidden when IS_AMAZON_VERSION is set. Otherwise a click logs an
		// event and calls AppUtils.showOffers.
		if (app.IS_AMAZON_VERSION) {
			tapjoyButton.setVisibility(View.GONE);
		} 
		else {
			tapjoyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					app.trackEvent("MoreCoins", "TapjoyClicked", "TapjoyClicked", 1);
					AppUtils.showOffers(MoreCoinsActivity.this);					
				}
			});
		}
		
		facebookButton = (ImageView) findViewById(AppResources.ViewIds.facebookConnectButton);
		// userType 2 or 3 hides the connect button. applyFacebookConnectResult sets 3, so the button
		// stays hidden after a connect.
		if (app.showFbConnectInMoreCoins && app.userType != 2 && app.userType != 3) {
			facebookButton.setVisibility(View.VISIBLE);
			facebookButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					app.trackEvent("FacebookConnect", "FacebookConnect" + app.userType, "FacebookConnect" + app.userType, 1);
					startFacebookConnect(true);
				}
			});
		}
		else {
			facebookButton.setVisibility(View.GONE);	
		}
		
		ViewGroup childGroup = (ViewGroup) findViewById (AppResources.ViewIds.productsContainer);
		
		// A 2-pixel grey divider goes before every product row except the first. The extra product
		// row below always adds its own divider first.
		for (int i = 0; i < products.length; i ++) {
	        if (i > 0){
	            View v = new View(this);
	            v.setBackgroundColor(0xFFAAAAAA);
	            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2));
	            childGroup.addView(v);
	        }
			View buyItem = LayoutInflater.from(getBaseContext()).inflate(AppResources.LayoutResources.buyItem, null);
			TextView priceTextView = (TextView) buyItem.findViewById(AppResources.ViewIds.priceText);
			TextView itemNameTextView = (TextView) buyItem.findViewById(AppResources.ViewIds.itemNameText);
			Button buyButton = (Button) buyItem.findViewById(AppResources.ViewIds.buyButton);
			// When oldPrice differs from price, both are shown with only the old price struck
			// through. Example: oldPrice "1.99" and price "0.99" give "1.99 0.99", with the first
			// four characters struck.
			if (!products[i].oldPrice.equals(products[i].price)) {
			    SpannableString priceString = new SpannableString(products[i].oldPrice + " " + products[i].price);
			    priceString.setSpan(new StrikethroughSpan(), 0, products[i].oldPrice.length(), 0);
			    priceTextView.setText(priceString);
			}
			else {
			    priceTextView.setText(products[i].price);
			}
			itemNameTextView.setText(products[i].name);
			childGroup.addView(buyItem);
			
			// Copied into a final local so that the anonymous listener, which may only capture
			// final locals, keeps this product's sku.
			final String sku = products[i].sku;
			buyButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startPurchase(sku);
				}
			});	
		}
		
		if (app.extraInAppProductSKU != null){
			
		    View v = new View(this);
            v.setBackgroundColor(0xFFAAAAAA);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2));
            childGroup.addView(v);
	
            View buyItem = LayoutInflater.from(getBaseContext()).inflate(AppResources.LayoutResources.buyItem, null);
	        TextView priceTextView = (TextView) buyItem.findViewById(AppResources.ViewIds.priceText);
	        TextView itemNameTextView = (TextView) buyItem.findViewById(AppResources.ViewIds.itemNameText);
	        Button buyButton = (Button) buyItem.findViewById(AppResources.ViewIds.buyButton);
	        priceTextView.setText(app.extraInAppProductPrice);
	        itemNameTextView.setText(app.extraInAppProductDescription);
	
	        buyButton.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		// The field is read at click time, so a change to app.extraInAppProductSKU
	        		// after the view is built is picked up.
	        		startPurchase(app.extraInAppProductSKU);
	        	}
	        });	
		
	        childGroup.addView(buyItem);
	    }
	}
	
	/**
	 * Amazon purchases are requested directly from PurchasingManager, whose results come back
	 * through the observer registered in onStart. Other purchases call app.launchPurchaseFlow with
	 * request code 88916.
	 */
	protected void startPurchase(String sku) {
		app.trackEvent("MoreCoins", "PurchaseClicked " + sku, "PurchaseClicked " + sku, 1);
		if (app.IS_AMAZON_VERSION) {
				app.trackEvent("Billing", "AmazonClick", sku, 1);
			 	PurchasingManager.initiatePurchaseRequest(sku);
		}
		else {
			app.launchPurchaseFlow(this, sku, 88916);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Static, and given the activity and application explicitly, so it needs no MoreCoinsActivity
	 * instance. It always sets result code 9991113 and logs the event. Only when connected does it
	 * send the encrypted device id, sku and order id to BoughtPoints.
	 */
	public static void notifyPurchaseComplete(final Activity activity, final MainApplication app, final String sku, final String orderId) {
		activity.setResult(9991113);
		app.trackEvent("MoreCoins", "PurchaseComplete " + sku, "PurchaseComplete " + sku, 1);
		if (app.isAppConnected) {
			// Posts to the UI thread so the request is always started there, whatever thread calls
			// this method.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					List<NameValuePair> list = new ArrayList<NameValuePair>(3);
					list.add(new BasicNameValuePair("se", AppUtils.encrypt(AppUtils.getDeviceId(activity))));
					list.add(new BasicNameValuePair("pid", AppUtils.encrypt(sku)));
					list.add(new BasicNameValuePair("oid", AppUtils.encrypt(orderId)));
					AppUtils.sendRequestAsync(activity, "BoughtPoints.action", list, true);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Hides the connect button at once and reads the new balance from index 1. A value that is not
	 * a number throws NumberFormatException. Indexes 2 and 3 are passed to the popup.
	 */
	public void applyFacebookConnectResult(String[] response) {
		facebookButton.setVisibility(View.GONE);
		app.userType = 3;
		app.balance = Integer.parseInt(response[1]);
		AppUtils.startPopup(this, getString(AppResources.StringResources.facebookConnectedTitle), null, 
				response[2], response[3], AppResources.DialogResources.popupIcon, -1, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// On Amazon builds the user id is requested on every resume, and a failure is only
		// printed.
		if (app.IS_AMAZON_VERSION) {
			try {
				PurchasingManager.initiateGetUserIdRequest();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (firstResume) {
			firstResume = false;
		}
		else {
			List<NameValuePair> list = new ArrayList<NameValuePair>(2);
			list.add(new BasicNameValuePair("se", AppUtils.encrypt(AppUtils.getDeviceId(this))));
			list.add(new BasicNameValuePair("cv", AppUtils.encrypt(AppUtils.getAppVersion(this))));
			
			AppUtils.sendRequestAsync(this, "RefreshBalance.action", list, false);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// A new observer is created and registered on every start, bound to this activity.
		if (app.IS_AMAZON_VERSION) {
			purchaseObserver = new PurchaseObserver(this, this);
			PurchasingManager.registerObserver(purchaseObserver);
		}
	}

	@Override
	public String getText() {
		return facebookUserId;
	}

	@Override
	public void setText(String txt) {
		facebookUserId = txt;		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("_TESTING_", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// With no billing helper the result is dropped, and it is not passed to the superclass
		// either.
		if (app.mHelper == null) return;

		// Pass on the activity result to the helper for handling
		if (!app.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the helper, so pass it on
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d("_TESTING_", "onActivityResult handled by IABUtil.");
		}
	}
}
