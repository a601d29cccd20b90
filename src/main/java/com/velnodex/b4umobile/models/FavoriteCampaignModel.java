/*
 * Holds one process-wide set of campaign and user values that callers fill through setters and
 * read back later, with no JSON mapping. The single instance is created when the class is first
 * initialised and returned by getInstance, so every caller reads and writes the same fields. A
 * value set in one place stays until something overwrites it. Every String field starts null and
 * the launch flag starts false, so readers must handle values not yet set.
 */
package com.velnodex.b4umobile.models;

public class FavoriteCampaignModel {

    private static FavoriteCampaignModel ourInstance = new FavoriteCampaignModel();

    String campaignId = null;
    String campaignSlugId = null;
    String msisdn = null;
    String priceShow = null;
    /**
     * Boxed Boolean starting at false, so it reads false before any set, but
     * setLaunchfromUrl(null) makes it null and unboxing it then throws NullPointerException.
     */
    Boolean launchfromUrl = false;
    String loginKey = null;

    public String getPriceShow() {
        return priceShow;
    }

    public void setPriceShow(String priceShow) {
        this.priceShow = priceShow;
    }


    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }


    public String getCurrentUserMsisdn() {
        return currentUserMsisdn;
    }

    public void setCurrentUserMsisdn(String currentUserMsisdn) {
        this.currentUserMsisdn = currentUserMsisdn;
    }

    public String getHasFavouriteCampaign() {
        return hasFavouriteCampaign;
    }

    public void setHasFavouriteCampaign(String hasFavouriteCampaign) {
        this.hasFavouriteCampaign = hasFavouriteCampaign;
    }

    String currentUserMsisdn = null;
    String hasFavouriteCampaign = null;

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getCampaignSlugId() {
        return campaignSlugId;
    }

    public void setCampaignSlugId(String campaignSlugId) {
        this.campaignSlugId = campaignSlugId;
    }

    public Boolean getLaunchfromUrl() {
        return launchfromUrl;
    }

    public void setLaunchfromUrl(Boolean launchfromUrl) {
        this.launchfromUrl = launchfromUrl;
    }

    public static FavoriteCampaignModel getInstance() {
        return ourInstance;
    }

    /**
     * Private so getInstance is the only way to obtain an object.
     */
    private FavoriteCampaignModel() {
    }
}
