/*
 * Verifies an account with a PIN sent by SMS. The code can come from the signup flow, from the
 * user typing it, or from an incoming SMS caught while the screen is resumed, and each path ends
 * in verifyViaSMS with the code and a phone number. A countdown of about 301 seconds fills the
 * progress bar and keeps the resend button disabled until it finishes; submitting a code stops it
 * and resending restarts it. The static fields phoneNumber, isComeFromLogin and
 * verificationCodeFromSignup are read when the view is created and decide whether to verify at
 * once, start the countdown, or request a fresh SMS. A successful DEFAULT response shows a dialog
 * whose button opens the login screen.
 */
package com.velnodex.b4umobile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.JsonNode;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;

/**
 * ServerUtilities is given this fragment as its listener, so request results come back through the
 * three On* methods below.
 */
public class VarifyAccountWithCode extends Fragment implements
        ServerUtilities.APIRequestListener {
    EditText et_cnrm, et_phone;
    MyCountDownTimer myCountDownTimer;
    ProgressBar progressBar;
    public static Boolean isComeFromLogin = false;
    /**
     * Phone number used when the phone field is empty; being static, it outlives any one instance
     * of this fragment.
     */
    public static String phoneNumber = null;
    ImageView resend_sms;
    LinearLayout savechanges;
    public Boolean isProgressBarRuning = false;
    public String verificationCode = null;
    ServerUtilities serverUtilities;
    /**
     * Code handed over from signup; when non-empty at view creation it is filled in and verified
     * at once, and a successful DEFAULT response clears it.
     */
    public static String verificationCodeFromSignup = null;

    String body, sender;
    /**
     * An SMS body must contain this text before its last four characters are taken as the PIN.
     */
    String checkString = "Your 101 Campaigns App registration PIN Code is ";

    @Override
    public View onCreateView(android.view.LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.verify_account, container,
                false);

        et_cnrm = (EditText) layout.findViewById(R.id.et_cnrm);
        et_phone = (EditText) layout.findViewById(R.id.et_phone);
        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
        resend_sms = (ImageView) layout.findViewById(R.id.resend_sms_btn);
        resend_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The typed phone is used only when no number is set yet; once set, later edits to
                // the field are ignored for resending.
                if (phoneNumber == null) phoneNumber = et_phone.getText().toString();
                serverUtilities.resendVerificationSMS(phoneNumber);
                // 301000 ms with 1000 ms ticks gives roughly 300 ticks, and each tick adds one to
                // the progress bar.
                myCountDownTimer = new MyCountDownTimer(301 * 1000, 1000);
                resend_sms.setEnabled(false);
                myCountDownTimer.start();
            }
        });
        // consumes clicks on this view
        View clickBlocker = layout.findViewById(R.id.a);
        clickBlocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        savechanges = (LinearLayout) layout.findViewById(R.id.savechanges);

        // Resend stays disabled until the countdown finishes, unless a signup code or a submitted
        // code enables it below.
        resend_sms.setEnabled(false);
        serverUtilities = new ServerUtilities(getActivity(), this);

        if (verificationCodeFromSignup != null && !verificationCodeFromSignup.equals("")) {
            et_cnrm.setText(verificationCodeFromSignup);
            String phoneString = null;
            // The phone field wins over the static phoneNumber; if both are empty, null is sent as
            // the phone.
            if (et_phone.getText().toString() != null && !et_phone.getText().toString().equals("")) {
                phoneString = et_phone.getText().toString();
            } else if (phoneNumber != null) {
                phoneString = phoneNumber;
            }
            resend_sms.setEnabled(true);
            serverUtilities.verifyViaSMS(verificationCodeFromSignup, phoneString);

        } else {

            myCountDownTimer = new MyCountDownTimer(301 * 1000, 1000);
            myCountDownTimer.start();

        }
        savechanges.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (et_cnrm.getText().toString().isEmpty()) {
                    et_cnrm.setError(getResources().getString(
                            R.string.forgot_password_empty_verification_code));
                } else {
                    // Stopping the countdown and enabling resend lets the user ask for a new code
                    // if this attempt fails. A code handed over from signup started no countdown.
                    if (myCountDownTimer != null) myCountDownTimer.cancel();
                    progressBar.setProgress(0);
                    isProgressBarRuning = false;
                    resend_sms.setEnabled(true);
                    serverUtilities.verifyViaSMS(et_cnrm.getText()
                            .toString(), et_phone.getText().toString());
                }
            }
        });

        // Coming from login requests a fresh SMS right away and starts a new countdown with resend
        // disabled.
        if (isComeFromLogin) {
            serverUtilities.resendVerificationSMS(phoneNumber);
            myCountDownTimer = new MyCountDownTimer(301 * 1000, 1000);
            resend_sms.setEnabled(false);
            myCountDownTimer.start();
        }
        return layout;
    }


    // load another fragment
    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // Pushing onto the back stack lets Back return to this screen from the login screen.
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.replace(R.id.big_container, fragment).commit();
    }


    /**
     * Drives the progress bar and the two buttons by touching the enclosing fragment's views
     * directly.
     */
    public class MyCountDownTimer extends CountDownTimer {
        int progress = 0;

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * progress lives on each timer instance, so a newly created timer starts the bar from zero
         * again.
         */
        public void onTick(long millisUntilFinished) {
            isProgressBarRuning = true;
            progress++;
            progressBar.setProgress(progress);
        }

        /**
         * Re-enables resend and submit and clears the bar so the user can act again.
         */
        public void onFinish() {

            myCountDownTimer.cancel();
            progressBar.setProgress(0);
            resend_sms.setEnabled(true);
            savechanges.setEnabled(true);
            isProgressBarRuning = false;
        }
    }

    @Override
    public void OnRequestSuccess(
            ServerUtilities.APIRequestType apiRequestType, JsonNode jsonNode) {
        // Only the DEFAULT request type is handled; other successful responses have no effect
        // here.
        switch (apiRequestType) {

            case DEFAULT:
                verificationCodeFromSignup = null;
                jsonNode.toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(getResources().getString(R.string.allert_text_success));
                // The dialog text comes from the response's message field.
                builder.setMessage(jsonNode.get("message").asText());
                builder.setPositiveButton(getResources().getString(R.string.login_page_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        loadFragment(new LoginFragment());
                    }
                });
                builder.show();

                break;
        }

    }


    @Override
    public void OnRequestError(
            ServerUtilities.APIRequestType apiRequestType, VolleyError volleyError) {
        switch (apiRequestType) {

            // A failed resend is silent; any other failure shows the shared error popup.
            case RESEND_VERIFICATION_SMS:
                break;
            default:
                serverUtilities.showDefaultErrorPopup(volleyError.getMessage());
        }
    }
    @Override
    public void OnLoginExpired() {

    }

    /**
     * Reads incoming SMS while the fragment is resumed and auto-submits a matching PIN.
     */
    private final BroadcastReceiver Smsreceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {

                return;
            }

            // Each PDU is one part of a message; after the loop, body holds the text of the last
            // part, which the PIN check uses.
            Object[] pdusObj = (Object[]) bundle.get("pdus");


            for (int i = 0; i < pdusObj.length; i++) {
                SmsMessage currentMessage = SmsMessage
                        .createFromPdu((byte[]) pdusObj[i]);

                sender = currentMessage.getOriginatingAddress();


                body = currentMessage.getMessageBody().toString();
                String rebroadcastAction = "SmsMessage.intent.MAIN";

                // Each part is rebroadcast as "sender:body" under this action string, to this
                // app's package only.
                Intent broadCastIntent = new Intent(rebroadcastAction).setPackage(context.getPackageName());
                broadCastIntent.putExtra("get_msg", sender + ":" + body);
                context.sendBroadcast(broadCastIntent);
            }
            if (body.contains(checkString)) {
                int length = body.length();
                // the PIN is the last four characters of the message
                String pin = body.substring(length - 4, length);
                et_cnrm.setText(pin);

                String phoneString = null;
                if (!et_phone.getText().toString().equals("")) {
                    phoneString = et_phone.getText().toString();
                } else if (phoneNumber != null) {
                    phoneString = phoneNumber;
                }

                // Same reset as a manual submit: stop the countdown, clear the bar, allow resend.
                if (myCountDownTimer != null) myCountDownTimer.cancel();
                progressBar.setProgress(0);
                resend_sms.setEnabled(true);


                serverUtilities.verifyViaSMS(et_cnrm.getText()
                        .toString(), phoneString);
            }

        }
    };

    @Override
    public void onResume() {

        super.onResume();
        // Registering here and unregistering in onPause keeps the receiver active only while the
        // screen is in the foreground; the calls must stay paired, since unregistering a receiver
        // that is not registered throws.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        getActivity().registerReceiver(Smsreceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(Smsreceiver);
    }

}
