/*
 * Shows the thank-you screen after a question or scratch flow, optionally with the answer result,
 * and offers a campaign preview, a site link and a home button. The four-argument getInstance sets
 * is_direct, which hides the result section. The seven-argument factory leaves is_direct out, so
 * onCreateView reads ans, lastanswer and questionresult and shows the result layout. onCreateView
 * also sets static flags read by other screens and keeps id and data for the preview click.
 */
package com.velnodex.b4umobile.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnodex.b4umobile.MainActivity;
import com.velnodex.b4umobile.R;

public class ThankYouFragment extends Fragment {

    private String previousQuestionResult = null;


    public ThankYouFragment() {
    }

    /**
     * Direct factory; because of "" + id, a null id is stored as the string "null".
     */
    public static ThankYouFragment getInstance(boolean is_scratch,String id ,String price , String data){
        ThankYouFragment fr = new ThankYouFragment();
        Bundle b = new Bundle();
        b.putString("id", "" + id);
        b.putString("price",price);
        b.putString("data",data);
        b.putBoolean("is_scratch",is_scratch);
        b.putBoolean("is_direct",true);
        fr.setArguments(b);
        return fr;
    }

    /**
     * Result factory; is_direct is absent, so getBoolean reads it as false and the result section
     * is shown.
     */
    public static ThankYouFragment getInstance(boolean ans,boolean is_scratch,String id ,String price , String data,String lastanswer,String questionResult){
        ThankYouFragment fr = new ThankYouFragment();
        Bundle b = new Bundle();
        b.putBoolean("ans", ans);
        b.putString("lastanswer", lastanswer);
        b.putBoolean("is_scratch", is_scratch);
        b.putString("id", "" + id);
        b.putString("price",price);
        b.putString("data",data);
        b.putString("questionresult" , questionResult);
        fr.setArguments(b);
        return fr;
    }

    /**
     * Static so other screens can read it; it is set to true each time this view is created.
     */
    public static boolean isComeFromThankyouFragment = false;

    private String campaignID;
    private String data;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.thank_layout, container, false);

        final ImageView imageView = (ImageView) v.findViewById(R.id.tnk_image);
        final TextView tnkText = (TextView) v.findViewById(R.id.tnk_text);

        final TextView thankyoutext = (TextView) v.findViewById(R.id.textView3);

        isComeFromThankyouFragment = true;
        SettingFragment.isComeFromSetting = false;
        MainActivity.isSocialMediaShowing = false;




        // The preview uses the inline data when it is non-empty and otherwise fetches by campaign
        // id. Both fields are filled further down in onCreateView, before any click can run.
        v.findViewById(R.id.preview_campaign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(data != null && !data.isEmpty()){
                    loadFragment(DetailPageFragment.getInstanceData(data));
                }else {
                    loadFragment(DetailPageFragment.getInstance(campaignID));
                }
            }
        });



        Bundle bundle = getArguments();


        // With no arguments it returns early, so the link, home, font and HTML setup below never
        // runs and those views keep their layout defaults.
        if(bundle == null){
            return v;
        }else{
            campaignID = getArguments().getString("id");
            data       = getArguments().getString("data");
            boolean isScratch = bundle.getBoolean("is_scratch");
            previousQuestionResult = bundle.getString("questionresult");


            // For scratch flows, the default text in textView3 is replaced with the scratch
            // thank-you text.
            if(isScratch){
                thankyoutext.setText(getResources().getString(R.string.thank_you_text_thankyou_for_scratch));

            }


            // check if it come from direct thankyou page or from flow of other screens.
            Boolean is_direct = bundle.getBoolean("is_direct", false);

            // A direct launch keeps the result layout hidden.
            if(is_direct){

            }else{
                if (bundle != null) {
                    boolean ans = bundle.getBoolean("ans");
                    String lastanswer = bundle.getString("lastanswer");

                    View resUltlayout = v.findViewById(R.id.result_layout);
                    resUltlayout.setVisibility(View.VISIBLE);
                    // The "duplicate" check runs before ans, and a null lastanswer throws
                    // NullPointerException here.
                    if (lastanswer.equals("duplicate")) {
                        tnkText.setText(getResources().getString(R.string.question_screen_text_scratch_win_duplicate));
                        tnkText.setText(getResources().getString(R.string.question_screen_thank_duplicate));
                    } else if (ans) {
                        if(isScratch){
                            tnkText.setText(previousQuestionResult);
                        }
                        else{
                            tnkText.setText(previousQuestionResult);
                            imageView.setImageResource(R.drawable.ic_ans_correct);
                        }
                    } else {

                        if(isScratch){
                            tnkText.setText(previousQuestionResult);
                        }
                        else {
                            tnkText.setText(previousQuestionResult);
                            imageView.setImageResource(R.drawable.ic_ans_wrong);
                        }
                    }


                }
            }

        }

        TextView linkText ,fontText;
        linkText = (TextView) v.findViewById(R.id.textView4);
        // textView3 is the same view as thankyoutext, so the custom font applies to the thank-you
        // message.
        fontText = (TextView) v.findViewById(R.id.textView3);


        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.promo-site.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        View homeButton = v.findViewById(R.id.viewit);
        // The home button clears all screens and selects the first tab.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).clearAllScreens();
                ((MainActivity)getActivity()).setTabSelected(0);

            }
        });

        // An empty listener makes the top view clickable, so taps on it are consumed there and
        // don't reach the views underneath.
        v.findViewById(R.id.top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });



        // Html.fromHtml turns the font tags into coloured spans on linkText.
        String content = "<font color=#000000>We're experiencing an internal server problem <br /> Please try again or contact</font> <font color=#7FBBD6>"+"www.promo-site.example"+"</font>";
        linkText.setText(Html.fromHtml(content));

        // The font is loaded from assets on every view creation, and createFromAsset throws if
        // Galaxie.ttf is missing.
        Typeface font  = Typeface.createFromAsset(getActivity().getAssets(),"Galaxie.ttf");
        fontText.setTypeface(font);

        return v;
    }


    /**
     * Replaces big_container and adds the change to the back stack, so Back returns to the
     * thank-you screen.
     */
    private void loadFragment(Fragment fr) {



        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.replace(R.id.big_container, fr).commit();
    }

    /**
     * Same replace without the back stack, so Back skips this screen.
     */
    private void loadFragmentWithoutTrace(Fragment fr) {

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.big_container, fr).commit();

    }
}
