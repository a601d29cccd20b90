/*
 * Static helpers for screens. They check the runtime permission to read storage, and load remote
 * images into a NetworkImageView through the shared VolleySingleton image loader. They also
 * right-align text or hide the cursor when the stored app language is "ar", and pad number strings
 * for display. No helper keeps state; the language helpers read LocalPreferences again on each
 * call.
 */
package com.velnodex.b4umobile.networkUtil;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.velnodex.b4umobile.LocalPreferences;
import com.velnodex.b4umobile.R;

public class Utility {

    /**
     * Geo lookup endpoint: the host comes from the "b4u.server" system property, or the default
     * host if that is not set, with "/api" appended.
     */
    public static final String GET_MY_COUNTRY_API_URL = System.getProperty("b4u.server", "http://geoip.nekudo.com") + "/api";
    /**
     * Request code passed to requestPermissions; the Activity's permission result callback gets it
     * back and uses it to tell this request apart.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkPermission(final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if(currentAPIVersion>=android.os.Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // If the user denied the permission before, a dialog explains why and its yes
                // button starts the request; otherwise the system prompt is shown directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(context);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("External storage permission is necessary");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        }
                    });
                    android.support.v7.app.AlertDialog alert = alertBuilder.create();
                    alert.show();

                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                // False here means the answer is still pending; it arrives later in the Activity's
                // result callback, not through this return value.
                return false;
            }
            else{
                return true;
            }
        } else{
            return true;
        }
    }
    // =============================================================================================
    // Image Loading
    // =============================================================================================

    public static void loadImage(Context context, String imageUrl, NetworkImageView imageView) {
        // Both overloads set the error image to the black drawable; they differ only in the
        // placeholder.
        imageView.setImageUrl(imageUrl, VolleySingleton.getInstance(context).getImageLoader());
        imageView.setErrorImageResId(R.drawable.black);
        imageView.setDefaultImageResId(R.drawable.black);
    }
    public static void loadImage(Context context, String imageUrl, NetworkImageView imageView, int default_img_id) {
        imageView.setImageUrl(imageUrl, VolleySingleton.getInstance(context).getImageLoader());
        imageView.setErrorImageResId(R.drawable.black);
        imageView.setDefaultImageResId(default_img_id);
    }
    public static void setToStart(Context context, EditText view) {
        LocalPreferences localPreferences = new LocalPreferences(context);
        if (localPreferences.getAppLanguage() == null) {

        } else {
            // Right gravity is set only for "ar", and nothing resets it, so for other languages
            // the view keeps its own gravity.
            if (localPreferences.getAppLanguageSettings().equals("ar")) {
                view.setGravity(Gravity.RIGHT);
            }
        }


    }
    public static void setToStart(Context context, TextView view) {
        LocalPreferences localPreferences = new LocalPreferences(context);
        if (localPreferences.getAppLanguageSettings() == null) {

        } else {
            if (localPreferences.getAppLanguageSettings().equals("ar")) {
                view.setGravity(Gravity.RIGHT);
            }
        }


    }
    /**
     * Hides the cursor for "ar", the same as hideCursorInArabic.
     */
    public static void fitCursorIssue(Context context, TextView view) {
        LocalPreferences localPreferences = new LocalPreferences(context);
        if (localPreferences.getAppLanguage() == null) {

        } else {
            if (localPreferences.getAppLanguageSettings().equals("ar")) {
                view.setCursorVisible(false);
            }
        }
    }

    public static void hideCursorInArabic(Context context, TextView view) {
        LocalPreferences localPreferences = new LocalPreferences(context);
        if (localPreferences.getAppLanguage() == null) {

        } else {
            if (localPreferences.getAppLanguageSettings().equals("ar")) {
                view.setCursorVisible(false);
            }
        }
    }
    /**
     * Pads number strings for display. Null and "0" become "0.00", and a leading dot gets a zero,
     * so ".5" becomes "0.5". Anything else is returned unchanged, so "0.0" and "12" stay as they
     * are.
     */
    public static String convertNumberToDecimalNumber(String number) {
        if (number == null) {
            return "0.00";
        }
        if (number.startsWith(".")) {
            return "0" + number;
        }
        if (number.equals("0")) {
            return "0.00";
        }
        return number;
    }

}
