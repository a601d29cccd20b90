/*
 * Edit form for the logged-in user, built on ProfileForm. onCreateView fills the fields from
 * CampaignApplication.profile, and onClick on save sends a new Profile built from those fields.
 * sent shows the server's message after the host MainActivity refreshes its header. A picture
 * picked through ProfileForm replaces the one shown and is sent as the "image" file part.
 */
package com.velnodex.b4umobile.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.fasterxml.jackson.databind.JsonNode;
import com.velnodex.b4umobile.CampaignApplication;
import com.velnodex.b4umobile.MainActivity;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.models.Profile;
import com.velnodex.b4umobile.networkUtil.Utility;
import com.velnodex.b4umobile.networkUtil.VolleySingleton;

/**
 * Shows the logged-in user's profile (CampaignApplication.profile) for editing and saves it with
 * editProfile, with a picture when one was picked. The phone number cannot be changed here.
 */
public class EditProfileFragment extends ProfileForm {
    EditText et_name, et_email;
    NetworkImageView img_profile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_profile, container, false);

        img_profile = (NetworkImageView) view.findViewById(R.id.img_profile);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_email = (EditText) view.findViewById(R.id.et_email);
        TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        Utility.fitCursorIssue(getActivity(), et_email);

        Profile profile = CampaignApplication.profile;
        if (profile != null) {
            et_name.setText(profile.getName());
            et_email.setText(profile.getEmail());
            tv_phone.setText(profile.getPhone());
            // The ids are set before bindForm so that countriesLoaded, whether it runs at once or
            // when the countries arrive, shows the names for these ids.
            countryId = "" + profile.getCountry();
            nationalityId = "" + profile.getPartiNationality();
            Utility.loadImage(getActivity(), profile.getImage(), img_profile, R.drawable.loading_image);
        }
        // tv_dob and the radio buttons are found in bindForm, so they can be filled only after it.
        bindForm(view, R.id.savechanges);
        if (profile != null) {
            tv_dob.setText(profile.getDob());
            // A gender other than male or female leaves both buttons unchecked, and gender() then
            // sends an empty string.
            rb_male.setChecked("male".equalsIgnoreCase(profile.getPartiGender()));
            rb_female.setChecked("female".equalsIgnoreCase(profile.getPartiGender()));
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.savechanges) {
            super.onClick(v);
            return;
        }
        // Only the form's fields are set on this object; the phone is not set.
        Profile profile = new Profile();
        profile.setName(et_name.getText().toString());
        profile.setEmail(et_email.getText().toString());
        profile.setCountry(countryId);
        profile.setDob(tv_dob.getText().toString());
        profile.setPartiGender(gender());
        profile.setPartiNationality(nationalityId);
        // imageFile is set only by a successful pick in ProfileForm.onActivityResult; without it
        // the plain save is used.
        if (imageFile == null) {
            serverUtilities.saveProfile(profile);
        } else {
            serverUtilities.saveProfile(profile, imageFile, "image");
        }
    }

    @Override
    void showPicture(Bitmap picture) {
        // Without a URL the view shows its default image, so the picked one is set as that.
        img_profile.setDefaultImageBitmap(picture);
        img_profile.setImageUrl(null, VolleySingleton.getInstance(getActivity()).getImageLoader());
    }

    @Override
    void sent(JsonNode responseJson) {
        // The header (name, picture) is refreshed from getProfile.
        ((MainActivity) getActivity()).updateWellcomeScreen();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.allert_text_success));
        // The server's reply must carry a "message" field; its text becomes the dialog's body.
        builder.setMessage(responseJson.get("message").asText());
        builder.setPositiveButton(getResources().getString(R.string.allert_text_ok), null);
        builder.show();
    }
}
