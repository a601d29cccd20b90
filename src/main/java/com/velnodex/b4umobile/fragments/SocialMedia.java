/*
 * Shows a social-media ad screen where the user can share a campaign on Facebook or Twitter for
 * bonus credits, or skip it. onCreateView asks ServerUtilities for the ad, and OnRequestSuccess
 * copies the reply into the SocialMediaModel singleton, builds the Facebook link content and
 * renders the ad HTML in the WebView. A successful Facebook share reports the bonus and then opens
 * ThankYouFragment, built from the static arguments bundle, or QuestionsFragment. A Twitter tap
 * runs DownloadImage, which downloads the campaign image, saves it to internal storage and opens
 * the tweet composer through a FileProvider URI. Static flags on QuestionsFragment and
 * MainActivity carry state to other screens.
 */
package com.velnodex.b4umobile.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.fasterxml.jackson.databind.JsonNode;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.velnodex.b4umobile.MainActivity;
import com.velnodex.b4umobile.R;
import com.velnodex.b4umobile.models.SocialMediaModel;
import com.velnodex.b4umobile.models.ThankyouFragmentObj;
import com.velnodex.b4umobile.networkUtil.ServerUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Handles its own button clicks and the ServerUtilities replies; the request types it acts on are
 * DEFAULT (ad fields), SAVE_BONUS and SAVE_SKIP.
 */
public class SocialMedia extends Fragment implements View.OnClickListener, ServerUtilities.APIRequestListener {
    /**
     * Request code passed to startActivityForResult when composetweet launches the tweet composer.
     */
    private final int TWEET_COMPOSER_REQUEST_CODE = 100;
    private WebView social_media_webview;
    private Button twitterShareButton, skipAdButton, testButton, fbShareButton;
    private ShareButton shareButton;
    ShareLinkContent content;
    ServerUtilities serverUtilities;
    public static String questionID, questionPrice;
    /**
     * Static, and recreated in every onCreateView, so it always points at the manager that the
     * latest share button registered with.
     */
    public static CallbackManager callbackManager;
    /**
     * Static copy of the arguments of the most recently created view, read later by
     * launchThankyouFragment from the share callback.
     */
    public static Bundle bundle;



    private String TWITTER_KEY;
    private String TWITTER_SECRET;
    File imageFile;
    ShareApi shareApi;

    TweetComposer.Builder builder;

    public SocialMedia() {
    }

    /**
     * Factory for the flow that carries an answer result; these keys are the ones
     * launchThankyouFragment forwards when serverresult is true. Because of "" + id, a null id is
     * stored as the string "null".
     */
    public static SocialMedia getInstance(boolean ans,boolean is_scratch,String id ,String price , String data,String lastanswer,String questionResult,Boolean serverresult){
        SocialMedia fr = new SocialMedia();
        Bundle b = new Bundle();
        b.putBoolean("ans", ans);
        b.putString("lastanswer", lastanswer);
        b.putBoolean("is_scratch", is_scratch);
        b.putString("id", "" + id);
        b.putString("price",price);
        b.putString("data",data);
        b.putString("questionresult" , questionResult);
        b.putBoolean("serverresult",serverresult);
        fr.setArguments(b);
        return fr;
    }

    /**
     * Shorter factory with no answer fields, so ans reads false and lastanswer and questionresult
     * read null. is_direct is stored, but launchThankyouFragment branches only on serverresult.
     */
    public static SocialMedia getInstance(boolean is_scratch,String id ,String price , String data,Boolean serverresult){
        SocialMedia fr = new SocialMedia();
        Bundle b = new Bundle();
        b.putString("id", "" + id);
        b.putString("price",price);
        b.putString("data",data);
        b.putBoolean("is_scratch",is_scratch);
        b.putBoolean("is_direct",true);
        b.putBoolean("serverresult",serverresult);
        fr.setArguments(b);
        return fr;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The SDK is initialised before the CallbackManager is created and before the layout
        // holding the ShareButton is inflated.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        View view = inflater.inflate(R.layout.fragment_social_media, container, false);
        // Kept in the static field so that the Facebook success callback can still reach these
        // arguments.
        bundle = this.getArguments();
        ((MainActivity) getActivity()).setBonusCreditsInVisible();
        twitterShareButton = (Button) view.findViewById(R.id.twitter_share_btn);

        social_media_webview = (WebView) view.findViewById(R.id.share_screen_webview);
        skipAdButton = (Button) view.findViewById(R.id.skip_ad_btn);

        twitterShareButton.setOnClickListener(this);
        skipAdButton.setOnClickListener(this);

        testButton = (Button) view.findViewById(R.id.fb_test_btn);
        testButton.setOnClickListener(this);

        serverUtilities = new ServerUtilities(getActivity(), this);
        // The ad arrives asynchronously; the DEFAULT branch of OnRequestSuccess is the one that
        // parses its fields, and OnRequestError toasts on failure.
        serverUtilities.fetchSocialMediaAd(SocialMediaModel.getInstance().getCampaignId(), SocialMediaModel.getInstance().getSocialAdType());

        TWITTER_KEY = getString(R.string.twitter_key);
        TWITTER_SECRET = getString(R.string.twitter_secret);

        // INVISIBLE hides Skip on the last question but still keeps its space in the layout.
        if (QuestionsFragment.isLastQuestion) {
            skipAdButton.setVisibility(View.INVISIBLE);
        } else {
            skipAdButton.setVisibility(View.VISIBLE);
        }



        shareButton = (ShareButton)view.findViewById(R.id.fb_share_btn);
        // The share button is clicked from code by fb_test_btn, and performClick would otherwise
        // play a click sound.
        shareButton.setSoundEffectsEnabled(false);
        shareButton.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

                QuestionsFragment.isLoadFromSocialMedia = true;
                serverUtilities.saveBonusAfterShare();
                // Re-enables the button that onClick disabled before the share started.
                testButton.setEnabled(true);
                ((MainActivity) getActivity()).setBonusCreditsVisible();

                QuestionsFragment.isLoadFromLastSocialPop=true;
                QuestionsFragment.comeFromSocialMedia=true;

                // A scratch flow ends on the thank-you screen, and any other flow returns to the
                // questions.
                if (ThankyouFragmentObj.getInstance().getScratch()) {
                    launchThankyouFragment();
                } else {

                    loadFragment(new QuestionsFragment());
                }

            }

            // Cancel and error leave both share buttons disabled until onResume enables them
            // again.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.skip_ad_btn:
                // The server is told about the skip, and any error is toasted in OnRequestError.
                // The static flags are set after loadFragment, which still works because commit()
                // only schedules the transaction.
                serverUtilities.saveSkipInShare();
                ((MainActivity) getActivity()).setBonusCreditsVisible();
                loadFragment(new QuestionsFragment());
                QuestionsFragment.isLoadFromSocialMedia=true;
                QuestionsFragment.comeFromSocialMedia=true;
                break;


            // Both share buttons are disabled while the image downloads so that repeated taps
            // don't start several downloads. onResume enables them again, for example after the
            // user returns from the composer.
            case R.id.twitter_share_btn:
                DownloadImage downloadImage =  new DownloadImage();
                downloadImage.execute(SocialMediaModel.getInstance().getCampaignImageUrl());
                twitterShareButton.setEnabled(false);
                testButton.setEnabled(false);



                break;

            // fb_test_btn triggers the Facebook ShareButton by code, and the result comes back to
            // the callback registered in onCreateView.
            case R.id.fb_test_btn:
               shareButton.performClick();
                testButton.setEnabled(false);
                twitterShareButton.setEnabled(false);
                break;


        }
    }

    /**
     * With serverresult true, the answer fields go to ThankYouFragment's seven-argument factory,
     * which shows the result layout. Otherwise the four-argument factory sets is_direct, so only
     * the plain thank-you screen is shown.
     */
    public void launchThankyouFragment(){

        if(bundle.getBoolean("serverresult")){
            Boolean ans   = bundle.getBoolean("ans");
            String lastanswer = bundle.getString("lastanswer");
            Boolean isscr = bundle.getBoolean("is_scratch");
            String id = bundle.getString("id");
            String price = bundle.getString("price");
            String data = bundle.getString("data");
            String questionResult = bundle.getString("questionresult");
            loadFragment(ThankYouFragment.getInstance(ans, isscr, id,price, data, lastanswer,questionResult));



        }else{
            Boolean isscr = bundle.getBoolean("is_scratch");
            String id = bundle.getString("id");
            String price = bundle.getString("price");
            String data = bundle.getString("data");
            loadFragment(ThankYouFragment.getInstance(isscr, id, price, data));

        }
    }


    @Override
    public void OnRequestSuccess(ServerUtilities.APIRequestType _type, JsonNode response) {



        switch (_type) {

            case DEFAULT:
                MainActivity.isSocialMediaShowing = true;
                // JsonNode.get returns null for a missing key, so a reply that lacks result or any
                // of these fields throws NullPointerException on this chain.
                String title      =  response.get("result").get("title").asText();
                String smadDescr  =  response.get("result").get("smad_descr").asText();
                String shareDescr =  response.get("result").get("share_descr").asText();
                String bonus      =  response.get("result").get("bonus").asText();
                String id         =  response.get("result").get("id").asText();
                String showOn     =  response.get("result").get("showon").asText().trim();
                String campaignImage =  response.get("result").get("campaignImage").asText();

                // Stored in the singleton because DownloadImage and composetweet read the image
                // URL and title from it later.
                SocialMediaModel.getInstance().setCampaignImageUrl(campaignImage);
                SocialMediaModel.getInstance().setSharedTitle(title);
                SocialMediaModel.getInstance().setSocialAdId(id);
                SocialMediaModel.getInstance().setSocialAdType(showOn);
                SocialMediaModel.getInstance().setSharedContent(shareDescr);
                SocialMediaModel.getInstance().setBonus(bonus);


                // Facebook content is built only here, once the ad reply has arrived, and is then
                // attached to the ShareButton.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("http://www.promo-site.example"))
                        .setContentTitle(SocialMediaModel.getInstance().getSharedTitle())
                        .setImageUrl(Uri.parse(SocialMediaModel.getInstance().getCampaignImageUrl()))
                        .setContentDescription(SocialMediaModel.getInstance().getSharedContent())
                        .build();


                shareButton.setShareContent(content);


                // smad_descr is HTML and is rendered in the WebView.
                initilizeElements(smadDescr);

                break;


            case SAVE_BONUS:
                // The sound plays and the welcome screen refreshes only after the server confirms
                // the bonus.
                playGetBonusSound();
                ((MainActivity) getActivity()).updateWellcomeScreen();
                break;

            case SAVE_SKIP:
                ((MainActivity) getActivity()).updateWellcomeScreen();
                break;



        }
    }


    @Override
    public void OnRequestError(ServerUtilities.APIRequestType _type, VolleyError error) {
        switch (_type) {

            case DEFAULT:

                // "" + error converts the VolleyError to text through its toString.
                Toast.makeText(getActivity(), "" + error, Toast.LENGTH_SHORT).show();


                break;
            case SAVE_BONUS:
                Toast.makeText(getActivity(), "" + error, Toast.LENGTH_SHORT).show();
                break;
            case SAVE_SKIP:
                Toast.makeText(getActivity(), "" + error, Toast.LENGTH_SHORT).show();
                break;


            default:
                break;
        }
    }

    @Override
    public void OnLoginExpired() {

    }


    public void initilizeElements(String str) {

        // Setting a plain WebViewClient keeps link navigation inside the WebView instead of
        // handing it to a browser.
        social_media_webview.setWebViewClient(new WebViewClient());
        social_media_webview.getSettings().setJavaScriptEnabled(true);
        social_media_webview.getSettings().setDefaultTextEncodingName("utf-8");

        // The ad HTML is loaded from the string with no base URL.
        social_media_webview.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
    }

    /**
     * Replaces the content of big_container and adds the change to the back stack, so Back returns
     * to this screen.
     */
    private void loadFragment(Fragment fr) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.replace(R.id.big_container, fr).commit();

    }


    // Playing get bonus  sound

    public void playGetBonusSound() {
        // Each call creates its own player, which releases itself when playback ends.
        final MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.bonus_sound);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mPlayer.start(); // no need to call prepare(); create() does that for you
    }



    /**
     * Writes the bitmap to filesDir/images/test.jpg, the same path composetweet reads, and
     * overwrites it on each share. Any exception is printed and swallowed, so the composer still
     * opens afterwards.
     */
    public void saveInternalStorage(Bitmap bitmap){

        File directory = getActivity().getFilesDir();
        File path = null;

        try {

            path = new File(directory+"/images/","test.jpg");
            // The images directory is created only when it is missing, and the write is skipped if
            // creating it fails.
            if (path.getParentFile().exists() || path.getParentFile().mkdirs()){
                path.createNewFile();
                try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG,20,fileOutputStream);
                    fileOutputStream.flush();
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

    }
    // Class will be using for Download Image
    private class DownloadImage extends AsyncTask<String, Void, Bitmap>{

        private String TAG = "DownloadImage";
        /**
         * Built together with the task using getActivity(), so a DownloadImage must be constructed
         * while the fragment is attached.
         */
        ProgressDialog pdLoading = new ProgressDialog(getActivity());

        /**
         * Returns null when opening the URL or decoding the image fails.
         */
        private Bitmap downloadImageBitmap(String sUrl) {
            Bitmap bitmap = null;
            try {
                InputStream inputStream = new URL(sUrl).openStream();   // Download Image from URL
                bitmap = BitmapFactory.decodeStream(inputStream);       // Decode Bitmap
                inputStream.close();
            } catch (Exception e) {
                Log.d(TAG, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only the first URL passed to execute is used.
            return downloadImageBitmap(params[0]);
        }

        protected void onPreExecute(){
            super.onPreExecute();
            pdLoading.setTitle("Preparing");
            pdLoading.show();
        }

        /**
         * Runs on the UI thread. A null bitmap from a failed download is caught inside
         * saveInternalStorage, after test.jpg was emptied, so the tweet attaches an empty image.
         */
        protected void onPostExecute(Bitmap result){
            // The image must be saved before composetweet builds a URI to the file, and the dialog
            // is dismissed last.
            saveInternalStorage(result);
            composetweet();
            pdLoading.dismiss();



        }
    }

    /**
     * The path must match the one used by saveInternalStorage. The authority string must match a
     * FileProvider declared in the manifest, or getUriForFile throws IllegalArgumentException.
     */
    public void composetweet(){


        File directory = getActivity().getFilesDir();
        File path = new File(directory + "/images/", "test.jpg");
        Uri imageUri = FileProvider.getUriForFile(
                getActivity(),
                "com.velnodex.b4umobile.fragments.SocialMedia.fileprovider",path);

        // The composer intent carries the shared title as the tweet text and the saved image as
        // its attachment.
        Intent intent = new TweetComposer.Builder(getActivity())
                .text(SocialMediaModel.getInstance().getSharedTitle())
                .image(imageUri)
                .createIntent();

        // Started on the activity, so the result goes to the activity, not this fragment.
        getActivity().startActivityForResult(intent, TWEET_COMPOSER_REQUEST_CODE);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the flag that the DEFAULT reply set to true.
        MainActivity.isSocialMediaShowing = false;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Re-enables the buttons that either share tap disabled, including after returning from
        // the tweet composer.
        twitterShareButton.setEnabled(true);
        testButton.setEnabled(true);


    }


}
