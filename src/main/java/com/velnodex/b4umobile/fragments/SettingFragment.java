/*
 * Settings screen that requests contact info on creation; on success it stores the server's email,
 * phone and tell-a-friend text and copies the email into the static serverEmailAdress. Rows open
 * account screens in big_container with a back stack entry when CampaignApplication holds a user
 * or profile, and otherwise show a dialog that leads to login. A toggle picks the app language,
 * checked for "en" and unchecked for "ar". Its change listener is attached in onActivityCreated,
 * after onCreateView has set the starting state, so that setChecked call does not trigger it.
 * Changing the toggle saves the language, clears the login state and restarts from the splash
 * screen.
 */
package com.velnodex.b4umobile.fragments;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.JsonNode;
import com.velnodex.b4umobile.CampaignApplication;
import com.velnodex.b4umobile.LocalPreferences;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.SplashScreen;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;

import java.util.Locale;

public class SettingFragment extends Fragment implements ServerUtilities.APIRequestListener {
    private Locale myLocale;
    LinearLayout layout_editprofile, change_password, layout_view_history, packages, tell_friend, feedback;
    ListView listView;
    /**
     * Recipient used by contactUS. It stays "" until the contact info response arrives, and stays
     * "" if that request fails, since OnRequestError does nothing.
     */
    String serverEmail = "";
    ServerUtilities serverUtilities;
    private String mailBody = "";
    private String phoneNo = "";
    /**
     * Static copy of serverEmail, set only after all three contact fields were read without error.
     */
    public static String serverEmailAdress = "";
    private static final String getCountryURL = "http://ip-api.com/json";
    /**
     * Raised whenever this view is created; nothing here clears it.
     */
    public static Boolean isComeFromSetting = false;
    private ToggleButton togg;

    public SettingFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings, container, false);
        isComeFromSetting = true;
        serverUtilities = new ServerUtilities(getActivity(), this);
        // Sent before any view is looked up. The response later reaches OnRequestSuccess, which
        // only fills fields and does not touch the views.
        serverUtilities.getContactInfo();
        layout_editprofile = (LinearLayout) rootView.findViewById(R.id.layout_editprofile);
        change_password = (LinearLayout) rootView.findViewById(R.id.change_password);
        layout_view_history = (LinearLayout) rootView.findViewById(R.id.layout_view_history);
        packages = (LinearLayout) rootView.findViewById(R.id.packages);
        tell_friend = (LinearLayout) rootView.findViewById(R.id.tell_friend);
        feedback = (LinearLayout) rootView.findViewById(R.id.feedback);
        togg = (ToggleButton) rootView.findViewById(R.id.togg);


        // An unchecked toggle means Arabic and a checked one means any other language. This and the
        // change_lan click both read getAppLanguageSettings.
        if(new LocalPreferences(getActivity()).getAppLanguageSettings().equals("ar")){
            togg.setChecked(false);
        }else{
            togg.setChecked(true);
        }
        // Usage history, edit profile and packages require CampaignApplication._user, while change
        // password and view history check CampaignApplication.profile instead.
        rootView.findViewById(R.id.layout_view_usage_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CampaignApplication._user != null) {
                   loadFragment(new CreditUsageHistory());
                } else {
                    showNonLoggedInWarning();
                }

            }
        });

        layout_editprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CampaignApplication._user != null) {
                    loadFragment(new EditProfileFragment());
                } else {
                    showNonLoggedInWarning();
                }
            }

        });

        change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CampaignApplication.profile == null) {
                    showNonLoggedInWarning();
                } else {
                     loadFragment(new ForgotPass1());
                }
            }
        });
        layout_view_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CampaignApplication.profile != null) {
                    loadFragment(new CreditHistoryFragment());
                } else {
                    showNonLoggedInWarning();
                }
            }
        });

        tell_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tellAFriend();
            }
        });
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactUS();
            }
        });
        packages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CampaignApplication._user != null) {
                    loadFragment(new Payment());
                } else {
                    showNonLoggedInWarning();
                }
            }
        });

        // Clicking this row flips the toggle away from the saved language. The toggle's listener
        // is attached by then, so the flip saves the other language and restarts the app. Example:
        // saved "ar" leaves the toggle unchecked, a click checks it, and the listener saves "en".
        rootView.findViewById(R.id.change_lan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(new LocalPreferences(getActivity()).getAppLanguageSettings().equals("ar")) {
                    togg.setChecked(true);
                }else{
                    togg.setChecked(false);
                }
            }
        });

        return rootView;
    }

    /**
     * Shares a plain-text message through ACTION_SEND, naming the app and linking to its store
     * page by this package's name; the app the user picks sends it.
     */
    protected void tellAFriend() {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent
                .putExtra(
                        Intent.EXTRA_TEXT,
                        "Hi, I would like to share you a useful app: "
                                + getResources().getString(R.string.app_name)
                                + "App. https://play.google.com/store/apps/details?id="
                                + getActivity().getPackageName());
        sendIntent.setType("text/plain");
        getActivity().startActivity(sendIntent);

    }

    /**
     * Builds a send intent addressed to serverEmail, carrying the phone number and an empty CC,
     * subject and body, and lets the user pick an app through a chooser. If starting it throws
     * ActivityNotFoundException, a toast is shown instead.
     */
    protected void contactUS() {
        Log.i("Send email", "");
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

        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There is no email client installed.",
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Replaces whatever is in big_container and records a back stack entry, so pressing back
     * returns to this screen.
     */
    private void loadFragment(Fragment fragment) {
        // create a FragmentManager
        FragmentManager fm = getFragmentManager();
        // create a FragmentTransaction to begin the transaction and replace the Fragment
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // replace the FrameLayout with new Fragment
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.replace(R.id.big_container, fragment).commit();
    }

    /**
     * Reads result.email, result.phone and result.tellafriend in that order, whatever taskId is. A
     * missing field makes get return null, and the NullPointerException that follows is caught.
     * Fields read before it keep their new values and the rest keep their old ones. Example: a
     * response with no "phone" sets serverEmail but leaves phoneNo at "" and serverEmailAdress
     * unchanged.
     */
    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType taskId, JsonNode jsonNode) {

        try {

            serverEmail = jsonNode.get("result").get("email").asText();


            phoneNo = jsonNode.get("result").get("phone").asText();


            mailBody = jsonNode.get("result").get("tellafriend").asText();


            serverEmailAdress = serverEmail;

        } catch (NullPointerException e) {

            e.printStackTrace();

        }


    }


    @Override
    public void OnRequestError(ServerUtilities.APIRequestType taskId, VolleyError error) {

    }

    @Override
    public void OnLoginExpired() {

    }



    /**
     * Only stores the choice. The toggle's starting state and the change_lan row both read it back
     * through getAppLanguageSettings.
     */
    public void setLanguage(String lan){
        new LocalPreferences(getActivity()).saveAppLanguage(lan);
    }

    /**
     * The dialog's button opens LoginFragment through loadFragment, so pressing back returns here;
     * dismissing the dialog does nothing.
     */
    private void showNonLoggedInWarning() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.allert_text_error));
        builder.setMessage(getResources().getString(R.string.settings__screen_login_to_proceed));
        builder.setPositiveButton(getResources().getString(R.string.allert_text_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                          loadFragment(new LoginFragment());
                    }
                });
        builder.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        togg.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // isChecked is true if the toggle is in the On position
                        if(isChecked){
                            setLanguage("en");
                        }else if(!isChecked){
                            setLanguage("ar");
                        }
                        // A toggle change in either direction logs the user out by clearing both
                        // login fields before the restart.
                        CampaignApplication._user=null;
                        CampaignApplication.profile=null;
                        Intent intent = new Intent(getActivity(), SplashScreen.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // Ends this process right after starting SplashScreen with CLEAR_TOP and
                        // NEW_TASK, so all in-memory state, including the static fields, is
                        // dropped.
                        System.exit(0);
                    }
                }
        );
    }
}
