/*
 * Shared base of the sign-up and profile-edit forms. bindForm finds the shared views and either
 * asks the server for countries or reuses the ones already held. The reply arrives in
 * OnRequestSuccess, which fills countriesObjList and calls countriesLoaded; any other successful
 * reply is passed to sent. Subclasses supply showPicture and sent, may override countriesLoaded,
 * setCountry and setNationality, and send the form themselves using countryId, nationalityId,
 * tv_dob, gender() and imageFile.
 */
package com.velnodex.b4umobile.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.models.CountriesObj;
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
 * What Signup and EditProfileFragment share: a picture from the gallery, the country and the nationality
 * picked from the countries list, the date of birth and the gender.
 */
public abstract class ProfileForm extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
        ServerUtilities.APIRequestListener {
    /**
     * Request code of the gallery pick, matched again in onActivityResult.
     */
    private static final int SELECT_FILE = 1;
    TextView spinner, tv_nationality, tv_dob;
    RadioButton rb_male, rb_female;
    ServerUtilities serverUtilities;
    List<CountriesObj> countriesObjList = new ArrayList<>();
    // country ids as strings, like Profile.getCountry()
    String countryId = "", nationalityId = "";
    // the picked picture, copied to the cache dir; null sends the form without a file
    File imageFile = null;

    /** Binds the shared fields of the form, asks for the countries and listens to the given buttons too. */
    void bindForm(View view, int... buttons) {
        spinner = (TextView) view.findViewById(R.id.spinner);
        tv_nationality = (TextView) view.findViewById(R.id.tv_nationality);
        tv_dob = (TextView) view.findViewById(R.id.tv_dob);
        rb_male = (RadioButton) view.findViewById(R.id.rb_male);
        rb_female = (RadioButton) view.findViewById(R.id.rb_female);
        serverUtilities = new ServerUtilities(getActivity(), this);
        // The list is a field of the fragment, not of its view. When the view is built again, for
        // example on return from the back stack, the countries already held are reused and their
        // names are put into the new views.
        if (countriesObjList.isEmpty()) {
            serverUtilities.getCountriesList();
        } else {
            countriesLoaded();
        }
        // Every layout passed here must contain these four ids, since each is looked up and given
        // this listener.
        for (int id : new int[]{R.id.img_profile, R.id.ll_select_cntry, R.id.ll_select_nationality, R.id.tv_dob}) {
            view.findViewById(id).setOnClickListener(this);
        }
        for (int id : buttons) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_profile:
                // When checkPermission returns false, the picker is not started on this tap.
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
                // The picker opens on today's date, not on the date already in tv_dob.
                new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // sent as yyyy-MM-dd; monthOfYear is zero-based
        tv_dob.setText(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
    }

    String gender() {
        // Female wins if both are checked; with neither checked, the empty string is sent.
        return rb_female.isChecked() ? "female" : rb_male.isChecked() ? "male" : "";
    }

    // One list of countries serves both the country and the nationality.
    private void showCountries(final boolean isNationality) {
        // items keeps the order of countriesObjList, so the tapped index picks the same entry from
        // the list.
        final String[] items = new String[countriesObjList.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = countriesObjList.get(i).getCountryName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(isNationality ? R.string.select_nationality : R.string.select_country));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (isNationality) {
                    setNationality(countriesObjList.get(item));
                } else {
                    setCountry(countriesObjList.get(item));
                }
            }
        });
        builder.show();
    }

    void setCountry(CountriesObj country) {
        // The Integer id is kept as its decimal string, e.g. 5 becomes "5", which is the form
        // countriesLoaded compares against.
        countryId = "" + country.getCountryId();
        spinner.setText(country.getCountryName());
    }

    void setNationality(CountriesObj country) {
        nationalityId = "" + country.getCountryId();
        tv_nationality.setText(country.getCountryName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_FILE && resultCode == Activity.RESULT_OK && data != null) {
            // The picked image is copied to a file so it can be sent as a multipart file part.
            try {
                // The file name is fixed, so each pick overwrites the copy of the one before.
                imageFile = new File(getActivity().getCacheDir(), "profile_image.jpg");
                InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(imageFile);
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                showPicture(BitmapFactory.decodeFile(imageFile.getPath()));
            } catch (IOException e) {
                // A failed copy leaves no picture, so the form is sent without a file part.
                imageFile = null;
                e.printStackTrace();
            }
        }
    }

    abstract void showPicture(Bitmap picture);

    /** Shows the names of the chosen country and nationality ids once the countries are there. */
    void countriesLoaded() {
        // Both checks run for every entry, so one country can be both the country and the
        // nationality; an id with no match leaves its text unchanged.
        for (CountriesObj obj : countriesObjList) {
            if (countryId.equals("" + obj.getCountryId())) {
                setCountry(obj);
            }
            if (nationalityId.equals("" + obj.getCountryId())) {
                setNationality(obj);
            }
        }
    }

    /** The form was sent and the server took it. */
    abstract void sent(JsonNode responseJson);

    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType requestCode, JsonNode responseJson) {
        if (requestCode == ServerUtilities.APIRequestType.COUNTRIES_LIST) {
            // A new list parsed from result.listing replaces the old one; if parsing fails, the
            // old list stays and countriesLoaded is not called.
            JsonNode arrNode = responseJson.get("result").get("listing");
            try {
                countriesObjList = new ObjectMapper().readValue(arrNode.toString(), new TypeReference<List<CountriesObj>>() {
                });
                countriesLoaded();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Every request other than the countries list is taken as the form being sent.
            sent(responseJson);
        }
    }

    @Override
    public void OnRequestError(ServerUtilities.APIRequestType requestCode, VolleyError error) {
        // Errors of the countries request and of the form send are shown the same way.
        serverUtilities.showDefaultErrorPopup(error.getMessage());
    }

    @Override
    public void OnLoginExpired() {
    }
}
