/*
 * Sign-up form built on ProfileForm. signUp checks the fields in order and stops at the first that
 * fails, then builds a SignupModel and sends it. When the server accepts it, sent stores the phone
 * for VarifyAccountWithCode, registers SmsReceiver and shows the reply; the reply's OK button
 * opens the code screen. The receiver stays registered until onPause.
 */
package com.velnodex.b4umobile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsMessage;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;
import com.velnodex.b4umobile.LocalPreferences;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.models.CountriesObj;
import com.velnodex.b4umobile.models.SignupModel;

/**
 * Sign-up form. Sends the new account (with a picture when one was picked) and then opens the
 * code screen. A registration PIN SMS that arrives meanwhile is handed to VarifyAccountWithCode.
 */
public class Signup extends ProfileForm {
    EditText et_name, et_email, country_code, et_phone, et_pass, et_pass_re;
    ImageView img_profile;
    String phoneNO = "";
    String body;
    /**
     * The text a registration SMS must contain for its last four characters to be taken as the
     * PIN.
     */
    String checkString = "Your 101 Campaigns App registration PIN Code is ";
    /**
     * Tracks the registration so that onPause unregisters only a receiver that was registered, and
     * only once.
     */
    private boolean isReceiverRegistered = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears a PIN left from an earlier signup, so the code screen only submits one caught now.
        VarifyAccountWithCode.verificationCodeFromSignup = null;
        View view = inflater.inflate(R.layout.signup, container, false);

        img_profile = (ImageView) view.findViewById(R.id.img_profile);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_email = (EditText) view.findViewById(R.id.et_email);
        country_code = (EditText) view.findViewById(R.id.country_code);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_pass = (EditText) view.findViewById(R.id.et_pass);
        et_pass_re = (EditText) view.findViewById(R.id.et_pass_re);
        // Besides the shared views, the terms link and the sign-up button also go to onClick.
        bindForm(view, R.id.tv_terms, R.id.btn_signup);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_terms) {
            loadFragment(new TermsAndConditions());
        } else if (v.getId() == R.id.btn_signup) {
            signUp();
        } else {
            super.onClick(v);
        }
    }

    private void signUp() {
        // An empty country list is treated as a network problem, and the form is not sent.
        if (countriesObjList.size() == 0) {
            serverUtilities.showInternetServicesErrorPopup();
        } else if (et_phone.getText().toString().isEmpty()) {
            et_phone.setError(getResources().getString(R.string.sign_up_error_phone_no));
        } else if (et_pass.getText().length() < 8) {
            et_pass.setError(getResources().getString(R.string.sign_up_error_password_length));
        } else if (!et_pass.getText().toString().equals(et_pass_re.getText().toString())) {
            et_pass_re.setError(getResources().getString(R.string.sign_up_error_password_non_match));
        } else {
            // The phone is the dial code followed by the typed digits, as in ForgotPass1.
            phoneNO = country_code.getText().toString() + et_phone.getText().toString();
            SignupModel model = new SignupModel();
            model.setName(et_name.getText().toString());
            model.setEmail(et_email.getText().toString());
            model.setCountry(countryId);
            model.setPhoneNo(phoneNO);
            model.setPassword(et_pass.getText().toString());
            model.setDob(tv_dob.getText().toString());
            model.setGender(gender());
            model.setNationality(nationalityId);
            model.setDeviceOS("Android");
            model.setDeviceID(new LocalPreferences(getActivity()).getRegistrationID());
            if (imageFile == null) {
                serverUtilities.signUP(model);
            } else {
                serverUtilities.signUP(model, imageFile, "image");
            }
        }
    }

    // The first country is the default country and nationality; the dial code goes before the phone.
    @Override
    void countriesLoaded() {
        // Only an empty countryId is filled, so a country picked earlier and kept across a rebuilt
        // view is not reset to the first one.
        if (countryId.isEmpty()) {
            countryId = nationalityId = "" + countriesObjList.get(0).getCountryId();
        }
        // super then calls the overridden setCountry, which also fills in the dial code.
        super.countriesLoaded();
    }

    @Override
    void setCountry(CountriesObj country) {
        super.setCountry(country);
        // Each country pick, whether by tap or by default, replaces any dial code typed before.
        country_code.setText("" + country.getCountryCode());
    }

    private void loadFragment(Fragment fragment) {
        // The page replaces this form in big_container, and back returns to it.
        getFragmentManager().beginTransaction().addToBackStack("").replace(R.id.big_container, fragment).commit();
    }

    @Override
    void showPicture(Bitmap picture) {
        img_profile.setImageBitmap(picture);
    }

    @Override
    void sent(JsonNode responseJson) {
        // Listens for the PIN SMS while the message shows; the code screen submits what it catches.
        VarifyAccountWithCode.phoneNumber = phoneNO;
        // The receiver is registered only after the server accepted the account, so an SMS that
        // arrives earlier is not caught.
        getActivity().registerReceiver(SmsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        isReceiverRegistered = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.allert_text_success));
        builder.setMessage(responseJson.get("message").asText());
        builder.setPositiveButton(getResources().getString(R.string.allert_text_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opening the code screen pauses this fragment, and onPause then unregisters the
                // receiver.
                loadFragment(new VarifyAccountWithCode());
            }
        });
        builder.show();
    }

    // Takes the 4-digit PIN off the end of the registration SMS for VarifyAccountWithCode
    private final BroadcastReceiver SmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null)
                return;
            // only the body of the last part is checked, as in ForgotPass1
            for (Object pdu : (Object[]) bundle.get("pdus")) {
                body = SmsMessage.createFromPdu((byte[]) pdu).getMessageBody();
            }
            if (body.contains(checkString)) {
                // The PIN is taken as the last four characters of the body, so the SMS must end
                // with it.
                VarifyAccountWithCode.verificationCodeFromSignup = body.substring(body.length() - 4);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws, hence the flag.
        if (isReceiverRegistered) {
            getActivity().unregisterReceiver(SmsReceiver);
            isReceiverRegistered = false;
        }
    }
}
