/*
 * Contact dialog that fetches support contact details from the server when created and lets the
 * user open an email chooser addressed to the fetched email. onCreate starts the request through
 * ServerUtilities with this dialog as listener, and OnRequestSuccess fills the fields that
 * contactUS later reads, so they stay empty until that callback arrives.
 */
package com.velnodex.b4umobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.JsonNode;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;

public class ContactUsDialog extends Dialog implements
ServerUtilities.APIRequestListener {

	/**
	 * Host activity, used to build ServerUtilities, start the chooser and show the toast.
	 */
	Activity mContext;
	ServerUtilities serverUtilities;
	private String serverEmail = "";
	private String phoneNo = "";
	private String mailBody = "";
	private String serverEmailAdress = "";

	public ContactUsDialog(Activity context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_us_dialog);

		findViewById(R.id.from_gallery).setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				contactUS();

			}
		});
		serverUtilities = new ServerUtilities(mContext, this);
		serverUtilities.getContactInfo();
	}

	protected void contactUS() {
		Log.i("Send email", "");

		// If tapped before the contact info arrives, serverEmail is still "" and the intent is
		// addressed to a single empty recipient.
		String[] TO = {serverEmail};
		String[] CC = {""};
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setData(Uri.parse("message/rfc822"));
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
		emailIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, phoneNo);

		emailIntent.putExtra(Intent.EXTRA_CC, CC);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");

		// When no app can handle the chooser's intent, the toast is shown instead of the exception
		// propagating.
		try {
			mContext.startActivity(Intent.createChooser(emailIntent,
					"Send mail..."));

		} catch (ActivityNotFoundException ex) {
			Toast.makeText(mContext, "There is no email client installed.",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void OnRequestSuccess(ServerUtilities.APIRequestType requestType, JsonNode response) {
		// A missing node among result, email, phone or tellafriend makes get return null and the
		// next call throw; fields assigned before that point keep their new values.
		try {
			response.toString();
			serverEmail=response.get("result").get("email").asText();
			phoneNo=response.get("result").get("phone").asText();
			mailBody=response.get("result").get("tellafriend").asText();
			serverEmailAdress = serverEmail;

		} catch (NullPointerException e) {
			e.printStackTrace();
		}


	}


	@Override
	public void OnRequestError(ServerUtilities.APIRequestType requestType,
			VolleyError error) {

	}

	@Override
	public void OnLoginExpired() {

	}

}
