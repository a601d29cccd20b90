package com.velnodex.b4umobile.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsMessage;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnodex.b4umobile.LocalPreferences;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.models.CountriesObj;
import com.velnodex.b4umobile.models.SignupModel;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;
import com.velnodex.b4umobile.networkUtil.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Sign-up form. Sends the new account (with a picture when one was picked) and then opens the
 * code screen. A registration PIN SMS that arrives meanwhile is handed to VarifyAccountWithCode.
 */
public class Signup extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
        ServerUtilities.APIRequestListener {
    private static final int SELECT_FILE = 1;
    EditText et_name, et_email, country_code, et_phone, et_pass, et_pass_re;
    TextView spinner, tv_nationality, tv_dob;
    RadioButton rb_female;
    ImageView img_profile;
    private ServerUtilities serverUtilities;
    List<CountriesObj> countriesObjList = new ArrayList<>();
    private int selectedCountry = 0, selectedNationality = 0;
    // the picked picture, copied to the cache dir; null sends the form without a file
    File imageFile = null;
    String phoneNO = "";
    String body;
    String checkString = "Your 101 Campaigns App registration PIN Code is ";
    private boolean isReceiverRegistered = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears a PIN left from an earlier signup, so the code screen only submits one caught now.
        VarifyAccountWithCode.getVerificationCodeFromSignup = null;
        View view = inflater.inflate(R.layout.signup, container, false);

        img_profile = (ImageView) view.findViewById(R.id.img_profile);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_email = (EditText) view.findViewById(R.id.et_email);
        spinner = (TextView) view.findViewById(R.id.spinner);
        country_code = (EditText) view.findViewById(R.id.country_code);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_pass = (EditText) view.findViewById(R.id.et_pass);
        et_pass_re = (EditText) view.findViewById(R.id.et_pass_re);
        tv_dob = (TextView) view.findViewById(R.id.tv_dob);
        rb_female = (RadioButton) view.findViewById(R.id.rb_female);
        tv_nationality = (TextView) view.findViewById(R.id.tv_nationality);

        serverUtilities = new ServerUtilities(getActivity(), this);
        if (countriesObjList.size() == 0) {
            serverUtilities.getCountriesList();
        }

        for (int id : new int[]{R.id.img_profile, R.id.ll_select_cntry, R.id.ll_select_nationality, R.id.tv_dob,
                R.id.tv_terms, R.id.btn_signup}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_profile:
                if (Utility.checkPermission(getActivity())) {
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), SELECT_FILE);
                }
                break;
            case R.id.ll_select_cntry:
                showCountries(false);
                break;
            case R.id.ll_select_nationality:
                showCountries(true);
                break;
            case R.id.tv_dob:
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.tv_terms:
                loadFragment(new TermsAndConditions());
                break;
            case R.id.btn_signup:
                signUp();
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // sent as yyyy-MM-dd; monthOfYear is zero-based
        tv_dob.setText(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
    }

    private void signUp() {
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
            model.setCountry("" + countriesObjList.get(selectedCountry).getCountryId());
            model.setPhoneNo(phoneNO);
            model.setPassword(et_pass.getText().toString());
            model.setDob(tv_dob.getText().toString());
            model.setGender(rb_female.isChecked() ? "female" : "male");
            model.setNationality("" + countriesObjList.get(selectedNationality).getCountryId());
            model.setDeviceOS("Android");
            model.setDeviceID(new LocalPreferences(getActivity()).getRegistrationID());
            if (imageFile == null) {
                serverUtilities.signUP(model);
            } else {
                serverUtilities.signUP(model, imageFile, "image");
            }
        }
    }

    // One list of countries serves both the country (with its dial code) and the nationality.
    private void showCountries(final boolean isNationality) {
        final String[] items = new String[countriesObjList.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = countriesObjList.get(i).getCountryName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(isNationality ? R.string.select_nationality : R.string.select_country));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (isNationality) {
                    selectedNationality = item;
                    tv_nationality.setText(items[item]);
                } else {
                    selectedCountry = item;
                    spinner.setText(items[item]);
                    country_code.setText("" + countriesObjList.get(item).getCountryCode());
                }
            }
        });
        builder.show();
    }

    private void loadFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().addToBackStack("").replace(R.id.big_container, fragment).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_FILE && resultCode == Activity.RESULT_OK && data != null) {
            // The picked image is copied to a file so it can be sent as a multipart file part.
            try {
                imageFile = new File(getActivity().getCacheDir(), "signup_image.jpg");
                InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(imageFile);
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                img_profile.setImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));
            } catch (IOException e) {
                imageFile = null;
                e.printStackTrace();
            }
        }
    }

    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType requestCode, JsonNode responseJson) {
        switch (requestCode) {
            case COUNTRIES_LIST: {
                // The first country of result.listing is the default country and nationality.
                JsonNode arrNode = responseJson.get("result").get("listing");
                try {
                    countriesObjList = new ObjectMapper().readValue(arrNode.toString(), new TypeReference<List<CountriesObj>>() {
                    });
                    spinner.setText(countriesObjList.get(0).getCountryName());
                    country_code.setText("" + countriesObjList.get(0).getCountryCode());
                    tv_nationality.setText(countriesObjList.get(0).getCountryName());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
            case DEFAULT: {
                // Listens for the PIN SMS while the message shows; the code screen submits what it catches.
                VarifyAccountWithCode.phoneNumber = phoneNO;
                getActivity().registerReceiver(SmsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
                isReceiverRegistered = true;

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.allert_text_success));
                builder.setMessage(responseJson.get("message").asText());
                builder.setPositiveButton(getResources().getString(R.string.allert_text_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadFragment(new VarifyAccountWithCode());
                    }
                });
                builder.show();
                break;
            }
        }
    }

    @Override
    public void OnRequestError(ServerUtilities.APIRequestType requestCode, VolleyError error) {
        serverUtilities.showDefaultErrorPopup(error.getMessage());
    }

    @Override
    public void OnLoginExpired() {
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
                VarifyAccountWithCode.getVerificationCodeFromSignup = body.substring(body.length() - 4);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        if (isReceiverRegistered) {
            getActivity().unregisterReceiver(SmsReceiver);
            isReceiverRegistered = false;
        }
    }
}
