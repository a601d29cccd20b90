/*
 * Keeps one shared set of values for sharing a campaign: image URL, title, text, bonus, login key,
 * ad id and type, and a price display string. The instance is built when the class is first
 * initialised and getInstance always returns it, so values set by one caller are what every later
 * caller reads until replaced. All fields are Strings starting null and there is no reset method,
 * so values from a previous use stay in place until each is set again.
 */
package com.velnodex.b4umobile.models;

public class SocialMediaModel {

    private static SocialMediaModel ourInstance = new SocialMediaModel();
    String campaignImageUrl = null;
    String sharedTitle = null;
    String campaignId = null;
    String sharedContent = null;
    String bonus = null;
    String userLoginKey = null;

    String socialAdId = null;
    String socialAdType = null;
    String priceShow = null;

    public String getSocialAdId() {
        return socialAdId;
    }

    public void setSocialAdId(String socialAdId) {
        this.socialAdId = socialAdId;
    }


    public String getSocialAdType() {
        return socialAdType;
    }

    public void setSocialAdType(String socialAdType) {
        this.socialAdType = socialAdType;
    }

    public String getPriceShow() {
        return priceShow;
    }

    public void setPriceShow(String priceShow) {
        this.priceShow = priceShow;
    }


    public static SocialMediaModel getInstance() {
        return ourInstance;
    }

    /**
     * Private so no second instance can be made; getInstance is the only entry point.
     */
    private SocialMediaModel() {
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getCampaignImageUrl() {

        return campaignImageUrl;
    }

    public void setCampaignImageUrl(String campaignImageUrl) {
        this.campaignImageUrl = campaignImageUrl;
    }

    public String getSharedContent() {
        return sharedContent;
    }

    public void setSharedContent(String sharedContent) {
        this.sharedContent = sharedContent;
    }

    public String getSharedTitle() {
        return sharedTitle;
    }

    public void setSharedTitle(String sharedTitle) {
        this.sharedTitle = sharedTitle;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getUserLoginKey() {
        return userLoginKey;
    }

    public void setUserLoginKey(String userLoginKey) {
        this.userLoginKey = userLoginKey;
    }
}
