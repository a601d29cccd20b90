/*
 * Plain holder for one integer campaign id, which the no-argument constructor leaves at 0 until
 * setJoinedCampaignId is called.
 */
package com.velnodex.b4umobile.models;

public class JoinedCampaign {


    int joinedCampaignId;

    public JoinedCampaign(int joinedCampaignId) {
        this.joinedCampaignId = joinedCampaignId;
    }

    public JoinedCampaign() {
    }

    public int getJoinedCampaignId() {
        return joinedCampaignId;
    }

    public void setJoinedCampaignId(int joinedCampaignId) {
        this.joinedCampaignId = joinedCampaignId;
    }
}
