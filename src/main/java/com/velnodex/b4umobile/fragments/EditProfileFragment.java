package com.velnodex.b4umobile.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnodex.b4umobile.CampaignApplication;
import com.velnodex.b4umobile.MainActivity;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.models.CountriesObj;
import com.velnodex.b4umobile.models.Profile;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;
import com.velnodex.b4umobile.networkUtil.Utility;
import com.velnodex.b4umobile.networkUtil.VolleySingleton;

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
 * Shows the logged-in user's profile (CampaignApplication.profile) for editing and saves it with
 * editProfile, with a picture when one was picked. The phone number cannot be changed here.
 */
public class EditProfileFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
        ServerUtilities.APIRequestListener {
    private static final int SELECT_FILE = 1;
    EditText et_name, et_email;
    TextView tv_phone, spinner, tv_nationality, tv_dob;
    RadioButton rb_male, rb_female;
    NetworkImageView img_profile;
    private ServerUtilities serverUtilities;
    List<CountriesObj> countriesObjList = new ArrayList<>();
    // country ids as strings, like Profile.getCountry(); kept so an unlisted id is sent back unchanged
    String countryId = "", nationalityId = "";
    // the picked picture, copied to the cache dir; null saves without a file
    File imageFile = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_profile, container, false);

        img_profile = (NetworkImageView) view.findViewById(R.id.img_profile);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_email = (EditText) view.findViewById(R.id.et_email);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        spinner = (TextView) view.findViewById(R.id.spinner);
        tv_dob = (TextView) view.findViewById(R.id.tv_dob);
        rb_male = (RadioButton) view.findViewById(R.id.rb_male);
        rb_female = (RadioButton) view.findViewById(R.id.rb_female);
        tv_nationality = (TextView) view.findViewById(R.id.tv_nationality);
        Utility.fitCursorIssue(getActivity(), et_email);

        Profile profile = CampaignApplication.profile;
        if (profile != null) {
            et_name.setText(profile.getName());
            et_email.setText(profile.getEmail());
            tv_phone.setText(profile.getPhone());
            tv_dob.setText(profile.getDob());
            rb_male.setChecked("male".equalsIgnoreCase(profile.getPartiGender()));
            rb_female.setChecked("female".equalsIgnoreCase(profile.getPartiGender()));
            countryId = "" + profile.getCountry();
            nationalityId = "" + profile.getPartiNationality();
            Utility.loadImage(getActivity(), profile.getImage(), img_profile, R.drawable.loading_image);
        }

        serverUtilities = new ServerUtilities(getActivity(), this);
        serverUtilities.getCountriesList();

        for (int id : new int[]{R.id.img_profile, R.id.ll_select_cntry, R.id.ll_select_nationality, R.id.tv_dob,
                R.id.savechanges}) {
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
            case R.id.savechanges:
                Profile profile = new Profile();
                profile.setName(et_name.getText().toString());
                profile.setEmail(et_email.getText().toString());
                profile.setCountry(countryId);
                profile.setDob(tv_dob.getText().toString());
                profile.setPartiGender(rb_female.isChecked() ? "female" : rb_male.isChecked() ? "male" : "");
                profile.setPartiNationality(nationalityId);
                if (imageFile == null) {
                    serverUtilities.saveProfile(profile);
                } else {
                    serverUtilities.saveProfile(profile, imageFile, "image");
                }
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // sent as yyyy-MM-dd; monthOfYear is zero-based
        tv_dob.setText(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
    }

    // One list of countries serves both the country and the nationality.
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
                    nationalityId = "" + countriesObjList.get(item).getCountryId();
                    tv_nationality.setText(items[item]);
                } else {
                    countryId = "" + countriesObjList.get(item).getCountryId();
                    spinner.setText(items[item]);
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_FILE && resultCode == Activity.RESULT_OK && data != null) {
            // The picked image is copied to a file so it can be sent as a multipart file part.
            try {
                imageFile = new File(getActivity().getCacheDir(), "profile_image.jpg");
                InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(imageFile);
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                // Without a URL the view shows its default image, so the picked one is set as that.
                img_profile.setDefaultImageBitmap(BitmapFactory.decodeFile(imageFile.getPath()));
                img_profile.setImageUrl(null, VolleySingleton.getInstance(getActivity()).getImageLoader());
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
                JsonNode arrNode = responseJson.get("result").get("listing");
                try {
                    countriesObjList = new ObjectMapper().readValue(arrNode.toString(), new TypeReference<List<CountriesObj>>() {
                    });
                    // Shows the names of the profile's country and nationality ids.
                    for (CountriesObj obj : countriesObjList) {
                        if (countryId.equals("" + obj.getCountryId())) {
                            spinner.setText(obj.getCountryName());
                        }
                        if (nationalityId.equals("" + obj.getCountryId())) {
                            tv_nationality.setText(obj.getCountryName());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
            case SAVE_PROFILE: {
                // The header (name, picture) is refreshed from getProfile.
                ((MainActivity) getActivity()).updateWellcomeScreen();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.allert_text_success));
                builder.setMessage(responseJson.get("message").asText());
                builder.setPositiveButton(getResources().getString(R.string.allert_text_ok), null);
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
}
