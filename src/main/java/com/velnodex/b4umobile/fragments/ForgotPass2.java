/*
 * Runs the second step of a password reset, in which the user enters the SMS PIN and a new
 * password twice. isValidationTrue checks the fields locally, and only then is
 * forgotChangePasswordStep02 sent. The code field is prefilled from the static PIN that
 * ForgotPass1 caught, and while this screen is resumed its own receiver fills in any new reset
 * SMS. On success a dialog leads to login, either a LoginFragment when no user is stored or a
 * fresh NonLogedInScreen after the stored user is cleared.
 */
package com.velnodex.b4umobile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsMessage;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.JsonNode;
import com.velnodex.b4umobile.CampaignApplication;
import com.velnodex.b4umobile.LocalPreferences;
import com.velnodex.b4umobile.NonLogedInScreen;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;
import com.velnodex.b4umobile.networkUtil.Utility;

public class ForgotPass2 extends Fragment implements ServerUtilities.APIRequestListener {

    ListView listView;

    EditText et_sms_code, et_pass, et_pass_re;


    ServerUtilities serverUtilities;

    String body;
    String sender;
    String checkString="Your 101 Campaigns App Change Password PIN ";
    // PIN caught by ForgotPass1 before this screen was shown
    public static String verificationCodeFromForgotPass1=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fi = inflater.inflate(R.layout.forgot_pass_2, container, false);
        // Swallows touches so they don't reach the views underneath
        fi.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        TextView title = (TextView)fi.findViewById(R.id.title);
        // The reset title is set only when no user is stored, and a logged-in user sees the
        // layout's own title.
        if(CampaignApplication._user == null) {
            title.setText(getResources().getString(R.string.forgot_password_page_title));
        }


        et_sms_code = (EditText) fi.findViewById(R.id.et_sms_code);
        et_pass = (EditText) fi.findViewById(R.id.et_pass);
        et_pass_re = (EditText) fi.findViewById(R.id.et_pass_re);
        // Only a non-null, non-empty PIN is copied into the field.
        if(verificationCodeFromForgotPass1 != null && !verificationCodeFromForgotPass1.equals("")) {
            et_sms_code.setText(verificationCodeFromForgotPass1);
        }

        Utility.setToStart(getActivity(), et_pass);
        Utility.setToStart(getActivity(), et_pass_re);
        Utility.fitCursorIssue(getActivity(),et_sms_code);

        serverUtilities = new ServerUtilities(getActivity(), this);


        LinearLayout linearLayout = (LinearLayout) fi.findViewById(R.id.savechanges);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before validation, so a later visit never reuses this PIN, even when
                // validation fails.
                verificationCodeFromForgotPass1 = null;
                if(isValidationTrue()){
                    serverUtilities.forgotChangePasswordStep02(et_sms_code.getText().toString(),et_pass.getText().toString());
                }
            }
        });

        return fi;
    }

    /**
     * Checks run in order and stop at the first failure, which sets an error on that field. For
     * example, code "4821" with an 8-character password passes the length check, and a different
     * retyped password then marks et_pass_re. A 7-character password stops at the length check.
     */
    private boolean isValidationTrue(){
        if(et_sms_code.getText().toString().isEmpty()){
            et_sms_code.setError(getResources().getString(R.string.forgot_password_empty_verification_code));
            return false;
        }
        if(et_pass.getText().length() < 8){
            et_pass.setError(getResources().getString(R.string.sign_up_error_password_length));
            return false;
        }
        if(!et_pass.getText().toString().equals(et_pass_re.getText().toString())){
            et_pass_re.setError(getResources().getString(R.string.sign_up_error_password_non_match));
            return false;
        }
        return true;
    }

    private void loadFragment(Fragment fragment){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack("");
        transaction.replace(R.id.big_container, fragment).commit();
    }

    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType requestCode, JsonNode responseJson) {
        // Every success type gets the same dialog. The only request this screen sends is step two.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Success");
                builder.setMessage(responseJson.get("message").asText());
                builder.setPositiveButton(getResources().getString(R.string.login_page_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no stored user, LoginFragment goes into big_container. Otherwise
                        // NonLogedInScreen starts with key_load_frag set to 1, the stored user is
                        // cleared and this activity finishes.
                        if(CampaignApplication._user == null) {
                            loadFragment(new LoginFragment());
                        } else {
                            // Logged-in user: drop the stored user and go back to the login screen
                            Intent intent = new Intent(getActivity(), NonLogedInScreen.class);
                            intent.putExtra("key_load_frag", 1);
                            startActivity(intent);
                            new LocalPreferences(getActivity()).clearUser();
                            getActivity().finish();
                        }

                    }
                });
                builder.show();
    }
    @Override
    public void OnRequestError(ServerUtilities.APIRequestType requestCode, VolleyError error) {

        serverUtilities.showDefaultErrorPopup(error.getMessage());
    }

    @Override
    public void OnLoginExpired() {

    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Registered here and unregistered in onPause, so the field is filled only while this
        // screen is resumed.
        getActivity().registerReceiver(ForgotSmsReceiver, intentFilter);
    }

    // Fills the code field with the 4-digit PIN at the end of the reset SMS
    private final BroadcastReceiver ForgotSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null)
                return;
            Object[] pdusObj = (Object[]) bundle.get("pdus");
            for (int i = 0; i < pdusObj.length; i++) {
                SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                sender = currentMessage.getOriginatingAddress();
                body = currentMessage.getMessageBody().toString();

                context.sendBroadcast(new Intent("SmsMessage.intent.MAIN").setPackage(context.getPackageName()).putExtra("get_msg", sender + ":" + body));
            }
            // Uses the same last-four-characters rule as ForgotPass1. The PIN is written straight
            // into the field, over anything the user typed.
            if(body.contains(checkString)) {
                int length = body.length();
                String pin = body.substring(length-4, length);
                  et_sms_code.setText(pin);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(ForgotSmsReceiver);
    }
}
