/*
 * Signs a user in with a phone or email and a password, and stores what the login response
 * returns. Input is checked locally before `logg_in` is sent, and `OnRequestSuccess` then writes
 * the country, the favourite campaign, the joined campaign ids, the user JSON and, if asked, the
 * remembered credentials. An "Inactive" user status leads to account verification; any other
 * status starts `MainActivity` and closes this activity. The remember choice is shown by two
 * images, only one visible at a time, and kept in `rememberPassword`.
 */
package com.velnodex.b4umobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.velnodex.b4umobile.CampaignApplication;
import com.velnodex.b4umobile.LocalPreferences;
import com.velnodex.b4umobile.MainActivity;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.models.FavoriteCampaignModel;
import com.velnodex.b4umobile.models.JoinedCampaign;
import com.velnodex.b4umobile.models.User;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;
import com.velnodex.b4umobile.networkUtil.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends Fragment implements ServerUtilities.APIRequestListener {

    /**
     * Exactly one of these two images is visible; the visible one shows the current remember
     * choice.
     */
    ImageView check, uncheck;
    LocalPreferences preferences;
    private EditText et_email, et_pass;
    private ServerUtilities serverUtilities;
    /**
     * Starts true, so credentials are remembered unless the user turns the option off.
     */
    boolean rememberPassword = true;
    List<JoinedCampaign> joinedList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.login, container, false);


        preferences = new LocalPreferences(getActivity());
        // An empty listener still makes the background clickable, so its taps are consumed here.
        view.findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        view.findViewById(R.id.txt_rem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The label flips the choice by checking which image is currently visible.
                if (check.getVisibility() == View.VISIBLE) {
                    check.setVisibility(View.GONE);
                    uncheck.setVisibility(View.VISIBLE);
                    rememberPassword = false;
                } else {
                    uncheck.setVisibility(View.GONE);
                    check.setVisibility(View.VISIBLE);
                    rememberPassword = true;
                }
            }
        });
        LinearLayout login = (LinearLayout) view.findViewById(R.id.login);
        LinearLayout signup = (LinearLayout) view.findViewById(R.id.signup);
        LinearLayout forget_password = (LinearLayout) view.findViewById(R.id.forget_password);

        check = (ImageView) view.findViewById(R.id.check);
        uncheck = (ImageView) view.findViewById(R.id.uncheck);

        et_email = (EditText) view.findViewById(R.id.et_email);
        et_pass = (EditText) view.findViewById(R.id.et_pass);

        Utility.setToStart(getActivity(),et_pass);
        Utility.fitCursorIssue(getActivity(),et_email);

        // The fields are filled only when both a phone and a password were remembered.
        if (preferences.getRememberdPhone() != null && preferences.getRememberdPassword() != null) {
            et_email.setText(preferences.getRememberdPhone());
            et_pass.setText(preferences.getRememberdPassword());
        }

        serverUtilities = new ServerUtilities(getActivity(), this);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only input that passes the local checks is sent to the server.
                if (isValidationTrue())
                    serverUtilities.logg_in(et_email.getText().toString(), et_pass.getText().toString());
            }
        });
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Signup fragment = new Signup();
                loadFragment(fragment);
            }
        });
        forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               loadFragment(new ForgotPass1());

            }
        });

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check.setVisibility(View.GONE);
                uncheck.setVisibility(View.VISIBLE);
                rememberPassword = false;
            }
        });
        uncheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uncheck.setVisibility(View.GONE);
                check.setVisibility(View.VISIBLE);
                rememberPassword = true;
            }
        });
        return view;
    }

    private void loadFragment(Fragment fragment) {
        // load fragment
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack("");
        transaction.replace(R.id.big_container, fragment).commit();
    }

    /**
     * The email must be non-empty and the password at least 8 characters, e.g. "1234567" fails;
     * only the first failing field gets an error.
     */
    private boolean isValidationTrue() {
        if (et_email.getText().toString().isEmpty()) {
            et_email.setError(et_email.getResources().getString(R.string.login_page_error_mail));
            return false;
        } else if (et_pass.getText().toString().length() < 8) {
            et_pass.setError(getResources().getString(R.string.login_page_error_password));
            return false;
        }
        return true;
    }

    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType requestCode, JsonNode node) {
        // Both session-expired flags are cleared before the response is read.
        LocalPreferences.setSessionExpired(getContext(), false);
        ServerUtilities.loginExpired=false;
        joinedList = new ArrayList<JoinedCampaign>();
        node.toString();
        JsonNode result = node.get("result");
        JsonNode parameters = node.get("parameters");
        // The response needs "result" with "loginkey", "country_code", "fav_campaigns",
        // "price_show", "join_campaigns" and "userstatus", plus "parameters" with "phone".
        String loginkey = result.get("loginkey").asText();
        String countryCode = result.get("country_code").asText();
        preferences.setLogedinUserCountry(countryCode);

        String hasFavouriteCampaign  = result.get("fav_campaigns").asText();
        String priceShow  = result.get("price_show").asText();
        FavoriteCampaignModel.getInstance().setLoginKey(loginkey);
        // A non-empty favourite value is stored as both the flag and the campaign id, along with
        // phone and price setting; otherwise all four are cleared.
        if(hasFavouriteCampaign != null && !hasFavouriteCampaign.equals("")){
            FavoriteCampaignModel.getInstance().setHasFavouriteCampaign(hasFavouriteCampaign);
            FavoriteCampaignModel.getInstance().setCampaignId(hasFavouriteCampaign);
            FavoriteCampaignModel.getInstance().setMsisdn(parameters.get("phone").asText());
            FavoriteCampaignModel.getInstance().setPriceShow(priceShow);
        }else {
            FavoriteCampaignModel.getInstance().setHasFavouriteCampaign(null);
            FavoriteCampaignModel.getInstance().setCampaignId(null);
            FavoriteCampaignModel.getInstance().setMsisdn(null);
            FavoriteCampaignModel.getInstance().setPriceShow(null);
        }
        preferences.setCurrentUserMsisdn(parameters.get("phone").asText());

        // Each joined entry's "parti_campaign_fk" becomes one `JoinedCampaign` id, and the list is
        // saved under the new login key.
        ArrayNode joinedCampaignsList = (ArrayNode) result.get("join_campaigns");
        for(int i = 0 ; i< joinedCampaignsList.size() ; i++){
            JoinedCampaign joinedCampaign = new JoinedCampaign();
            joinedCampaign.setJoinedCampaignId(joinedCampaignsList.get(i).get("parti_campaign_fk").asInt());
            joinedList.add(joinedCampaign);
        }
        preferences.saveJoinedCampaignList(joinedList,loginkey);


        User user = null;
        try {
            // The whole "result" object becomes the global user; if that mapping throws, the
            // credentials are neither remembered nor forgotten.
            user = new ObjectMapper().readValue(node.get("result").toString(), User.class);
            CampaignApplication._user = user;
            preferences.saveUser(node.get("result").toString());
            if (rememberPassword)
                preferences.rememberNumberPassword(et_email.getText().toString(), et_pass.getText().toString());
            else
                preferences.forgetNumberPassword();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Verification's static fields are set before it is shown, so it knows it came from login
        // and which number to verify.
        if(node.get("result").get("userstatus").asText().equals("Inactive")){
            VarifyAccountWithCode.isComeFromLogin = true;
            VarifyAccountWithCode.phoneNumber = et_email.getText().toString();
            loadFragment(new VarifyAccountWithCode());
        }else{
            // Finishing this activity means Back does not return to the login screen from
            // `MainActivity`.
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
        }



    }

    @Override
    public void OnLoginExpired() {

    }

    @Override
    public void OnRequestError(ServerUtilities.APIRequestType requestType, VolleyError volleyError) {
        // Login errors are shown with the Volley error's own message.
        serverUtilities.showDefaultErrorPopup(volleyError.getMessage());
    }
}
