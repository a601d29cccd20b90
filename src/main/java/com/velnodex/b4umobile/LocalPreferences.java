/*
 * Wraps SharedPreferences to persist user and app settings across launches. Instance methods read
 * and write a private named preferences file, while the static session-expired pair uses the
 * default preferences file, so that flag is stored separately and needs only a Context. The user
 * is stored as raw JSON and parsed with Jackson on read; joined campaign lists are serialized with
 * Gson under a caller-chosen key. Getters return a default when a key is absent: empty string,
 * null or a language fallback, depending on the method.
 */
package com.velnodex.b4umobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnodex.b4umobile.models.JoinedCampaign;
import com.velnodex.b4umobile.models.User;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

public class LocalPreferences {
	SharedPreferences preferences;

	public LocalPreferences(Context context) {
		preferences = context.getSharedPreferences("101campaign", Context.MODE_PRIVATE);
	}
	
    public static boolean getSessionExpired(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("isSessionExpired", false);
    }
    public static void setSessionExpired(Context context, boolean isExpired) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("isSessionExpired", isExpired);
        editor.apply();
    }

	/**
	 * Stores the string as given without parsing; a malformed value only surfaces later, when
	 * getUser fails to parse it and returns null.
	 */
	public void saveUser(String userJson) {
	preferences.edit().putString("user", userJson).apply();
	}

	public User getUser() {
		String json = preferences.getString("user", null);
		if (json == null) return null;
		try {
			return new ObjectMapper().readValue(json, User.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void clearUser() {
		preferences.edit().remove("user").apply();
	}

    /**
     * The two values are written through separate editors, so the number and password are applied
     * as two independent edits.
     */
    public void rememberNumberPassword(String phoneNumber,String password) {
        preferences.edit().putString("number",phoneNumber).apply();
        preferences.edit().putString("pass",password).apply();
    }

    public void saveAppLanguage(String appLanguage) {
        preferences.edit().putString("lang", appLanguage).apply();
    }
    
    public String getAppLanguage() {
    	return preferences.getString("lang", "en");
    }

	/**
	 * Unlike getAppLanguage, an unset or empty value falls back to the device locale's language,
	 * e.g. "fr" on a French-locale device instead of "en".
	 */
	public String getAppLanguageSettings() {
		String lang = preferences.getString("lang", "");
		if(lang.isEmpty()) {
			lang = Locale.getDefault().getLanguage();
		}

		return lang;
	}
	
	/**
	 * Returns null when no language was saved, letting callers tell an unset choice apart from an
	 * explicit one.
	 */
	public String getAppLanguageApp() {
		return preferences.getString("lang", null);
	}

	public void saveMyCountry(String value) {
		preferences.edit().putString("mycountry", value).apply();
	}
	
	public String getActualEmail(){
		return preferences.getString("actual_email", "");
	}
	public void saveActualEmail(String value) {
		preferences.edit().putString("actual_email", value).apply();
	}

	public String getMyCountry() {
		return preferences.getString("mycountry", "");
	}
	
	public void setCurrentUserMsisdn(String value){
		preferences.edit().putString("currentmsisdn", value).apply();
	}

	public String getCurrentUserMsisdn() {
	return preferences.getString("currentmsisdn","");
	}

	public void setLogedinUserCountry(String value){
		preferences.edit().putString("loginusercountry", value).apply();
	}

	public String getLogedinUserCountry() {
		return preferences.getString("loginusercountry","");
	}

	public void setNoneLogedinUserCountry(String value){

		preferences.edit().putString("nonloginusercountry", value).apply();

	}

	public String getNonLogedinUserCountry() {
		return preferences.getString("nonloginusercountry","");
	}

	public void saveRegistrationID(String value){
		preferences.edit().putString("reg", value).apply();
	}
	
	public String getRegistrationID() {
		return preferences.getString("reg", "");
	}

	public String getRememberdPhone() {
		return preferences.getString("number",null);
	}
	
	public String getRememberdPassword() {
		return preferences.getString("pass",null);
	}
	
	public void forgetNumberPassword() {
		preferences.edit().remove("number").apply();
		preferences.edit().remove("pass").apply();
	}
	
	public void saveJoinedCampaignList(List<JoinedCampaign> campaigns, String key) {
        Gson gson = new Gson();
        String json = gson.toJson(campaigns);

        // commit writes synchronously on the calling thread, unlike the apply calls elsewhere in
        // this class.
        preferences.edit().putString(key, json).commit();
    }

    public List<JoinedCampaign> getJoinedCampaignList(String key) {
        Gson gson = new Gson();
        // With nothing stored under key, Gson parses the empty default and returns null rather
        // than an empty list.
        String json = preferences.getString(key, "");
        Type type = new TypeToken<List<JoinedCampaign>>(){}.getType();
        return gson.fromJson(json, type);
    }

}
