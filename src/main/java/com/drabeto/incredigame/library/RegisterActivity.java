/*
 * Collects a sign-up form (email, first and last name, birth date, gender) and checks the fields
 * in that order, stopping at the first failure with an alert that names the field; email and name
 * failures are also logged as analytics events. Once every check passes, each value goes through
 * AppUtils.encrypt and is posted to NormalReg.action together with the app version, the device id
 * and an Amazon flag. The birth date comes from a DatePickerDialog whose listener stores day,
 * month and year in fields and writes them to a label, and the submit check reads that label
 * rather than the fields. The result code is set to 88889 on creation and to 88888 on back press;
 * WelcomeActivity finishes itself on 88889.
 */
package com.drabeto.incredigame.library;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends BaseActivity {

	private Button dateButton;
	private TextView dateText;

	/**
	 * The month is 0-based, as the DatePicker reports it. The picker's default is stored here when
	 * it first opens, so a date counts as chosen only once the label shows it.
	 */
	private int day;
	private int month;
	private int year;

	/**
	 * Runs when the user confirms a date; the month is stored 0-based as received, and 1 is added
	 * only for the label and the request.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			RegisterActivity.this.year = year;
			RegisterActivity.this.month = monthOfYear;
			RegisterActivity.this.day = dayOfMonth;
			updateDateText();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppResources.LayoutResources.register);
		app.trackPageView("Register");

		// Any close other than a back press reports 88889, which WelcomeActivity treats as a
		// successful registration.
		setResult(88889);

		dateText = (TextView)findViewById(AppResources.ViewIds.dateText);
		dateButton = (Button) findViewById(AppResources.ViewIds.dateButton);
		dateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Id 0 is the only id onCreateDialog handles; the managed-dialog API builds that
				// dialog once and reuses it when it is opened again.
				showDialog(0);
			}
		});

		Button okButton = (Button) findViewById(AppResources.ViewIds.submitButton);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged on every submit attempt before validation, so the count includes attempts
				// that get rejected.
				app.trackEvent("Register", "Submit", "Checking", 1);
				
				//Check email
				EditText emailField = (EditText)findViewById(AppResources.ViewIds.emailField);
				// Trimmed, so surrounding spaces neither count as content nor reach the server.
				String email = emailField.getText().toString().trim();
				if(AppUtils.isBlank(email)){
					app.trackEvent("Register", "Email", "Empty", 1);
					AppUtils.showAlert(RegisterActivity.this, String.format(
							getResources().getString(AppResources.StringResources.fieldEmptyFormat), getString(AppResources.StringResources.emailLabel)
							));
					return;
				}
				if(!AppUtils.isValidEmail(email)){
					app.trackEvent("Register", "Email", "Invalid: " + email, 1);
					AppUtils.showAlert(RegisterActivity.this, String.format(
							getResources().getString(AppResources.StringResources.fieldInvalidFormat), getString(AppResources.StringResources.emailLabel)
							));
					return;
				}
				
				//Check name
				EditText firstNameField = (EditText)findViewById(AppResources.ViewIds.firstNameField);
				// Unlike the email, the names are checked and sent exactly as typed, without
				// trimming.
				String firstNameStr = firstNameField.getText().toString();
				if(AppUtils.isBlank(firstNameStr)){
					app.trackEvent("Register", "First name", "Empty", 1);
					AppUtils.showAlert(RegisterActivity.this, String.format(
							getResources().getString(AppResources.StringResources.fieldEmptyFormat), getString(AppResources.StringResources.firstNameLabel)
							));
					return;
				}
				// A name under 2 characters is rejected; the same 2 fills the format's second
				// argument, so the message states the minimum.
				if(AppUtils.isLengthBelow(firstNameStr, 2)){
					app.trackEvent("Register", "First name", "Short", 1);
					AppUtils.showAlert(RegisterActivity.this, String.format(
							getResources().getString(AppResources.StringResources.fieldTooShortFormat), getString(AppResources.StringResources.firstNameLabel), 2
							));
					return;
				}
				
				EditText lastNameField = (EditText)findViewById(AppResources.ViewIds.lastNameField);
				String lastNameStr = lastNameField.getText().toString();
				if(AppUtils.isBlank(lastNameStr)){
					app.trackEvent("Register", "Last name", "Empty", 1);
					AppUtils.showAlert(RegisterActivity.this, String.format(
							getResources().getString(AppResources.StringResources.fieldEmptyFormat), getString(AppResources.StringResources.lastNameLabel)
							));
					return;
				}
				if(AppUtils.isLengthBelow(lastNameStr, 2)){
					app.trackEvent("Register", "Last name", "Short", 1);
					AppUtils.showAlert(RegisterActivity.this, String.format(
							getResources().getString(AppResources.StringResources.fieldTooShortFormat), getString(AppResources.StringResources.lastNameLabel), 2
							));
					return;
				}
				
				//Check date
				if(dateText.getText().length() == 0){
					AppUtils.showAlert(RegisterActivity.this, String.format(
							getResources().getString(AppResources.StringResources.fieldEmptyFormat), getString(AppResources.StringResources.birthDateLabel)
							));
					return;
				}
				
				// Neither radio button is checked by this code, so the check below stops
				// submission until the user picks one.
				RadioButton maleButton = (RadioButton)findViewById(AppResources.ViewIds.maleRadio);
				RadioButton femaleButton = (RadioButton)findViewById(AppResources.ViewIds.femaleRadio);
				
				//Check gender
				if(!maleButton.isChecked() && !femaleButton.isChecked()){
					AppUtils.showAlert(RegisterActivity.this, String.format(
							getResources().getString(AppResources.StringResources.genderMissing)
							));
					return;
				}
				
				
				//Submit
				List<NameValuePair> formParams = new ArrayList<NameValuePair>(8);
				formParams.add(new BasicNameValuePair("cv", AppUtils.encrypt(AppUtils.getAppVersion(RegisterActivity.this))));
				formParams.add(new BasicNameValuePair("se", AppUtils.encrypt(AppUtils.getDeviceId(RegisterActivity.this))));
				
				formParams.add(new BasicNameValuePair("fna", AppUtils.encrypt(firstNameStr)));
				formParams.add(new BasicNameValuePair("lna", AppUtils.encrypt(lastNameStr)));
				// Only two values are possible, because the check above ensures one of the buttons
				// is checked.
				formParams.add(new BasicNameValuePair("gen", AppUtils.encrypt(maleButton.isChecked() ? "male" : "female")));
				formParams.add(new BasicNameValuePair("ema", AppUtils.encrypt(email)));
				// Sent as month/day/year with the month counted from 1, as the label shows it. For
				// example, 15 June 1985 is sent as "6/15/1985".
				formParams.add(new BasicNameValuePair("bda", AppUtils.encrypt((month + 1) + "/" + day + "/" + year)));
				
				//Amazon flag
				formParams.add(new BasicNameValuePair("arf", AppUtils.encrypt(app.IS_AMAZON_VERSION ? "amazon-p" : ".")));
				
				// The list holds eight parameters (cv, se, fna, lna, gen, ema, bda, arf), which
				// matches the initial capacity of 8.
				AppUtils.sendRequestAsync(RegisterActivity.this, "NormalReg.action", formParams, true);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			// Default date when none was picked yet
			if(day == 0 && month == 0 && year == 0){
				// Fields that are all 0 mean no date has been picked yet. Month 5 is June, because
				// the picker counts months from 0, so the picker opens on 15 June 1985.
				day = 15;
				month = 5;
				year = 1985;
			}
			
			// Because showDialog reuses the dialog it built, this runs at most once per activity
			// instance, and later openings keep the date the picker last held.
			dialog = new DatePickerDialog(this, dateSetListener, year, month,
					day);
			break;
		}
		return dialog;
	}

	private void updateDateText() {
		// Written as month-day-year followed by a space, e.g. "6-15-1985 "; the submit check only
		// tests that this text is not empty.
		dateText.setText(new StringBuilder()
			// Month is 0 based so add 1
			.append(month + 1).append("-")
			.append(day).append("-")
			.append(year).append(" "));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onBackPressed() {
		
		// Replaces the 88889 set in onCreate, so WelcomeActivity does not take backing out as a
		// registration.
		setResult(88888);
		finish();
	}

}
