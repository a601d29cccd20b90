/*
 * Runs the first step of a password reset, in which the user picks a country, gives a phone number
 * and asks the server to send a PIN. Server replies come back through OnRequestSuccess and
 * OnRequestError, keyed by request type. COUNTRIES_LIST fills the country list and, for a
 * logged-in profile, locks in its country and phone. DEFAULT confirms the PIN request and leads to
 * ForgotPass2. selectedItem indexes countriesObjList, and the picker, the Next button and the
 * prefill all share it. An SMS receiver, live between onResume and onPause, passes any PIN it sees
 * to ForgotPass2 through a static field.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnodex.b4umobile.CampaignApplication;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.models.CountriesObj;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;
import com.velnodex.b4umobile.networkUtil.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ForgotPass1 extends Fragment implements View.OnClickListener, ServerUtilities.APIRequestListener {
    EditText country_code;
    private ServerUtilities serverUtilities;
    EditText et_phone;
    LinearLayout linearLayoutSelectCountry;
    ListView listView;
    /**
     * An empty list means the countries have not loaded. That blocks Next and triggers the fetch
     * in onCreateView.
     */
    List<CountriesObj> countriesObjList = new ArrayList<>();
    /**
     * Country names in the same order as countriesObjList, so a dialog index is also a
     * countriesObjList index. It stays null until the countries load, which keeps the picker shut.
     */
    private ArrayList<String> list;
    private TextView spinner;

    String body;
    String sender;
    /**
     * Only an SMS body containing this prefix is treated as a reset message.
     */
    String checkString="Your 101 Campaigns App Change Password PIN ";
    /**
     * Defaults to 0, the first country, which matches the name and code shown first after loading.
     */
    private int selectedItem =0;

    /**
     * Stays empty unless a logged-in profile filled it. When it is not empty, Next sends this
     * stored number and not the field text.
     */
    String phoneNO="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears any PIN left from an earlier reset, so ForgotPass2 does not prefill an old code.
        ForgotPass2.verificationCodeFromForgotPass1=null;
        View fi = inflater.inflate(R.layout.forgot_1, container, false);
        TextView title = (TextView)fi.findViewById(R.id.lab_header);
        title.setText(getResources().getString(R.string.forgot_password_page_title));

        spinner = (TextView) fi.findViewById(R.id.spinner);
        et_phone = (EditText) fi.findViewById(R.id.et_phone);
        country_code = (EditText) fi.findViewById(R.id.country_code);
        linearLayoutSelectCountry = (LinearLayout) fi.findViewById(R.id.ll_select_cntry);

        Utility.fitCursorIssue(getActivity(),et_phone);

        linearLayoutSelectCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(list == null) {
                    return;
                }

                // A logged-in user's country is fixed
                if(CampaignApplication.profile != null) {
                    return;
                }

                // AlertDialog.setItems takes an array, so the names are copied out of the list.
                String[] items = new String[list.size()];
                for (int i = 0; i < list.size(); i++ ) {
                    items[i] = list.get(i);
                }
                ArrayAdapter a = new ArrayAdapter(getActivity(),
                        R.layout.spinner_layout, list);
                a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Select Country ");
                // Picking a row stores its index and shows that country's name and dialling code.
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        selectedItem = item;
                        spinner.setText(""+countriesObjList.get(item).getCountryName());
                        country_code.setText(""+countriesObjList.get(item).getCountryCode());
                    }
                });
                builder.show();
            }
        });

        serverUtilities = new ServerUtilities(getActivity(), this);
        fi.findViewById(R.id.a).setOnClickListener(this);

        // Fetches only while the list is empty. A fragment instance whose view is rebuilt, for
        // example on return from the back stack, keeps its loaded list and does not ask again.
        if (countriesObjList.size() == 0) {
            serverUtilities.getCountriesList();
        }

        fi.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first one that fails. With no countries the
                // user sees the network error popup, and with an empty phone the field shows an
                // error. Otherwise the dialling code and number are joined, for example "44" +
                // "7700900123" gives "447700900123".
                if (countriesObjList.size() == 0) {
                    serverUtilities.showInternetServicesErrorPopup();
                } else if (et_phone.getText().toString().isEmpty()) {
                    et_phone.setError(getResources().getString(R.string.sign_up_error_phone_no));
                } else if(phoneNO.isEmpty()) {
                    serverUtilities.forgotChangePasswordStep01(""+countriesObjList.get(selectedItem).getCountryId(), country_code.getText().toString() + et_phone.getText().toString());
                } else {
                    // The field shows the profile phone with a read-only suffix, so use the stored number
                    serverUtilities.forgotChangePasswordStep01(""+countriesObjList.get(selectedItem).getCountryId(),country_code.getText().toString() + phoneNO);
                }
            }
        });

        return fi;
    }

    private void loadFragment(Fragment fragment){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack("");
        transaction.replace(R.id.big_container, fragment).commit();
    }

    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType requestCode, JsonNode responseJson) {
        switch (requestCode) {
            case COUNTRIES_LIST: {
                // Expects the countries array under result.listing in the response.
                JsonNode arrNode = responseJson.get("result").get("listing");

                ObjectMapper mapper = new ObjectMapper();
                try {
                    // Jackson maps the array to CountriesObj items. On an IOException the trace is
                    // printed, the list keeps its earlier value and the rest of this case is
                    // skipped.
                    countriesObjList = mapper.readValue(arrNode.toString(), new TypeReference<List<CountriesObj>>() {
                    });
                    // Shows the first country to match selectedItem's default of 0.
                    country_code.setText(""+countriesObjList.get(0).getCountryCode());
                    spinner.setText(countriesObjList.get(0).getCountryName());
                    list = new ArrayList<String>();
                    // Ids as strings, in list order, so the profile's country id can be found with
                    // indexOf.
                    ArrayList<String> countryIds = new ArrayList<>();
                    for(CountriesObj obj : countriesObjList) {
                        list.add(obj.getCountryName());
                        countryIds.add(""+obj.getCountryId());
                    }

                    // Logged-in user: prefill the profile phone without its country code and lock the field
                    if(CampaignApplication.profile != null) {
                        // A null key listener makes the phone field uneditable.
                        et_phone.setKeyListener(null);
                        String phone = CampaignApplication.profile.getPhone();
                        String userCountryId = CampaignApplication.profile.getCountry();
                        // Gives -1 when the profile country is not in the list. The code is then
                        // cleared and selectedItem keeps its value, so Next sends the country at
                        // selectedItem with the bare stored number.
                        int index = countryIds.indexOf(userCountryId);
                        if(index == -1) {
                            country_code.setText("");
                        } else {
                            selectedItem = index;
                            country_code.setText("" + countriesObjList.get(index).getCountryCode());
                            // Removes the leading country code from the profile phone. For example,
                            // "44" taken from "447700900123" leaves "7700900123".
                            String code = ""+countriesObjList.get(index).getCountryCode();
                            if (phone.startsWith(code)) phone = phone.substring(code.length());
                            spinner.setText("" + countriesObjList.get(index).getCountryName());
                        }
                        // The field shows the number with a read-only suffix, while phoneNO keeps
                        // the plain number that Next will send.
                        et_phone.setText(phone+"(Read Only)");
                        phoneNO = phone;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
            case DEFAULT: {
                // The step-one request succeeded. The SMS receiver is registered here as well,
                // then the server's message is shown, and OK opens ForgotPass2.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
                getActivity().registerReceiver(SmsReceiver2, intentFilter);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.allert_text_success));
                builder.setMessage(responseJson.get("message").asText());
                builder.setPositiveButton(getResources().getString(R.string.allert_text_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadFragment(new ForgotPass2());
                    }
                });
                builder.show();
                break;
            }
        }
    }


    @Override
    public void OnRequestError(ServerUtilities.APIRequestType requestCode, VolleyError error) {
        // Any request failure shows the default popup with the Volley error's message.
        serverUtilities.showDefaultErrorPopup(error.getMessage());
    }

    @Override
    public void OnLoginExpired() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so SMS messages are watched only while this
        // screen is resumed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        getActivity().registerReceiver(SmsReceiver2, intentFilter);
    }

    // Picks the 4-digit PIN off the end of the reset SMS and hands it to ForgotPass2
    private final BroadcastReceiver SmsReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null)
                return;
            // Each raw PDU is parsed in turn and rebroadcast inside this app's own package as
            // "sender:body". sender and body end up holding the last part.
            Object[] pdusObj = (Object[]) bundle.get("pdus");
            for (int i = 0; i < pdusObj.length; i++) {
                SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                sender = currentMessage.getOriginatingAddress();
                body = currentMessage.getMessageBody().toString();

                context.sendBroadcast(new Intent("SmsMessage.intent.MAIN").setPackage(context.getPackageName()).putExtra("get_msg", sender + ":" + body));
            }
            // Takes the last four characters of a matching body as the PIN, so a body ending in
            // "PIN 4821" gives "4821". The PIN goes into ForgotPass2's static field for that
            // screen to prefill.
            if(body.contains(checkString)) {
                int length = body.length();
                String pin = body.substring(length-4, length);
                ForgotPass2.verificationCodeFromForgotPass1 = pin;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(SmsReceiver2);
    }

}
