/*
 * Shows an error screen after a failed campaign step and offers ways out of it. The four tab
 * buttons and the "view it" button ask the host MainActivity to switch tabs. The back-to-campaign
 * button reopens DetailPageFragment, built from the raw data string when there is one and from the
 * campaign id otherwise. Try again reopens QuestionsFragment with the same id, price and data. The
 * three values come from the bundle set by getInstance and are read once in onCreateView, before
 * any click handler can use them. New screens go through loadFragment onto the back stack.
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

import com.velnodex.b4umobile.LocalPreferences;
import com.velnodex.b4umobile.MainActivity;
import com.velnodex.b4umobile.R;

public class ErrorFragment extends Fragment {

    private ImageView img_cate,img_reverse_bidding,img_more,img_campaign;
    private TextView tv_cate,tv_reverse_bidding,tv_more,tv_campaign;
    private String campaignID,price,data;


    /**
     * The id is stored as "" + id, so a null id becomes the text "null" and not a null extra.
     * Price and data are stored as given, so either may be null, which changes how the buttons
     * below act.
     */
    public static ErrorFragment getInstance(String id,String price,String data){
        Bundle args = new Bundle();
        args.putString("id","" + id);
        args.putString("price",price);
        args.putString("data",data);
        ErrorFragment fragment = new ErrorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.error_layout,container,false);


        TextView tv_contact_us = (TextView) v.findViewById(R.id.textView4);
        // Without arguments the three fields stay null. Try again then does nothing, and the
        // back-to-campaign button falls through to DetailPageFragment.getInstance(null).
        if(getArguments() != null){
            campaignID = getArguments().getString("id");
            price = getArguments().getString("price");
           data =  getArguments().getString("data");
        }

        tv_cate = (TextView) v.findViewById(R.id.tv_cate);
        tv_reverse_bidding = (TextView) v.findViewById(R.id.tv_reverse_bidding);
        tv_campaign = (TextView) v.findViewById(R.id.tv_camp);
        tv_more = (TextView) v.findViewById(R.id.tv_more);
        img_cate = (ImageView) v.findViewById(R.id.img_cate);
        img_reverse_bidding = (ImageView) v.findViewById(R.id.img_reverse_bidding);
        img_campaign = (ImageView) v.findViewById(R.id.img_camp);
        img_more = (ImageView) v.findViewById(R.id.img_more);

        // Each tab handler casts the host to MainActivity, so this fragment only works inside that
        // activity. The indexes are 0 here, 1 for reverse bidding, 2 for campaigns and 3 for more.
        v.findViewById(R.id.cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setTabSelected(0);
            }
        });

        v.findViewById(R.id.reverse_bidding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setTabSelected(1);
            }
        });

        v.findViewById(R.id.camp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setTabSelected(2);
            }
        });
        v.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).setTabSelected(3);
            }
        });

        v.findViewById(R.id.cam_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top entry of the activity's back stack before pushing the detail page,
                // so that entry is not kept under the new one.
                getActivity().getSupportFragmentManager().popBackStack();
                // The data string wins when it is non-empty. For example, data "" with id "12"
                // falls to the id branch.
                if(data != null && !data.isEmpty()){
                    loadFragment(DetailPageFragment.getInstanceData(data));
                } else {
                    loadFragment(DetailPageFragment.getInstance(campaignID));
                }
            }
        });


        // Tapping the contact text opens the site in any app that handles ACTION_VIEW for that
        // URI.
        tv_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uriUrl = Uri.parse("http://www.promo-portal.example");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }
        });
        TextView tv_camName = (TextView)v.findViewById(R.id.textView3);

        // Goes to the same tab index 2 as the campaign button.
        v.findViewById(R.id.viewit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).setTabSelected(2);
            }
        });



        v.findViewById(R.id.try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only runs when a price was passed in. With a null price the tap is ignored and
                // the screen stays.
                if(price != null){
                    getActivity().getSupportFragmentManager().popBackStack();
                    loadFragment(QuestionsFragment.getInstance(campaignID,price,data));
                }
            }
        });

        // Swallows touches so they don't reach the views underneath
        v.findViewById(R.id.top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        LocalPreferences preferences = new LocalPreferences(getActivity());

        // Arabic, matched ignoring case, gets no line break, so the two message parts join on one
        // line. Every other language gets "<br />" between them.
        String lineBreak = "<br />";
        if(preferences.getAppLanguage().equalsIgnoreCase("AR")) {
            lineBreak = "";
        }
        // Html.fromHtml renders the message in one colour and the site address in another inside a
        // single TextView.
        tv_contact_us.setText(Html.fromHtml("<font color=#000000>"+getResources().getString(R.string.error_page_text_server_problum1) + lineBreak+getResources().getString(R.string.error_page_text_server_problum2)
                 +"</font> <font color=#7FBBD6>www.promo-portal.example</font>"));
        tv_camName.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Galaxie.ttf"));
        return v;
    }

    /**
     * Replaces whatever fills big_container and records the change under an empty back-stack name,
     * so Back restores the previous fragment.
     */
    private void loadFragment(Fragment fragment){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack("");
        transaction.replace(R.id.big_container, fragment).commit();
    }
}
