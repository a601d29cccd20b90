package com.velnodex.b4umobile;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.velnodex.b4umobile.models.Profile;
import com.velnodex.b4umobile.models.User;
import com.velnodex.b4umobile.networkUtil.JsonNodeRequest;
import com.velnodex.b4umobile.networkUtil.MultipartPostRequest;
import com.velnodex.b4umobile.networkUtil.VolleySingleton;

import io.fabric.sdk.android.Fabric;

/**
 * Application.onCreate runs before any activity, so Fabric and the request queue are ready before
 * screens start.
 */
public class CampaignApplication extends Application {
	//use this variable to store user data
	public static User _user;

	public VolleySingleton instance;
	/* SET YOUR OWN VALUES */
	private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
	private static final String TWITTER_SECRET ="YOUR_TWITTER_SECRET";

	public static Profile profile;
 public static final int CreditHistoryPerPage=10;


	@Override
	public void onCreate() {
		super.onCreate();

		// Create a TwitterAuthConfig object
		TwitterAuthConfig authConfig =
				new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);

		// Pass the created object to the Fabric with any other Kits you want.
		Fabric.with(this, new Crashlytics(), new Twitter(authConfig));

		// The addToRequestQueue overloads read this field, so they must not be called before
		// onCreate has run.
		instance = VolleySingleton.getInstance(this);
	}

	public void addToRequestQueue(MultipartPostRequest request){
		instance.addToRequestQueue(request);
	}

	public void addToRequestQueue(JsonNodeRequest request){
		instance.addToRequestQueue(request);
	}


}
